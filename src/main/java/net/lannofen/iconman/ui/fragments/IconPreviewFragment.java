/*
 * Shows one icon image from a local file path and lets the user change its scaling, keep it in or
 * drop it from favorites, pass it to MessageSender for sharing, or upload it and share a link
 * through SendToPyq. The "icon" and "from" arguments are read once, on the first onStart after the
 * view exists, and "from" decides whether the download or the delete button is visible. Every
 * click goes through onClick, which first copies the message box into textMessage. The SendToPyq
 * path then runs a chain of cloud callbacks. It looks up an Icon by its content MD5, stores the
 * file and a new Icon if none exists, then stores a Sticker linked to that Icon and shares its
 * link.
 */
package net.lannofen.iconman.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.lannofen.iconman.IconManActivity;
import net.lannofen.iconman.R;
import net.lannofen.iconman.customview.TagArea;
import net.lannofen.iconman.model.Icon;
import net.lannofen.iconman.utils.FileManager;
import net.lannofen.iconman.utils.FileType;
import net.lannofen.iconman.utils.MessageSender;
import net.lannofen.iconman.utils.Util;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnClickListener itself, so one onClick serves the image, the close button and every
 * send button, dispatching on the view id.
 */
public class IconPreviewFragment extends Fragment implements View.OnClickListener {
    private GifImageView imageView;
    private Icon icon;
    /**
     * Set once initUI has run, so a fragment restarted from the back stack keeps its listeners and
     * tag labels instead of adding them again.
     */
    private boolean init;
    /**
     * Holds the message text as it stood at the latest click; the cloud callbacks read this field
     * when they run, not a copy taken when the upload started.
     */
    private String textMessage;

    public IconPreviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon_preview, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        // 避免重复初始化UI
        if (!init) {
            // initUI needs getView(), which is only available after onCreateView has returned, so
            // setup happens here on the first start.
            initUI();
            init = true;
        }

        super.onStart();
    }

    /**
     * initImageView must run before initGifView, because initGifView sets the drawable on
     * imageView and also loads the icon that every button handler uses.
     */
    private void initUI() {
        initImageView();
        initCloseButton();
        initGifView();
        initSendButton();
        initTag();
    }

    private void initImageView() {
        imageView = (GifImageView) getView().findViewById(R.id.preview_gif_view);
        // 点击切换缩放方式
        imageView.setOnClickListener(this);
    }

    /**
     * With "from" 0 only the delete button shows, and with 1 only download shows; any other value
     * leaves both at their layout visibility.
     */
    private void initGifView() {
        // 显示发送按钮状态
        int from = getArguments().getInt("from");
        switch (from){
            case 0:
                getView().findViewById(R.id.send_button_download).setVisibility(View.GONE);
                getView().findViewById(R.id.send_button_delete).setVisibility(View.VISIBLE);
                break;
            case 1:
                getView().findViewById(R.id.send_button_download).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.send_button_delete).setVisibility(View.GONE);
                break;
        }

        // 显示图片
        icon = (Icon) getArguments().getSerializable("icon");

        if (FileType.getFileType(icon.getImage()) == "gif") {
            GifDrawable gifDrawable = null;
            // If the GIF can't be decoded, the stack trace is printed and gifDrawable stays null,
            // so the view is left with no image.
            try {
                gifDrawable = new GifDrawable(icon.getImage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView.setImageDrawable(gifDrawable);
        } else {
            imageView.setImageDrawable(BitmapDrawable.createFromPath(icon.getImage()));
        }
    }

    /**
     * 初始化标签
     */
    private void initTag() {
        // Adds one TextView per label to the TagArea in array order; because initUI runs once per
        // instance, the labels are not duplicated on restart.
        String[] strs = new String[]{"高兴", "喜闻乐见", "去年买了个表", "晚安", "这是啥", "丫欠是吧", "莫名其妙", "我勒个去", "敲代码",
                "头疼", "写软件", "呵呵", "萌萌哒"};
        TagArea tagArea = (TagArea) getView().findViewById(R.id.preview_tag);
        for (int i = 0; i < strs.length; i++) {
            TextView textview = new TextView(getActivity());
            textview.setText(strs[i]);
            tagArea.addView(textview);
        }
    }

    private void initCloseButton() {
        ImageView closeButton = (ImageView) getView().findViewById(R.id.preview_close_button);
        closeButton.setOnClickListener(this);
    }

    private void initSendButton() {
        getView().findViewById(R.id.send_button_wx).setOnClickListener(this);
        getView().findViewById(R.id.send_button_pyq).setOnClickListener(this);
        getView().findViewById(R.id.send_button_wb).setOnClickListener(this);
        getView().findViewById(R.id.send_button_download).setOnClickListener(this);
        getView().findViewById(R.id.send_button_delete).setOnClickListener(this);
    }

    /**
     * Finds the favorites fragment by the tag the host activity exposes and asks it to reload, so
     * a saved or removed icon appears in its grid; the cast requires the host to be an
     * IconManActivity.
     */
    private void refreshGrid() {
        IconFavoritesFragment fragment = (IconFavoritesFragment) getFragmentManager().findFragmentByTag(((IconManActivity) getActivity()).FavoritesFragmentTag);
        fragment.refresh();
    }

    /**
     * Each tap moves one step round a fixed cycle: MATRIX, FIT_XY, FIT_CENTER, CENTER,
     * CENTER_CROP, CENTER_INSIDE and back to MATRIX. For example, starting from FIT_CENTER, three
     * taps give CENTER, CENTER_CROP, then CENTER_INSIDE. FIT_START and FIT_END are not in the
     * cycle, so a view in either stays as it is.
     */
    private void changeScaleType() {
        switch (imageView.getScaleType()) {
            case MATRIX:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case FIT_XY:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case FIT_CENTER:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_CROP:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case CENTER_INSIDE:
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The message box is read on every click, whichever view was tapped, so textMessage is
        // current before any share path starts.
        EditText et = (EditText) getView().findViewById(R.id.preview_edit_message);
        textMessage = et.getText().toString();

        switch (v.getId()) {
            case R.id.preview_gif_view:
                changeScaleType();
                break;
            case R.id.send_button_download:
                // Saves the image path to favorites, then refreshes the favorites grid so the new
                // entry shows by the time the toast appears.
                FileManager.SaveToFavorites(icon.getImage());
                refreshGrid();
                Toast.makeText(getActivity(), "保存成功！",Toast.LENGTH_SHORT).show();
                break;
            // Nothing is removed until the user confirms. The confirm handler removes the path
            // from favorites, refreshes the grid and pops this preview off the back stack; cancel
            // only closes the dialog.
            case R.id.send_button_delete:
                // 询问框
                new AlertDialog.Builder(getActivity())
                        .setTitle("确认删除吗？")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“确定”后的操作
                                FileManager.RemoveFromFavorites(icon.getImage());
                                refreshGrid();
                                Toast.makeText(getActivity(), "删除成功！",Toast.LENGTH_SHORT).show();
                                getFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“取消”后的操作,这里不设置没有任何操作
                            }
                        })
                        .show();
                break;
            // Shares through SendToWeixin and then refreshes the favorites grid; no progress bar
            // or result message is shown here.
            case R.id.send_button_wx:
                // 发送到微信
                MessageSender.SendToWeixin(getActivity().getApplicationContext(), icon.getImage());
                refreshGrid();
                break;
            case R.id.send_button_pyq:
                try {
                    // The bytes and their MD5 key are taken before the progress bar appears. A
                    // failure while reading the file or starting the upload goes to shareFailed,
                    // which hides the bar again and shows the error.
                    String filePath = icon.getImage();
                    // 图片数据
                    byte[] data = Util.readFromFile(filePath, 0, -1);
                    // Md5校验码
                    String key = Util.getMd5ByFilePath(filePath);

                    getView().findViewById(R.id.preview_progressbar).
                            setVisibility(View.VISIBLE);
                    uploadIcon(data, key, filePath);
                } catch (Exception e) {
                    shareFailed(e);
                }

                break;
            case R.id.send_button_wb:
                //发送到微博
                MessageSender.SendToWeibo(getActivity(), icon.getImage());
                refreshGrid();
                break;
            case R.id.preview_close_button:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * key must be the MD5 of data, because it is the hashKey used to find an already uploaded
     * Icon, so identical images are stored once and linked from many Stickers. Everything after
     * the query runs in chained completion callbacks, and every reported AVException goes to
     * shareFailed. On success, the existing-icon path pops this page before calling SendToPyq,
     * while the new-icon path only hides the progress bar and keeps the page open.
     */
    public void uploadIcon(final byte[] data, final String key, final String filePath) {
        try {

            AVQuery<AVObject> query = new AVQuery<AVObject>("Icon");
            query.whereEqualTo("hashKey", key);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    try {
                        // 查询成功
                        if (e == null) {
                            // icon存在
                            if (avObjects.size() > 0) {
                                final AVObject avIcon = avObjects.get(0);

                                // The Sticker records the current user, the message typed at the
                                // latest click, and an "icons" relation pointing to the found
                                // Icon.
                                final AVObject sticker = AVObject.create("Sticker");
                                AVUser currentUser = AVUser.getCurrentUser();
                                sticker.put("createdBy", currentUser);
                                sticker.put("comment", textMessage);

                                // 关联icon
                                AVRelation relation = sticker.getRelation("icons");
                                relation.add(avIcon);

                                // 存储到服务器
                                sticker.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e != null) {
                                            shareFailed(e);
                                            return;
                                        }
                                        // The object id exists only once the save has succeeded,
                                        // so the share link is built inside this callback.
                                        String url = "http://stickers.example/sticker?objectID=" + sticker.getObjectId();
                                        // 关闭当前页面
                                        getFragmentManager().popBackStack();
                                        // 发送到朋友圈
                                        MessageSender.SendToPyq(getActivity().getApplicationContext(), filePath, url, textMessage);
                                    }
                                });

                            }
                            // icon不存在
                            else {
                                final AVObject avIcon = AVObject.create("Icon");
                                AVUser user = AVUser.getCurrentUser();
                                avIcon.put("createdBy", user);
                                // size stores the byte count of the uploaded data; for example,
                                // 2048 for a 2 KB file.
                                avIcon.put("size", data.length);
                                avIcon.put("hashKey", key);

                                final String type = FileType.getFileType(data);
                                // The cloud file is named by its content hash and detected type;
                                // for example, if getFileType returns "gif", the name is the MD5
                                // key followed by ".gif".
                                final String filename = key + "." + type;
                                final AVFile file = new AVFile(filename, data);
                                // The saves are nested: the file first, then the Icon that points
                                // to it, then the Sticker that relates to the Icon, so each object
                                // refers only to something already stored.
                                file.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e != null) {
                                            shareFailed(e);
                                            return;
                                        }
                                        try {
                                            avIcon.put("file", file);
                                            avIcon.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e != null) {
                                                        shareFailed(e);
                                                        return;
                                                    }
                                                    final AVObject sticker = AVObject.create("Sticker");
                                                    AVUser currentUser = AVUser.getCurrentUser();
                                                    sticker.put("createdBy", currentUser);
                                                    sticker.put("comment", textMessage);
                                                    // 关联icon
                                                    AVRelation relation = sticker.getRelation("icons");
                                                    relation.add(avIcon);

                                                    // 存储到服务器
                                                    sticker.saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(AVException e) {
                                                            if (e != null) {
                                                                shareFailed(e);
                                                                return;
                                                            }
                                                            String url = "http://stickers.example/sticker?objectID=" + sticker.getObjectId();
                                                            // Unlike the existing-icon branch, this branch hides
                                                            // the progress bar and leaves the preview open
                                                            // before sending.
                                                            getView().findViewById(R.id.preview_progressbar).setVisibility(View.GONE);
                                                            // 发送到朋友圈
                                                            MessageSender.SendToPyq(getActivity().getApplicationContext(), filePath, url, textMessage);
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }
                        } else {
                            shareFailed(e);
                        }
                    } catch (Exception fe) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Hides the progress bar and tells the user that sharing to Moments failed, unless the page was
     * left.
     */
    private void shareFailed(Exception e) {
        // Callbacks can arrive after the fragment has been removed, when getView() and
        // getActivity() may return null.
        if (!isAdded()) {
            return;
        }
        getView().findViewById(R.id.preview_progressbar).setVisibility(View.GONE);
        Toast.makeText(getActivity(), "分享失败！" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    public void existedOnCloud(String filePath) {
        try {
            File f = new File(filePath);
            if (!f.exists() || !f.isFile()) {
                return;
            }

            int size = (int) f.length();
            byte[] data = new byte[size];
            FileInputStream fis = new FileInputStream(f);
            fis.read(data, 0, size);
            fis.close();
        } catch (Exception e) {
        }
    }
}
