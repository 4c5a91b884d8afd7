/*
 * Drives the home product list's pull-to-refresh header and push-to-load footer with synthetic
 * touch events under Robolectric. Each test logs in, waits for the first page of 20 products, then
 * drags with start and moveTo so that the edge shows an exact number of pixels. It checks the
 * edge's position, the list's offset and the prompt text on each side of the threshold. A release
 * below the threshold springs back; a release at the threshold refreshes or loads, and the tests
 * wait for that through TestApp.idleUntil.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalradex.dwjassis.listview.ProductListView;
import com.dalradex.dwjassis.query.ProductQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home list's pull and push: the finger's travel past the touch slop counts half, and the
 * threshold is 64dp (64px here).
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshTest {
	private ProductListView list;
	private View recycler;
	private int slop;
	/**
	 * Set by start and read by moveTo, so every distance is measured from the last finger-down.
	 */
	private float downY;

	@Before
	public void homeList() {
		// Sets the shared query's category and sort before the home list is built, so the first
		// load starts from these values.
		ProductQuery.getInstance().setDefaultCategory("all");
		ProductQuery.getInstance().setDefaultSort("default");
		list = ProductListsTest.homeList(ProductListsTest.startBehindLogin());
		recycler = ProductListsTest.recycler(list);
		slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		// The first page holds 20 rows; the later checks on the size (20 again, or 40) rest on
		// this.
		TestApp.idleUntil(() -> list.size() == 20);
	}

	private void touch(int action, float y) {
		// Every event has x 50 and time 0. Only the action and y change, and they go through the
		// list's own dispatch.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	/** Puts a finger down at y and moves it past the slop, towards down (+1) or up (-1). */
	private void start(float y, int direction) {
		downY = y;
		touch(MotionEvent.ACTION_DOWN, y);
		// Goes 2px past the slop, so the drag is under way before moveTo sets a distance.
		touch(MotionEvent.ACTION_MOVE, y + direction * (slop + 2));
	}

	/** Moves the finger so far that the edge shows distance px (negative: pushing up). */
	private void moveTo(int distance) {
		// The travel past the slop counts half, so it is doubled here: with distance 40 the finger
		// ends slop + 80 below downY, and 80 / 2 = 40px shows.
		touch(MotionEvent.ACTION_MOVE, downY + Math.signum(distance) * slop + 2 * distance);
	}

	private View edge(int textId) {
		// The parent of the prompt text is the header or footer container, whose bounds the tests
		// check.
		return (View) list.findViewById(textId).getParent();
	}

	@Test
	public void pullRefreshesOnlyWhenReleasedPastTheThresholdAtTheTop() {
		View header = edge(R.id.text_view);
		ProductListsTest.row(list, 0);
		start(50, 1);
		moveTo(40);
		assertEquals(40, header.getBottom());
		assertEquals(40, recycler.getTop());
		assertEquals("下拉刷新", ProductListsTest.text(list, R.id.text_view));
		moveTo(64);
		assertEquals("松开刷新", ProductListsTest.text(list, R.id.text_view));
		// Dropping back below 64 brings the pull prompt back before release.
		moveTo(63);
		assertEquals("下拉刷新", ProductListsTest.text(list, R.id.text_view));
		touch(MotionEvent.ACTION_UP, 0);
		assertFalse(list.isRefreshing());
		assertEquals(0, header.getBottom());
		assertEquals(0, recycler.getTop());

		start(50, 1);
		moveTo(64);
		touch(MotionEvent.ACTION_UP, 0);
		assertTrue(list.isRefreshing());
		// While refreshing, the header stays fully open and the list stays pushed down by its
		// height.
		assertEquals(header.getHeight(), header.getBottom());
		assertEquals(header.getHeight(), recycler.getTop());
		TestApp.idleUntil(() -> !list.isRefreshing() && list.size() == 20);
		assertEquals(0, header.getBottom());

		// Away from the top the list scrolls instead.
		ProductListsTest.row(list, 12);
		ProductListsTest.drag(list, 50, 250);
		assertFalse(list.isRefreshing());
		assertEquals(0, header.getBottom());
	}

	@Test
	public void pushLoadsOnlyWhenReleasedPastTheThresholdAtTheEnd() {
		View footer = edge(R.id.footer_text_view);
		int height = list.getHeight();
		ProductListsTest.row(list, 10);
		ProductListsTest.drag(list, 300, -250);
		// Away from the end, an upward drag scrolls, and the footer stays just below the visible
		// area.
		assertEquals(height, footer.getTop());

		ProductListsTest.row(list, 20);
		start(300, -1);
		moveTo(-40);
		assertEquals(height - 40, footer.getTop());
		// Pushing up moves the list up by the same distance the footer rises.
		assertEquals(-40, recycler.getTop());
		moveTo(-64);
		assertEquals("松开加载", ProductListsTest.text(list, R.id.footer_text_view));
		moveTo(-63);
		assertEquals("上拉加载", ProductListsTest.text(list, R.id.footer_text_view));
		touch(MotionEvent.ACTION_UP, 0);
		assertEquals(height, footer.getTop());
		assertEquals(0, recycler.getTop());

		start(300, -1);
		moveTo(-64);
		touch(MotionEvent.ACTION_UP, 0);
		// While loading, the footer shows in full at the bottom.
		assertEquals(height - footer.getHeight(), footer.getTop());
		// The load appends the next page of 20, then the footer hides again.
		TestApp.idleUntil(() -> list.size() == 40);
		assertEquals(height, footer.getTop());
	}
}
