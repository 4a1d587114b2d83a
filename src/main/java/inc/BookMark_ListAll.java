/*
 * Keeps bookmarks as a JSON array in the config file "BookMark_Data.dat" and shows them in a
 * ListView through an inner adapter. Run must come first: it creates the row list and the adapter,
 * then loads the file. AddItem and DeleteItem rewrite only the file, while LoadData and
 * refreshData read it back into mData, the list of row maps the adapter draws from. An edit flag
 * set through EditMode makes each row show a delete icon.
 */
package inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.example.liulanqi.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMark_ListAll {
	private MyAdapter mAdapter;
	private Context mContext;
	private ListView mListView;
	private List<Map<String, Object>> mData;
		
	/**
	 * Read by getView each time a row is drawn, so a change shows on rows drawn after it.
	 */
	private Boolean IsEdit = false;
	
	String PageURL = "";
	String PageData = "";
	String CacheName = "BookMark_Data";//缓存文件名称
	
	public BookMark_ListAll(Context mContext,ListView mListView) {
		this.mContext = mContext;
		this.mListView = mListView;
	}

	public void Run() {
		mData = new ArrayList<Map<String, Object>>();
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);

		LoadData();
	}

	public void EditMode(Boolean editmode){
		IsEdit = editmode;
	}
	
	public Boolean IsEditMode(){
		return IsEdit;
	}
	
	/**
	 * Out-of-range positions give an empty string; a command containing "OpenSite " yields the
	 * text after the "OpenSite" marker, and any other command is returned as stored.
	 */
	public String getClickLink(int position){
		String url = "";
		if(position<mData.size() && position>=0){
			url = (String) mData.get(position).get("url");
			if(url.indexOf("OpenSite ")>=0){
				url = url.split("OpenSite")[1];
			}
		}
		return url;
	}
	
	/**
	 * Removes the record behind a row from the file only; mData keeps the row until LoadData or
	 * refreshData runs again.
	 */
	public void DeleteItem(int position){
		int RecordIndex = -1;
		if(position<mData.size() && position>=0){
			// The "index" value is the stored Index that LoadData read as text, parsed back here
			// to the array position to drop.
			RecordIndex = Integer.parseInt((String) mData.get(position).get("index"));
		}else{
			return;
		}
		PageData = Common.GetConfig(mContext, CacheName + ".dat");
		if (!PageData.equals("")) {
			JSONArray json;
			JSONObject rs;
				try {
					json = new JSONArray(PageData);
					JSONArray njsn = new JSONArray();
					// 跳过被删除的记录，其余记录重新编号
					int j = 0;
					for (int i = 0; i < json.length(); i++) {
						if(i!=RecordIndex){
							rs = json.getJSONObject(i);
							JSONObject item = new JSONObject();
							// Renumbering keeps Index equal to array position: deleting index 1 of
							// 0,1,2 stores the old 0 and 2 as 0 and 1. Only TITLE, PIC and Command
							// are copied, so any other keys are dropped.
							item.put("Index", j);
							item.put("TITLE", rs.getString("TITLE"));
							item.put("PIC", rs.getString("PIC"));
							item.put("Command", rs.getString("Command"));
							njsn.put(item);
							j++;
						}
					}
					Common.SaveConfig(mContext, njsn.toString(), CacheName + ".dat");
				} catch (JSONException e) {
					// A file that cannot be parsed is emptied, so later loads start from an empty
					// list.
					if (!PageData.equals("") && !CacheName.equals("")) {
						Common.SaveConfig(mContext, "", CacheName + ".dat");
					}
					MsgBox.sysmsg(mContext, e.toString());
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Stamps newData with Index equal to the current record count (0 for an empty or absent file)
	 * and appends it; the passed object itself is changed. On a parse failure the file is emptied
	 * and nothing is added. mData is not updated here.
	 */
	public void AddItem(JSONObject newData){
		JSONArray json;
		PageData = Common.GetConfig(mContext, CacheName + ".dat");
		if (PageData.equals("")) {
			json = new JSONArray();
			try {
				newData.put("Index", json.length());
			} catch (JSONException e) {
				if (!PageData.equals("") && !CacheName.equals("")) {
					Common.SaveConfig(mContext, "", CacheName + ".dat");
				}
				MsgBox.sysmsg(mContext, e.toString());
				e.printStackTrace();
				return;
			}
		}else{
			try {
				json = new JSONArray(PageData);
				newData.put("Index", json.length());
			} catch (JSONException e) {
				if (!PageData.equals("") && !CacheName.equals("")) {
					Common.SaveConfig(mContext, "", CacheName + ".dat");
				}
				MsgBox.sysmsg(mContext, e.toString());
				e.printStackTrace();
				return;
			}
		}
		
		json.put(newData);
		Common.SaveConfig(mContext, json.toString(), CacheName + ".dat");
		
	}
	
	
	/**
	 * Clearing mData and notifying first empties the list, because LoadData appends to mData
	 * rather than replacing it. Needs Run to have set mAdapter.
	 */
	public void refreshData(){
		mData = new ArrayList<Map<String, Object>>();
		mAdapter.notifyDataSetChanged();
		LoadData();
	}
	
	/**
	 * Each stored record becomes a row map with keys index, title, url (from Command) and pic,
	 * with Index read as text. The local PageData hides the field of the same name.
	 */
	public void LoadData() {
		JSONArray json ;
		JSONObject rs ;
		
		String PageData = Common.GetConfig(mContext, CacheName + ".dat");
		json = new JSONArray();
		if (PageData != "") {
			try {
				json = new JSONArray(PageData);
			} catch (JSONException e1) {
				if (!PageData.equals("") && !CacheName.equals("")) {
					Common.SaveConfig(mContext, "", CacheName + ".dat");
				}
				MsgBox.sysmsg(mContext, e1.toString());
				e1.printStackTrace();
				return;
			}
		}
		
		try {
			// A record missing one of these keys throws, which leaves the rows added so far in
			// mData and skips the notify.
			for (int i = 0; i < json.length(); i++) {
				rs = json.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("index", rs.getString("Index"));
				map.put("title", rs.getString("TITLE"));
				map.put("url", rs.getString("Command"));
				map.put("pic", rs.getString("PIC"));
				mData.add(map);
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			MsgBox.sysmsg(mContext, e.toString());
			e.printStackTrace();
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		String url = "";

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
		
		/**
		 * Shared by every row and overwritten by each reflective lookup below.
		 */
		int resID = R.drawable.abc_ab_stacked_transparent_light_holo;
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			R.drawable drawables = new R.drawable();
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bookmark_list_item, null);
				holder.picture = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.title = (TextView) convertView.findViewById(R.id.ItemText);
				holder.icoopera = (ImageView) convertView.findViewById(R.id.icoopera);
				holder.desc = (TextView) convertView.findViewById(R.id.ItemURL);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		
			
			// Reset on every call because recycled views keep the previous row's picture; it stays
			// when no drawable matches.
			holder.picture.setImageResource(R.drawable.nopic);
		
			holder.title.setText((String) mData.get(position).get("title"));
			holder.desc.setText((String) mData.get(position).get("url"));
			if(IsEdit){
				
				try {
					// The delete icon is found by field name on R.drawable through reflection.
					Field field = drawables.getClass().getField("icodelete");
					resID = (Integer) field.get(drawables);
					holder.icoopera.setImageResource(resID);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
					
			}else{
				// Resource id 0 removes the icon image outside edit mode.
				holder.icoopera.setImageResource(0);
			}
			// 非网络图片时按名称查找本地drawable资源
			url = (String) mData.get(position).get("pic");
			if(url!="" && url.toLowerCase().indexOf("http://")<0){
				try {
					Field field = drawables.getClass().getField(url);
					resID = (Integer) field.get(drawables);
					holder.picture.setImageResource(resID);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}				
			}
			
			return convertView;
		}

		public final class ViewHolder {
			public ImageView picture;
			public TextView title;
			public ImageView icoopera;
			public TextView desc;
		}
	}
}
