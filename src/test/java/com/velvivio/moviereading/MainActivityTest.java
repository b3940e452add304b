/*
 * Checks what MainActivity does at start. It covers how many tabs are built and which one is
 * current, with and without the theater mode system property, and the permission steps on a first
 * start. The first test puts a movie in the legacy storage folder, grants storage on the shadow
 * application and passes the grant to onRequestPermissionsResult. It then waits for the microphone
 * request that follows the migration. The property is cleared after each test, so theater mode
 * does not carry over.
 */
package com.velvivio.moviereading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TabHost;

import com.velvivio.moviereading.host.Host;
import com.velvivio.moviereading.misc.LocalMovie;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start shows the tabs and the right first tab, asks for storage, migrates the legacy
 * movie folder, then asks for the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void leaveTheaterMode() {
        System.clearProperty(MovieReadingApplication.PROPERTY_THEATER_MODE);
    }

    private static String[] lastRequestedPermissions(MainActivity main) {
        // Reads the permissions of the most recent request the activity made, as its shadow
        // recorded it.
        return shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void firstStartOpensMarketMigratesLegacyMoviesAndAsksForPermissions() throws Exception {
        // MarketTest prepares the same way before building MainActivity, whose tab 1 here is the
        // market.
        Host.startContentServer();
        Host.setupPicasso();
        File legacyMovie = new File(MovieReadingApplication.getLegacyStorageDirectory(), "movies/7");
        // properties is key=value text for movie 7; after the migration, LocalMovie.loadAll reads
        // its title back.
        FileUtils.writeStringToFile(new File(legacyMovie, "properties"), "movie_id=7\ntitle=Legacy\ndate=2019-01-01 10:00:00\n", "UTF-8");
        FileUtils.writeStringToFile(new File(legacyMovie, "index.hsh"), "index", "UTF-8");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals(1, tabHost.getCurrentTab());
        assertEquals(RemoteMovieListActivityGroup.class, main.getLocalActivityManager().getCurrentActivity().getClass());
        // Only storage is requested at this point; the microphone is requested after the
        // migration.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, lastRequestedPermissions(main));

        // The grant is made on the shadow and also passed to the callback, because Robolectric
        // does not call onRequestPermissionsResult by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // The migration ends by asking for the microphone.
        assertTrue(Host.waitFor(() -> lastRequestedPermissions(main)[0].equals(Manifest.permission.RECORD_AUDIO), 10000));
        assertEquals("Legacy", LocalMovie.loadAll()[0].getTitle());
        // The legacy folder is gone once its movie has moved.
        assertFalse(MovieReadingApplication.getLegacyStorageDirectory().exists());
    }

    @Test
    public void theaterModeShowsMyMoviesAndSettingsOnly() {
        // Set before the activity is built, because setup creates the tabs.
        System.setProperty(MovieReadingApplication.PROPERTY_THEATER_MODE, "true");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        // Only two tabs, with My Movies current at index 0.
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals(0, tabHost.getCurrentTab());
        assertEquals(LocalMovieListActivityGroup.class, main.getLocalActivityManager().getCurrentActivity().getClass());
    }
}
