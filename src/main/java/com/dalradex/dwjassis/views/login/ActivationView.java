/*
 * Screen for redeeming a recharge code for the current account. The done button and any keyboard
 * action on the code field both call activationUser. activationUser sends the username from
 * AccountManager's userInfo and the typed code to AccountManager.recharge on a background thread.
 * resetView puts that username into the title, so it should run before the page is shown, and back
 * returns to the previous view.
 */
package com.dalradex.dwjassis.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;

import java.util.Locale;

public class ActivationView extends RelativeLayout implements View.OnClickListener {

    public ActivationView(Context context) {
        this(context, null);
    }

    public ActivationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_activation_page, this);
        this.findViewById(R.id.btn_activation_back).setOnClickListener(this);
        this.findViewById(R.id.btn_activation_page_done).setOnClickListener(this);
        mTitle = findViewById(R.id.txt_activation_page_title);
        mActivationCode = findViewById(R.id.edt_register_check_code);
        // Fires for every editor action, whatever its actionId. Returning false leaves the field's
        // default handling in place.
        mActivationCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                activationUser();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_activation_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_activation_page_done:
                activationUser();
                break;
        }
    }

    private void activationUser(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Both values are read when the background task runs, not at click time.
                String account = AccountManager.getInstance().userInfo.username;
                String act_code = mActivationCode.getText().toString();
                AccountManager.getInstance().recharge(account, act_code);
            }
        });
    }

    public void resetView(){
        String format = "输入充值码，激活账号:%s";
        String info = String.format(Locale.getDefault(), format, AccountManager.getInstance().userInfo.username);
        mTitle.setText(info);
    }

    /**
     * Set by init, which the constructor calls, so they are present for the view's whole life.
     */
    TextView  mTitle;
    EditText mActivationCode;
}
