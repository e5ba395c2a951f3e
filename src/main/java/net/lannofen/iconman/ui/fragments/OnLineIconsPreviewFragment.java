/*
 * Shows the icons of the online bundle held by the activity in a grid, then lets the user save
 * them all to favorites. On first start it empties the local tmp folder, queries the bundle's
 * icons relation and downloads each file in the background. Each arrival adds a drawable to
 * gifList and an Icon pointing at its tmp copy to iconList, then refreshes the adapter. When the
 * number of arrivals equals the query's size, the save button replaces the progress bar. Tapping a
 * cell opens a preview over the page; saving moves the tmp files into favorites and refreshes the
 * favorites fragment.
 */
package net.lannofen.iconman.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import net.lannofen.iconman.IconManActivity;
import net.lannofen.iconman.R;
import net.lannofen.iconman.model.Icon;
import net.lannofen.iconman.utils.FileManager;
import net.lannofen.iconman.utils.FileType;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OnLineIconsPreviewFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener{

    private GridView mGridView;
    private Button downloadButton;
    /**
     * Set once loading has started, so later onStart calls, such as returning from a preview, do
     * not query and download again.
     */
    private boolean init;
    /**
     * Rows read by the adapter; each map holds its drawable under the key icon.
     */
    ArrayList<HashMap<String, Object>> gifList = new ArrayList<>();
    /**
     * Kept parallel to gifList: both are appended in the same callback, so index n of each refers
     * to the same download, which onItemClick relies on.
     */
    ArrayList<Icon> iconList = new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * The online bundle taken from the activity when loading starts; its icons relation is what
     * gets queried.
     */
    private AVObject bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon_favorites, container, false);
        // The layout is the favorites page's: its root id stays with that page, which previews are added into.
        rootView.setId(View.NO_ID);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!init){
            // The grid and adapter must exist before any download callback calls
            // adapter.notifyDataSetChanged.
            initUI();
            // The progress bar stays visible until initButton hides it after the last download
            // arrives, or loadFailed hides it when a load fails.
            getView().findViewById(R.id.favorites_button_progressbar).setVisibility(View.VISIBLE);
            IconManActivity activity = (IconManActivity)getActivity();
            bundle = activity.openedOnLineBundle;
            // 构造查询
            AVRelation icons = bundle.getRelation("icons");
            AVQuery query = icons.getQuery();
            // Newest icons are requested first, but rows are appended in the order downloads
            // finish, so grid order can differ from query order.
            query.orderByDescending("createdAt");
            try {
                // The tmp folder is emptied first so it holds only this bundle's files, because
                // FileManager.SaveAll later moves everything found there into favorites.
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard+"/.iconman/tmp");
                if(file.exists()) {
                    File[] files = file.listFiles();
                    for(int i=0; i<files.length; i++)
                    {
                        File f = files[i];
                        f.delete();
                    }
                }
                else
                    file.mkdirs();

                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e != null) {
                            loadFailed();
                            return;
                        }
                        // Total number of icons expected; compared with iconList's size to detect
                        // that the last download has arrived.
                        final int listSize = list.size();
                        for (ListIterator<AVObject> iter = list.listIterator(); iter.hasNext(); ) {
                            AVFile file = iter.next().getAVFile("file");
                            final String objID = file.getObjectId();
                            try {
                                file.getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] bytes, AVException e) {
                                        try {
                                            if (e == null) {
                                                HashMap<String, Object> map = new HashMap<String, Object>();
                                                // GIF data keeps its animation as a GifDrawable; any
                                                // other format is decoded into a static bitmap.
                                                if (FileType.getFileType(bytes) == "gif"){
                                                    map.put("icon", new GifDrawable(bytes));
                                                }else {
                                                    Bitmap bm = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                                                    BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
                                                    map.put("icon", bd);
                                                }
                                                String diskPath = Environment.getExternalStorageDirectory()
                                                        .toString();
                                                // The raw bytes are written under the file's object
                                                // id with a .gif suffix whatever the format, and
                                                // both the Icon and the later save use this copy.
                                                File file = new File(diskPath + "/.iconman/tmp/" + objID + ".gif");
                                                FileOutputStream outStream = new FileOutputStream(file);
                                                outStream.write(bytes, 0, bytes.length);
                                                outStream.close();

                                                Icon icon = new Icon();
                                                icon.setImage(diskPath + "/.iconman/tmp/" + objID + ".gif");
                                                gifList.add(map);
                                                iconList.add(icon);

                                                // The grid redraws after each arrival, so icons
                                                // appear one by one.
                                                adapter.notifyDataSetChanged();

                                                // If any download fails, the count never reaches
                                                // listSize, so the button stays hidden and
                                                // loadFailed has already reported the failure.
                                                if(iconList.size() == listSize)
                                                {
                                                    initButton();
                                                }

                                            } else {
                                                loadFailed();
                                            }
                                        } catch (Exception ex) {
                                            // Errors from decoding, building the GifDrawable or
                                            // writing the file also end here and are shown as a
                                            // load failure.
                                            loadFailed();
                                        }
                                    }
                                });
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
            } catch (Exception e1) {
                loadFailed();
            }
            init = true;
        }
    }

    private void initUI() {
        if(mGridView == null) {
            initGridView();
        }
    }


    /**
     * Runs once every expected icon is on disk: it hides the progress bar and shows the download
     * button with its background at alpha 150 of 255.
     */
    private void initButton() {
        getView().findViewById(R.id.favorites_button_progressbar).setVisibility(View.GONE);

        this.downloadButton = (Button) getView().findViewById(R.id.favorites_button_download);
        downloadButton.getBackground().setAlpha(150);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Hides the progress bar and tells the user that the bundle did not load, unless the page was
     * left.
     */
    private void loadFailed() {
        if (!isAdded()) {
            return;
        }
        getView().findViewById(R.id.favorites_button_progressbar).setVisibility(View.GONE);
        Toast.makeText(getActivity(), "加载失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation first; on confirm the button is hidden so it cannot be pressed again,
     * the tmp files are moved into favorites, and the favorites page is refreshed.
     */
    private void saveAll() {
        new AlertDialog.Builder(getActivity())
                .setTitle("确认保存所有表情吗？")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        downloadButton.setVisibility(View.INVISIBLE);
                        FileManager.SaveAll();
                        refreshGrid();
                        Toast toast = Toast.makeText(getActivity(), "保存成功！", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();
    }

    /**
     * Finds the favorites fragment by the tag the activity keeps, so its grid shows the icons just
     * moved in.
     */
    private void refreshGrid() {
        IconFavoritesFragment fragment = (IconFavoritesFragment)getFragmentManager().findFragmentByTag(((IconManActivity)getActivity()).FavoritesFragmentTag);
        fragment.refresh();
    }

    private void initGridView() {
        if(mGridView == null) {
            // Must run after onCreateView, as the grid is looked up in this fragment's view.
            mGridView = (GridView) getView().findViewById(R.id.grid_view_favorites);
            mGridView.setOnItemClickListener(this);

            // Only the icon key is bound: the id array has one entry, and SimpleAdapter pairs keys
            // with ids by position.
            adapter = new SimpleAdapter(getActivity(), gifList,
                    R.layout.item_grid_favorites, new String[] { "icon", "uri"}, new int[] { R.id.grid_gif_view });
            // GifImageView accepts either drawable type; returning false for anything else lets
            // SimpleAdapter fall back to its default binding.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if(view instanceof GifImageView && data instanceof GifDrawable) {
                        GifImageView iv = (GifImageView) view;
                        iv.setImageDrawable((GifDrawable) data);
                    } else if(view instanceof GifImageView && data instanceof BitmapDrawable) {
                        GifImageView iv = (GifImageView) view;
                        iv.setImageDrawable((BitmapDrawable) data);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            mGridView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped cell's Icon is passed as a serializable argument with from set to 1, and the
        // preview is added over the library container and put on the back stack, so Back returns
        // to this grid.
        IconPreviewFragment fragment = new IconPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("icon", iconList.get(position));
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.add(R.id.library_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the download button is handled; any other view is ignored.
        switch (v.getId()){
            case R.id.favorites_button_download:
                saveAll();
                break;
            default:
                break;
        }
    }
}
