/*
 * Provides a search screen that swaps between three panels: a history panel of past keywords, a
 * result list and a no-result panel. Submitting text, tapping a past keyword or pressing the
 * action button all go through searchAction. searchAction stores the keyword in the shared
 * ProductQuery singleton and reloads the ProductListView, which pulls pages through getMoreData
 * and reports back through onLoadDataFinish. The history mKeyWords is loaded from ConfigManager in
 * init, kept oldest first and written back after each search or clear. SearchAdapter shows it
 * reversed. Sort choices from the radio group also write to ProductQuery and reload the list.
 */
package com.dalradex.dwjassis.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.query.ProductQuery;
import com.dalradex.dwjassis.listview.IPDDelegate;
import com.dalradex.dwjassis.listview.ProductListView;
import com.dalradex.dwjassis.manager.ConfigManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.utils.DeviceUtil;

import java.util.ArrayList;

public class SearchView extends RelativeLayout implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        IPDDelegate,
        ProductListView.ILoadDataFinished {

    /**
     * The button's label also records what it will do. onClick leaves the view when the label is
     * "取消" and searches for any other label, and the text watcher and searchAction keep the label
     * in step with the edit box.
     */
    private Button mBtnCancelSearch;
    private RadioGroup mOrderGroup;
    private EditText mSearchEdit;
    private TextView mSortType;
    private DataSortMenuView mDataSortView;

    private TextView mNoRecordTextView;
    private RelativeLayout mHasRecordView;
    private GridView mGridViewSearchRecord;
    /**
     * Keyword history, oldest first, so the newest keyword is the last element; the adapter, the
     * item listener and ConfigManager persistence all read this same list.
     */
    private ArrayList<String> mKeyWords = new ArrayList<>();
    private SearchAdapter mAdapter;

    /**
     * showRecordView shows only this panel, searchAction swaps it for the result panel, and
     * onLoadDataFinish swaps both for the no-result panel.
     */
    private RelativeLayout mSearchSelectionView;

    private RelativeLayout mSearchResultView;
    private RelativeLayout mSearchNoResultView;
    private ProductListView mListView;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every field and listener is wired here, and the constructor calls it once. resetView runs
     * last because its setText fires the text watcher and its focus request fires the focus
     * listener, and both of these touch fields assigned further down.
     */
    void init() {
        inflate(getContext(), R.layout.view_search_view, this);
        mSearchEdit = (EditText) findViewById(R.id.edit_text_search);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, hides the keyboard and tries a search;
                // returning false on empty text leaves the event unconsumed.
                DeviceUtil.hideSoftKeyboard(getContext());
                return searchAction(true);
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows "取消", so the button navigates back; any text changes it to
                // "搜索", so the same button submits.
                if (TextUtils.isEmpty(s.toString())) {
                    mBtnCancelSearch.setText("取消");
                } else {
                    mBtnCancelSearch.setText("搜索");
                }
            }
        });
        mSearchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box again switches from results back to the history panel.
                if (hasFocus)
                    showRecordView();
            }
        });

        mSortType = (TextView) findViewById(R.id.btn_tool_bar_data_sort);
        mSortType.setOnClickListener(this);
        mDataSortView = (DataSortMenuView) findViewById(R.id.home_page_data_sort_menu);
        mOrderGroup = (RadioGroup) findViewById(R.id.data_order_menu);
        mOrderGroup.setOnCheckedChangeListener(this);

        mBtnCancelSearch = (Button) findViewById(R.id.btn_cancel_search);
        mBtnCancelSearch.setOnClickListener(this);

        findViewById(R.id.btn_search_view_delete_record).setOnClickListener(this);

        // Fills mKeyWords in place from stored settings before the adapter that reads it is
        // created.
        ConfigManager.getInstance().loadSearchKeywords(mKeyWords);

        mNoRecordTextView = (TextView) findViewById(R.id.search_view_no_search_record);
        mHasRecordView = (RelativeLayout) findViewById(R.id.search_view_has_search_record);
        mGridViewSearchRecord = (GridView) findViewById(R.id.grid_search_view_record);
        mAdapter = new SearchAdapter(getContext());
        mGridViewSearchRecord.setAdapter(mAdapter);
        mGridViewSearchRecord.setOnItemClickListener(new ItemClickListener());

        mSearchSelectionView = (RelativeLayout) findViewById(R.id.search_view_search_selection);

        mSearchResultView = (RelativeLayout) findViewById(R.id.search_view_result_view);
        mSearchNoResultView = (RelativeLayout) findViewById(R.id.search_view_no_result);
        mListView = (ProductListView) findViewById(R.id.template_list_ctrl);
        mListView.setDelegate(this);
        mListView.setLoadDataFinishListener(this);
        mListView.init();

        resetView();
    }

    /**
     * Restores the starting state: history panel, empty box, default sort in ProductQuery with its
     * radio button checked, then focus and keyboard. If the default button was not already
     * checked, setChecked fires onCheckedChanged, which reloads the list and hides the sort menu.
     */
    public void resetView() {
        showRecordView();
        mSearchEdit.setText("");
        ProductQuery.getInstance().setActiveSort("default");
        mSortType.setText(ProductQuery.getOrderMenuTitle(R.id.btn_data_order_menu_default));
        RadioButton btn = (RadioButton) mOrderGroup.findViewById(R.id.btn_data_order_menu_default);
        btn.setChecked(true);
        mSearchEdit.requestFocus();
        DeviceUtil.showSoftKeyboard(getContext());
    }

    void showRecordView() {
        mSearchSelectionView.setVisibility(VISIBLE);
        mSearchResultView.setVisibility(GONE);
        mSearchNoResultView.setVisibility(GONE);
        // The adapter is notified only when there are keywords, because the grid is hidden
        // otherwise.
        if (mKeyWords.size() == 0) {
            mNoRecordTextView.setVisibility(VISIBLE);
            mHasRecordView.setVisibility(GONE);
        } else {
            mNoRecordTextView.setVisibility(GONE);
            mHasRecordView.setVisibility(VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The custom layout is set on the dialog window after show, and its buttons are looked up on
     * that window afterwards. Confirming clears the history in memory and in ConfigManager and
     * redraws the panel in its no-record state; cancel only dismisses.
     */
    private void deleteRecord() {
        final AlertDialog dlg = new AlertDialog.Builder(this.getContext()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_delete_search_record);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_id_ok:
                        mKeyWords.clear();
                        ConfigManager.getInstance().setSearchKeywords(mKeyWords);
                        showRecordView();
                        dlg.dismiss();
                        break;

                    case R.id.btn_id_cancel:
                        dlg.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        window.findViewById(R.id.btn_id_cancel).setOnClickListener(clickListener);
        window.findViewById(R.id.btn_id_ok).setOnClickListener(clickListener);
    }

    /**
     * Empty text changes nothing and returns false. Otherwise the keyword goes to ProductQuery and
     * the list reloads. With pushToList the keyword is moved to the end of the history, so history
     * [a, b] searched with a becomes [b, a]. The history is saved either way. Focus is cleared so
     * the next tap on the box brings the history back through the focus listener.
     */
    protected boolean searchAction(boolean pushToList) {
        String s = mSearchEdit.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            mSearchSelectionView.setVisibility(GONE);
            mSearchResultView.setVisibility(VISIBLE);

            ProductQuery.getInstance().setActiveKeyword(s);
            reloadData();
            if (pushToList) {
                int pos = mKeyWords.indexOf(s);
                if (pos != -1)
                    mKeyWords.remove(pos);
                mKeyWords.add(s);
            }
            ConfigManager.getInstance().setSearchKeywords(mKeyWords);
            mBtnCancelSearch.setText("取消");
            mSearchEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only ids that ProductQuery recognises change the sort key and label; any other id still
        // reloads the list and hides the menu.
        if (ProductQuery.isOrderMenuId(checkedId)) {
            ProductQuery.getInstance().setActiveSort(ProductQuery.getOrderMenuSortKey(checkedId));
            mSortType.setText(ProductQuery.getOrderMenuTitle(checkedId));
        }

        reloadData();
        hideMenu();
    }

    @Override
    public String refreshData(int currentPage) {
        // As the list's delegate this restarts loading from the first page, exactly as reloadData
        // does; the rows come through getMoreData, not through this return value.
        mListView.clearAllItems();
        mListView.loadData();
        return null;
    }

    @Override
    public void onLoadDataFinish() {
        // Only an empty result switches panels; a non-empty result leaves the result panel that
        // searchAction made visible.
        if (mListView.size() == 0) {
            mSearchResultView.setVisibility(GONE);
            mSearchSelectionView.setVisibility(GONE);
            mSearchNoResultView.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getMoreData(int currentPage) {
        // Fetches page currentPage of the active keyword and sort, 20 items per page, and hands
        // the returned string back to the list.
        return ProductQuery.getInstance().queryActive(currentPage, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tool_bar_data_sort:
                if (!mDataSortView.isInit())
                    mDataSortView.init();
                mDataSortView.show();
                break;

            case R.id.btn_search_view_delete_record:
                deleteRecord();
                break;

            case R.id.btn_cancel_search:
                if (mBtnCancelSearch.getText().toString().equals("取消")) {
                    ViewNavigator.getInstance().showLastView();
                } else {
                    searchAction(true);
                }
                break;

            default:
                break;
        }

        // Every click except the sort button closes the sort menu; the sort button opens it,
        // initialising it on first use.
        if (v.getId() != R.id.btn_tool_bar_data_sort)
            hideMenu();
    }

    private void hideMenu() {
        if (mDataSortView.getVisibility() != GONE)
            mDataSortView.hide();
    }

    public void reloadData() {
        mListView.clearAllItems();
        mListView.loadData();
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the grid lists keywords newest first
            int realPos = mKeyWords.size() - position - 1;
            // Position 0 maps to the last element: with three keywords, position 0 gives realPos
            // 2.
            String key = mKeyWords.get(realPos);
            if (!TextUtils.isEmpty(key)) {
                mSearchEdit.setText(key);
                // The keyword is moved to the end here, so searchAction gets false and does not
                // move it again. The setText above switches the button to "搜索", and searchAction
                // sets it back to "取消".
                mKeyWords.remove(realPos);
                mKeyWords.add(key);
                searchAction(false);
            }
        }
    }

    class SearchAdapter extends BaseAdapter {

        private Context mContext;

        public SearchAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mKeyWords.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled cells are reused; a cell is inflated only when none is passed in.
                view = LayoutInflater.from(getContext()).inflate(R.layout.text_view_search_record, null);
            }

            // newest keyword first
            TextView textView = (TextView) view.findViewById(R.id.txt_search_keyword);
            textView.setText(mKeyWords.get(mKeyWords.size() - position - 1));

            return view;
        }
    }
}
