/*
 * Robolectric drives a single test. It builds MainActivity, then alternates running the main
 * looper with short real sleeps until shown reports the login view or the main view as visible, or
 * ten seconds pass. After that, collectTexts walks the decor view's tree into one text listing,
 * and the same root is drawn into a bitmap and saved as a PNG.
 */
package com.dalradex.dwjassis;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command of the README: Robolectric creates DwjApp and MainActivity from the manifest,
 * the main looper runs until the screen after the welcome has settled, and this prints that
 * screen's visible texts and writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Called before the activity is built, so whatever it starts is already running when
		// setup() takes the activity through create, start and resume.
		StandIns.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// In paused-looper mode this moves the fake clock forward half a second and runs every
		// task that falls due, including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The deadline uses wall-clock time. Running out of time does not fail the run; the
		// capture below simply records whatever is on screen.
		long end = System.currentTimeMillis() + 10_000;
		while (!shown(activity, R.id.login_view) && !shown(activity, R.id.main_view)
				&& System.currentTimeMillis() < end) {
			// idle() runs only the tasks that are due now. The real sleep gives other threads time
			// to post their results before the next pass.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more simulated second lets posts and animations started by the screen switch finish
		// before the capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder("Screen texts:\n");
		collectTexts(root, texts);
		System.out.print(texts);

		// createBitmap throws if either size is zero, so this step relies on setup() having laid
		// out the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		// The quality argument has no effect on PNG, which is lossless.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * findViewById returns null when the id is not in the current hierarchy, so an unbuilt screen
	 * counts as not shown.
	 */
	private static boolean shown(MainActivity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Both INVISIBLE and GONE end the walk for the whole subtree, so a VISIBLE child of a
		// hidden container is not listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint instead, so blank inputs still appear in the listing.
			// A view with neither text nor hint adds no line.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append("  ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
