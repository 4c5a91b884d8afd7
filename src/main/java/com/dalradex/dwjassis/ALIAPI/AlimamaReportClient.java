/*
 * Reads report data from alimama web endpoints using the cookies that Android's CookieManager
 * holds for each URL, so results depend on a login made earlier in a WebView. Each method builds a
 * URL, calls HttpProxy.requestJsonSync, and uses the returned string directly, parsing it with
 * org.json. The fetch methods append rows to a caller's list or write into a caller's object, and
 * return true only once something has been stored. JSON errors are logged rather than thrown.
 * checkLoginStatus fills a QueryParams, and the token argument of the other queries is appended
 * unescaped to their query strings.
 */
package com.dalradex.dwjassis.ALIAPI;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.dalradex.dwjassis.net.HttpProxy;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.utils.ImageUrlUtil;
import com.dalradex.dwjassis.utils.LogUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlimamaReportClient {
    /**
     * Scrapes the account page's HTML rather than a JSON reply. Returns the amount as the raw text
     * found, or null when the reply is empty or parsing fails.
     */
    public static String getAccountAmount() {
        String url = "https://media.alimama.com/account/overview.htm";
        String cookieStr = CookieManager.getInstance().getCookie(url);
        String retValue = null;
        String ret = HttpProxy.requestJsonSync(
                Request.Method.GET,
                url,
                cookieStr,
                null,
                null
        );
        if (!TextUtils.isEmpty(ret))
        {
            try {
                // the amount sits between the bx-config prefix and the next comma
                String cleanRet = ret.replaceAll("\\s*", "");
                // The marker is matched against text with all whitespace removed, so the marker
                // itself holds no spaces.
                String startFlag = "bx-config=\"{amount:";
                String endFlag = ",";
                // Example: cleaned text containing bx-config="{amount:12.5,... yields 12.5. A
                // missing marker gives -1, and a missing comma gives endIndex -1; either makes
                // substring throw, which is logged, and null is returned.
                int startIndex = cleanRet.indexOf(startFlag);
                String endSub = cleanRet.substring(startIndex);
                int endIndex = endSub.indexOf(endFlag);
                retValue = endSub.substring(startFlag.length(), endIndex);
            }catch (Exception ex)
            {
                LogUtil.logException(ex);
            }
        }
        return retValue;
    }
    /**
     * offset is sent as toPage, so it is a page number, not a row offset. token is inserted after
     * "&" unescaped, so it must already be an encoded query fragment. Returns true only if at
     * least one row was added.
     */
    public static boolean fetchPaymentDetails(String startDate, String endDate, String token, int offset, List<AliModel.OrderItem> orders) {
        // Each call requests a single page, with perPageSize fixed at 5000 and the current
        // timestamp as t.
        String baseUrl="https://pub.alimama.com/report/getTbkPaymentDetails.json?" +
                "startTime=%s&endTime=%s&payStatus=&queryType=1&toPage=%d&perPageSize=5000&total=22&t=%d&pvid=&%s&_input_charset=utf-8";

        boolean ret = false;
        String apiurl=String.format(Locale.US,baseUrl,startDate,endDate,offset,ImageUrlUtil.getTimestamp(),token);
        if(TextUtils.isEmpty(apiurl))
            return false;
        String cookieStr = CookieManager.getInstance().getCookie(apiurl);
        String retStr = HttpProxy.requestJsonSync(
                Request.Method.GET,
                apiurl,
                cookieStr,
                null,
                null
        );
        if (!TextUtils.isEmpty(retStr))
        {
            try {
                JSONObject jsonObject=new JSONObject(retStr);
                JSONObject dataobj=jsonObject.getJSONObject("data");
                JSONArray paymentLists=dataobj.getJSONArray("paymentList");
                // Rows are appended to orders as they parse. A JSON error part-way through leaves
                // the earlier rows in orders, and the method still returns true if any were added.
                for(int i=0;i<paymentLists.length();++i)
                {
                    JSONObject paymentObj=(JSONObject)paymentLists.get(i);
                    String createTime=paymentObj.getString("createTime");
                    String earningTime=paymentObj.getString("earningTime");
                    String tkPubShareFeeString=paymentObj.getString("tkPubShareFeeString");
                    String auctionTitle=paymentObj.getString("auctionTitle");
                    // Numeric ids and payStatus are read as numbers and stored in the OrderItem as
                    // their decimal strings.
                    long auctionId=paymentObj.getLong("auctionId");
                    long taobaoTradeParentId=paymentObj.getLong("taobaoTradeParentId");
                    int payStatus=paymentObj.getInt("payStatus");
                    String totalAlipayFeeString=paymentObj.getString("totalAlipayFeeString");
                    String discountAndSubsidyToString=paymentObj.getString("discountAndSubsidyToString");
                    String feeString=paymentObj.getString("feeString");
                    String terminalType=paymentObj.getString("terminalType");
                    String auctionUrl=paymentObj.getString("auctionUrl");
                    AliModel.OrderItem item=new AliModel.OrderItem();
                    item.createTime=createTime;
                    item.earningTime=earningTime;
                    item.tkPubShareFee=tkPubShareFeeString;
                    item.auctionTitle=auctionTitle;
                    item.auctionId= Long.toString(auctionId);
                    item.taobaoTradeParentId=Long.toString(taobaoTradeParentId);
                    item.payStatus=Integer.toString(payStatus);
                    item.totalAlipayFee=totalAlipayFeeString;
                    item.discountAndSubsidy=discountAndSubsidyToString;
                    item.fee=feeString;
                    item.terminalType=terminalType;
                    item.auctionUrl=auctionUrl;
                    orders.add(item);
                    ret=true;
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        return ret;

    }

    /**
     * Appends one MediaReportRecord per entry of data.datas and returns true if any was appended.
     * As with payment details, rows parsed before a JSON error stay in records.
     */
    public static boolean fetchMediaReport(String token, String beginDate, String endDate, List<AliModel.MediaReportRecord> records) {
        String baseUrl= "https://pub.alimama.com/report/mediaRpt.json?gcId=&siteType=&siteId=&startTime=%s&endTime=%s&t=%d&%s&_input_charset=utf-8";

        boolean ret = false;
        String apiurl=String.format(Locale.US,baseUrl,beginDate,endDate,ImageUrlUtil.getTimestamp(),token);
        if(TextUtils.isEmpty(apiurl))
            return false;
        String cookieStr = CookieManager.getInstance().getCookie(apiurl);
        String retStr = HttpProxy.requestJsonSync(
                Request.Method.GET,
                apiurl,
                cookieStr,
                null,
                null
        );
        if (!TextUtils.isEmpty(retStr))
        {
            try {
                JSONObject jsonObject=new JSONObject(retStr);
                JSONObject dataobj=jsonObject.getJSONObject("data");
                JSONArray paymentLists=dataobj.getJSONArray("datas");
                for(int i=0;i<paymentLists.length();++i)
                {
                    JSONObject paymentObj=(JSONObject)paymentLists.get(i);
                    AliModel.MediaReportRecord item=new AliModel.MediaReportRecord();

                    String thedate=paymentObj.getString("thedate");
                    int mixClick=paymentObj.getInt("mixClick");
                    int alipayNum=paymentObj.getInt("alipayNum");
                    // The doubles are stored through Double.toString, so a whole amount such as 12
                    // becomes "12.0".
                    double alipayRec =paymentObj.getDouble("alipayRec");
                    double rec=paymentObj.getDouble("rec");
                    item.date=thedate;
                    item.mixClick=Integer.toString( mixClick);
                    item.alipayNum=Integer.toString(alipayNum);
                    item.alipayRec= Double.toString(alipayRec);
                    item.rec= Double.toString(rec);
                    records.add(item);
                    ret=true;
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        return ret;
    }

    /**
     * All three totals are read before report is written. If any key is missing, report is left
     * unchanged and false is returned.
     */
    public static boolean fetchUnionAccountInfo(String token, AliModel.IncomeReport report) {
        String baseUrl= "https://pub.alimama.com/overview/unionaccountinfo.json?t=%d&%s&_input_charset=utf-8";

        boolean ret = false;
        String apiurl=String.format(Locale.US,baseUrl,ImageUrlUtil.getTimestamp(),token);
        if(TextUtils.isEmpty(apiurl))
            return false;
        String cookieStr = CookieManager.getInstance().getCookie(apiurl);
        String retStr = HttpProxy.requestJsonSync(
                Request.Method.GET,
                apiurl,
                cookieStr,
                null,
                null
        );
        // Unlike the other fetches, this parses retStr without an emptiness check. An empty reply
        // fails in the JSONObject constructor with a JSONException, and false is returned.
        try {
            JSONObject jsonObject=new JSONObject(retStr);
            JSONObject paymentObj=jsonObject.getJSONObject("data");
            double lastMonthTotal=paymentObj.getDouble("lastMonthTotal");
            double curMonthTotal=paymentObj.getDouble("curMonthTotal");
            double yesterdayTotal=paymentObj.getDouble("yesterdayTotal");

            report.curMonthTotal= Double.toString(curMonthTotal);
            report.lastMonthTotal= Double.toString(lastMonthTotal);
            report.yesterdayTotal= Double.toString(yesterdayTotal);
            ret=true;
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return ret;
    }

    /**
     * Fetches only the first page of up to 40 ad zones. pvid from the reply's "info" is stored in
     * params even when the page list is empty.
     */
    public static boolean fetchAdzones(String token, List<AliModel.Account> adzoneList, AliModel.QueryParams params) {
        // A null list returns false before any request is sent.
        if(null==adzoneList)
            return false;
        // Tab, page, page size, gcid and pvid are fixed in this URL. Only t and token change from
        // call to call.
        String baseUrl="https://pub.alimama.com/common/adzone/adzoneManage.json?" +
                "tab=3&toPage=1&perPageSize=40&gcid=8&pvid=60_203.0.113.130_84442_1470718924396&t=%d&%s&_input_charset=utf-8";
        boolean ret = false;
        String apiurl=String.format(Locale.US,baseUrl, ImageUrlUtil.getTimestamp(),token);
        if(TextUtils.isEmpty(apiurl))
            return false;
        String cookieStr = CookieManager.getInstance().getCookie(apiurl);
        String retStr = HttpProxy.requestJsonSync(
                Request.Method.GET,
                apiurl,
                cookieStr,
                null,
                null
        );
        if (!TextUtils.isEmpty(retStr))
        {
            try {
                LogUtil.info("AliAPIManager","RequestAliPidInfo :"+retStr);
                JSONObject jsonObject=new JSONObject(retStr);

                // A reply without info fails here, before data is read, so nothing is stored and
                // false is returned.
                JSONObject info=jsonObject.getJSONObject("info");
                String pvid=info.getString("pvid");
                params.pvid=pvid;

                JSONObject dataobj=jsonObject.getJSONObject("data");
                JSONArray paymentLists=dataobj.getJSONArray("pagelist");
                for(int i=0;i<paymentLists.length();++i)
                {
                    JSONObject paymentObj=(JSONObject)paymentLists.get(i);
                    String name=paymentObj.getString("name");
                    String sitename=paymentObj.getString("sitename");
                    String adzonePid=paymentObj.getString("adzonePid");
                    int memberid=paymentObj.getInt("memberid");
                    int siteid=paymentObj.getInt("siteid");
                    int adzoneid=paymentObj.getInt("adzoneid");
                    AliModel.Account account=new AliModel.Account();
                    account.name=name;
                    account.siteName=sitename;
                    account.adzonePid=adzonePid;
                    account.memberId=memberid;
                    account.siteId=siteid;
                    account.adzoneId=adzoneid;
                    // Each account is appended as soon as its row parses, so rows before a bad one
                    // stay in adzoneList.
                    adzoneList.add(account);
                    ret=true;
                }
            }catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        return ret;
    }

    /**
     * Login counts as successful only when "data" carries a non-empty mmNick. The fields of params
     * are written only in that case, so a failed check leaves params unchanged.
     */
    public static boolean checkLoginStatus(AliModel.QueryParams params) {
        if(null==params)
            return false;
        // No token is added here; the request relies only on the cookies stored for this URL.
        String url = "https://pub.alimama.com/common/getUnionPubContextInfo.json";
        String cookieStr = CookieManager.getInstance().getCookie(url);
        String retStr = HttpProxy.requestJsonSync(
                Request.Method.GET,
                url,
                cookieStr,
                null,
                null
        );
        boolean ret = false;
        if (!TextUtils.isEmpty(retStr))
        {
            try {
                LogUtil.info("AliAPIManager","RequestCheckAliLoginSucceed "+retStr);
                JSONObject jsonObject=new JSONObject(retStr);
                // A reply without data returns false with nothing logged. A data object missing
                // memberid, mmNick, avatar or ip throws, is logged, and also returns false.
                if (jsonObject.has("data"))
                {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    int memberid = jsonData.getInt("memberid");
                    String name=jsonData.getString("mmNick");
                    String avatar=jsonData.getString("avatar");
                    String ip=jsonData.getString("ip");
                    if (!TextUtils.isEmpty(name))
                    {
                        params.avatar=avatar;
                        params.memberId=memberid;
                        params.nick=name;
                        params.ip=ip;
                        ret = true;
                    }
                }
            }catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        return ret;
    }
}
