/*
 * Stand-in for the Epson Moverio SDK (device SDK, not available here): the BT-350 hardware key
 * lockdown. It keeps the set of disabled keys and logs each change.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Bt3sCustomKey {
    private static final String TAG = "Bt3sCustomKey";

    private final Set<Integer> disabledKeys = new HashSet<>();

    public Bt3sCustomKey(Context context) {
    }

    public void resetToDefault() {
        disabledKeys.clear();
        Log.i(TAG, "resetToDefault");
    }

    public void setKeyEnable(int keyCode, boolean enable) {
        if (enable) {
            disabledKeys.remove(keyCode);
        } else {
            disabledKeys.add(keyCode);
        }
        Log.i(TAG, "setKeyEnable: " + keyCode + " " + enable + ", disabled keys: " + disabledKeys);
    }
}
