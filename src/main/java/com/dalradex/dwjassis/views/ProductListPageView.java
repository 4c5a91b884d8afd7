/*
 * Wraps a ProductListView as a page and acts as its IPDDelegate. createView inflates the list,
 * makes this object its delegate, enables its header and starts the first load. getView returns
 * null until createView has run, and refreshData and reloadData need the list as well.
 */
package com.dalradex.dwjassis.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.query.ProductQuery;
import com.dalradex.dwjassis.listview.IPDDelegate;
import com.dalradex.dwjassis.listview.ProductListView;

public class ProductListPageView implements IPDDelegate {

    public  ProductListPageView( Context ctx){
        context = ctx;
    }

    public View getView( ){
        return listView;
    }

    public void createView(){
        listView = (ProductListView) LayoutInflater.from(context).inflate(R.layout.pd_list_view, null);
        listView.setDelegate(this);
        listView.enableHeader();
        listView.init();
        listView.loadData();
    }

    public String getMoreData( int pageNO ){
        ProductQuery pq = ProductQuery.getInstance();
        // Asks for page pageNO with a fixed page size of 20 and returns the query's String
        // unchanged.
        return pq.queryDefault( pageNO, 20);
    }

    public String  refreshData( int pageNO){
        listView.clearAllItems();
        listView.loadData();
        return null;
    }

    public void reloadData(){
        listView.clearAllItems();
        listView.loadData();
    }
    private Context context = null;
    private ProductListView listView = null;

}
