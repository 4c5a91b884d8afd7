/*
 * Shows a remote send queue reached through RemoteDataManager. The status bar holds the queued
 * count, the send interval and a start/stop button, the queued items form a list, and further
 * frames cover the empty, no-login and load-error cases. A refresh starts with refreshStatus,
 * which fetches the status into mStatus. Depending on the count and result code it then shows the
 * empty or no-login frame, or reloads the list through showNormal, and the list then pulls pages
 * through getMoreData. Every remote call answers through a callback that updates the frames and
 * the shared mStatus. The owner must call init, because the constructors look up no child views.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.listview.IPDDelegate;
import com.dalradex.dwjassis.listview.SendPoolListView;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliModel.ProductItem;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SendPoolPageView extends RelativeLayout implements View.OnClickListener, IPDDelegate {
    private static final String TAG = "SendPoolPageView";
    private RelativeLayout mFrameEmpty;
    private RelativeLayout mFrameNologin;
    private RelativeLayout mFrameNormal;
    private RelativeLayout mFrameError;
    private TextView mTxtError;
    private TextView mBtnGoAdd;

    private SendPoolListView mDataListView;

    private Button mBtnStart;
    private TextView mTxtTitle;
    private LinearLayout mFrameStatus;
    /**
     * Last status received from the remote side, replaced whole by refreshStatus. Start and stop
     * flip its sendEnable flag ahead of time and their callbacks correct it. It starts as a
     * default instance so the status bar can be formatted before any reply arrives.
     */
    private AliIMSendPoolMgr.SendPoolStatus mStatus = new AliIMSendPoolMgr.SendPoolStatus();

    public SendPoolPageView(Context context) {
        this(context, null);
    }

    public SendPoolPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up children of a layout that is already inflated. The listener registered on the
     * AddErrorView singleton redraws the error bar each time that view reports it was hidden.
     */
    public void init() {
        mFrameEmpty = findViewById(R.id.frame_send_pool_empty);
        mFrameNologin = findViewById(R.id.frame_send_pool_no_pc);
        mFrameNormal = findViewById(R.id.frame_send_pool_normal);
        mFrameError = findViewById(R.id.frame_send_pool_senderror);

        mFrameStatus = findViewById(R.id.send_pool_statue_bar);
        mTxtTitle = findViewById(R.id.send_pool_statue);
        mBtnStart = findViewById(R.id.send_pool_start);
        mBtnStart.setOnClickListener(this);

        findViewById(R.id.btn_send_pool_go_send_error).setOnClickListener(this);
        mTxtError = findViewById(R.id.txt_send_pool_send_error);

        mBtnGoAdd = findViewById(R.id.img_send_pool_empty_txt2);
        mBtnGoAdd.setOnClickListener(this);

        mDataListView = (SendPoolListView) findViewById(R.id.template_list_ctrl);
        mDataListView.init();
        mDataListView.setDelegate(this);

        AddErrorView.getInstance().addListener(new AddErrorView.OnAddErrorHideListener() {
            @Override
            public void notifyAddErrorHide() {
                refreshErrorBar();
            }
        });
    }

    /**
     * showEmpty and showNologin each hide the other two of the empty, no-login and normal frames
     * and clear the list; only refreshErrorBar touches the error frame.
     */
    private void showEmpty() {
        mFrameNormal.setVisibility(View.GONE);
        mFrameNologin.setVisibility(View.GONE);
        mFrameEmpty.setVisibility(View.VISIBLE);
        mDataListView.clearAllItems();
    }

    private void showNologin() {
        mFrameNormal.setVisibility(View.GONE);
        mFrameEmpty.setVisibility(View.GONE);
        mFrameNologin.setVisibility(View.VISIBLE);
        mDataListView.clearAllItems();
    }

    /**
     * Shows the list frame and starts a fresh load whose pages arrive through getMoreData. This is
     * why refreshStatus skips its own loadDataFinish after calling this method.
     */
    private void showNormal() {
        mFrameNologin.setVisibility(View.GONE);
        mFrameEmpty.setVisibility(View.GONE);
        mFrameNormal.setVisibility(View.VISIBLE);

        refreshStatusBar();
        mDataListView.showRefreshUI();
        mDataListView.clearAllItems();
        mDataListView.loadData();
    }

    private void refreshStatusBar() {
        mFrameStatus.setVisibility(View.VISIBLE);
        // Example: 5 records and a sendTime of 3 give "共5条消息排队等待发送，发送间隔3分钟". The button label
        // follows sendEnable, and onClick reads that label back.
        String s = String.format(Locale.getDefault(), "共%d条消息排队等待发送，发送间隔%d分钟", mStatus.records, mStatus.sendTime);
        mTxtTitle.setText(s);
        if (mStatus.sendEnable)
            mBtnStart.setText("停止");
        else
            mBtnStart.setText("开始");
    }

    public void reloadData() {
        // A call made while a refresh is running is ignored, so status requests do not stack;
        // otherwise the list frame and refresh indicator appear before the status is requested.
        if (mDataListView.isRefreshing())
            return;
        mFrameNologin.setVisibility(View.GONE);
        mFrameEmpty.setVisibility(View.GONE);
        mFrameNormal.setVisibility(View.VISIBLE);
        mDataListView.showRefreshUI();
        mDataListView.showRefreshing();
        mDataListView.setRefreshing(true);

        refreshStatus();
    }

    /**
     * Returns true only for CODE_OK. A known failure code shows its own toast and then the general
     * failure toast that unknown codes also get; for a disconnect the wording depends on whether
     * the network is available.
     */
    private boolean errorCheck(int status) {
        if (status == AliIMMgr.CODE_OK)
            return true;

        switch (status) {
            case AliIMMgr.CODE_BAD_ANSWER:
                CustomToastUtil.getInstance().show("未知错误");
                break;
            case AliIMMgr.CODE_DISCONNECTED:
                if (DateUtil.isNetworkAvailable(getContext()))
                    CustomToastUtil.getInstance().show("重新链接中...");
                else
                    CustomToastUtil.getInstance().show("网络连接断开");
                break;
            case AliIMMgr.CODE_TIMEOUT:
                CustomToastUtil.getInstance().show("超时");
                break;
            case AliIMMgr.CODE_NOT_SUPPORTED:
                CustomToastUtil.getInstance().show("命令不支持");
                break;
            case AliIMMgr.CODE_SESSION_ERROR:
                CustomToastUtil.getInstance().show("回话错误");
                break;
        }
        CustomToastUtil.getInstance().show("操作失败");
        return false;
    }

    private void refreshErrorBar() {
        // The count comes from the AddErrorView singleton. Zero hides the bar; a count of 2 reads
        // "2条消息加载失败".
        if (AddErrorView.getInstance().getErrorCount() != 0) {
            String s = String.format(Locale.getDefault(), "%d条消息加载失败", AddErrorView.getInstance().getErrorCount());
            mTxtError.setText(s);
            mFrameError.setVisibility(View.VISIBLE);
        } else {
            mFrameError.setVisibility(View.GONE);
        }
    }

    private void refreshStatus() {
        refreshErrorBar();

        mTxtTitle.setText("正在连接电脑端......");
        // INVISIBLE hides the bar but keeps its space while the request is pending; every branch
        // of the callback makes it visible again through refreshStatusBar.
        mFrameStatus.setVisibility(View.INVISIBLE);
        RemoteDataManager.getInstance().getStatus(new AliIMSendPoolMgr.IResponseCallback() {
            @Override
            public void onResponse(int code, String info, Object object) {
                // Records whether this callback must end the list's loading itself; showNormal and
                // the disconnect branch end it by other means.
                boolean need_finish = true;
                if (code == AliIMMgr.CODE_OK) {
                    mStatus = (AliIMSendPoolMgr.SendPoolStatus) object;
                    refreshStatusBar();
                    // Zero records shows the empty frame. A count that differs from the rows
                    // already listed reloads the list through showNormal. An equal count keeps the
                    // current rows and only ends the refresh.
                    if (mStatus.records == 0) {
                        showEmpty();
                    } else if (mStatus.records != mDataListView.size()) {
                        showNormal();
                        need_finish = false;
                    }
                } else {
                    refreshStatusBar();
                    switch (code) {
                        case AliIMMgr.CODE_DISCONNECTED:
                            if (DateUtil.isNetworkAvailable(getContext()))
                                CustomToastUtil.getInstance().show("重新链接中...");
                            else
                                CustomToastUtil.getInstance().show("网络连接断开");
                            // A disconnect ends loading through loadingFinished rather than
                            // loadDataFinish and keeps the current frames; a timeout switches to
                            // the no-login frame.
                            mDataListView.loadingFinished();
                            need_finish = false;
                            break;
                        case AliIMMgr.CODE_TIMEOUT:
                            showNologin();
                            break;
                        case AliIMMgr.CODE_NOT_SUPPORTED:
                            CustomToastUtil.getInstance().show("命令不支持");
                            break;
                        default:
                            CustomToastUtil.getInstance().show("未知错误");
                            break;
                    }
                }

                if (need_finish) {
                    // Reports a load with no items, which closes the refresh that reloadData or
                    // the list started.
                    mDataListView.loadDataFinish(null, 0);
                    refreshStatusBar();
                }
            }
        });
    }

    /**
     * The flag and label change before the request so the button reacts at once, and the reply
     * then corrects them. A failed code, or a result other than 1 or -12, puts back the running
     * state; 1 or -12 confirms the stop.
     */
    private void stopSendPool() {
        Analytics.trackEvent("SENDPOOL_TYPE_STOP");
        mStatus.sendEnable = false;
        mBtnStart.setText("开始");
        RemoteDataManager.getInstance().stopSending(new AliIMSendPoolMgr.IResponseCallback() {
            @Override
            public void onResponse(int code, String info, Object object) {
                if (!errorCheck(code)) {
                    mStatus.sendEnable = true;
                    mBtnStart.setText("停止");
                } else {
                    // The reply object is unboxed to an int, so a successful reply must carry a
                    // non-null Integer.
                    int wsResult = (int) object;
                    if (wsResult == 1 || wsResult == -12) {
                        mStatus.sendEnable = false;
                        mBtnStart.setText("开始");
                    } else {
                        mStatus.sendEnable = true;
                        mBtnStart.setText("停止");
                    }
                }
            }
        });
    }

    /**
     * Mirror of stopSendPool: the button shows running at once, a failed code or a result other
     * than 1 or -12 puts back the stopped state, and 1 or -12 confirms the start.
     */
    private void startSendPool() {
        Analytics.trackEvent("SENDPOOL_TYPE_START");
        mStatus.sendEnable = true;
        mBtnStart.setText("停止");
        RemoteDataManager.getInstance().startSending(new AliIMSendPoolMgr.IResponseCallback() {
            @Override
            public void onResponse(int code, String info, Object object) {
                if (!errorCheck(code)) {
                    mStatus.sendEnable = false;
                    mBtnStart.setText("开始");
                } else {
                    int wsResult = (int) object;
                    if (wsResult == 1 || wsResult == -12) {
                        mStatus.sendEnable = true;
                        mBtnStart.setText("停止");
                    } else {
                        mStatus.sendEnable = false;
                        mBtnStart.setText("开始");
                    }
                }
            }
        });
    }

    @Override
    public String refreshData(int currentPage) {
        // As the list's delegate, a refresh asks for the status again rather than for items; items
        // reload only if refreshStatus goes on to call showNormal.
        refreshStatus();
        return null;
    }

    @Override
    public String getMoreData(int lastId) {
        // Asks for 10 records after lastId and returns an empty string at once. The callback
        // copies each PoolRecord field by field into a ProductItem and passes the batch to the
        // list, or reports an empty batch for any failure code.
        RemoteDataManager.getInstance().getData(lastId, 10, new AliIMSendPoolMgr.IResponseCallback() {
            @Override
            public void onResponse(int code, String info, Object object) {
                List<ProductItem> productItems;
                if (code == AliIMMgr.CODE_OK) {
                    AliIMSendPoolMgr.SendPoolData data = (AliIMSendPoolMgr.SendPoolData) object;
                    LogUtil.verbose(TAG, data.toString());
                    productItems = new ArrayList<>();
                    for (int i = 0; i < data.items.size(); i++) {
                        AliIMSendPoolMgr.PoolRecord record = data.items.get(i);
                        ProductItem item = new ProductItem();
                        item.id = record.id;
                        item.pdtId = record.pdtId;
                        item.pdtAddr = record.pdtAddr;
                        item.pdtTitle = record.pdtTitle;
                        item.pdtDesc = record.pdtDesc;
                        item.pdtPic = record.pdtPic;
                        item.pdtPrice = record.pdtPrice;
                        item.pdtBuy = record.pdtBuy;
                        item.pdtTmall = record.pdtTmall;
                        item.pdtSell = record.pdtSell;
                        item.pdtScore = record.pdtScore;
                        item.pdtMian = record.pdtMian;
                        item.cpnAddr = record.cpnAddr;
                        item.cpnPrice = record.cpnPrice;
                        item.cpnLeft = record.cpnLeft;
                        item.cpnEnd = record.cpnEnd;
                        item.cmsRate = record.cmsRate;
                        item.cmsIncome = record.cmsIncome;
                        productItems.add(item);
                    }

                    mDataListView.loadDataFinish(productItems, productItems.size());
                } else
                    mDataListView.loadDataFinish(null, 0);

                // Rewrites the title from mStatus after every page, in the same format as
                // refreshStatusBar, without touching the button or the bar's visibility.
                String s = String.format(Locale.getDefault(), "共%d条消息排队等待发送，发送间隔%d分钟", mStatus.records, mStatus.sendTime);
                mTxtTitle.setText(s);
            }
        });

        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_pool_start: {
                // The button's own label chooses the action, so it must match the labels that
                // refreshStatusBar and the start and stop methods set; any other text does
                // nothing.
                String statu = ((Button) v).getText().toString();
                if (statu.equals("停止")) {
                    stopSendPool();
                } else if (statu.equals("开始")) {
                    startSendPool();
                }
            }
            break;

            case R.id.img_send_pool_empty_txt2:
                ViewNavigator.getInstance().changeMainSubView(R.id.tv_home_page);
                break;

            case R.id.btn_send_pool_go_send_error:
                ViewNavigator.getInstance().changeView(R.id.add_error_view);
                break;
        }
    }
}
