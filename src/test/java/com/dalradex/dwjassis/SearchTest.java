/*
 * Exercises the search view opened from the home page's search bar: searching by the keyboard
 * action and by the button, the result and no-result panes, and the keyword history. Helpers type
 * into the search box and read the history by focusing the box and building each grid cell
 * straight from its adapter. Each test calls openSearch a second time to check what the history
 * holds once the view is opened again.
 */
package com.dalradex.dwjassis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.dalradex.dwjassis.activity.MainActivity;
import com.dalradex.dwjassis.listview.ProductListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private MainActivity activity;
	private View search;

	private void openSearch() {
		// A phone's window is in touch mode, where clearing the box's focus moves it nowhere.
		new Instrumentation().setInTouchMode(true);
		activity = ProductListsTest.startBehindLogin();
		// Waiting for the home list means the search bar is in place before it is clicked.
		ProductListsTest.homeList(activity);
		activity.findViewById(R.id.btn_home_page_search_bar).performClick();
		search = activity.findViewById(R.id.search_view);
		assertTrue(TestApp.shown(activity, R.id.search_view));
	}

	private ProductListView results() {
		return (ProductListView) search.findViewById(R.id.template_list_ctrl);
	}

	private void type(String keyword) {
		((EditText) search.findViewById(R.id.edit_text_search)).setText(keyword);
	}

	private void searchByEditor(String keyword) {
		type(keyword);
		((EditText) search.findViewById(R.id.edit_text_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private boolean paneShown(int id) {
		return search.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The history as the grid shows it once the box takes the focus. */
	private List<String> history() {
		// Focusing the box brings up the selection pane; the cells are read from the adapter, but
		// the keywords count only while the has-history pane is shown, otherwise the result is
		// empty.
		search.findViewById(R.id.edit_text_search).requestFocus();
		assertTrue(paneShown(R.id.search_view_search_selection));
		GridView grid = (GridView) search.findViewById(R.id.grid_search_view_record);
		List<String> keywords = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			keywords.add(ProductListsTest.text(grid.getAdapter().getView(i, null, grid), R.id.txt_search_keyword));
		}
		return paneShown(R.id.search_view_has_search_record) ? keywords : new ArrayList<>();
	}

	private void showsResultsFor(String keyword) {
		assertTrue(paneShown(R.id.search_view_result_view));
		TestApp.idleUntil(() -> results().size() > 0);
		// Every title of every result row must contain the keyword.
		for (String title : ProductListsTest.titles(results(), 0)) {
			assertTrue(title, title.contains(keyword));
		}
	}

	@Test
	public void searchesByEditorAndButtonKeepingHistoryNewestFirstAcrossRestart() {
		openSearch();
		assertTrue(paneShown(R.id.search_view_no_search_record));
		searchByEditor("加厚");
		showsResultsFor("加厚");
		assertEquals(6, results().size());

		type("口红");
		// With text in the box the cancel button shows its search caption and searches when
		// clicked; with an empty box, as further down, it shows the cancel caption and closes the
		// view.
		assertEquals("搜索", ProductListsTest.text(search, R.id.btn_cancel_search));
		search.findViewById(R.id.btn_cancel_search).performClick();
		showsResultsFor("口红");
		searchByEditor("裙");
		showsResultsFor("裙");
		searchByEditor("加厚");
		showsResultsFor("加厚");

		openSearch();
		// History is newest first and a repeated keyword moves to the front rather than appearing
		// twice: 加厚 was searched first and last yet appears once, at the head.
		assertEquals(Arrays.asList("加厚", "裙", "口红"), history());
		((GridView) search.findViewById(R.id.grid_search_view_record)).performItemClick(null, 2, 2);
		// Clicking cell 2 fills the box with that keyword and searches it, which moves it to the
		// front of the history.
		assertEquals("口红", ((EditText) search.findViewById(R.id.edit_text_search)).getText().toString());
		showsResultsFor("口红");
		assertEquals(Arrays.asList("口红", "加厚", "裙"), history());
	}

	@Test
	public void noMatchShowsNoResultPaneClearingEmptiesHistoryCancelGoesBack() {
		openSearch();
		searchByEditor("不存在的宝贝");
		TestApp.idleUntil(() -> paneShown(R.id.search_view_no_result));
		assertFalse(paneShown(R.id.search_view_result_view));
		assertEquals(Arrays.asList("不存在的宝贝"), history());

		search.findViewById(R.id.btn_search_view_delete_record).performClick();
		// The delete button asks in a dialog; the history clears only after its OK button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_id_ok).performClick();
		assertTrue(paneShown(R.id.search_view_no_search_record));
		assertEquals(Arrays.asList(), history());

		type("");
		assertEquals("取消", ProductListsTest.text(search, R.id.btn_cancel_search));
		search.findViewById(R.id.btn_cancel_search).performClick();
		assertTrue(TestApp.shown(activity, R.id.main_view));
		assertFalse(TestApp.shown(activity, R.id.search_view));
		openSearch();
		// Reopening after the clear still shows no history, so the clear is stored and not only
		// shown.
		assertEquals(Arrays.asList(), history());
	}
}
