package com.velvivio.moviereading.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.velvivio.moviereading.MainActivity;
import com.velvivio.moviereading.MovieReadingApplication;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in its host: MovieReadingApplication and MainActivity under Robolectric, with the
 * content server stand-in, then prints what the main screen shows and saves it as a PNG
 * (-Dpng=FILE, target/main-screen.png by default). Run it as the README says; not part of the
 * test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("content server stand-in: " + Host.startContentServer());
        System.out.println("theater mode: " + MovieReadingApplication.isTheaterMode());
        Host.setupPicasso();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        // The condition is never true, so this turns the looper for the whole wait: 3000 ms unless
        // -Dwait gives another value.
        Host.waitFor(() -> false, Long.getLong("wait", 3000));

        TabWidget tabWidget = tabHost.getTabWidget();
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            // The current tab's texts are bracketed; with tabs showing A and B and tab 1 current,
            // the line reads "tabs: A [B]".
            tabs.append(i == tabHost.getCurrentTab() ? " [" : " ")
                    .append(String.join(" ", Host.visibleTexts(tabWidget.getChildTabViewAt(i))))
                    .append(i == tabHost.getCurrentTab() ? "]" : "");
        }
        System.out.println("tabs:" + tabs);
        Activity child = main.getLocalActivityManager().getCurrentActivity();
        // A tab that hosts an ActivityGroup shows that group's current child, so the printed name
        // is the inner activity's.
        if (child instanceof ActivityGroup) {
            child = ((ActivityGroup) child).getLocalActivityManager().getCurrentActivity();
        }
        System.out.println("screen: " + (child == null ? "none" : child.getClass().getSimpleName()));
        System.out.println("title: " + main.getMainTitle().getText());
        System.out.println("shows: " + Host.visibleTexts(tabHost.getTabContentView()));
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf((Activity) main).getLastRequestedPermission();
        System.out.println("asks for: " + (request == null ? "nothing" : Arrays.toString(request.requestedPermissions)));

        File png = new File(System.getProperty("png", "target/main-screen.png"));
        Host.savePng(main.getWindow().getDecorView(), png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
