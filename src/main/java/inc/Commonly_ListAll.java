/*
 * Keeps a grid of shortcut tiles whose entries live as a JSON array in the config file
 * Commonly_Data.dat, read and written through Common.GetConfig and Common.SaveConfig. Run attaches
 * a fresh adapter to the GridView and calls LoadData, which seeds nine default entries when the
 * file is empty and then turns each record into a map in mData for the adapter to draw. AddItem
 * and DeleteItem change only the stored file, so the grid shows the change only after refreshData
 * reloads mData. The IsEdit flag decides whether an extra "add" tile is appended and whether
 * deletable tiles get a delete icon.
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

/**
 * Run must be called before refreshData, getClickLink or DeleteItem, because mData and mAdapter
 * stay null until then.
 */
public class Commonly_ListAll {
	private GridView mGridView;
	private Context mContext;
	
	/**
	 * Read during LoadData (whether to append the add tile) and during getView (whether to show
	 * the delete icon), so a change shows only after the next reload or redraw.
	 */
	private Boolean IsEdit = false;
	
	/**
	 * One map per tile with the string keys index, title, url and pic, copied from the stored keys
	 * Index, TITLE, Command and PIC; the adapter reads this list directly.
	 */
	private List<Map<String, Object>> mData;
    private MyAdapter mAdapter;
    
    String PageURL = "";
    String PageData = "";
    /**
     * Base name of the config file; every read and write appends ".dat".
     */
    String CacheName = "Commonly_Data";
    
    public Commonly_ListAll(Context context, GridView gridview){
		mContext = context;
		mGridView = gridview;
	}
	
    /**
     * Creates the list and adapter before LoadData, which adds to mData and notifies mAdapter.
     */
    public void Run(){
		mData = new ArrayList<Map<String, Object>>();
	    mAdapter = new MyAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		
		LoadData();
	}
    
    /**
     * Only stores the flag; callers need refreshData so the add tile and delete icons follow the
     * new mode.
     */
    public void EditMode(Boolean editmode){
    	IsEdit = editmode;
    }
    
    public Boolean IsEditMode(){
    	return IsEdit;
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
     * The tile's index is used as the array position to drop, which works because AddItem stores
     * each entry's Index as its position and this method renumbers the rest.
     */
    public void DeleteItem(int position){
    	if(position < mData.size() && position >= 0){
	    	// The add tile has index "-1" and the defaults 0 to 8, so none of them passes the
	    	// check below.
	    	int RecordIndex = Integer.parseInt((String) mData.get(position).get("index"));
	    	// only entries added after the nine defaults can be deleted
	    	if(RecordIndex > 8){
	    		PageData = Common.GetConfig(mContext, CacheName + ".dat");
	    		if(!PageData.equals("")){
	    			try {
	    				int j = 0;
	    				JSONArray json = new JSONArray(PageData);
	    				JSONArray njsn = new JSONArray();
	    				// Copies every record except the deleted one, giving each a new Index from
	    				// j; deleting position 10 out of 12 makes the old 11 become Index 10.
	    				for(int i=0;i<json.length();i++){
	    					if(i != RecordIndex){
	    						JSONObject rs = json.getJSONObject(i);
	    						JSONObject node = new JSONObject();
	    						node.put("Index", j);
	    						node.put("TITLE", rs.getString("TITLE"));
	    						node.put("PIC", rs.getString("PIC"));
	    						node.put("Command", rs.getString("Command"));
	    						njsn.put(node);
	    						j++;
	    					}
	    				}
	    				// Only the file changes; mData keeps the removed tile until refreshData
	    				// runs.
	    				Common.SaveConfig(mContext, njsn.toString(), CacheName + ".dat");
					} catch (JSONException e) {
						// A record that cannot be read makes the whole stored list empty, so the
						// next LoadData falls back to the nine defaults.
						if(!PageData.equals("") && !CacheName.equals("")){
							Common.SaveConfig(mContext, "", CacheName + ".dat");				
						}
						MsgBox.sysmsg(mContext, e.toString());
						e.printStackTrace();
					}
	    		}
	    	}
    	}
    }
    
    /**
     * Appends newData to the stored list, setting its Index to the list length so it matches its
     * array position; with the nine defaults stored, the new entry gets Index 9.
     */
    public void AddItem(JSONObject newData){
    	JSONArray json;
    	PageData = Common.GetConfig(mContext, CacheName + ".dat");
    	if(PageData.equals("")){
    		json = new JSONArray();
    		try {
    			newData.put("Index", json.length());
			} catch (JSONException e) {
				if(!PageData.equals("") && !CacheName.equals("")){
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
				if(!PageData.equals("") && !CacheName.equals("")){
					Common.SaveConfig(mContext, "", CacheName + ".dat");				
				}
				MsgBox.sysmsg(mContext, e.toString());
				e.printStackTrace();
				return;
			}
    	}
    	// The caller must call refreshData afterwards to see the new tile.
    	json.put(newData);
		Common.SaveConfig(mContext, json.toString(), CacheName + ".dat");
    }
    
    /**
     * Notifies the adapter of the empty list before LoadData fills it again and notifies once
     * more.
     */
    public void refreshData(){
    	mData = new ArrayList<Map<String, Object>>();
    	mAdapter.notifyDataSetChanged();
		LoadData();
    }
    
    /**
     * Adds to mData without clearing it, so callers start with an empty list, as Run and
     * refreshData do.
     */
    public void LoadData(){
    	JSONArray json = new JSONArray();
		String PageData = Common.GetConfig(mContext, CacheName + ".dat");
		
		// An empty stored value means nothing was saved yet, so the nine defaults with Index 0 to
		// 8 are built and written back, which makes them the first entries of the list.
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
				// A stored value that does not parse is wiped and nothing is loaded, so the grid
				// stays as it was and the next load seeds the defaults.
				if(!PageData.equals("") && !CacheName.equals("")){
					Common.SaveConfig(mContext, "", CacheName + ".dat");				
				}
				MsgBox.sysmsg(mContext, e1.toString());
				e1.printStackTrace();
				return;
			}
		}
		
		try {
			// getString on Index turns the stored number into text, which is why every reader
			// parses "index" back with Integer.parseInt.
			for(int i=0;i<json.length();i++){
				JSONObject rs = json.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("index", rs.getString("Index"));
			    map.put("title", rs.getString("TITLE"));
			    map.put("url", rs.getString("Command"));
			    map.put("pic", rs.getString("PIC"));
			    mData.add(map);
			}
			
			// Outside edit mode the grid ends with one add tile whose url is "AddSite" and whose
			// index -1 keeps it out of deletion.
			if(IsEdit == false){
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
     * Draws each map in mData as an inflated commonly_list_item cell.
     */
    private class MyAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	
    	public MyAdapter(Context context){
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	/**
    	 * Holds the cell's child views in the view tag so that recycled cells skip the
    	 * findViewById lookups.
    	 */
    	public final class ViewHolder{
    		public ImageView picture;
    		public TextView title;
    		public ImageView icoopera;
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
				
				holder.icoopera = (ImageView)convertView.findViewById(R.id.icoopera);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Read before the icons are chosen, because only tiles past the nine defaults can get
			// the delete icon.
			int RecordIndex = Integer.parseInt((String) mData.get(position).get("index"));
			
			// The placeholder image is set first so a recycled cell never keeps an earlier tile's
			// picture when the lookup below fails.
			holder.picture.setImageResource(R.drawable.nopic);
			holder.title.setText((String) mData.get(position).get("title"));
			
			int resID = R.drawable.abc_ab_stacked_transparent_light_holo;
			R.drawable drawables = new R.drawable();
			
			// The icon resource is found by field name on R.drawable; a missing field leaves the
			// icon as it was.
			if(IsEdit == true && RecordIndex > 8){
				try {
					Field field = R.drawable.class.getField("icodelete");
					resID = field.getInt(drawables);
					holder.icoopera.setImageResource(resID);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}catch (IllegalAccessException e) {
					e.printStackTrace();
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}else{
				// Resource id 0 clears the icon on recycled cells that showed a delete icon
				// earlier.
				holder.icoopera.setImageResource(0);
			}
			
			// The pic value names a drawable, such as "cybaidu" for a default entry.
			String url = (String) mData.get(position).get("pic");
			if(url.indexOf("OpenSite ") >= 0){
				url = url.split("OpenSite")[1];
			}
			
			// drawable names are looked up by reflection
			if(url != "" && url.toLowerCase().indexOf("http://") < 0){
				// A pic name with no matching drawable field throws NoSuchFieldException here and
				// leaves the placeholder in place.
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
