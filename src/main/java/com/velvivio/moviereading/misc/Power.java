package com.velvivio.moviereading.misc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Power source of the device.
 */
public class Power
{
    /* isConnected(): */
    public static boolean isConnected(Context context)
    {
        // The battery state is a sticky broadcast, so it is read without a receiver.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return (batteryStatus != null) && (batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
    }
}
