/*
 * Runs the Alimama features through real views. It calls the web view client's page-start callback
 * directly to trigger the cookie login check. It drags the report page to refresh it and compares
 * its labels with totals worked out from the data file. It also loads the Taobao login page and
 * checks how its web view answers a camera request. Login state comes only from the cookies that
 * AlimamaRulesTest.logIn sets, and views built in a test are attached hidden and then shown
 * through ViewNavigator.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliLoginManager;
import com.dalradex.dwjassis.views.AliLoginView;
import com.dalradex.dwjassis.views.ReportPageView;
import com.dalradex.dwjassis.webview.WebViewCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Alimama jobs through the views, against the stand-in and stubs/data/alimama.json. */
@RunWith(RobolectricTestRunner.class)
public class AlimamaReportTest {
	@Test
	public void pageStartOnAlimamaChecksLoginOnlyWithTheCookie() {
		MainActivity activity = TestApp.start();
		// A null callback means the result is not waited on. Starting without cookies makes the
		// first page start count as logged out.
		CookieManager.getInstance().removeAllCookies(null);
		WebViewCore web = new WebViewCore(activity);
		// Taking the client from the shadow lets the test call its callbacks directly, without
		// loading any page.
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.onPageStarted(web, "https://pub.alimama.com/myunion.htm", null);
		AtomicBoolean checked = new AtomicBoolean();
		// A marker task on the same async helper, waited for through the looper, marks the point
		// by which the check's toast would have appeared.
		ThreadHelper.executeAsync(() -> checked.set(true));
		TestApp.idleUntil(checked::get);
		assertNotEquals("登录成功", ShadowToast.getTextOfLatestToast());

		AlimamaRulesTest.logIn();
		client.onPageStarted(web, "https://pub.alimama.com/myunion.htm", null);
		// Once the cookies are set, the same page start reports success and stores the token
		// cookie's name=value pair.
		TestApp.idleUntilToast("登录成功");
		assertEquals(AlimamaRulesTest.TOKEN, AliLoginManager.getInstance().getToken());
	}

	@Test
	public void pullRefreshesTheReportAndDetailsOpenTheOrders() throws Exception {
		MainActivity activity = TestApp.start();
		AlimamaRulesTest.logIn();
		// Reads the token before the page is built, so the page's requests carry it.
		AliLoginManager.getInstance().readTokenFromCookie();
		ViewGroup root = activity.findViewById(R.id.root);
		// Passing root gives the page its layout parameters, while attachToRoot false leaves the
		// adding to the test. It is added GONE with a fresh id so that changeView can show it.
		ReportPageView page = (ReportPageView) LayoutInflater.from(activity).inflate(R.layout.view_report_page, root, false);
		page.setId(View.generateViewId());
		page.setVisibility(View.GONE);
		root.addView(page);
		page.init();
		ViewNavigator.getInstance().changeView(page.getId());
		// The touch coordinates below only land inside the page once it has been laid out.
		TestApp.idleUntil(() -> page.getHeight() > 0);

		long t = SystemClock.uptimeMillis();
		float x = page.getWidth() / 2f;
		// A pull gesture: down at y 20, ten moves of 40 px each 16 ms apart, and up at y 420, for
		// a 400 px drag.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 40, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 420, 0));
		// Refreshing starts on the up event itself, before the looper runs anything.
		assertTrue(page.isRefreshing());
		TestApp.idleUntil(() -> !page.isRefreshing());

		// Month totals are the daily incomes of this and last month; the balance the settled orders'.
		JSONArray days = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/alimama.json").toPath()), "UTF-8")).getJSONArray("days");
		BigDecimal current = BigDecimal.ZERO;
		BigDecimal last = BigDecimal.ZERO;
		for (int i = 0; i < days.length(); i++) {
			YearMonth month = YearMonth.from(LocalDate.now().minusDays(days.getJSONArray(i).getInt(0)));
			BigDecimal income = new BigDecimal(days.getJSONArray(i).get(4).toString());
			current = month.equals(YearMonth.now()) ? current.add(income) : current;
			last = month.equals(YearMonth.now().minusMonths(1)) ? last.add(income) : last;
		}
		assertEquals("36.95", ProductListsTest.text(page, R.id.txt_report_page_account_left));
		// Double.toString sets the expected format, so a total of 12.50 is expected as "12.5".
		assertEquals(Double.toString(current.doubleValue()), ProductListsTest.text(page, R.id.txt_report_page_current_month_income));
		assertEquals(Double.toString(last.doubleValue()), ProductListsTest.text(page, R.id.txt_report_page_last_month_income));
		// Today: clicks from the media report, the rest from today's orders (two paid, two not):
		// the income of all four, the paid ones' included.
		assertDay(page, "8.5", "142", "2", "85.75");
		TextView clicks = page.findViewById(R.id.txt_report_page_click_count);
		// The label must be wide enough to show all three digits without clipping.
		assertTrue(clicks.getWidth() >= clicks.getPaint().measureText("142"));
		// Switching to yesterday and back must restore exactly today's four values.
		page.findViewById(R.id.btn_txt_report_page_show_yestoday).performClick();
		assertDay(page, "2.23", "197", "1", "51.9");
		page.findViewById(R.id.btn_txt_report_page_show_today).performClick();
		assertDay(page, "8.5", "142", "2", "85.75");

		page.findViewById(R.id.txt_report_page_details).performClick();
		View details = activity.findViewById(R.id.dingdan_details_view);
		assertTrue(TestApp.shown(activity, R.id.dingdan_details_view));
		assertEquals("http://h5.m.taobao.com/taokeapp/report/detail.html",
				shadowOf((WebView) details.findViewById(R.id.web_dingdan_details_info)).getLastLoadedUrl());
		details.findViewById(R.id.btn_toolbar_back).performClick();
		assertFalse(TestApp.shown(activity, R.id.dingdan_details_view));
		// Back hides the orders view and leaves the report page visible.
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void aliLoginViewLoadsTheLoginPageAndGoesBack() {
		MainActivity activity = TestApp.start();
		ViewGroup root = activity.findViewById(R.id.root);
		// Built in code with no attributes, then attached hidden with a fresh id, following the
		// same pattern as the report page.
		AliLoginView login = new AliLoginView(activity, null);
		login.setId(View.generateViewId());
		login.setVisibility(View.GONE);
		root.addView(login);
		login.init();
		ViewNavigator.getInstance().changeView(login.getId());
		login.OpenLoginUrl();
		WebView web = login.findViewById(R.id.web_ali_login);
		// The redirect target is URL-encoded inside the login address.
		assertEquals("https://login.m.taobao.com/login.htm?redirectURL=http%3A%2F%2Fwww.alimama.com&loginFrom=wap_alimama",
				shadowOf(web).getLastLoadedUrl());
		// The secure page takes no plain-HTTP content, and its camera request is refused.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		// An array, because the anonymous class can only capture effectively final locals. "none"
		// remains if neither grant nor deny is called.
		String[] answer = {"none"};
		// Calls the chrome client's handler directly with a video-capture request coming from the
		// login page's own origin.
		shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
			public Uri getOrigin() {
				return Uri.parse("https://login.m.taobao.com");
			}

			public String[] getResources() {
				return new String[]{RESOURCE_VIDEO_CAPTURE};
			}

			public void grant(String[] resources) {
				answer[0] = "grant";
			}

			public void deny() {
				answer[0] = "deny";
			}
		});
		assertEquals("deny", answer[0]);

		login.findViewById(R.id.btn_ali_login_back).performClick();
		// Back hides the Taobao login view and returns the app to its own login screen.
		assertEquals(View.GONE, login.getVisibility());
		assertTrue(TestApp.shown(activity, R.id.login_view));
	}

	/**
	 * The arguments are checked in this order: income, click count, number of payments, and amount
	 * paid.
	 */
	private static void assertDay(View page, String income, String clicks, String payments, String paid) {
		assertEquals(income, ProductListsTest.text(page, R.id.txt_report_page_income));
		assertEquals(clicks, ProductListsTest.text(page, R.id.txt_report_page_click_count));
		assertEquals(payments, ProductListsTest.text(page, R.id.txt_report_page_pay_count));
		assertEquals(paid, ProductListsTest.text(page, R.id.txt_report_page_pay_money));
	}
}
