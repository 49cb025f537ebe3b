package com.ecomobi.sdk;

import android.content.Context;

/**
 * Stand-in for the ecomobi ad SDK, which can't be had here: MenuActivity starts it with its app id,
 * and this stand-in shows no ads and does nothing more.
 */
public class Start {

    public static void run(Context context, String appId) {
    }
}
