/*
 * Shows a grid of entertainment items in five categories, with a search box above them. Each
 * category button stores its id in lmID and calls LoadHappyList, which restyles the five buttons,
 * saves the search text as a setting and builds a fresh Happy_List_Page bound to the grid and
 * progress bar. Grid clicks go to whichever page object was built last: its "more" entry pages
 * further, and other links open Happy_View. A text watcher and a touch listener keep the clear and
 * magnifier icons matched to whether the box holds text, and the back key asks before exiting.
 */
package com.example.liulanqi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.MyApplication;

import inc.Happy_List_Page;

public class Happy extends Activity {

	private Context mContext;
	private GridView mGridView;
	private Happy_List_Page HappyList;
	private Button lm1, lm2, lm3, lm4,lm5;
	private ProgressBar mLoader;
	private ImageButton searchButton, edit_magnifier, searchClearText;
	private EditText searchTxt;
	/**
	 * Category id passed to the list page. The values 100 to 104 map to lm1 to lm5, and the
	 * default 100 makes lm1 the selected button on the first load.
	 */
	private int lmID = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Registers with the application singleton, whose exit() is called from the back-key
		// dialog.
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_list);

		((TextView) findViewById(R.id.header_Title)).setText("娱乐");
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchTxt = (EditText) findViewById(R.id.searchTxt);
		edit_magnifier = (ImageButton) findViewById(R.id.edit_magnifier);
		searchClearText = (ImageButton) findViewById(R.id.clearTextBtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty text is ignored. A non-empty search reloads within the current category
				// rather than resetting lmID.
				if (!searchTxt.getText().toString().equals("")) {
					LoadHappyList();
				}
			}
		});

		searchClearText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchTxt.setText("");
			}
		});

		// Start state matches isEmpty being true: clear button hidden, magnifier shown.
		searchClearText.setVisibility(View.GONE);
		edit_magnifier.setVisibility(View.VISIBLE);
		searchTxt.addTextChangedListener(tbxSearch_TextChanged);
		searchTxt.setOnTouchListener(txtSearch_OnTouch);

		mGridView = (GridView) findViewById(R.id.gridView1);
		mLoader = (ProgressBar) findViewById(R.id.loader);
		lm1 = (Button) findViewById(R.id.lm1);
		lm2 = (Button) findViewById(R.id.lm2);
		lm3 = (Button) findViewById(R.id.lm3);
		lm4 = (Button) findViewById(R.id.lm4);
		lm5 = (Button) findViewById(R.id.lm5);

		lm1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 100;
				LoadHappyList();
			}
		});
		lm2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 101;
				LoadHappyList();
			}
		});
		lm3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 102;
				LoadHappyList();
			}
		});
		lm4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 103;
				LoadHappyList();
			}
		});
		lm5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 104;
				LoadHappyList();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// HappyList is set by this point because onCreate ends with LoadHappyList before
				// any click can arrive.
				String URL = HappyList.getClickLink(position);
				// The "more" marker pages the current list further. Any other link is handed to
				// Happy_View under the "url" key.
				if (URL == "more") {
					HappyList.LoadMore();
				} else {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(Happy.this, Happy_View.class);
					bundle.putString("url", URL);
					intent.putExtras(bundle);// 传送数据
					startActivity(intent);
				}
			}
		});

		LoadHappyList();
	}

	/**
	 * Exactly one of the five buttons matches lmID and gets the selected style and background. The
	 * rest get the normal style with no background, so for lmID 102 only lm3 is highlighted.
	 */
	private void LoadHappyList() {
		if (lmID != 100) {
			lm1.setTextAppearance(mContext, R.style.subbar_normal);
			lm1.setBackgroundDrawable(null);
		} else {
			lm1.setTextAppearance(mContext, R.style.subbar_sel);
			lm1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subbar_item));
		}

		if (lmID != 101) {
			lm2.setTextAppearance(mContext, R.style.subbar_normal);
			lm2.setBackgroundDrawable(null);
		} else {
			lm2.setTextAppearance(mContext, R.style.subbar_sel);
			lm2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subbar_item));
		}

		if (lmID != 102) {
			lm3.setTextAppearance(mContext, R.style.subbar_normal);
			lm3.setBackgroundDrawable(null);
		} else {
			lm3.setTextAppearance(mContext, R.style.subbar_sel);
			lm3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subbar_item));
		}
		
		if (lmID != 103) {
			lm4.setTextAppearance(mContext, R.style.subbar_normal);
			lm4.setBackgroundDrawable(null);
		} else {
			lm4.setTextAppearance(mContext, R.style.subbar_sel);
			lm4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subbar_item));
		}
		
		if (lmID != 104) {
			lm5.setTextAppearance(mContext, R.style.subbar_normal);
			lm5.setBackgroundDrawable(null);
		} else {
			lm5.setTextAppearance(mContext, R.style.subbar_sel);
			lm5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.subbar_item));
		}
		// The search text reaches the list only through this saved setting, since the page
		// constructor is not given it. Saving first means the setting holds the text as of this
		// load.
		Common.SaveConfig(mContext, searchTxt.getText().toString(),"yule_SearchKey");
		
		// Each call replaces the previous page object, so later grid clicks and "more" requests
		// act on the newest category or search.
		HappyList = new Happy_List_Page(mContext, mGridView, mLoader, lmID);
		HappyList.Run();
	}

	/** 检测用户触摸EditText右侧按钮 */
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// For example, on a 400 px wide box a lift at x 370 is past 362 and counts as a
				// tap on the clear icon.
				int curX = (int) event.getX();
				// Only a finger lift within 38 px of the right edge, with text present, is
				// consumed; it clears the text and swaps the icons back.
				if (curX > v.getWidth() - 38) {
					if (!TextUtils.isEmpty(searchTxt.getText())) {
						searchTxt.setText("");
						searchClearText.setVisibility(View.GONE);
						edit_magnifier.setVisibility(View.VISIBLE);
						ret = true;
					}
				}
				break;
			}
			// Returning false for all other touches leaves normal cursor and keyboard handling to
			// the EditText.
			return ret;
		}
	};

	/** 检测用户输入，EditText中有值时，显示清空按钮，否则显示搜索按钮 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Tracks the last state shown, so the icons are toggled only when the text goes from empty
		// to non-empty or back, not on every keystroke.
		private boolean isEmpty = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isEmpty) {
					searchClearText.setVisibility(View.GONE);
					edit_magnifier.setVisibility(View.VISIBLE);
					isEmpty = true;
				}
			} else {
				if (isEmpty) {
					searchClearText.setVisibility(View.VISIBLE);
					edit_magnifier.setVisibility(View.GONE);
					isEmpty = false;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back is always consumed and shows a confirmation, so the default back action never
		// finishes the activity. Only the dialog's confirm button calls exit().
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			MsgBox.Confirm(mContext,"确定要退出吗？" , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.getInstance().exit();
                }
            });
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
