/*
 * Shows a fixed grid of four image-search web pages, each with a name, a bundled icon and a URL.
 * pageURLList holds the WebPage models and pageList the matching adapter maps at the same indices,
 * so a tap position picks the page, and the tap opens a web view fragment in place of the grid.
 * The grid is built only on the first onStart.
 */
package net.lannofen.iconman.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.lannofen.iconman.R;
import net.lannofen.iconman.model.WebPage;

public class IconPageListFragment extends Fragment implements
			AdapterView.OnItemClickListener{
	
	private GridView mGridView;
	ArrayList<HashMap<String, Object>> pageList = new ArrayList<HashMap<String, Object>>();
	ArrayList<WebPage> pageURLList = new ArrayList<WebPage>();

	public IconPageListFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_icon_pagelist, container, false);
		return rootView;
	}
	
	@Override
	public void onStart() {
		initUI();
		super.onStart();
	}
	
	private void initUI() {
		// The guard keeps later onStart calls from appending the four pages to the lists again.
		if (mGridView == null) {
			initGridView();
		}		
	}
	
	private void initGridView() {
		
    	WebPage wp = new WebPage();
    	wp.setName("百度");
    	// Icons are stored as strings: "isid*" followed by the resource id, which the view binder
    	// parses back into an int.
    	wp.setIcon("isid*" + R.drawable.icon_baidu);
    	wp.setUrl("http://image.baidu.com/i?tn=wiseindex&wiseps=1");
    	
    	WebPage wp1 = new WebPage();
    	wp1.setName("必应");
    	wp1.setIcon("isid*" + R.drawable.icon_bing);
    	wp1.setUrl("http://www.bing.com/images/search?pq=funny&sc=8-12&sp=-1&sk=&q=funny&qft=+filterui:photo-animatedgif");
    	
    	WebPage wp2 = new WebPage();
    	wp2.setName("谷歌");
    	wp2.setIcon("isid*" + R.drawable.icon_google);
    	wp2.setUrl("http://www.google.com/search?q=animated+gifs&biw=1280&bih=734&source=lnms&tbm=isch");
    	
    	WebPage wp3 = new WebPage();
    	wp3.setName("Giphy");
    	wp3.setIcon("isid*" + R.drawable.icon_giphy);
    	wp3.setUrl("http://giphy.com");
    	
    	pageURLList.add(wp);
    	pageURLList.add(wp1);
    	pageURLList.add(wp2);
    	pageURLList.add(wp3);
    	
    	// Copies the icon and name into one map per page, in the same order, so grid positions
    	// match pageURLList.
    	for (int i = 0; i < pageURLList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("icon", pageURLList.get(i).getIcon());
			map.put("name", pageURLList.get(i).getName());
			pageList.add(map);
    	}
		
    	mGridView = (GridView) getView().findViewById(R.id.grid_view_pagelist);
		mGridView.setOnItemClickListener(this);
        
		// "icon" goes to the image view and "name" to the text view.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), pageList,
	            R.layout.item_grid_pagelist,
	            new String[] {"icon", "name"},
	            new int[] {R.id.grid_webpage_icon, R.id.grid_webpage_name});
        
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean flag = false;
				if((view instanceof ImageView)&& (data instanceof Bitmap)) {
					ImageView iv = (ImageView)view;
					iv.setImageBitmap((Bitmap)data);
					flag = true;
				} else if ((view instanceof ImageView) && (data instanceof String)) {
					String uri = (String)data;
					// "isid*" prefix marks a drawable resource id, otherwise a file path
					if (uri != null && uri.startsWith("isid*")) {
						ImageView iv = (ImageView)view;
						// For example "isid*123" becomes 123; the rest must be a decimal integer,
						// or parseInt throws NumberFormatException.
						iv.setImageResource(Integer.parseInt(uri.replace("isid*", "")));
					} else {
						ImageView iv = (ImageView)view;
						// decodeFile returns null for a path it cannot decode, which leaves the
						// view without an image.
						iv.setImageBitmap(BitmapFactory.decodeFile(uri));
					}
					flag = true;
				}
				
				return flag;
			}
		});
        mGridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IconWebviewFragment fragment = new IconWebviewFragment();
		Bundle bundle = new Bundle();
		// The model is passed as a Serializable under the "webpage" key.
		bundle.putSerializable("webpage", pageURLList.get(position));
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		// replace is added to the back stack, so Back restores the grid.
		fragmentTransaction.replace(R.id.pagelist_fragment, fragment);
		fragmentTransaction.commit();
	}
}
