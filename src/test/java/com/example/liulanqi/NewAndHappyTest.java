/*
 * Drives the news and entertainment tabs of the running app and waits on the row counts that the
 * data server's pages produce. The news test checks three things about the load-more footer: it
 * hides when a page comes back short, and it comes back after a failed request so the page can be
 * asked for again. It also checks that a tapped row opens the article screen with the article's id
 * in the URL. It ends by firing two refreshes back to back and checking that only one page of rows
 * remains. The entertainment test pages its grid through the 更多 cell and survives a failed page.
 * It also opens a cell's link and narrows the grid by a search word.
 */
package com.example.liulanqi;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.Common;

import inc.New_List_Page;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NewAndHappyTest extends AppTestBase {
	@Test
	public void newsCategoriesPageWithLoadMoreAndOpenTheArticle() throws Exception {
		start();
		// The cast shows that press hands back the activity now on screen, so the test fails at
		// once if the second radio button brings up anything other than the news tab.
		New news = (New) press(R.id.radio_button2);
		ListView list = news.findViewById(R.id.listView1);
		// Seven rows are six headlines plus the footer row that holds the load button, which is
		// why the footer view is fetched at position 6.
		waitFor(() -> list.getCount() == 7);
		View footer = list.getAdapter().getView(6, null, list);
		View load = footer.findViewById(R.id.bt_load);
		// six headlines are fewer than a page of fifteen
		assertEquals(View.GONE, load.getVisibility());

		// The other category fills a whole page of fifteen, so the list has 16 rows counting the
		// footer and the load button is shown.
		news.findViewById(R.id.lm2).performClick();
		waitFor(() -> list.getCount() == 16);
		assertEquals(View.VISIBLE, load.getVisibility());
		// a page that fails can be asked for again
		hostLookupFails(true);
		load.performClick();
		View loader = footer.findViewById(R.id.pg);
		// Waiting on both views keeps the test from going on before the failed request has
		// finished and swapped the progress view back for the button.
		waitFor(() -> load.getVisibility() == View.VISIBLE && loader.getVisibility() == View.GONE);
		hostLookupFails(false);
		// The retry fetches page two, which adds one row, 16 to 17, and hides the button again
		// because that page is shorter than fifteen.
		load.performClick();
		waitFor(() -> list.getCount() == 17);
		assertEquals(View.GONE, load.getVisibility());
		assertEquals("老旧小区改造加快推进", cell(list, 15, R.id.title));
		click(list, 15);
		// Row 15 is the article brought by page two, and its click starts New_View with that
		// article's id in the path.
		assertStarted(New_View.class, DATA_URL + "Android/newview-id=19.htm");

		// of two loads in flight, only the later one's rows are shown
		Common.clearCacheData(news);
		// NewList is read by reflection so that the test can call refreshData on it directly,
		// twice, without any wait between the two calls.
		New_List_Page page = ReflectionHelpers.getField(news, "NewList");
		page.refreshData();
		page.refreshData();
		// The sleep gives both replies time to land before counting; 16 rows means one page of
		// fifteen plus the footer, where two appended pages would give 31.
		Thread.sleep(500);
		waitFor(() -> list.getCount() > 1);
		assertEquals(16, list.getCount());
	}

	@Test
	public void happyPagesWithMoreSearchNarrowsAndCellsOpenTheirLink() throws Exception {
		start();
		Happy happy = (Happy) press(R.id.radio_button3);
		GridView grid = happy.findViewById(R.id.gridView1);
		// The first page fills positions 0 to 34 with items and puts the 更多 cell last, at 35.
		waitFor(() -> grid.getCount() == 36);
		assertEquals("更多", cell(grid, 35, R.id.title));
		// a page that fails gives its 更多 cell back
		hostLookupFails(true);
		click(grid, 35);
		View loader = happy.findViewById(R.id.loader);
		// Checking the loader as well as the count stops the wait from passing before the failed
		// request is over.
		waitFor(() -> grid.getCount() == 36 && loader.getVisibility() == View.GONE);
		hostLookupFails(false);
		click(grid, 35);
		// Index 36 is now the last cell, and it holds an item of the second page.
		waitFor(() -> grid.getCount() == 37);
		assertEquals("东方红", cell(grid, 36, R.id.title));
		click(grid, 0);
		// A cell's link is a search for its title encoded in UTF-8, so cell 0 opens the search for
		// its own name.
		assertStarted(Happy_View.class, "http://www.baidu.com/s?wd=" + URLEncoder.encode("西游记", "UTF-8"));

		EditText box = happy.findViewById(R.id.searchTxt);
		box.setText("传");
		happy.findViewById(R.id.searchButton).performClick();
		// Five cells remain after the search, and the loop checks that every one of them holds the
		// search word.
		waitFor(() -> grid.getCount() == 5);
		for (int i = 0; i < 5; i++) {
			assertTrue(cell(grid, i, R.id.title).contains("传"));
		}

		box.setText("");
		happy.findViewById(R.id.lm2).performClick();
		// The count alone cannot show that the category replaced the search results, because both
		// give five cells, so the first title is checked as well.
		waitFor(() -> grid.getCount() == 5 && ((Map<?, ?>) grid.getAdapter().getItem(0)).get("title").equals("流浪地球"));
	}
}
