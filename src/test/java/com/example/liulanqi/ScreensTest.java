/*
 * Walks through the screens that the home tab leads to: the web viewer, the article and item
 * viewers, the common-site manager and the bookmark manager. Each test clicks a cell or button and
 * opens the activity of the intent that was started. It then checks what that activity loads,
 * lists or keeps. Edits to sites and bookmarks are checked both on screen and in the JSON that
 * Common.GetConfig reads back, so the tests also prove that the changes are stored.
 */
package com.example.liulanqi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Common;

import inc.BookMark_ListAll;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {
	@Test
	public void viewerShowsTheTrimmedUrlBookmarksItAndWalksBack() throws Exception {
		start();
		click((GridView) tab().findViewById(R.id.gvCommonly), 1);
		WebViewer viewer = open(WebViewer.class, started());
		WebView page = viewer.findViewById(R.id.webView);
		assertEquals("http://www.baidu.com", shadowOf(page).getLastLoadedUrl());

		// The right header button saves the open page as a bookmark, with the URL as its title and
		// OpenSite plus the address as its command.
		viewer.findViewById(R.id.rightButton).performClick();
		JSONObject mark = new JSONArray(Common.GetConfig(viewer, "BookMark_Data.dat")).getJSONObject(0);
		assertEquals("http://www.baidu.com", mark.getString("TITLE"));
		assertEquals("OpenSite http://www.baidu.com", mark.getString("Command"));

		// When the web view has history, back steps it back once and keeps the screen open; when
		// it has none, back closes the screen.
		shadowOf(page).setCanGoBack(true);
		back(viewer);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(viewer.isFinishing());
		shadowOf(page).setCanGoBack(false);
		back(viewer);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void articleAndItemScreensShowTheirUrl() throws Exception {
		start();
		ListView news = tab().findViewById(R.id.listView1);
		// The current tab's news list has five rows, and row 0 is article 1.
		waitFor(() -> news.getCount() == 5);
		click(news, 0);
		WebView article = open(New_View.class, started()).findViewById(R.id.webView);
		assertEquals(DATA_URL + "Android/newview-id=1.htm", shadowOf(article).getLastLoadedUrl());

		GridView items = press(R.id.radio_button3).findViewById(R.id.gridView1);
		waitFor(() -> items.getCount() == 36);
		click(items, 1);
		WebView item = open(Happy_View.class, started()).findViewById(R.id.webView);
		// Only the prefix is checked, because the rest is the encoded title of whatever item sits
		// in cell 1.
		assertTrue(shadowOf(item).getLastLoadedUrl().startsWith("http://www.baidu.com/s?wd="));
	}

	/** Fills the 添加 dialog of Commonly_Manage and presses 确定. */
	private static void addSite(GridView grid, String name, String address) {
		// The last cell of the manager grid is the add cell, and its dialog holds the name field
		// and then the address field.
		click(grid, grid.getCount() - 1);
		AlertDialog ask = dialog();
		LinearLayout fields = (LinearLayout) shadowOf(ask).getView();
		((EditText) fields.getChildAt(0)).setText(name);
		((EditText) fields.getChildAt(1)).setText(address);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the work queued by 确定 run before the caller reads the grid.
		idle();
	}

	@Test
	public void commonSitesAreAddedOpenedAndTheAddedOnesDeleted() {
		start();
		// Cell 9 of the home grid is the add cell, and it opens Commonly_Manage.
		click((GridView) tab().findViewById(R.id.gvCommonly), 9);
		Commonly_Manage manage = open(Commonly_Manage.class, started());
		GridView grid = manage.findViewById(R.id.gridView1);
		assertEquals(10, grid.getCount());
		addSite(grid, "新浪", "sina.cn");
		assertEquals(11, grid.getCount());
		assertEquals("新浪", cell(grid, 9, R.id.ItemText));
		click(grid, 9);
		assertStarted(WebViewer.class, " http://sina.cn");
		// Taking the home activity through pause to resume makes it read the list again, which
		// proves the new site was stored.
		app.pause().stop().restart().start().resume();
		assertEquals("新浪", cell((GridView) tab().findViewById(R.id.gvCommonly), 9, R.id.ItemText));

		// Edit mode relabels the button 完成 and drops the add cell, 11 to 10. In this mode a click
		// on preset site 0 removes nothing, while a click on the added site at 9 removes it, 10 to
		// 9.
		manage.findViewById(R.id.rightButton).performClick();
		assertEquals("完成", text(manage, R.id.rightButton));
		assertEquals(10, grid.getCount());
		click(grid, 0);
		assertEquals(10, grid.getCount());
		click(grid, 9);
		assertEquals(9, grid.getCount());
		manage.findViewById(R.id.rightButton).performClick();
		// Leaving edit mode brings the add cell back, 9 to 10.
		assertEquals(10, grid.getCount());

		// Outside edit mode, opening a site from the manager also closes the manager.
		click(grid, 2);
		assertTrue(manage.isFinishing());
	}

	@Test
	public void addingASiteNeedsANameAndAnAddress() {
		// The manager is opened from an empty intent, without the home screen.
		Commonly_Manage manage = open(Commonly_Manage.class, new android.content.Intent());
		GridView grid = manage.findViewById(R.id.gridView1);
		addSite(grid, "", "sina.cn");
		assertEquals("名称和网址都不能为空！", ShadowToast.getTextOfLatestToast());
		addSite(grid, "新浪", " ");
		assertEquals(10, grid.getCount());
		addSite(grid, "新浪", "http://sina.cn");
		click(grid, 9);
		assertStarted(WebViewer.class, " http://sina.cn");
	}

	@Test
	public void bookmarksOpenAndAreDeletedInEditMode() throws Exception {
		// The three bookmarks are written to the store before start, so the manager lists them in
		// the order they were added.
		BookMark_ListAll marks = new BookMark_ListAll(org.robolectric.RuntimeEnvironment.getApplication(), null);
		for (String url : new String[] {"http://a.cn", "http://b.cn", "http://c.cn"}) {
			marks.AddItem(new JSONObject().put("TITLE", url).put("PIC", "").put("Command", "OpenSite " + url));
		}
		start();
		tab().findViewById(R.id.rightButton).performClick();
		Bookmark_Manage manage = open(Bookmark_Manage.class, started());
		ListView list = manage.findViewById(R.id.listView1);
		assertEquals(3, list.getCount());
		click(list, 1);
		assertStarted(WebViewer.class, " http://b.cn");

		// In edit mode a click deletes the row instead of opening it.
		manage.findViewById(R.id.rightButton).performClick();
		click(list, 1);
		assertEquals(2, list.getCount());
		// the records after the deleted one are renumbered, so the next delete hits the right one
		JSONArray kept = new JSONArray(Common.GetConfig(manage, "BookMark_Data.dat"));
		// After the middle one of the three is deleted, c moves to position 1 with Index 1. The
		// second delete at 1 then removes c and leaves only a.
		assertEquals(1, kept.getJSONObject(1).getInt("Index"));
		click(list, 1);
		assertEquals(1, list.getCount());
		assertEquals("http://a.cn", cell(list, 0, R.id.ItemText));
	}
}
