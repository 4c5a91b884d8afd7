/*
 * A popup sort menu over a tappable background, both of which fade in and out. The constructor
 * inflates the layout, but the child views are looked up only in init(), which must run before
 * show() or hide(). isInit() lets callers run init() only once, and tapping the background hides
 * the menu.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;

public class DataSortMenuView extends RelativeLayout implements View.OnClickListener {
    private final String TAG = "DataSortMenuView";

    private View mMenuArea;
    private View mBackground;
    private boolean mIsInit = false;

    public DataSortMenuView(Context context) {
        this(context, null);
    }

    public DataSortMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.menu_view_data_sort, this);
    }

    public boolean isInit(){
        return mIsInit;
    }

    public void init(){
        mIsInit = true;
        mMenuArea = findViewById(R.id.data_order_menu);
        mBackground = findViewById(R.id.data_order_menu_background);
        mBackground.setOnClickListener(this);
    }

    /**
     * Both children play the fade-in while the container becomes visible at once.
     */
    public void show(){
        Animation menu = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_in);
        mMenuArea.startAnimation(menu);

        Animation back = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_in);
        mBackground.startAnimation(back);

        setVisibility(View.VISIBLE);
    }

    public void hide(){
        Animation menu = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_out);
        mMenuArea.startAnimation(menu);

        Animation back = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_menu_out);
        mBackground.startAnimation(back);
        // The container is set to GONE only when the background's fade-out ends, so the menu stays
        // on screen while it fades.
        back.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DataSortMenuView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only background taps reach here, because init() registers this listener on the
        // background alone.
        if(v.equals(mBackground))
            hide();
    }
}
