/*
 * After boot, starts BluetoothLeConnectionService and restores sleep mode from the stored expiry
 * time. A stored 0 or the MANUAL duration value leaves sleep mode untouched. Otherwise the timer
 * is re-armed if the expiry is still ahead, or sleep mode is switched off.
 */
package com.bririvel.gigatag.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.utils.SleepModeUtil;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

	private final static int TIMER_VALUE_10_SECOND = 10000;

    public void onReceive(Context context, Intent arg1) {
        Intent intent = new Intent(context, BluetoothLeConnectionService.class);
        
        context.startService(intent);
        Preferences pref = new Preferences(context);
        long sleepModeExpireTime = pref.getSleepModeDuration(0);
        if (sleepModeExpireTime != 0 && sleepModeExpireTime != SleepModeUtil.Duration.MANUAL.getTimeInMili()) {
            // A 10-second margin applies: with now at 1,000,000 ms and expiry at 1,005,000 ms,
            // 1,010,000 is not less, so sleep mode is turned off instead of re-armed.
            if (System.currentTimeMillis() + TIMER_VALUE_10_SECOND < sleepModeExpireTime) {
                SleepModeUtil.getInstance().setTimer(context, sleepModeExpireTime);

                Log.d("", "re-set the alarm at " + sleepModeExpireTime);
            } else {
                SleepModeUtil.getInstance().turnOffSleepMode(context);
                Log.d("", "NO DUATION SET");
            }
        }

    }
}
