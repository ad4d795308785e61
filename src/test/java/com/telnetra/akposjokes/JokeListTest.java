/*
 * Drives the joke lists through MainActivity's options menu and search dialog, reads the JokeData
 * titles held by the list adapter, and waits with Screens.waitFor while loads finish on the main
 * looper. The tests cover list order, paging at the end of the list, search hits and misses, error
 * replies followed by a refresh, opening a joke and going Back, and the no-network dialog.
 * holdLoads swaps in an executor that only queues AsyncTask work, which lets tests delay loads and
 * then run them all. That checks that a page loads only once and that a load finishing after its
 * list was replaced shows nothing.
 */
package com.telnetra.akposjokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telnetra.akposjokes.data.JokeData;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jokeservice.JokeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The joke lists, reached from MainActivity's menu, against the joke service stand-in */
@RunWith(RobolectricTestRunner.class)
public class JokeListTest {
	/**
	 * Equal to the indexes of MainActivity's MENU, which serve as the item ids.
	 */
	private static final int TOP = 1, ALL = 2, SEARCH = 3;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		JokeService.start();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private JokeListFragment open(int menuItem) {
		// clickMenuItem calls onOptionsItemSelected; the fragment transaction commits
		// asynchronously, so shownList waits for it.
		shadowOf(activity).clickMenuItem(menuItem);
		return shownList();
	}

	private JokeListFragment shownList() {
		Screens.waitFor(() -> activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content) instanceof JokeListFragment);
		return (JokeListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static List<String> titles(JokeListFragment list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			titles.add(((JokeData) list.getListAdapter().getItem(i)).getJokeTitle());
		return titles;
	}

	private static JokeListFragment loaded(JokeListFragment list, int count) {
		// Waits for at least count rows; callers assert the exact size afterwards, so extra rows
		// still fail there.
		Screens.waitFor(() -> list.getListAdapter().getCount() >= count);
		return list;
	}

	private JokeListFragment search(String words) {
		shadowOf(activity).clickMenuItem(SEARCH);
		// The dialog's view is the EditText that MainActivity.askSearchWords set.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(words);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> !dialog.isShowing());
		// The static field must already hold the words when the list is made, because the list
		// reads them there.
		assertEquals(words, AkposFunctions.search_query_text);
		return shownList();
	}

	private static void scrollToBottom(JokeListFragment list) {
		ListView view = list.getListView();
		// The count includes the footer row, so count - 2 is the last joke. For example, 10 jokes
		// plus a footer give 11, and row 9 is selected.
		view.setSelection(view.getCount() - 2);
	}

	/** Holds the lists' loads until startWaiting, as when their worker threads start late */
	private static List<Runnable> holdLoads() {
		List<Runnable> waiting = new ArrayList<>();
		// Each AsyncTask execute now only queues its background runnable in waiting, so nothing
		// loads until startWaiting.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		return waiting;
	}

	private static void startWaiting(List<Runnable> waiting) {
		// Runs the queued runnables first in, first out on this thread. Runnables queued during
		// the run are run too, because the loop checks again until the list is empty.
		while (!waiting.isEmpty())
			waiting.remove(0).run();
		// A condition that already holds skips the loop, so this just idles the main looper once
		// and posts the results.
		Screens.waitFor(() -> true);
	}

	@Test
	public void topJokesShowFirstTenByPopularity() {
		List<String> titles = titles(loaded(open(TOP), 10));
		assertEquals(10, titles.size());
		// Top jokes come in order of falling popularity.
		assertEquals(Arrays.asList("Football", "Phone", "Teacher", "Library"), titles.subList(0, 4));
	}

	@Test
	public void allJokesShowFirstTenNewestFirst() {
		List<String> titles = titles(loaded(open(ALL), 10));
		assertEquals(10, titles.size());
		// All jokes come newest first, by date_published.
		assertEquals(Arrays.asList("Pencil", "Shoes", "Sleep", "Astronaut"), titles.subList(0, 4));
	}

	@Test
	public void searchShowsMatchesOrNoResults() {
		// The upper-case "PUPILS" still finds "Teacher", whose text says "pupils", because the
		// service lowercases both the key and the title plus excerpt.
		assertEquals(Arrays.asList("Teacher"), titles(loaded(search("PUPILS"), 1)));

		JokeListFragment none = search("zebra");
		TextView listtxt = (TextView) none.getView().findViewById(R.id.listtxt);
		Screens.waitFor(() -> "No search results".equals(listtxt.getText().toString()));
		// A miss is expected to set the list text and also toast that there are no more results.
		assertEquals("No more search results", Screens.latestToast());
	}

	@Test
	public void bottomLoadsNextPagesUntilNoMore() {
		// Pages hold ten jokes: one scroll reaches 20 and the next 23. The third scroll gets no
		// data, so the test expects a toast and the footer to be gone.
		JokeListFragment list = loaded(open(ALL), 10);
		scrollToBottom(list);
		loaded(list, 20);
		scrollToBottom(list);
		loaded(list, 23);
		scrollToBottom(list);
		Screens.waitFor(() -> Screens.latestToast() != null);
		assertEquals("No more jokes for now", Screens.latestToast());
		assertEquals(0, list.getListView().getFooterViewsCount());
		assertEquals("Shoes", titles(list).get(1));
		assertEquals("Late again", titles(list).get(22));
	}

	@Test
	public void eachPageLoadsOnceWhileItsLoadWaitsToStart() {
		List<Runnable> waiting = holdLoads();
		JokeListFragment list = open(ALL);
		startWaiting(waiting);
		assertEquals(10, list.getListAdapter().getCount());
		// After the first page one footer remains, and no toast yet.
		assertEquals(1, list.getListView().getFooterViewsCount());
		assertEquals(null, Screens.latestToast());

		scrollToBottom(list);
		// The second scroll comes while the page-two load is still held; it must not queue another
		// load of the same page.
		Screens.waitFor(() -> true);
		scrollToBottom(list);
		Screens.waitFor(() -> true);
		startWaiting(waiting);
		// 20 rows, not 30, and "Teacher" at row 10 show that page two was appended once, right
		// after the first ten.
		assertEquals(20, list.getListAdapter().getCount());
		assertEquals("Shoes", titles(list).get(1));
		assertEquals("Teacher", titles(list).get(10));
	}

	@Test
	public void loadEndingAfterItsListIsReplacedShowsNothing() {
		List<Runnable> waiting = holdLoads();
		// The search load is held, then Top replaces the search list before either load runs.
		search("zebra");
		open(TOP);
		startWaiting(waiting);
		// The finished search load must not toast once its list is gone.
		assertEquals(null, Screens.latestToast());
		assertEquals(10, titles(shownList()).size());
	}

	@Test
	public void replyThatIsNotJsonOrHasUnknownStatusToastsErrorAndRefreshLoadsAgain() throws Exception {
		HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The one-element array lets the handler read the reply that the test changes later.
		String[] reply = {"oops"};
		notJson.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		notJson.start();
		System.setProperty("http.proxyPort", String.valueOf(notJson.getAddress().getPort()));
		JokeListFragment list = open(ALL);
		// The test treats the footer's removal as the sign that the failed load has finished.
		Screens.waitFor(() -> list.getListView().getFooterViewsCount() == 0);
		assertEquals("Error in network communication, please try again", Screens.latestToast());

		// Valid JSON with status_code "2" is expected to fail the same way as text that is not
		// JSON.
		reply[0] = "{\"status_code\":\"2\"}";
		// The new toast's text matches the old one, so only the toast count shows that another
		// load ended.
		int shown = ShadowToast.shownToastCount();
		list.getView().findViewById(R.id.listrefresh).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("Error in network communication, please try again", Screens.latestToast());
		notJson.stop(0);

		// start keeps the port it got first and only points http.proxyPort back at it.
		JokeService.start();
		list.getView().findViewById(R.id.listrefresh).performClick();
		assertEquals(10, loaded(list, 10).getListAdapter().getCount());
	}

	@Test
	public void selectedJokeShowsWholeAndBackReturnsToList() {
		JokeListFragment list = loaded(open(TOP), 10);
		// With activate-on-click the clicked row stays checked, as getCheckedItemPosition
		// confirms.
		list.setActivateOnItemClick(true);
		ListView view = list.getListView();
		view.performItemClick(view.getChildAt(2), 2, view.getItemIdAtPosition(2));
		assertEquals(2, view.getCheckedItemPosition());

		// The four texts are the joke's title, text, author and date.
		Screens.waitFor(() -> Screens.texts(activity.findViewById(android.R.id.content)).size() == 4);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
				instanceof ViewJokeFragment);
		assertEquals(Arrays.asList("Teacher", "Why did the teacher wear sunglasses? Her pupils were so bright.",
				"Musa", "2026-11-13"), Screens.texts(activity.findViewById(android.R.id.content)));

		// Back pops the ViewJokeFragment transaction, the only one put on the back stack, so the
		// list returns.
		activity.onBackPressed();
		shownList();
	}

	@Test
	public void noNetworkDialogOpensWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the test expects the connectivity dialog when the list opens, and
		// its positive button to start the wireless settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(ALL);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ntwk_error_dialog_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> !dialog.isShowing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
