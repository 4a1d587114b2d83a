/*
 * Shows a list of city titles, read from a once-a-day cache or, failing that, downloaded from the
 * app's data URL on a background thread. Run must come first: it creates mData and the adapter,
 * adds the loading footer and starts LoadAllData. Both paths end in handlePageData, which parses
 * the JSON text held in PageData, appends one row per city to mData and hides the loader.
 * isRunning is checked before the download starts and before parsing.
 */
package inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.URLData;
import com.example.liulanqi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City_ListAll {
	private MyAdapter mAdapter;
	private Context mContext;
	private ListView mListView;
	private List<Map<String, Object>> mData;
	private Button mMoreButton;
	private LinearLayout mMoreLoader;
	private View mMoreView;
	private Boolean isRunning = true;

	String PageURL = "";// 请求的页面URL
	String PageData = "";// 返回的城市数据
	String CacheName = "";//缓存文件名称
	

	public City_ListAll(Context mContext,ListView mListView, View mMoreView, LinearLayout mMoreLoader, Button mMoreButton) {
		this.mContext = mContext;
		this.mListView = mListView;
		this.mMoreView = mMoreView;
		this.mMoreLoader = mMoreLoader;
		this.mMoreButton = mMoreButton;
	}
	
	public void Run() {		
		isRunning = true;
		mData = new ArrayList<Map<String, Object>>();
		mAdapter = new MyAdapter(mContext);
		// Removing before adding keeps a repeated Run from attaching the footer twice.
		mListView.removeFooterView(mMoreView);
		mListView.addFooterView(mMoreView);
		mListView.setAdapter(mAdapter);
		mMoreButton.setVisibility(View.GONE);
		mMoreLoader.setVisibility(View.VISIBLE);
		LoadAllData();
	}
	
	/**
	 * Empties the list first because handlePageData appends to mData.
	 */
	public void refreshData(){
		mData = new ArrayList<Map<String, Object>>();
		mAdapter.notifyDataSetChanged();
		LoadAllData();
	}
	
	/**
	 * Out-of-range positions give an empty string.
	 */
	public String getClickTitle(int position){
		String title = "";
		if(position<mData.size() && position>=0){
			title = (String) mData.get(position).get("title");
		}
		return title;
	}
	
	public void LoadAllData() {
		CacheName = "city_Data";	
		PageURL = mContext.getResources().getString(R.string.app_dataurl)+"Android/city.htm";
		
		// An empty string means there is no cache for the day, so the network path is taken.
		PageData = Common.getCacheData_Day(mContext, CacheName);
		if (!PageData.equals("")) {
			handlePageData();
		} else {
			if (!Common.canNetworkUseful(mContext)) {
				MsgBox.sysmsg(mContext, "网络不可用，请检查！");
				mMoreLoader.setVisibility(View.GONE);
			} else {
				mMoreLoader.setVisibility(View.VISIBLE);
				// The Handler is tied to the calling thread's looper, so the posted result runs
				// there and can touch views.
				final Handler thisHandler = new Handler();
				// 下载完成后在主线程缓存并解析数据
				final Runnable mUpdateResults = new Runnable() {
					public void run() {
						// Only data that passes the URLData error check is cached; handlePageData
						// runs either way.
						if (!URLData.IsPageDataHasError(mContext, PageData, true)) {
							Common.saveCacheData_Day(mContext, CacheName, PageData);
						}
						handlePageData();
					}
				};
				new Thread(new Runnable() {
					public void run() {
						try {
							if (isRunning) {
								// The page is decoded as GB2312; PageData is written on this
								// thread and read by the posted Runnable.
								PageData = URLData.getHTTPDataNoCache(PageURL, "GB2312");
								thisHandler.post(mUpdateResults);
							}
						} catch (Exception e) {
							MsgBox.sysmsg(mContext, e.toString());
							Log.e("TAG", e.toString());
						}
					}
				}).start();
			}
		}
	}
	
	public void handlePageData() {
		if (isRunning) {
			// With nothing to parse, only the loader is hidden.
			if (PageData == "" || PageData == null) {
				mMoreLoader.setVisibility(View.GONE);
				return;
			}
			JSONArray jsData;
			JSONArray data;
			JSONObject rs;
			// Wrapping in brackets lets one JSON object parse as element 0 of an array, e.g.
			// {"list":[...]} becomes [{"list":[...]}].
			String jSonData = "[" + PageData + "]";
			try {
				jsData = new JSONArray(jSonData);
				// A msg key marks a server message, which is shown instead of a list.
				if (jsData.getJSONObject(0).has("msg")) {
					MsgBox.sysmsg(mContext, jsData.getJSONObject(0).getString("msg"));
					mMoreLoader.setVisibility(View.GONE);
					return;
				}

				data = jsData.getJSONObject(0).getJSONArray("list");
				for (int i = 0; i < data.length(); i++) {
					rs = data.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Only each entry's Title is kept.
					map.put("title", rs.getString("Title"));
					mData.add(map);
				}

				mAdapter.notifyDataSetChanged();
				mMoreLoader.setVisibility(View.GONE);
			} catch (JSONException e) {
				// Clearing the day cache on a parse error makes the next load fetch the page
				// again.
				if (!PageData.equals("") && !CacheName.equals("")) {
					Common.saveCacheData_Day(mContext, CacheName, "");
				}
				MsgBox.sysmsg(mContext, e.toString());
				e.printStackTrace();
				mMoreLoader.setVisibility(View.GONE);
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_simple, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			
			holder.title.setText((String) mData.get(position).get("title"));
			
			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
		}
	}
}
