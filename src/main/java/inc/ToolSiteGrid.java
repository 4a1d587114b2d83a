/*
 * Shows ten fixed tool-site shortcuts in a GridView, built locally without network access. Run()
 * makes a fresh list and adapter and calls LoadData, which assembles JSON entries with TITLE, PIC
 * and Command and copies each into a map keyed id, title, url and pic. The inner adapter draws
 * each cell from those maps, finding the icon by reflection on R.drawable. The getClick methods
 * map a grid position back to that data, giving 0 or an empty string for positions outside the
 * list. Run() or Stop() has to run before any other method, because only they create mData and
 * mAdapter.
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

public class ToolSiteGrid {
    private Context mContext;
    private GridView  mGridView;
    /**
     * Read directly by the adapter on every call, so replacing this list changes what the grid
     * shows after the next notify.
     */
    private List<Map<String, Object>> mData;
    private MyAdapter  mAdapter;
    
    /**
     * isRunning stays false after Stop(), so LoadData adds nothing until Run() or refreshData()
     * sets it again.
     */
    private Boolean   isRunning = true;
    public ToolSiteGrid(Context context,GridView gridView){
        mContext=context;
        mGridView=gridView;
    }
    
    /**
     * Each call starts from an empty list, so repeated calls never double the entries.
     */
    public void Run(){
        isRunning = true;
        mData = new ArrayList<Map<String, Object>>();	
        mAdapter = new MyAdapter(mContext);
        mGridView.setAdapter(mAdapter);       
        LoadData();
    }
    
    /**
     * Swaps in an empty list and adapter before clearing isRunning.
     */
    public void Stop(){
        mData = new ArrayList<Map<String, Object>>();   
        mAdapter = new MyAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        isRunning = false;
    }
    
    public int getClickID(int position){
        if(position < mData.size() && position>=0){
            // Ids are the indexes 0 to 9 stored as strings, so here the id equals the position.
            return Integer.valueOf((String) mData.get(position).get("id"));
        }else{
            return 0;
        }
    }	
    public String getClickTitle(int position){
        if(position < mData.size() && position>=0){
            return (String) mData.get(position).get("title");
        }else{
            return "";
        }
    }
    public String getClickLink(int position){
    	String url = "";
        if(position < mData.size() && position>=0){
        	url = (String) mData.get(position).get("url");
        	if(url.indexOf("OpenSite ") >= 0)
        	{
        		url = url.split("OpenSite")[1];
        	}
        }
        return url;
    }
    
    public void refreshData(){
        // mData is replaced before LoadData so entries are not appended twice; mAdapter must
        // exist, so Run has to come first.
        mData = new ArrayList<Map<String, Object>>();	
        mAdapter.notifyDataSetChanged();        
        isRunning = true;
        LoadData();
    }
   
    public void SelectedRow(Integer pos)
    {      
        mAdapter.notifyDataSetChanged(); 
    }
    
    public void LoadData() 
    {
        // Appends to the current mData, and does nothing after Stop().
        if (isRunning == true) {
            JSONArray json = new JSONArray();
            try {
            	// The order of these entries fixes both their grid position and their id.
            	JSONObject da = new JSONObject();
            	da.put("TITLE", "火车票");
            	da.put("PIC", "tooltrain");
            	da.put("Command", "OpenSite http://www.12306.cn");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "查违章");
            	da.put("PIC", "toolecar");
            	da.put("Command", "OpenSite http://www.weizhang.net");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "移动");
            	da.put("PIC", "toolmobile");
            	da.put("Command", "OpenSite http://www.10086.cn");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "联通");
            	da.put("PIC", "toollt");
            	da.put("Command", "OpenSite http://www.10010.com");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "星座");
            	da.put("PIC", "toolstar");
            	da.put("Command", "OpenSite http://www.xingzuowu.com");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "万年历");
            	da.put("PIC", "toolcalendar");
            	da.put("Command", "OpenSite http://baidu365.duapp.com/wannianlibaidu/wap/wnl.html");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "解梦");
            	// This entry reuses the same icon name as another entry, so both cells show the
            	// same drawable.
            	da.put("PIC", "toolstar");
            	da.put("Command", "OpenSite http://www.51jiemeng.com");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "电信");
            	da.put("PIC", "tooldx");
            	da.put("Command", "OpenSite http://www.189.cn");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "快递");
            	da.put("PIC", "tooltrack");
            	da.put("Command", "OpenSite http://www.kuaidi100.com");
            	json.put(da);
            	
            	da = new JSONObject();
            	da.put("TITLE", "地图");
            	da.put("PIC", "toolearth");
            	da.put("Command", "OpenSite http://map.baidu.com");
            	json.put(da);
            } catch (JSONException e) {
                // A failure here leaves the entries built so far in json, and the loop below still
                // converts them.
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject rs = json.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", String.valueOf(i));
                    map.put("title", rs.getString("TITLE"));
                    map.put("url", rs.getString("Command"));
                    map.put("pic", rs.getString("PIC"));
                    mData.add(map);
                }
                // A single notify after the loop redraws the grid once.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                MsgBox.sysmsg(mContext, e.toString());
                e.printStackTrace();
            }
		}
	}
    
    private class MyAdapter extends BaseAdapter { 
        private LayoutInflater mInflater;
        String url = "";
        /**
         * Holds the last resolved id across calls; its starting value is only a default that gets
         * overwritten before use.
         */
        int resID = R.drawable.abc_ab_stacked_transparent_light_holo;
        public MyAdapter(Context context){
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return mData.size(); 
        }
 
        public Object getItem(int position) {
            return mData.get(position);
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        @SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //获取特定布局文件的内容作为一个View,同时通过xml文件自带的标签和findViewById()找到你所需要的控件
            if (convertView == null) {  
                holder = new ViewHolder();               
                convertView = mInflater.inflate(R.layout.toolsite_list_item, null);
                holder.picture = (ImageView)convertView.findViewById(R.id.ItemImage);
                holder.title = (TextView)convertView.findViewById(R.id.ItemText);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Set before the lookup so a recycled cell falls back to nopic when the name cannot be
            // resolved.
            holder.picture.setImageResource(R.drawable.nopic);           
            holder.title.setText((String) mData.get(position).get("title"));
            
            url = (String) mData.get(position).get("pic");

            if(url!=""){
                if(url.toLowerCase().indexOf("http://") < 0)
                {
                    R.drawable drawables = new R.drawable();

                    Field field = null;
                    try {
                        // Looks up the public static field named by pic, so a pic of X gives
                        // R.drawable.X; a missing name throws NoSuchFieldException, which is
                        // printed, and the cell keeps nopic.
                        field = R.drawable.class.getField(url);
                        try {
                            resID=(Integer) field.get(drawables);
                            holder.picture.setImageResource(resID);   
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                }
        	}
       
            return convertView;
        }
   
        public final class ViewHolder{
            public ImageView picture;
            public TextView title;
        }
    }
}
