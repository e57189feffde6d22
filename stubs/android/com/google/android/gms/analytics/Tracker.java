/*
 * Stand-in for Google Play services analytics, which no registry serves: a plain Tracker that
 * keeps the current screen name and the hits sent to it in memory and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private String screenName;

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records the hit with the screen name current when it is sent. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("screen", screenName);
        hits.add(sent);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
