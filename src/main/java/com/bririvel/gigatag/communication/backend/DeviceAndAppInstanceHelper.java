package com.bririvel.gigatag.communication.backend;

import android.os.Build;
import android.util.Log;

import com.bririvel.gigatag.misc.Preferences;

import java.util.Locale;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.Device;

import rx.Observer;

/**
 * Common class to contain utility methods to handle device and appinstace depending data of bririvel cloud platform.
 *
 */
public class DeviceAndAppInstanceHelper {
    GAWrapper wrapper;
    public DeviceAndAppInstanceHelper(GAWrapper wrapper){
        this.wrapper = wrapper;

    }


    /**
     * A stored device id of 0 means none yet, so a device is created. Otherwise the stored id is
     * checked against the cloud.
     */
    public void updateOrCreateDeviceInCloud(Preferences pref) {
        final Preferences prefs = pref;
        long id = pref.getDeviceId(0);
        if (id == 0){
           createDeviceInCloud(prefs);
        } else {
            checkDeviceData(prefs, id);
        }
    }

    /**
     * The device item needs to be checked if it is existing. If it is existing nothing has to be done, but if it
     * cannot be retrieved from the cloud a new device item is created.
     */
    private void checkDeviceData(final Preferences prefs, long id) {
        // Any error while fetching, not only a missing device, creates a new device. Its id
        // replaces the stored one once creation succeeds.
        wrapper.getDeviceManager().get(id).subscribe(new Observer<WrapperResponse<Device>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(DeviceAndAppInstanceHelper.class.getSimpleName(), "device error - create new device", e);
                createDeviceInCloud(prefs);
            }

            @Override
            public void onNext(WrapperResponse<Device> deviceWrapperResponse) {

            }
        });
    }

    private void createDeviceInCloud(final Preferences pref) {
        Device dev = new Device();
        dev.setFriendlyName("Your Device");
        dev.setManufacturerDeviceName(Build.MANUFACTURER);
        // Example: "6.0-23" for release 6.0 at SDK level 23.
        dev.setOsVersion(Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT);
        dev.setLanguage(Locale.getDefault().getLanguage());
        // The id is saved only when the cloud returns one. Errors are ignored, so the stored id
        // stays as it was and a later call tries again.
        wrapper.getDeviceManager().create(dev).subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                pref.setDeviceId(aLong);
            }
        });
    }
}
