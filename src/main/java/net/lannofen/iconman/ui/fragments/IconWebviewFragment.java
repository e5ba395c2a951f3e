/*
 * Shows the web page named by the "webpage" argument in a WebView that keeps navigation inside the
 * app, and turns a long press on an image into a saved file plus a preview. SaveImage downloads
 * the image off the main thread into the hidden .iconman/tmp folder on external storage. It then
 * stacks an IconPreviewFragment with "from" 1 over this page. The WebView is set up only while it
 * has no loaded URL, so returning from the preview keeps the page and its history; the back key
 * walks that history first.
 */
package net.lannofen.iconman.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.lannofen.iconman.R;
import net.lannofen.iconman.model.Icon;
import net.lannofen.iconman.model.WebPage;

public class IconWebviewFragment extends Fragment {
    private WebView iconWebView;
    /**
     * Holds the last long-pressed image URL; SaveImage receives its own copy as a parameter.
     */
    private String imgurl = "";

    public IconWebviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon_webview, container, false);

        return rootView;
    }

    // 尚未加载网页时初始化WebView并加载
    @Override
    public void onStart() {
        if (iconWebView != null) {
            Log.d("iconWebView", String.valueOf(iconWebView.getUrl()));
        }

        // onStart runs again when the preview is popped off the back stack. Only a missing
        // WebView, or one with no URL, gets set up and loaded, so the user's current page
        // survives.
        if (iconWebView == null || iconWebView.getUrl() == null || "".equals(iconWebView.getUrl())) {
            initWebview();
            WebPage wp = (WebPage) getArguments().getSerializable("webpage");
            iconWebView.loadUrl(wp.getUrl());
        }

        super.onStart();
    }

    private void initWebview() {
        // create a variable for the WebView
        iconWebView = (WebView) getView().findViewById(R.id.icon_webview);
        iconWebView.getSettings().setJavaScriptEnabled(true);
        iconWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                int type = result.getType();
                // Returning false for unknown targets, and for phone, email and map targets,
                // leaves the WebView's default long-press handling in place.
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                // 这里可以拦截很多类型，我们只处理图片类型就可以了
                switch (type) {
                    case WebView.HitTestResult.PHONE_TYPE: // 处理拨号
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE: // 处理Email
                        break;
                    case WebView.HitTestResult.GEO_TYPE: // 地图地址
                        break;
                    // The three image kinds fall through to one branch. getExtra gives the image
                    // URL, the progress bar shows while SaveImage runs, and returning true
                    // consumes the press.
                    case WebView.HitTestResult.IMAGE_ANCHOR_TYPE: // 带有链接的图片

                    case WebView.HitTestResult.IMAGE_TYPE: // 单纯的图片类型

                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片类型
                        // 获取图片的路径
                        imgurl = result.getExtra().toString();
                        getView().findViewById(R.id.webview_progressbar)
                                .setVisibility(View.VISIBLE);
                        new SaveImage().execute(imgurl);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        // Only a back-key press-down while the WebView has history is consumed; in every other
        // case the key is passed on.
        iconWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果点击的是返回按钮，而且WebView可以返回
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && iconWebView.canGoBack()) {
                    // 返回上一个页面
                    iconWebView.goBack();
                    return true;
                }

                // 如果点击了返回按钮，而且WebView不能返回
                // 这种情况无需处理

                return false;
            }
        });

        // Loading each link in the same view and returning true keeps navigation inside this
        // WebView instead of handing links to another app.
        iconWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 覆盖所有的链接，使它们都能够在app里响应
                view.loadUrl(url);

                return true;
            }
        });
    }

    /**
     * 保存图片到本地
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // The url is handed in, so a later long-press doesn't change what this task saves.
            String imgurl = urls[0];
            String result = "";
            try {
                String sdcard = Environment.getExternalStorageDirectory()
                        .toString();
                // The folder is created on first use; if it can't be created, opening the output
                // file throws and the result becomes the failure message.
                File file = new File(sdcard + "/.iconman/tmp/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 文件扩展名从URL的路径中获取
                String name = new URL(imgurl).getPath();
                name = name.substring(name.lastIndexOf("/") + 1);
                int start = name.lastIndexOf(".");
                String ext = start < 0 ? "" : name.substring(start);
                // Naming the file by the current milliseconds keeps successive saves from
                // overwriting one another.
                file = new File(sdcard + "/.iconman/tmp/"
                        + new Date().getTime() + ext);
                InputStream inputStream = null;
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                // 10000 * 10 sets a 100-second connect timeout; no read timeout is set.
                conn.setConnectTimeout(10000 * 10);
                // Any status other than 200 becomes an IOException carrying the response message,
                // so it ends up in the failure result.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                } else {
                    throw new IOException(conn.getResponseMessage());
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                result = file.getAbsolutePath();
            } catch (Exception e) {
                // Failures return this fixed prefix plus the error text; onPostExecute tells them
                // apart from a saved path by that prefix alone.
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The page was left while saving: there is nowhere to show the preview.
            if (!isAdded()) {
                return;
            }
            if (result.startsWith("保存失败！")) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                getView().findViewById(R.id.webview_progressbar).setVisibility(View.GONE);
                return;
            }
            Icon icon = new Icon();
            icon.setImage(result);

            IconPreviewFragment fragment = new IconPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("icon", icon);
            // "from" 1 makes the preview show the download button instead of delete.
            bundle.putInt("from", 1);

            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            // Using add with addToBackStack keeps this fragment and its WebView underneath, so
            // closing the preview returns to the same page. commitAllowingStateLoss lets the
            // commit go through even after state was saved, but the change can then be lost on
            // restore.
            fragmentTransaction.add(R.id.webview_fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();


            getView().findViewById(R.id.webview_progressbar).setVisibility(
                    View.GONE);
        }
    }
}
