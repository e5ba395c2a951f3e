/*
 * Shows the files saved in the hidden .iconman folder on external storage as a grid of animated or
 * still images. The grid and its adapter are built on the first onStart, and refresh() reloads the
 * data from disk. gifList feeds the adapter, and iconList holds the matching Icon models at the
 * same indices, which onItemClick relies on. Tapping a cell stacks a preview fragment over the
 * grid.
 */
package net.lannofen.iconman.ui.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.lannofen.iconman.IconManActivity;
import net.lannofen.iconman.R;
import net.lannofen.iconman.model.Icon;
import net.lannofen.iconman.utils.FileType;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class IconFavoritesFragment extends Fragment implements
			AdapterView.OnItemClickListener{
	
	private GridView mGridView;
	
	SimpleAdapter adapter;
	/**
	 * Kept index-aligned with iconList: each file adds one entry to both lists, or to neither.
	 */
	ArrayList<HashMap<String, Object>> gifList = new ArrayList<HashMap<String, Object>>();
	ArrayList<Icon> iconList = new ArrayList<Icon>();

	public IconFavoritesFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_icon_favorites, container, false);
		return rootView;
	}
	
	@Override
	public void onStart() {
		// Runs after onCreateView, so getView() already returns the inflated layout when the grid
		// is built.
		initUI();
		super.onStart();
	}
	
	private void initUI() {
		if (mGridView == null) {
			initGridView();
		}		
	}
	
	/**
	 * Requires initGridView to have created the adapter first.
	 */
	public void refresh() {
		gifList.clear();
		iconList.clear();
		fillList();
		adapter.notifyDataSetChanged();
	}
	
	private void fillList() {
    	
		String sdcard = Environment.getExternalStorageDirectory().toString();
    	File f = new File(sdcard + "/.iconman");
    	if (f.exists()) {
    		
    		String[] gifs = f.list();
    		
    		try {
    			// Walks the directory listing backwards, so the last name File.list returns
    			// appears first in the grid; subfolders add nothing.
    			for(int i = gifs.length - 1; i >= 0; i--) {
    				File tmpFile = new File(sdcard + "/.iconman/" + gifs[i]);
    				if (tmpFile.isDirectory()) {
    					continue;
    				} else { //以下操作是针对文件的
		    			Icon icon = new Icon();
		    			icon.setImage(sdcard + "/.iconman/" + gifs[i]);
		    			HashMap<String, Object> map = new HashMap<String, Object>();
						
						if(FileType.getFileType(icon.getImage()) == "gif") {
							try {
								map.put("icon", new GifDrawable(icon.getImage()));
							} catch (IOException e) {
								// An unreadable GIF is left out; the files after it are still listed.
								e.printStackTrace();
								continue;
							}
						} else {
							// Any file not reported as a GIF is decoded as a still bitmap.
							map.put("icon", BitmapDrawable.createFromPath(icon.getImage()));
						}
						
		    			map.put("name", gifs[i]);
		    			gifList.add(map);
		    			iconList.add(icon);
		    			adapter.notifyDataSetChanged();
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	private void initGridView() {
		
		((IconManActivity) getActivity()).FavoritesFragmentTag = this.getTag();
		mGridView = (GridView) getView().findViewById(R.id.grid_view_favorites);
        
		mGridView.setOnItemClickListener(this);
        
		// Only the "icon" value is bound, because there is a single target view.
		adapter = new SimpleAdapter(getActivity(), gifList,
                R.layout.item_grid_favorites,
                new String[] {"icon", "uri"},
                new int[] {R.id.grid_gif_view});
        
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean flag = false;
				if((view instanceof GifImageView)&& (data instanceof GifDrawable)) {
					GifImageView iv = (GifImageView)view;
					iv.setImageDrawable((GifDrawable)data);
					flag = true;
				} else if ((view instanceof GifImageView) && (data instanceof BitmapDrawable)) {
					GifImageView iv = (GifImageView)view;
					iv.setImageDrawable((BitmapDrawable)data);
					flag = true;
				}
				return flag;
			}
		});
        mGridView.setAdapter(adapter);
        // The first fill runs only after the adapter exists and is attached, as refresh requires.
        refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		IconPreviewFragment fragment = new IconPreviewFragment();
		Bundle bundle = new Bundle();
		// The position indexes iconList directly, relying on its alignment with gifList.
		bundle.putSerializable("icon", iconList.get(position));
		bundle.putInt("from", 0);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		// add rather than replace keeps the grid's view under the preview, and the back stack
		// entry removes the preview on Back.
		fragmentTransaction.add(R.id.favorites_fragment, fragment);
		fragmentTransaction.commit();
	}
}
