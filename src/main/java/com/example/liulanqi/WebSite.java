/*
 * Serves as the start screen: a search field that opens a typed address in WebViewer, plus nine
 * grids of site links whose taps open WebViewer or, for the seven category grids' 更多 entry,
 * WebSite_List. onCreate wires each grid the same way: it builds a helper from the context and the
 * GridView, calls its Run(), and then attaches a click listener that asks that same helper for the
 * link at the tapped position. The TextWatcher and the touch listener together keep the clear
 * button and the magnifier icon in step with whether the field is empty. The back key asks for
 * confirmation before the whole application exits.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.MsgBox;
import com.MyApplication;

import inc.TJWebSiteGrid;
import inc.ToolSiteGrid;
import inc.WebSite_Sum;

public class WebSite extends Activity {
	private Context mContext;
	private ImageButton searchButton;
	private EditText searchTxt;
	private ImageButton edit_magnifier;
	private ImageButton searchClearText;
	private ProgressBar mLoader;
	private GridView mGridTJSites;
	private TJWebSiteGrid tjSites = null;
	private GridView mGridToolSites;
	private ToolSiteGrid toolSites = null;
	/**
	 * One WebSite_Sum per category grid, each paired with the GridView declared below and with the
	 * category string passed to its constructor, which is also the lm extra sent to WebSite_List.
	 */
	private WebSite_Sum lmSiteShop = null;
	private WebSite_Sum lmSiteNew = null;
	private WebSite_Sum lmSiteCar = null;
	private WebSite_Sum lmSiteFinance = null;
	private WebSite_Sum lmSiteShuma = null;
	private WebSite_Sum lmSiteSport = null;
	private WebSite_Sum lmSiteWomen = null;
	private GridView mGridShop;
	private GridView mGridNew;
	private GridView mGridCar;
	private GridView mGridFinance;
	private GridView mGridShuma;
	private GridView mGridSport;
	private GridView mGridWomen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    mContext = this;
	    // Registers this activity with the application singleton, the same object whose exit() the
	    // back-key confirmation calls.
	    MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		mLoader = (ProgressBar) findViewById(R.id.loader);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchTxt = (EditText) findViewById(R.id.searchTxt);
		edit_magnifier = (ImageButton) findViewById(R.id.edit_magnifier);
		searchClearText = (ImageButton) findViewById(R.id.clearTextBtn);
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty field does nothing; any other text is treated as an address, not as a
				// search query.
				String URL = searchTxt.getText().toString();
				if (!URL.equals("")) {
					if (!URL.toLowerCase().startsWith("http://") && !URL.toLowerCase().startsWith("https://")) {
						URL = "http://" + URL;
					}
    				// WebViewer receives the address under the key url, the same key every grid
    				// listener uses.
    				Bundle bundle = new Bundle();
    				Intent intent = new Intent(mContext, WebViewer.class);
    				bundle.putString("url", URL);
    				intent.putExtras(bundle);
    				startActivity(intent);
				}
			}
		});
		searchClearText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchTxt.setText("");
			}
		});
		// Start state for an empty field: magnifier shown, clear button hidden. This must agree
		// with the initial isEmpty = true in tbxSearch_TextChanged.
		searchClearText.setVisibility(View.GONE);
		edit_magnifier.setVisibility(View.VISIBLE);
		// The watcher only switches the icons when the field moves between empty and non-empty,
		// which is why the start state set just above matters.
		searchTxt.addTextChangedListener(tbxSearch_TextChanged);
		// Lets a tap near the right edge of the field clear it, in addition to the separate clear
		// button.
		searchTxt.setOnTouchListener(txtSearch_OnTouch);
		
		/**
		 * TJ网址
		 */
		mGridTJSites = (GridView) findViewById(R.id.gvTJ);
		// Run() is called before the listener is attached, and the listener reads links back from
		// this same tjSites instance by grid position.
		tjSites = new TJWebSiteGrid(mContext, mGridTJSites);
		tjSites.Run();
		mGridTJSites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String URL = tjSites.getClickLink(position);
				// Nothing opens when getClickLink hands back the empty literal.
				if (URL != "") {
    				Bundle bundle = new Bundle();
    				Intent intent = new Intent(WebSite.this, WebViewer.class);
    				bundle.putString("url", URL);
    				intent.putExtras(bundle);
    				startActivity(intent);
				}
			}
		});

		/**
		 * 常用工具
		 */
		mGridToolSites = (GridView) findViewById(R.id.gvTool);
		// Same construct, Run, then listen pattern as the TJ grid, with no 更多 branch.
		toolSites = new ToolSiteGrid(mContext, mGridToolSites);
		toolSites.Run();
		mGridToolSites.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String URL = toolSites.getClickLink(position);
				if (URL != "") {
    				Bundle bundle = new Bundle();
    				Intent intent = new Intent(WebSite.this, WebViewer.class);
    				bundle.putString("url", URL);
    				intent.putExtras(bundle);
    				startActivity(intent);
				}
			}
		});
		
		/**
		 * 购物
		 */
		mGridShop = (GridView) findViewById(R.id.gvlstShop);
		// mLoader is passed to all seven WebSite_Sum instances, so they share one progress bar.
		lmSiteShop = new WebSite_Sum(mContext, mGridShop, mLoader, "购物");
		lmSiteShop.Run();
		mGridShop.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteShop.getClickLink(position);
				if (URL != "") {
					// The 更多 literal from getClickLink is a marker, not an address, so it opens
					// WebSite_List for this category instead of WebViewer.
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						// This must match the category string given to the constructor above, so
						// the list screen shows the same category as the grid.
						bundle.putString("lm", "购物");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
		
		/**
		 * 新闻
		 */
		mGridNew = (GridView) findViewById(R.id.gvlstNew);
		// Same pattern as the 购物 grid; 新闻 is both the constructor category and the lm extra.
		lmSiteNew = new WebSite_Sum(mContext, mGridNew, mLoader, "新闻");
		lmSiteNew.Run();
		mGridNew.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteNew.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "新闻");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});

		/**
		 * 汽车
		 */
		mGridCar = (GridView) findViewById(R.id.gvlstCar);
		// Same pattern; 汽车 is used for both the helper and the list extra.
		lmSiteCar = new WebSite_Sum(mContext, mGridCar, mLoader, "汽车");
		lmSiteCar.Run();
		mGridCar.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteCar.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "汽车");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
		
		/**
		 * 财经
		 */
		mGridFinance = (GridView) findViewById(R.id.gvlstFinance);
		// Same pattern; 财经 is used for both the helper and the list extra.
		lmSiteFinance = new WebSite_Sum(mContext, mGridFinance, mLoader, "财经");
		lmSiteFinance.Run();
		mGridFinance.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteFinance.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "财经");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
		
		/**
		 * 数码
		 */
		mGridShuma = (GridView) findViewById(R.id.gvlstShuama);
		// Same pattern; 数码 is used for both the helper and the list extra.
		lmSiteShuma = new WebSite_Sum(mContext, mGridShuma, mLoader, "数码");
		lmSiteShuma.Run();
		mGridShuma.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteShuma.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "数码");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
		
		/**
		 * 体育
		 */
		mGridSport = (GridView) findViewById(R.id.gvlstSport);
		// Same pattern; 体育 is used for both the helper and the list extra.
		lmSiteSport = new WebSite_Sum(mContext, mGridSport, mLoader, "体育");
		lmSiteSport.Run();
		mGridSport.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteSport.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "体育");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
		
		/**
		 * 女性
		 */
		mGridWomen = (GridView) findViewById(R.id.gvlstWomen);
		// Same pattern; 女性 is used for both the helper and the list extra.
		lmSiteWomen = new WebSite_Sum(mContext, mGridWomen, mLoader, "女性");
		lmSiteWomen.Run();
		mGridWomen.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String URL = lmSiteWomen.getClickLink(position);
				if (URL != "") {
					if (URL == "更多") {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebSite_List.class);
						bundle.putString("lm", "女性");
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
	    				Bundle bundle = new Bundle();
	    				Intent intent = new Intent(WebSite.this, WebViewer.class);
	    				bundle.putString("url", URL);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
					}
				}
			}
		});
	}
	
	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Remembers the last state the icons were set for, so setVisibility runs only on a
		// transition: typing "a" then "ab" changes the views once, and deleting back to "" changes
		// them once more.
		private boolean isEmpty = true;
		public void afterTextChanged(Editable s) {
			// Text cleared by either the clear button or the touch listener also ends up here, so
			// isEmpty is reset to true on that path too.
			if (TextUtils.isEmpty(s)) {
				if (!isEmpty){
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
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		public void onTextChanged(CharSequence s, int start, int before,int count) { }
	};
	/**
	 * Handles only ACTION_UP; every other action falls through with result false.
	 */
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// Treats the rightmost 38 pixels as the clear zone: for a 400-pixel-wide field, a
				// release at x = 363 or more clears it.
				if (curX > (v.getWidth() - 38)){
					if (!TextUtils.isEmpty(searchTxt.getText())){
						searchTxt.setText("");
						searchClearText.setVisibility(View.GONE);
						edit_magnifier.setVisibility(View.VISIBLE);
						// Consuming the event keeps the EditText from also handling this release;
						// an empty field or a tap outside the zone returns false and the field
						// behaves normally.
						result = true;
					}
				}
			}
			return result;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the confirm callback exits; dismissing the dialog leaves the screen as it is.
			MsgBox.Confirm(mContext, "确定要退出吗？", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.getInstance().exit();
				}
			});
			// Returning true consumes the back key, so the activity is not finished by default
			// handling while the dialog is up.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
