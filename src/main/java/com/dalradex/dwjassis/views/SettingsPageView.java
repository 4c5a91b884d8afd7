/*
 * Settings page built as a ScrollView. Neither constructor inflates a layout, so its child views
 * come from elsewhere, and init must be called once they exist and before any click or resetViews.
 * Three buttons switch ViewNavigator to a settings sub-view. The exit button asks for confirmation
 * first, then logs out through RemoteDataManager and changes to the login view.
 */
package com.dalradex.dwjassis.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.tracking.Analytics;

import java.util.Locale;

public class SettingsPageView extends ScrollView implements View.OnClickListener  {
    public SettingsPageView(Context context) {
        this(context, null);
    }
    public SettingsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the username label and routes the four buttons to onClick. Calling it again only
     * sets the same listeners once more.
     */
    public void init(){
        mAccountName = (TextView) findViewById(R.id.txt_settings_page_username);

        findViewById(R.id.btn_settings_page_aboutus).setOnClickListener(this);
        findViewById(R.id.btn_settings_page_feedback).setOnClickListener(this);
        findViewById(R.id.btn_settings_page_teach).setOnClickListener(this);
        findViewById(R.id.btn_settings_page_exit).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Any other id falls through the switch with no action.
        switch (view.getId()){
            case R.id.btn_settings_page_teach:
                // Only this entry records an analytics event, and it does so before switching
                // views.
                Analytics.trackEvent("SETTINGS_TEACH");
                ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_teach);
                break;
            case R.id.btn_settings_page_feedback:
                ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_feedback);
                break;
            case R.id.btn_settings_page_aboutus:
                ViewNavigator.getInstance().showSettingsSubView(R.id.settings_t_aboutus);
                break;
            case R.id.btn_settings_page_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("退出当前账号？");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread, where dialog callbacks arrive. The logout comes
                        // before the view change.
                        RemoteDataManager.getInstance().logout();
                        ViewNavigator.getInstance().changeView(R.id.login_view);
                    }
                });
                // The empty listener still gives the dialog a cancel button, and pressing it only
                // dismisses the dialog.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
        }
    }

    public void resetViews(){
        // Reads the username each time it runs, so call it again after the signed-in account
        // changes.
        String accountName = String.format(Locale.getDefault(), "欢迎 %s", AccountManager.getInstance().userInfo.username);
        mAccountName.setText(accountName);
    }
    private TextView mAccountName;
}
