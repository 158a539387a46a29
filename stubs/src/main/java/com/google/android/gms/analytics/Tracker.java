// Stand-in for Play services' analytics Tracker: send() only logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private boolean anonymizeIp;
    private String screenName;

    Tracker() {
    }

    public synchronized void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        // This stub only logs the hit, whereas Play services dispatches it to Google Analytics.
        Log.i("Tracker", "hit " + params + " screen=" + screenName + " anonymizeIp=" + anonymizeIp);
    }
}
