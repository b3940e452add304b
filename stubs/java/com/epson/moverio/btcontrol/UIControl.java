/*
 * Stand-in for the Epson Moverio SDK (device SDK, not available here): the BT-350 trackpad
 * control. It keeps the trackpad state and logs each change.
 */
package com.epson.moverio.btcontrol;

import android.content.Context;
import android.util.Log;

public class UIControl {
    private static final String TAG = "UIControl";

    private boolean trackpadEnabled = true;

    public UIControl(Context context) {
    }

    public void setTrackpadEnable(boolean enable) {
        trackpadEnabled = enable;
        Log.i(TAG, "setTrackpadEnable: " + trackpadEnabled);
    }
}
