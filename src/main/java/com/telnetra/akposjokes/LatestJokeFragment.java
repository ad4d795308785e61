package com.telnetra.akposjokes;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnetra.akposjokes.data.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link LatestJokeFragment#newInstance} factory method to create an instance
 * of this fragment.
 * 
 */
public class LatestJokeFragment extends Fragment {
	
	/**
	 * This key saves mContent across recreation; nothing else reads mContent.
	 */
	private static final String KEY_CONTENT = "LatestJokeFragment:Content";
	// Infomation URL
	private static final String INFO_URL = "http://laughline.example/api/broadcast/";

	// JSON Node names Infomation
	private String TAG_TITLE = "info_title";
	private String TAG_BODY = "info_body";
	private String TAG_STATUS = "status_code";

	// Used for collecting infomation JSON data
	JSONParser jsonParser = new JSONParser();
	private String mContent = "???";
	private LinearLayout latest_top;
	private RelativeLayout about_top;
	// UI elements
	private ImageButton twitter_btn;
	private ImageButton facebook_btn;
	private TextView home_info_title, home_info_content;
	// Data
	private String dtitle, dbody;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static LatestJokeFragment newInstance(String content) {
		LatestJokeFragment fragment = new LatestJokeFragment();
		return fragment;
	}

	public LatestJokeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
		
			
        // Create new fragment and transaction
        Fragment view_frag = new ViewJokeFragment();
        FragmentManager childFrag = getChildFragmentManager();
        FragmentTransaction transaction = childFrag.beginTransaction();

        //Passes argument/Info to info fragment
		Bundle args = new Bundle();
		// ViewJokeFragment reads this type from its arguments to know it is showing the latest
		// joke.
		args.putString(AkposFunctions.JOKE_TYPE, "LatestJoke");
		view_frag.setArguments(args);               	

    
        // Check if fragment is already attached
        if (childFrag.findFragmentByTag("VIEW_JOKE") == null) { 
        	
            // fragment not attached so add it and tag it;
            transaction.replace(R.id.frag_view, view_frag, "VIEW_JOKE");

        }
   
        
   
        transaction.commit();   

		// First we need to check availability of internet connectivity  
		if (isNetworkAvailable()) {				
			infoURL(INFO_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.latestjoke_view, null);
		
		// Updating content of all textviews
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		
		home_info_title = (TextView) view.findViewById(R.id.home_info_title);
		home_info_title.setTypeface(myTypeface,Typeface.BOLD);
		
		
		home_info_content = (TextView) view.findViewById(R.id.home_info_content);
		home_info_content.setTypeface(myTypeface);
		
		latest_top= (LinearLayout) view.findViewById(R.id.info_place);
		about_top= (RelativeLayout) view.findViewById(R.id.about_top); 
		twitter_btn = (ImageButton) view.findViewById(R.id.twitter_btn);
		twitter_btn.setOnClickListener(twitter_btn_handle);
		
		facebook_btn= (ImageButton) view.findViewById(R.id.facebook_btn);
		facebook_btn.setOnClickListener(facebook_btn_handle);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			latest_top.setVisibility(View.GONE);
		}
		else{
			latest_top.setVisibility(View.VISIBLE);
		}
		// The result is thrown away, so this line has no effect.
		getResources().getString(R.string.selected_configuration).equals("LANDBIG");
		
		return view;
	}
	
   
	private View.OnClickListener twitter_btn_handle = new View.OnClickListener() {
		public void onClick(View v) {
			viberate();
			openBrowser(AkposFunctions.TWITTER);
		}
	};

	private View.OnClickListener facebook_btn_handle = new View.OnClickListener() {
		public void onClick(View v) {
			viberate();
			startActivity(getOpenFacebookIntent("FACEBOOK_PROFILE_ID"));
		}
	};
	
	public  Intent getOpenFacebookIntent(String uId) {

        try {
            // getPackageInfo throws when the Facebook app is not installed, and any exception
            // falls back to the web URL.
            getActivity().getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://profile/" + uId));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AkposFunctions.FACEBOOK));
        }

}
	
	
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// latest_top is null if no view was created yet, which would throw here.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			latest_top.setVisibility(View.GONE);
		}
		else{
			latest_top.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used for grabbing informaton (latest joke|updates) from service
	 */
	private void infoURL(String url) {
		new InfoFeed().execute(url);
	}

	/**
	 * Background Async Task to load the info broadcast by making HTTP Request
	 */
	class InfoFeed extends AsyncTask<String, String, String> {
		// Error flag to determine success or failure of loading info task
		private boolean error;
		private String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Getting all jsonObj from endpoint of url inputed
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Get info JSON from url
			JSONObject json = jsonParser.makeHttpRequest(args[0], "GET", params);

			// check your log for json response
			if (json == null) {
				Log.d("NULL Latest Joke Async ", "error");
				error = true;

			} else {
				// Log JSON output
				Log.d("infohome JSON: ", json.toString());

				try {

					status = json.getString(TAG_STATUS);
					// Status 0 counts as an error; any non-numeric status throws
					// NumberFormatException, which is not caught.
					if (Integer.parseInt(status) == 0) {
						error = true;
					} else {
						dtitle = json.getString(TAG_TITLE);
						dbody = json.getString(TAG_BODY);
					}
				} 
				// Catch JSON parse exception				
				catch (JSONException e) {
					error = true;
					cancel(true);
				}

			}
			return null;
		}

		/**
		 * Called when the task is cancelled
		 * **/
		protected void onCancelled() {
			// Do something special here. Not currently needed
		}

		/**
		 * Mainly handles if and when error in connection occurs. 
		 * */
		protected void onPostExecute(String content) {
			// Update UI elements
			if (error) {
				try {
					//In case there is an error connecting to service, we use default title
					dtitle = getResources().getString(
							R.string.home_info_title);
					dbody = getResources().getString(
							R.string.home_info_content);
				} catch (IllegalStateException e) {

				}
			} else {
				// Fragments that were detached before the result came back still write to their
				// old views.
				home_info_title.setText(dtitle);
				home_info_content.setText(dbody);
			}
		}

	}
	
	// Checking for network conectivtiy
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	//Used for opening external Urls
	public void openBrowser(String url) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(browserIntent);
	}
	
	//Used at button press
		public void viberate() {
			Vibrator joke_view_vib = (Vibrator) getActivity().getSystemService(
					getActivity().VIBRATOR_SERVICE);
			joke_view_vib.vibrate(60);
		}
	
		 @Override
		 public void onPause() {
	      super.onPause();
		 }

		 @Override
		 public void onResume() {
	      super.onResume();
		 }
		 
		 @Override
		 public void onDestroy() {
	      super.onDestroy();		      
		 }

}
