/*
 * Shows one of three product rankings in a shared list under a toolbar title. resetType picks the
 * ranking, sets the title, refreshes the matching ProductQuery source and reloads the list. As the
 * list's IPDDelegate, this view answers getMoreData with a page of 20 from the query that matches
 * mCurrentType: 1 featured, 2 real-time sales, 3 yesterday's sales.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.query.ProductQuery;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.listview.IPDDelegate;
import com.dalradex.dwjassis.listview.ProductListView;

public class ProductListTemplateView extends RelativeLayout implements View.OnClickListener, IPDDelegate {
    private ProductListView mListView;
    /**
     * 0 matches no type, so the first resetType call with 1, 2 or 3 always loads.
     */
    private int mCurrentType = 0;

    public ProductListTemplateView(Context context) {
        this(context, null);
    }

    public ProductListTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        inflate(getContext(), R.layout.view_list_template, this);
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        findViewById(R.id.toolbar_list_template).setOnClickListener(this);
        this.mListView = (ProductListView) findViewById(R.id.template_list_ctrl);
        this.mListView.setDelegate(this);
        this.mListView.init();
        // Only records an analytics event, chosen by the current type, when a list item's
        // add-to-timer-pool button is clicked. Other clicks, and type 0, record nothing.
        this.mListView.setCallBack(new ProductListView.ClickCallBack() {
            public void onClick(View v) {
                if (v.getId() == R.id.list_item_btn_addtimerpool) {
                    switch (mCurrentType) {
                        case 1:
                            Analytics.trackEvent("DAY_DATA_ADD_POOL");
                            return;
                        case 2:
                            Analytics.trackEvent("TIME_DATA_ADD_POOL");
                            return;
                        case 3:
                            Analytics.trackEvent("YESTODAY_DATA_ADD_POOL");
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the type is unchanged, so the list keeps its items. Otherwise the type is
     * stored before loadData, so any getMoreData call made while loading sees the new type. An
     * unknown type clears the list without changing the title or refreshing any query. Always
     * returns true.
     */
    public boolean resetType(int type) {
        if (this.mCurrentType != type) {
            switch (type) {
                case 1:
                    ((TextView) findViewById(R.id.txt_toolbar_title)).setText("精选商品");
                    ProductQuery.getInstance().refreshDefault();
                    break;
                case 2:
                    ((TextView) findViewById(R.id.txt_toolbar_title)).setText("实时销量榜");
                    ProductQuery.getInstance().refreshOther();
                    break;
                case 3:
                    ((TextView) findViewById(R.id.txt_toolbar_title)).setText("昨日销量榜");
                    ProductQuery.getInstance().refreshActive();
                    break;
            }
            this.mListView.clearAllItems();
            this.mCurrentType = type;
            this.mListView.loadData();
        }
        return true;
    }

    /**
     * Ignores pageId, reloads the list from the start and returns null.
     */
    public String refreshData(int pageId) {
        this.mListView.clearAllItems();
        this.mListView.loadData();
        return null;
    }

    /**
     * Returns an empty string when mCurrentType is not 1, 2 or 3.
     */
    public String getMoreData(int pageId) {
        String result = "";
        switch (this.mCurrentType) {
            case 1:
                result = ProductQuery.getInstance().queryFeatured(pageId, 20);
                break;
            case 2:
                result = ProductQuery.getInstance().queryRealTime(pageId, 20);
                break;
            case 3:
                result = ProductQuery.getInstance().queryYesterday(pageId, 20);
                break;
        }
        return result;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                ViewNavigator.getInstance().showLastView();
                return;
            default:
                return;
        }
    }
}
