/*
 * Runs MainActivity under Robolectric. Before each test JokeService.start sets the JVM's
 * http.proxyHost and http.proxyPort to a local server, so the app's requests go there while its
 * URLs stay unchanged. Loads run on background threads, so assertions first wait with
 * Screens.waitFor, which idles the main looper until a condition holds. The tests cover the home
 * texts after loading, the defaults and toast when nothing answers, the Twitter and Facebook
 * buttons through Robolectric shadows, and the info area's visibility in landscape and after
 * rotating.
 */
package com.telnetra.akposjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import jokeservice.JokeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen, through MainActivity against the joke service stand-in */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void startService() throws Exception {
		JokeService.start();
	}

	/** Points the app's HTTP at a port where nothing listens. */
	static void stopService() throws Exception {
		// Port 0 makes the OS hand out a free port, and the socket closes before any request, so
		// connections to it are refused. The proxy host stays as start set it. The next @Before
		// calls JokeService.start again and restores the port.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startOpensOnHomeScreenWithBroadcastAndLatestJoke() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
				instanceof LatestJokeFragment);
		// Waits for both the joke title to fill and the info title to leave its resource default,
		// since the test reads both.
		Screens.waitFor(() -> text(activity, R.id.jokeTitle).length() > 0
				&& !text(activity, R.id.home_info_title).equals(activity.getString(R.string.home_info_title)));
		// The service builds this title from the number of jokes in its data and the content line
		// from the newest title, the same joke the latest-joke view shows.
		assertEquals("23 jokes to laugh at", text(activity, R.id.home_info_title));
		assertEquals("Newest: Pencil", text(activity, R.id.home_info_content));
		assertEquals("Pencil", text(activity, R.id.jokeTitle));
		assertEquals("Yemi", text(activity, R.id.jokeAuthor));
	}

	@Test
	public void failedServiceKeepsDefaultBroadcastAndToastsError() throws Exception {
		stopService();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// With no answer the test expects the error toast, while both info texts keep their
		// resource defaults.
		Screens.waitFor(() -> Screens.latestToast() != null);
		assertEquals("Error in network communication, please try again", Screens.latestToast());
		assertEquals(activity.getString(R.string.home_info_title), text(activity, R.id.home_info_title));
		assertEquals(activity.getString(R.string.home_info_content), text(activity, R.id.home_info_content));
	}

	@Test
	public void twitterVibratesAndOpensBrowser() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.twitter_btn).performClick();
		// getNextStartedActivity returns the intent that the click started, without launching
		// anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(AkposFunctions.TWITTER, intent.getDataString());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void facebookOpensAppWhenInstalledElseWebPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.facebook_btn).performClick();
		assertEquals(AkposFunctions.FACEBOOK, shadowOf(activity).getNextStartedActivity().getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		activity.findViewById(R.id.facebook_btn).performClick();
		assertEquals("fb://profile/FACEBOOK_PROFILE_ID",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void landscapeHidesInfoAreaAlsoOnRotation() {
		// Qualifiers set before the activity is built choose the landscape resources, so the info
		// area starts out hidden.
		RuntimeEnvironment.setQualifiers("land");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.info_place).getVisibility());

		RuntimeEnvironment.setQualifiers("port");
		// Sets portrait, then delivers a configuration change built from a copy of the current
		// configuration.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		// The same instance means the activity was not recreated, so only its handling of the
		// configuration change can make the info area visible again.
		assertTrue(activity == controller.get());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.info_place).getVisibility());
	}
}
