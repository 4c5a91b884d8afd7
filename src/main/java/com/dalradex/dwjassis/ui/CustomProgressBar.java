/*
 * A ProgressBar subclass that adds nothing and only hands its context and XML attributes to the
 * platform bar.
 */
package com.dalradex.dwjassis.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
