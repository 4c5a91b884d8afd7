/*
 * Shows a product list with pull-to-refresh and push-to-load-more. A SuperSwipeRefreshLayout wraps
 * an AutoLoadRecyclerView, and both are driven by the list mDatas and an optional single header
 * row counted in mHeaderCount. loadData asks the IPDDelegate for more rows on a background thread
 * and parses the returned JSON array into ProductItem objects. It then switches to the UI thread
 * to append them, notify the adapter, scroll, reset the header and footer indicators and notify
 * the finish listener. init must run once the layout containing the list_page view is inflated,
 * because the adapter, the recycler and the indicator views it creates are used by every other
 * method.
 */
package com.dalradex.dwjassis.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.ui.CustomProgressBar;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.ImageUrlUtil;
import com.dalradex.dwjassis.utils.LogUtil;
import com.dalradex.dwjassis.views.AddErrorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reads mDatas and mHeaderCount directly from the outer class, so data changes made
 * through this view's methods must be followed by an adapter notification to be shown.
 */
public class ProductListView extends SuperSwipeRefreshLayout {
    private static final String TAG = "ProductListView";
    private IPDDelegate mDelegate;
    private AutoLoadRecyclerView mRecyclerView;
    private PDAdapter mAdapter;
    private List<AliModel.ProductItem> mDatas = new ArrayList<>();
    /**
     * Either 0 or 1; enableHeader is the only code that changes it, and every conversion between
     * adapter position and data index subtracts or adds it.
     */
    private int mHeaderCount = 0;
    private CustomProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    private CustomProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;
    /**
     * Called on the UI thread at the end of every loadData run, whether or not any rows arrived.
     */
    private ILoadDataFinished mLoadDataListener;
    /**
     * When set, it receives clicks on an item's add button and replaces the tracking event that is
     * otherwise logged.
     */
    private ClickCallBack mClickCallBack;

    public void setCallBack(ClickCallBack clickCallBack){
        mClickCallBack = clickCallBack;
    }


    /**
     * Implemented by the screen hosting the list to react to the add button of a product row.
     */
    public interface ClickCallBack{
        void onClick(View view);
    }

    /**
     * Shows one header row followed by one row per product, using two view types.
     */
    class PDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int ITEM_TYPE_HEADER = 0;
        public static final int ITEM_TYPE_CONTENT = 1;


        /**
         * Binds one product row and handles taps on the row itself and on its add button.
         */
        class PDViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView mPic;
            ImageView mPicTmall;
            TextView mTitle;
            TextView mSalePirce;
            TextView mOrgPrice;
            TextView mCpnPrice;
            TextView mSaleNum;
            TextView mRate;
            ImageButton mBtnAddTimer;
            View mRoot;

            /**
             * Both the row root and the add button send clicks to this holder, so onClick tells
             * them apart by view id.
             */
            public PDViewHolder(View rootView) {
                super(rootView);
                mRoot = rootView;
                mPic = (ImageView) rootView.findViewById(R.id.list_item_pic);
                mPicTmall = (ImageView) rootView.findViewById(R.id.list_item_tmall_ico);
                mTitle = (TextView) rootView.findViewById(R.id.list_item_title);
                mSalePirce = (TextView) rootView.findViewById(R.id.list_item_sale_price);
                mOrgPrice = (TextView) rootView.findViewById(R.id.list_item_org_price);
                mCpnPrice = (TextView) rootView.findViewById(R.id.list_item_cpn_price);
                mSaleNum = (TextView) rootView.findViewById(R.id.list_item_sale_num);
                mRate = (TextView) rootView.findViewById(R.id.list_item_rate);
                mBtnAddTimer = (ImageButton) rootView.findViewById(R.id.list_item_btn_addtimerpool);
                rootView.setOnClickListener(this);
                mBtnAddTimer.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.list_item_root:
                        LogUtil.verbose(TAG, "list_item_root");
                        Analytics.trackEvent("HOMEPAGE_IN_DETAILS");
                        // The adapter position minus the header count gives the mDatas index; with
                        // a header, position 1 maps to mDatas[0].
                        ViewNavigator.getInstance().showDetailsView(mDatas.get(getPosition() - mHeaderCount));
                        break;
                    // The confirmation toast appears before the request is sent, so the user sees
                    // it even when the add later fails.
                    case R.id.list_item_btn_addtimerpool: {
                        if (mClickCallBack != null) {
                            mClickCallBack.onClick(v);
                        } else {
                            Analytics.trackEvent("HOMEPAGE_ADD_TO_SENDPOOL");
                        }
                        CustomToastUtil.getInstance().show("已添加");
                        LogUtil.verbose(TAG, "list_item_btn_addtimerpool");
                        // The item is captured as final so the asynchronous response can still
                        // refer to it after the row is recycled.
                        final AliModel.ProductItem item = mDatas.get(getPosition() - mHeaderCount);
                        RemoteDataManager.getInstance().addRecord(item, new AliIMSendPoolMgr.IResponseCallback() {
                            @Override
                            public void onResponse(int errcode, String errinfo, Object extra) {
                                // Any code other than CODE_OK counts as failure; the item is
                                // handed to AddErrorView and a second toast is shown.
                                if (errcode != AliIMMgr.CODE_OK) {
                                    AddErrorView.getInstance().addErrorInfo(item);
                                    CustomToastUtil.getInstance().show("添加失败");
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }

        /**
         * Wires the three buttons of the header layout; the header holder binds no data.
         */
        class PDHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public PDHeaderViewHolder(View rootView) {
                super(rootView);
                rootView.findViewById(R.id.btn_home_page_jingxuan).setOnClickListener(this);
                rootView.findViewById(R.id.btn_home_page_shishi).setOnClickListener(this);
                rootView.findViewById(R.id.btn_home_page_zuori).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Each button logs its own event and opens the product list with a different
                // numeric type (1, 2 or 3).
                switch (v.getId()) {
                    case R.id.btn_home_page_jingxuan:
                        Analytics.trackEvent("HOMEPAGE_DAY_DATA");
                        ViewNavigator.getInstance().showProductList(1);
                        break;
                    case R.id.btn_home_page_zuori:
                        Analytics.trackEvent("HOMEPAGE_YESTODAY_DATA");
                        ViewNavigator.getInstance().showProductList(3);
                        break;
                    case R.id.btn_home_page_shishi:
                        Analytics.trackEvent("HOMEPAGE_TIME_DATA");
                        ViewNavigator.getInstance().showProductList(2);
                        break;
                }
            }
        }

        private int lastPosition = -1;

        private void setAnimation(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With no header every position is content; with one header, only position 0 is the
            // header.
            if (mHeaderCount == 0 || position >= mHeaderCount) {
                return ITEM_TYPE_CONTENT;
            } else {
                return ITEM_TYPE_HEADER;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * getItemViewType returns only these two types, so the final branch is reached only for an
         * unexpected type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_CONTENT) {
                return new PDViewHolder(LayoutInflater.from(mRecyclerView.getContext())
                        .inflate(R.layout.pd_list_item_view, parent, false));
            } else if (viewType == ITEM_TYPE_HEADER) {
                return new PDHeaderViewHolder(LayoutInflater.from(mRecyclerView.getContext())
                        .inflate(R.layout.tool_bar_data_type, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Negative only for the header position, and header holders skip the data lookup
            // below.
            int itemPos = position - mHeaderCount;
            if (holder instanceof PDViewHolder) {
                PDViewHolder viewHolder = (PDViewHolder) holder;
                final AliModel.ProductItem item = mDatas.get(itemPos);
                if (item != null) {
                    // Glide shows the loading placeholder until the image URL built from pdtPic
                    // has loaded.
                    Glide.with(getContext()).load(ImageUrlUtil.getImageUrl(item.pdtPic)).placeholder(R.mipmap.ic_loading_large).into(viewHolder.mPic);
                    viewHolder.mRate.setText("佣金" + item.cmsRate + "%");
                    viewHolder.mSaleNum.setText("月销:" + item.pdtSell);
                    // The coupon price must parse as a number; %.0f rounds it to a whole amount,
                    // so 3.6 is shown as 4.
                    String couponPrice = String.format(Locale.getDefault(), "券%.0f元", Double.valueOf(item.cpnPrice));
                    viewHolder.mCpnPrice.setText(couponPrice);
                    // Formats with two decimals, so "12.5" becomes the currency sign followed by
                    // 12.50.
                    String saleprice = String.format(Locale.getDefault(), "￥%.2f", Double.valueOf(item.pdtBuy));
                    Spannable spannable = new SpannableString(saleprice);
                    // Styles only the first character, the currency sign.
                    spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Styles the last two characters, the decimal digits; for 12.50 these are
                    // "50". This relies on %.2f always ending in two digits.
                    spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), saleprice.length() - 2, saleprice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.mSalePirce.setText(spannable, TextView.BufferType.SPANNABLE);
                    viewHolder.mTitle.setText(item.pdtTitle);
                    viewHolder.mOrgPrice.setText(item.pdtPrice);
                    // Strikes through the original price and keeps anti-aliasing. Setting the
                    // flags replaces the paint's earlier flags instead of adding to them.
                    viewHolder.mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // A value of "0" selects one marketplace icon and any other value selects the
                    // other; a null pdtTmall would throw here.
                    if (item.pdtTmall.equals("0")) {
                        viewHolder.mPicTmall.setBackgroundResource(R.mipmap.taobao_ico);
                    } else {
                        viewHolder.mPicTmall.setBackgroundResource(R.mipmap.tmall_ico);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // Adds the header row, so an empty list with a header still reports one item.
            return mDatas.size() + mHeaderCount;
        }
    }

    /**
     * Builds the pull-to-refresh header in its idle state, with the arrow visible and the progress
     * bar hidden. Its views are stored in fields so the refresh listener can switch between the
     * two states.
     */
    private View createHeaderView() {
        View head = LayoutInflater.from(getContext()).inflate(R.layout.layout_head, null);
        progressBar = (CustomProgressBar) head.findViewById(R.id.pb_view);
        textView = (TextView) head.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) head.findViewById(R.id.image_view);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);
        progressBar.setVisibility(View.GONE);
        return head;
    }

    /**
     * Builds the load-more footer in its idle state and keeps its views in fields for the push
     * listener and for loadData's reset.
     */
    private View createFooterView() {
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer, null);
        footerProgressBar = (CustomProgressBar) footer.findViewById(R.id.footer_pb_view);
        footerImageView = (ImageView) footer.findViewById(R.id.footer_image_view);
        footerTextView = (TextView) footer.findViewById(R.id.footer_text_view);
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");
        return footer;
    }

    public ProductListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListView(Context context) {
        this(context, null);
    }

    public void setDelegate(IPDDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Must run after inflation and before any data call; mRecyclerView and mAdapter stay null
     * until it does.
     */
    public void init() {
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.list_page);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PDAdapter();
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);

        setHeaderViewBackgroundColor(Color.WHITE);
        setHeaderView(createHeaderView());
        setFooterView(createFooterView());
        setTargetScrollWithLayout(true);
        // Pulling shows "release" or "pull" hints through onPullEnable, and releasing calls
        // onRefresh.
        setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a delegate the indicators stay idle and no refresh is requested.
                if (mDelegate != null) {
                    textView.setText("正在刷新");
                    textView.setVisibility(GONE);
                    imageView.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    // Passes the current row count to the delegate. Nothing here clears mDatas or
                    // resets the spinner; loadData's UI step does the reset.
                    mDelegate.refreshData(mDatas.size());
                }
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                LogUtil.verbose(TAG, "onPullEnable");
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                textView.setVisibility(VISIBLE);
                imageView.setVisibility(VISIBLE);
                // The arrow turns 180 degrees while releasing would trigger a refresh and turns
                // back when it would not.
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        // Releasing the push gesture hides the hint and arrow, shows the footer spinner and starts
        // loadData.
        setOnPushLoadMoreListener(new OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerTextView.setText("正在加载...");
                footerTextView.setVisibility(View.GONE);
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
                loadData();
            }

            @Override
            public void onPushEnable(boolean enable) {
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerTextView.setVisibility(View.VISIBLE);
                footerImageView.setVisibility(View.VISIBLE);
                // The footer reuses the down arrow and turns it 180 degrees while loading is not
                // yet armed, so the two states point opposite ways.
                footerImageView.setRotation(enable ? 0 : 180);
            }

            @Override
            public void onPushDistance(int distance) {

            }
        });
    }

    public void setLoadDataFinishListener(ILoadDataFinished listener){
        mLoadDataListener = listener;
    }

    /**
     * Needs mDelegate to be set; the fetch runs off the UI thread and every view change is posted
     * back to the UI thread.
     */
    public void loadData() {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The size is read once before the fetch. It is used as the delegate's offset and
                // later as the position to scroll to, so both refer to the same list length.
                final int count = mDatas.size();
                final List<AliModel.ProductItem> datas = new ArrayList<>();
                // An empty or null response skips parsing and leaves datas empty.
                String res = mDelegate.getMoreData(count);
                if (!TextUtils.isEmpty(res)) {
                    try {
                        // Every listed key must be present; getString throws on a missing key,
                        // which ends the loop, while rows parsed before that point are kept.
                        JSONArray array = new JSONArray(res);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            if (object != null) {
                                AliModel.ProductItem item = new AliModel.ProductItem();
                                item.id = object.getString("id");
                                item.pdtId = object.getString("pdtid");
                                item.pdtTitle = object.getString("pdttitle");
                                item.pdtAddr = object.getString("pdtaddr");
                                item.pdtDesc = object.getString("pdtdesc");
                                item.pdtPic = object.getString("pdtpic");
                                item.pdtPrice = object.getString("pdtprice");
                                item.pdtBuy = object.getString("pdtbuy");
                                item.pdtTmall = object.getString("pdttmall");
                                item.pdtSell = object.getString("pdtsell");
                                item.pdtMian = object.getString("pdtmian");
                                item.pdtCate = object.getString("pdtcate");
                                item.cmsRate = object.getString("cmsrate");
                                item.cpnPrice = object.getString("cpnprice");
                                item.cpnAmount = object.getString("cpnamount");
                                item.cpnLeft = object.getString("cpnleft");
                                item.cpnStart = object.getString("cpnstart");
                                item.cpnEnd = object.getString("cpnend");
                                item.cpnAddr = object.getString("cpnaddr");
                                item.pdtScore = object.getString("pdtscore");
                                item.cmsIncome = object.getString("cmsincome");
                                datas.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // The error is only logged, and the UI step below still runs, so the
                        // indicators are reset even after bad JSON.
                        LogUtil.logException(e);
                    }
                }
                // All list and view changes happen here on the UI thread, after parsing has
                // finished.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty batch is treated as the end of the data, but the indicators are
                        // still reset below.
                        if(datas.size()==0){
                            CustomToastUtil.getInstance().show("全部数据加载完成");
                        }
                        addDatas(datas);
                        // The whole list is refreshed rather than only the inserted range.
                        notifyDataSetChanged();
                        mRecyclerView.loadFinish(null);
                        // Scrolling is skipped on the first load (count 0), so a fresh list stays
                        // at the top.
                        if (count != 0) {
                            notifyScrollNextPage(count);
                        }
                        // Ends both gestures, so this step completes whichever of load-more or
                        // refresh started the call.
                        setLoadMore(false);
                        footerProgressBar.setVisibility(View.GONE);

                        progressBar.setVisibility(GONE);
                        setRefreshing(false);

                        // Runs last, after the rows are visible and the indicators are reset.
                        if(mLoadDataListener!=null){
                            mLoadDataListener.onLoadDataFinish();
                        }
                    }
                });
            }
        });
    }


    /**
     * Must be called before the adapter first lays out rows, because positions already shown are
     * not re-notified.
     */
    public void enableHeader() {
        mHeaderCount = 1;
    }

    public void addData(AliModel.ProductItem item) {
        mDatas.add(item);
    }

    /**
     * Changes only the data; the caller must call notifyDataSetChanged to show the rows.
     */
    public void addDatas(List<AliModel.ProductItem> list) {
        mDatas.addAll(list);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls just past the old last row; with 20 previous rows and a header, position 20 + 1 + 1
     * = 22.
     */
    public void notifyScrollNextPage(int pos) {
        int scrollTo = pos + 1 + mHeaderCount;
        mRecyclerView.scrollToPosition(scrollTo);
    }

    /**
     * Unlike addData and addDatas, these refresh the adapter at once.
     */
    public void addItem(AliModel.ProductItem item) {
        mDatas.add(item);
        mAdapter.notifyDataSetChanged();
    }

    public void addItems(List<AliModel.ProductItem> list) {
        mDatas.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    public void clearAllItems() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * pos is an index into mDatas; the header offset is added only for the adapter notification,
     * so with a header, removing index 0 notifies position 1.
     */
    public void removeItem(int pos) {
        int p = mHeaderCount + pos;
        mDatas.remove(pos);
        mAdapter.notifyItemRemoved(p);
    }

    public int size() {
        return mDatas.size();
    }

    /**
     * Implemented by callers that need to know when a loadData run has finished on the UI thread.
     */
    public interface ILoadDataFinished{
        void onLoadDataFinish();
    }

}
