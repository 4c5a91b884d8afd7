/*
 * A ViewPager subclass that adds nothing and only hands its context and XML attributes to the
 * platform pager.
 */
package com.dalradex.dwjassis.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CoustomViewPager extends ViewPager {
	public CoustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
