/*
 * Inflates R.layout.joke_item and starts a LoadJoke task that fetches one joke as JSON through
 * JSONParser off the main thread, then fills the title, text, author and date views. The JOKE_TYPE
 * argument "LatestJoke" selects the fixed latest-joke URL; any other type fetches JOKE_URL
 * followed by the JOKE_ID argument. A failed or rejected reply shows an error toast and leaves the
 * views as inflated.
 */
package com.telnetra.akposjokes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telnetra.akposjokes.data.JSONParser;
import com.telnetra.akposjokes.data.JokeData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

/**
 * Shows one joke: the latest one, or the one selected from a list
 */
public class ViewJokeFragment extends Fragment {

	private static final String LATESTJOKE_URL = "http://laughline.example/api/latestjokes/1/0/1";
	private static final String JOKE_URL = "http://laughline.example/api/joke/";

	JSONParser jsonParser = new JSONParser();
	private TextView jokeTitle, jokeText, jokeAuthor, jokeDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.joke_item, container, false);
		jokeTitle = (TextView) view.findViewById(R.id.jokeTitle);
		jokeText = (TextView) view.findViewById(R.id.jokeText);
		jokeAuthor = (TextView) view.findViewById(R.id.jokeAuthor);
		jokeDate = (TextView) view.findViewById(R.id.jokeDate);

		// MainActivity.onItemSelected puts both keys into the arguments before showing this
		// fragment.
		Bundle args = getArguments();
		if ("LatestJoke".equals(args.getString(AkposFunctions.JOKE_TYPE)))
			new LoadJoke().execute(LATESTJOKE_URL);
		else
			new LoadJoke().execute(JOKE_URL + args.getString(AkposFunctions.JOKE_ID));
		return view;
	}

	/**
	 * Loads the joke at the given url, null when the load fails
	 */
	class LoadJoke extends AsyncTask<String, String, JokeData> {

		@Override
		protected JokeData doInBackground(String... args) {
			JSONObject json = jsonParser.makeHttpRequest(args[0], "GET",
					new ArrayList<NameValuePair>());
			try {
				// Only status_code "1" is taken as success, and Gson maps the first element of
				// "data" onto JokeData. A null json, a missing key or an empty data array throws
				// into the catch, so each of these ends as null.
				if (json.getString("status_code").equals("1"))
					return new Gson().fromJson(json.getJSONArray("data")
							.getJSONObject(0).toString(), JokeData.class);
			} catch (Exception e) {
				// json is null when the request failed
			}
			return null;
		}

		@Override
		protected void onPostExecute(JokeData joke) {
			// The fragment may have been detached while the load ran; then getActivity is null,
			// and the views and toast are skipped.
			if (getActivity() == null)
				return;
			if (joke == null) {
				Toast.makeText(getActivity(),
						"Error in network communication, please try again",
						Toast.LENGTH_LONG).show();
				return;
			}
			jokeTitle.setText(joke.getJokeTitle());
			jokeText.setText(joke.getJokeText());
			jokeAuthor.setText(joke.getJokeAuthor());
			jokeDate.setText(joke.getJokeDate());
		}
	}
}
