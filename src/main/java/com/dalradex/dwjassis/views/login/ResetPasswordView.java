/*
 * Password reset form. The user first fetches a phone code, whose checkCode and codeTime are kept
 * in mPhoneCode. The number, the typed code and the new password then go to
 * AccountManager.resetPassword on a background thread. The get-code button runs the same
 * Timer-and-Handler resend countdown as LoginView, and setUserName prefills the number and clears
 * the other fields. One link opens a dialog with its own layout, and back returns to the previous
 * view through ViewNavigator.
 */
package com.dalradex.dwjassis.views.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.serverapi.SAPI;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    public ResetPasswordView(Context context) {
        this(context, null);
    }
    public ResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, since init looks up children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_reset_password_page, this);

        init();
    }

    /**
     * Replaces the number and clears the password and code fields, so values from an earlier
     * attempt do not remain.
     */
    public void setUserName( String userName){
        if(medtUserPhoneNum != null){
            medtUserPhoneNum.setText(userName);
            medtPassword.setText("");
            medtPhoneCheckCode.setText("");
        }
    }

    private void init(){
        findViewById(R.id.btn_reset_password_back).setOnClickListener(this);

        medtUserPhoneNum    = (EditText)findViewById(R.id.edit_user_phone_num);
        medtPhoneCheckCode  = (EditText)findViewById(R.id.edt_resetpassword_check_code);
        medtPassword        = (EditText)findViewById(R.id.edit_password);
        mbtnGetCheckCode    = (TextView) findViewById(R.id.btn_get_check_code);
        mbtnStopPhoneNum    = (TextView)findViewById(R.id.txt_stop_phone_num);
        mbtnAction          = (Button) findViewById(R.id.btn_reset_password_page_reset);
        mbtnGetCheckCode.setOnClickListener(this);
        mbtnAction.setOnClickListener(this);
        mbtnStopPhoneNum.setOnClickListener(this);
        medtPassword.setOnEditorActionListener(this);

        // Same message handling as LoginView: it binds to the constructing thread's Looper and is
        // the only caller of stopWaitingPhoneCode. That call comes when the count, after its
        // decrement, is 1 or less.
        mRunSetCodeTxt = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what == SET_UI_MSG){
                    String info = String.format(Locale.getDefault(), "重新发送(%d)", mGetCheckCodeTime);
                    mbtnGetCheckCode.setText(info);

                    mGetCheckCodeTime--;
                    if(mGetCheckCodeTime <= 1){
                        stopWaitingPhoneCode();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Same countdown as LoginView: 60 down to 2 is shown, one per second, then it stops after
     * about 58 seconds. A countdown still running is cancelled first, so only one Timer ticks.
     */
    private void startWaitingPhoneCode() {
        mGetCheckCodeTime = 60;
        mbtnGetCheckCode.setEnabled(false);
        mbtnGetCheckCode.setTextColor(getResources().getColor(R.color.common_font_color_grey2));

        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                Message msg = new Message();
                msg.what = SET_UI_MSG;
                mRunSetCodeTxt.sendMessage(msg);
            }
        }, 0,1000);
    }

    /**
     * Cancels and drops the Timer, re-enables the button with its original label and colour, and
     * zeroes the count. It expects a running Timer.
     */
    private void stopWaitingPhoneCode() {
        mTimer.cancel();
        mTimer = null;

        mbtnGetCheckCode.setEnabled(true);
        mbtnGetCheckCode.setText("获取激活码");
        mbtnGetCheckCode.setTextColor(getResources().getColor(R.color.common_btn_color_2));
        mGetCheckCodeTime = 0;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listener is set only on the password field. Any action there submits the reset, and
        // returning false leaves default handling to the field.
        switch (v.getId()){
            case R.id.edit_password:
                changePassword();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_check_code:
                getPhoneCheckCode();
                break;
            case R.id.btn_reset_password_back:
                ViewNavigator.getInstance().showLastView();
                break;
            case R.id.btn_reset_password_page_reset:
                changePassword();
                break;
            // This link opens a dialog and makes no account call.
            case R.id.txt_stop_phone_num:
                stopPhoneNum();
                break;
        }
    }

    /**
     * show comes before setContentView because AlertDialog builds its own content when first shown
     * and would replace a layout set earlier. The dialog has no title, message or buttons, so
     * dialog_stop_phone_num is its only content.
     */
    private void stopPhoneNum(){
        AlertDialog alert = new AlertDialog.Builder(getContext()).create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.dialog_stop_phone_num);
    }

    /**
     * Reads number, typed code and new password when the background task runs and sends them with
     * checkCode and codeTime from mPhoneCode. Nothing here reacts to the result.
     */
    private void changePassword(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String username = medtUserPhoneNum.getText().toString();
                String vcode = medtPhoneCheckCode.getText().toString();
                String pswd = medtPassword.getText().toString();
                AccountManager.getInstance().resetPassword(username,
                  pswd, vcode, mPhoneCode.checkCode, Integer.toString(mPhoneCode.codeTime));
            }
        });
    }

    private void getPhoneCheckCode(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String phonenum = medtUserPhoneNum.getText().toString();
                // The countdown starts only when fetchVerifyCode returns true. It is posted to the
                // UI thread since it changes the button and creates the Timer.
                if(AccountManager.getInstance().fetchVerifyCode(phonenum, mPhoneCode)){
                    ThreadHelper.runOnUiThread( new Runnable(){
                        @Override
                        public void run() {
                            startWaitingPhoneCode();
                        }
                    });
                }
            }
        });
    }

    private TextView mbtnGetCheckCode, mbtnStopPhoneNum;
    private Button mbtnAction;
    private EditText    medtUserPhoneNum, medtPassword, medtPhoneCheckCode;
    /**
     * Seconds left on the resend countdown: 60 at the start, 0 once stopped.
     */
    private int mGetCheckCodeTime;
    private Timer mTimer;
    /**
     * Handed to fetchVerifyCode and later read by changePassword, each from a background task.
     */
    SAPI.PhoneCodeInfo mPhoneCode = new SAPI.PhoneCodeInfo();
    private Handler mRunSetCodeTxt;
    private int SET_UI_MSG = 1;
}
