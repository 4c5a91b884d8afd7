/*
 * A screen listing ProductItem entries, with a back button and a clear-all button. The rows live
 * in an AddErrorListView that the constructor inflates and initialises. Other code reaches the
 * most recently constructed view through the static getInstance() to add items, read the count or
 * refresh the list. The view also keeps hide listeners, which notifyAddErrorHide() calls in the
 * order they were added.
 */
package com.dalradex.dwjassis.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliModel.ProductItem;
import com.dalradex.dwjassis.listview.AddErrorListView;

import java.util.ArrayList;
import java.util.List;

public class AddErrorView extends RelativeLayout implements View.OnClickListener {
    private static AddErrorView mInstance;

    private AddErrorListView mMainListView;

    /**
     * Duplicates are allowed and nothing removes entries, so a listener added twice is called
     * twice.
     */
    private List<OnAddErrorHideListener> mListener = new ArrayList<OnAddErrorHideListener>();

    public AddErrorView(Context context) {
        this(context, null);
    }

    public AddErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_add_error_view, this);
        // The static reference points to the newest constructed instance; getInstance returns null
        // until one exists, and a later construction replaces it.
        mInstance = this;

        findViewById(R.id.btn_add_error_back).setOnClickListener(this);
        findViewById(R.id.btn_add_error_delete_all).setOnClickListener(this);

        mMainListView = (AddErrorListView) findViewById(R.id.add_error_list_view);
        mMainListView.init();
    }

    public static AddErrorView getInstance(){
        return mInstance;
    }

    public void notifyChangeView(){
        mMainListView.notifyDataSetChanged();
    }

    public int getErrorCount(){
        return mMainListView.size();
    }

    public void addErrorInfo(ProductItem item){
        mMainListView.addData(item);
    }

    public void addListener(AddErrorView.OnAddErrorHideListener listener){
        mListener.add(listener);
    }
    public void notifyAddErrorHide(){
        for(int i=0;i<mListener.size();i++){
            mListener.get(i).notifyAddErrorHide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_error_back:
                ViewNavigator.getInstance().showLastView();
                break;

            // The list is cleared only from the positive button; the negative button does nothing
            // beyond closing the dialog.
            case R.id.btn_add_error_delete_all:{
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("清空列表？");
                builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMainListView.clearAllItems();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

                break;
            }
        }
    }
    public interface OnAddErrorHideListener{
        void notifyAddErrorHide();
    }
}
