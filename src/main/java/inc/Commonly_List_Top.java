/*
 * Shows the same stored shortcut list in a grid of exactly ten cells: at most the first ten
 * entries from Commonly_Data.dat, with any remaining cells filled by "add" tiles. Run and
 * refreshData set isRunning and load the list, while Stop swaps in an empty adapter and clears the
 * flag so that later LoadData calls return at once. LoadData seeds and saves the nine default
 * entries when nothing is stored, and a stored value that fails to parse is wiped. The getClick
 * methods read the index, title and command of a tapped cell from mData.
 */
package inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class Commonly_List_Top {
	private GridView mGridView;
	private Context mContext;
	
	private List<Map<String, Object>> mData;
    private MyAdapter mAdapter;
    
    /**
     * Guards LoadData, so while stopped a load call puts nothing into the grid until Run or
     * refreshData sets it again.
     */
    private Boolean isRunning = true;
    
    public Commonly_List_Top(Context context, GridView gridview){
		mContext = context;
		mGridView = gridview;
	}
	
    public void Run(){
    	isRunning = true;
    	
		mData = new ArrayList<Map<String, Object>>();
	    mAdapter = new MyAdapter(mContext);
		mGridView.setAdapter(mAdapter);
	
		LoadData();
	}
    
    /**
     * A new empty list and adapter make the grid blank at once.
     */
    public void Stop(){
    	mData = new ArrayList<Map<String, Object>>();
	    mAdapter = new MyAdapter(mContext);
		mGridView.setAdapter(mAdapter);
    	
    	isRunning = false;
    }
    
    /**
     * Returns the stored index as a number, -1 for an add tile and 0 when the position is out of
     * range.
     */
    public int getClickID(int position){
		int id = 0;
		if(position < mData.size() && position >= 0)
			id = Integer.valueOf((String) mData.get(position).get("index"));
		return id;
	}
    
    /**
     * Returns "" for a position outside the list.
     */
    public String getClickTitle(int position){
		String title = "";
		if(position < mData.size() && position >= 0)
			title = (String) mData.get(position).get("title");
		
		return title;
	}
    
    public String getClickLink(int position){
		String url = "";
		if(position < mData.size() && position >= 0){
			url = (String) mData.get(position).get("url");
			if(url.indexOf("OpenSite ") >= 0){
				url = url.split("OpenSite")[1];
			}
		}
		return url;
	}
    
    /**
     * Resets the list, re-attaches the adapter and re-enables loading, so it also restarts a grid
     * after Stop.
     */
    public void refreshData(){
    	mData = new ArrayList<Map<String, Object>>();
    	mAdapter.notifyDataSetChanged();
		mGridView.setAdapter(mAdapter);
    	
    	isRunning = true;
		LoadData();
    }
    
    /**
     * The position is not used; the call only makes the adapter redraw every cell.
     */
    public void SelectedRow(Integer position){
    	mAdapter.notifyDataSetChanged();
    }
    
    public void LoadData(){
    	String CacheName = "Commonly_Data";
    	JSONArray json = new JSONArray();
		String PageData = Common.GetConfig(mContext, CacheName + ".dat");
    	
		// The config is read before this check, but while stopped nothing is parsed or shown.
		if(isRunning == false)
			return;
		
		// The nine defaults built here are the same as in Commonly_ListAll, and both classes share
		// one config file, so whichever loads first seeds it.
		if(PageData == ""){
			try {
				JSONObject node = new JSONObject();
				node.put("Index", 0);
				node.put("TITLE", "头条新闻");
				node.put("PIC", "cytoutiao");
				node.put("Command", "Toutiao");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 1);
				node.put("TITLE", "百度");
				node.put("PIC", "cybaidu");
				node.put("Command", "OpenSite http://www.baidu.com");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 2);
				node.put("TITLE", "网址大全");
				node.put("PIC", "cywebsite");
				node.put("Command", "Website");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 3);
				node.put("TITLE", "影视");
				node.put("PIC", "cymovie");
				node.put("Command", "Movie");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 4);
				node.put("TITLE", "购物");
				node.put("PIC", "cyshop");
				node.put("Command", "OpenSite http://www.tmall.com");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 5);
				node.put("TITLE", "天气");
				node.put("PIC", "cyweather");
				node.put("Command", "OpenSite http://www.weather.com.cn");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 6);
				node.put("TITLE", "淘宝");
				node.put("PIC", "cytaobao");
				node.put("Command", "OpenSite http://www.taobao.com");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 7);
				node.put("TITLE", "快递100");
				node.put("PIC", "cykuaidi100");
				node.put("Command", "OpenSite http://www.kuaidi100.com");
				json.put(node);
				
				node = new JSONObject();
				node.put("Index", 8);
				node.put("TITLE", "图片");
				node.put("PIC", "cyphoto");
				node.put("Command", "OpenSite http://image.baidu.com");
				json.put(node);
				
				Common.SaveConfig(mContext, json.toString(), CacheName + ".dat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				json = new JSONArray(PageData);
			} catch (JSONException e1) {
				// Clearing the stored list makes the next load seed the defaults again.
				if(!PageData.equals("") && !CacheName.equals("")){
					Common.SaveConfig(mContext, "", CacheName + ".dat");				
				}
				MsgBox.sysmsg(mContext, e1.toString());
				e1.printStackTrace();
				return;
			}
		}
		
		try {
			// j counts the entries taken and stops at 10, so with 12 stored entries only the first
			// 10 appear.
			int i = 0;
			int j = 0;
			// show at most 10 entries, padding the rest with "add" cells
			for(i=0;i<json.length();i++){
				j++;
				JSONObject rs = json.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("index", rs.getString("Index"));
			    map.put("title", rs.getString("TITLE"));
			    map.put("url", rs.getString("Command"));
			    map.put("pic", rs.getString("PIC"));
			    mData.add(map);
			    
			    if(j == 10){
			    	break;
			    }
			}
			
			// Pads up to ten cells: nine stored entries give one add tile, and ten or more give
			// none.
			for(i=0;i<10 - j;i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("index", "-1");
				map.put("title", "添加");
				map.put("url", "AddSite");
				map.put("pic", "cyadd");
			    mData.add(map);
			}
			
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			MsgBox.sysmsg(mContext, e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Draws the cells with the same commonly_list_item layout as Commonly_ListAll, but without an
     * edit icon.
     */
    private class MyAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	
    	public MyAdapter(Context context){
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	public final class ViewHolder{
    		public ImageView picture;
    		public TextView title;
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.commonly_list_item, null);
				holder.picture = (ImageView)convertView.findViewById(R.id.ItemImage);
				holder.title = (TextView)convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The placeholder is set first so a recycled cell does not keep an earlier tile's
			// picture if the lookup fails.
			holder.picture.setImageResource(R.drawable.nopic);
			holder.title.setText((String) mData.get(position).get("title"));
			
			int resID = R.drawable.abc_ab_stacked_transparent_light_holo;
			R.drawable drawables = new R.drawable();
			
			// The pic name is looked up as a field of R.drawable; a name with no field keeps the
			// placeholder image.
			String url = (String) mData.get(position).get("pic");
			
			// drawable names are looked up by reflection
			if(url != "" && url.toLowerCase().indexOf("http://") < 0){
				try {
					
					Field field = R.drawable.class.getField(url);
					resID = field.getInt(drawables);
					holder.picture.setImageResource(resID);
					
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}catch (IllegalAccessException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
			return convertView;
		}
    }
}
