/*
 * Holds one Gson, built eagerly when the class loads, and hands that same instance to every caller
 * through getInstance().getGson().
 */
package com.obverix.rantplus.utils;

import com.google.gson.Gson;

/**
 * The one shared Gson of the app.
 */
public class GsonHelper {

    private static final GsonHelper INSTANCE = new GsonHelper();
    private final Gson mGson = new Gson();

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return mGson;
    }
}
