package com.telnetra.akposjokes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnetra.akposjokes.data.JSONParser;
import com.telnetra.akposjokes.data.JokeAdapter;
import com.telnetra.akposjokes.data.JokeData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list fragment representing a list of Jokes. This fragment also supports
 * allowing list items to be given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */

public class JokeListFragment extends ListFragment {

	/**
	 * Main variables, used to feed one screen of ListView
	 */
	static int limit = 10; // Number of items to load on one view
	// API URL to be used to fetch joke data. 
	private static final String TOPJOKES_URL = "http://laughline.example/api/popularjokes/" + limit + "/0/1";
	/**
	 * The page size is baked into these URLs when the class loads, so changing limit later has no
	 * effect on them.
	 */
	private static final String ALLJOKES_URL = "http://laughline.example/api/latestjokes/" + limit + "/0/1";	

	// Data
	ArrayList<JokeData> jokeList;
	JokeAdapter dataAdapter = null;
	View loadMoreView;
    boolean loadingMore = false;
    
	/**
	 * This task is never executed; grabURL starts a fresh LoadJoke each time, so cancelling this
	 * one does not stop a running load.
	 */
	private LoadJoke mTask = new LoadJoke();
	// Used for collecting JSON data
	JSONParser jsonParser = new JSONParser();
	private String JokeType;

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private final String STATE_ACTIVATED_POSITION = "4";
	// New Search API ********************
	private String URL = "";
	/**
	 * Built once per fragment instance from the current search text, so a new search needs a new
	 * fragment.
	 */
	private String SEARCHJOKES_URL = "http://laughline.example/api/search?key="
			+ Uri.encode(AkposFunctions.search_query_text) + "&perpage=" + limit
			+ "&offset=0&nobreak=1";
	// This is only used to keep track of more joke url
	private String MOREJOKES_URL = "";
	private String TAG_NEXT = "next";
	private String TAG_PREV = "prev";

	// ************-*-*-*-*********-*-*-**
	// JSON Node names
	private static final String TAG_ID = "id";
	private static final String TAG_AUTHOR = "author";
	private static final String TAG_TITLE = "title";
	private static final String TAG_DATE = "date_published";
	private static final String TAG_EXCERPT = "plain_excerpt";
	private String TAG_DATA = "data";
	private String TAG_STATUS = "status_code";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	// Show loading dialog at first, dont show(false) while loading more
	private boolean showLoading = true;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id, String JokeType);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id, String JokeType) {
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// With no container there is nothing to attach to, so no view is made and the adapter and
		// refresh widgets stay null.
		if (container == null) {
			return view;
		}
		view = inflater.inflate(R.layout.joke_list, null);

		// Setup refresh button
		refresh_txt = ((TextView) view.findViewById(R.id.listtxt));
		refresh_btn = ((ImageButton) view.findViewById(R.id.listrefresh));
		refresh_btn.setOnClickListener(refresh_btn_handle);

		// Empty at first, It's populated during doInBackground within the AsyncTask of loadJoke
		jokeList = new ArrayList<JokeData>();
		// Creating and populating JokeAdapter instance
		dataAdapter = new JokeAdapter(getActivity(), R.layout.joke_list,
				jokeList);

		return view;

	}

	private void viberate() {
		Vibrator joke_view_vib = (Vibrator) getActivity().getSystemService(
				getActivity().VIBRATOR_SERVICE);
		joke_view_vib.vibrate(60);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Used for Adding loading more view to alet more loading to show
		LayoutInflater inflaterload = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflaterload.inflate(R.layout.loadmore, null);

		// The footer must be added before setListAdapter so that it shows with the adapter, and it
		// is not selectable.
		getListView().addFooterView(loadMoreView, null, false);

		// Used for enabling of filtering through ListView
		getListView().setTextFilterEnabled(true);

		// Sets Adapter of current list
		setListAdapter(dataAdapter);

		// Styling List application wide, update joke_selector drawable to style List
		getListView().setSelector(R.drawable.joke_selector);

		/*
		 * This is to enable pagination, also combined with AsyncTask LoadJoke
		 * details on class at bottom of definitions. MOREJOKES_URL string is
		 * the hold next url used in enabling pagination.
		 */
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Check if we scroll to the last list item and loadMore items
				// if not yet loading
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// This fires whenever the last row, the footer included, is on screen, including
				// at the first layout, so loadingMore is what keeps repeated scroll events from
				// starting overlapping loads.
				if (lastInScreen == totalItemCount) {
					if (!loadingMore) {
						showLoading = false;
						// showNtwkDlg is false after a failed connectivity check, which keeps
						// scrolling from reopening the network dialog on every scroll event.
						if (AkposFunctions.showNtwkDlg) {
							// MOREJOKES_URL is empty until the first page has arrived and set it
							// from the response's "next" field.
							grabURL(MOREJOKES_URL);
						}
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argBundle = this.getArguments();
		// Assigns a data type of either top jokes , search jokes or all jokes
		JokeType = argBundle.getString(AkposFunctions.JOKE_TYPE);
		if (JokeType.equals("TopJokes"))
			URL = TOPJOKES_URL;
		else if (JokeType.equals("AllJokes"))
			URL = ALLJOKES_URL;
		else if (JokeType.equals("SearchJokes"))
			URL = SEARCHJOKES_URL;
		else
			URL = ALLJOKES_URL;
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		//Needed for rotation ONLY i.e at config change to maintain same joke
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// The list may still be empty at this point, because the joke data arrives later.
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
		
		// Starts the first page load each time the view is created, which includes after rotation.
		grabURL(URL);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaches callback for callbacks implementation
		if (!(activity instanceof Callbacks)) {
			// Failing early here keeps a bad host from causing a ClassCastException later, on the
			// first click.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// Notifies the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		JokeData joke = (JokeData) listView.getItemAtPosition(position);
		// Pass selected joke id and joke type back to activity for rest of view process
		mCallbacks.onItemSelected(joke.getJokeID(), JokeType);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		//Persist activated postion to enable selected item effect
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clearing uses the old position, because INVALID_POSITION itself cannot be unchecked.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	private View refresh_btn;
	private TextView refresh_txt;
	/**
	 * Loads a page of jokes from the given url into the list
	 */
	class LoadJoke extends AsyncTask<String, String, String> {
		private JSONArray joke_data; 
		private boolean nomore, error;
		private String status, previous, next;
		private ArrayList<JokeData> page = new ArrayList<JokeData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Set on the UI thread before the scroll listener can run again, and cleared only after
            // a successful page, so an error or end of data stops further scroll loads.
            loadingMore = true;
			// refresh_txt is null when onCreateView returned no view, so these text updates are
			// skipped quietly.
			try {
				if (JokeType.equals("SearchJokes"))
					refresh_txt.setText("Searching...");
				else
					refresh_txt.setText("Fetching Jokes...");
			} catch (NullPointerException ex) {
			}
		}

		@Override
		protected String doInBackground(String... args) {
			//For enabling GET method calls
			List<NameValuePair> params = new ArrayList<NameValuePair>();			
    		// Get all JSON from URL and if it's valid fills jokes list
			JSONObject json = jsonParser.makeHttpRequest(args[0], "GET", params);
			// JSON error
			if (json == null) {
				Log.d("NULL Joke List Async ", "error");
				error = true;
			} 
			// JSON received
			else {
				// Log JSON output
				Log.d("joke JSON: ", json.toString());
				try {
					Gson gson = new Gson();
					// Parsing json Output to determine valid status
					status = json.getString(TAG_STATUS);

					// A status other than 1 leaves next null, so MOREJOKES_URL becomes null; only
					// status 0 is treated as "no more".
					if (Integer.parseInt(status) == 1) {
						joke_data = json.getJSONArray(TAG_DATA);
						// An empty data array means there are no more jokes
						if (joke_data.isNull(0)) {
							status = "0";
						}
						previous = json.getString(TAG_PREV);
						next = json.getString(TAG_NEXT);
					}
					// Automatically updates more jokes URL
					MOREJOKES_URL = next;
					if (Integer.parseInt(status) == 0) {
						nomore = true;
					} else if (joke_data == null) {
						// any other status carries no page
						error = true;
					} else {
						// looping through All jokes repackaging to pass to
						// activity before registering in listView
						for (int i = 0; i < joke_data.length(); i++) {
							String c = joke_data.getJSONObject(i).toString();
							// Using Google Gson to deserialize json string into JokeData obj
							JokeData joke = gson.fromJson(c, JokeData.class);		
							// kept for onPostExecute: the list's data changes on the UI thread only
							page.add(joke);
						}
					}

				} catch (JSONException e) {
					error = true;
					// After cancel, onCancelled runs instead of onPostExecute, so the error toast
					// below is not shown for parse failures.
					cancel(true);
				}

			}
			return null;
		}

		protected void onCancelled() {
			// a list that was replaced or closed meanwhile has nothing left to show
			if (getActivity() == null)
				return;
			try {
				refresh_txt.setText("Tap to Refresh");
			} catch (NullPointerException ex) {

			}
			Toast toast = Toast.makeText(getActivity(),
					"Loading Cancelled", Toast.LENGTH_LONG);
			toast.show();
		}

		protected void onPostExecute(String content) {
			if (getActivity() == null)
				return;
			try {
				if (JokeType.equals("SearchJokes"))
					refresh_txt.setText("No search results");
				else
					refresh_txt.setText("Tap to Refresh");
			} catch (NullPointerException ex) {

			}
			// error is true if any error during nework call or communication
			if (error) {
				// Footer may already be removed, so the exception is ignored
				try {
					// Once the footer is removed, the last row is a joke, so reaching the bottom
					// of the list can still start another request.
					getListView().removeFooterView(loadMoreView);
				} catch (IllegalStateException ex) {
				}				
				Toast toast = Toast.makeText(getActivity(),
						"Error in network communication, please try again",
						Toast.LENGTH_LONG);
				toast.show();
			} 
			// nomore
			// Accesses json status code == 0, no more content
			else if (nomore) {
				// Footer may already be removed, so the exception is ignored
				try {
					getListView().removeFooterView(loadMoreView);
				} catch (IllegalStateException ex) {
				}
				Toast toast;
				if (JokeType.equals("SearchJokes")) {
					toast = Toast.makeText(getActivity(),
							"No more search results", Toast.LENGTH_LONG);
				} else {
					toast = Toast.makeText(getActivity(),
							"No more jokes for now", Toast.LENGTH_LONG);
				}
				toast.show();
			} else {
				for (JokeData joke : page) {
					// adding joke data object to ArrayList
					jokeList.add(joke);
					//populates list using adaptor defined in class
					dataAdapter.add(joke);
				}
				// update list notification
				dataAdapter.notifyDataSetChanged();
				// This is reset only after a successful page, so after an error or "no more" no
				// further pages load.
				loadingMore = false;
				refresh_txt.setVisibility(View.GONE);
				refresh_btn.setVisibility(View.GONE);
			}

		}

	}	


	// Loads jokes from url if network is available, otherwise shows the network dialog
	private void grabURL(String url) {
		if (!isNetworkAvailable()) {
			noNtwkDialog();
			// The flag is shared through AkposFunctions, so it also affects other screens that
			// read it.
			AkposFunctions.showNtwkDlg = false;
		} else {
			AkposFunctions.showNtwkDlg = true;
			// Passing url(argument of asynctask) gets handled where doInBackground execute
			new LoadJoke().execute(url);
		}
	}

	// Checking for network conectivtiy
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/*
	 * Used to set onclick listener for refresh button and reload jokes from
	 * the current URL
	 */
	private View.OnClickListener refresh_btn_handle = new View.OnClickListener() {
		public void onClick(View v) {
			viberate();
			grabURL(URL);
		}
	};

	// Cancels the loading task when the dialog is cancelled
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// mTask is never started, so this has no effect on the loads that grabURL runs.
			mTask.cancel(true);
		}
	};

	
	/**
	 * Used at the event of network unavailability
	 */
	public void noNtwkDialog() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Both buttons close the dialog; only "yes" opens the system wireless
					// settings.
					startActivity((new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
					// yes exec
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// no exec
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.ntwk_error_dialog_msg)
				.setPositiveButton(R.string.yes_txt, dialogClickListener)
				.setNegativeButton(R.string.no_txt, dialogClickListener)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.ntwk_error_dialog_title).show();
	}	

}
