/*
 * Stand-in for the Alimama affiliate servers (pub.alimama.com and media.alimama.com), which can't
 * be had here: an HTTPS server on the loopback address that stubs/hosts gives both names. It
 * answers the six requests of the app's ALIAPI.AlimamaReportClient from one member's orders and
 * daily figures in stubs/data/alimama.json, dated relative to today. A request without a
 * _tb_token_ cookie gets the logged-out answer. Its key and certificate come from the key store
 * named by -Djavax.net.ssl.keyStore (made by the build with keytool, see pom.xml).
 */
package com.dalradex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Alimama {
	private static final String NO_LOGIN = "{\"data\":{\"noLogin\":true},\"info\":{\"ok\":false,\"message\":\"nologin\"}}";
	private static final AtomicInteger pvids = new AtomicInteger();
	private static JSONObject data;

	private Alimama() {
	}

	static void start() throws Exception {
		// stubs/hosts sits in stubs/, beside data/.
		File stubs = new File(System.getProperty("jdk.net.hosts.file")).getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(new File(stubs, "data/alimama.json").toPath()), StandardCharsets.UTF_8));

		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("pub.alimama.com"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", Alimama::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		boolean loggedIn = cookie != null && cookie.matches(".*(^|;\\s*)_tb_token_=[^;\\s]+.*");
		try {
			if ("/account/overview.htm".equals(path)) {
				Backend.answer(exchange, "text/html", loggedIn ? overview() : "<html><body>请先登录</body></html>");
			} else if (!loggedIn) {
				Backend.answer(exchange, NO_LOGIN);
			} else if ("/common/getUnionPubContextInfo.json".equals(path)) {
				JSONObject member = new JSONObject(data.getJSONObject("member").toString());
				member.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
				Backend.answer(exchange, new JSONObject().put("data", member).toString());
			} else if ("/common/adzone/adzoneManage.json".equals(path)) {
				Backend.answer(exchange, adzones(Backend.params(exchange), exchange).toString());
			} else if ("/report/getTbkPaymentDetails.json".equals(path)) {
				Backend.answer(exchange, paymentDetails(Backend.params(exchange)).toString());
			} else if ("/report/mediaRpt.json".equals(path)) {
				Backend.answer(exchange, mediaReport(Backend.params(exchange)).toString());
			} else if ("/overview/unionaccountinfo.json".equals(path)) {
				Backend.answer(exchange, accountInfo().toString());
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The overview page: its bx-config carries the balance, the income of the settled orders. */
	private static String overview() throws JSONException {
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		JSONArray orders = data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (order.getInt("payStatus") == 3) {
				balance = balance.add(new BigDecimal(order.getString("tkPubShareFeeString")));
			}
		}
		return "<html><body><div id=\"account\" bx-name=\"account-overview\"\n"
				+ "  bx-config=\"{amount: " + balance.toPlainString() + ", memberid: "
				+ data.getJSONObject("member").getInt("memberid") + "}\"></div></body></html>";
	}

	private static JSONObject adzones(Map<String, String> params, HttpExchange exchange) throws JSONException {
		JSONArray all = new JSONArray();
		JSONArray zones = data.getJSONArray("adzones");
		for (int i = 0; i < zones.length(); i++) {
			JSONObject zone = new JSONObject(zones.getJSONObject(i).toString());
			zone.put("memberid", data.getJSONObject("member").getInt("memberid"));
			all.put(zone);
		}
		String pvid = "10_" + exchange.getRemoteAddress().getAddress().getHostAddress() + "_"
				+ pvids.incrementAndGet() + "_" + System.currentTimeMillis();
		return new JSONObject().put("info", new JSONObject().put("ok", true).put("pvid", pvid))
				.put("data", new JSONObject().put("pagelist", page(all, params)));
	}

	/** The orders created between startTime and endTime, newest first, one page of them. */
	private static JSONObject paymentDetails(Map<String, String> params) throws JSONException {
		LocalDate start = date(params.get("startTime"));
		LocalDate end = date(params.get("endTime"));
		List<JSONObject> found = new ArrayList<>();
		JSONArray orders = data.getJSONArray("orders");
		for (int i = 0; start != null && end != null && i < orders.length(); i++) {
			JSONObject order = new JSONObject(orders.getJSONObject(i).toString());
			String created = when(order.remove("created").toString());
			order.put("createTime", created);
			order.put("earningTime", when(order.remove("earned").toString()));
			LocalDate day = LocalDate.parse(created.substring(0, 10));
			if (!day.isBefore(start) && !day.isAfter(end)) {
				found.add(order);
			}
		}
		found.sort(Comparator.comparing((JSONObject o) -> o.optString("createTime")).reversed());
		return new JSONObject().put("data", new JSONObject().put("paymentList", page(new JSONArray(found), params)));
	}

	/** One row a day from startTime to endTime, oldest first; a day missing from the data is all zero. */
	private static JSONObject mediaReport(Map<String, String> params) throws JSONException {
		LocalDate start = date(params.get("startTime"));
		LocalDate end = date(params.get("endTime"));
		JSONArray rows = new JSONArray();
		for (LocalDate day = start; start != null && end != null && !day.isAfter(end); day = day.plusDays(1)) {
			JSONArray values = day(day);
			JSONArray fields = data.getJSONArray("dayFields");
			JSONObject row = new JSONObject().put("thedate", day.toString());
			for (int i = 1; i < fields.length(); i++) {
				row.put(fields.getString(i), values == null ? 0 : values.get(i));
			}
			rows.put(row);
		}
		return new JSONObject().put("data", new JSONObject().put("datas", rows));
	}

	/** Estimated income of this month, of last month and of yesterday, summed from the days. */
	private static JSONObject accountInfo() throws JSONException {
		LocalDate today = LocalDate.now();
		YearMonth month = YearMonth.from(today);
		BigDecimal current = BigDecimal.ZERO;
		BigDecimal last = BigDecimal.ZERO;
		BigDecimal yesterday = BigDecimal.ZERO;
		JSONArray days = data.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			JSONArray values = days.getJSONArray(i);
			LocalDate day = today.minusDays(values.getInt(0));
			BigDecimal income = new BigDecimal(values.get(4).toString());
			if (YearMonth.from(day).equals(month)) {
				current = current.add(income);
			} else if (YearMonth.from(day).equals(month.minusMonths(1))) {
				last = last.add(income);
			}
			if (values.getInt(0) == 1) {
				yesterday = yesterday.add(income);
			}
		}
		return new JSONObject().put("data", new JSONObject().put("curMonthTotal", current)
				.put("lastMonthTotal", last).put("yesterdayTotal", yesterday));
	}

	private static JSONArray day(LocalDate date) throws JSONException {
		JSONArray days = data.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			if (LocalDate.now().minusDays(days.getJSONArray(i).getInt(0)).equals(date)) {
				return days.getJSONArray(i);
			}
		}
		return null;
	}

	/** "N hh:mm:ss", N days ago, as "yyyy-MM-dd hh:mm:ss"; "" stays "". */
	private static String when(String relative) {
		if (relative.isEmpty()) {
			return "";
		}
		String[] parts = relative.split(" ");
		return LocalDate.now().minusDays(Integer.parseInt(parts[0])) + " " + parts[1];
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The rows of page toPage (from 1) of perPageSize rows each. */
	private static JSONArray page(JSONArray all, Map<String, String> params) throws JSONException {
		int toPage = number(params.get("toPage"), 1);
		int size = number(params.get("perPageSize"), 40);
		JSONArray page = new JSONArray();
		for (int i = (toPage - 1) * size; toPage > 0 && i >= 0 && i < all.length() && i < toPage * size; i++) {
			page.put(all.get(i));
		}
		return page;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
