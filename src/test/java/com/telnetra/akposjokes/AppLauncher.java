package com.telnetra.akposjokes;

import android.view.View;

import jokeservice.JokeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs MainActivity under Robolectric against the joke service stand-in and
 * prints the texts that its screen shows. README: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Before the activity, so that its first loads already go through the service.
		JokeService.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// the broadcast has replaced the default title and the latest joke shows
		String defaultTitle = activity.getString(R.string.home_info_title);
		// Fails after the 15 s limit of waitFor if the service never answers.
		Screens.waitFor(() -> !Screens.texts(screen).contains(defaultTitle)
				&& Screens.texts(screen).size() >= 6);
		System.out.println("MainActivity shows:");
		for (String text : Screens.texts(screen))
			System.out.println("  " + text);
	}
}
