/*
 * Builds the home screen of a tabbed browser app. It wires header and grid buttons to other
 * screens or to sibling tabs, loads the common-site grid, news list and city list through their
 * loader classes, and shows a four-day weather panel for the chosen city. Weather flows from
 * LoadTQ, which takes a cached reply or starts a worker thread, to handlePageData_TQ, which parses
 * the reply and fills the views. The fields PageURL, PageData, CacheName and fetches are shared by
 * those two methods, the worker thread and the runnable it posts back through a Handler.
 */
package com.example.liulanqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.MyApplication;
import com.URLData;

import image.ImageDownloader;
import image.OnImageDownload;

import inc.City_ListAll;
import inc.Commonly_List_Top;
import inc.New_List_Top;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab switching casts getParent() to TabActivity, so this activity must be hosted as a tab whose
 * host has radio_button1 to radio_button3.
 */
public class Home extends Activity {

	private Context mContext;
	private GridView mGridView;
	private ListView mListView;
	private LinearLayout mMoreLoader;
	private Button mMoreButton;
	private View mMoreView;

	private Commonly_List_Top topCommonly = null;
	private New_List_Top topNew;

	private TextView mCityName;

	private TextView mWeekDay1;
	private TextView mDate1;
	private TextView mTitle1;
	private TextView mTemp1;
	private TextView mWeekDay2;
	private TextView mTemp2;
	private TextView mWeekDay3;
	private TextView mTemp3;
	private TextView mWeekDay4;
	private TextView mTemp4;

	private ImageView mTQ1;
	private ImageView mTQ2;
	private ImageView mTQ3;
	private ImageView mTQ4;

	/**
	 * Read by both the background fetch and handlePageData_TQ; only the initializer here assigns
	 * it.
	 */
	private Boolean isRunning = true;
	/**
	 * Set by LoadTQ and read later by the worker thread when it starts the request.
	 */
	String PageURL = "";
	/**
	 * Holds the raw weather reply, either from the hour cache or from the network, for
	 * handlePageData_TQ to parse.
	 */
	String PageData = "";
	/**
	 * Cache key for the current city, for example "cityTQ_" followed by the city name; LoadTQ
	 * reads the hour cache under it.
	 */
	String CacheName = "";
	// Counts the calls to LoadTQ, so that a reply for a city that a later pick replaced is dropped.
	private int fetches = 0;

	private RelativeLayout frmSelCity;

	private City_ListAll dlg_listCity;

	/**
	 * Default city, kept when the saved "cityname" config is empty.
	 */
	String CityName = "北京";

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set first because the list loaders, listeners and weather code all use mContext.
		mContext = this;

		// Registered with the application so that MyApplication.getInstance().exit() in onKeyDown
		// can close it along with the other activities.
		MyApplication.getInstance().addActivity(this); // 将activity加入到控制列表

		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		// Restores the city that the city picker saved under the "cityname" key.
		this.CityName = Common.GetConfig(mContext, "cityname");
		if (this.CityName == "") {
			CityName = "北京";
		}

		Button leftButton = (Button) findViewById(R.id.leftButton);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		TextView header_Title = (TextView) findViewById(R.id.header_Title);

		leftButton.setText("常用");
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, Commonly_Manage.class);
				startActivity(intent);
			}
		});

		rightButton.setText("书签");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, Bookmark_Manage.class);
				startActivity(intent);
			}
		});

		header_Title.setText("每天浏览器");

		ImageButton Commonly_more = (ImageButton) findViewById(R.id.Commonly_more);
		Commonly_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, Commonly_Manage.class);
				startActivity(intent);
			}
		});

		ImageButton New_more = (ImageButton) findViewById(R.id.New_more);
		New_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches to the news tab by checking radio_button2 in the parent TabHost, not by
				// starting a new activity.
				RadioButton newsTab = (RadioButton) ((TabActivity) getParent())
						.getTabHost().findViewById(R.id.radio_button2);
				newsTab.setChecked(true);
			}
		});

		mGridView = (GridView) findViewById(R.id.gvCommonly);

		mListView = (ListView) findViewById(R.id.listView1);
		// Footer view inflated without a parent and handed to New_List_Top together with its load
		// button and progress layout.
		mMoreView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_more, null);
		mMoreButton = (Button) mMoreView.findViewById(R.id.bt_load);
		mMoreLoader = (LinearLayout) mMoreView.findViewById(R.id.pg);

		mCityName = (TextView) findViewById(R.id.CityName);

		mWeekDay1 = (TextView) findViewById(R.id.WeekDay1);
		mDate1 = (TextView) findViewById(R.id.Date1);
		mTitle1 = (TextView) findViewById(R.id.Title1);
		mTemp1 = (TextView) findViewById(R.id.Temp1);

		mTQ1 = (ImageView) findViewById(R.id.TQ1);

		// second day
		mWeekDay2 = (TextView) findViewById(R.id.WeekDay2);

		mTemp2 = (TextView) findViewById(R.id.Temp2);
		mTQ2 = (ImageView) findViewById(R.id.TQ2);

		// third day
		mWeekDay3 = (TextView) findViewById(R.id.WeekDay3);

		mTemp3 = (TextView) findViewById(R.id.Temp3);

		mTQ3 = (ImageView) findViewById(R.id.TQ3);

		// fourth day
		mWeekDay4 = (TextView) findViewById(R.id.WeekDay4);

		mTemp4 = (TextView) findViewById(R.id.Temp4);

		mTQ4 = (ImageView) findViewById(R.id.TQ4);

		// Created before the grid click listener is set, because the listener asks topCommonly for
		// the link at the clicked position.
		topCommonly = new Commonly_List_Top(mContext, mGridView);
		topCommonly.Run();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Keywords in the link pick a tab or the manage screen. For example, "Movie"
				// checks radio_button3 and returns without opening a page. An empty link does
				// nothing.
				String URL = topCommonly.getClickLink(position);
				if (URL != "") {
					switch (URL) {

					case "Website":
						RadioButton websiteTab = (RadioButton) ((TabActivity) getParent())
								.getTabHost().findViewById(R.id.radio_button1);
						websiteTab.setChecked(true);
						return;
					case "Movie":
						RadioButton movieTab = (RadioButton) ((TabActivity) getParent())
								.getTabHost().findViewById(R.id.radio_button3);
						movieTab.setChecked(true);
						return;
					case "Toutiao":
						RadioButton newsTab = (RadioButton) ((TabActivity) getParent())
								.getTabHost().findViewById(R.id.radio_button2);
						newsTab.setChecked(true);
						return;
					case "AddSite":
						Intent intent = new Intent(mContext,
								Commonly_Manage.class);
						startActivity(intent);
						return;
					}

					// Any other non-empty link is treated as a page address and opened in
					// WebViewer through the "url" extra.
					Bundle bundle = new Bundle();
					Intent intent = new Intent(mContext, WebViewer.class);
					bundle.putString("url", URL);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Loads weather for the city read from config above. A fetch from the network fills the
		// panel later on this thread.
		this.LoadTQ();

		topNew = new New_List_Top(mContext, mListView, mMoreView, mMoreLoader,
				mMoreButton);
		topNew.Run();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Builds the article address from the clicked item's ID, for example app_dataurl +
				// "Android/newview-id=42.htm" for ID 42.
				String URL = mContext.getResources().getString(
						R.string.app_dataurl)
						+ "Android/newview-id="
						+ String.valueOf(topNew.getClickID(position)) + ".htm";
				Bundle bundle = new Bundle();
				Intent intent = new Intent(Home.this, New_View.class);
				bundle.putString("url", URL);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The grid and list sit inside scroller1; they are made non-focusable before the scroll
		// position is set.
		mGridView.setFocusable(false);
		mListView.setFocusable(false);

		ScrollView scroller = (ScrollView) findViewById(R.id.scroller1);
		scroller.scrollTo(10, 10);

		ImageButton btnSetup = (ImageButton) findViewById(R.id.btnSetup);
		frmSelCity = (RelativeLayout) findViewById(R.id.frmSelCity);
		Button selCityCancel = (Button) findViewById(R.id.selCityCancel);
		ListView mListView_City = (ListView) findViewById(R.id.lstCity);

		// A second footer is inflated because a view can belong to only one parent, and the city
		// list needs its own.
		View mMoreView2 = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_more, null);
		Button mMoreButton2 = (Button) mMoreView2.findViewById(R.id.bt_load);
		LinearLayout mMoreLoader2 = (LinearLayout) mMoreView2
				.findViewById(R.id.pg);

		// The city list is loaded at start-up, even though its panel stays hidden until btnSetup
		// is pressed.
		dlg_listCity = new City_ListAll(mContext, mListView_City, mMoreView2,
				mMoreLoader2, mMoreButton2);
		dlg_listCity.Run();

		btnSetup.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				frmSelCity.setVisibility(View.VISIBLE);
			}
		});

		selCityCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				frmSelCity.setVisibility(View.GONE);
			}
		});

		mListView_City.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CityName must be updated before LoadTQ runs, since LoadTQ builds both the cache
				// key and the request URL from this.CityName.
				String selCity = dlg_listCity.getClickTitle(position);
				if (selCity != "") {
					CityName = selCity;
					Common.SaveConfig(mContext, selCity, "cityname");
					frmSelCity.setVisibility(View.GONE);
					LoadTQ();
				}
			}
		});

	}

	/**
	 * Wraps the reply in brackets so that a single JSON object parses as a one-element array. If
	 * element 0 has "msg", that message is shown. Otherwise the arrays "today", "tomorrow",
	 * "TwoDayLater" and "ThreeDayLater" each supply their first entry, and only the first day
	 * fills date and title.
	 */
	public void handlePageData_TQ() {
		// Nothing is parsed unless isRunning is true; the background fetch checks the same flag.
		if (isRunning) {
			// An empty reply leaves the panel as it was.
			if (PageData != "" && PageData != null) {
				String jSonData = "[" + PageData + "]";
				JSONArray jsData;
				try {
					jsData = new JSONArray(jSonData);

					if (jsData.getJSONObject(0).has("msg")) {
						MsgBox.sysmsg(mContext, jsData.getJSONObject(0)
								.getString("msg"));
						// Hides the footer loader of the news list, which is the same view
						// New_List_Top was given.
						mMoreLoader.setVisibility(View.GONE);
					} else {

						mCityName.setText(jsData.getJSONObject(0).getString(
								"cityName"));

						// today

						JSONObject rs = jsData.getJSONObject(0)
								.getJSONArray("today").getJSONObject(0);

						mWeekDay1.setText(rs.getString("week"));
						mDate1.setText(rs.getString("time"));
						mTitle1.setText(rs.getString("title"));
						mTemp1.setText(rs.getString("temp"));

						// Icon address is app_dataurl plus the entry's "img" path. The callback
						// writes into the field mTQ1, not into the mimageView it receives.
						String url = mContext.getResources().getString(
								R.string.app_dataurl)
								+ rs.getString("img");
						ImageDownloader mDownloader = new ImageDownloader();
						mDownloader.imageDownload(url, mTQ1,
								"/MTBrowser/Cache", (Activity) mContext,
								new OnImageDownload() {
									public void onDownloadSucc(
											Bitmap bitmap, String c_url,
											ImageView mimageView) {
										mTQ1.setImageBitmap(bitmap);
									}
								});

						// second day
						rs = jsData.getJSONObject(0).getJSONArray("tomorrow")
								.getJSONObject(0);
						mWeekDay2.setText(rs.getString("week"));
						mTemp2.setText(rs.getString("temp"));

						url = mContext.getResources().getString(
								R.string.app_dataurl)
								+ rs.getString("img");
						ImageDownloader mDownloader1 = new ImageDownloader();
						mDownloader1.imageDownload(url, mTQ2,
								"/MTBrowser/Cache", (Activity) mContext,
								new OnImageDownload() {
									public void onDownloadSucc(
											Bitmap bitmap, String c_url,
											ImageView mimageView) {
										mTQ2.setImageBitmap(bitmap);
									}
								});

						// third day
						rs = jsData.getJSONObject(0)
								.getJSONArray("TwoDayLater").getJSONObject(0);
						mWeekDay3.setText(rs.getString("week"));

						mTemp3.setText(rs.getString("temp"));

						url = mContext.getResources().getString(
								R.string.app_dataurl)
								+ rs.getString("img");

						ImageDownloader mDownloader2 = new ImageDownloader();
						mDownloader2.imageDownload(url, mTQ3,
								"/MTBrowser/Cache", (Activity) mContext,
								new OnImageDownload() {
									public void onDownloadSucc(
											Bitmap bitmap, String c_url,
											ImageView mimageView) {
										mTQ3.setImageBitmap(bitmap);
									}
								});

						// fourth day
						rs = jsData.getJSONObject(0)
								.getJSONArray("ThreeDayLater").getJSONObject(0);
						mWeekDay4.setText(rs.getString("week"));
						mTemp4.setText(rs.getString("temp"));
						url = mContext.getResources().getString(
								R.string.app_dataurl)
								+ rs.getString("img");

						ImageDownloader mDownloader3 = new ImageDownloader();
						mDownloader3.imageDownload(url, mTQ4,
								"/MTBrowser/Cache", (Activity) mContext,
								new OnImageDownload() {
									public void onDownloadSucc(
											Bitmap bitmap, String c_url,
											ImageView mimageView) {
										mTQ4.setImageBitmap(bitmap);
									}
								});
					}
				} catch (JSONException e1) {
					// 解析JSON出错，清除缓存的天气数据。
					if (!(PageData.equals("") || CacheName.equals(""))) {
						Common.saveCacheData_Day(mContext, CacheName, "");
					}
					// The exception text is shown to the user and the footer loader is hidden, as
					// in the "msg" case.
					MsgBox.sysmsg(mContext, e1.toString());
					e1.printStackTrace();
					mMoreLoader.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Numbers this call before anything else, so every reply can later be checked against the
	 * latest call. It then clears PageData and derives CacheName from the current city.
	 */
	public void LoadTQ() {
		final int fetch = ++fetches;
		PageData = "";
		CacheName = "cityTQ_" + this.CityName;

		try {
			// The time in milliseconds in "sid" makes each request URL different, e.g.
			// "...Android/tq-City=<gb2312-encoded name>&sid=<millis>.htm".
			PageURL = mContext.getResources().getString(R.string.app_dataurl)
					+ "Android/tq-City="
					+ URLEncoder.encode(this.CityName, "gb2312")
					+ "&sid="
					+ System.currentTimeMillis() + ".htm";
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
			MsgBox.sysmsg(mContext, e1.toString());
			// If the URL can't be built, nothing is fetched and the panel keeps its old data.
			return;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			MsgBox.sysmsg(mContext, e1.toString());
			return;
		}

		// A non-empty cached reply is parsed at once on the calling thread, with no network
		// request.
		PageData = Common.getCacheData_Hour(mContext, CacheName);

		if (!PageData.equals("")) {
			// 更新天气
			handlePageData_TQ();
		} else {
			// 联网更新天气

			if (!Common.canNetworkUseful(mContext)) {
				// With no network, the user is told and the panel keeps whatever it showed before.
				MsgBox.sysmsg(mContext, "网络不可用，请检查！");
				return;
			}

			// Created on the calling thread, so mUpdateResults runs on that thread and may touch
			// the views.
			final Handler thisHandler = new Handler();
			// Each request keeps its own reply until it is handled on this thread.
			final String[] reply = new String[1];
			final Runnable mUpdateResults = new Runnable() {
				public void run() {
					// Drops replies from a call that a later one replaced. For example, picking
					// city A (fetch 1) then B (fetch 2) makes A's reply find fetches equal to 2
					// and return.
					if (fetch != fetches) {
						return;
					}
					PageData = reply[0];

					// Only replies that pass URLData.IsPageDataHasError are cached. Failed replies
					// are still handed to handlePageData_TQ.
					if (!URLData.IsPageDataHasError(mContext, PageData, true)) {
						Common.saveCacheData_Hour(mContext, CacheName,
								PageData);
					}
					handlePageData_TQ();
				}
			};

			new Thread(new Runnable() {
				public void run() {
					try {
						if (isRunning) {
							// The reply is written on the worker thread and read in the posted
							// runnable. If getHTTPData throws, nothing is posted and the error is
							// only logged.
							reply[0] = URLData
									.getHTTPData(PageURL, "gb2312");

							thisHandler.post(mUpdateResults);
						}
					} catch (Exception e) {
						Log.e("TAG", e.toString());
					}
				}
			}).start();

		}
	}

	@Override
	protected void onResume() {
		// onResume also follows onCreate, so the grid is refreshed once right after
		// topCommonly.Run() as well.
		super.onResume();
		// Shows the sites added or deleted in Commonly_Manage when the user comes back.
		topCommonly.refreshData();
	}

	/**
	 * Back is consumed and asks for confirmation, and accepting closes the registered activities
	 * through MyApplication. Other keys go to the default handling.
	 */
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MsgBox.Confirm(mContext, "确定要退出吗？",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.getInstance().exit();
						}
					});
			// True is returned at once, before the user answers, so cancelling the dialog leaves
			// the activity open.
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

}
