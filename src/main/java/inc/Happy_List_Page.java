/*
 * Loads pages of JSON rows for the category in mId into a GridView and appends them to mData,
 * which MyAdapter draws. Run resets state and fetches page 1; getPageData reads an hour cache
 * keyed by category, page and saved search key, or else fetches on a worker thread and posts the
 * reply back to the calling thread, where handlePageData parses it. A page with 15 or more rows
 * gets a "更多" entry as its last item; LoadMore removes it, raises page and fetches again, and a
 * failed load puts it back. Stop empties the grid and clears isRunning, so later replies and image
 * callbacks do nothing.
 */
package inc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Common;
import com.MsgBox;
import com.URLData;
import com.example.liulanqi.R;

import image.ImageDownloader;
import image.OnImageDownload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Happy_List_Page {
	private Context mContext;
	/**
	 * Each row is a map of string values under id, title, picture, length and link; MyAdapter
	 * reads this field on every call, so a replaced list shows after the next notify.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter mAdapter;
	/**
	 * Created by getView on the first row with a non-empty picture URL, then kept across adapters.
	 */
	private ImageDownloader mDownloader;
	private GridView mGridView;
	private ProgressBar mLoader;
	/**
	 * Created in Run and used by LoadMore, so Run must be called before LoadMore.
	 */
	private Handler mHandler;
	
	/**
	 * Only 100 to 104 build a URL in getPageData; any other value makes getPageData return without
	 * a cache read or a fetch.
	 */
	private int mId =0;
	
	/**
	 * Starts at 1; it is sent as p in the URL and is part of the cache name, LoadMore raises it
	 * and a failed load lowers it again.
	 */
	private Integer page = 1;
	private Boolean isRunning = true;
	
	/**
	 * Only stores the views and category; nothing loads until Run.
	 */
	public Happy_List_Page(Context context,GridView gridView,ProgressBar loader,int id) {
		this.mContext = context;
		this.mGridView = gridView;
		this.mLoader = loader;
		this.mId = id;
	}
	public void Run(){
		this.page = 1;
		this.isRunning = true;
		// A Handler made with no arguments binds to the calling thread's looper, which is where
		// LoadMore's delayed step runs.
		this.mHandler =  new Handler();   
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter = new MyAdapter(mContext);
		this.mGridView.setAdapter(this.mAdapter);
		this.mLoader.setVisibility(View.VISIBLE); 
		this.getPageData();
	}
	public void Stop(){
		// New empty list and adapter rather than clearing them; with isRunning false a reply still
		// in flight reaches handlePageData and does nothing.
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter = new MyAdapter(mContext);
		this.mLoader.setVisibility(View.GONE);
		this.mGridView.setAdapter(this.mAdapter);
		this.isRunning = false;
	}
	
	public int getClickID(int position) {
		if ( position < this.mData.size() && position>=0){
			// Parses the stored id string; the "更多" entry gives -101, and a position outside the
			// list gives 0.
			return Integer.valueOf((String) this.mData.get(position).get("id"));
		}else{
			return 0;
		}
	}
	
	public String getClickTitle(int position) {
		if ( position < this.mData.size() && position>=0){
			return (String) this.mData.get(position).get("title");
		}else{
			return "";
		}
	}
	public String getClickLink(int position) {
		if ( position < this.mData.size() && position>=0){
			return (String) this.mData.get(position).get("link");
		}else{
			return "";
		}
	}

	/**
	 * Keeps the adapter and handler from Run, so Run must come first; the grid empties at once,
	 * then page 1 is fetched again.
	 */
	public void refreshData() {
		this.mData = new ArrayList<Map<String,Object>>();
		this.mAdapter.notifyDataSetChanged();
		this.page = 1;
		this.isRunning = true;
		getPageData();
	}
	
	// The "更多" entry that LoadMore took off, put back when its page fails to load.
	private Map<String,Object> mMoreItem;
	//加载更多
	public void LoadMore() {
		// Precondition: the list ends with the "更多" entry, which handlePageData adds only after a
		// page of 15 or more rows; on an empty list remove(-1) throws.
		this.mMoreItem = this.mData.remove(this.mData.size()-1);
		this.mAdapter.notifyDataSetChanged();
		this.mLoader.setVisibility(View.VISIBLE); 
		
		// The increment and fetch run 10 ms later through mHandler, after this call has returned.
		this.mHandler.postDelayed(new Runnable() {
		@Override
		   public void run() {
				++page;
				getPageData();
			   }
		}, 10);
	}
	
	//获取网页内容
	String PageURL = "";
	String PageData = "";
	String CacheName = "";
	// Counts the calls to getPageData, so that a reply to a call that a later one replaced is dropped.
	private int fetches = 0;
	public void getPageData() {
		// Each call takes a new number, and mUpdateResults drops a reply whose number is no longer
		// current: with calls 3 and 4 in flight, the reply for 3 sees fetches equal to 4 and
		// returns.
		final int fetch = ++this.fetches;
		//缓存名称
		String LastKey = Common.GetConfig(mContext, "yule_SearchKey");
		// For mId 101, page 2 and key "abc" this is "yule_list_101_2_abc", so each category, page
		// and search term is cached apart.
		this.CacheName = "yule_list_"+String.valueOf(this.mId)+"_"+this.page+"_"+LastKey;
		
		try {
			//加载网址
			switch (this.mId) {
				case 100://电视剧
					// Each category differs only in its list path; the search key is encoded as
					// GB2312 and sid is the current time in milliseconds, so no two URLs match.
					this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/tv_list-s=35&p="+String.valueOf(this.page)+"&k="+URLEncoder.encode(LastKey, "gb2312")+"&sid="+System.currentTimeMillis()+".htm";
					break;
				case 101://电影
					this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/movie_list-s=35&p="+String.valueOf(this.page)+"&k="+URLEncoder.encode(LastKey, "gb2312")+"&sid="+System.currentTimeMillis()+".htm";
					break;
				case 102://游戏
					this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/game_list-s=35&p="+String.valueOf(this.page)+"&k="+URLEncoder.encode(LastKey, "gb2312")+"&sid="+System.currentTimeMillis()+".htm";
					break;
				case 103://动漫
					this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/animal_list-s=35&p="+String.valueOf(this.page)+"&k="+URLEncoder.encode(LastKey, "gb2312")+"&sid="+System.currentTimeMillis()+".htm";
					break;
				case 104://小说
					this.PageURL = mContext.getResources().getString(R.string.app_dataurl) + "API/xiaoshuo_list-s=35&p="+String.valueOf(this.page)+"&k="+URLEncoder.encode(LastKey, "gb2312")+"&sid="+System.currentTimeMillis()+".htm";
					break;
				default:
					return;
			}
		} catch (Resources.NotFoundException e1) {
			// Either failure shows the error and returns before the cache or network is used.
			e1.printStackTrace();
			MsgBox.sysmsg(mContext, e1.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			MsgBox.sysmsg(mContext, e.toString());
			return;
		}
		//从缓存中获取原页面HTML代码，一小时过期
		this.PageData = Common.getCacheData_Hour(mContext,this.CacheName);
		if(!this.PageData.equals("")){
			// A cache hit is parsed at once on this thread with no request.
			handlePageData();
		}else if (!Common.canNetworkUseful(mContext)){
			MsgBox.sysmsg(mContext,"网络不可用，请检查！");
			// Rolls back the increment from LoadMore and puts its "更多" entry back, so the next
			// attempt requests the same page again.
			--this.page;
			this.mLoader.setVisibility(View.GONE); 
			// After a failed first page, page becomes 0 and there is no removed entry; after a
			// failed LoadMore it drops back, say from 3 to 2, and the "更多" entry is added again.
			if(this.page > 0){
				this.mData.add(this.mMoreItem);
				this.mAdapter.notifyDataSetChanged();
			}
		}else{
			this.mLoader.setVisibility(View.VISIBLE);
			// Bound to the calling thread, so mUpdateResults runs there rather than on the worker.
			final Handler thisHandler =  new Handler();  
			// Each request keeps its own reply until it is handled on the UI thread.
			final String[] reply = new String[1];
			final Runnable mUpdateResults = new Runnable() {  
				public void run() {    
					if(fetch != fetches){
						return;
					}
					// PageData is set only here; an empty reply skips caching, and handlePageData
					// then just hides the loader.
					PageData = reply[0];
					if(!PageData.equals("")){
						// A reply holding that exception text is not cached; any other non-empty
						// reply is saved for an hour before it is parsed.
						if(PageData.indexOf("java.net.UnknownHostException:")>=0){
							//比如没有网络或者断网的情况下
							MsgBox.sysmsg(mContext,"主机连接失败！");
							// As with no network: the same page can be asked for again.
							--page;
							mLoader.setVisibility(View.GONE);
							if(page > 0){
								mData.add(mMoreItem);
								mAdapter.notifyDataSetChanged();
							}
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
		// pos is ignored; this only redraws the grid.
		this.mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs for both cache hits and fetched replies, and does nothing once Stop has cleared
	 * isRunning.
	 */
	public void handlePageData(){
		if(this.isRunning){
			if(this.PageData==""||this.PageData==null){
				this.mLoader.setVisibility(View.GONE);
			}else{
				// The reply is a comma-separated run of objects without brackets;
				// {"ID":"1",...},{"ID":"2",...} becomes [{"list":[{...},{...}]}], one array to
				// read.
				String jSonData = "[{\"list\":["+this.PageData+"]}]";
				try {
					JSONArray jsData = new JSONArray(jSonData);
					// A server message is the only object, so it is the first row of the list.
					JSONObject first = jsData.getJSONObject(0).getJSONArray("list").optJSONObject(0);
					// When the first row carries "msg", the message is shown, the loader is hidden
					// and no rows are added.
					if(first != null && first.has("msg")){
						MsgBox.sysmsg(mContext,first.getString("msg"));
						this.mLoader.setVisibility(View.GONE); 
						return;
					}
					JSONArray data = jsData.getJSONObject(0).getJSONArray("list");
					for (int i=0; i<data.length(); i++) {	
						JSONObject rs = data.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						// A row missing any of these five keys makes getString throw into the
						// catch below; rows added before it stay in mData.
						map.put("id",rs.getString("ID") );
						map.put("title",rs.getString("Title") );
						map.put("picture",rs.getString("Picture") );
						map.put("length",rs.getString("Length") );
						map.put("link",rs.getString("Link") );
						this.mData.add(map); 
					}
					// For example, 14 rows end paging, while 15 rows get the "更多" entry with id
					// "-101" and link "more" that LoadMore later removes.
					if(data.length()>=15){
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("id", "-101");
						map.put("title", "更多");
						map.put("picture", "");
						map.put("length", "");
						map.put("link", "more");
						this.mData.add(map);
					}
					//更新
					this.mAdapter.notifyDataSetChanged();	
				    this.mLoader.setVisibility(View.GONE); 
				}catch (JSONException e1) {
					//保存一次空时，防止一直读取为空
					if(!this.PageData.equals("")&&!this.CacheName.equals("")){
						Common.saveCacheData_Day(mContext,this.CacheName,"");
					}
					MsgBox.sysmsg(mContext,e1.toString());
					e1.printStackTrace();
					this.mLoader.setVisibility(View.GONE); 
				}
			}

		}
	}
	
	
	
	
	
	//列表适配器
	private class MyAdapter extends BaseAdapter{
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
				convertView = mInflater.inflate(R.layout.happy_list_item, null);   
				//图片显示
				holder.picture = (ImageView)convertView.findViewById(R.id.picture);
				//标题显示
				holder.title = (TextView)convertView.findViewById(R.id.title);
				//长度显示
				holder.length = (TextView)convertView.findViewById(R.id.length);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			String url = (String) mData.get(position).get("picture");
			//用来ImageView ID绑定
			holder.picture.setTag(url);
			if(mDownloader == null && !url.equals("")) {
				//初始化对象专门用来下载图片
				mDownloader = new ImageDownloader();
			}
			//占位图片
			switch (mId) {
				case 100:
					holder.picture.setImageResource(R.drawable.placeholdertv);
					break;
				case 101://电影
					holder.picture.setImageResource(R.drawable.placeholdermovie);
					break;
				case 102://游戏
					holder.picture.setImageResource(R.drawable.placeholdergame);
					break;
				case 103://动漫
					holder.picture.setImageResource(R.drawable.placeholderanimal);
					break;
				case 104://小说
					holder.picture.setImageResource(R.drawable.placeholderxiaoshuo);
					break;
			}
			
			//标题
			holder.title.setText((String)mData.get(position).get("title"));
			//长度
			holder.length.setText((String)mData.get(position).get("length"));
			
			//图片
			if(mDownloader != null && !url.equals("")) {
				//下载图片
				mDownloader.imageDownload(url, holder.picture, "/MTBrowser/Cache", (Activity) mContext, new OnImageDownload() { 
					//当图片被下载时调用此方法
					public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) { 
						//如果绑定之前已经加载了下一页，则对其他Views进行绑定会出错,
						//所以必须判断标签是否存在
						if(isRunning){
							// Looks the view up by URL instead of using mimageView, so the bitmap
							// goes only to a view still showing that URL; clearing the tag stops
							// later matches.
							ImageView imageView = (ImageView) mGridView.findViewWithTag(c_url);
							if (imageView != null) { 
								imageView.setImageBitmap(bitmap);
								imageView.setTag("");
							}
						}
					}  
				});
			}
			return  convertView;
		}
		//列表内容
		public final class ViewHolder{
			public ImageView picture;
			public TextView title;
			public TextView length;
		}
	}
	
}
