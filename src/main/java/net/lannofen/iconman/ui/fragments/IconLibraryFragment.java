/*
 * Shows a pull-to-update list of cloud "Bundle" objects, fetched 20 at a time and sorted by rank
 * and then by last update, both descending. Pulling one way reloads from the first page, and
 * pulling the other way appends the next page; the inner adapter keeps its rows and the fragment's
 * paging fields in step. Each result's thumbnail is downloaded separately, and a row appears only
 * once its bytes decode as a GIF. Tapping a row hands its object to the activity and swaps in the
 * online preview.
 */
package net.lannofen.iconman.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.lannofen.iconman.IconManActivity;
import net.lannofen.iconman.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import pt.fjss.pulltoupdatelibrary.IonRefreshListener;
import pt.fjss.pulltoupdatelibrary.PullToUpdateListView;

public class IconLibraryFragment extends Fragment implements 
				AdapterView.OnItemClickListener {
	
	private int ITEMS_PER_PAGE = 20;
    /**
     * Skip offset for the next query: 0 for the first page, then 20, 40 and so on as pages are
     * appended.
     */
    private int counter = 0;
    private final int idEdit = 1;
    private final int idDelete = 2;
    
    private PullToUpdateListView listView;
    private int itemCount = 0;//Sets the current item count
    private PullToRefreshListViewAdapter adapter;
	
	public IconLibraryFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_icon_library,
				container, false);
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// initUI has no guard here, so every onStart builds a new adapter and reloads the first
		// page.
		initUI();
	}
	
	private void initUI() {				
		listView = (PullToUpdateListView) getView().findViewById(
				R.id.pull_to_refresh_listview);
		// Setting the pull mode
		listView.setPullMode(PullToUpdateListView.MODE.UP_AND_DOWN);
		
		listView.setAutoLoad(false, 8);
		
		// Setting Loading text
		listView.setLoadingMessage("Loading Icons");
		
		listView.setPullRotateImage(getResources().getDrawable(
				R.drawable.ptr_pulltorefresh_arrow));
		
		listView.setOnRefreshListener(new IonRefreshListener() {

			@Override
			public void onRefreshUp() {
				// Reload from the first page
				adapter.loadData(true);
				// loadData only starts a background query, so the indicator closes before any rows
				// come back; the rows show up later through notifyDataSetChanged.
				listView.onRefreshUpComplete();
			}

			@Override
			public void onRefeshDown() {
				// Load the next page
				adapter.loadData(false);
				listView.onRefreshDownComplete(null);
			}
		});
		// Setting the adapter to the listView
		adapter = new PullToRefreshListViewAdapter() {};
		listView.setAdapter(adapter);
		// Start when the application is launched
		adapter.loadData(true);
		
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OnLineIconsPreviewFragment fragment = new OnLineIconsPreviewFragment();
		
		PullToRefreshListViewAdapter.ItemData data = (PullToRefreshListViewAdapter.ItemData) adapter.getItem(position);
		
		IconManActivity activity = (IconManActivity)getActivity();
		// The preview fragment gets no arguments; the selected object reaches it only through this
		// activity field.
		activity.openedOnLineBundle = data.bundle;
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.library_fragment, fragment);
		fragmentTransaction.commit();
	}
	
	public abstract class PullToRefreshListViewAdapter extends BaseAdapter {
		private ArrayList<ItemData> items = new ArrayList<ItemData>();
		
		// Populating the ArrayList that has all the data that will be placed
		// on the ListView
		public void loadData(boolean clear) {
            // Trace: clear=true resets counter to 0 and sends no skip; each later call with false
            // first adds 20, so the second page skips 20 rows and the third skips 40.
            AVQuery<AVObject> query = new AVQuery<AVObject>("Bundle");
            query.setLimit(ITEMS_PER_PAGE);
            
            if (items == null) {
            	items = new ArrayList<ItemData>();
            	itemCount = 0;
            } else if (clear) {
            	// A new list, so thumbnails still arriving for the old one are dropped.
            	items = new ArrayList<ItemData>();
            	notifyDataSetChanged();
            	itemCount = 0;
            	counter = 0;
            } else {
            	counter = counter + ITEMS_PER_PAGE;
            }
            
            if (counter > 0) {
            	query.setSkip(counter);
            }
            
            query.orderByDescending("rank");
            query.addDescendingOrder("updatedAt");
            
            // Captures the list this query belongs to; the thumbnail callbacks compare it with the
            // adapter's current list before they add rows.
            final ArrayList<ItemData> list = items;
            query.findInBackground(new FindCallback<AVObject>() {
            	
    			@Override
    			public void done(List<AVObject> avObjects, AVException e) {
    				if (e == null) {
    					Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
    			        ListIterator<AVObject> iter = avObjects.listIterator();
    			        while (iter.hasNext()) {
    			            final AVObject obj = iter.next();
    			            
    			            // 新建条目，并保存对应的AVObject
    			            final ItemData item = new ItemData();
    			            item.name = obj.getString("name");
    			            item.comment = obj.getString("comment");
    			            item.bundle = obj;
    			            
				            // 设置图标
				            AVFile file = obj.getAVFile("thumbnail");
				            // An exception while starting the download is swallowed, and that item
				            // is then never added.
				            try {
					            file.getDataInBackground(new GetDataCallback() {
									
					        		@Override
					        		public void done(byte[] bytes, AVException e) {
					        			// A failed download drops the item. So does a reload since
					        			// the query ran, which replaces the list. Appends from the
					        			// next page keep the same list and pass.
					        			if (e == null && list == PullToRefreshListViewAdapter.this.items) {
					        				try {
					        					// A thumbnail that does not decode as a GIF is
					        					// dropped silently. Items are appended in the order
					        					// their downloads finish, not in query order.
					        					item.drawable = new GifDrawable(bytes);
					        					PullToRefreshListViewAdapter.this.items.add(item);
					        					PullToRefreshListViewAdapter.this.notifyDataSetChanged();
											} catch (Exception e2) {
											}
					        			}
					        		}
					        	});
				            } catch(Exception ex) {
				            }
				        }
        			} else {
        				Log.d("失败", "查询错误: " + e.getMessage());
        			}
    			}
    		});
            		
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			View rowView = convertView;
			ItemData record = (ItemData) getItem(position);
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				
				rowView = inflater.inflate(R.layout.list_item, null);
				viewHolder.name = (TextView) rowView.findViewById(R.id.bundle_name_label);
				viewHolder.desc = (TextView) rowView.findViewById(R.id.bundle_desc);
				viewHolder.iconView = (GifImageView) rowView.findViewById(R.id.list_gif_view);

				rowView.setTag(viewHolder);
			}
			
			ViewHolder holder = (ViewHolder) rowView.getTag();
			// fill data
			holder.name.setText(record.name);
			holder.desc.setText(record.comment);
			// drawable is always set before an item is added, so every row shown has an image.
			holder.iconView.setImageDrawable(record.drawable);
			
			return rowView;
		}
		
		public class ViewHolder {
			public TextView name;
			public TextView desc;
			public GifDrawable icon;
			public GifImageView iconView;
			public String id;
	    }

        public class ItemData {
            public String name;
            public String comment;
            public GifDrawable drawable;
            public AVObject bundle;
        }
	}
}
