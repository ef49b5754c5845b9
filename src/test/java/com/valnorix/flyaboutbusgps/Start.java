/*
 * Resolves the package's launcher intent through the PackageManager, builds that activity with the
 * intent through create, start and resume, and prints its title and then every text in its content
 * view. BusSite is started first so the screen's requests reach its server.
 */
package com.valnorix.flyaboutbusgps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.BusSite;

/** Starts the app as its launcher would, under Robolectric, and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		BusSite.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity screen = Robolectric.buildActivity(
			Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println(screen.getTitle());
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first; Button and EditText extend TextView, so their texts print
	 * too.
	 */
	static void print(View view) {
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
