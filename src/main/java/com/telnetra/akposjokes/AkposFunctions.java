package com.telnetra.akposjokes;

/**
 * Values shared by the screens of the app
 */
public class AkposFunctions {
	// Argument keys of the joke fragments
	public static final String JOKE_TYPE = "joke_type";
	public static final String JOKE_ID = "joke_id";
	// Words of the current search, read when a search list fragment is made
	public static String search_query_text = "";
	// False after a failed connectivity check
	public static boolean showNtwkDlg = true;
	public static final String TWITTER = "https://twitter.com/laughline";
	public static final String FACEBOOK = "https://www.facebook.com/laughline";
}
