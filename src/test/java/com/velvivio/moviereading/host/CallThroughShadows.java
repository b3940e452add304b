package com.velvivio.moviereading.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host set-up for Robolectric: shadows that replace Robolectric's own shadows of the tab classes,
 * which never start a tab's intent, and of an activity's parent by ones that only call through to
 * the real classes; and an
 * answer of false for the SDK sandbox flag that stops LocalActivityManager's child activities on
 * SDK 35. Listed in robolectric.properties, so every test runs with them.
 */
public final class CallThroughShadows {
    private CallThroughShadows() {
    }

    @Implements(TabHost.class)
    public static class CallThroughTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class CallThroughTabSpec {
    }

    /**
     * A child activity's parent is its group, as on a device (Robolectric answers only what
     * setParent was given).
     */
    @Implements(Activity.class)
    public static class CallThroughActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        protected Activity getParent() {
            return reflector(ActivityReflector.class, realActivity).getParent();
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        Activity getParent();
    }

    @Implements(TabActivity.class)
    public static class CallThroughTabActivity extends ShadowActivityGroup {
    }

    @Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
    public static class NoSandboxActivityFlags {
        @Implementation
        protected static boolean sandboxActivitySdkBasedContext() {
            return false;
        }
    }
}
