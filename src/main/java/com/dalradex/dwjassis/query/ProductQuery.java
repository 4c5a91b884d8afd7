/*
 * Keeps two query configurations for product lists, a default one and an active one, and turns
 * them into goods-list requests through SAPI with the page and page size given by the caller. The
 * default config serves type 1, and the fixed list types 3, 4 and 5 borrow its category and sort.
 * The active config (type 2) has setters for keyword and sort only, so its category stays at
 * "all". Static helpers map toolbar and sort-menu button ids to titles and to sort or category
 * keys, recording an analytics event for most choices.
 */
package com.dalradex.dwjassis.query;

import com.dalradex.dwjassis.R;
import com.dalradex.dwjassis.tracking.Analytics;
import com.dalradex.dwjassis.serverapi.SAPI;

public class ProductQuery {

    /**
     * Created on the first getInstance call, which also fills in both configurations.
     */
    private static ProductQuery instance;
    private QueryConfig defaultQuery = new QueryConfig();
    private QueryConfig activeQuery = new QueryConfig();

    public static ProductQuery getInstance() {
        if (null == instance) {
            instance = new ProductQuery();
            instance.initDefaults();
        }
        return instance;
    }

    /**
     * The type numbers are passed to requestGoodsList unchanged; 1 and 2 tell the two
     * configurations apart from the fixed lists 3 to 5.
     */
    private void initDefaults() {
        defaultQuery.category = "all";
        defaultQuery.sort = "default";
        defaultQuery.keyword = "";
        defaultQuery.type = 1;
        activeQuery.category = "all";
        activeQuery.sort = "default";
        activeQuery.keyword = "";
        activeQuery.type = 2;
    }

    /**
     * Setters change only the active configuration; none sets its category or type.
     */
    public void setActiveSort(String sort) {
        activeQuery.sort = sort;
    }
    public void setActiveKeyword(String keyword) {
        activeQuery.keyword = keyword;
    }

    /**
     * Sends all four fields of the active configuration with the caller's paging.
     */
    public String queryActive(int page, int itemsPerPage) {
        return fetchProducts(activeQuery.type, activeQuery.keyword, activeQuery.category, activeQuery.sort, page, itemsPerPage);
    }

    public void setDefaultSort(String sort) {
        defaultQuery.sort = sort;
    }

    public void setDefaultCategory(String category) {
        defaultQuery.category = category;
    }

    /**
     * No setter here changes the default keyword, so it stays as initDefaults left it.
     */
    public String queryDefault(int page, int itemsPerPage) {
        return fetchProducts(defaultQuery.type, defaultQuery.keyword, defaultQuery.category, defaultQuery.sort, page, itemsPerPage);
    }

    public void refreshDefault() {

    }

    /**
     * The featured (type 3), yesterday's (type 4) and real-time (type 5) lists send a null keyword
     * and reuse the default query's category and sort, so setDefaultSort and setDefaultCategory
     * also change these requests.
     */
    public String queryFeatured(int page, int itemsPerPage) {
        return fetchProducts(3, null, defaultQuery.category, defaultQuery.sort, page, itemsPerPage);
    }

    public void refreshActive(){

    }

    public String queryYesterday(int page, int itemsPerPage) {
        return fetchProducts(4, null, defaultQuery.category, defaultQuery.sort, page, itemsPerPage);
    }

    public void refreshOther() {

    }

    public String queryRealTime(int page, int itemsPerPage) {
        return fetchProducts(5, null, defaultQuery.category, defaultQuery.sort, page, itemsPerPage);
    }

    /**
     * Plain holder with package-private fields; as a non-static inner class, each instance belongs
     * to a ProductQuery.
     */
    public class QueryConfig {
        int type;
        String category;
        String sort;
        String keyword;
    }

    /**
     * Every list query goes through here and returns the string that SAPI.requestGoodsList
     * returns.
     */
    private String fetchProducts(int type, String keyword, String category, String sorting, int page, int itemsPerPage) {
        return SAPI.requestGoodsList(type, keyword, category, sorting, page, itemsPerPage);
    }

    //是否是要应的点击物品
    public static boolean isToolBarDataId(int viewId){
        switch (viewId){
            case  R.id.btn_tool_bar_data_all:
            case  R.id.btn_tool_bar_data_nz:
            case R.id.btn_tool_bar_data_naz:
            case R.id.btn_tool_bar_data_hzp:
            case R.id.btn_tool_bar_data_myyp:
            case R.id.btn_tool_bar_data_ny:
            case R.id.btn_tool_bar_data_jj:
            case R.id.btn_tool_bar_data_xbfx:
            case R.id.btn_tool_bar_data_mx:
            case R.id.btn_tool_bar_data_wtcp:
            case R.id.btn_tool_bar_data_smjd:
            case R.id.btn_tool_bar_data_other:
                return true;
        }
        return false;
    }
    /**
     * True for each of the six sort-menu buttons, the ids that getOrderMenuTitle labels.
     */
    public static boolean isOrderMenuId(int viewId){
        switch (viewId){
            case  R.id.btn_data_order_menu_default:
            case  R.id.btn_data_order_menu_sale:
            case R.id.btn_data_order_menu_cent:
            case R.id.btn_data_order_menu_quan:
            case R.id.btn_data_order_menu_rate:
            case R.id.btn_data_order_menu_pdtbuy:
                return true;
        }
        return false;
    }

    /**
     * Ids outside the six sort-menu buttons give an empty string, since result is never
     * reassigned.
     */
    public static String getOrderMenuTitle(int viewId) {
        String result = "";
        switch (viewId) {
            case R.id.btn_data_order_menu_default:
                result = "综合排序";
                break;
            case R.id.btn_data_order_menu_sale:
                result = "销量";
                break;
            case R.id.btn_data_order_menu_cent:
                result = "评价";
                break;
            case R.id.btn_data_order_menu_quan:
                result = "优惠券";
                break;
            case R.id.btn_data_order_menu_rate:
                result = "佣金比";
                break;
            case R.id.btn_data_order_menu_pdtbuy:
                result = "券后价";
                break;
        }
        return result;
    }

    /**
     * Serves both menus: sort-menu ids give sort keys and toolbar ids give category keys, so what
     * the result means depends on which set the id belongs to. The default and all ids record no
     * analytics event; every other listed id tracks one before returning. Unknown ids give an
     * empty string.
     */
    public static String getOrderMenuSortKey(int viewId) {

        String result = "";

        switch (viewId) {
            case R.id.btn_data_order_menu_default:
                result = "default";
                break;
            case R.id.btn_data_order_menu_sale:
                Analytics.trackEvent("SORT_TYPE_SALE");
                result = "pdtsell";
                break;
            case R.id.btn_data_order_menu_cent:
                Analytics.trackEvent("SORT_TYPE_CENT");
                result = "pdtscore";
                break;
            case R.id.btn_data_order_menu_quan:
                Analytics.trackEvent("SORT_TYPE_CONP");
                result = "cpnprice";
                break;
            case R.id.btn_data_order_menu_rate:
                Analytics.trackEvent("SORT_TYPE_RATE");
                result = "cmsrate";
                break;
            case R.id.btn_data_order_menu_pdtbuy:
                Analytics.trackEvent("SORT_TYPE_BUY");
                result = "pdtbuy";
                break;
            case R.id.btn_tool_bar_data_all:
                result = "all";
                break;
            case R.id.btn_tool_bar_data_nz:
                Analytics.trackEvent("ORDER_TYPE_NZ");
                result = "nvz";
                break;
            case R.id.btn_tool_bar_data_naz:
                Analytics.trackEvent("ORDER_TYPE_NAZ");
                result = "naz";
                break;
            case R.id.btn_tool_bar_data_hzp:
                Analytics.trackEvent("ORDER_TYPE_HZP");
                result = "hzp";
                break;
            case R.id.btn_tool_bar_data_myyp:
                Analytics.trackEvent("ORDER_TYPE_MY");
                result = "my";
                break;
            case R.id.btn_tool_bar_data_ny:
                Analytics.trackEvent("ORDER_TYPE_NY");
                result = "ny";
                break;
            case R.id.btn_tool_bar_data_jj:
                Analytics.trackEvent("ORDER_TYPE_JJ");
                result = "jj";
                break;
            case R.id.btn_tool_bar_data_xbfx:
                Analytics.trackEvent("ORDER_TYPE_XBFS");
                result = "xbps";
                break;
            case R.id.btn_tool_bar_data_mx:
                Analytics.trackEvent("ORDER_TYPE_MS");
                result = "ms";
                break;
            case R.id.btn_tool_bar_data_wtcp:
                Analytics.trackEvent("ORDER_TYPE_WTCP");
                result = "wtcp";
                break;
            case R.id.btn_tool_bar_data_smjd:
                Analytics.trackEvent("ORDER_TYPE_SMJD");
                result = "smjd";
                break;
            case R.id.btn_tool_bar_data_other:
                Analytics.trackEvent("ORDER_TYPE_OTHER");
                result = "other";
                break;
        }
        return result;
    }
}
