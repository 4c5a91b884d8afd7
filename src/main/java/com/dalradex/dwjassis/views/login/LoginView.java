/*
 * Login screen built as a ScrollView. A plausible 11-character phone number is checked with
 * SAPI.checkUserExists off the UI thread. The answer switches the form between a default frame, a
 * login frame with a password field, and a registration state. mFrameTypeLogin, set only by
 * resetUI, decides what the main button and the password keyboard action do. A fetched phone code
 * is kept in mPhoneCode for register, and a Timer with a UI-thread Handler drives the resend
 * countdown; construction restores the saved user into the phone field.
 */
package com.dalradex.dwjassis.views.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.serverapi.SAPI;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LoginView extends ScrollView implements View.OnClickListener,
                                                    View.OnTouchListener,
                                                    TextView.OnEditorActionListener
{
    private static final String TAG = "LoginView";
    public LoginView(Context context) {
        this(context, null);
    }

    /**
     * Starts the resend countdown at 60. The TimerTask runs on the timer's own thread, so it only
     * posts a message, and the Handler changes the button on the UI thread. Worked example: ticks
     * at 0 s, 1 s, … 58 s show 60 down to 2. After 2 is shown the count falls to 1 and the wait
     * ends, so the button stays disabled for about 58 seconds. A countdown still running is
     * cancelled first, so only one Timer ticks.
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
     * Ends the countdown and is called from the Handler once the count runs out. It cancels and
     * drops the Timer, re-enables the button with its original label and colour, and zeroes the
     * count. It expects a running Timer.
     */
    private void stopWaitingPhoneCode() {
        mTimer.cancel();
        mTimer = null;

        mbtnGetCheckCode.setEnabled(true);
        mbtnGetCheckCode.setText("获取激活码");
        mbtnGetCheckCode.setTextColor(getResources().getColor(R.color.common_btn_color_2));
        mGetCheckCodeTime = 0;
    }

    /**
     * Clears only the password; the phone number, code field and current frame stay as they are.
     */
    public void resetView(){
        if(medtPassword != null){
            medtPassword.setText("");
        }
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Runs once, from the constructor. It inflates the layout into this ScrollView, looks up the
     * fields and wires listeners, then builds the countdown Handler and restores the saved user.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_login_page, this);

        medtUserPhoneNum    = (EditText)findViewById(R.id.edit_user_phone_num);
        medtPhoneCheckCode  = (EditText)findViewById(R.id.edt_register_check_code);
        medtPassword        = (EditText)findViewById(R.id.edit_password);
        mbtnGetCheckCode     = (TextView) findViewById(R.id.btn_get_check_code);
        mbtnAction          = (Button) findViewById(R.id.btn_login_page_login);
        mbtnForgetPassword  = (TextView) findViewById(R.id.btn_login_page_forget);
        mPhoneCheckCodeFrame= (LinearLayout)findViewById(R.id.frame_phone_checkcode);

        mbtnGetCheckCode.setOnClickListener(this);
        mbtnAction.setOnClickListener(this);
        mbtnForgetPassword.setOnClickListener(this);
        mPhoneCheckCodeFrame.setOnClickListener(this);

        medtUserPhoneNum.setOnTouchListener(this);
        medtPassword.setOnEditorActionListener(this);

        // Created without a Looper argument, so it binds to the thread running the constructor.
        // Other message codes go on to the base Handler unhandled.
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

        medtUserPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {}
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable arg0) {
                String txt = medtUserPhoneNum.getText().toString();
                // type only records whether a check started. LOGIN here means none did, and it is
                // never passed to resetUI.
                int type = UI_TYPE_LOGIN;
                // Only 11 characters that DateUtil.isValidPhone accepts trigger the server check.
                // The frame then waits for that answer. Any other text drops back to the default
                // frame at once.
                if(medtUserPhoneNum.length() == 11 && DateUtil.isValidPhone(txt)){
                    checkUserNameExisit();
                    type = UI_TYPE_DEFAULT;
                }
                if(type != UI_TYPE_DEFAULT){
                    resetUI(UI_TYPE_DEFAULT);
                }
                LogUtil.verbose(TAG, "afterTextChanged");
            }
        });

        // Restores the saved user after the TextWatcher is attached, so a restored valid
        // 11-character number starts the existence check at once.
        AccountManager.getInstance().restoreUser();
        String name = AccountManager.getInstance().userInfo.username;
        medtUserPhoneNum.setText(name);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listener is set only on the password field. LOGIN submits a login and REG a
        // registration. DEFAULT does nothing, so this action never starts the existence check.
        switch (v.getId()){
            case R.id.edit_password:
                if(mFrameTypeLogin == UI_TYPE_LOGIN){
                    normalLogin();
                }else if(mFrameTypeLogin == UI_TYPE_REG){
                    register();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.edit_user_phone_num:
            case R.id.edt_register_check_code:
            case R.id.edit_password:
                // ScrollView clamps the scroll to its maximum, so scrolling by the view's own
                // height reaches the bottom of the form. Returning false lets the touched view
                // handle the event too.
                this.scrollTo(0, this.getHeight());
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
            case R.id.btn_login_page_login:
                // In DEFAULT the main button repeats the existence check. A check that left the
                // default frame, for example with no network, can therefore be tried again.
                if(mFrameTypeLogin == UI_TYPE_DEFAULT){
                    checkUserNameExisit();
                }else if(mFrameTypeLogin == UI_TYPE_LOGIN){
                    normalLogin();
                }else if(mFrameTypeLogin == UI_TYPE_REG){
                    register();
                }
                break;
            case R.id.btn_login_page_forget:
                // Passes the phone field's current text, which may be empty or not yet checked.
                String userName = medtUserPhoneNum.getText().toString();
                ViewNavigator.getInstance().showResetPassword(userName);
                break;
            default:
                break;
        }
    }

    /**
     * Reads both fields when the background task runs and hands them to AccountManager.login;
     * nothing here reacts to the result.
     */
    private void normalLogin(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String username = medtUserPhoneNum.getText().toString();
                String pswd = medtPassword.getText().toString();
                AccountManager.getInstance().login(username, pswd);
            }
        });
    }

    private void register(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String username = medtUserPhoneNum.getText().toString();
                String pswd = medtPassword.getText().toString();
                String vCode = medtPhoneCheckCode.getText().toString();
                // checkCode and codeTime come from mPhoneCode as the last fetchVerifyCode left it.
                // Before any fetch they hold whatever a new PhoneCodeInfo holds.
                String tag = mPhoneCode.checkCode;
                String time = Integer.toString(mPhoneCode.codeTime);
                AccountManager.getInstance().register(username, pswd, vCode, tag, time);
            }
        });
    }

    /**
     * An invalid number only shows a toast, and an unknown result leaves the frame unchanged.
     * Otherwise exist selects LOGIN and any other known result selects REG.
     */
    private void checkUserNameExisit(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String userID = medtUserPhoneNum.getText().toString();
                if (!DateUtil.isValidPhone(userID)) {
                    CustomToastUtil.getInstance().show("请填写正确的手机号");
                }else{
                    // Called on the background thread. Only the frame change is posted to the UI
                    // thread, since resetUI changes views.
                    int result = SAPI.checkUserExists(userID);
                    if(result != SAPI.UserCheckResult.unknown){
                        ThreadHelper.runOnUiThread(new Runnable() {
                            public void run() {
                                // without network, fall back to the default frame
                                int type = result == SAPI.UserCheckResult.exist ?
                                  UI_TYPE_LOGIN : UI_TYPE_REG;
                                if(!DateUtil.isNetworkAvailable(getContext())){
                                    type = UI_TYPE_DEFAULT;
                                }
                                resetUI( type);
                            }
                        });
                    }
                }
            }
        });
    }

    private void getPhoneCheckCode(){
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                String phonenum = medtUserPhoneNum.getText().toString();
                // The countdown starts only when fetchVerifyCode returns true. It is posted to the
                // UI thread because it changes the button and creates the Timer there; on false
                // the button stays enabled.
                if(AccountManager.getInstance().fetchVerifyCode(phonenum, mPhoneCode)){
                    ThreadHelper.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            startWaitingPhoneCode();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows and hides fields for the frame and records it in mFrameTypeLogin. LOGIN shows the
     * password field and forget link, DEFAULT hides them, and both hide the code frame and show
     * the main button. REG changes no view and only shows a toast. mFrameTypeLogin still becomes
     * REG, so the main button and the password action then call register.
     */
    private void resetUI(int frameType){
        if(frameType == UI_TYPE_LOGIN){
            medtPassword.setVisibility(VISIBLE);
            mPhoneCheckCodeFrame.setVisibility(GONE);
            mbtnForgetPassword.setVisibility(VISIBLE);
            mbtnAction.setText("登录");
            mbtnAction.setVisibility(VISIBLE);
        }else if(frameType == UI_TYPE_REG){
            CustomToastUtil.getInstance().show("请到电脑端注册");
        }else if(frameType == UI_TYPE_DEFAULT){
            medtPassword.setVisibility(GONE);
            mPhoneCheckCodeFrame.setVisibility(GONE);
            mbtnForgetPassword.setVisibility(GONE);
            mbtnAction.setText("登录");
            mbtnAction.setVisibility(VISIBLE);
        }
        mFrameTypeLogin = frameType;
    }

    private TextView mbtnGetCheckCode, mbtnForgetPassword;
    private Button  mbtnAction;
    private EditText medtUserPhoneNum, medtPassword, medtPhoneCheckCode;
    private LinearLayout mPhoneCheckCodeFrame;
    /**
     * Seconds left on the resend countdown: set to 60 when it starts and to 0 when it ends.
     */
    private int mGetCheckCodeTime;
    /**
     * Non-null while a countdown runs; stopWaitingPhoneCode cancels and clears it.
     */
    private Timer mTimer;
    /**
     * Handed to fetchVerifyCode in one background task and read by register in another.
     */
    SAPI.PhoneCodeInfo mPhoneCode = new SAPI.PhoneCodeInfo();

    private static final int UI_TYPE_DEFAULT = 0, UI_TYPE_LOGIN = 1, UI_TYPE_REG = 2;
    /**
     * Set only by resetUI. onClick and onEditorAction read it to choose what to submit.
     */
    private int mFrameTypeLogin = UI_TYPE_DEFAULT;
    private Handler mRunSetCodeTxt;
    /**
     * Message code posted by the TimerTask and matched by the Handler.
     */
    private int SET_UI_MSG = 1;
}
