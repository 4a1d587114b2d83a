/*
 * Lists the bookmarks through a BookMark_ListAll bound to the ListView. The header's right button
 * flips the list between normal and edit mode, relabels itself and refreshes the list. A row click
 * then either deletes that row or opens its link in WebViewer through the "url" extra.
 */
package com.example.liulanqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;

import inc.BookMark_ListAll;

/**
 * All bookmarks. Outside edit mode a row opens its page; in edit mode a click deletes it.
 */
public class Bookmark_Manage extends Activity {
	private Context mContext;
	private BookMark_ListAll mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Registered with MyApplication so that its exit() finishes this screen too.
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_manage);

		((TextView) findViewById(R.id.header_Title)).setText("书签");
		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setText("<");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("编辑");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mode is flipped first, so the label and the refresh both reflect the new
				// mode.
				mList.EditMode(!mList.IsEditMode());
				rightButton.setText(mList.IsEditMode() ? "完成" : "编辑");
				mList.refreshData();
			}
		});

		ListView mListView = (ListView) findViewById(R.id.listView1);
		// The list is built and run before the click listener is set, since that listener reads
		// mList.
		mList = new BookMark_ListAll(mContext, mListView);
		mList.Run();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mList.IsEditMode()) {
					// The return keeps a deleted row from also being opened.
					mList.DeleteItem(position);
					mList.refreshData();
					return;
				}
				String URL = mList.getClickLink(position);
				// A row with no link starts nothing.
				if (URL != "") {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(mContext, WebViewer.class);
					bundle.putString("url", URL);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
}
