/*
 * Reacts to every intent the same way, ignoring its contents. Sleep mode is switched off through
 * SleepModeUtil before the custom sleep-mode-off action is broadcast. Listeners on that action
 * therefore run after the switch-off call has returned.
 */
package com.bririvel.gigatag.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririvel.gigatag.utils.SleepModeUtil;

/*
* Turns sleep mode off when its alarm fires and broadcasts the change.
*/
public class SleepModeBroadcastReceiver extends BroadcastReceiver {
    
    public void onReceive(final Context context, Intent arg1) {
        Log.d("", "Alarm went off");
        SleepModeUtil.getInstance().turnOffSleepMode(context);
        Intent intentWithText = new Intent("com.bririvel.gtag.BORADCAST_SLEEP_MODE_OFF");
        context.sendBroadcast(intentWithText);

    }

}
