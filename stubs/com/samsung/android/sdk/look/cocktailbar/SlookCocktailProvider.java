package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the phone maker's edge panel SDK and its panel host, which no registry serves. The
 * host's broadcasts are handed on to onEnabled, onUpdate ("cocktailIds") and onVisibilityChanged
 * ("cocktailId", "visibility").
 */
public class SlookCocktailProvider extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.samsung.android.sdk.look.cocktailbar.action.ENABLED".equals(action)) {
            onEnabled(context);
        } else if ("com.samsung.android.sdk.look.cocktailbar.action.UPDATE".equals(action)) {
            onUpdate(context, SlookCocktailManager.getInstance(context),
                    intent.getIntArrayExtra("cocktailIds"));
        } else if ("com.samsung.android.sdk.look.cocktailbar.action.VISIBILITY_CHANGED".equals(action)) {
            onVisibilityChanged(context, intent.getIntExtra("cocktailId", 0),
                    intent.getIntExtra("visibility", 0));
        }
    }

    public void onEnabled(Context context) {
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }

    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
    }
}
