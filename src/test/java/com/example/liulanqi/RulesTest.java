/*
 * Checks rules that cut across screens: how many common sites the home grid shows, and how long
 * cached text lives. It also checks how a server message and a missing network reach the user as
 * toasts, and how URLData tells failed or empty replies from good ones. The tests write through
 * the same stores the app reads, such as the Commonly_ListAll list and the "cache" preferences.
 * Then they either start the app or call Common and URLData directly.
 */
package com.example.liulanqi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.Common;
import com.URLData;

import inc.Commonly_ListAll;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void homeShowsTheFirstTenSitesWithoutAnAddCellOnceTenAreKept() throws Exception {
		start();
		// The home grid's cell 9 is its add cell, so nine sites come preset; after these three the
		// store keeps twelve.
		Commonly_ListAll sites = new Commonly_ListAll(app, null);
		for (String name : new String[] {"a", "b", "c"}) {
			sites.AddItem(new JSONObject().put("TITLE", name).put("PIC", "").put("Command", "OpenSite http://" + name));
		}
		// start is called a second time so the home screen reads the enlarged list, and the tenth
		// site, "a", takes the last cell in place of the add cell.
		GridView grid = start().getCurrentActivity().findViewById(R.id.gvCommonly);
		assertEquals(10, grid.getCount());
		assertEquals("a", cell(grid, 9, R.id.ItemText));
	}

	@Test
	public void cachedTextIsKeptAnHourOrADay() {
		Common.saveCacheData_Hour(app, "page", "text");
		assertEquals("text", Common.getCacheData_Hour(app, "page"));
		// The save time is kept under the key plus "#time". Moving it back two hours puts the
		// entry past an hour but within a day, so only the hourly read misses.
		app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
				.putLong("page#time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L).commit();
		assertSame("", Common.getCacheData_Hour(app, "page"));
		assertEquals("text", Common.getCacheData_Day(app, "page"));
		// an empty save, as the parsers make on bad data, clears the page for either lifetime
		Common.saveCacheData_Day(app, "page", "");
		assertSame("", Common.getCacheData_Hour(app, "page"));
		// The cache writes leave the cityname setting untouched, so it still reads as empty.
		assertSame("", Common.GetConfig(app, "cityname"));
	}

	@Test
	public void aServerMessageIsShownAndNotCached() throws Exception {
		// 火星 is saved as the chosen city before start, so the weather request at startup names a
		// city with no data and gets back a msg object.
		Common.SaveConfig(app, "火星", "cityname");
		start();
		waitFor(() -> ShadowToast.showedToast("暂无火星的天气"));
		assertEquals("", Common.getCacheData_Hour(app, "cityTQ_火星"));
	}

	@Test
	public void noNetworkIsToldToTheUser() {
		// With no active network info the app finds no connection at startup, and the toast is
		// checked right after start without any wait.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertTrue(ShadowToast.showedToast("网络不可用，请检查！"));
	}

	@Test
	public void aFailedRequestIsReturnedAsTextAndTold() {
		// Port 1 on localhost refuses the connection, so the request fails at once and the
		// exception's text is returned in place of page data.
		String failed = URLData.getHTTPDataNoCache("http://localhost:1/Android/city.htm", "GB2312");
		assertTrue(failed, failed.startsWith("java.net.ConnectException"));
		// With true as the last argument the error also shows as a toast: a connection error shows
		// its own text, while an unknown host shows the fixed message 主机连接失败！.
		assertTrue(URLData.IsPageDataHasError(app, failed, true));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertTrue(URLData.IsPageDataHasError(app, "java.net.UnknownHostException: x", true));
		assertEquals("主机连接失败！", ShadowToast.getTextOfLatestToast());
		// Empty text and a reply that carries msg both count as errors, while the real city list
		// does not.
		assertTrue(URLData.IsPageDataHasError(app, "", false));
		assertTrue(URLData.IsPageDataHasError(app, "{\"msg\":\"无\"}", false));
		assertFalse(URLData.IsPageDataHasError(app, URLData.getHTTPData(DATA_URL + "Android/city.htm", "GB2312"), false));
	}
}
