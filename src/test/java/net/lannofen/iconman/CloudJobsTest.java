/*
 * Exercises the library list, a bundle's preview and sharing to Moments through the AVOSCloud
 * classes, whose static store AppSteps.start empties first. file and find wrap the background
 * calls, and find idles so that callbacks posted to the main thread have run before it returns.
 * drag sends a down, move and up at fixed x to pull the list down for a refresh or up for more,
 * and row reads a row as name/description.
 */
package net.lannofen.iconman;

import static android.view.MotionEvent.*;
import static net.lannofen.iconman.AppSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.avos.avoscloud.*;
import com.tencent.mm.sdk.modelmsg.*;

import java.security.MessageDigest;
import java.util.*;

import net.lannofen.iconman.utils.OpenAPIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library, a bundle's preview and sharing to Moments, through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    static AVFile file(byte[] data) {
        var f = new AVFile("f", data);
        f.saveInBackground(new SaveCallback() { public void done(AVException e) { } });
        return f;
    }

    static List<AVObject> find(AVQuery<AVObject> q) {
        var found = new ArrayList<AVObject>();
        // Only results delivered by the time idle returns end up in found.
        q.findInBackground(new FindCallback<AVObject>() { public void done(List<AVObject> l, AVException e) { found.addAll(l); } });
        idle();
        return found;
    }

    static void drag(ListView list, int from, int to) {
        // DOWN is sent at y = from; MOVE and UP are sent at y = to. Dragging 50 to 200 pulls down
        // to refresh, and 200 to 50 pushes up to load more.
        for (int a : new int[] {ACTION_DOWN, ACTION_MOVE, ACTION_UP})
            list.dispatchTouchEvent(obtain(0, 0, a, 10, a == ACTION_DOWN ? from : to, 0));
    }

    static String row(ListView list, int i) {
        var v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.bundle_name_label)).getText() + "/" + ((TextView) v.findViewById(R.id.bundle_desc)).getText();
    }

    @Test
    public void libraryPagesInOrderWithoutNonGifThumbnails() {
        var list = (ListView) start().findViewById(R.id.pull_to_refresh_listview);
        List<String> page1 = new ArrayList<>(), rows = new ArrayList<>();
        // This builds 21 bundles, b0 to b20, with ranks 0 to 19, so b19 and b20 share rank 19.
        // Only b10 gets a PNG thumbnail. The expected first page is b20 down to b1 without b10,
        // giving 19 rows; b0 is left for the next page.
        for (int i = 0; i <= 20; i++) {
            var b = AVObject.create("Bundle");
            b.put("name", "b" + i);
            b.put("comment", "c" + i);
            b.put("rank", Math.min(i, 19));
            b.put("thumbnail", file(i == 10 ? png() : GIF));
            b.saveInBackground();
            if (i > 0 && i != 10) page1.add(0, "b" + i + "/c" + i);
        }
        drag(list, 50, 200);
        idle();
        for (int i = 0; i < list.getCount(); i++) rows.add(row(list, i));
        assertEquals(page1, rows);

        // Scrolling near the end lets the upward drag load more, which appends b0 as row 19.
        list.setSelection(18);
        idle();
        drag(list, 200, 50);
        idle();
        assertEquals(20, list.getCount());
        assertEquals("b0/c0", row(list, 19));
        list.setSelection(0);
        idle();
        drag(list, 50, 200);
        // This tap during a refresh must not change the result: page one replaces the 20 rows,
        // leaving 19.
        drag(list, 20, 20); // a tap on the first row while page one reloads
        idle();
        assertEquals(19, list.getCount());
    }

    @Test
    public void bundlePreviewDownloadsAndSavesAll() throws Exception {
        var activity = start();
        // The stale tmp file must be gone once the preview has opened, since tmp is then compared
        // to the new names only.
        write("tmp/stale.gif", GIF);
        var bundle = AVObject.create("Bundle");
        bundle.put("thumbnail", file(GIF));
        var names = new HashSet<String>();
        for (byte[] data : new byte[][] {GIF, png()}) {
            var icon = AVObject.create("Icon");
            var f = file(data);
            icon.put("file", f);
            icon.saveInBackground();
            bundle.getRelation("icons").add(icon);
            // Each icon is expected in tmp as its file's object id plus ".gif", the PNG one
            // included.
            names.add(f.getObjectId() + ".gif");
        }
        bundle.saveInBackground();
        var list = (ListView) activity.findViewById(R.id.pull_to_refresh_listview);
        drag(list, 50, 200);
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();

        assertEquals(names, Set.of(iconman("tmp").list()));
        var save = activity.findViewById(R.id.library_fragment).findViewById(R.id.favorites_button_download);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Confirming the dialog saves every icon into .iconman beside the tmp folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        names.add("tmp");
        assertEquals(names, Set.of(iconman("").list()));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        var favorites = activity.getSupportFragmentManager().findFragmentByTag(activity.FavoritesFragmentTag).getView();
        var grid = (GridView) favorites.findViewById(R.id.grid_view_favorites);
        // Both saved icons show in favorites, and opening one gives a preview with a delete
        // button.
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertNotNull(favorites.findViewById(R.id.send_button_delete));
    }

    @Test
    public void sendToMomentsUploadsOnceAndShares() throws Exception {
        write("a.gif", GIF);
        var activity = start();
        var grid = (GridView) activity.findViewById(R.id.grid_view_favorites);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        // Lower-case hex MD5 of the GIF, the form the hashKey query must match.
        var md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(GIF));
        // Two sends of the same file must upload one Icon, found by hash and size, but create one
        // Sticker per send.
        for (int n = 1; n <= 2; n++) {
            var text = "text " + n;
            ((EditText) activity.findViewById(R.id.preview_edit_message)).setText(text);
            activity.findViewById(R.id.send_button_pyq).performClick();
            idle();

            var q = new AVQuery<AVObject>("Icon");
            q.whereEqualTo("hashKey", md5);
            q.whereEqualTo("size", GIF.length);
            var icons = find(q);
            assertEquals(1, icons.size());
            // The uploaded file is named by its MD5 with a .gif suffix.
            assertEquals(md5 + ".gif", getField(icons.get(0).getAVFile("file"), "name"));

            q = new AVQuery<>("Sticker");
            // Newest first, so stickers.get(0) is the sticker from this round.
            q.orderByDescending("createdAt");
            var stickers = find(q);
            assertEquals(n, stickers.size());
            var sticker = stickers.get(0);
            assertEquals(text, sticker.getString("comment"));
            assertEquals(icons, find(sticker.getRelation("icons").getQuery()));

            SendMessageToWX.Req req = getField(OpenAPIHelper.getWeixinApiInstance(activity), "lastReq");
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            // The shared page URL must carry the new sticker's object id, and its title the typed
            // text.
            assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains(sticker.getObjectId()));
            assertEquals(text, req.message.title);
        }
    }
}
