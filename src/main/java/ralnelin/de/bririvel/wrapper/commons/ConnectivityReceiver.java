/*
 * Reacts to connectivity broadcasts by checking whether Wi-Fi or mobile data is connected or
 * connecting and, if so, telling the wrapper held by the Application that a connection is
 * available. The wrapper is reached only when the application context implements HasGAWrapper and
 * returns a non-null wrapper. Every other outcome, including being offline, ends in a warning log.
 */
package ralnelin.de.bririvel.wrapper.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.HasGAWrapper;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperImpl;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

/**
 * This class watches for changes in internet connection and notifies the {@link ralnelin.de.bririvel.wrapper.implementation.GAWrapperImpl}
 * when a new connection is established.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean connected = isDeviceOnline(context);
        AppLog.i("NET", "connected: " + connected);
        final Context appContext = context.getApplicationContext();
        if (connected && (appContext instanceof HasGAWrapper)) {
            final GAWrapper gaWrapper = ((HasGAWrapper) appContext).getGAWrapper();
            if (gaWrapper != null) {
                ((GAWrapperImpl) gaWrapper).notifyConnectionAvailable();
                return;
            }
        }
        AppLog.w("Could not notify wrapper about internet connection appeared.");
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either network type is enough; a type that has no NetworkInfo on this device counts as
        // offline.
        return (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) || (mobileInfo != null && mobileInfo.isConnectedOrConnecting());
    }
}
