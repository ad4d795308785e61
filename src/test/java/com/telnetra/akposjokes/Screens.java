package com.telnetra.akposjokes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers of the tests and the start: waiting for the app's loads and reading its screen */
class Screens {

	/** Runs the main looper until done holds, as the app's background loads finish. */
	static void waitFor(BooleanSupplier done) {
		// 15 s, the same as each of the parser's connect and read timeouts.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The loads run on worker threads. Idling moves the looper clock 20 ms and delivers
			// their results, and the sleep gives the threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs what was posted while the check passed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast shown, or null. */
	static String latestToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The non-empty texts of the visible text views under view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view hides its whole subtree, even visible children.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
