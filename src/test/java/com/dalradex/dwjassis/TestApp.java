package com.dalradex.dwjassis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared helper of the tests: starts MainActivity as the app does and runs the main looper while
 * the app's background work goes on.
 */
public final class TestApp {
	private TestApp() {
	}

	/** Starts MainActivity and runs it past the welcome screen until its first screen shows. */
	public static MainActivity start() {
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil(() -> shown(activity, R.id.login_view) || shown(activity, R.id.main_view));
		return activity;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static boolean shown(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** Runs the main looper until a toast with the given text has been shown. */
	public static void idleUntilToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
