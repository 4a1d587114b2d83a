/*
 * Hosts four child activities in a TabHost and switches between them from four radio buttons.
 * onCreate wires the buttons and loads a grey and a highlighted icon for each, then setupIntent
 * registers the tabs under the tags "tabbar_1" to "tabbar_4". onCheckedChanged maps the checked
 * button to its tag and repaints all four buttons. Those tag strings must match in both methods,
 * and the buttons and drawables must be assigned before a check event can arrive. An options menu
 * offers exiting the app or clearing cached data.
 */
package com.example.liulanqi;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.Common;
import com.MyApplication;

/**
 * TabActivity and the single-argument getDrawable and getColor calls used below are deprecated
 * platform APIs, hence the suppression.
 */
@SuppressWarnings("deprecation")
public class MainTabs extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	//声明TabHost  
    private TabHost mHost;    
    
    /** Called when the activity is first created. */  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		// Registers this activity with the MyApplication instance before the framework's own setup
		// runs.
		MyApplication.getInstance().addActivity(this);
	    super.onCreate(savedInstanceState);    
 
	    //隐藏标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Must come after requestWindowFeature, because Android rejects window features once
	    // content has been set.
	    setContentView(R.layout.maintabs);
	
	    //取得intent对象来设置即将跳转的对象
	    m1Intent = new Intent(MainTabs.this, Home.class);
	    m2Intent = new Intent(MainTabs.this, WebSite.class);
	    m3Intent = new Intent(MainTabs.this, New.class);
	    m4Intent = new Intent(MainTabs.this, Happy.class);
        
        // onCheckedChanged tells these buttons apart by view id, not by these field references.
        tab_1 = (RadioButton)findViewById(R.id.radio_button0);
        tab_2 = (RadioButton)findViewById(R.id.radio_button1);
        tab_3 = (RadioButton)findViewById(R.id.radio_button2);
        tab_4 = (RadioButton)findViewById(R.id.radio_button3);
        
        // One listener serves all four buttons; it is called for both checking and unchecking.
        tab_1.setOnCheckedChangeListener(this);  	
        tab_2.setOnCheckedChangeListener(this);  
        tab_3.setOnCheckedChangeListener(this);  
        tab_4.setOnCheckedChangeListener(this); 
        
        //底部按钮灰色图标
        dTabbar_1=getResources().getDrawable(R.drawable.tabbar_1);
	    dTabbar_2=getResources().getDrawable(R.drawable.tabbar_2);
	    dTabbar_3=getResources().getDrawable(R.drawable.tabbar_3);
	    dTabbar_4=getResources().getDrawable(R.drawable.tabbar_4); 
	    //调用setBounds设置图标的坐标
	    dTabbar_1.setBounds(0, 0, dTabbar_1.getMinimumWidth(),dTabbar_1.getMinimumHeight());//必须设置，否则无法显示图标
	    dTabbar_2.setBounds(0, 0, dTabbar_2.getMinimumWidth(),dTabbar_2.getMinimumHeight());       
	    //调用setBounds设置图标的坐标
	    dTabbar_3.setBounds(0, 0, dTabbar_3.getMinimumWidth(),dTabbar_3.getMinimumHeight());  
	    //调用setBounds设置图标的坐标
	    dTabbar_4.setBounds(0, 0, dTabbar_4.getMinimumWidth(),dTabbar_4.getMinimumHeight());  
        
	    //底部按钮高亮图标
        dTabbar_1_sel=getResources().getDrawable(R.drawable.tabbar_1_sel);
	    dTabbar_2_sel=getResources().getDrawable(R.drawable.tabbar_2_sel);
	    dTabbar_3_sel=getResources().getDrawable(R.drawable.tabbar_3_sel);
	    dTabbar_4_sel=getResources().getDrawable(R.drawable.tabbar_4_sel);  	    
	    //调用setBounds设置图标的坐标
	    dTabbar_1_sel.setBounds(0, 0, dTabbar_1_sel.getMinimumWidth(),dTabbar_1_sel.getMinimumHeight());//必须设置，否则无法显示图标
	    dTabbar_2_sel.setBounds(0, 0, dTabbar_2_sel.getMinimumWidth(),dTabbar_2_sel.getMinimumHeight());       
	    //调用setBounds设置图标的坐标
	    dTabbar_3_sel.setBounds(0, 0, dTabbar_3_sel.getMinimumWidth(),dTabbar_3_sel.getMinimumHeight());  
	    //调用setBounds设置图标的坐标
	    dTabbar_4_sel.setBounds(0, 0, dTabbar_4_sel.getMinimumWidth(),dTabbar_4_sel.getMinimumHeight());  
	
	    // Runs last because it reads the four intents and tab_1, which are assigned above.
	    setupIntent();          
	}  

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so a switch is handled once, for the button that became
		// checked.
		if (isChecked) {
		    // Each case shows the tab with the matching tag and resets all four text colours and
		    // top icons, so the bar never depends on its previous state. For example, checking
		    // radio_button2 shows "tabbar_3" and paints tab_3 with tabbar_color_sel and
		    // dTabbar_3_sel, while the other three get their normal colour and grey icon.
		    switch (buttonView.getId()) {
	        case R.id.radio_button0:
	        	mHost.setCurrentTabByTag("tabbar_1");
	        	tab_1.setTextColor(getResources().getColor(R.color.tabbar_color_sel));
				tab_2.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_3.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_4.setTextColor(getResources().getColor(R.color.tabbar_color));
				// setCompoundDrawables draws with each drawable's existing bounds, which is why
				// onCreate sets them. The top slot places the icon above the text.
				tab_1.setCompoundDrawables(null, dTabbar_1_sel, null, null);
				tab_2.setCompoundDrawables(null, dTabbar_2, null, null);
				tab_3.setCompoundDrawables(null, dTabbar_3, null, null);
				tab_4.setCompoundDrawables(null, dTabbar_4, null, null);
	    		break;
	        case R.id.radio_button1:
	        	mHost.setCurrentTabByTag("tabbar_2");
				tab_1.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_2.setTextColor(getResources().getColor(R.color.tabbar_color_sel));
				tab_3.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_4.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_1.setCompoundDrawables(null, dTabbar_1, null, null);
				tab_2.setCompoundDrawables(null, dTabbar_2_sel, null, null);
				tab_3.setCompoundDrawables(null, dTabbar_3, null, null);
				tab_4.setCompoundDrawables(null, dTabbar_4, null, null);
	            break;
	        case R.id.radio_button2:
				mHost.setCurrentTabByTag("tabbar_3");
				tab_1.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_2.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_3.setTextColor(getResources().getColor(R.color.tabbar_color_sel));
				tab_4.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_1.setCompoundDrawables(null, dTabbar_1, null, null);
				tab_2.setCompoundDrawables(null, dTabbar_2, null, null);
				tab_3.setCompoundDrawables(null, dTabbar_3_sel, null, null);
				tab_4.setCompoundDrawables(null, dTabbar_4, null, null);
	            break;
	        case R.id.radio_button3:        	        	
				mHost.setCurrentTabByTag("tabbar_4");
				tab_1.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_2.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_3.setTextColor(getResources().getColor(R.color.tabbar_color));
				tab_4.setTextColor(getResources().getColor(R.color.tabbar_color_sel));
				tab_1.setCompoundDrawables(null, dTabbar_1, null, null);
				tab_2.setCompoundDrawables(null, dTabbar_2, null, null);
				tab_3.setCompoundDrawables(null, dTabbar_3, null, null);
				tab_4.setCompoundDrawables(null, dTabbar_4_sel, null, null);
	            break;
	            // An unknown id leaves both the tab and the bar unchanged.
	            default:
	                break;
	        }
		}
		
	}
	
	private void setupIntent() {  
        // TabActivity finds this host in the layout by the id android:id/tabhost, so maintabs must
        // provide it.
        this.mHost = this.getTabHost();        
        
        // The first tab added becomes the current one, which matches tab_1 being highlighted
        // below.
        mHost.addTab(buildTabSpec("tabbar_1", R.string.tabbar_1,  
                R.drawable.tabbar_1, m1Intent));             
        mHost.addTab(buildTabSpec("tabbar_2", R.string.tabbar_2,  
                R.drawable.tabbar_2, m2Intent));
        mHost.addTab(buildTabSpec("tabbar_3", R.string.tabbar_3,  
                R.drawable.tabbar_3, m3Intent));
        mHost.addTab(buildTabSpec("tabbar_4", R.string.tabbar_4,  
                R.drawable.tabbar_4, m4Intent));

        // Only tab_1's text colour is marked selected here. The icons keep whatever the layout
        // gives them until the first check event.
        tab_1.setTextColor(getResources().getColor(R.color.tabbar_color_sel));
    }  
  
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,  
            final Intent content) {  
        // The label string and icon form the host's own indicator, and the intent is started as
        // the tab's child activity.
        return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel),  
                getResources().getDrawable(resIcon)).setContent(content);  
    }    

    //创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 1 and 2 added below are the ids onOptionsItemSelected switches on.
    	super.onCreateOptionsMenu(menu);  
    	
	    //add()方法的四个参数，依次是：组别，id，顺序，标题 
	    menu.add(0, 1, 0, R.string.menu_exit);  
	    menu.add(0, 2, 0, R.string.menu_clearpool);    
    	// Returning true lets the menu be shown.
    	return true;
    }
    
    //接着通过onOptionsItemSelected函数来托管菜单各项的事件响应
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {             
	    switch (item.getItemId()) {//通过该方法判断点击的是哪个菜单选项  
	        case 1:
	            // Id 1 exits through the application object, and id 2 clears cached data for this
	            // context.
	            MyApplication.getInstance().exit();
	            break;
	        case 2:
	            Common.clearCacheData(MainTabs.this);
	            break;
	        default:
	            // Unknown ids return false so the framework can go on handling the selection.
	            return false; 
	    } 
	    
	    return true;
    } 
    
    /**
     * Built in onCreate and read only by setupIntent.
     */
    private Intent m1Intent;   //首页界面意图
    private Intent m2Intent;   //网址界面意图
    private Intent m3Intent;   //新闻界面意图
    private Intent m4Intent;   //Happy界面意图
    
    private RadioButton tab_1;
    private RadioButton tab_2;
    private RadioButton tab_3;
    private RadioButton tab_4;
    
    /**
     * Grey icons whose bounds are set once in onCreate and reused on every switch.
     */
    private Drawable dTabbar_1;    
    private Drawable dTabbar_2;   
    private Drawable dTabbar_3;    
    private Drawable dTabbar_4;
    
    /**
     * Highlighted icons, shared with onCheckedChanged in the same way as the grey set.
     */
    private Drawable dTabbar_1_sel;    
    private Drawable dTabbar_2_sel;   
    private Drawable dTabbar_3_sel;    
    private Drawable dTabbar_4_sel;
}
