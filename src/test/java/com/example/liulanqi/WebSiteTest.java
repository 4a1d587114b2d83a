/*
 * Exercises the site-directory tab: the address box, the recommended and tool grids, the category
 * grids filled from the data server, and the WebSite_List screen that a category opens. Every
 * click is judged by the intent it starts, which the tests read back through started and
 * assertStarted. The address test also tracks which of the clear button and the magnifier is
 * visible as the box fills and empties.
 */
package com.example.liulanqi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import inc.TJWebSiteGrid;
import inc.ToolSiteGrid;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class WebSiteTest extends AppTestBase {
	@Test
	public void addressBoxOpensTheTypedAddressAndSwapsItsButtons() {
		start();
		WebSite site = (WebSite) press(R.id.radio_button1);
		EditText box = site.findViewById(R.id.searchTxt);
		View clear = site.findViewById(R.id.clearTextBtn);
		View magnifier = site.findViewById(R.id.edit_magnifier);
		assertEquals(View.GONE, clear.getVisibility());
		// With the box empty, a search starts nothing.
		site.findViewById(R.id.searchButton).performClick();
		assertNull(started());

		box.setText("www.qq.com");
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals(View.GONE, magnifier.getVisibility());
		site.findViewById(R.id.searchButton).performClick();
		assertStarted(WebViewer.class, "http://www.qq.com");
		box.setText("HTTP://m.sohu.com");
		site.findViewById(R.id.searchButton).performClick();
		assertStarted(WebViewer.class, "HTTP://m.sohu.com");
		box.setText("https://m.jd.com");
		site.findViewById(R.id.searchButton).performClick();
		assertStarted(WebViewer.class, "https://m.jd.com");

		clear.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(View.VISIBLE, magnifier.getVisibility());
	}

	@Test
	public void recommendedAndToolCellsOpenTheirSites() {
		start();
		WebSite site = (WebSite) press(R.id.radio_button1);
		GridView recommended = site.findViewById(R.id.gvTJ);
		assertEquals(10, recommended.getCount());
		click(recommended, 1);
		assertStarted(WebViewer.class, " http://sina.cn/?from=wap");
		GridView tools = site.findViewById(R.id.gvTool);
		assertEquals(10, tools.getCount());
		click(tools, 0);
		assertStarted(WebViewer.class, " http://www.12306.cn");
		// For the positions tried, 1 and 3, getClickID gives back the same number as the position.
		assertEquals(1, ReflectionHelpers.<TJWebSiteGrid>getField(site, "tjSites").getClickID(1));
		assertEquals(3, ReflectionHelpers.<ToolSiteGrid>getField(site, "toolSites").getClickID(3));
	}

	@Test
	public void categoryGridsOpenTheirLinksAndMoreOpensTheCategory() throws Exception {
		start();
		WebSite site = (WebSite) press(R.id.radio_button1);
		GridView shop = site.findViewById(R.id.gvlstShop);
		GridView women = site.findViewById(R.id.gvlstWomen);
		// The server's home reply holds at most seven links per category. So shop's 8 cells are
		// seven links plus 更多, and women's 6 are five links plus 更多.
		waitFor(() -> shop.getCount() == 8 && women.getCount() == 6);
		assertEquals("更多", cell(women, 5, R.id.ItemText));
		click(shop, 0);
		assertStarted(WebViewer.class, "http://www.taobao.com");
		click(women, 5);
		Intent more = started();
		// The 更多 cell starts WebSite_List with the category name in the lm extra, in place of a
		// site.
		assertEquals(WebSite_List.class.getName(), more.getComponent().getClassName());
		assertEquals("女性", more.getStringExtra("lm"));
	}

	@Test
	public void categoryListShowsAGridPerGroup() throws Exception {
		start();
		GridView shop = press(R.id.radio_button1).findViewById(R.id.gvlstShop);
		waitFor(() -> shop.getCount() == 8);
		// Cell 7 of the shop grid is its 更多 cell, which opens the full 购物 list.
		click(shop, 7);
		WebSite_List list = open(WebSite_List.class, started());
		assertEquals("购物", text(list, R.id.header_Title));
		RelativeLayout body = list.findViewById(R.id.body);
		// The category reply has one entry per group, and the list lays out one grid for each, two
		// here.
		waitFor(() -> body.getChildCount() == 2);
		GridView second = (GridView) body.getChildAt(1);
		// three sites and two blank cells fill the row of five
		assertEquals(5, second.getCount());
		assertEquals("唯品会", cell(second, 0, R.id.ItemText));
		// A blank filler cell starts nothing.
		click(second, 4);
		assertNull(started());
		click(second, 0);
		assertStarted(WebViewer.class, "http://www.vip.com");
		// The left header button closes the list.
		list.findViewById(R.id.leftButton).performClick();
		assertTrue(list.isFinishing());
	}
}
