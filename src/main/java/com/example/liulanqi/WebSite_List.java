/*
 * Shows the full site list for one category, chosen by the lm extra and falling back to 新闻, with a
 * back button that finishes the activity. The category name is used both as the header text and as
 * the argument to a WebSite_List_Page, whose Run() is called last, after all views are found.
 */
package com.example.liulanqi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MyApplication;

import inc.WebSite_List_Page;

public class WebSite_List extends Activity {
	private Context mContext;
	private RelativeLayout mBody;
	private ProgressBar mLoader;
	private WebSite_List_Page page = null;
	private String lm = "";
	private TextView header_Title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_list);
		mBody = (RelativeLayout) findViewById(R.id.body);
		mLoader = (ProgressBar) findViewById(R.id.loader);
		
		try {
  			// If the activity was started without extras, the exception is swallowed and lm keeps
  			// its initial empty string.
  			lm = getIntent().getExtras().getString("lm");
  		} catch (Exception e) { }
  		
  		// Makes 新闻 the category both when no lm was delivered and when an empty one was passed.
  		if (lm.equals("")) {
  			lm = "新闻";
  		}
  		Button leftButton = (Button) findViewById(R.id.leftButton);
		header_Title = (TextView) findViewById(R.id.header_Title);
		leftButton.setText("<");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header_Title.setText(lm);
		// The page receives the shared loader and body layout, so it must be built after
		// setContentView and the findViewById calls.
		page = new WebSite_List_Page(mContext, mLoader, mBody, lm);
		page.Run();
	}
}
