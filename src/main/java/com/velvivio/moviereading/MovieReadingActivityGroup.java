/*
 * Hosts a stack of child activities inside one ActivityGroup, recording their ids in start order
 * so the last id is the visible child. Back keys, option menus and child finishes are forwarded to
 * or applied to that top child, and finishing it restores the one below, or closes the group when
 * none is below.
 */
package com.velvivio.moviereading;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;

public class MovieReadingActivityGroup extends ActivityGroup
    {
    /**
     * Ids of started children in order; the last entry is the child currently shown.
     */
    private ArrayList<String> activityIdList;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        if (activityIdList == null) {
            activityIdList = new ArrayList<>();
        }
    }

    /**
     * Starts or brings back the child under this id and shows its window; the id is recorded only
     * when a window was returned.
     */
    public void startChildActivity(final String id, final Intent intent) {
        final Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            activityIdList.add(id);
            setContentView(window.getDecorView());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key press is consumed here so that the release in onKeyUp handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return (super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return (super.onKeyUp(keyCode, event));
    }

    /**
     * With a single child, back is ignored; otherwise the top child handles it, for example by
     * finishing, which leads to finishFromChild.
     */
    @Override
    public void onBackPressed() {
        final int length = activityIdList.size();

        if (length > 1) {
            getLocalActivityManager().getActivity(activityIdList.get(length - 1)).onBackPressed();
        }
    }

    /**
     * Menu creation, selection and closing all go to the top child; these calls expect at least
     * one child to have been started.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (
                getLocalActivityManager().getActivity(activityIdList.get(activityIdList.size() - 1)).onCreateOptionsMenu(menu)
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (
                getLocalActivityManager().getActivity(activityIdList.get(activityIdList.size() - 1)).onOptionsItemSelected(item)
        );
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        getLocalActivityManager().getActivity(activityIdList.get(activityIdList.size() - 1)).onOptionsMenuClosed(menu);
    }

    @Override
    public void finishFromChild(final Activity child) {
        int lastIndex = activityIdList.size() - 1;
        // With zero or one child there is nothing to go back to, so the whole group finishes.
        if (lastIndex < 1) {
            finish();
            return;
        }

        final LocalActivityManager activityManager = getLocalActivityManager();

        // Destroy the child activity.
        activityManager.destroyActivity(activityIdList.get(lastIndex), true);
        // Removes the top id and moves lastIndex to the new top, e.g. from 2 to 1.
        activityIdList.remove(lastIndex--);

        // Display the activity represented by the index.
        final String id = activityIdList.get(lastIndex);
        // The new top child is started again with its own intent so its window can be fetched and
        // set as the content view.
        final Intent intent = activityManager.getActivity(id).getIntent();
        Window window = activityManager.startActivity(id, intent);
        setContentView(window.getDecorView());
    }
    }
