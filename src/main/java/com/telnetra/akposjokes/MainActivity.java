/*
 * Shows one content fragment at a time in android.R.id.content. On a fresh start it shows the
 * latest-joke screen; after that the options menu swaps in a joke list of a chosen type, or asks
 * for search words that reach the list through the static AkposFunctions.search_query_text.
 * Picking a joke in a list comes back through JokeListFragment.Callbacks and opens
 * ViewJokeFragment with its id and type. Only that last swap goes on the back stack, so Back
 * leaves a joke for its list, while Back from a menu screen leaves the activity.
 */
package com.telnetra.akposjokes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import org.holoeverywhere.app.AlertDialog;

/**
 * The start: opens on the home screen, and swaps the jokes lists in from the options menu
 */
public class MainActivity extends FragmentActivity implements
		JokeListFragment.Callbacks {

	/**
	 * Each item's id is its index in MENU, and onOptionsItemSelected indexes LIST_TYPES with the
	 * same id, so id 1 gives "TopJokes" and id 2 gives "AllJokes"; LIST_TYPES[0] is never read
	 * because ids 0 and 3 are handled first.
	 */
	private static final String[] MENU = { "Latest", "Top jokes", "All jokes", "Search" };
	private static final String[] LIST_TYPES = { null, "TopJokes", "AllJokes" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment that was showing, and
		// replacing it here would throw that screen away.
		if (savedInstanceState == null)
			showContent(LatestJokeFragment.newInstance(null), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU.length; i++)
			menu.add(Menu.NONE, i, i, MENU[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == 0)
			showContent(LatestJokeFragment.newInstance(null), false);
		else if (i == 3)
			askSearchWords();
		else
			showList(LIST_TYPES[i]);
		return true;
	}

	// Asks for the words of a search, then shows the matching jokes
	private void askSearchWords() {
		final EditText words = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Search").setView(words)
				.setPositiveButton("Search", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The field must be set before showList, because the list fragment reads
						// the words when it is made and its arguments carry only the type.
						AkposFunctions.search_query_text = words.getText().toString();
						showList("SearchJokes");
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void showList(String jokeType) {
		Fragment list = new JokeListFragment();
		Bundle args = new Bundle();
		args.putString(AkposFunctions.JOKE_TYPE, jokeType);
		list.setArguments(args);
		showContent(list, false);
	}

	@Override
	public void onItemSelected(String id, String JokeType) {
		Fragment view = new ViewJokeFragment();
		Bundle args = new Bundle();
		args.putString(AkposFunctions.JOKE_ID, id);
		args.putString(AkposFunctions.JOKE_TYPE, JokeType);
		view.setArguments(args);
		// Back returns to the list
		showContent(view, true);
	}

	/**
	 * replace drops whatever fragment content holds; without addToBackStack that screen cannot be
	 * returned to with Back.
	 */
	private void showContent(Fragment fragment, boolean backToList) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().replace(android.R.id.content, fragment);
		if (backToList)
			transaction.addToBackStack(null);
		transaction.commit();
	}
}
