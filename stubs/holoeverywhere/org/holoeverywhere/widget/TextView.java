/*
 * Stand-in for HoloEverywhere's TextView (the library is not served): Android's own TextView,
 * inflated from the app's layouts.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
