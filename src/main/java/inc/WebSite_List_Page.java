/*
 * Builds a stack of five-column link grids for one category, named by mLM, inside mBody. The data
 * comes either from the hour cache or from a background fetch to a URL made from the app data URL
 * and the GB2312-encoded category. Run clears the body, shows the loader and calls getPageData.
 * That method either hands cached text straight to handlePageData or starts a thread whose result
 * is posted back, checked, cached and then rendered. handlePageData turns each group's "Links"
 * into its own GridView, and isRunning gates both the fetch and the rendering.
 */
package inc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.URLData;
import com.example.liulanqi.R;
import com.example.liulanqi.WebViewer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSite_List_Page {
	private Context mContext;
	private Handler mHandler;
	private ProgressBar mLoader;
	private RelativeLayout mBody;
	/**
	 * Set true by Run; the fetch thread checks it before fetching and handlePageData checks it
	 * before building any view.
	 */
	private Boolean isRunning = true;
	/**
	 * The category; it forms both the cache key suffix and the SiteClass value in the request URL.
	 */
	private String mLM = "";
	
	//网络请求
	String PageURL="";
	/**
	 * Written by the fetch thread and read afterwards by the posted runnable and by
	 * handlePageData, so the runnable sees the fetched text.
	 */
	String PageData="";		
	String CacheName="";	
	
	private MyAdapter mAdapter;
	private List<Map<String, Object>> mData;
	private GridView mGridView;
	
	public WebSite_List_Page (Context context, ProgressBar loader, RelativeLayout mainBody, String lm)
    {
        mContext = context;
        mLoader = loader;
        mLM = lm;
        mBody = mainBody;
    }
    public void Run(){
    	isRunning = true;
    	mBody.removeAllViews();
    	mHandler = new Handler();
    	mLoader.setVisibility ( View.VISIBLE);
    	getPageData();
    }
    
    public void getPageData(){
		
		// One cache entry per category, e.g. mLM "abc" gives "websitesub_abc".
		CacheName="websitesub_"+mLM;
		
		try {
			//初始化网络请求地址
			PageURL=mContext.getResources().getString(R.string.app_dataurl)+"Android/websitesub-SiteClass="+URLEncoder.encode(mLM,"GB2312")+".htm";
		} catch (Resources.NotFoundException e1) {
			// Either failure reports the error and returns before any cache read or fetch, so the
			// loader that Run made visible stays shown.
			e1.printStackTrace();
			MsgBox.sysmsg(mContext, e1.toString());
			return ;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			MsgBox.sysmsg(mContext, e1.toString());
			return ;
		}
		//从缓存文件中读取信息（1小时内读取缓存中的数据）
        PageData=Common.getCacheData_Hour(mContext, CacheName);
        if (!PageData.equals("")){    //1.已获取到缓存数据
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
    		// Created on the thread that calls getPageData, so mUpdateResults later runs on that
    		// thread's looper, where views may be touched.
    		final Handler thisHandler=new Handler();
    		final Runnable mUpdateResults = new Runnable() {
                public void run() {
	               
        			//检查数据是否异常
	    			if(!URLData.IsPageDataHasError(mContext, PageData, true)){
	    				//缓存本次数据
	    				Common.saveCacheData_Hour(mContext, CacheName, PageData);
	    				
	    			}
	    			
	        		//显示本次网络请求取得的数据
	        		handlePageData() ;
                }
            };  
            
            new Thread(new Runnable(){ 
                public void run() { 
                    try { 
                    	// The fetch is skipped when isRunning is false at the moment the thread
                    	// starts.
                    	if (isRunning == true){
                    		// The result is stored before posting, so the runnable reads this
                    		// response.
                    		PageData=URLData.getHTTPDataNoCache(PageURL,"GB2312");
                            thisHandler.post(mUpdateResults);
                    	}
                    }
                    catch(Exception e)
                    {
                    	// On an exception nothing is posted, so handlePageData does not run for
                    	// this request.
                    	MsgBox.sysmsg(mContext,e.toString());
                        Log.e("TAG", e.toString());
                    }
                }
            }).start();
    		
        }
    }

    public void handlePageData(){
    	if(isRunning ==true){
			if(PageData != "" && PageData !=null ){
				// Wrapping in brackets lets text holding one object, or several comma-separated
				// objects, parse as a single array with one element per group.
				String jSonData="["+PageData+"]";
	            try {
	            	JSONArray jsData = new JSONArray(jSonData);
	            	for (int iData = 0; iData < jsData.length(); iData++) {
	            		
		            	JSONArray sData = jsData.getJSONObject(iData).getJSONArray("Links");
		            	
		            	// tRow is the row count rounded up, with a minimum of 1: 12 links gives
		            	// 12%5=2, so (12-2)/5+1=3; 10 links gives 2; 0 links gives 0, raised to 1.
		            	int tRow = 0;
		        		//计算网格行数
		        		if (sData.length()%5>0)
		        			tRow = ((sData.length()-sData.length()%5)/5)+1;
		        		else
		        			tRow = sData.length()/5;
		        		if (tRow<=0)tRow = 1;

		        		// Each group gets a fresh list and its own adapter, so after the loop
		        		// mData and mAdapter refer to the last group only.
		        		mData = new ArrayList<Map<String, Object>>();
		        		for (int i = 0;i<sData.length();i++){
		        			JSONObject sRs = sData.getJSONObject(i);
		        	        Map<String, Object> map = new HashMap<String, Object>();
		        	        map.put("title", sRs.getString("Title"));
		        	        map.put("link", sRs.getString("Link"));
		        	        mData.add(map);
		        		}
		        		
		        		// Blank entries pad the last row to five cells, e.g. 12 links get 3 blanks
		        		// for 15 cells; blanks show no text.
		        		if (sData.length()%5>0){
		        			for (int i = 1;i<=5-(sData.length()%5);i++){
			        	        Map<String, Object> map = new HashMap<String, Object>();
			        	        map.put("title", "");
			        	        map.put("link", "");
			        	        mData.add(map);
		        			}
		        		}
		        		// Height is 45 pixels per row, so the grid shows all its rows without
		        		// scrolling inside itself.
		        		RelativeLayout.LayoutParams Para =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tRow*45);
		        		Para.leftMargin = 1;
		        		Para.rightMargin = 1;
		        		Para.topMargin = 1;
		        		Para.bottomMargin = 1;
		        		// Grid k gets id 2k+1 and is placed below id 2(k-1)+1, the previous
		        		// group's grid; e.g. grid 2 (id 5) sits below id 3. The first grid has no
		        		// rule and sits at the top.
		        		if(iData>0)  
		        			Para.addRule(RelativeLayout.BELOW,(iData-1)*2+1);
		        		mGridView = new GridView(mContext); 
		        		mGridView.setId(iData*2+1); 
		        		mGridView.setBackgroundColor(Color.GRAY);
		        	    mGridView.setNumColumns(5);	
		        	    mGridView.setColumnWidth(90);
		        	    mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		        	    mGridView.setGravity(Gravity.CENTER);
		        	    mGridView.setVerticalSpacing(1);
		        	    mGridView.setHorizontalSpacing(1);
		        	    mBody.addView(mGridView, Para);
		        	    mAdapter = new MyAdapter(mContext,mData);
		        	    mGridView.setAdapter(mAdapter);
		        		mAdapter.notifyDataSetChanged();
		        		
		        		//列表里的行点击事件
		        	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        		    
		        			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		        				// The adapter is taken from the clicked grid, because the mAdapter
		        				// field holds only the last group's adapter.
		        				mAdapter =((MyAdapter) adapterView.getAdapter());
		        				String URL = mAdapter.GetItemValue(position, "link"); //点击的链接地址
		        				if(URL!= ""){
									// The clicked link is passed to WebViewer in a Bundle under
									// the key "url".
									Bundle bundle = new Bundle();
									Intent intent = new Intent(mContext, WebViewer.class);
									bundle.putString("url", URL);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
		        				}
		        			}
		        	    });
	            	}
	            	
					//流动条隐藏
					mLoader.setVisibility( View.GONE);
					
	            }catch(JSONException e){
					// The error path writes an empty value under this category's cache name before
					// reporting the exception.
					if (!PageData.equals("") && !CacheName.equals("") )
					{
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

    //链接列表类
    private class MyAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private List<Map<String, Object>> mLData;
 
        /**
         * Keeps a reference to the given list; getCount, GetItemValue and getView all read it
         * directly.
         */
        public MyAdapter(Context context,List<Map<String, Object>> lData){
        	
        	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	mLData = lData;
        }
        public int getCount() {
            return mLData.size();
        }
        public Object getItem(int position) {
            return mLData.get(position);
        }
        
        /**
         * Values are stored as Strings in handlePageData, so the cast holds for "title" and
         * "link".
         */
        public String GetItemValue(int position,String key) {
            return (String) mLData.get(position).get(key);
        }
        public long getItemId(int position) {
            return position;
        } 
        
        @SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder = null;
           // A view is inflated only when none is recycled; its TextView is kept in the tag so
           // reused cells skip findViewById.
           if (convertView == null) {
				holder=new ViewHolder();
	            convertView = mInflater.inflate(R.layout.site_list_item, null);
	            holder.title = (TextView)convertView.findViewById(R.id.ItemText);
	            convertView.setTag(holder);
        	}else {
				holder = (ViewHolder)convertView.getTag();
            }
	           holder.title.setText((String)mLData.get(position).get("title"));
	           return convertView;
        }

        public final class ViewHolder{
            public TextView title;
        }
    }
}
