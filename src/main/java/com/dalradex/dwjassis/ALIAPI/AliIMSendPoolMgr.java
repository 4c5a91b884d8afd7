/*
 * Wraps a remote send pool, reached through AliIMMgr.sendRequest, in typed calls that read and
 * change its status, page through its records, and add, delete or top one record. Each call builds
 * a JSON body, sends it under a command name with the same final argument 10, and parses the reply
 * in an anonymous callback. A CODE_OK reply is parsed into a result object. A parse failure is
 * reported as CODE_BAD_ANSWER, and any other code is passed through unchanged. Every result
 * reaches the caller through IResponseCallback, whose Object argument has a different type for
 * each method, and a null callback is accepted everywhere.
 */
package com.dalradex.dwjassis.ALIAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalradex.dwjassis.utils.CustomToastUtil;

public class AliIMSendPoolMgr {
    /**
     * Set once by the constructor and used by every request. With a null manager getStatus throws
     * to its caller, while the other methods catch the failure in their outer try and only print
     * it.
     */
    private AliIMMgr imMgr = null;
    public AliIMSendPoolMgr(AliIMMgr mgr)
    {
        imMgr = mgr;
    }
    /**
     * Filled only by getStatus from a CODE_OK reply. The two flags come from integer fields where
     * any non-zero value means true. The group lists hold the strings of qqgroup and wxgroup in
     * reply order.
     */
    public static class SendPoolStatus
    {
        public boolean timeEnable;
        public String startTime;
        public String endTime;
        public int sendTime;
        public boolean sendEnable;
        public int records;
        public List<String> qqGroups;
        public List<String> wxGroups;
        public String aliUsername;
    }
    public void getStatus(final IResponseCallback callback)
    {
        // Sends an empty body. On CODE_OK the callback receives a SendPoolStatus, and on any other
        // code it receives null.
        imMgr.sendRequest("sendpool.getstatus", "", new AliIMMgr.IIMSendMsgCallback() {
            @Override
            public void onResponse(int code, String msg, String data) {
                if (code == AliIMMgr.CODE_OK)
                {
                    // Every key is read with a strict getter, so one missing or mistyped key
                    // aborts the whole parse. The caller then gets CODE_BAD_ANSWER with null
                    // instead of a partial status.
                    try{
                        SendPoolStatus status = new SendPoolStatus();
                        JSONObject json = new JSONObject(data);
                        // Example: timeenable 2 gives true, and 0 gives false.
                        status.timeEnable = (json.getInt("timeenable") != 0);
                        status.startTime = json.getString("timestart");
                        status.endTime = json.getString("timeend");
                        status.sendTime = json.getInt("sendtime");
                        status.sendEnable = (json.getInt("sendenable") != 0);
                        status.records = json.getInt("records");
                        status.qqGroups = new ArrayList<>();
                        JSONArray array = json.getJSONArray("qqgroup");
                        for (int index = 0; index < array.length(); index++)
                        {
                            status.qqGroups.add(array.getString(index));
                        }
                        status.wxGroups = new ArrayList<>();
                        array = json.getJSONArray("wxgroup");
                        for (int index = 0; index < array.length(); index++)
                        {
                            status.wxGroups.add(array.getString(index));
                        }
                        status.aliUsername = json.getString("aliusername");
                        // The callback runs inside the try. An exception thrown by the callback
                        // itself is therefore caught too, and it leads to a second call with
                        // CODE_BAD_ANSWER.
                        if (callback != null)
                            callback.onResponse(code, msg, status);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        if (callback != null)
                            callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, null);
                    }
                }
                else
                {
                    if (callback != null)
                        callback.onResponse(code, msg, null);
                }
            }
        }, 10);
    }

    /**
     * Partial update for setStatus. A field left at its constructor value (-1 or the empty string)
     * is omitted from the request, so only the fields the caller sets are sent.
     */
    public static class StatusUpdate {
        public int timeEnable;
        public String startTime;
        public String endTime;
        public int sendTime;
        public int sendEnable;
        public StatusUpdate()
        {
            // -1 is the sentinel for "not set". Any value of 0 or above, including 0, is sent.
            timeEnable = -1;
            startTime = "";
            endTime = "";
            sendTime = -1;
            sendEnable = -1;
        }
    }
    /**
     * On CODE_OK the callback receives the reply's integer result as obj, and otherwise null. If
     * building the body or sending throws, the exception is printed and the callback is never
     * called.
     */
    public void setStatus(StatusUpdate statusUpdate, final IResponseCallback callback)
    {
        try {
            JSONObject json = new JSONObject();
            if (statusUpdate.timeEnable >= 0)
                json.put("timeenable", statusUpdate.timeEnable);
            // Start and end are sent as a pair. If either is null or empty, neither key is sent,
            // so a non-empty startTime with an empty endTime sends no time range at all.
            if (
                    statusUpdate.startTime != null &&
                            ! statusUpdate.startTime.isEmpty() &&
                            statusUpdate.endTime != null &&
                            ! statusUpdate.endTime.isEmpty()
            )
            {
                json.put("timestart", statusUpdate.startTime);
                json.put("timeend", statusUpdate.endTime);
            }
            if (statusUpdate.sendTime >= 0)
                json.put("sendtime", statusUpdate.sendTime);
            if (statusUpdate.sendEnable >= 0)
                json.put("sendenable", statusUpdate.sendEnable);

            // Example: a StatusUpdate with only sendEnable set to 1 produces the body
            // {"sendenable":1}.
            imMgr.sendRequest("sendpool.setstatus", json.toString(), new AliIMMgr.IIMSendMsgCallback() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == AliIMMgr.CODE_OK)
                    {
                        try {
                            JSONObject json = new JSONObject(data);
                            int ret = json.getInt("result");
                            // Each listed result value shows a fixed toast before the callback
                            // runs, and any other value, such as a positive one, shows none. The
                            // toasts appear even when callback is null.
                            switch (ret)
                            {
                                case 0:
                                    CustomToastUtil.getInstance().show("设置失败");
                                    break;
                                case -1:
                                    CustomToastUtil.getInstance().show("PC端时间范围设置错误");
                                    break;
                                case -10:
                                    CustomToastUtil.getInstance().show("电脑端未登录淘宝");
                                    break;
                                case -11:
                                    CustomToastUtil.getInstance().show("电脑端没有选择发送群");
                                    break;
                                case -12:
                                    CustomToastUtil.getInstance().show("不在自动发送可发送时间内");
                                    break;
                                case -13:
                                    CustomToastUtil.getInstance().show("PC端发送池为空");
                                    break;
                            }
                            // The callback gets ret with code still CODE_OK, even when ret is one
                            // of the failure values above. Callers must read ret to tell success
                            // from failure.
                            if (callback != null)
                                callback.onResponse(code, msg, ret);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            if (callback != null)
                                callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                            callback.onResponse(code, msg, null);
                    }
                }
            }, 10);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Every field is kept as a string, including prices and counts. addRecord sends every field
     * except id, and getData fills only the fields it reads from each item.
     */
    public static class PoolRecord
    {
        public String id;
        public String dataFrom;
        public String pdtId;
        public String pdtAddr;
        public String pdtTitle;
        public String pdtDesc;
        public String pdtPic;
        public String pdtPrice;
        public String pdtBuy;
        public String pdtTmall;
        public String pdtSell;
        public String pdtScore;
        public String pdtMian;
        public String cpnAddr;
        public String cpnPrice;
        public String cpnLeft;
        public String cpnDesc;
        public String cpnEnd;
        public String cmsRate;
        public String cmsIncome;
    }
    /**
     * amount and reqNum are copied from the reply as given. items holds one PoolRecord per element
     * of the reply's items array, in reply order.
     */
    public static class SendPoolData
    {
        public int amount;
        public int reqNum;
        public List<PoolRecord> items;
    }
    /**
     * Both values are sent as lastid and num exactly as given, with no checks.
     */
    public static class DataRequest
    {
        public int lastId;
        public int num;
    }
    /**
     * On CODE_OK the callback receives a SendPoolData, and otherwise null. A null request throws
     * inside the outer try, where it is only printed, so the callback is never called.
     */
    public void getData(DataRequest request, final IResponseCallback callback)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("lastid", request.lastId);
            json.put("num", request.num);
            imMgr.sendRequest("sendpool.getdata", json.toString(), new AliIMMgr.IIMSendMsgCallback() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == AliIMMgr.CODE_OK)
                    {
                        try {
                            SendPoolData sendPoolData = new SendPoolData();
                            JSONObject json = new JSONObject(data);
                            sendPoolData.amount = json.getInt("amount");
                            sendPoolData.reqNum = json.getInt("reqnum");
                            sendPoolData.items = new ArrayList<>();
                            JSONArray items = json.getJSONArray("items");
                            // An item missing any of the read keys aborts the whole page. The
                            // caller then gets CODE_BAD_ANSWER and none of the items.
                            for (int index = 0; index < items.length(); index++)
                            {
                                PoolRecord record = new PoolRecord();
                                JSONObject item = items.getJSONObject(index);
                                record.id = item.getString("id");
                                record.dataFrom = item.getString("datafrom");
                                record.pdtId = item.getString("pdtid");
                                record.pdtAddr = item.getString("pdtaddr");
                                record.pdtTitle = item.getString("pdttitle");
                                record.pdtPic = item.getString("pdtpic");
                                record.pdtPrice = item.getString("pdtprice");
                                record.pdtBuy = item.getString("pdtbuy");
                                record.pdtTmall = item.getString("pdttmall");
                                record.pdtSell = item.getString("pdtsell");
                                record.pdtScore = item.getString("pdtscore");
                                record.pdtMian = item.getString("pdtmian");
                                record.cpnAddr = item.getString("cpnaddr");
                                record.cpnPrice = item.getString("cpnprice");
                                record.cpnDesc = item.getString("cpndesc");
                                record.cmsRate = item.getString("cmsrate");
                                record.cmsIncome = item.getString("cmsincome");
                                sendPoolData.items.add(record);
                            }
                            if (callback != null)
                                callback.onResponse(code, msg, sendPoolData);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            if (callback != null)
                                callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                            callback.onResponse(code, msg, null);
                    }
                }
            }, 10);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * The fields of record are put as they are, and org.json's put removes a key whose value is
     * null, so null fields are left out of the body. On CODE_OK the callback receives the integer
     * result, and otherwise null.
     */
    public void addRecord(PoolRecord record, final IResponseCallback callback)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("datafrom", record.dataFrom);
            json.put("pdtid", record.pdtId);
            json.put("pdtaddr", record.pdtAddr);
            json.put("pdttitle", record.pdtTitle);
            json.put("pdtdesc", record.pdtDesc);
            json.put("pdtpic", record.pdtPic);
            json.put("pdtprice", record.pdtPrice);
            json.put("pdtbuy", record.pdtBuy);
            json.put("pdttmall", record.pdtTmall);
            json.put("pdtsell", record.pdtSell);
            json.put("pdtscore", record.pdtScore);
            json.put("pdtmian", record.pdtMian);
            json.put("cpnaddr", record.cpnAddr);
            json.put("cpnprice", record.cpnPrice);
            json.put("cpnleft", record.cpnLeft);
            json.put("cpndesc", record.cpnDesc);
            json.put("cpnend", record.cpnEnd);
            json.put("cmsrate", record.cmsRate);
            json.put("cmsincome", record.cmsIncome);
            imMgr.sendRequest("sendpool.addrcd", json.toString(), new AliIMMgr.IIMSendMsgCallback() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == AliIMMgr.CODE_OK)
                    {
                        try {
                            JSONObject json = new JSONObject(data);
                            int ret = json.getInt("result");
                            if (callback != null)
                                callback.onResponse(code, msg, ret);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            if (callback != null)
                                callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, null);
                        }
                    }
                    else
                    {
                        if (callback != null)
                            callback.onResponse(code, msg, null);
                    }
                }
            }, 10);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Reply of deleteRecord and topRecord: the server's result code and the rcdid it echoes back.
     */
    public static class RcdResult
    {
        public int result;
        public int rcdId;
    }
    /**
     * With CODE_OK and a parsable reply, obj is an RcdResult. On a parse failure or any other
     * code, obj is the requested rcdId as an Integer, so callers must check the type before
     * casting.
     */
    public void deleteRecord(int rcdId, final IResponseCallback callback)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("rcdid", rcdId);
            imMgr.sendRequest("sendpool.delrcd", json.toString(), new AliIMMgr.IIMSendMsgCallback() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == AliIMMgr.CODE_OK)
                    {
                        try {
                            RcdResult result = new RcdResult();
                            JSONObject json = new JSONObject(data);
                            result.result = json.getInt("result");
                            result.rcdId = json.getInt("rcdid");
                            if (callback != null)
                                callback.onResponse(code, msg, result);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            if (callback != null)
                                callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, rcdId);
                        }
                    }
                    else
                    {
                        if (callback != null)
                            callback.onResponse(code, msg, rcdId);
                    }
                }
            }, 10);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Uses the same request body and the same callback types as deleteRecord, under the
     * sendpool.toprcd command.
     */
    public void topRecord(int rcdId, final IResponseCallback callback)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("rcdid", rcdId);
            imMgr.sendRequest("sendpool.toprcd", json.toString(), new AliIMMgr.IIMSendMsgCallback() {
                @Override
                public void onResponse(int code, String msg, String data) {
                    if (code == AliIMMgr.CODE_OK)
                    {
                        try {
                            RcdResult result = new RcdResult();
                            JSONObject json = new JSONObject(data);
                            result.result = json.getInt("result");
                            result.rcdId = json.getInt("rcdid");
                            if (callback != null)
                                callback.onResponse(code, msg, result);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            if (callback != null)
                                callback.onResponse(AliIMMgr.CODE_BAD_ANSWER, msg, rcdId);
                        }
                    }
                    else
                    {
                        if (callback != null)
                            callback.onResponse(code, msg, rcdId);
                    }
                }
            }, 10);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * obj depends on the method: a SendPoolStatus, an Integer result, a SendPoolData, an
     * RcdResult, or the Integer rcdId. It is null wherever a method has nothing to return for that
     * outcome.
     */
    public interface IResponseCallback
    {
        void onResponse(int code, String msg, Object obj);
    }
}
