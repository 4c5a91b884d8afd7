/*
 * Shows product items in a swipe layout whose pull-down header and pull-up footer drive refresh
 * and paging through a delegate, over a RecyclerView whose adapter reads the single list mDatas.
 * init must run once before any other method, since it finds the RecyclerView, creates the adapter
 * and builds the header and footer views that later methods touch. A pull calls the delegate, and
 * the delegate later hands its results to loadDataFinish, which appends them and resets the header
 * and footer through loadingFinished. Each row offers delete and move-to-top, which send the
 * request to RemoteDataManager and change the list at once without waiting for the reply.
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
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.ui.CustomProgressBar;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.ImageUrlUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SendPoolListView extends SuperSwipeRefreshLayout {
    private static final String TAG = "SendPoolDataList";

    private AutoLoadRecyclerView mRecyclerView;
    private PDAdapter mAdapter;
    private CustomProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;

    private CustomProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;
    /**
     * Backing list the adapter reads for its count and its binding; every change here must be
     * followed by an adapter notify call before the next layout, or positions and counts disagree.
     */
    private List<AliModel.ProductItem> mDatas = new ArrayList<>();
    private IPDDelegate mDelegate;

    public SendPoolListView(Context context) {
        this(context, null);
    }
    public SendPoolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Appends without notifying the adapter; callers pair this with notifyDataSetChanged.
     */
    public void addData(AliModel.ProductItem productItem) {
        mDatas.add(productItem);
    }

    /**
     * Like addData it notifies nothing, and a null list is ignored.
     */
    public void addDatas(List<AliModel.ProductItem> productItems) {
       if (productItems != null)
           mDatas.addAll(productItems);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to one past the given count: after 20 more rows are appended to 20 existing ones,
     * oldSize 20 scrolls to position 21, bringing the start of the new page into view.
     */
    public void notifyScrollNextPage(int itemCount) {
        mRecyclerView.scrollToPosition(itemCount+1);
    }

    public void addItem(AliModel.ProductItem item) {
        if (item != null) {
            mDatas.add(item);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Unlike addDatas, a null list is not checked and throws.
     */
    public void addItems(List<AliModel.ProductItem> products) {
        mDatas.addAll(products);
        mAdapter.notifyDataSetChanged();
    }

    public int size() {
        return mDatas.size();
    }

    public void clearAllItems() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list; notifyItemRemoved lets the
     * item animator slide the row out.
     */
    public void removeItem(int index) {
        mDatas.remove(index);
        mAdapter.notifyItemRemoved(index);
    }

    public void setDelegate(IPDDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Must run after the layout's children exist, because it looks up R.id.list_page among them.
     */
    public void init() {
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.list_page);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PDAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        setHeaderViewBackgroundColor(Color.WHITE);
        setHeaderView(createHeaderView());
        setFooterView(createFooterView());
        setTargetScrollWithLayout(true);
        setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a delegate a pull shows no spinner and requests nothing; the current
                // item count is passed so the delegate can decide how much to reload.
                if (mDelegate != null) {
                    showRefreshUI();
                    mDelegate.refreshData(mDatas.size());
                }
            }
            @Override
            public void onPullDistance(int distance) {
            }
            @Override
            public void onPullEnable(boolean enable) {
                LogUtil.verbose(TAG, "onPullEnable");
                textView.setVisibility(VISIBLE);
                // The hint reads "release to refresh" once the pull passes the threshold and "pull
                // down to refresh" before it, and the arrow turns to point up or down to match.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        setOnPushLoadMoreListener(new OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The request goes out first, then the footer swaps its hint and arrow for the
                // spinner; loadData expects setDelegate to have been called.
                loadData();
                footerTextView.setVisibility(View.GONE);
                footerTextView.setText("正在加载...");
                footerImageView.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPushEnable(boolean enable) {
                footerTextView.setVisibility(View.VISIBLE);
                footerTextView.setText(enable ? "松开加载" : "上拉加载");
                footerImageView.setVisibility(View.VISIBLE);
                // The footer uses the same down arrow image, so 180 degrees points it up for "pull
                // up to load" and 0 points it down for "release to load".
                footerImageView.setRotation(enable ? 0 : 180);
            }

            @Override
            public void onPushDistance(int distance) {
            }

        });

    }

    /**
     * Swaps the header's hint and arrow for its spinner while the delegate refreshes;
     * loadingFinished hides the spinner again.
     */
    public void showRefreshUI() {
        textView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Receives the delegate's results. A null or empty list only shows a "loading complete" toast.
     * Otherwise the rows are appended and, unless the list was empty before, the view scrolls to
     * the start of the new rows. In both cases the spinners and load states are reset.
     */
    public void loadDataFinish(List<AliModel.ProductItem> products, int size) {
        if (products == null || products.size() == 0) {
            CustomToastUtil.getInstance().show("加载完成");
        } else {
            int oldSize = mDatas.size();
            addDatas(products);
            notifyDataSetChanged();
            mRecyclerView.loadFinish(null);
            if(oldSize!=0)
                notifyScrollNextPage(oldSize);
        }
        loadingFinished();
    }

    /**
     * Resets both ends at once, so it finishes a refresh as well as a load-more: it hides both
     * spinners and clears the layout's load-more and refreshing flags.
     */
    public void loadingFinished() {
        setLoadMore(false);
        footerProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(GONE);
        setRefreshing(false);
    }

    /**
     * Pages by the id of the last row, parsed from its string with Integer.valueOf, so a
     * non-numeric id throws NumberFormatException; an empty list asks from 0. Example: a last row
     * with id "1532" requests getMoreData(1532).
     */
    public void loadData() {
        if(mDatas.size()!=0) {
            AliModel.ProductItem last = mDatas.get(mDatas.size()-1);
            mDelegate.getMoreData(Integer.valueOf(last.id));
        } else {
            mDelegate.getMoreData(0);
        }
    }

    // ==============================================================================
    //
    //  Adapter
    //
    // ==============================================================================
    class PDAdapter extends RecyclerView.Adapter<PDAdapter.PDViewHolder> {

        /**
         * Highest position that has played the entrance animation; it starts at -1 so that
         * position 0 animates.
         */
        private int lastPosition = -1;

        class PDViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            View mRoot;
            ImageView mPic;
            ImageView mPicTmall;
            TextView mTitle;
            TextView mSalePirce;
            TextView mOrgPrice;
            TextView mCpnPrice;
            TextView mSaleNum;
            TextView mRate;
            ImageButton mBtnDelete;
            ImageButton mBtnToTop;

            public PDViewHolder(View view) {
                super(view);

                mRoot = view;

                mPic = (ImageView)view.findViewById(R.id.list_item_pic);
                mPicTmall = (ImageView)view.findViewById(R.id.list_item_tmall_ico);
                mTitle = (TextView)view.findViewById(R.id.list_item_title);
                mSalePirce = (TextView)view.findViewById(R.id.list_item_sale_price);
                mOrgPrice = (TextView)view.findViewById(R.id.list_item_org_price);
                mCpnPrice = (TextView)view.findViewById(R.id.list_item_cpn_price);
                mSaleNum = (TextView)view.findViewById(R.id.list_item_sale_num);
                mRate = (TextView)view.findViewById(R.id.list_item_rate);
                mBtnDelete = (ImageButton) view.findViewById(R.id.list_item_btn_delete_item);
                mBtnToTop = (ImageButton) view.findViewById(R.id.list_item_btn_to_top);

                mRoot.setOnClickListener(this);
                mBtnDelete.setOnClickListener(this);
                mBtnToTop.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // A deleted row still sliding out has no adapter position: its taps do nothing.
                if (getAdapterPosition() < 0)
                    return;
                // The row root and both buttons share this listener; a tap on the root matches no
                // case and does nothing here.
                switch (view.getId()) {
                    case R.id.list_item_btn_delete_item:
                        Analytics.trackEvent("SENDPOOL_TYPE_DELETE");
                        LogUtil.verbose(TAG, "list_item_btn_delete_item");

                        // 从服务器删除item，这里只需要ID
                        RemoteDataManager.getInstance().deleteRecord(Integer.valueOf(mDatas.get(getPosition()).id), new AliIMSendPoolMgr.IResponseCallback() {
                            @Override
                            public void onResponse(int code, String info, Object data) {
                            }
                        });

                        // 删除UI显示内容
                        if(mDatas.size() > getPosition()) {
                            // The server delete is not awaited and its reply is ignored, so the
                            // row disappears even when the server call fails.
                            mDatas.remove(getPosition());
                            mAdapter.notifyItemRemoved(getPosition());
                        }

                        break;
                    case R.id.list_item_btn_to_top:
                        Analytics.trackEvent("SENDPOOL_TYPE_TOP");

                        // Sends the move-to-top request with the row's id parsed as an int; the
                        // reply is only logged, and the local list is reordered immediately.
                        RemoteDataManager.getInstance().topRecord(Integer.valueOf(mDatas.get(getPosition()).id), new AliIMSendPoolMgr.IResponseCallback() {
                            @Override
                            public void onResponse(int code, String info, Object data) {
                                LogUtil.verbose(TAG, info);
                            }
                        });

                        // Removing and then inserting at 0, each with its own notify, lets the
                        // item animator show the row leaving its place and appearing at the top.
                        // Example: moving index 3 of [A,B,C,D,E] gives [D,A,B,C,E].
                        int index = getPosition();
                        AliModel.ProductItem topItem = mDatas.get(index);
                        mDatas.remove(index);
                        mAdapter.notifyItemRemoved(index);

                        mDatas.add(0, topItem);
                        mAdapter.notifyItemInserted(0);

                        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            if (linearLayoutManager != null) {
                                int i = linearLayoutManager.findFirstVisibleItemPosition();

                                // When the first visible row is already the top, every row is
                                // rebound on top of the remove and insert notifications; a
                                // single-row list skips this.
                                if (i == 0) {
                                    if (mDatas.size() > 1)
                                        mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        LogUtil.verbose(TAG, "list_item_btn_to_top");
                        break;
                }
            }

        }

        /**
         * Animates a row only when its position is beyond every position animated before, so
         * scrolling back up replays nothing.
         */
        private void setAnimation(View view, int position) {
            if (position > lastPosition) {
                Animation appearAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.item_bottom_in);
                view.startAnimation(appearAnimation);
                lastPosition = position;
            }
        }

        @Override
        public void onViewDetachedFromWindow(PDAdapter.PDViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public PDViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PDViewHolder(
                    LayoutInflater.from(mRecyclerView.getContext())
                            .inflate(R.layout.pd_sp_list_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(final PDViewHolder holder, final int position) {
            final AliModel.ProductItem item = mDatas.get(position);
            if (item != null) {
                // Glide loads the picture into the recycled ImageView and shows the loading image
                // until it arrives.
                Glide.with(getContext())
                        .load(ImageUrlUtil.getImageUrl(item.pdtPic))
                        .placeholder(R.mipmap.ic_loading_large)
                        .into(holder.mPic);

                // Builds "佣金<rate>%" for the commission and "月销:<count>" for monthly sales.
                holder.mRate.setText("佣金" + item.cmsRate + "%");
                holder.mSaleNum.setText("月销:" + item.pdtSell);

                // cpnPrice goes through %s, so its value is printed as it is inside "券…元".
                String couponText = String.format(Locale.getDefault(), "券%s元", item.cpnPrice);
                holder.mCpnPrice.setText(couponText);


                // pdtBuy is parsed as a double, which throws on non-numeric text, and is printed
                // after the fullwidth yuan sign with two decimals in the device locale. Example:
                // "12.5" gives "￥12.50", and the two spans below style index 0 (the sign) and the
                // last two characters "50".
                String priceText = String.format(Locale.getDefault(), "\uffe5%.2f", Double.valueOf(item.pdtBuy));
                if (priceText.length() > 2) {
                    SpannableString spanString = new SpannableString(priceText);
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(getContext(), R.style.style_list_item_price1);
                    spanString.setSpan(highlightSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextAppearanceSpan highlightSpan1 = new TextAppearanceSpan(getContext(), R.style.style_list_item_price1);
                    spanString.setSpan(highlightSpan1, priceText.length() - 2, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.mSalePirce.setText(spanString, TextView.BufferType.SPANNABLE);
                }

                holder.mTitle.setText(item.pdtTitle);

                holder.mOrgPrice.setText(item.pdtPrice);
                // setFlags replaces the paint's flags, leaving only strike-through and
                // anti-aliasing, so the original price is drawn crossed out.
                holder.mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                // pdtTmall must be non-null. "0" shows the Taobao icon and every other value shows
                // the Tmall icon.
                if (item.pdtTmall.equals("0"))
                    holder.mPicTmall.setBackgroundResource(R.mipmap.taobao_ico);
                else
                    holder.mPicTmall.setBackgroundResource(R.mipmap.tmall_ico);
            }

        }

        @Override
        public int getItemCount() {
            // The count comes straight from mDatas, so it follows every add and remove made
            // through the outer view.
            return mDatas.size();
        }
    }

    // ==============================================================================
    //
    //  REFRESH
    //
    // ==============================================================================
    private View createHeaderView() {
        // Inflated without a parent; init hands the result to setHeaderView. The spinner starts
        // hidden, and the down arrow with the "pull down to refresh" hint shows until a refresh
        // begins.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_head, null);
        progressBar = (CustomProgressBar) headView.findViewById(R.id.pb_view);
        textView = (TextView) headView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headView.findViewById(R.id.image_view);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(R.mipmap.down_arrow);

        progressBar.setVisibility(GONE);

        return headView;
    }

    private View createFooterView() {
        // Built like the header: the spinner is hidden, and the arrow with the "pull up to load
        // more" hint shows until onLoadMore swaps them.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer, null);
        footerProgressBar = (CustomProgressBar) footerView.findViewById(R.id.footer_pb_view);
        footerImageView = (ImageView) footerView.findViewById(R.id.footer_image_view);
        footerTextView = (TextView) footerView.findViewById(R.id.footer_text_view);

        footerProgressBar.setVisibility(GONE);
        footerImageView.setVisibility(VISIBLE);
        footerImageView.setImageResource(R.mipmap.down_arrow);
        footerTextView.setText("上拉加载更多...");

        return footerView;
    }

}
