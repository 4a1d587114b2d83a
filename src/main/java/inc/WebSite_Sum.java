/*
 * Fills a GridView supplied by the caller with the links of the first group whose Title starts
 * with mLM, followed by a trailing "更多" entry. The text is the shared home data, read from the
 * hour cache or fetched on a background thread. Run installs an adapter over mData and loads, Stop
 * swaps in an empty list and adapter and clears isRunning, and refreshData reloads into a new
 * list. The adapter reads the enclosing mData field on every call, so replacing that list changes
 * what the grid shows at its next redraw. getClickTitle and getClickLink map a clicked position
 * back to its entry.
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
import android.widget.GridView;
import android.widget.ProgressBar;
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

public class WebSite_Sum {
	private MyAdapter mAdapter;
	private List<Map<String, Object>> mData;
	private Context mContext;
	/**
	 * Checked by the fetch thread before fetching and by handlePageData before filling the list.
	 */
	private Boolean isRunning = true;
	private Handler mHandler = null;
	private String mLM = "";
	private GridView mGridView;
	private ProgressBar mLoader;
	//网络请求
	String PageURL="";
	String PageData="";		
	String CacheName="";	
	
	public WebSite_Sum (Context context, GridView gv,ProgressBar loader,String lm)
    {
        mContext = context;
        mGridView = gv;
        mLoader = loader;
        mLM = lm;
    }
    
    public void Run(){
    	isRunning = true;
    	mHandler = new Handler();
        // mData must exist before the adapter is attached, because getCount reads it as soon as
        // the grid asks.
        mData = new ArrayList<Map<String, Object>>();
        mAdapter  = new MyAdapter(mContext);
	    mGridView.setAdapter(mAdapter);
	    
    	mLoader.setVisibility( View.VISIBLE);
        getPageData();
   }
    /**
     * Setting isRunning to false stops a pending result from being rendered, and stops a thread
     * that has not yet checked isRunning from fetching.
     */
    public void Stop(){
		    mData = new ArrayList<Map<String, Object>>();
		    mAdapter  = new MyAdapter(mContext);
		    mLoader.setVisibility( View.GONE);
		    mGridView.setAdapter(mAdapter);
        isRunning = false;
    }
    //获取点击行的标题
    public String getClickTitle(int iRow){
    	// Positions outside the list return "", e.g. with 4 entries, row 4 or row -1 gives "".
    	if (iRow < mData.size() && iRow >=0)
    		return (String) mData.get(iRow).get("title");
    	else
    		return "";
    }
    //获取点击行的链接
    public String getClickLink(int iRow){
    	if (iRow < mData.size()  && iRow >=0 )
    		return (String) mData.get(iRow).get("link");
    	else
    		return "";
    }
    
    public void refreshData(){
    	// The adapter keeps reading the field, so notifying now shows an empty grid until the
    	// reload fills the new list.
    	mData = new ArrayList<Map<String, Object>>();
		mAdapter.notifyDataSetChanged();
		isRunning = true;
		getPageData();
    }
    
    public void getPageData(){
		
		// All categories share one cache key and one URL; selecting by mLM happens only in
		// handlePageData.
		CacheName="websitehome";
		//初始化网络请求地址
		PageURL=mContext.getResources().getString(R.string.app_dataurl)+"Android/websitehome.htm";

		//从缓存文件中读取信息（1小时内读取缓存中的数据）
        PageData=Common.getCacheData_Hour(mContext, CacheName);
        if (!PageData.equals("")){    //1.首页已获取到缓存数据
        	handlePageData();
        }else{    //1.需要通过网络获取数据
        	//首先，判断网络是否可用
			if(Common.canNetworkUseful(mContext)==false){
				MsgBox.sysmsg(mContext,"网络不可用，请检查！");
				mLoader.setVisibility( View.GONE);
				return ;
			}
    		//执行网络请求
    		mLoader.setVisibility( View.VISIBLE);
    		// Created on the calling thread so mUpdateResults runs on its looper, where the loader
    		// and grid may be changed.
    		final Handler thisHandler=new Handler();
    		final Runnable mUpdateResults = new Runnable() {
                public void run() {
	               
        			//检查数据是否成功
        			if(!PageData.equals("")){
	    				// Text containing this exception marker counts as a host failure: it is
	    				// reported, left uncached and never parsed.
	    				if(PageData.indexOf("java.net.UnknownHostException:")>=0){
	    					MsgBox.sysmsg(mContext, "主机连接失败！"); 	
	    					mLoader.setVisibility( View.GONE);
	    					return ;
	    				}else{
			    			//缓存本次数据
			    			Common.saveCacheData_Hour(mContext, CacheName, PageData);
	    				}
	    			}
	    			
	        		//显示本次网络请求取得的数据
	        		handlePageData() ;
                }
            };  
            
            new Thread(new Runnable(){ 
                public void run() { 
                    try { 
                    	if (isRunning == true){
                    		// The response is stored before posting, so the runnable reads this
                    		// fetch's text.
                    		PageData=URLData.getHTTPDataNoCache(PageURL,"GB2312");
                            thisHandler.post(mUpdateResults);
                    	}
                    }
                    catch(Exception e)
                    {
   						MsgBox.sysmsg(mContext,e.toString());
                        Log.e("TAG", e.toString());
                    }
                }
            }).start();
    		
        }
    }

    
	public void SelectedRow(Integer pos){
		// Redraws every cell from the current mData.
		mAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Reads the enclosing mData rather than its own copy, so the list swaps in Run, Stop and
	 * refreshData take effect here.
	 */
	private class MyAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
 
        public MyAdapter(Context context){
        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
           if (convertView == null) {
				holder=new ViewHolder();
	            convertView = mInflater.inflate(R.layout.sitetext_list_item, null);
	            holder.title = (TextView)convertView.findViewById(R.id.ItemText);
	            convertView.setTag(holder);
        	}else {
				holder = (ViewHolder)convertView.getTag();
            }
	           holder.title.setText((String) mData.get(position).get("title"));
	           return convertView;
        }

        public final class ViewHolder{
            public TextView title;
        }
    }
	
	public void handlePageData(){
    	if(isRunning ==true){
			if(PageData != "" && PageData !=null ){
				// Brackets turn one object, or several comma-separated objects, into one array
				// with one element per group.
				String jSonData="["+PageData+"]";
	            try {
	            	JSONArray jsData = new JSONArray(jSonData);
	            	for (int iData = 0; iData < jsData.length(); iData++) {
	            		
	            		JSONObject rs= jsData.getJSONObject(iData);

	            		
		            	JSONArray sData = rs.getJSONArray("Links");
		            	// indexOf(...)==0 means the title starts with the category, e.g. mLM "新闻"
		            	// matches "新闻资讯" but not "热门新闻".
		            	if (rs.getString("Title").indexOf(mLM)==0  ){
		            		
		            		for (int i = 0;i<sData.length();i++){
		            			JSONObject sRs = sData.getJSONObject(i);
		            	        Map<String, Object> map = new HashMap<String, Object>();
		            	        map.put("title", sRs.getString("Title"));
		            	        map.put("link", sRs.getString("Link"));
		            	        mData.add(map);
		            		}
		            		//最后的更多
		            		Map<String, Object> map = new HashMap<String, Object>();
	        	        	map.put("title", "更多");
	        	        	map.put("link", "更多");
	        	        	mData.add(map);
	        	        	
		            		//通知适配器更新列表
		    	            mAdapter.notifyDataSetChanged();
		    	            
							//流动条隐藏
							mLoader.setVisibility( View.GONE);
							
		            		// Only the first matching group is shown; later groups are never read.
		            		return;
		            	}   		
		        		
	            	}
	            	// No entry is this category's: the grid stays empty.
	            	mLoader.setVisibility( View.GONE);
					
	            }catch(JSONException e){
					// On a parse error, the stored home data is blanked via saveCacheData_Day
					// before the exception is shown.
					if (!PageData.equals("") && !CacheName.equals("") ){
						//清除该类型的缓存数据
						Common.saveCacheData_Day(mContext, CacheName, "");
					}
	            	MsgBox.sysmsg(mContext, e.toString());
	            	e.printStackTrace();
	    			
	    			//流动条隐藏
					mLoader.setVisibility( View.GONE);
	            }
			}else{
				//流动条隐藏
				mLoader.setVisibility( View.GONE);
			}
    	}
    }
}
