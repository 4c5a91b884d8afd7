/*
 * Stand-in for the goods list of the app's own backend (/goods/list, which SAPI.requestGoodsList
 * asks): it answers from the made-up products of stubs/data/goods.json. A product is in list
 * `type` when its "types" hold it (1 home, 2 search, 3 featured, 4 yesterday's and 5 real-time
 * sales); a keyword keeps the titles that contain it, a category other than "all" keeps the
 * products of that "category"; the sort key orders them and page/itemsPerPage cut the answer.
 */
package com.dalradex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Goods implements HttpHandler {
	private static final String DATA = "stubs/data/goods.json";

	private List<JSONObject> products;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Backend.answer(exchange, list(Backend.params(exchange)).toString());
		} catch (JSONException | RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		}
	}

	private synchronized List<JSONObject> products() throws IOException, JSONException {
		if (products == null) {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
			products = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				products.add(array.getJSONObject(i));
			}
		}
		return products;
	}

	private JSONArray list(Map<String, String> params) throws IOException, JSONException {
		int type = Integer.parseInt(params.get("type"));
		String keyword = params.get("keyword");
		String category = params.get("category");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject product : products()) {
			if (inList(product, type)
					&& (keyword == null || product.getString("pdttitle").contains(keyword))
					&& (category == null || category.equals("all") || category.equals(product.getString("category")))) {
				found.add(product);
			}
		}
		final String sorting = params.get("sorting");
		if (sorting != null && !sorting.equals("default")) {
			// The price after coupon sorts cheapest first; sales, score, coupon and rate highest first.
			final int sign = sorting.equals("pdtbuy") ? 1 : -1;
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return sign * Double.compare(a.optDouble(sorting), b.optDouble(sorting));
				}
			});
		}
		int page = Integer.parseInt(params.get("page"));
		int itemsPerPage = Integer.parseInt(params.get("itemsPerPage"));
		JSONArray answer = new JSONArray();
		for (int i = page; i < found.size() && i < page + itemsPerPage; i++) {
			answer.put(found.get(i));
		}
		return answer;
	}

	private static boolean inList(JSONObject product, int type) throws JSONException {
		JSONArray types = product.getJSONArray("types");
		for (int i = 0; i < types.length(); i++) {
			if (types.getInt(i) == type) {
				return true;
			}
		}
		return false;
	}
}
