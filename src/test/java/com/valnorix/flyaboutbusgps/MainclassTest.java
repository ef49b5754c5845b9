/*
 * Checks what mainclass shows and starts under Robolectric: its no-network toast, its search
 * toasts and intents, its menu and its exit dialog. Each started screen is read with
 * getNextStartedActivity, which removes the intent it returns, so each check sees the next screen
 * in start order.
 */
package com.valnorix.flyaboutbusgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainclassTest {
	@Test
	public void warnsWithoutNetwork() {
		// The toast is expected right after setup, so clearing the active network first makes the
		// check during start see no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(mainclass.class);
		assertEquals("网络未打开，如果进行下面操作程序将会自动终止！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchesStartTheirScreens() {
		mainclass main = Robolectric.setupActivity(mainclass.class);
		// With Robolectric's default network no toast appears at start, so later toasts come from
		// the clicks.
		assertNull(ShadowToast.getTextOfLatestToast());
		main.btnzt.performClick();
		assertEquals("请输入站点信息再查询！", ShadowToast.getTextOfLatestToast());
		main.btnxl.performClick();
		assertEquals("请输入线路信息再查询！", ShadowToast.getTextOfLatestToast());
		// Both empty searches only toast and start no screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The space in the input appears as "+" in the encoded kw below; st=0 marks a stop search
		// and st=1 a line search, the values BusSite.answer switches on.
		main.edtzd.setText("三元 坊");
		main.btnzt.performClick();
		assertStarted(main, firstclass.class, "点击站台查看途经公交",
			"http://m.sz-map.com/search?kw=%E4%B8%89%E5%85%83+%E5%9D%8A&st=0&paging=y");
		main.edtxl.setText("10路");
		main.btnxl.performClick();
		assertStarted(main, fourclass.class, "点击线路查看线路走向",
			"http://m.sz-map.com/search?kw=10%E8%B7%AF&st=1&paging=y");
		// txtsyf searches 三元坊 without the space still in edtzd, so it does not send that field's
		// text as typed.
		main.txtsyf.performClick();
		assertStarted(main, firstclass.class, "点击站台查看途经公交",
			"http://m.sz-map.com/search?kw=%E4%B8%89%E5%85%83%E5%9D%8A&st=0&paging=y");
		main.txtsl.performClick();
		assertStarted(main, fourclass.class, "点击线路查看线路走向",
			"http://m.sz-map.com/search?kw=10%E8%B7%AF&st=1&paging=y");
	}

	/**
	 * Fails with a NullPointerException when nothing was started, since intent is then null.
	 */
	static void assertStarted(mainclass main, Class<?> screen, String ts, String href) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(ts, intent.getStringExtra("ts"));
		assertEquals(href, intent.getStringExtra("href"));
	}

	@Test
	public void menuHelpsAndAsksBeforeExit() {
		mainclass main = Robolectric.setupActivity(mainclass.class);
		shadowOf(main).clickMenuItem(0);
		assertEquals("请根据需要，按照站台名称查询或按照线路名称查询！", ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该应用在完善中"));
		shadowOf(main).clickMenuItem(2);
		answer("取消");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		shadowOf(main).clickMenuItem(2);
		answer("退出");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyWaitsForTheAnswer() {
		mainclass main = Robolectric.setupActivity(mainclass.class);
		// A full back press only raises the dialog; the activity is not finishing until an answer
		// is given.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		answer("取消");
		assertFalse(main.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Only ACTION_DOWN this time; answer() needs a showing dialog and 取消 dismissed the last
		// one, so the down event alone raises it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("退出");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Presses the button that carries this word in the dialog on screen, which asks 是否退出. */
	static void answer(String word) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出", shadowOf(dialog).getMessage().toString());
		// Any word but 退出 is looked for on the negative button, so a wrong word fails the text
		// check instead of pressing a button.
		int button = word.equals("退出") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
		assertEquals(word, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper before the caller checks isFinishing or
		// the kill.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
