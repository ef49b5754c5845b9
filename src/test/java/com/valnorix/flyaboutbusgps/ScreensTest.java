/*
 * Opens the four list screens against BusSite, whose server the JVM's HTTP proxy settings send the
 * app's requests to, and checks the rows each screen builds and the intent each tapped row starts.
 * Each test starts a fresh BusSite and mainclass and reaches the screens as the app does:
 * searchStop and searchLine click mainclass's buttons and take the started intent, open() builds a
 * screen from it, and loaded() must run before rows are read. tap() then gives the intent for the
 * next screen.
 */
package com.valnorix.flyaboutbusgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import site.BusSite;

/** The four list screens against the bus site's stand-in, each started as the screen before it starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Started before mainclass in each test and stopped after it; one test stops it early so every
	 * load fails.
	 */
	BusSite site;
	mainclass main;

	@Before
	public void setUp() throws Exception {
		site = BusSite.start();
		main = Robolectric.setupActivity(mainclass.class);
	}

	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * Returns and removes the intent btnzt starts, or null when it starts none; searchLine does
	 * the same with edtxl and btnxl.
	 */
	Intent searchStop(String name) {
		main.edtzd.setText(name);
		main.btnzt.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	Intent searchLine(String name) {
		main.edtxl.setText(name);
		main.btnxl.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * setup() runs create, start and resume, so the thread field that loaded() joins must be set
	 * by the time this returns.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen's loading thread, then lets the main looper handle its message. */
	static void loaded(Activity screen) throws Exception {
		((Thread) screen.getClass().getDeclaredField("thread").get(screen)).join();
		// Rows appear only once idle() runs what is queued on the main looper; the latest
		// ProgressDialog must be closed by then.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading a laid-out child, so rows are
	 * checked whether or not the ListView has drawn them.
	 */
	static String shown(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Runs the list's item click listener for that row; the returned intent is removed, and is
	 * null if the tap started nothing.
	 */
	static Intent tap(Activity screen, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void stopSearchListsMatchingStops() throws Exception {
		// BusSite lists each stop whose name contains 门 once, in order of first appearance in its
		// lines, counting each line it is on; 南门 is counted twice, hence 途经2条线路.
		firstclass first = open(firstclass.class, searchStop("门"));
		loaded(first);
		assertEquals("点击站台查看途经公交", first.txtts.getText().toString());
		assertEquals(2, first.listzt.getCount());
		assertEquals("相门", shown(first.listzt, 0, R.id.txtzt));
		assertEquals("南门", shown(first.listzt, 1, R.id.txtzt));
		assertEquals("南门路", shown(first.listzt, 1, R.id.txtwz));
		assertEquals("途经2条线路", shown(first.listzt, 1, R.id.txtbc));
		Intent next = tap(first, first.listzt, 1);
		assertEquals(secondclass.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.sz-map.com/stop?name=%E5%8D%97%E9%97%A8", next.getStringExtra("href"));
		assertEquals("南门", next.getStringExtra("zt"));
		assertEquals("南门路", next.getStringExtra("wz"));
	}

	@Test
	public void lineSearchListsMatchingLines() throws Exception {
		// Only line names containing 10 match, so row 1 is 101路; its 开往 text is that line's last
		// stop.
		fourclass four = open(fourclass.class, searchLine("10"));
		loaded(four);
		assertEquals("点击线路查看线路走向", four.txtend.getText().toString());
		assertEquals(2, four.listend.getCount());
		assertEquals("101路", shown(four.listend, 1, R.id.txtxlend));
		// The screen joins BusSite's separate 首班 and 末班 parts into one text with no space.
		assertEquals("首班06:30末班21:00", shown(four.listend, 1, R.id.txtsfend));
		assertEquals("票价2元", shown(four.listend, 1, R.id.txtsmbend));
		assertEquals("开往相门", shown(four.listend, 1, R.id.txtzdend));
		Intent next = tap(four, four.listend, 1);
		assertEquals(thirdclass.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.sz-map.com/line?name=101%E8%B7%AF", next.getStringExtra("href"));
		assertEquals("101路", next.getStringExtra("xl"));
	}

	@Test
	public void stopShowsItsLinesAndNearestBus() throws Exception {
		firstclass first = open(firstclass.class, searchStop("三元坊"));
		loaded(first);
		secondclass second = open(secondclass.class, tap(first, first.listzt, 0));
		loaded(second);
		// The stop page carries the current time, so only its pattern is checked.
		assertTrue(second.txtrqsj.getText().toString().matches("当前时间：\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("站点：三元坊", second.txtzd.getText().toString());
		// The stop page holds no road, so 人民路 comes from the wz extra the stop row passed on.
		assertEquals("人民路", second.txtwy.getText().toString());
		second.imgshuaxin.performClick();
		// Right after the refresh click and before the join, the list has no row views.
		assertEquals(0, second.listcj.getChildCount());
		loaded(second);
		assertEquals(3, second.listcj.getCount());
		assertEquals("10路", shown(second.listcj, 0, R.id.txtbuslx));
		// BusSite shows the nearest bus at or before the stop: on 10路 三元坊 is stop 0 with no bus
		// there (see the line test below), so floorKey(0) is null and the row says 暂无来车; on 1路 a
		// bus one stop earlier gives 还有1站.
		assertEquals("暂无来车", shown(second.listcj, 0, R.id.txtbusxx));
		assertEquals("1路", shown(second.listcj, 1, R.id.txtbuslx));
		assertEquals("还有1站", shown(second.listcj, 1, R.id.txtbusxx));
		Intent next = tap(second, second.listcj, 1);
		assertEquals(thirdclass.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.sz-map.com/line?name=1%E8%B7%AF", next.getStringExtra("href"));
		assertEquals("1路", next.getStringExtra("xl"));
	}

	@Test
	public void lineShowsItsStopsAndBuses() throws Exception {
		fourclass four = open(fourclass.class, searchLine("10路"));
		loaded(four);
		thirdclass third = open(thirdclass.class, tap(four, four.listend, 0));
		loaded(third);
		assertEquals("10路", third.txtbusxl.getText().toString());
		// The head text ends in the current time, so only its start is compared; 三元坊 and 火车站 are
		// the line's first and last stops.
		assertTrue(third.txtbusrqsj.getText().toString().startsWith("10路 三元坊→火车站 数据时间"));
		assertEquals("首班06:00 末班22:30", third.txtbussfsmb.getText().toString());
		third.imgshuaxin.performClick();
		assertEquals(0, third.listbus.getChildCount());
		loaded(third);
		assertEquals(5, third.listbus.getCount());
		assertEquals("三元坊", shown(third.listbus, 0, R.id.txtbuszt));
		// A stop without a bus shows an empty text and jzfill; a stop with one shows the bus's
		// text and busjz.
		assertEquals("", shown(third.listbus, 0, R.id.txtbusjzsj));
		assertEquals(R.drawable.jzfill, icon(third.listbus, 0));
		assertEquals("十梓街", shown(third.listbus, 1, R.id.txtbuszt));
		assertEquals("苏E-10086", shown(third.listbus, 1, R.id.txtbusjzsj));
		assertEquals(R.drawable.busjz, icon(third.listbus, 1));
		// Row 4, the last stop, starts a stop search for 火车站 (st=0) on firstclass instead of
		// following BusSite's stop?name= link.
		Intent next = tap(third, third.listbus, 4);
		assertEquals(firstclass.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.sz-map.com/search?kw=%E7%81%AB%E8%BD%A6%E7%AB%99&st=0&paging=y",
			next.getStringExtra("href"));
	}

	/**
	 * Reads the drawable resource the row's imgzz was created from, again on a fresh row view.
	 */
	static int icon(ListView list, int row) {
		ImageView image = list.getAdapter().getView(row, null, list).findViewById(R.id.imgzz);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void screensStayEmptyWhenTheSiteFailsOrShowsNoResults() throws Exception {
		// second and third stay open so they can be refreshed after the server stops.
		firstclass first = open(firstclass.class, searchStop("三元坊"));
		loaded(first);
		secondclass second = open(secondclass.class, tap(first, first.listzt, 0));
		loaded(second);
		thirdclass third = open(thirdclass.class, tap(second, second.listcj, 0));
		loaded(third);
		// A row without a link leads to the site's root, a page without results.
		Class<?>[] screens = { firstclass.class, secondclass.class, thirdclass.class, fourclass.class };
		int[] lists = { R.id.listzt, R.id.listcj, R.id.listbus, R.id.listend };
		for (int i = 0; i < screens.length; i++) {
			// The intent carries only ts and href, so each screen opens without zt, wz or xl
			// extras.
			Intent home = new Intent().putExtra("ts", "").putExtra("href", "http://m.sz-map.com/");
			Activity screen = open(screens[i].asSubclass(Activity.class), home);
			loaded(screen);
			assertEquals(0, ((ListView) screen.findViewById(lists[i])).getCount());
		}
		// With the server stopped the proxy port takes no connections, so every load below fails
		// and must leave its list empty.
		site.stop();
		second.imgshuaxin.performClick();
		loaded(second);
		assertEquals(0, second.listcj.getCount());
		third.imgshuaxin.performClick();
		loaded(third);
		assertEquals(0, third.listbus.getCount());
		// Starting a screen from mainclass needs no network; only the screen's own load fails.
		first = open(firstclass.class, searchStop("三元坊"));
		loaded(first);
		assertEquals(0, first.listzt.getCount());
		fourclass four = open(fourclass.class, searchLine("10路"));
		loaded(four);
		assertEquals(0, four.listend.getCount());
	}

	@Test
	public void titleBackAndMenuOfEachListScreen() throws Exception {
		firstclass first = open(firstclass.class, searchStop("三元坊"));
		loaded(first);
		fourclass four = open(fourclass.class, searchLine("10路"));
		loaded(four);
		Intent toSecond = tap(first, first.listzt, 0), toThird = tap(four, four.listend, 0);
		String[] help = { "点击站台或线路查看途经公交！", "点击线路可查看具体路线及公交车所在位置！",
			"该页面查看公交车具体停站位置，点击站名可查看经过此站的所有公交车！", "点击线路可查看具体路线及公交车所在位置！" };
		Class<?>[] screens = { firstclass.class, secondclass.class, thirdclass.class, fourclass.class };
		Intent[] intents = { searchStop("三元坊"), toSecond, toThird, searchLine("10路") };
		// The same intent opens each screen twice: once for the menu, whose item 2 finishes the
		// screen at once with no dialog, unlike mainclass, and once to check that imgfanhui
		// finishes it.
		for (int i = 0; i < screens.length; i++) {
			Activity screen = open(screens[i].asSubclass(Activity.class), intents[i]);
			loaded(screen);
			shadowOf(screen).clickMenuItem(0);
			assertEquals(help[i], ShadowToast.getTextOfLatestToast());
			shadowOf(screen).clickMenuItem(1);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该应用在完善中"));
			assertFalse(screen.isFinishing());
			shadowOf(screen).clickMenuItem(2);
			assertTrue(screen.isFinishing());
			screen = open(screens[i].asSubclass(Activity.class), intents[i]);
			loaded(screen);
			screen.findViewById(R.id.imgfanhui).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
