package com.wandoujia.ads.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Wandoujia ads SDK, an ad service that is not rebuilt here. It loads no ads:
 * the app wall it shows is a plain dialog naming the wall.
 */
public class Ads {

    public enum AdFormat {
        appwall
    }

    private static boolean initialized;

    public static void init(Context context, String appId, String secretKey) {
        initialized = true;
    }

    public static void preLoad(String tag, AdFormat format) {
        if (!initialized) {
            throw new IllegalStateException("Ads.init was not called");
        }
    }

    public static void showAppWall(Context context, String tag) {
        new AlertDialog.Builder(context).setTitle("App wall").setMessage(tag).show();
    }
}
