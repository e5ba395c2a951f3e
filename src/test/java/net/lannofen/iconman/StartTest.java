/*
 * Starts the activity through AppSteps.start and checks which tab it opens on, given what is on
 * disk. It opens on the library tab (index 1) with no files or an empty folder, and on favorites
 * (index 0) once a GIF is written. It also checks the four tab titles in order. It checks that
 * TabHost and ViewPager follow each other in both directions. It checks that startup saved an
 * installation record.
 */
package net.lannofen.iconman;

import static net.lannofen.iconman.AppSteps.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnLibraryWithoutIconsAndTabsFollowThePager() {
        IconManActivity activity = start();
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);
        TabWidget tabs = tabHost.getTabWidget();
        // The order matters: titles[i] must be the text of tab i.
        String[] titles = {"我的表情", "表情库", "浏览器", "粉丝团"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText());
        }
        // With nothing written, the tab host and the pager must both start at index 1.
        assertEquals(1, tabHost.getCurrentTab());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());

        // Changing the tab must move the pager, and the next step checks the reverse direction.
        tabHost.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabHost.getCurrentTab());

        // In the AVObject stub only save() sets objectId, so a non-null id shows that startup
        // saved the installation.
        assertNotNull(AVInstallation.getCurrentInstallation().getObjectId());
    }

    @Test
    public void startsOnFavoritesWithIcons() throws Exception {
        // A single GIF at the top of the iconman folder is enough to open on favorites.
        write("a.gif", GIF);
        IconManActivity activity = start();
        assertEquals(0, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void startsOnLibraryWithAnEmptyFolder() {
        // A folder that exists but holds no files still opens on the library tab.
        iconman("").mkdirs();
        IconManActivity activity = start();
        assertEquals(1, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
