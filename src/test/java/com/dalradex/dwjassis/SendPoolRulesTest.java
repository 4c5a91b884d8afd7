/*
 * Checks how AliIMSendPoolMgr builds requests and parses answers against a canned IM, and the
 * result codes of AliIMMgr itself against PcClient and IMService. Each result lands in got as the
 * code followed by the parsed object, cleared first so an assertion sees only the latest callback.
 * Status and data answers must carry every field or the callback gets -5 and no object, and an IM
 * error code such as -3 reaches the callback as it is.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.mobileim.IMService;
import com.dalradex.dwjassis.ALIAPI.AliIMMgr;
import com.dalradex.dwjassis.ALIAPI.AliIMSendPoolMgr;
import com.dalradex.standin.PcClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the send pool jobs rest on: what AliIMSendPoolMgr reads and sends, and AliIMMgr's codes. */
@RunWith(RobolectricTestRunner.class)
public class SendPoolRulesTest {
	/** An IM that answers every request at once with the code and data it is given. */
	private static class CannedIM extends AliIMMgr {
		int code;
		String answer;
		String cmd;
		String data;

		@Override
		public void sendRequest(String cmd, String data, IIMSendMsgCallback callback, int timeoutSeconds) {
			this.cmd = cmd;
			this.data = data;
			callback.onResponse(code, "msg", answer);
		}
	}

	private final CannedIM im = new CannedIM();
	private final AliIMSendPoolMgr pool = new AliIMSendPoolMgr(im);
	private final List<Object> got = new ArrayList<>();
	/**
	 * Keeps only the latest code and object, cleared on each callback.
	 */
	private final AliIMSendPoolMgr.IResponseCallback into = (code, msg, obj) -> {
		got.clear();
		got.add(code);
		got.add(obj);
	};

	@Test
	public void statusAndDataParseFullyOrGiveMinus5() {
		// The answers use single quotes, which org.json's lenient parser accepts.
		String status = "{'timeenable':2,'timestart':'08:00','timeend':'22:00','sendtime':5,'sendenable':0,"
				+ "'records':3,'qqgroup':['q1','q2'],'wxgroup':[]";
		im.answer = status + ",'aliusername':'shop'}";
		pool.getStatus(into);
		AliIMSendPoolMgr.SendPoolStatus parsed = (AliIMSendPoolMgr.SendPoolStatus) got.get(1);
		assertEquals("sendpool.getstatus", im.cmd);
		// timeenable 2 is read as true and sendenable 0 as false.
		assertTrue(parsed.timeEnable);
		assertFalse(parsed.sendEnable);
		assertEquals(3, parsed.records);
		assertEquals(Arrays.asList("q1", "q2"), parsed.qqGroups);
		assertEquals(Collections.emptyList(), parsed.wxGroups);
		assertEquals("shop", parsed.aliUsername);

		// Leaving out only aliusername makes the whole parse fail with -5 and a null object.
		im.answer = status + "}";
		pool.getStatus(into);
		assertEquals(Arrays.asList(-5, null), got);

		AliIMSendPoolMgr.DataRequest request = new AliIMSendPoolMgr.DataRequest();
		request.lastId = 7;
		request.num = 10;
		String item = "{'id':8,'datafrom':'','pdtid':'p','pdtaddr':'a','pdttitle':'t','pdtpic':'u','pdtprice':'2',"
				+ "'pdtbuy':'1','pdttmall':'0','pdtsell':'3','pdtscore':'4','pdtmian':'0','cpnaddr':'c','cpnprice':'5',"
				+ "'cpndesc':'d','cmsrate':'6'";
		im.answer = "{'amount':9,'reqnum':10,'items':[" + item + ",'cmsincome':'7'}]}";
		pool.getData(request, into);
		// The request body holds only lastid and num, serialized exactly as this string.
		assertEquals("{\"lastid\":7,\"num\":10}", im.data);
		AliIMSendPoolMgr.SendPoolData data = (AliIMSendPoolMgr.SendPoolData) got.get(1);
		assertEquals(9, data.amount);
		assertEquals("8", data.items.get(0).id);
		assertEquals("t", data.items.get(0).pdtTitle);
		assertEquals("7", data.items.get(0).cmsIncome);

		// The same item without cmsincome fails the whole answer, not only that item.
		im.answer = "{'amount':9,'reqnum':10,'items':[" + item + "}]}";
		pool.getData(request, into);
		assertEquals(Arrays.asList(-5, null), got);

		// With code -3 getStatus gives no status, while deleteRecord still hands back the id it
		// was asked to delete.
		im.code = -3;
		pool.getStatus(into);
		assertEquals(Arrays.asList(-3, null), got);
		pool.deleteRecord(4, into);
		assertEquals(Arrays.asList(-3, 4), got);
	}

	@Test
	public void setStatusSendsOnlyTheFieldsSetAndToastsTheFailures() throws Exception {
		// The answer's result comes back as the object with code 0, and -13 also posts a toast,
		// which idling the looper lets the test read.
		im.answer = "{'result':-13}";
		AliIMSendPoolMgr.StatusUpdate update = new AliIMSendPoolMgr.StatusUpdate();
		update.sendEnable = 1;
		update.startTime = "09:00";
		pool.setStatus(update, into);
		// The first update's startTime is left out while sendEnable goes in; once endTime is set
		// too, start, end and a sendTime of 0 make three fields, so 0 counts as set.
		assertEquals("{\"sendenable\":1}", im.data);
		assertEquals(Arrays.asList(0, -13), got);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PC端发送池为空", ShadowToast.getTextOfLatestToast());

		update = new AliIMSendPoolMgr.StatusUpdate();
		update.startTime = "09:00";
		update.endTime = "18:00";
		update.sendTime = 0;
		pool.setStatus(update, into);
		JSONObject sent = new JSONObject(im.data);
		assertEquals(3, sent.length());
		assertEquals("18:00", sent.getString("timeend"));
		assertEquals(0, sent.getInt("sendtime"));
	}

	@Test
	public void imGivesMinus4WhileLoggedOutOrDisconnectedAndMinus3WithoutAnswer() {
		// pc is started with the same PC user id the IM logs in with below.
		PcClient pc = PcClient.start("pcRules");
		AliIMMgr im = new AliIMMgr();
		List<String> events = new ArrayList<>();
		int[] code = {1};
		AliIMMgr.IIMSendMsgCallback answer = (c, msg, data) -> code[0] = c;
		// Before any login the request fails at once with -4.
		im.sendRequest("sendpool.getstatus", "", answer, 10);
		assertEquals(-4, code[0]);

		assertTrue(im.login("dwjassis", "mRules", "secret", "pcRules", recorder(events)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("login"), events);

		pc.setOnline(false);
		code[0] = 1;
		im.sendRequest("sendpool.getstatus", "", answer, 10);
		// With the PC offline nothing answers; the 10 second timeout fires only once the clock
		// reaches it, so at 9 s the code is untouched and at 10 s it is -3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, code[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(-3, code[0]);

		pc.setOnline(true);
		code[0] = 1;
		im.sendRequest("sendpool.getstatus", "", answer, 10);
		// Dropping the IM connection while a request waits ends it with -4 and raises the
		// disconnect event; later requests also fail with -4 at once.
		IMService.dropConnection("mRules");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-4, code[0]);
		assertEquals(Arrays.asList("login", "disconnect"), events);
		code[0] = 1;
		im.sendRequest("sendpool.getstatus", "", answer, 10);
		assertEquals(-4, code[0]);
	}

	/**
	 * Records each event by name so the order of the callbacks can be compared.
	 */
	private static AliIMMgr.IIMEventCallback recorder(List<String> events) {
		return new AliIMMgr.IIMEventCallback() {
			public void onIMLoginSuccess() {
				events.add("login");
			}

			public void onIMLoginFail() {
				events.add("fail");
			}

			public void onIMKicked() {
				events.add("kicked");
			}

			public void onIMReLoginSuccess() {
				events.add("relogin");
			}

			public void onIMNetDisconnect() {
				events.add("disconnect");
			}

			public void onIMLogout() {
				events.add("logout");
			}

			public void onIMChkVIPExpire() {
				events.add("expire");
			}
		};
	}
}
