/*
 * Runs the send pool features end to end through MainActivity, with a PcClient holding the pool,
 * groups and send switch on the PC side of the IM. Setup logs the IM in with a fixed account and
 * waits for the main view; each test then clicks views and reads both the screen and pc's fields,
 * such as pool and sendEnable, to see that the two agree. Clicks and confirmations idle the main
 * looper at once, and taking the PC offline followed by a 10 second idle is how request timeouts
 * are reached.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.listview.ProductListView;
import com.dalradex.dwjassis.listview.SendPoolListView;
import com.dalradex.dwjassis.manager.AccountManager;
import com.dalradex.dwjassis.manager.RemoteDataManager;
import com.dalradex.dwjassis.manager.ViewNavigator;
import com.dalradex.dwjassis.product.AliModel;
import com.dalradex.dwjassis.serverapi.SAPI;
import com.dalradex.standin.PcClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The send pool jobs, through the views, with the PC client stand-in at the other end of the IM. */
@RunWith(RobolectricTestRunner.class)
public class SendPoolTest {
	private static final String PHONE = "13800000001";
	private MainActivity activity;
	private PcClient pc;

	/** Begins behind the licence check: the IM login that dispatchLogin starts for an account that is not expired. */
	@Before
	public void imLogin() {
		activity = TestApp.start();
		pc = PcClient.start("pc" + PHONE);
		// The account is filled in on the shared AccountManager user, which is where the settings
		// page's greeting takes the username from.
		SAPI.LoginInfo user = AccountManager.getInstance().userInfo;
		user.username = PHONE;
		user.appKey = "dwjassis";
		user.mobileUserId = "m" + PHONE;
		user.mobilePassword = "generated";
		user.pcUserId = "pc" + PHONE;
		// The PC user id given here matches the one pc was started with, pairing the app with pc.
		assertTrue(RemoteDataManager.getInstance().login(user.appKey, user.mobileUserId, user.mobilePassword, user.pcUserId, null));
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.main_view));
	}

	@Test
	public void loginShowsHomeTabSettingsGreetsAndExitLogsOut() {
		assertFalse(TestApp.shown(activity, R.id.login_view));
		assertTrue(((RadioButton) activity.findViewById(R.id.tv_home_page)).isChecked());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());

		click(R.id.tv_settings_page);
		assertEquals("欢迎 " + PHONE, ProductListsTest.text(activity, R.id.txt_settings_page_username));

		click(R.id.btn_settings_page_exit);
		confirm("退出当前账号？");
		assertTrue(TestApp.shown(activity, R.id.login_view));
		assertFalse(TestApp.shown(activity, R.id.main_view));
		int[] code = {0};
		// After logging out the IM refuses requests with -4, as it does before any login.
		RemoteDataManager.getInstance().getStatus((c, msg, obj) -> code[0] = c);
		assertEquals(-4, code[0]);
	}

	@Test
	public void sendPoolTabListsPagesDeletesTopsStartsStopsAndShowsEmptyAndNoPc() throws Exception {
		// Twelve records on the PC give a first page of 10 and a status line that counts all 12.
		for (int i = 1; i <= 12; i++) {
			pc.add(record("item" + i));
		}
		click(R.id.tv_send_pool_page);
		SendPoolListView list = activity.findViewById(R.id.frame_send_pool_normal).findViewById(R.id.template_list_ctrl);
		RecyclerView rows = list.findViewById(R.id.list_page);
		TestApp.idleUntil(() -> list.size() == 10);
		assertEquals("共12条消息排队等待发送，发送间隔5分钟", ProductListsTest.text(activity, R.id.send_pool_statue));

		// A second tap while the deleted row still slides out deletes nothing more.
		View delete = row(rows, 0).findViewById(R.id.list_item_btn_delete_item);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		delete.performClick();
		// The wait pins the outcome of the delete and the move to top: 11 records left, with id 4
		// at the head.
		row(rows, 2).findViewById(R.id.list_item_btn_to_top).performClick();
		TestApp.idleUntil(() -> pc.pool.size() == 11 && pc.pool.get(0).optInt("id") == 4);
		// The list is reloaded by hand so its rows follow the PC's new order, which its titles
		// must match in full.
		list.loadData();
		TestApp.idleUntil(() -> list.size() == 11);
		List<String> onPc = new ArrayList<>();
		for (JSONObject record : pc.pool) {
			onPc.add(record.getString("pdttitle"));
		}
		assertEquals(onPc, titles(rows));
		assertEquals("item4", onPc.get(0));

		TextView start = activity.findViewById(R.id.send_pool_start);
		// Without a send group on the PC the start is refused with a toast and the label stays;
		// once a group and an ali username are set, each click flips pc.sendEnable and the label
		// between its two captions.
		assertEquals("开始", start.getText().toString());
		start.performClick();
		TestApp.idleUntilToast("电脑端没有选择发送群");
		assertEquals("开始", start.getText().toString());
		pc.qqGroups.add("group");
		pc.aliUsername = "shop";
		start.performClick();
		TestApp.idleUntil(() -> pc.sendEnable);
		assertEquals("停止", start.getText().toString());
		start.performClick();
		TestApp.idleUntil(() -> !pc.sendEnable);
		assertEquals("开始", start.getText().toString());

		// With the pool emptied, revisiting the tab shows the empty frame, whose link turns the
		// pager back to the home page.
		pc.pool.clear();
		click(R.id.tv_send_pool_page);
		TestApp.idleUntil(() -> TestApp.shown(activity, R.id.frame_send_pool_empty));
		click(R.id.img_send_pool_empty_txt2);
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());

		// Offline, the status request waits out its 10 seconds before the no-PC frame appears.
		pc.setOnline(false);
		click(R.id.tv_send_pool_page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(TestApp.shown(activity, R.id.frame_send_pool_no_pc));
	}

	@Test
	public void addsFromHomeRowAndDetailsAndResendsFailedAdds() throws Exception {
		ProductListView home = (ProductListView) ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildAt(0);
		TestApp.idleUntil(() -> home.size() > 0);
		// Position 0 is the list's header row.
		View first = row(home.findViewById(R.id.list_page), 1);
		String title = ProductListsTest.text(first, R.id.list_item_title);
		// The row's add button sends that product to the PC's pool, matched by title.
		first.findViewById(R.id.list_item_btn_addtimerpool).performClick();
		TestApp.idleUntil(() -> pc.pool.size() == 1);
		assertEquals(title, pc.pool.get(0).getString("pdttitle"));

		// Details are opened from a built ProductItem so the title of the added record is known.
		ViewNavigator.getInstance().showDetailsView(item("details item"));
		click(R.id.btn_product_details_addtopool);
		TestApp.idleUntil(() -> pc.pool.size() == 2);
		assertEquals("details item", pc.pool.get(1).getString("pdttitle"));

		pc.setOnline(false);
		// Three adds while offline all time out, leaving three failures that the tab then counts,
		// and the latest toast is the failure toast.
		for (int i = 0; i < 3; i++) {
			click(R.id.btn_product_details_addtopool);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		pc.setOnline(true);
		click(R.id.btn_product_details_back);
		click(R.id.tv_send_pool_page);
		assertEquals("3条消息加载失败", ProductListsTest.text(activity, R.id.txt_send_pool_send_error));
		assertTrue(TestApp.shown(activity, R.id.frame_send_pool_senderror));

		click(R.id.btn_send_pool_go_send_error);
		assertTrue(TestApp.shown(activity, R.id.add_error_view));
		RecyclerView errors = activity.findViewById(R.id.add_error_list_view).findViewById(R.id.list_page);
		// While a row's send waits for the PC, a finger on its picture sends nothing more.
		pc.setOnline(false);
		// The first click starts a resend that cannot be answered offline; the later touch, with
		// the PC back, sends nothing because that resend is still pending, so after the timeout
		// the pool still holds 2.
		row(errors, 0).findViewById(R.id.list_item_pic).performClick();
		View sending = row(errors, 0).findViewById(R.id.list_item_pic);
		pc.setOnline(true);
		tap(sending);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, pc.pool.size());
		// With nothing pending the click resends the row, which lands on the PC and leaves 2 rows
		// in the error list.
		row(errors, 0).findViewById(R.id.list_item_pic).performClick();
		TestApp.idleUntil(() -> errors.getAdapter().getItemCount() == 2);
		assertEquals(3, pc.pool.size());
		// As in the pool's list, a second tap on a row that slides out removes nothing more.
		View delete = row(errors, 0).findViewById(R.id.list_item_btn_delete_item);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		delete.performClick();
		assertEquals(1, errors.getAdapter().getItemCount());
		// Delete-all asks first and clears nothing until the dialog's positive button.
		click(R.id.btn_add_error_delete_all);
		assertEquals(1, errors.getAdapter().getItemCount());
		confirm("清空列表？");
		assertEquals(0, errors.getAdapter().getItemCount());
		// With no failures left, going back hides the send-error frame.
		click(R.id.btn_add_error_back);
		assertFalse(TestApp.shown(activity, R.id.frame_send_pool_senderror));
	}

	private void click(int id) {
		// Idling right after the click lets its posted work run before the next assertion.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down on the view and lifted. */
	private static void tap(View view) {
		// The events go straight to the view's touch dispatch rather than through performClick, so
		// the view's own touch handling decides whether to act.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked first so a test fails on the wrong dialog rather than confirming
		// it.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the row at the adapter position, scrolled into the list. */
	private static View row(RecyclerView rows, int position) {
		// A fixed 100 ms idle has to cover the scroll's layout; a row still not laid out gives a
		// null holder here.
		rows.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The titles of all the list's rows, as its adapter draws them. */
	@SuppressWarnings("unchecked")
	private static List<String> titles(RecyclerView rows) {
		// Binding a fresh holder for every position reads the adapter's whole data, not only the
		// rows on screen.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			titles.add(ProductListsTest.text(holder.itemView, R.id.list_item_title));
		}
		return titles;
	}

	private static JSONObject record(String title) throws Exception {
		// pdtid comes from the title's length, so "item1" and "item9" both get "55".
		return new JSONObject().put("pdtid", "5" + title.length()).put("pdttitle", title).put("pdtpic", "http://img.example/1.jpg")
				.put("pdtprice", "19.90").put("pdtbuy", "9.9").put("pdttmall", "1").put("pdtsell", "120")
				.put("cpnprice", "10").put("cmsrate", "20");
	}

	private static AliModel.ProductItem item(String title) {
		// Holds the same prices and counts as record, with its own fixed pdtId and pdttmall "0".
		AliModel.ProductItem item = new AliModel.ProductItem();
		item.id = "1";
		item.pdtId = "5550001";
		item.pdtTitle = title;
		item.pdtPic = "http://img.example/1.jpg";
		item.pdtPrice = "19.90";
		item.pdtBuy = "9.9";
		item.pdtTmall = "0";
		item.pdtSell = "120";
		item.cpnPrice = "10";
		item.cmsRate = "20";
		return item;
	}
}
