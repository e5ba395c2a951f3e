/*
 * Tests write image files into .iconman before starting the app, then drive the favorites grid and
 * the preview it opens. expected() takes the folder's listing, drops tmp and reverses it; this is
 * the order the grid must show. open starts the app and clicks an item, preview finds the fragment
 * in the favorites container, and delete clicks delete then a dialog button.
 */
package net.lannofen.iconman;

import static android.content.DialogInterface.*;
import static android.widget.ImageView.ScaleType.*;
import static net.lannofen.iconman.AppSteps.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import java.nio.file.Files;
import java.util.*;
import net.lannofen.iconman.utils.OpenAPIHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import pl.droidsonroids.gif.GifDrawable;

/** Favorites: the grid, the preview from it, delete, WeChat and Weibo sends. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    IconManActivity activity;
    GridView grid;

    List<String> expected() {
        // File.list gives no fixed order, so the expected order comes from the same listing, not
        // from a fixed list.
        List<String> names = new ArrayList<>(Arrays.asList(iconman("").list()));
        names.remove("tmp");
        Collections.reverse(names);
        return names;
    }

    List<String> shown() {
        List<String> names = new ArrayList<>();
        // Each grid item is a map, and its "name" entry is the file name.
        for (int i = 0; i < grid.getCount(); i++) names.add((String) ((Map<?, ?>) grid.getItemAtPosition(i)).get("name"));
        return names;
    }

    void startApp() {
        activity = start();
        grid = (GridView) activity.findViewById(R.id.grid_view_favorites);
    }

    View open(int position) {
        startApp();
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        return preview().getView();
    }

    Fragment preview() {
        // This returns null once the preview has closed or been removed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.favorites_fragment);
    }

    void delete(View preview, int button) {
        preview.findViewById(R.id.send_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void gridShowsFilesLastListedFirst() throws Exception {
        write("a.gif", GIF);
        write("b.png", png());
        write("c.gif", GIF);
        iconman("tmp").mkdirs();
        startApp();
        assertEquals(expected(), shown());
        for (int i = 0; i < 3; i++) {
            // Every thumbnail must be a BitmapDrawable, and only the .gif files a GifDrawable as
            // well.
            Object image = ((ImageView) grid.getChildAt(i).findViewById(R.id.grid_gif_view)).getDrawable();
            assertTrue(image instanceof BitmapDrawable);
            assertEquals(expected().get(i).endsWith(".gif"), image instanceof GifDrawable);
        }
    }

    @Test
    public void previewShowsDeleteTagsCyclesScaleAndCloses() throws Exception {
        write("a.gif", GIF);
        View view = open(0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.send_button_delete).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.send_button_download).getVisibility());
        // The preview's tag area must hold 13 tag views.
        assertEquals(13, ((ViewGroup) view.findViewById(R.id.preview_tag)).getChildCount());
        ImageView image = (ImageView) view.findViewById(R.id.preview_gif_view);
        assertTrue(image.getDrawable() instanceof GifDrawable);
        List<ImageView.ScaleType> types = new ArrayList<>();
        // The scale type is recorded before each click, so seven records cover six clicks. That is
        // a cycle through six types and back to FIT_CENTER.
        for (int i = 0; i < 7; i++, image.performClick()) types.add(image.getScaleType());
        assertEquals(Arrays.asList(FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE, MATRIX, FIT_XY, FIT_CENTER), types);
        view.findViewById(R.id.preview_close_button).performClick();
        idle();
        assertNull(preview());
    }

    @Test
    public void deleteAsksThenRemovesTheFile() throws Exception {
        write("a.gif", GIF);
        write("b.png", png());
        List<String> names = expected();
        View view = open(0);
        // Cancelling keeps both the file and the preview.
        delete(view, BUTTON_NEGATIVE);
        assertTrue(iconman(names.get(0)).exists());
        assertNotNull(preview());
        delete(view, BUTTON_POSITIVE);
        assertFalse(iconman(names.get(0)).exists());
        // After the delete only the second name is left in the grid; a toast reports it and the
        // preview closes.
        assertEquals(names.subList(1, 2), shown());
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(preview());
    }

    @Test
    public void deletingTheLastFileEmptiesTheGrid() throws Exception {
        write("a.gif", GIF);
        delete(open(0), BUTTON_POSITIVE);
        // Both the adapter count and the grid's child views must drop to zero.
        assertEquals(0, grid.getCount());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void sendsTheFileToWeixinAndWeibo() throws Exception {
        write("a.gif", GIF);
        write("b.png", png());
        // The bytes of the file at grid position 1 are read first to compare with what each SDK
        // request carries.
        byte[] data = Files.readAllBytes(iconman(expected().get(1)).toPath());
        View view = open(1);
        view.findViewById(R.id.send_button_wx).performClick();
        // The WeChat request must go to a chat, not Moments, with the file's full bytes as the
        // emoji.
        SendMessageToWX.Req wx = ReflectionHelpers.getField(OpenAPIHelper.getWeixinApiInstance(activity), "lastReq");
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        assertArrayEquals(data, ((WXEmojiObject) wx.message.mediaObject).emojiData);
        view.findViewById(R.id.send_button_wb).performClick();
        // Weibo gets the same bytes as its image data.
        SendMultiMessageToWeiboRequest wb = ReflectionHelpers.getField(OpenAPIHelper.getWeiboApiInstance(activity), "lastRequest");
        assertArrayEquals(data, wb.multiMessage.imageObject.imageData);
    }
}
