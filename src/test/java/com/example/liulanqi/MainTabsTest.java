/*
 * Checks the tab host: each bottom button selects its tab and marks only itself, the options menu
 * clears the cache and exits, and back on any tab asks before closing. Every test starts the app
 * through start().
 */
package com.example.liulanqi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.RadioButton;

import com.Common;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {
	/**
	 * Parallel arrays indexed by tab number: button, normal icon, selected icon and tab class.
	 */
	private static final int[] BUTTONS = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3};
	private static final int[] ICONS = {R.drawable.tabbar_1, R.drawable.tabbar_2, R.drawable.tabbar_3, R.drawable.tabbar_4};
	private static final int[] SELECTED = {R.drawable.tabbar_1_sel, R.drawable.tabbar_2_sel, R.drawable.tabbar_3_sel, R.drawable.tabbar_4_sel};
	private static final Class<?>[] TABS = {Home.class, WebSite.class, New.class, Happy.class};

	@Test
	public void eachButtonSelectsItsTabAndMarksOnlyItself() {
		start();
		assertEquals(Home.class, tab().getClass());
		// Home comes last, so switching back to it is checked after it has been left.
		for (int i : new int[] {1, 2, 3, 0}) {
			assertEquals(TABS[i], press(BUTTONS[i]).getClass());
			for (int j = 0; j < 4; j++) {
				RadioButton button = tabs.findViewById(BUTTONS[j]);
				// Only the pressed button should have the selected color and icon.
				int color = tabs.getResources().getColor(j == i ? R.color.tabbar_color_sel : R.color.tabbar_color);
				assertEquals(color, button.getCurrentTextColor());
				Drawable icon = tabs.getResources().getDrawable(j == i ? SELECTED[j] : ICONS[j]);
				// The top compound drawable is at index 1; drawables loaded from the same resource
				// share a ConstantState, so assertSame matches the icon.
				assertSame(icon.getConstantState(), button.getCompoundDrawables()[1].getConstantState());
			}
		}
	}

	@Test
	public void menuClearsTheCacheAndExitClosesEveryActivity() throws Exception {
		start();
		Activity home = tab();
		File pictures = new File(Environment.getExternalStorageDirectory() + "/MTBrowser/Cache");
		// Home keeps the city list, then four weather icons and three news pictures.
		waitFor(() -> !Common.getCacheData_Day(tabs, "city_Data").equals("") && pictures.list() != null
				&& pictures.list().length == 7);
		// RoboMenu lets the menu be built and its items chosen without showing it; item 2 clears
		// the cache and item 1 exits.
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		assertEquals("清除缓存", menu.findItem(2).getTitle().toString());
		assertTrue(tabs.onOptionsItemSelected(menu.findItem(2)));
		assertEquals("", Common.getCacheData_Day(tabs, "city_Data"));
		// All seven kept pictures are deleted along with the cached city list.
		assertEquals(0, pictures.list().length);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		assertEquals("退出", menu.findItem(1).getTitle().toString());
		tabs.onOptionsItemSelected(menu.findItem(1));
		assertTrue(tabs.isFinishing());
		// Exit also finishes the Home tab because every activity registers with MyApplication.
		assertTrue(home.isFinishing());
	}

	@Test
	public void backOnEveryTabAsksBeforeClosingTheApp() {
		start();
		for (int button : BUTTONS) {
			Activity shown = press(button);
			back(shown);
			AlertDialog ask = dialog();
			assertEquals("确定要退出吗？", shadowOf(ask).getMessage());
			// The negative button only closes the dialog, so the tab keeps running.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(shown.isFinishing());
		}
		back(tab());
		// The positive button closes the whole app.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tabs.isFinishing());
	}
}
