/*
 * Final step of activation: the constructor inflates the page and wires its two buttons. One logs
 * in again, off the UI thread, with the username and password already held in AccountManager's
 * userInfo. The other returns to the previous view through ViewNavigator. No login result is
 * handled here.
 */
package com.dalradex.dwjassis.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;

public class ActivationFinishView extends RelativeLayout {

    public ActivationFinishView(Context context) {
        this(context, null);
    }

    public ActivationFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_activation_finish_page, this);

        this.findViewById(R.id.btn_activation_finish_activation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credentials are read inside the background task when it runs, so they must
                // be in userInfo by then. The outcome of login is left to AccountManager.
                ThreadHelper.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().
                                login(AccountManager.getInstance().userInfo.username,
                                AccountManager.getInstance().userInfo.password);
                    }
                });
            }
        });
        this.findViewById(R.id.btn_activation_finish_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to whatever view ViewNavigator showed before this one.
                ViewNavigator.getInstance().showLastView();
            }
        });
    }

    /**
     * Shows the extraInfo kept in userInfo. Call it after that extraInfo is set and before the view
     * is shown.
     */
    public void resetView(){
        TextView tv = this.findViewById(R.id.txt_activation_finish_txt2);
        tv.setText(AccountManager.getInstance().userInfo.extraInfo);
    }
}
