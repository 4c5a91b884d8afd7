/*
 * Shows one product's details and lets the user add it to the send pool. init inflates the layout,
 * makes the main picture square and wires the click handlers. ResetViewData then stores a
 * ProductItem as the current item and fills every field from it, and either add control sends that
 * stored item to RemoteDataManager. The back button returns to the previous view through
 * ViewNavigator.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.config.AppConstants;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.ImageUrlUtil;
import com.dalradex.dwjassis.utils.LogUtil;

public class ProductDetailsView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ProductDetailsView";
    /**
     * Starts as an empty ProductItem, so adding to the pool before ResetViewData sends an empty
     * item rather than null.
     */
    private AliModel.ProductItem mData;
    private ImageView mMainPic;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mCent;
    private TextView mOrgPrice;
    private TextView mSaleNum;
    private TextView mRate;
    private TextView mLastQuan;
    private TextView mQuanPrice;
    private ImageView mTmallPic;
    private RelativeLayout mAddToPool;
    private RelativeLayout mShareView;

    public ProductDetailsView(Context context) {
        this(context, null);
    }

    public ProductDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mData = new AliModel.ProductItem();
    }

    /**
     * Must run before ResetViewData or ShowShareView, because those methods use the views it looks
     * up.
     */
    public void init() {
        inflate(getContext(), R.layout.view_product_details, this);
        this.mMainPic = (ImageView) findViewById(R.id.img_product_details_mainpic);
        LayoutParams rl = (LayoutParams) this.mMainPic.getLayoutParams();
        // Makes the main picture square, with both sides set to AppConstants.screenWidth.
        rl.width = AppConstants.screenWidth;
        rl.height = rl.width;
        this.mMainPic.setLayoutParams(rl);
        this.mTitle = (TextView) findViewById(R.id.txt_product_details_title);
        this.mPrice = (TextView) findViewById(R.id.txt_product_details_price);
        this.mOrgPrice = (TextView) findViewById(R.id.txt_product_details_org_price);
        this.mSaleNum = (TextView) findViewById(R.id.txt_product_details_sale);
        this.mCent = (TextView) findViewById(R.id.txt_product_details_org_cent);
        this.mQuanPrice = (TextView) findViewById(R.id.txt_product_details_quan_price);
        this.mRate = (TextView) findViewById(R.id.txt_product_details_rate);
        this.mLastQuan = (TextView) findViewById(R.id.txt_product_details_last_quan);
        this.mTmallPic = (ImageView) findViewById(R.id.product_details_tmall_pic);
        this.mAddToPool = (RelativeLayout) findViewById(R.id.frame_product_details_addtopool);
        this.mAddToPool.setOnClickListener(this);
        findViewById(R.id.btn_product_details_back).setOnClickListener(this);
        findViewById(R.id.btn_product_details_addtopool).setOnClickListener(this);
        this.mShareView = (RelativeLayout) findViewById(R.id.share_frame_product_details);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_product_details_back:
                ViewNavigator.getInstance().showLastView();
                return;
            // The button and its surrounding frame both add the current item.
            case R.id.btn_product_details_addtopool:
            case R.id.frame_product_details_addtopool:
                Analytics.trackEvent("DETAILS_DATA_ADD_POOL");
                // The confirmation toast appears at once, before the request completes. The
                // callback acts only when the status is not CODE_OK: it records the item with
                // AddErrorView and shows a second, failure toast.
                CustomToastUtil.getInstance().show("已添加");
                // Captured in a final local so the callback reports the item that was sent, even
                // if ResetViewData replaces mData before the response arrives.
                final AliModel.ProductItem item = this.mData;
                RemoteDataManager.getInstance().addRecord(item, new AliIMSendPoolMgr.IResponseCallback() {
                    public void onResponse(int status, String error, Object object) {
                        if (status != AliIMMgr.CODE_OK) {
                            AddErrorView.getInstance().addErrorInfo(item);
                            CustomToastUtil.getInstance().show("添加失败");
                        }
                    }
                });
                LogUtil.verbose(TAG, "btn_product_details_addtopool");
                return;
            default:
                return;
        }
    }

    /**
     * Replaces the current item and redraws every field from it, then always returns true. Glide
     * shows the loading placeholder until the picture arrives, and the share frame is hidden again
     * on each reset.
     */
    public boolean ResetViewData(AliModel.ProductItem data) {
        this.mData = data;
        Glide.with(getContext()).load(ImageUrlUtil.getImageUrl(this.mData.pdtPic)).placeholder(R.mipmap.ic_loading_large).into(this.mMainPic);
        this.mTitle.setText(this.mData.pdtTitle);
        String str = "券后价: ¥" + data.pdtBuy;
        SpannableString spanString = new SpannableString(str);
        // The style covers characters 0 to 4, the label "券后价:". For a pdtBuy of 9.9 the text
        // is "券后价: ¥9.9" and only the label is restyled.
        spanString.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mPrice.setText(spanString, TextView.BufferType.SPANNABLE);
        this.mOrgPrice.setText("¥" + data.pdtPrice);
        // Strikes through the original price. This replaces any other paint flags.
        this.mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        this.mSaleNum.setText("月销: " + data.pdtSell);
        this.mCent.setText("评分: " + data.pdtScore);
        this.mQuanPrice.setText("券" + data.cpnPrice + "元");
        // A pdtTmall of "0" selects the Taobao icon. Any other value selects the Tmall icon.
        if (data.pdtTmall.equals("0")) {
            this.mTmallPic.setBackgroundResource(R.mipmap.taobao_ico);
        } else {
            this.mTmallPic.setBackgroundResource(R.mipmap.tmall_ico);
        }
        // The span again covers characters 0 to 4, here the label plus its trailing space. For a
        // cmsRate of 20 the text is "佣金: 20%", and "佣金: " gets the rate style.
        String strRate = "佣金: " + data.cmsRate + "%";
        spanString = new SpannableString(strRate);
        spanString.setSpan(new TextAppearanceSpan(getContext(), R.style.style_text_details_rate), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mRate.setText(spanString, TextView.BufferType.SPANNABLE);
        // Shows remaining over total coupons. For example, cpnLeft 30 and cpnAmount 100 give "剩余:
        // 30/100".
        this.mLastQuan.setText("剩余: " + data.cpnLeft + "/" + data.cpnAmount);
        this.mShareView.setVisibility(GONE);
        return true;
    }

    /**
     * Only makes the share frame visible. The next ResetViewData hides it again.
     */
    public void ShowShareView(AliModel.ProductItem data) {
        this.mShareView.setVisibility(VISIBLE);
    }
}
