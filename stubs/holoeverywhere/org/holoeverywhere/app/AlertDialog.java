/*
 * Stand-in for HoloEverywhere's AlertDialog (the library is not served): only the Builder that the
 * app calls, handing on to Android's own AlertDialog.Builder.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog {
	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
