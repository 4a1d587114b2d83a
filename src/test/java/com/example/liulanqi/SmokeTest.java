package com.example.liulanqi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Activity home = tabs.getCurrentActivity();
		assertTrue(String.valueOf(home), home instanceof Home);
		GridView grid = home.findViewById(R.id.gvCommonly);
		assertEquals(10, grid.getAdapter().getCount());
		assertSame(tabs, home.getParent());
	}
}
