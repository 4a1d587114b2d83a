/*
 * Opens the trimmed "url" extra in a WebView with JavaScript on. A plain WebViewClient keeps
 * followed links inside this view. The back key first steps through the view's history. The 收藏
 * button builds a bookmark item from the page now shown and hands it to BookMark_ListAll.
 */
package com.example.liulanqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.MsgBox;
import com.MyApplication;

import inc.BookMark_ListAll;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page of the "url" extra; links open in the same view. 收藏 keeps the page as a
 * bookmark.
 */
public class WebViewer extends Activity {
	private WebView mWebView;
	/**
	 * Stays "" when the intent has no extras or no "url" string, because the failure below is
	 * caught.
	 */
	private String url = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewer);

		// Links from getClickLink keep the space that followed "OpenSite".
		try {
			url = getIntent().getExtras().getString("url").trim();
		} catch (Exception e) { }

		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setText("<");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("收藏");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddBookmark();
			}
		});

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, clicked links load in this WebView instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}

	private void AddBookmark() {
		// getUrl() is null until a page has started loading, so the address from the extra is used
		// instead.
		String page = mWebView.getUrl() != null ? mWebView.getUrl() : url;
		String title = mWebView.getTitle();
		JSONObject item = new JSONObject();
		try {
			// A page with no title, or an empty one, is saved under its address.
			item.put("TITLE", title == null || title.equals("") ? page : title);
			item.put("PIC", "");
			// Same Command format as the stored sites: "OpenSite " followed by the address.
			item.put("Command", "OpenSite " + page);
		} catch (JSONException e) {
			MsgBox.sysmsg(this, e.toString());
			return;
		}
		// A list object with no view is created only to store the item.
		new BookMark_ListAll(this, null).AddItem(item);
	}

	/**
	 * Back walks the page history first, and closes the screen once there is none.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is history; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
