/*
 * Hosts a settings detail screen that shows one of three panels (about, feedback, online tutorial)
 * under a shared title bar. The constructor inflates the layout into this view, wires the back
 * button to this listener, caches the title and panel views, and fills in the version text.
 * resetView picks the panel by view id, hides the other two and sets the title. The feedback panel
 * also moves a text below an image, and the tutorial panel loads a fixed page into the embedded
 * web view. A caller has to call resetView after construction to choose which panel shows.
 */
package com.dalradex.dwjassis.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.dwjassis.utils.DeviceUtil;
import com.dalradex.dwjassis.webview.WebViewCore;

public class SettingsTemplateView extends RelativeLayout implements View.OnClickListener{


    private static final String TEACH_URL = "http://m.tutorials.example/onlinecourse.html";
    private TextView mTitle,mFeedBackTxt1,mFeedBackTxt2;
    private RelativeLayout mFrameAboutUs,mFrameFeedBack,mFrameTeach;
    private WebViewCore mWebView;

    public SettingsTemplateView(Context context) {
        // Delegates so that code-created and XML-inflated instances run the same inflation and
        // setup.
        this(context, null);
    }

    public SettingsTemplateView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_settings_template_view, this);
        findViewById(R.id.btn_settings_template_back).setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.txt_settings_title);
        mFrameAboutUs = (RelativeLayout)findViewById(R.id.settings_t_aboutus);
        mFrameFeedBack = (RelativeLayout)findViewById(R.id.settings_t_feedback);
        mFrameTeach = (RelativeLayout)findViewById(R.id.settings_t_teach);

        mWebView = (WebViewCore)findViewById(R.id.settings_web);

        TextView txt = (TextView)findViewById(R.id.settings_t_abouts_txt2);
        String version = DeviceUtil.getAppVersionName();
        // Prefixes the version name, so "1.2" is shown as "v.1.2".
        txt.setText(("v." + version));
    }

    /**
     * The id must be one of the three panel ids; any other id falls through the switch and changes
     * nothing.
     */
    public void resetView(int id){
        switch (id){
            case R.id.settings_t_aboutus:{
                mTitle.setText("关于我们");
                mFrameFeedBack.setVisibility(GONE);
                mFrameTeach.setVisibility(GONE);
                mFrameAboutUs.setVisibility(VISIBLE);
            }break;
            case R.id.settings_t_feedback:{
                mTitle.setText("意见反馈");
                mFrameAboutUs.setVisibility(GONE);
                mFrameTeach.setVisibility(GONE);
                mFrameFeedBack.setVisibility(VISIBLE);

                // The margin is applied only when the helper returns exactly two entries;
                // otherwise the text keeps its layout margin.
                int[] size = DateUtil.getViewSize(findViewById(R.id.settings_t_feedback_img1));

                if(size.length == 2){
                    // Dividing before multiplying truncates first, so a second entry of 301 gives
                    // 301 / 3 = 100, then 200 px of top margin.
                    int src = size[1] / 3 * 2;

                    TextView txt = (TextView)findViewById(R.id.settings_t_feedback_txt1);
                    // LayoutParams here is RelativeLayout.LayoutParams, so the text's parent must
                    // be a RelativeLayout or the cast throws.
                    LayoutParams params = (LayoutParams) txt.getLayoutParams();
                    params.topMargin = src;
                    // Setting the params back triggers a new layout pass so the changed margin
                    // takes effect.
                    txt.setLayoutParams(params);
                }

            }break;
            case R.id.settings_t_teach:{
                mTitle.setText("在线教程");
                mFrameAboutUs.setVisibility(GONE);
                mFrameFeedBack.setVisibility(GONE);
                mFrameTeach.setVisibility(VISIBLE);

                // The page is reloaded each time the tutorial panel is shown.
                mWebView.loadUrl(TEACH_URL);
            }break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_settings_template_back:{
                // Back returns to whichever view the navigator shows before this one.
                ViewNavigator.getInstance().showLastView();
            }break;
        }
    }
}
