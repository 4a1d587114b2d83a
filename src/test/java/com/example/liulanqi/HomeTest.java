/*
 * Checks the Home tab after start(): the common-site grid, the weather for the saved city, the
 * city picker and its saved choice, the top news, the header buttons and the pictures kept on
 * storage. Results loaded by worker threads are awaited with waitFor. Started screens are read
 * with started() or assertStarted, each of which takes the next recorded intent.
 */
package com.example.liulanqi;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.Common;

import inc.Commonly_List_Top;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {
	@Test
	public void commonSitesOpenTheirSiteTheirTabOrTheManager() {
		start();
		Home home = (Home) tab();
		GridView grid = home.findViewById(R.id.gvCommonly);
		// Nine default sites plus the 添加 cell make 10, so the 添加 cell is at position 9.
		assertEquals(10, grid.getCount());
		assertEquals("添加", cell(grid, 9, R.id.ItemText));
		click(grid, 1);
		// The leading space comes from the "OpenSite " command and is passed on as it is.
		assertStarted(WebViewer.class, " http://www.baidu.com");
		Commonly_List_Top sites = ReflectionHelpers.getField(home, "topCommonly");
		assertEquals(1, sites.getClickID(1));
		// getClickID gives -1 for the 添加 cell, which is not a site.
		assertEquals(-1, sites.getClickID(9));
		click(grid, 9);
		assertEquals(Commonly_Manage.class.getName(), started().getComponent().getClassName());
		// Positions 0, 2 and 3 switch the tab host to New, WebSite and Happy instead of starting a
		// screen.
		click(grid, 0);
		assertEquals(New.class, tab().getClass());
		click(grid, 2);
		assertEquals(WebSite.class, tab().getClass());
		click(grid, 3);
		assertEquals(Happy.class, tab().getClass());
	}

	@Test
	public void weatherShowsFourDaysOfTheSavedCity() throws Exception {
		start();
		Home home = (Home) tab();
		// The weather arrives from a worker thread, so the city name is awaited first.
		waitFor(() -> text(home, R.id.CityName).length() > 0);
		assertEquals("北京", text(home, R.id.CityName));
		String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
		// getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the array; a
		// Wednesday gives 3 and week[2]. The first day shown is today.
		assertEquals(week[LocalDate.now().getDayOfWeek().getValue() - 1], text(home, R.id.WeekDay1));
		assertEquals("晴", text(home, R.id.Title1));
		assertEquals("-6~4℃", text(home, R.id.Temp1));
		assertEquals("-7~1℃", text(home, R.id.Temp4));
		// The weather stays in the cache under "cityTQ_" plus the city name.
		assertNotEquals("", Common.getCacheData_Hour(home, "cityTQ_北京"));
	}

	@Test
	public void aPickedCityIsSavedAndItsWeatherShown() throws Exception {
		start();
		Home home = (Home) tab();
		View picker = home.findViewById(R.id.frmSelCity);
		assertEquals(View.GONE, picker.getVisibility());
		home.findViewById(R.id.btnSetup).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		home.findViewById(R.id.selCityCancel).performClick();
		assertEquals(View.GONE, picker.getVisibility());

		ListView cities = home.findViewById(R.id.lstCity);
		// The list of 11 cities loads in the background; position 1 is 上海.
		waitFor(() -> cities.getCount() == 11);
		assertEquals("上海", cell(cities, 1, R.id.title));
		// The picker is opened again before the pick, and picking closes it.
		home.findViewById(R.id.btnSetup).performClick();
		click(cities, 1);
		assertEquals(View.GONE, picker.getVisibility());
		waitFor(() -> text(home, R.id.CityName).equals("上海"));
		assertEquals("4~11℃", text(home, R.id.Temp1));

		// A new MainTabs shows 上海 again, so the choice was stored and not only displayed.
		Home again = (Home) start().getCurrentActivity();
		waitFor(() -> text(again, R.id.CityName).equals("上海"));
	}

	@Test
	public void topNewsOpensTheArticleAndMoreSelectsTheNewsTab() throws Exception {
		start();
		Home home = (Home) tab();
		ListView news = home.findViewById(R.id.listView1);
		waitFor(() -> news.getCount() == 5);
		assertEquals("多国代表出席国际气候会议", cell(news, 2, R.id.title));
		click(news, 2);
		// The row at position 2 opens the article with id 3.
		assertStarted(New_View.class, DATA_URL + "Android/newview-id=3.htm");
		home.findViewById(R.id.New_more).performClick();
		assertEquals(New.class, tab().getClass());
	}

	@Test
	public void headerOpensCommonSitesAndBookmarks() {
		start();
		Home home = (Home) tab();
		assertEquals("每天浏览器", text(home, R.id.header_Title));
		assertEquals("常用", text(home, R.id.leftButton));
		home.findViewById(R.id.leftButton).performClick();
		// started() takes each intent as it is read, so every check sees the screen started by the
		// click just before it.
		assertEquals(Commonly_Manage.class.getName(), started().getComponent().getClassName());
		home.findViewById(R.id.Commonly_more).performClick();
		assertEquals(Commonly_Manage.class.getName(), started().getComponent().getClassName());
		assertEquals("书签", text(home, R.id.rightButton));
		home.findViewById(R.id.rightButton).performClick();
		assertEquals(Bookmark_Manage.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void picturesArriveInTheirViewAndAreKeptOnStorage() throws Exception {
		start();
		ImageView icon = tab().findViewById(R.id.TQ1);
		// The icon counts as arrived once the callback has set a BitmapDrawable.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		File kept = new File(Environment.getExternalStorageDirectory() + "/MTBrowser/Cache");
		// The stored name ends in "qing.png" because the file naming replaces other characters but
		// keeps letters and dots.
		assertTrue(Arrays.stream(kept.list()).anyMatch(name -> name.endsWith("qing.png")));
	}
}
