package com.samsung.android.sdk.look.cocktailbar;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the phone maker's edge panel SDK and its panel host, which no registry serves. It
 * keeps what the provider hands to the panel, so that whoever plays the host can read it.
 */
public class SlookCocktailManager {

    private static final Map<Context, SlookCocktailManager> sInstances = new WeakHashMap<>();

    /** The views last given for each cocktail id. */
    public final Map<Integer, RemoteViews> cocktails = new HashMap<>();

    /** Each notifyCocktailViewDataChanged call, as {cocktailId, viewId}. */
    public final List<int[]> dataChanged = new ArrayList<>();

    public static synchronized SlookCocktailManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        SlookCocktailManager manager = sInstances.get(app);
        if (manager == null) {
            manager = new SlookCocktailManager();
            sInstances.put(app, manager);
        }
        return manager;
    }

    public void updateCocktail(int cocktailId, RemoteViews views) {
        cocktails.put(cocktailId, views);
    }

    public void notifyCocktailViewDataChanged(int cocktailId, int viewId) {
        dataChanged.add(new int[] {cocktailId, viewId});
    }
}
