/*
 * Checks the product lists against the products in stubs/data/goods.json, which the lists must
 * show in file order or a sorted copy of it: the home rows, paging by 20, pull-to-refresh,
 * category and sort reloads, the ranking templates and the details page. The static helpers read
 * the expected products, jump past login, and lay rows of a list's RecyclerView out so their
 * TextViews can be read; SearchTest and SendPoolTest reuse them. The home list's adapter position
 * 0 is a header row, so its items are read from position 1, while template lists start at 0.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.listview.ProductListView;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.query.ProductQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {
	@Before
	public void defaultQuery() {
		// ProductQuery.getInstance() hands back one shared object, so the category and sort are
		// reset before every test; otherwise the last click of an earlier test would decide which
		// products the first page holds.
		ProductQuery.getInstance().setDefaultCategory("all");
		ProductQuery.getInstance().setDefaultSort("default");
	}

	/** The stand-in's products of list type, in file order, that match the filter. */
	static List<JSONObject> goods(int type, String category) throws Exception {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/goods.json")), StandardCharsets.UTF_8));
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			// The regex matches the type as a whole number anywhere in the serialized types array,
			// so type 1 matches [1,3] but not [13]; a null category keeps every category.
			if (p.getJSONArray("types").toString().matches(".*\\b" + type + "\\b.*")
					&& (category == null || category.equals(p.getString("category")))) {
				found.add(p);
			}
		}
		return found;
	}

	static MainActivity startBehindLogin() {
		MainActivity activity = TestApp.start();
		// Reaches the main view by telling the navigator that login succeeded, without filling in
		// the login form.
		ViewNavigator.getInstance().showLoginSucceed();
		return activity;
	}

	static ProductListView homeList(MainActivity activity) {
		TestApp.idleUntil(() -> activity.findViewById(R.id.frame_container) != null);
		// Waits for the home container to exist, then takes its first child, which the cast
		// requires to be a ProductListView.
		return (ProductListView) ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildAt(0);
	}

	static RecyclerView recycler(View list) {
		return (RecyclerView) list.findViewById(R.id.list_page);
	}

	/** Lays the list out at the position and returns that row. */
	static View row(ProductListView list, int position) {
		RecyclerView rv = recycler(list);
		// Scrolling only asks for a layout; the row's holder exists once the looper has run it,
		// which the wait covers, and rows far off screen would otherwise give a null holder.
		rv.scrollToPosition(position);
		TestApp.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The titles of the list's rows from the first item row on. */
	static List<String> titles(ProductListView list, int first) {
		List<String> titles = new ArrayList<>();
		// The item count is read on each pass and each row is scrolled into view before reading,
		// so a list longer than the screen is read in full.
		for (int i = first; i < recycler(list).getAdapter().getItemCount(); i++) {
			titles.add(text(row(list, i), R.id.list_item_title));
		}
		return titles;
	}

	static List<String> titlesOf(List<JSONObject> products, int count) throws Exception {
		List<String> titles = new ArrayList<>();
		// Stops at count or at the end of the products, whichever comes first, so asking for 20 of
		// a 6-product category gives 6 titles.
		for (int i = 0; i < count && i < products.size(); i++) {
			titles.add(products.get(i).getString("pdttitle"));
		}
		return titles;
	}

	/** A finger put down at y and moved by dy in steps, then lifted. */
	static void drag(View view, float y, float dy) {
		// Every event shares the down time t; the ten moves come 10 ms apart and reach y + dy in
		// equal steps, so y 300 and dy -250 take the finger from 300 to 50, a push upward.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	@Test
	public void homePageLoadsPagesReloadsByCategoryAndSortAndOpensDetails() throws Exception {
		MainActivity activity = startBehindLogin();
		ProductListView list = homeList(activity);
		TestApp.idleUntil(() -> list.size() == 20);
		List<JSONObject> home = goods(1, null);
		JSONObject first = home.get(0);
		View row = row(list, 1);
		assertEquals(first.getString("pdttitle"), text(row, R.id.list_item_title));
		// Expected texts are built with the row's formats: the coupon price with no decimals and
		// the sale price with two, so a pdtbuy of 9.9 shows as ￥9.90.
		assertEquals(String.format("券%.0f元", first.getDouble("cpnprice")), text(row, R.id.list_item_cpn_price));
		assertEquals(String.format("￥%.2f", first.getDouble("pdtbuy")), text(row, R.id.list_item_sale_price));
		assertEquals(first.getString("pdtprice"), text(row, R.id.list_item_org_price));
		assertEquals("佣金" + first.getString("cmsrate") + "%", text(row, R.id.list_item_rate));
		assertEquals("月销:" + first.getString("pdtsell"), text(row, R.id.list_item_sale_num));
		// The shop icon depends only on whether pdttmall is the string "0".
		assertEquals(first.getString("pdttmall").equals("0") ? R.mipmap.taobao_ico : R.mipmap.tmall_ico,
				shadowOf(row.findViewById(R.id.list_item_tmall_ico).getBackground()).getCreatedFromResId());

		// Pushing up at the end loads the next 20, pulling down at the top starts again.
		row(list, 20);
		// Row 20 is the last of the first 20 items because the header takes position 0, so this
		// drag pushes up from the end of the list.
		drag(list, 300, -250);
		TestApp.idleUntil(() -> list.size() == 40);
		assertEquals(titlesOf(home, 40), titles(list, 1));
		// Row 0 brings the header back so the downward drag starts at the top; the refresh is seen
		// running before it is awaited, and afterwards only the first page of 20 remains.
		row(list, 0);
		drag(list, 50, 250);
		assertTrue(list.isRefreshing());
		TestApp.idleUntil(() -> !list.isRefreshing());
		assertEquals(20, list.size());

		List<JSONObject> women = goods(1, "nvz");
		activity.findViewById(R.id.btn_tool_bar_data_nz).performClick();
		// Waiting for the whole category and comparing 20 titles agree only while that category
		// has at most 20 products in the file.
		TestApp.idleUntil(() -> list.size() == women.size());
		assertEquals(titlesOf(women, 20), titles(list, 1));

		// Picking sales from the sort menu relabels the sort button and reloads; each month-sales
		// count read below must be no greater than the one before, and starting from
		// Integer.MAX_VALUE lets the first pass.
		activity.findViewById(R.id.btn_tool_bar_data_sort).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_page_data_sort_menu).getVisibility());
		activity.findViewById(R.id.btn_data_order_menu_sale).performClick();
		assertEquals("销量", text(activity.findViewById(R.id.home_page_tool_bar_data), R.id.btn_tool_bar_data_sort));
		TestApp.idleUntil(() -> list.size() > 0);
		List<String> sales = new ArrayList<>();
		for (int i = 1; i <= list.size(); i++) {
			sales.add(text(row(list, i), R.id.list_item_sale_num));
		}
		int last = Integer.MAX_VALUE;
		for (String s : sales) {
			int n = Integer.parseInt(s.substring("月销:".length()));
			assertTrue(sales.toString(), n <= last);
			last = n;
		}

		// Clicking the first item row opens details for that same product, matched by title.
		row(list, 1).performClick();
		assertTrue(TestApp.shown(activity, R.id.product_details_view));
		assertEquals(text(row(list, 1), R.id.list_item_title), text(activity, R.id.txt_product_details_title));
	}

	@Test
	public void detailsShowEveryFieldOfTheTappedItemAndBackReturns() throws Exception {
		MainActivity activity = startBehindLogin();
		ProductListView list = homeList(activity);
		TestApp.idleUntil(() -> list.size() == 20);
		// The third product in file order sits at adapter row 3 because of the header.
		JSONObject item = goods(1, null).get(2);
		row(list, 3).performClick();
		assertTrue(TestApp.shown(activity, R.id.product_details_view));
		assertEquals(item.getString("pdttitle"), text(activity, R.id.txt_product_details_title));
		// Unlike the list rows, the details page shows the file's strings without reformatting the
		// prices.
		assertEquals("券后价: ¥" + item.getString("pdtbuy"), text(activity, R.id.txt_product_details_price));
		assertEquals("¥" + item.getString("pdtprice"), text(activity, R.id.txt_product_details_org_price));
		assertEquals("月销: " + item.getString("pdtsell"), text(activity, R.id.txt_product_details_sale));
		assertEquals("评分: " + item.getString("pdtscore"), text(activity, R.id.txt_product_details_org_cent));
		assertEquals("券" + item.getString("cpnprice") + "元", text(activity, R.id.txt_product_details_quan_price));
		assertEquals("剩余: " + item.getString("cpnleft") + "/" + item.getString("cpnamount"), text(activity, R.id.txt_product_details_last_quan));
		assertEquals("佣金: " + item.getString("cmsrate") + "%", text(activity, R.id.txt_product_details_rate));
		assertEquals(item.getString("pdttmall").equals("0") ? R.mipmap.taobao_ico : R.mipmap.tmall_ico,
				shadowOf(activity.findViewById(R.id.product_details_tmall_pic).getBackground()).getCreatedFromResId());

		activity.findViewById(R.id.btn_product_details_back).performClick();
		assertTrue(TestApp.shown(activity, R.id.main_view));
		assertFalse(TestApp.shown(activity, R.id.product_details_view));
	}

	@Test
	public void rankingButtonsOpenTheTemplateWithTitleAndListOfTheirType() throws Exception {
		MainActivity activity = startBehindLogin();
		ProductListView home = homeList(activity);
		TestApp.idleUntil(() -> home.size() == 20);
		View template = activity.findViewById(R.id.product_list_Imp_view);
		ProductListView list = (ProductListView) template.findViewById(R.id.template_list_ctrl);
		// Each entry holds the button id, the expected toolbar title and the product type whose
		// first 20 products the template list must show, read from position 0 since templates have
		// no header.
		Object[][] buttons = {{R.id.btn_home_page_jingxuan, "精选商品", 3}, {R.id.btn_home_page_shishi, "实时销量榜", 5},
				{R.id.btn_home_page_zuori, "昨日销量榜", 4}};
		for (Object[] button : buttons) {
			// The ranking buttons live in the home list's header row, so row 0 is laid out again
			// before each click.
			row(home, 0).findViewById((Integer) button[0]).performClick();
			assertTrue(TestApp.shown(activity, R.id.product_list_Imp_view));
			assertEquals(button[1], text(template, R.id.txt_toolbar_title));
			List<String> expected = titlesOf(goods((Integer) button[2], null), 20);
			TestApp.idleUntil(() -> list.size() == expected.size());
			assertEquals(expected, titles(list, 0));
			template.findViewById(R.id.btn_toolbar_back).performClick();
			assertTrue(TestApp.shown(activity, R.id.main_view));
		}
	}

	@Test
	public void eachListPagesBy20FromWhatItShowsUntilTheEnd() throws Exception {
		MainActivity activity = startBehindLogin();
		ProductListView home = homeList(activity);
		TestApp.idleUntil(() -> home.size() == 20);
		List<JSONObject> all = goods(1, null);
		// The bound grows by 20 but stops at the product count: with 47 products the list is
		// pushed at 20 and 40, and the waits are for 40 and then 47.
		for (int size = 20; size < all.size(); size = Math.min(size + 20, all.size())) {
			row(home, size);
			drag(home, 300, -250);
			int next = Math.min(size + 20, all.size());
			TestApp.idleUntil(() -> home.size() == next);
		}
		assertEquals(titlesOf(all, all.size()), titles(home, 1));
		row(home, all.size());
		// A further push at the last row adds nothing and only raises the end-of-data toast.
		drag(home, 300, -250);
		TestApp.idleUntilToast("全部数据加载完成");
		assertEquals(all.size(), home.size());
		// removeItem takes the index of a product: the header row stays above it.
		String second = text(row(home, 2), R.id.list_item_title);
		home.removeItem(0);
		assertEquals(all.size() - 1, home.size());
		@SuppressWarnings("unchecked")
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler(home).getAdapter();
		// Binding a fresh holder reads what the adapter now holds at position 1 without waiting
		// for a layout; after removing product 0 it must be the title that position 2 showed
		// before.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler(home), adapter.getItemViewType(1));
		adapter.bindViewHolder(holder, 1);
		assertEquals(second, text(holder.itemView, R.id.list_item_title));

		// showProductList(1) opens the template with type 3 products; having no header, its 20th
		// item is at row 19.
		ViewNavigator.getInstance().showProductList(1);
		ProductListView featured = (ProductListView) activity.findViewById(R.id.product_list_Imp_view).findViewById(R.id.template_list_ctrl);
		List<JSONObject> type3 = goods(3, null);
		TestApp.idleUntil(() -> featured.size() == 20);
		row(featured, 19);
		drag(featured, 300, -250);
		TestApp.idleUntil(() -> featured.size() == type3.size());
		assertEquals(titlesOf(type3, type3.size()), titles(featured, 0));
	}

	@Test
	public void sortMenuAndCategoryBarSendTheirKeys() throws Exception {
		MainActivity activity = startBehindLogin();
		ProductListView list = homeList(activity);
		TestApp.idleUntil(() -> list.size() == 20);
		// Each entry gives the button, the field to order by and the direction, -1 descending and
		// 1 ascending, with null keeping file order. List.sort is stable, so products with equal
		// values keep their file order.
		Object[][] sorts = {{R.id.btn_data_order_menu_sale, "pdtsell", -1}, {R.id.btn_data_order_menu_cent, "pdtscore", -1},
				{R.id.btn_data_order_menu_quan, "cpnprice", -1}, {R.id.btn_data_order_menu_rate, "cmsrate", -1},
				{R.id.btn_data_order_menu_pdtbuy, "pdtbuy", 1}, {R.id.btn_data_order_menu_default, null, 0}};
		for (Object[] sort : sorts) {
			List<JSONObject> expected = goods(1, null);
			if (sort[1] != null) {
				expected.sort((a, b) -> (Integer) sort[2] * Double.compare(a.optDouble((String) sort[1]), b.optDouble((String) sort[1])));
			}
			activity.findViewById((Integer) sort[0]).performClick();
			TestApp.idleUntil(() -> list.size() == 20);
			assertEquals(titlesOf(expected, 20), titles(list, 1));
		}
		// Each category button is paired with the category string its products must carry; the
		// last maps to null and so expects every product.
		Object[][] categories = {{R.id.btn_tool_bar_data_naz, "naz"}, {R.id.btn_tool_bar_data_hzp, "hzp"},
				{R.id.btn_tool_bar_data_myyp, "my"}, {R.id.btn_tool_bar_data_ny, "ny"}, {R.id.btn_tool_bar_data_jj, "jj"},
				{R.id.btn_tool_bar_data_xbfx, "xbps"}, {R.id.btn_tool_bar_data_mx, "ms"}, {R.id.btn_tool_bar_data_wtcp, "wtcp"},
				{R.id.btn_tool_bar_data_smjd, "smjd"}, {R.id.btn_tool_bar_data_other, "other"}, {R.id.btn_tool_bar_data_all, null}};
		for (Object[] category : categories) {
			List<String> expected = titlesOf(goods(1, (String) category[1]), 20);
			activity.findViewById((Integer) category[0]).performClick();
			// Waiting for the expected size works because titlesOf caps it at 20, one page.
			TestApp.idleUntil(() -> list.size() == expected.size());
			assertEquals(expected, titles(list, 1));
		}
	}

	static String text(MainActivity activity, int id) {
		// Same as the View overload, for ids looked up across the whole activity.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
