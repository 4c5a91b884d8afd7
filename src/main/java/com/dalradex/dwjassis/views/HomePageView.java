/*
 * The home screen: a toolbar with a sort button, a category radio group and a search bar above a
 * product list. init() must run after the layout's children exist; it wires listeners, creates a
 * ProductListPageView and adds its view into the frame container. A change in either radio group
 * updates the shared ProductQuery, reloads the list and closes the sort menu. The search bar
 * records an analytics event and switches to the search view.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.query.ProductQuery;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.tracking.Analytics;

public class HomePageView extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "HomePageView";

    private TextView mSortType;
    private ProductListPageView mMainListView;
    private DataSortMenuView mDataSortView;
    private RadioGroup mOrderGroup;
    private RadioGroup mSortGroup;

    public HomePageView(Context context) {
        this(context, null);
    }

    public HomePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        mSortType = (TextView) findViewById(R.id.btn_tool_bar_data_sort);
        mSortType.setOnClickListener(this);

        findViewById(R.id.btn_home_page_search_bar).setOnClickListener(this);
        mSortGroup = (RadioGroup) findViewById(R.id.tool_bar_data_radio_group);
        mSortGroup.setOnCheckedChangeListener(this);

        mOrderGroup = (RadioGroup) findViewById(R.id.data_order_menu);
        mOrderGroup.setOnCheckedChangeListener(this);

        mMainListView = new ProductListPageView(getContext());
        mMainListView.createView();

        mDataSortView = (DataSortMenuView) findViewById(R.id.home_page_data_sort_menu);

        View mainView = mMainListView.getView();
        FrameLayout container = (FrameLayout) findViewById(R.id.frame_container);
        container.addView(mainView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tool_bar_data_sort:
                // The sort menu is initialised lazily, on its first opening.
                if (!mDataSortView.isInit()) {
                    mDataSortView.init();
                }
                mDataSortView.show();
                break;

            case R.id.btn_home_page_search_bar:
                Analytics.trackEvent("HOMEPAGE_SEARCH");
                ViewNavigator.getInstance().changeView(R.id.search_view);
                break;
        }

        // Any click other than the sort button closes the menu, so opening search also dismisses
        // it.
        if (v.getId() != R.id.btn_tool_bar_data_sort) {
            hideMenu();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, and the checked id decides the branch. Order-menu
        // ids set the default sort and the toolbar label; toolbar ids set the default category.
        if (ProductQuery.isOrderMenuId(checkedId)) {
            ProductQuery.getInstance().setDefaultSort(ProductQuery.getOrderMenuSortKey(checkedId));
            mSortType.setText(ProductQuery.getOrderMenuTitle(checkedId));
        } else if (ProductQuery.isToolBarDataId(checkedId)) {
            ProductQuery.getInstance().setDefaultCategory(ProductQuery.getOrderMenuSortKey(checkedId));
        }

        // The list reloads after either kind of change, so it reflects the updated query.
        mMainListView.reloadData();

        hideMenu();
    }

    private void hideMenu() {
        // The hide is skipped when the menu is already GONE, so the fade-out does not replay on a
        // hidden menu.
        if (mDataSortView.getVisibility() != View.GONE)
            mDataSortView.hide();
    }
}
