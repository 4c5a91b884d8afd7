/*
 * Drives MainActivity under Robolectric through launch, the app's update check, back navigation
 * and the settings sub-pages, asserting which views are shown after each step. Activities come
 * either from Robolectric directly or from TestApp.start, and screens are switched through the
 * shared ViewNavigator, so each assertion reads what the navigator left on that activity. Timed
 * steps move the paused main looper's clock forward instead of sleeping.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.manager.ConfigManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.webview.WebViewCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void welcomeShowsVersionThenLoginWithoutSavedToken() {
		// setup() runs the create, start and resume callbacks, so the welcome view's version label
		// is already filled when it is read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView version = activity.findViewById(R.id.txt_welcome_version);
		assertEquals("v.1.0.0", version.getText().toString());

		// The main looper's clock is moved 500 ms ahead so delayed posts get their chance to run
		// before the wait for the login view; with no saved token the main view must stay hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.login_view));
		assertFalse(TestApp.shown(activity, R.id.main_view));
	}

	@Test
	public void launchAfterAnUpdateSeesTheOlderVersionThenStoresTheNewOne() {
		DwjApp app = DwjApp.getInstance();
		// Storing an older last-run version and running onCreate again makes the app treat this
		// launch as an update: it keeps the old value for this run and writes the current version
		// back.
		ConfigManager.getInstance().setLastRunVersion("0.9.0");
		app.onCreate();
		assertTrue(app.isApkUpdate());
		assertEquals("0.9.0", app.getLastRunVersion());
		assertEquals("1.0.0", ConfigManager.getInstance().getLastRunVersion());
	}

	@Test
	public void backPopsPushedScreenThenAsksTwiceBeforeFinishing() {
		MainActivity activity = TestApp.start();
		ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_aboutus);
		assertTrue(TestApp.shown(activity, R.id.settings_template));

		// The first back press pops the pushed settings page and uncovers the login view beneath
		// it.
		activity.onBackPressed();
		assertTrue(TestApp.shown(activity, R.id.login_view));
		assertFalse(TestApp.shown(activity, R.id.settings_template));

		activity.onBackPressed();
		// Idling records the toast posted by the second press; the activity only finishes on the
		// third.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsSubPagesShowTheirFrames() {
		MainActivity activity = TestApp.start();
		ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_teach);
		WebViewCore web = activity.findViewById(R.id.settings_web);
		// Each shown sub-page frame is VISIBLE while the previous one goes GONE, and the teaching
		// page also loads its URL into the settings web view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_t_teach).getVisibility());
		assertEquals("http://m.tutorials.example/onlinecourse.html", shadowOf(web).getLastLoadedUrl());

		ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_feedback);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_t_feedback).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_t_teach).getVisibility());

		ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_aboutus);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_t_aboutus).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_t_feedback).getVisibility());
		TextView about = activity.findViewById(R.id.settings_t_abouts_txt2);
		assertEquals("v.1.0.0", about.getText().toString());
	}
}
