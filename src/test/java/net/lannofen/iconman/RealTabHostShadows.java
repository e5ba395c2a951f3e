package net.lannofen.iconman;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's fake TabHost and TabSpec, so Android's real TabHost runs.
 */
public class RealTabHostShadows {
    /**
     * No method is shadowed, so every TabHost call runs Android's own code.
     */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
