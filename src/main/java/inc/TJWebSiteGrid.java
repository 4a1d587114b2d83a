/*
 * Fills a GridView with ten fixed site shortcuts, each a title, a drawable name and an OpenSite
 * command, and answers which id, title and link a tapped cell holds. Run() creates the list and
 * adapter and calls LoadData, which builds the entries as JSON objects and then copies them into
 * maps in mData. The inner adapter reads mData on each call and resolves each drawable name to a
 * resource by reflection. Run() or Stop() must come before the other methods, since only they
 * create mData and mAdapter.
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

/**
 * Grid of fixed recommended sites built locally with no network access. isRunning stops LoadData
 * after Stop() until Run() or refreshData() sets it again.
 */
public class TJWebSiteGrid {
        private Context mContext;
        private GridView  mGridView;
        /**
         * Rows in display order; the adapter reads this field directly, so assigning a new list is
         * enough for it to see the change.
         */
        private List<Map<String, Object>> mData;
        private MyAdapter  mAdapter;
        
        private Boolean   isRunning = true;
        public TJWebSiteGrid(Context context,GridView gridView){
            mContext=context;
            mGridView=gridView;
        }
        /**
         * Starts from a new list and adapter, so repeated calls do not stack the entries.
         */
        public void Run(){
            isRunning = true;
            mData = new ArrayList<Map<String, Object>>();	
            mAdapter = new MyAdapter(mContext);
            mGridView.setAdapter(mAdapter);       
            LoadData();
        }
        
        /**
         * The grid is emptied before isRunning is cleared, so a LoadData call after this adds
         * nothing.
         */
        public void Stop(){
            mData = new ArrayList<Map<String, Object>>();   
            mAdapter = new MyAdapter(mContext);
            mGridView.setAdapter(mAdapter);
            isRunning = false;
        }
        
        public int getClickID(int position){
            if(position < mData.size() && position>=0){
                // The id is the entry's index stored as a string, so for these entries it equals
                // position; positions outside the list give 0.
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
            // mData is replaced before LoadData so the entries are not appended twice; mAdapter
            // must already exist, so Run must have been called first.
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
            // LoadData appends to mData, so calling it again without clearing the list adds a
            // second copy of every entry with repeated ids.
            if (isRunning == true) {
                // Entries are added in the order shown, which fixes both their grid position and
                // their id.
                JSONArray json = new JSONArray();
                try {
                	JSONObject da = new JSONObject();
                	da.put("TITLE", "百度");
                	da.put("PIC", "tjbaidu");
                	da.put("Command", "OpenSite http://www.baidu.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "新浪");
                	da.put("PIC", "tjsina");
                	da.put("Command", "OpenSite http://sina.cn/?from=wap");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "腾讯");
                	da.put("PIC", "tjtencent");
                	da.put("Command", "OpenSite http://www.qq.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "搜狐");
                	da.put("PIC", "tjsohu");
                	da.put("Command", "OpenSite http://www.sohu.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "网易");
                	da.put("PIC", "tj163");
                	da.put("Command", "OpenSite http://www.163.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "淘宝");
                	da.put("PIC", "tjtaobao");
                	da.put("Command", "OpenSite http://www.taobao.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "天猫");
                	da.put("PIC", "tjtmall");
                	da.put("Command", "OpenSite http://www.TMAll.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "爱奇艺");
                	da.put("PIC", "tjiqiyi");
                	da.put("Command", "OpenSite http://www.iqiyi.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "58同城");
                	da.put("PIC", "tj58");
                	da.put("Command", "OpenSite http://www.58.com");
                	json.put(da);
                	
                	da = new JSONObject();
                	da.put("TITLE", "小说");
                	da.put("PIC", "tjxiaoshuo");
                	da.put("Command", "OpenSite http://www.qidian.com");
                	json.put(da);
                } catch (JSONException e) {
                    // If building stops early, the entries already placed in json are still
                    // converted below.
                    e.printStackTrace();
                }
                try {
                    // The maps use the keys title, url and pic, which getView and getClickLink
                    // read, and id, the entry's place in the list, which getClickID reads.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject rs = json.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", String.valueOf(i));
                        map.put("title", rs.getString("TITLE"));
                        map.put("url", rs.getString("Command"));
                        map.put("pic", rs.getString("PIC"));
                        mData.add(map);
                    }
                    // One notify after the loop redraws the grid once for all entries.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    MsgBox.sysmsg(mContext, e.toString());
                    e.printStackTrace();
                }
			}
		}
        
        private class MyAdapter extends BaseAdapter { 
            private LayoutInflater mInflater;
            /**
             * Shared by every getView call; resID keeps the last resolved id, and its starting
             * value is only read after being overwritten.
             */
            String url = "";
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
                    convertView = mInflater.inflate(R.layout.tjsite_list_item, null);
                    holder.picture = (ImageView)convertView.findViewById(R.id.ItemImage);
                    holder.title = (TextView)convertView.findViewById(R.id.ItemText);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder)convertView.getTag();
                }
                
                // Reset first so a recycled cell whose lookup fails shows nopic rather than the
                // previous icon.
                holder.picture.setImageResource(R.drawable.nopic);           
                holder.title.setText((String) mData.get(position).get("title"));
                
                url = (String) mData.get(position).get("pic");

                if(url!=""){
                    if(url.toLowerCase().indexOf("http://") < 0)
                    {
                        R.drawable drawables = new R.drawable();

                        Field field = null;
                        try {
                            // The pic value is taken as a field name of R.drawable: a name X
                            // resolves to the public static int R.drawable.X; an unknown name
                            // throws NoSuchFieldException, which is printed and leaves nopic.
                            field = R.drawable.class.getField(url);
                            try {
                                // The field is static, so the instance passed to get is not
                                // consulted.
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
