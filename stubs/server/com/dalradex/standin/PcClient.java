/*
 * Stand-in for the PC client, the desktop program of the same account that keeps the send pool and
 * sends its records to the chosen QQ and WeChat groups, which can't be had here. It logs into the
 * IM (the com.alibaba.mobileim stand-in) as the account's pcUserId and answers the phone's requests,
 * texts {"id", "cmd", "data"}, with {"id", "code", "msg", "data"}: sendpool.getstatus, setstatus,
 * getdata, addrcd, delrcd and toprcd; an unknown command gets code -2. It keeps the pool and its
 * status in memory; the public fields are what the PC's own screen shows and sets. Taken offline,
 * it leaves the IM, so requests get no answer.
 */
package com.dalradex.standin;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

public final class PcClient {
	/** The keys of a record that getdata answers with, beside its id. */
	private static final String[] KEYS = {"datafrom", "pdtid", "pdtaddr", "pdttitle", "pdtdesc", "pdtpic",
			"pdtprice", "pdtbuy", "pdttmall", "pdtsell", "pdtscore", "pdtmian", "cpnaddr", "cpnprice", "cpnleft",
			"cpndesc", "cpnend", "cmsrate", "cmsincome"};
	private static final YWIMCore.Callback IGNORE = new YWIMCore.Callback() {
		public void onSuccess() {
		}

		public void onError(int code, String info) {
		}
	};

	/** The records in sending order: each as the phone added it, with the "id" given here. */
	public final List<JSONObject> pool = new ArrayList<>();
	public boolean timeEnable;
	public String timeStart = "08:00";
	public String timeEnd = "22:00";
	/** Minutes between two sends. */
	public int sendTime = 5;
	public boolean sendEnable;
	public final List<String> qqGroups = new ArrayList<>();
	public final List<String> wxGroups = new ArrayList<>();
	/** The Taobao user the PC client is logged in as; empty while it is not. */
	public String aliUsername = "";

	private final String mUserId;
	private YWIMCore mCore;
	private int mLastId;

	private PcClient(String userId) {
		mUserId = userId;
	}

	/** Starts a PC client of an empty pool and logs it into the IM as userId. */
	public static PcClient start(String userId) {
		PcClient pc = new PcClient(userId);
		pc.setOnline(true);
		return pc;
	}

	public void setOnline(boolean online) {
		if (online && mCore == null) {
			mCore = YWAPI.createIMCore(mUserId, "dwjassis");
			mCore.setMessageListener(new YWIMCore.MessageListener() {
				public void onMessage(String fromUserId, String text) {
					answer(fromUserId, text);
				}
			});
			mCore.login("pc", IGNORE);
		} else if (!online && mCore != null) {
			mCore.logout();
			mCore = null;
		}
	}

	/** Puts the record at the end of the pool; returns the id it gets. */
	public int add(JSONObject record) throws JSONException {
		record.put("id", ++mLastId);
		pool.add(record);
		return mLastId;
	}

	private void answer(String fromUserId, String text) {
		try {
			JSONObject request = new JSONObject(text);
			JSONObject answer = new JSONObject().put("id", request.getInt("id"));
			try {
				String data = request.optString("data");
				JSONObject result = handle(request.getString("cmd"), data.isEmpty() ? new JSONObject() : new JSONObject(data));
				if (result == null) {
					answer.put("code", -2).put("msg", "unknown command");
				} else {
					answer.put("code", 0).put("msg", "").put("data", result.toString());
				}
			} catch (JSONException e) {
				answer.put("code", -1).put("msg", "bad request: " + e.getMessage());
			}
			mCore.sendP2PMessage(fromUserId, answer.toString(), IGNORE);
		} catch (JSONException e) {
			// not a request: nothing to answer to
		}
	}

	private JSONObject handle(String cmd, JSONObject args) throws JSONException {
		switch (cmd) {
			case "sendpool.getstatus":
				return new JSONObject().put("timeenable", timeEnable ? 1 : 0).put("timestart", timeStart)
						.put("timeend", timeEnd).put("sendtime", sendTime).put("sendenable", sendEnable ? 1 : 0)
						.put("records", pool.size()).put("qqgroup", new JSONArray(qqGroups))
						.put("wxgroup", new JSONArray(wxGroups)).put("aliusername", aliUsername);
			case "sendpool.setstatus":
				return new JSONObject().put("result", setStatus(args));
			case "sendpool.getdata":
				return getData(args.getInt("lastid"), args.getInt("num"));
			case "sendpool.addrcd":
				add(args);
				return new JSONObject().put("result", 1);
			case "sendpool.delrcd":
			case "sendpool.toprcd": {
				int id = args.getInt("rcdid");
				int index = indexOf(id);
				if (index >= 0) {
					JSONObject record = pool.remove(index);
					if (cmd.equals("sendpool.toprcd")) {
						pool.add(0, record);
					}
				}
				return new JSONObject().put("result", index >= 0 ? 1 : 0).put("rcdid", id);
			}
			default:
				return null;
		}
	}

	private int setStatus(JSONObject args) throws JSONException {
		String start = args.optString("timestart", timeStart);
		String end = args.optString("timeend", timeEnd);
		LocalTime from;
		LocalTime to;
		try {
			from = LocalTime.parse(start);
			to = LocalTime.parse(end);
		} catch (DateTimeParseException e) {
			return -1;
		}
		if (!from.isBefore(to)) {
			return -1;
		}
		timeStart = start;
		timeEnd = end;
		if (args.has("timeenable")) {
			timeEnable = args.getInt("timeenable") != 0;
		}
		if (args.has("sendtime")) {
			sendTime = args.getInt("sendtime");
		}
		if (!args.has("sendenable")) {
			return 1;
		}
		if (args.getInt("sendenable") == 0) {
			sendEnable = false;
			return 1;
		}
		if (pool.isEmpty()) {
			return -13;
		}
		if (qqGroups.isEmpty() && wxGroups.isEmpty()) {
			return -11;
		}
		if (aliUsername.isEmpty()) {
			return -10;
		}
		sendEnable = true;
		LocalTime now = LocalTime.now();
		return timeEnable && (now.isBefore(from) || !now.isBefore(to)) ? -12 : 1;
	}

	/** The num records after the one of id lastId (0: from the first), with the pool's amount. */
	private JSONObject getData(int lastId, int num) throws JSONException {
		int index = indexOf(lastId);
		int from = lastId == 0 ? 0 : index < 0 ? pool.size() : index + 1;
		JSONArray items = new JSONArray();
		for (int i = from; i < pool.size() && items.length() < num; i++) {
			JSONObject record = pool.get(i);
			JSONObject item = new JSONObject().put("id", record.getInt("id"));
			for (String key : KEYS) {
				item.put(key, record.optString(key));
			}
			items.put(item);
		}
		return new JSONObject().put("amount", pool.size()).put("reqnum", num).put("items", items);
	}

	private int indexOf(int id) {
		for (int i = 0; i < pool.size(); i++) {
			if (pool.get(i).optInt("id") == id) {
				return i;
			}
		}
		return -1;
	}
}
