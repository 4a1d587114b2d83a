/*
 * Loads pages of JSON rows for mId into a ListView whose footer holds a loader and a button for
 * the next page. Run resets state, attaches the footer and the button's listener, and fetches page
 * 1; getPageData reads an hour cache keyed by id and page, or else fetches on a worker thread and
 * posts the reply back to the calling thread, where handlePageData appends rows. The button is
 * shown only after a page with 15 or more rows, or after a failed load that lowered page so the
 * same page can be asked for again. Stop empties the list, drops the footer and clears isRunning,
 * so pending replies and image callbacks do nothing.
 */
package inc;

import android.annotation.SuppressLint;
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

public class New_List_Page {
	private Context mContext;
	/**
	 * Each row is a map of string values under id, title, picture and desc; MyAdapter reads this
	 * field on every call.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter mAdapter;
	private ImageDownloader mDownloader;
	private ListView mListView;
	/**
	 * Footer holding mMoreLoader and mMoreButton; the code shows one or the other while a page
	 * loads or waits.
	 */
	private View  mMoreView;
	private LinearLayout  mMoreLoader;
	private Button mMoreButton;
	
	private Handler mHandler;
	
	/**
	 * Sent as ID in the URL; -101 selects a different query instead.
	 */
	private int mId =0;
	
	private Integer page = 1;
	private Boolean isRunning = true;
	
	public New_List_Page(Context context,ListView listView,View moreView,LinearLayout moreLoader,Button moreButton,int id) {
		this.mContext = context;
		this.mListView = listView;
		this.mMoreView = moreView;
		this.mMoreLoader = moreLoader;
		this.mMoreButton = moreButton;
		this.mId = id;
	}
	public void Run(){
		this.page = 1;
		this.isRunning = true;
		this.mHandler =  new Handler();   
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter = new MyAdapter(mContext);
		// Removing first means a second Run does not add the footer twice; the footer is in place
		// before setAdapter.
		this.mListView.removeFooterView(this.mMoreView);
		this.mListView.addFooterView(this.mMoreView);
		this.mListView.setAdapter(this.mAdapter);
		this.mMoreButton.setVisibility(View.GONE);
		this.mMoreLoader.setVisibility(View.VISIBLE); 
		//加载更多时
		this.mMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mMoreLoader.setVisibility(View.VISIBLE); 
        		mMoreButton.setVisibility(View.GONE);
        		mHandler.postDelayed(new Runnable() {
        			public void run() {
        				++page;
        				getPageData();
        			}
        		 }, 10);
            }
        });
		this.getPageData();
	}
	public void Stop(){
		// With isRunning false, a reply still in flight reaches handlePageData and does nothing.
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter = new MyAdapter(mContext);
		this.mListView.removeFooterView(this.mMoreView);
		this.mListView.setAdapter(this.mAdapter);
		this.isRunning = false;
	}
	
	public int getClickID(int position) {
		if ( position < this.mData.size() && position>=0){
			// Parses the stored id string; a position equal to mData.size(), such as the footer's
			// when there are no headers, gives 0.
			return Integer.valueOf((String) this.mData.get(position).get("id"));
		}else{
			return 0;
		}
		
	}
	
	public String getClickTitle(int position) {
		if ( position < this.mData.size() && position>=0){
			// Gives "" for a position outside the list.
			return (String) this.mData.get(position).get("title");
		}else{
			return "";
		}
		
	}

	/**
	 * Keeps the adapter and listener from Run, so Run must come first; the list empties at once,
	 * then page 1 is fetched again.
	 */
	public void refreshData() {
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter.notifyDataSetChanged();
		this.page = 1;
		this.isRunning = true;
		getPageData();
	}

	//获取网页内容
	String PageURL = "";
	String PageData = "";
	String CacheName = "";
	// Counts the calls to getPageData, so that a reply to a call that a later one replaced is dropped.
	private int fetches = 0;
	public void getPageData() {
		// A reply whose number no longer equals fetches is dropped in mUpdateResults, so only the
		// latest request changes the list.
		final int fetch = ++this.fetches;
		//缓存名称
		this.CacheName = "new_list_"+String.valueOf(this.mId)+"_"+this.page;
		
		//加载网址
		if(this.mId==-101){
			// sid is the current time in milliseconds, so each URL differs.
			this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/new_list-jdzt=1&p="+String.valueOf(this.page)+"&sid="+System.currentTimeMillis()+".htm";
		}else{
			this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/new_list-ID="+String.valueOf(this.mId)+"&p="+String.valueOf(this.page)+"&sid="+System.currentTimeMillis()+".htm";
		}
		
		//从缓存中获取原页面HTML代码，一小时过期
		this.PageData = Common.getCacheData_Hour(mContext,this.CacheName);
		if(!this.PageData.equals("")){
			// A cache hit is parsed at once on this thread with no request.
			handlePageData();
		}else if (!Common.canNetworkUseful(mContext)){
			MsgBox.sysmsg(mContext,"网络不可用，请检查！");
			// Showing the button lets the same page be asked for again: on page 1 this leaves page
			// at 0, and the next click raises it back to 1.
			--this.page;
			this.mMoreButton.setVisibility(View.VISIBLE);
			this.mMoreLoader.setVisibility(View.GONE); 
		}else{
			this.mMoreButton.setVisibility(View.GONE);
			this.mMoreLoader.setVisibility(View.VISIBLE);
			// Bound to the calling thread, so mUpdateResults runs there rather than on the worker.
			final Handler thisHandler =  new Handler();  
			// Each request keeps its own reply until it is handled on the UI thread.
			final String[] reply = new String[1];
			final Runnable mUpdateResults = new Runnable() {  
				public void run() {    
					if(fetch != fetches){
						return;
					}
					PageData = reply[0];
					if(!PageData.equals("")){
						// A reply holding that exception text is not cached; any other non-empty
						// reply is saved for an hour before it is parsed.
						if(PageData.indexOf("java.net.UnknownHostException:")>=0){
							//比如没有网络或者断网的情况下
							MsgBox.sysmsg(mContext,"主机连接失败！");
							// As with no network: the same page can be asked for again.
							--page;
							mMoreButton.setVisibility(View.VISIBLE);
							mMoreLoader.setVisibility(View.GONE);
							return;
						}else{
							Common.saveCacheData_Hour(mContext,CacheName,PageData);
						}
					}
					handlePageData();  
				}    
			};  
			new Thread(new Runnable() { 
				public void run() {
					try {
						// If Stop has already cleared isRunning, nothing is fetched or posted.
						if(isRunning){
							reply[0] = URLData.getHTTPDataNoCache(PageURL,"GB2312");
							thisHandler.post(mUpdateResults);
						}
					} catch (Exception e) {
						MsgBox.sysmsg(mContext,e.toString());
						Log.e("TAG", e.toString());
					}
				}
			}).start();
		}
	}
	
	//更新
	public void SelectedRow(Integer pos) {
		// pos is ignored; this only redraws the list.
		this.mAdapter.notifyDataSetChanged();
	}
	
	public void handlePageData(){
		if(this.isRunning){
			// An empty reply hides both the button and the loader, so the footer offers no further
			// page.
			if(this.PageData==""||this.PageData==null){
				this.mMoreButton.setVisibility(View.GONE);
				this.mMoreLoader.setVisibility(View.GONE);
			}else{
				// The reply is a comma-separated run of objects; wrapping turns it into one array
				// under "list".
				String jSonData = "[{\"list\":["+this.PageData+"]}]";
				try {
					JSONArray jsData = new JSONArray(jSonData);
					// A server message is the only object, so it is the first row of the list.
					JSONObject first = jsData.getJSONObject(0).getJSONArray("list").optJSONObject(0);
					// Only the loader is hidden here; the button keeps whatever state it had.
					if(first != null && first.has("msg")){
						MsgBox.sysmsg(mContext,first.getString("msg"));
						this.mMoreLoader.setVisibility(View.GONE); 
						return;
					}
					JSONArray data = jsData.getJSONObject(0).getJSONArray("list");
					for (int i=0; i<data.length(); i++) {	
						JSONObject rs = data.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						// A row missing any of these four keys makes getString throw into the
						// catch below; rows added before it stay in mData.
						map.put("id",rs.getString("ID") );
						map.put("title",rs.getString("Title") );
						map.put("picture",rs.getString("Picture") );
						map.put("desc",rs.getString("Description") );

						this.mData.add(map); 
					}
					//更新
					this.mAdapter.notifyDataSetChanged();	
					// For example, 14 rows end paging, while 15 rows show the button.
					if(data.length()<15){
						this.mMoreButton.setVisibility(View.GONE);
					}else{
						this.mMoreButton.setVisibility(View.VISIBLE);
					}
				    this.mMoreLoader.setVisibility(View.GONE); 
				}catch (JSONException e1) {
					//保存一次空时，防止一直读取为空
					if(!this.PageData.equals("")&&!this.CacheName.equals("")){
						// Runs only when PageData is non-empty; the empty value is saved under the
						// same name with a one-day lifetime.
						Common.saveCacheData_Day(mContext,this.CacheName,"");
					}
					MsgBox.sysmsg(mContext,e1.toString());
					e1.printStackTrace();
					this.mMoreButton.setVisibility(View.GONE);
					this.mMoreLoader.setVisibility(View.GONE); 
				}
			}

		}
	}
	
	
	
	
	//适配器
	private class MyAdapter extends BaseAdapter{
		/**
		 * Reads the outer mData on every call; item ids are simply positions.
		 */
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// New views get a ViewHolder stored in their tag; recycled views reuse it.
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.new_list_item, null);   
				//图片显示
				holder.picture = (ImageView)convertView.findViewById(R.id.picture);
				//标题显示
				holder.title = (TextView)convertView.findViewById(R.id.title);
				//描述显示
				holder.desc = (TextView)convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String url = (String) mData.get(position).get("picture");
			holder.title.setText((String)mData.get(position).get("title"));
			holder.desc.setText((String)mData.get(position).get("desc"));
			// Visibility is set on both branches, so a recycled view that hid its image shows it
			// again for a row with a picture.
			if("".equals(url)){
				holder.picture.setVisibility(View.GONE);
			}else{
				//用来ImageView ID绑定
				holder.picture.setTag(url);
				if(mDownloader == null && !url.equals("")) {
					//初始化对象专门用来下载图片
					mDownloader = new ImageDownloader();
				}
				holder.picture.setVisibility(View.VISIBLE);
				//占位图片
				holder.picture.setImageResource(R.drawable.placeholder);
				//图片
				if(mDownloader != null && !url.equals("")) {
					//下载图片
					mDownloader.imageDownload(url, holder.picture, "/MTBrowser/Cache", (Activity) mContext, new OnImageDownload() { 
						//当图片被下载时调用此方法
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) { 
							//如果绑定之前已经加载了下一页，则对其他Views进行绑定会出错,
							//所以必须判断标签是否存在
							if(isRunning){
								// Looks the view up by URL instead of using mimageView, so the
								// bitmap goes only to a view still showing that URL; clearing the
								// tag stops later matches.
								ImageView imageView = (ImageView) mListView.findViewWithTag(c_url);
								if (imageView != null) { 
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						}  
					});
				}
			}
			
			return  convertView;
		}
		//列表内容
		public final class ViewHolder{
			public ImageView picture;
			public TextView title;
			public TextView desc;
		}
		
	}
	
	
}
