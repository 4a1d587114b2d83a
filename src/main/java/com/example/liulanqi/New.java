/*
 * Shows a news list filtered by five category buttons. Each button sets lmID and calls
 * LoadNewList, which highlights the matching button and builds a fresh New_List_Page on the shared
 * ListView and "load more" views, then runs it. Tapping a row builds a detail URL from app_dataurl
 * and the id the current loader reports for that position, and opens New_View with it in the "url"
 * extra. Back asks for confirmation before exiting the app.
 */
package com.example.liulanqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MsgBox;
import com.MyApplication;

import inc.New_List_Page;

public class New extends Activity {
	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
    	// Assigned first because the inflater lookup and the listeners below use it.
    	mContext = this;
    	MyApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.new_list);
        mListView = (ListView) findViewById(R.id.listView1);
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent, then passed with its button and loader to every
		// New_List_Page that LoadNewList creates.
		mMoreView = inflater.inflate(R.layout.list_item_more, null);
		mMoreButton=(Button) mMoreView.findViewById(R.id.bt_load);
		mMoreLoader=(LinearLayout) mMoreView.findViewById(R.id.pg);
		
		TextView header_Title = (TextView) findViewById(R.id.header_Title);
		header_Title.setText("新闻");
				
		lm1 = (Button)findViewById(R.id.lm1);
		lm2 = (Button)findViewById(R.id.lm2);
		lm3 = (Button)findViewById(R.id.lm3);
		lm4 = (Button)findViewById(R.id.lm4);
		lm5 = (Button)findViewById(R.id.lm5);
		
		lm1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each button stores its own category value (-101, 8, 10, 7, 11), and LoadNewList
				// compares against exactly these values.
				lmID = -101;
				LoadNewList();
			}
		});
		
		lm2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 8;
				LoadNewList();
			}
		});
		
		lm3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 10;
				LoadNewList();
			}
		});
		
		lm4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 7;
				LoadNewList();
			}
		});
		
		lm5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lmID = 11;
				LoadNewList();
			}
		});
		
		// NewList is the loader from the latest LoadNewList call. For example, if getClickID
		// returns 42, the URL is app_dataurl followed by "Android/newview-id=42.htm".
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//打开所点新闻的详情页
				String URL = mContext.getResources().getString(R.string.app_dataurl) + 
							 "Android/newview-id=" + 
								String.valueOf(NewList.getClickID(position)) + 
						 ".htm";
				
				Bundle bundle = new Bundle(); 
				Intent intent = new Intent(New.this, New_View.class);
				bundle.putString("url", URL);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
  	
    	// Initial load with lmID at its default -101, which selects lm1.
    	LoadNewList();
    }
    
    private void LoadNewList()
    {
    	// Each of the five blocks selects its button only when lmID equals that button's value, so
    	// exactly one button is highlighted for the five known values.
    	if (lmID != -101)
    	{
    		lm1.setTextAppearance(mContext, R.style.subbar_normal);
    		lm1.setBackgroundDrawable(null);
    	}
		else
		{
			lm1.setTextAppearance(mContext, R.style.subbar_sel);
			lm1.setBackgroundDrawable(getResources().getDrawable(R.drawable.subbar_item));
		}
    	
    	if (lmID != 8)
    	{
			lm2.setTextAppearance(mContext, R.style.subbar_normal);
			lm2.setBackgroundDrawable(null);
    	}
    	else
		{
    		lm2.setTextAppearance(mContext, R.style.subbar_sel);
    		lm2.setBackgroundDrawable(getResources().getDrawable(R.drawable.subbar_item));
		}

    	if (lmID != 10)
    	{
			lm3.setTextAppearance(mContext, R.style.subbar_normal);
			lm3.setBackgroundDrawable(null);
    	}
    	else
		{
    		lm3.setTextAppearance(mContext, R.style.subbar_sel);
    		lm3.setBackgroundDrawable(getResources().getDrawable(R.drawable.subbar_item));
		}

    	if (lmID != 7)
    	{
			lm4.setTextAppearance(mContext, R.style.subbar_normal);
			lm4.setBackgroundDrawable(null);
    	}
    	else
		{
    		lm4.setTextAppearance(mContext, R.style.subbar_sel);
    		lm4.setBackgroundDrawable(getResources().getDrawable(R.drawable.subbar_item));
		}

    	if (lmID != 11)
    	{
			lm5.setTextAppearance(mContext, R.style.subbar_normal);
			lm5.setBackgroundDrawable(null);
    	}
    	else
		{
    		lm5.setTextAppearance(mContext, R.style.subbar_sel);
    		lm5.setBackgroundDrawable(getResources().getDrawable(R.drawable.subbar_item));
		}
    	
		// A new loader replaces the field on every call, so later row clicks use the current
		// category's list.
		NewList = new New_List_Page(mContext, 
								   mListView, 
								   mMoreView, 
								   mMoreLoader, 
								   mMoreButton,
								   lmID);
    	NewList.Run();
    }
    
     //返回键退出
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean ret = true;
        // Back is always consumed. Only confirming the dialog exits, and dismissing it leaves the
        // activity open.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            MsgBox.Confirm(mContext, "确定要退出吗？", new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		            MyApplication.getInstance().exit();
				}
            });
        }else{
            // Other keys keep their default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private Context mContext;
    private ListView mListView;
    private View mMoreView;
    private Button mMoreButton;
    private LinearLayout mMoreLoader;
    private New_List_Page NewList;
    
    private Button lm1;
    private Button lm2;
    private Button lm3;
    private Button lm4;
    private Button lm5;
    
    private int lmID = -101;
}
