/*
 * Sets up the app's main screen: onCreate loads the layout, obtains the Weixin API instance,
 * initializes the AVOS cloud client and records the device installation, then builds four tabs
 * whose fragments live in a ViewPager driven by MainTabAdapter. The starting tab depends on the
 * hidden .iconman folder on external storage. Two public fields are shared state that the
 * fragments fill in for one another.
 */
package net.lannofen.iconman;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import net.lannofen.iconman.adapter.MainTabAdapter;
import net.lannofen.iconman.ui.fragments.IconFavoritesFragment;
import net.lannofen.iconman.ui.fragments.IconLibraryFragment;
import net.lannofen.iconman.ui.fragments.IconPageListFragment;
import net.lannofen.iconman.ui.fragments.IconWeiboFragment;
import net.lannofen.iconman.utils.OpenAPIHelper;

public class IconManActivity extends FragmentActivity {
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private ViewPager mViewPager;
	private MainTabAdapter mTabAdapter;
	private IWXAPI weixinAPI = null;
	
	private String AVOS_AppID = "YOUR_AVOS_APP_ID";
	private String AVOS_AppKey = "YOUR_AVOS_APP_KEY";
	/**
	 * Filled with the favorites fragment's tag when that fragment builds its grid.
	 */
	public String FavoritesFragmentTag;
	/**
	 * Set by the library tab to the tapped cloud object just before it opens the online preview,
	 * which is given no arguments.
	 */
	public AVObject openedOnLineBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_man);
		initWeixin();
		// Runs before initUI, so the cloud client is initialized before any tab fragment is
		// created and starts querying.
		initAVOS();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initUI() {
		initTab();
	}
	
	private void initTab() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
		// With four pages, a limit of 5 keeps every page alive once it is created, so switching
		// tabs does not rebuild fragments.
		mViewPager.setOffscreenPageLimit(5);
		mTabAdapter = new MainTabAdapter(this, mTabHost, mViewPager);	
		// The call order fixes the tab indices: favorites is 0 and the library is 1.
		addTabItem(IconFavoritesFragment.class, "我的表情", R.drawable.heart);
		addTabItem(IconLibraryFragment.class, "表情库", R.drawable.cloud);
		addTabItem(IconPageListFragment.class, "浏览器", R.drawable.globe);
		addTabItem(IconWeiboFragment.class, "粉丝团", R.drawable.chat);
		
		String sdcard = Environment.getExternalStorageDirectory().toString();
    	File f = new File(sdcard + "/.iconman");
    	// No folder, or an empty one, means nothing is saved yet, so the library tab (index 1)
    	// opens first; otherwise favorites, the default first tab, stays selected.
    	if (f.exists()) {
	    	if (f.listFiles().length < 1) {
	    		mTabHost.setCurrentTab(1);
	    	}
    	} else {
    		mTabHost.setCurrentTab(1);
    	}
	}
	
	private void addTabItem(Class<? extends Fragment> fragmentClass, String title, int imageId) {
		// The title doubles as the tab spec's tag.
		TabHost.TabSpec spec = mTabHost.newTabSpec(title);
		// Inflating against the tab widget with attach set to false gives the indicator the
		// widget's layout params without adding it to the widget here.
		View tabIndicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_view,
				mTabWidget, false);
		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.tabsText);
		ImageView imageTitle = (ImageView) tabIndicator.findViewById(R.id.tabsImage);
		tabTitle.setText(title);
		imageTitle.setImageResource(imageId);
		spec.setIndicator(tabIndicator);
		mTabAdapter.addTab(spec, fragmentClass, null);
	}
	
	private void initWeixin() {
		weixinAPI = OpenAPIHelper.getWeixinApiInstance(getApplicationContext());
	}

	private void initAVOS() {
		AVOSCloud.initialize(getApplicationContext(), AVOS_AppID, AVOS_AppKey);
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			}
		});
	}
	
}
