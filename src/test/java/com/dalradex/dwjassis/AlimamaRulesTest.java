package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dalradex.dwjassis.ALIAPI.AlimamaReportClient;
import com.dalradex.dwjassis.product.AliLoginManager;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.utils.DateUtil;
import com.dalradex.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The rules the report and the login rest on, against the Alimama stand-in and its data file. */
@RunWith(RobolectricTestRunner.class)
public class AlimamaRulesTest {
	static final String TOKEN = "_tb_token_=e8b3a1f0c2d4";

	@Before
	public void startStandIns() {
		StandIns.start();
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** Sets the login cookies that the web view keeps after a Taobao login. */
	static void logIn() {
		for (String host : new String[]{"https://pub.alimama.com", "https://media.alimama.com"}) {
			CookieManager.getInstance().setCookie(host, "cna=Yx1bEp2wGmQCAXWq");
			CookieManager.getInstance().setCookie(host, TOKEN);
		}
	}

	/** Runs a blocking client call off the main thread while the main looper delivers its answer. */
	static <T> T offMain(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		TestApp.idleUntil(task::isDone);
		return task.get();
	}

	@Test
	public void amountIsRawTextAndLoggedOutAnswersLeaveResultsUnchanged() throws Exception {
		assertNull(offMain(AlimamaReportClient::getAccountAmount));
		AliModel.IncomeReport report = new AliModel.IncomeReport();
		report.curMonthTotal = "kept";
		assertFalse(offMain(() -> AlimamaReportClient.fetchUnionAccountInfo(TOKEN, report)));
		assertEquals("kept", report.curMonthTotal);
		assertNull(report.lastMonthTotal);
		AliModel.QueryParams params = new AliModel.QueryParams();
		assertFalse(offMain(() -> AlimamaReportClient.checkLoginStatus(params)));
		assertNull(params.nick);

		logIn();
		// The settled orders' income, as the page writes it: trailing zero kept.
		assertEquals("36.95", offMain(AlimamaReportClient::getAccountAmount));
		assertTrue(offMain(() -> AlimamaReportClient.fetchUnionAccountInfo(TOKEN, report)));
		assertEquals("2.23", report.yesterdayTotal);
	}

	@Test
	public void paymentRowsFollowTheDateRangeAndStopAtABadRow() throws Exception {
		logIn();
		String today = DateUtil.getDateBefore(0);
		List<AliModel.OrderItem> todays = new ArrayList<>();
		assertTrue(offMain(() -> AlimamaReportClient.fetchPaymentDetails(today, today, TOKEN, 1, todays)));
		assertEquals(4, todays.size());
		assertTrue(todays.get(0).createTime.startsWith(today + " 16:48"));
		assertEquals("19.80", todays.get(0).totalAlipayFee);
		// Item and order ids past the int range come whole.
		assertEquals("539981274561", todays.get(0).auctionId);
		assertEquals("120035340118447265", todays.get(0).taobaoTradeParentId);

		// Twelve days back an order comes without its auctionUrl: the eight newer rows stay.
		List<AliModel.OrderItem> month = new ArrayList<>();
		assertTrue(offMain(() -> AlimamaReportClient.fetchPaymentDetails(DateUtil.getDateBefore(30), today, TOKEN, 1, month)));
		assertEquals(8, month.size());
		assertEquals("559934120", month.get(7).auctionId);
		assertEquals("", month.get(7).earningTime);
	}

	@Test
	public void tokenIsTheNamedPairOfTheCookieString() {
		AliLoginManager login = AliLoginManager.getInstance();
		CookieManager.getInstance().setCookie("http://pub.alimama.com", "a=1");
		CookieManager.getInstance().setCookie("http://pub.alimama.com", "_tb_token_=xyz");
		CookieManager.getInstance().setCookie("http://pub.alimama.com", "b=2");
		assertTrue(login.readTokenFromCookie());
		assertEquals("_tb_token_=xyz", login.getToken());

		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().setCookie("http://pub.alimama.com", "a=1");
		assertFalse(login.readTokenFromCookie());
		assertEquals("_tb_token_=xyz", login.getToken());

		CookieManager.getInstance().setCookie("http://pub.alimama.com", "_tb_token_=last");
		assertTrue(login.readTokenFromCookie());
		assertEquals("_tb_token_=last", login.getToken());
	}
}
