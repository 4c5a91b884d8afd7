/*
 * Inflates view_register_view into itself in the constructor and adds no behaviour of its own;
 * nothing in that layout gets a listener here.
 */
package com.dalradex.dwjassis.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;

public class RegisterView extends RelativeLayout {

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_register_view, this);
    }
}
