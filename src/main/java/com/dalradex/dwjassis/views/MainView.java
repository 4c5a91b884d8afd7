/*
 * Hosts three page views in a custom ViewPager and keeps a row of radio buttons in step with the
 * selected page. init inflates the layout and builds the pages. changeSubView and goHomePage each
 * move the pager and check the matching button themselves.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.ui.CoustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private CoustomViewPager mViewPager;
    private RadioButton mtvHomePage;
    private RadioButton mtvSendPoolPage;
    private RadioButton mtvSettingPage;
    private HomePageView mHomePageView;
    private SendPoolPageView mSendPoolPageView;
    private SettingsPageView mSettingsPageView;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called once before goHomePage or changeSubView. The layout is inflated into this
     * view first because initViews looks up the pager and buttons inside it.
     */
    public void init() {
        inflate(getContext(), R.layout.main_view, this);
        initViews();
    }

    /**
     * Returns true only when it actually moved the pager back to page 0. It returns false,
     * changing nothing, both before init has created the pager and when page 0 is already showing.
     */
    public boolean goHomePage() {
        boolean result = true;
        if (mViewPager == null || mViewPager.getCurrentItem() == 0) {
            result = false;
        } else {
            mViewPager.setCurrentItem(0);
            mtvHomePage.setChecked(true);
        }
        return result;
    }

    /**
     * Takes a radio button id and selects the page at that index: home 0, send pool 1, settings 2.
     * Choosing send pool reloads its data and choosing settings resets its views on every call,
     * even if that page is already current. Any other id is ignored.
     */
    public void changeSubView(int id) {
        switch (id) {
            case R.id.tv_home_page:
                mViewPager.setCurrentItem(0);
                mtvHomePage.setChecked(true);
                break;
            case R.id.tv_send_pool_page:
                mViewPager.setCurrentItem(1);
                mSendPoolPageView.reloadData();
                mtvSendPoolPage.setChecked(true);
                break;
            case R.id.tv_settings_page:
                mViewPager.setCurrentItem(2);
                mSettingsPageView.resetViews();
                mtvSettingPage.setChecked(true);
                break;
        }
    }

    void initViews() {
        mViewPager = (CoustomViewPager) findViewById(R.id.main_view_pager);
        // Each page is inflated without a parent, so it stays detached until the adapter adds it.
        // It is initialised at once, so it is ready before the pager first shows it.
        mHomePageView = (HomePageView) inflate(getContext(), R.layout.view_home_page, null);
        mHomePageView.init();
        mSendPoolPageView = (SendPoolPageView) inflate(getContext(), R.layout.view_send_pool_page, null);
        mSendPoolPageView.init();
        mSettingsPageView = (SettingsPageView) inflate(getContext(), R.layout.view_settings_page, null);
        mSettingsPageView.init();
        // The order of this list fixes the page indices that changeSubView and goHomePage use.
        List<View> viewList = new ArrayList<>();
        viewList.add(mHomePageView);
        viewList.add(mSendPoolPageView);
        viewList.add(mSettingsPageView);
        mViewPager.setAdapter(new ViewPagerAdapter(viewList));
        mViewPager.addOnPageChangeListener(this);
        mtvHomePage = (RadioButton) findViewById(R.id.tv_home_page);
        mtvSendPoolPage = (RadioButton) findViewById(R.id.tv_send_pool_page);
        mtvSettingPage = (RadioButton) findViewById(R.id.tv_settings_page);
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                changeSubView(v.getId());
            }
        };
        mtvHomePage.setOnClickListener(listener);
        mtvSendPoolPage.setOnClickListener(listener);
        mtvSettingPage.setOnClickListener(listener);
    }

    /**
     * The page-change callbacks are empty, so a page change made any other way than through
     * changeSubView or goHomePage leaves the checked button as it was.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves a fixed list of already built views. The object for each page is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        public ViewPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        public int getCount() {
            return this.mViewList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = this.mViewList.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Only detaches the view from the pager. The list keeps it, so instantiateItem can add the
         * same instance again later.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.mViewList.get(position));
        }
    }
}
