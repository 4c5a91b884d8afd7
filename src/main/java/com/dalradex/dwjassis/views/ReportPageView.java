/*
 * Shows the account balance, monthly income and one day's click, order and income figures,
 * refreshed by pulling down. A pull calls refreshData, which fetches the figures from
 * AlimamaReportClient on a background thread into the shared ReportInfo. It then posts resetUI to
 * the UI thread to show them and end the refresh. The today and yesterday buttons only flip
 * mShowToday and redraw from the stored data, with no fetch.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalradex.dwjassis.ALIAPI.AlimamaReportClient;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliLoginManager;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.listview.SuperSwipeRefreshLayout;
import com.dalradex.dwjassis.ui.CustomProgressBar;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportPageView extends SuperSwipeRefreshLayout implements View.OnClickListener {
    private static final String TAG = "ReportPageView";
    private TextView mAccountLeftMoney;
    private TextView mCurrentMonthIncome;
    private TextView mLastMonthIncome;
    private TextView mIncomeMoney;
    private TextView mClickCount;
    private TextView mPayCount;
    private TextView mPayMoney;
    /**
     * Chooses whether resetUI shows today's or yesterday's four daily figures. The balance and
     * monthly figures are shown either way.
     */
    private boolean mShowToday = true;
    private ProgressBar footerProgressBar;
    private ImageView footerImageView;
    private TextView footerTextView;
    private TextView textView;
    private ImageView imageView;
    private CustomProgressBar progressBar;
    /**
     * Written by refreshData on a background thread and read by resetUI on the UI thread. A value
     * is replaced only when its fetch succeeds, so a failed fetch keeps the earlier value. Before
     * any success the fields are null, which TextView shows as empty text.
     */
    private ReportInfo mInfo = new ReportInfo();

    public ReportPageView(Context context) {
        this(context, null);
    }

    public ReportPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up child views without inflating anything, so the layout must already contain them
     * when this runs. The header must be built here before the first pull, because the refresh
     * listener uses its text, arrow and progress bar.
     */
    public void init() {
        this.mAccountLeftMoney = (TextView) findViewById(R.id.txt_report_page_account_left);
        this.mCurrentMonthIncome = (TextView) findViewById(R.id.txt_report_page_current_month_income);
        this.mLastMonthIncome = (TextView) findViewById(R.id.txt_report_page_last_month_income);
        this.mIncomeMoney = (TextView) findViewById(R.id.txt_report_page_income);
        this.mClickCount = (TextView) findViewById(R.id.txt_report_page_click_count);
        this.mPayCount = (TextView) findViewById(R.id.txt_report_page_pay_count);
        this.mPayMoney = (TextView) findViewById(R.id.txt_report_page_pay_money);
        findViewById(R.id.btn_txt_report_page_show_today).setOnClickListener(this);
        findViewById(R.id.btn_txt_report_page_show_yestoday).setOnClickListener(this);
        findViewById(R.id.txt_report_page_details).setOnClickListener(this);
        this.mShowToday = true;
        setHeaderViewBackgroundColor(Color.WHITE);
        setHeaderView(createHeaderView());
        setFooterView(createFooterView());
        setTargetScrollWithLayout(true);
        // onPullEnable turns the arrow 180 degrees and switches the hint once the pull is far
        // enough to release. onRefresh swaps the arrow for the progress bar, which the UI-thread
        // step of refreshData hides again.
        setOnPullRefreshListener(new OnPullRefreshListener() {
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                refreshData();
            }

            public void onPullEnable(boolean enable) {
                LogUtil.verbose(TAG, "onPullEnable");
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(VISIBLE);
                imageView.setRotation(enable ? 180.0f : 0.0f);
            }

            public void onPullDistance(int distance) {
            }
        });
    }

    /**
     * Keeps the header's text, arrow and progress bar in fields for the refresh listener. The
     * progress bar starts hidden.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_head, null);
        this.progressBar = (CustomProgressBar) headerView.findViewById(R.id.pb_view);
        this.textView = (TextView) headerView.findViewById(R.id.text_view);
        this.textView.setText("下拉刷新");
        this.imageView = (ImageView) headerView.findViewById(R.id.image_view);
        this.imageView.setVisibility(VISIBLE);
        this.imageView.setImageResource(R.mipmap.down_arrow);
        this.progressBar.setVisibility(GONE);
        return headerView;
    }

    /**
     * The footer starts with its arrow and hint shown and its progress bar hidden.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer, null);
        this.footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_pb_view);
        this.footerImageView = (ImageView) footerView.findViewById(R.id.footer_image_view);
        this.footerTextView = (TextView) footerView.findViewById(R.id.footer_text_view);
        this.footerProgressBar.setVisibility(GONE);
        this.footerImageView.setVisibility(VISIBLE);
        this.footerImageView.setImageResource(R.mipmap.down_arrow);
        this.footerTextView.setText("上拉加载更多...");
        return footerView;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_report_page_details:
                ViewNavigator.getInstance().changeView(R.id.dingdan_details_view);
                return;
            // The day buttons redraw from the stored figures without fetching.
            case R.id.btn_txt_report_page_show_today:
                this.mShowToday = true;
                resetUI();
                return;
            case R.id.btn_txt_report_page_show_yestoday:
                this.mShowToday = false;
                resetUI();
                return;
            default:
                return;
        }
    }

    /**
     * Runs four independent fetches one after another. Each fetch that succeeds updates its own
     * part of mInfo, and a failed fetch does not stop the rest.
     */
    void refreshData() {
        ThreadHelper.runInBackground(new Runnable() {
            public void run() {
                // An empty result keeps the previous balance.
                String str = AlimamaReportClient.getAccountAmount();
                if (!TextUtils.isEmpty(str)) {
                    mInfo.accountLeftMoney = str;
                }

                AliModel.IncomeReport report = new AliModel.IncomeReport();
                // When the call returns true it has filled report, and both monthly totals are
                // copied from it.
                if (AlimamaReportClient.fetchUnionAccountInfo(AliLoginManager.getInstance().getToken(), report)) {
                    mInfo.currentMonthIncome = report.curMonthTotal;
                    mInfo.lastMonthIncome = report.lastMonthTotal;
                }

                List<AliModel.MediaReportRecord> items = new ArrayList<>();
                // Requests the media report for the range getDateBefore(1) to getDateBefore(0) and
                // uses it only when exactly two records come back, with index 1 as today and index
                // 0 as yesterday. Any other count leaves the daily fields as they were.
                if (AlimamaReportClient.fetchMediaReport(AliLoginManager.getInstance().getToken(), DateUtil.getDateBefore(1), DateUtil.getDateBefore(0), items) && items.size() == 2) {
                    AliModel.MediaReportRecord today = items.get(1);
                    mInfo.todayClickCount = today.mixClick;
                    mInfo.todayIncome = today.rec;
                    mInfo.todayPayCount = today.alipayNum;
                    mInfo.todayPayMoney = today.alipayRec;
                    AliModel.MediaReportRecord yestoday = items.get(0);
                    mInfo.yesterdayClickCount = yestoday.mixClick;
                    mInfo.yesterdayIncome = yestoday.rec;
                    mInfo.yesterdayPayCount = yestoday.alipayNum;
                    mInfo.yesterdayPayMoney = yestoday.alipayRec;
                }

                // Today's figures are recomputed from the order details when they are available
                String todayDate = DateUtil.getDateBefore(0);
                List<AliModel.OrderItem> orderItems = new ArrayList<>();
                // Fetches page 1 of the orders. On success, today's pay count, pay money and income
                // replace the media report values, while the click count stays as reported.
                if (AlimamaReportClient.fetchPaymentDetails(DateUtil.getDateBefore(0), todayDate, AliLoginManager.getInstance().getToken(), 1, orderItems)) {
                    int i;
                    int todayPayCount = 0;
                    double todayPayMoney = 0.0d;
                    double todayIncome = 0.0d;
                    // Null entries are skipped.
                    for (i = 0; i < orderItems.size(); i++) {
                        AliModel.OrderItem orderItem = orderItems.get(i);
                        if (orderItem != null) {
                            // Dates match by substring: earningTime or createTime must contain
                            // todayDate. An order paid today with an amount adds to count and
                            // money, and the income of every order created today, paid or not, is
                            // added. For example, one order created and paid today for "25.5" with
                            // income "0.5" plus one created today but not paid today, with income
                            // "1.25", give count 1, money 25.5 and income 1.75.
                            if (orderItem.earningTime.indexOf(todayDate) != -1 && !orderItem.totalAlipayFee.isEmpty()) {
                                todayPayCount++;
                                // Double.valueOf throws NumberFormatException for a fee that is
                                // not a number.
                                todayPayMoney += Double.valueOf(orderItem.totalAlipayFee);
                            }
                            if (orderItem.createTime.indexOf(todayDate) != -1 && !orderItem.tkPubShareFee.isEmpty()) {
                                todayIncome += Double.valueOf(orderItem.tkPubShareFee);
                            }
                        }
                    }
                    // Stored as text in Java's number format. With no matching orders the values
                    // become "0", "0.0" and "0.0", and money of 25.5 becomes "25.5".
                    mInfo.todayPayCount = Integer.toString(todayPayCount);
                    mInfo.todayPayMoney = Double.toString(todayPayMoney);
                    mInfo.todayIncome = Double.toString(todayIncome);
                }
                // Views are updated only on the UI thread. This step shows the new values, ends
                // the pull state and hides the header progress bar.
                ThreadHelper.runOnUiThread(new Runnable() {
                    public void run() {
                        resetUI();
                        setRefreshing(false);
                        progressBar.setVisibility(GONE);
                    }
                });
            }
        });
    }

    /**
     * Copies mInfo into the text views, using whatever values refreshData last stored.
     */
    void resetUI() {
        this.mAccountLeftMoney.setText(this.mInfo.accountLeftMoney);
        this.mCurrentMonthIncome.setText(this.mInfo.currentMonthIncome);
        this.mLastMonthIncome.setText(this.mInfo.lastMonthIncome);
        if (this.mShowToday) {
            this.mIncomeMoney.setText(this.mInfo.todayIncome);
            this.mClickCount.setText(this.mInfo.todayClickCount);
            this.mPayCount.setText(this.mInfo.todayPayCount);
            this.mPayMoney.setText(this.mInfo.todayPayMoney);
            return;
        }
        this.mIncomeMoney.setText(this.mInfo.yesterdayIncome);
        this.mClickCount.setText(this.mInfo.yesterdayClickCount);
        this.mPayCount.setText(this.mInfo.yesterdayPayCount);
        this.mPayMoney.setText(this.mInfo.yesterdayPayMoney);
    }

    /**
     * Holds every figure as display text, with parallel today and yesterday fields for the same
     * four daily figures.
     */
    public class ReportInfo {
        public String accountLeftMoney;
        public String currentMonthIncome;
        public String lastMonthIncome;
        public String todayIncome;
        public String todayClickCount;
        public String todayPayCount;
        public String todayPayMoney;
        public String yesterdayIncome;
        public String yesterdayClickCount;
        public String yesterdayPayCount;
        public String yesterdayPayMoney;
    }
}
