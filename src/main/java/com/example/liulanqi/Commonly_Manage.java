/*
 * Shows the common sites in a grid through a Commonly_ListAll. It follows the same edit-mode
 * pattern as the bookmark screen, but its link values also carry commands. "AddSite" opens a
 * dialog whose result is appended as a new item. The names of tab shortcuts close this screen, and
 * any other non-empty value is opened in WebViewer.
 */
package com.example.liulanqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MsgBox;
import com.MyApplication;

import inc.Commonly_ListAll;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All common sites. Outside edit mode a cell opens its site and the 添加 cell adds one; in edit
 * mode a click deletes a site that was added (the nine defaults stay).
 */
public class Commonly_Manage extends Activity {
	private Context mContext;
	private Commonly_ListAll mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Registered with MyApplication so that its exit() finishes this screen too.
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonly_manage);

		((TextView) findViewById(R.id.header_Title)).setText("常用网站");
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

		GridView mGridView = (GridView) findViewById(R.id.gridView1);
		// The grid's list is created and run before the click listener that reads mList is
		// attached.
		mList = new Commonly_ListAll(mContext, mGridView);
		mList.Run();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mList.IsEditMode()) {
					// Edit mode deletes the clicked cell and returns, so the cell is never also
					// opened.
					mList.DeleteItem(position);
					mList.refreshData();
					return;
				}
				String URL = mList.getClickLink(position);
				// The link decides the action: "AddSite" opens the dialog, the three tab names
				// close this screen, and any other non-empty value is treated as an address.
				switch (URL) {
				case "AddSite":
					AddSite();
					return;
				case "Toutiao":
				case "Website":
				case "Movie":
					// Tab shortcuts lead back to Home, where they select their tab.
					finish();
					return;
				}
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

	/**
	 * Asks for a name and an address; http:// is put in front of an address without
	 * http:// or https://.
	 */
	private void AddSite() {
		// Two fields, name above address, are stacked in a vertical box used as the dialog's view.
		final EditText name = new EditText(mContext);
		name.setHint("名称");
		final EditText address = new EditText(mContext);
		address.setHint("网址");
		LinearLayout box = new LinearLayout(mContext);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(name);
		box.addView(address);
		new AlertDialog.Builder(mContext).setTitle("添加常用网站").setView(box)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both fields are trimmed first, so text made only of spaces counts as
						// empty and is refused with a toast.
						String title = name.getText().toString().trim();
						String url = address.getText().toString().trim();
						if (title.equals("") || url.equals("")) {
							MsgBox.sysmsg(mContext, "名称和网址都不能为空！");
							return;
						}
						if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
							url = "http://" + url;
						}
						// The item uses the same TITLE, PIC and Command keys as the stored sites,
						// with an empty PIC. The command keeps a space after "OpenSite", which
						// WebViewer trims from the link.
						JSONObject item = new JSONObject();
						try {
							item.put("TITLE", title);
							item.put("PIC", "");
							item.put("Command", "OpenSite " + url);
						} catch (JSONException e) {
							MsgBox.sysmsg(mContext, e.toString());
							return;
						}
						// refreshData follows AddItem so that the grid shows the new cell.
						mList.AddItem(item);
						mList.refreshData();
					}
				}).setNegativeButton("取消", null).show();
	}
}
