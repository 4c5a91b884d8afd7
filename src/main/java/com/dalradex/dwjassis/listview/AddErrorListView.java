/*
 * Shows a scrolling list of product rows, each with picture, prices, coupon, sales, commission and
 * shop icon, and lets the user delete a row or tap its picture to send the item through
 * RemoteDataManager.addRecord. Callers fill mDatas through addData or addDatas, then call
 * notifyDataSetChanged. init must run first, because it creates the adapter that the notify, clear
 * and remove methods use. The adapter reads mDatas directly, so every change to that list needs a
 * matching notify call. A row whose send succeeds is removed; a failed one is reset and a toast is
 * shown.
 */
package com.dalradex.dwjassis.listview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.utils.CustomToastUtil;
import com.dalradex.dwjassis.utils.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddErrorListView extends RelativeLayout
{

    private static final String TAG = "AddErrorListView";

    private AutoLoadRecyclerView mRecyclerView;

    private PDAdapter mAdapter;

    /**
     * Backing list shared by the outer view, the adapter and the holders' click handlers; an index
     * in it is a row position in the adapter.
     */
    private List<AliModel.ProductItem> mDatas = new ArrayList<AliModel.ProductItem>();

    /**
     * Adds the object returned by clone rather than the caller's own, and skips a null clone;
     * nothing is redrawn until notifyDataSetChanged is called.
     */
    public void addData(AliModel.ProductItem item)
    {
        AliModel.ProductItem copy = (AliModel.ProductItem) item.clone();
        if (copy != null)
        {
            mDatas.add(copy);
        }
    }

    /**
     * Unlike addData, appends the caller's objects themselves; a null list is ignored, and no
     * redraw happens until notifyDataSetChanged is called.
     */
    public void addDatas(List<AliModel.ProductItem> items)
    {
        if (items != null)
        {
            mDatas.addAll(items);
        }
    }

    /**
     * Requires init to have run, since mAdapter is only created there; before that it is null.
     */
    public void notifyDataSetChanged()
    {
        mAdapter.notifyDataSetChanged();
    }


    public int size()
    {
        return mDatas.size();
    }

    public void clearAllItems()
    {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * index must lie in 0..size()-1 or List.remove throws IndexOutOfBoundsException;
     * notifyItemRemoved lets the item animator slide the row out instead of redrawing every row.
     */
    public void removeItem(int index)
    {
        mDatas.remove(index);
        mAdapter.notifyItemRemoved(index);
    }


    public AddErrorListView(Context context)
    {
        this(context, null);
    }

    public AddErrorListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Must be called once the child with id list_page has been added, since findViewById searches
     * this view's own children; it creates the mAdapter that notifyDataSetChanged, clearAllItems
     * and removeItem depend on.
     */
    public void init()
    {
        mRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.list_page);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PDAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    class PDAdapter extends RecyclerView.Adapter<PDAdapter.PDViewHolder>
    {

        /**
         * Highest position animated so far; starting at -1 lets position 0 animate on its first
         * bind, and scrolling back up to lower positions animates nothing.
         */
        private int lastPosition = -1;

        private void setAnimation(View viewToAnimate, int position)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition)
            {
                Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public void onViewDetachedFromWindow(PDViewHolder holder)
        {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public PDViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new PDViewHolder(LayoutInflater.from(mRecyclerView.getContext()).inflate(R.layout.pd_ep_list_item_view, parent, false));
        }


        @Override
        public void onBindViewHolder(PDViewHolder holder, int position)
        {
            AliModel.ProductItem item = mDatas.get(position);
            if (item == null)
                return;

            Glide.with(getContext()).load(ImageUrlUtil.getImageUrl(item.pdtPic)).placeholder(R.mipmap.ic_loading_large).into(holder.mPic);
            // For example, cmsRate 20 shows 佣金20%, and pdtSell 300 shows 月销:300.
            holder.mRate.setText("佣金" + item.cmsRate + "%");
            holder.mSaleNum.setText("月销:" + item.pdtSell);

            // cpnPrice is inserted as is, e.g. 5 gives "券5元".
            String pCoupon = String.format(Locale.getDefault(), "券%s元", item.cpnPrice);
            holder.mCpnPrice.setText(pCoupon);

            // With pdtBuy 12.5 this gives ￥12.50; the first span styles the currency sign at index
            // 0 and the second the last two characters, which for a finite value are the two
            // decimals that %.2f produces.
            String sPrice = String.format(Locale.getDefault(), "￥%.2f", Double.valueOf(item.pdtBuy));
            SpannableString ss = new SpannableString(sPrice);
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.style_list_item_price1), sPrice.length() - 2, sPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mSalePirce.setText(ss, TextView.BufferType.SPANNABLE);

            holder.mTitle.setText(item.pdtTitle);

            holder.mOrgPrice.setText(item.pdtPrice);
            // setFlags replaces the paint's flags rather than adding to them, so repeating it on
            // each bind of a recycled holder leaves the same strike-through, anti-aliased state.
            holder.mOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // pdtTmall "0" picks taobao_ico and every other value tmall_ico; a null pdtTmall
            // throws NullPointerException.
            if (item.pdtTmall.equals("0"))
            {
                holder.mPicTmall.setBackgroundResource(R.mipmap.taobao_ico);
            }
            else
            {
                holder.mPicTmall.setBackgroundResource(R.mipmap.tmall_ico);
            }

            // While a send is pending, the loading indicator replaces the picture text, and the row
            // root and the picture that sends are disabled.
            if (item.loading)
            {
                holder.mRoot.findViewById(R.id.list_item_pic_txt).setVisibility(GONE);
                holder.mRoot.findViewById(R.id.list_item_pic_loading).setVisibility(VISIBLE);
                holder.mRoot.setEnabled(false);
                holder.mPic.setEnabled(false);
            }
            else
            {
                // The else branch resets every field the loading branch changed, because holders
                // are recycled and may still show the state of an earlier row that was loading.
                holder.mRoot.findViewById(R.id.list_item_pic_txt).setVisibility(VISIBLE);
                holder.mRoot.findViewById(R.id.list_item_pic_loading).setVisibility(GONE);
                holder.mRoot.setEnabled(true);
                holder.mPic.setEnabled(true);
            }
        }

        @Override
        public int getItemCount()
        {
            return mDatas.size();
        }

        /**
         * Looks up the row's subviews once per inflated row and handles taps on the delete button
         * and on the picture.
         */
        class PDViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            View mRoot;
            ImageView mPic;
            ImageView mPicTmall;
            TextView mTitle;
            TextView mSalePirce;
            TextView mOrgPrice;
            TextView mCpnPrice;
            TextView mSaleNum;
            TextView mRate;

            public PDViewHolder(View root)
            {
                super(root);
                mRoot = root;

                mPic = (ImageView) root.findViewById(R.id.list_item_pic);
                mPicTmall = (ImageView) root.findViewById(R.id.list_item_tmall_ico);
                mTitle = (TextView) root.findViewById(R.id.list_item_title);
                mSalePirce = (TextView) root.findViewById(R.id.list_item_sale_price);
                mOrgPrice = (TextView) root.findViewById(R.id.list_item_org_price);
                mCpnPrice = (TextView) root.findViewById(R.id.list_item_cpn_price);
                mSaleNum = (TextView) root.findViewById(R.id.list_item_sale_num);
                mRate = (TextView) root.findViewById(R.id.list_item_rate);

                root.findViewById(R.id.list_item_btn_delete_item).setOnClickListener(this);
                mPic.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                // A deleted row still sliding out has no adapter position: its taps do nothing.
                if (getAdapterPosition() < 0)
                    return;

                switch (v.getId())
                {
                    case R.id.list_item_btn_delete_item:
                    {
                        // The position is checked against the list size so that a stale position
                        // past the end removes nothing.
                        if (mDatas.size() > getPosition())
                        {
                            mDatas.remove(getPosition());
                            mAdapter.notifyItemRemoved(getPosition());
                        }
                        break;
                    }

                    case R.id.list_item_pic:
                    {
                        // Marking the item loading and redrawing shows the indicator and disables
                        // the picture, so no further taps on it reach this handler until the
                        // response resets or removes the row.
                        final AliModel.ProductItem p = mDatas.get(getPosition());
                        p.loading = true;
                        mAdapter.notifyDataSetChanged();

                        RemoteDataManager.getInstance().addRecord(p, new AliIMSendPoolMgr.IResponseCallback()
                        {
                            @Override
                            public void onResponse(int code, String data, Object ins)
                            {
                                // The item is found again by reference, not by its old position,
                                // because rows may have been deleted or added while the request
                                // was pending; if it was deleted meanwhile, nothing is removed.
                                if (code == AliIMMgr.CODE_OK)
                                {
                                    for (int i = 0; i < mDatas.size(); ++i)
                                    {
                                        if (mDatas.get(i) == p)
                                        {
                                            mDatas.remove(i);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else
                                {
                                    // On any code other than CODE_OK the row is enabled again, so
                                    // the user can tap to retry.
                                    p.loading = false;
                                    mAdapter.notifyDataSetChanged();
                                    CustomToastUtil.getInstance().show("添加失败，请检查网络，或重新登陆");
                                }
                            }
                        });

                        break;
                    }
                }
            }
        }
    }

}
