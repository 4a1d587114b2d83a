/*
 * Fetches a news list over HTTP or from an hourly cache, turns each JSON item into a map of id,
 * title, picture and desc, and shows the rows through an inner adapter that downloads pictures in
 * the background. Run() or refreshData() resets the list and calls getPageData, which either hands
 * cached text straight to handlePageData or fetches on a worker thread and posts the result back
 * through a Handler. PageData, CacheName and mData are shared: the worker writes PageData, and
 * handlePageData reads it and appends rows to mData, which the adapter reads on every call. Run()
 * or Stop() must come before the other methods, since only they create mData and mAdapter.
 */
package inc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.URLData;
import com.example.liulanqi.R;

import image.ImageDownloader;
import image.OnImageDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of news items from the server into a ListView with a "more" footer. The
 * isRunning flag gates every load and every image callback, so results that arrive after Stop()
 * do not touch the list.
 */
public class New_List_Top {
	private Context mContext;
	private ListView     mListView;
	private Button mMoreButton;
	private LinearLayout mMoreLoader;
	private View mMoreView;
	/**
	 * Rows appended by handlePageData; the adapter reads this field on every call, so assigning a
	 * new list is seen without a new adapter.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter  mAdapter;
	/**
	 * Created for the first row that has a picture, then shared by every later row.
	 */
	private ImageDownloader mDownloader;
	
	/**
	 * Set to 1 by Run and refreshData and decremented when the network is unavailable.
	 */
	private Integer   page = 1;
	private Boolean   isRunning = true;	
	/**
	 * Written by getPageData and the worker thread and read by handlePageData; PageData holds
	 * either the raw response or the cached text.
	 */
	String PageURL = "";
	String PageData = "";
	String CacheName = "";

	public New_List_Top(Context context,ListView listView,View moreView,LinearLayout moreLoader,Button moreButton){
		mContext=context;
		mListView=listView;
		mMoreView=moreView;
		mMoreLoader=moreLoader;
		mMoreButton=moreButton;
	}

	public void Run(){
		page = 1;
		isRunning = true;
		mData = new ArrayList<Map<String, Object>>();	
	    mAdapter = new MyAdapter(mContext);
	    // Removing before adding keeps exactly one footer when Run is called again; adding it
	    // before setAdapter suits platform versions that reject footers added after the adapter.
	    mListView.removeFooterView(mMoreView);
		mListView.addFooterView(mMoreView);
	    mListView.setAdapter(mAdapter);   
		mMoreButton.setVisibility(View.GONE);
		mMoreLoader.setVisibility(View.VISIBLE);
		getPageData();
	}
	
	/**
	 * Clears isRunning last. A fetch already in flight still finishes, but handlePageData and the
	 * image callbacks then do nothing.
	 */
	public void Stop(){
		mData = new ArrayList<Map<String, Object>>();	
	    mAdapter = new MyAdapter(mContext);
	    mListView.removeFooterView(mMoreView);
	    mListView.setAdapter(mAdapter);   
		isRunning = false;
	}
	
	public int getClickID(int position){
		if(position < mData.size() && position>=0){
			// The ID string must be numeric or Integer.valueOf throws NumberFormatException; the
			// footer's position equals mData.size(), so a tap on it gives 0.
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
	
	public void refreshData(){
		mData = new ArrayList<Map<String, Object>>();	
		// The adapter reads mData through the outer field, so this notify blanks the list before
		// the new rows arrive; Run must have been called first.
		mAdapter.notifyDataSetChanged();
		page = 1;
		isRunning = true;
        getPageData();
	}
	
	public void getPageData()
	{		
		// Gives the cache key new_list_1_4_1 and, for a base string B, the URL
		// BAPI/new_list-jdzt=1&s=4&p=1&sid=<current millis>.htm, so every request URL differs
		// while the cache key stays fixed.
		CacheName = "new_list" + "_" + 1 + "_" + 4 + "_" + 1;
		PageURL = mContext.getResources().getString(R.string.app_dataurl) 
				+ "API/new_list"
				+ "-jdzt=" + 1			
				+ "&s=" + 4
				+ "&p=" + 1
				+ "&sid=" + System.currentTimeMillis() //增加时间戳
				+ ".htm";
		PageData = Common.getCacheData_Hour(mContext, CacheName);
        // A non-empty cache entry skips the network entirely and is parsed on the calling thread.
        if(!PageData.equals("")){                    
            handlePageData();
        }else{
			// With no network, a message is shown, page drops by one, the spinner is hidden and
			// nothing is fetched.
			if(!Common.canNetworkUseful(mContext)){
				MsgBox.sysmsg(mContext, "网络不可用，请检查！");
				page--;
				mMoreLoader.setVisibility(View.GONE);
			}else{ 		
				mMoreLoader.setVisibility(View.VISIBLE);   
		        // The Handler binds to the calling thread's Looper, so getPageData must be called
		        // from such a thread, normally the UI thread, where mUpdateResults then runs.
		        final Handler thisHandler = new Handler();
		        
		        final Runnable mUpdateResults = new Runnable() {
		            public void run() {
		            	// Only a non-empty response is cached; text containing the
		            	// UnknownHostException marker is treated as a failed host lookup and is
		            	// neither cached nor parsed. An empty response still reaches
		            	// handlePageData, which hides the spinner.
		            	if(!PageData.equals("")){
			            	if(PageData.indexOf("java.net.UnknownHostException:") >=0 ){
			            		MsgBox.sysmsg(mContext, "主机连接失败！");
			            		mMoreLoader.setVisibility(View.GONE);
			            		return;
			            	}
		            		Common.saveCacheData_Hour(mContext, CacheName, PageData);
		            	}
		            	handlePageData();
		            }
		        };
		        
		        new Thread(new Runnable() {
		            public void run() {
		                try
		                {
		                	// Skips the request if Stop() ran before this thread started.
		                	if(isRunning==false){
		                		return;
		                	}
		                    // Runs off the UI thread and decodes the body as GB2312; PageData is
		                    // written before the post, so the posted Runnable reads the new value.
		                    PageData = URLData.getHTTPDataNoCache(PageURL, "GB2312");
		 	               thisHandler.post(mUpdateResults);
		                }
		                catch (Exception e)
		                {
		                	// On failure nothing is posted, so handlePageData is not called for
		                	// this request.
		                	MsgBox.sysmsg(mContext, e.toString());          
		                    Log.e("TAG", e.toString());
		                }
		            }
		        }).start();
			}
        }
	}	
	
    public void SelectedRow(Integer pos)
    {      
        mAdapter.notifyDataSetChanged(); 
    }

    /**
     * Holds no rows of its own; each method reads the outer mData.
     */
    private class MyAdapter extends BaseAdapter { 
        private LayoutInflater mInflater;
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
 
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //获取特定布局文件的内容作为一个View,同时通过xml文件自带的标签和findViewById()找到你所需要的控件
            String c_url = (String) mData.get(position).get("picture");
            if (convertView == null) {  
                holder = new ViewHolder();               
                convertView = mInflater.inflate(R.layout.new_list_item, null);
                holder.picture = (ImageView)convertView.findViewById(R.id.picture);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.desc = (TextView)convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.title.setText((String) mData.get(position).get("title"));
            holder.desc.setText((String) mData.get(position).get("desc"));
            // An empty picture URL hides the image; a recycled row is made visible again below.
            if("".equals(c_url)) { 
            	holder.picture.setVisibility(View.GONE);
            }else{
                // The URL tag lets the download callback find this row; once the row is recycled
                // for another item it carries a different URL, so a late bitmap for the old URL
                // finds no view.
                holder.picture.setTag(c_url);
                if (mDownloader == null && !c_url.equals("")) {
                 	mDownloader = new ImageDownloader();
                }
             	holder.picture.setVisibility(View.VISIBLE);
            	// The placeholder replaces whatever a recycled row was showing until the download
            	// finishes.
            	holder.picture.setImageResource(R.drawable.placeholder);   
            	if (mDownloader != null && !c_url.equals("")) {
            		 // mContext must be an Activity here, or the cast throws ClassCastException.
            		 mDownloader.imageDownload(c_url, holder.picture, "/MTBrowser/Cache", (Activity)mContext, new OnImageDownload() {
      				   @Override
					   public void onDownloadSucc(Bitmap bitmap,String c_url,ImageView mimageView) {
      					  if(isRunning){
	        				   ImageView imageView = (ImageView)mListView.findViewWithTag(c_url);                      
	            		        if(imageView!=null)
	            		        {
	           		                imageView.setImageBitmap(bitmap);        
	            		            // Clearing the tag stops a later callback for the same URL
	            		            // from finding this view again.
	            		            imageView.setTag("");
	            		        } 
      					  }
      				   }  
            		});
            	}
            } 
            return convertView;
        }
   
        public final class ViewHolder{
            public ImageView picture;
            public TextView title;
            public TextView desc;
        }
    }
    
    public void handlePageData(){
    	// After Stop() nothing is parsed and the spinner is left as it is.
    	if(isRunning){
            if(PageData=="" || PageData==null){
                mMoreLoader.setVisibility(View.GONE); 
            }else{     
            	// The body is expected to be comma-separated objects without brackets:
            	// {"ID":"7",...},{"ID":"8",...} becomes
            	// [{"list":[{"ID":"7",...},{"ID":"8",...}]}].
            	String jSonData = "[{\"list\":[" + PageData + "]}]";
				try {
	                JSONArray jsData = new JSONArray(jSonData);
					// A server message is the only object, so it is the first row of the list.
					JSONObject first = jsData.getJSONObject(0).getJSONArray("list").optJSONObject(0);
					if(first != null && first.has("msg"))
					{
						MsgBox.sysmsg(mContext, first.getString("msg"));
						mMoreLoader.setVisibility(View.GONE); 
					}else{
						JSONArray data = jsData.getJSONObject(0).getJSONArray("list");
						// Each item needs ID, Title, Picture and Description; a missing key throws
						// JSONException after earlier items were already added to mData, and
						// notifyDataSetChanged is then skipped.
						for(int i=0;i<data.length();i++){
			                JSONObject rs = data.getJSONObject(i);
			                Map<String, Object> map = new HashMap<String, Object>();
			                map.put("id", rs.getString("ID"));
			                map.put("title", rs.getString("Title"));	
			                map.put("picture", rs.getString("Picture"));
			                map.put("desc", rs.getString("Description"));
		                    mData.add(map);
			            }		        	
			    		mAdapter.notifyDataSetChanged();  
			    		mMoreLoader.setVisibility(View.GONE);  
					}
				} catch (JSONException e) {
					if(PageData.equals("") == false && CacheName.equals("") == false){
						// A response that fails to parse has its cache entry overwritten with an
						// empty string.
						Common.saveCacheData_Hour(mContext, CacheName, "");
					}
					MsgBox.sysmsg(mContext, e.toString());
					e.printStackTrace();
					mMoreLoader.setVisibility(View.GONE); 
				}
            }
    	}
    }
}
