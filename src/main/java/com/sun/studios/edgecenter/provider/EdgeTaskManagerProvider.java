/*
 * Drives an edge-panel (cocktail) widget. onUpdate builds one RemoteViews holding a list fed by
 * CocktailListAdapterService, a home-screen button and the current date and time, then pushes it
 * to every cocktail id. Taps on list items come back as broadcasts to onReceive, which fires the
 * PendingIntent carried by the tapped item. When a panel becomes visible, onVisibilityChanged asks
 * the manager to reload the list data, which re-runs the list factory without rebuilding the
 * layout.
 */
package com.sun.studios.edgecenter.provider;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;
import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.CocktailListAdapterService;

import java.util.Calendar;

public class EdgeTaskManagerProvider extends SlookCocktailProvider {

    private static final String TAG = "CocktailListAdapterProvider";
    
    private SlookCocktailManager mCocktailManager;
    private Context mContext;
    private boolean is24H = true;
    /**
     * Used as the SharedPreferences file name from which onUpdate reads the "time_format" flag.
     */
    private String pakageName = "com.sun.studios.taskmanagernoteedge";

    private void setPendingIntent(Context context, int viewId, Intent intent, RemoteViews remoteViews)
    {
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }
    private void updateCockTailView(Context context, int cocktailId){
    	mCocktailManager = SlookCocktailManager.getInstance(context);
    	mCocktailManager.notifyCocktailViewDataChanged(cocktailId, R.id.widgetlist);
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled");
        
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mContext = context;
        // Matches the action set on the click template in onUpdate. Each item's fill-in intent is
        // expected to supply a "contentIntent" PendingIntent, and nothing happens if that extra is
        // absent.
        if ("android.intent.action.COCKTAIL_LIST_ADAPTER_ITEM_CLICK".equals(intent.getAction())) {
            PendingIntent mainIntent = intent.getParcelableExtra("contentIntent");
            if (mainIntent != null) {
                try {
                    mainIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
       
        }
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager,
            int[] cocktailIds) {

        Log.d("Hoa", "onUpdate cocktail");
        Intent intent = new Intent(context, CocktailListAdapterService.class);
        // Gives the service intent a data URI derived from the intent itself. The data URI takes
        // part in intent equality when the list adapter is bound.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setRemoteAdapter(R.id.widgetlist, intent);
        
        Intent clickIntent = new Intent(context, EdgeTaskManagerProvider.class);
        clickIntent.setAction("android.intent.action.COCKTAIL_LIST_ADAPTER_ITEM_CLICK");
        // Request code 1 keeps this broadcast separate from the request-code-0 activity intent.
        // FLAG_UPDATE_CURRENT refreshes extras on an existing match.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 1,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.widgetlist, clickPendingIntent);
        
        // The button opens the home screen. FLAG_ACTIVITY_NEW_TASK is needed because the launch
        // starts outside an activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setPendingIntent(context, R.id.buttonIcon, i, views);
        Calendar currentTime = Calendar.getInstance();
        // Keeps only the text before the first comma of the locale's medium date. Any part after
        // that comma is dropped, and a format without a comma is shown whole.
        views.setTextViewText(R.id.text_date, DateFormat.getMediumDateFormat(context).format(currentTime.getTime()).split(",")[0]);
        SharedPreferences preferences = context.getSharedPreferences(pakageName, Context.MODE_PRIVATE);
        is24H = preferences.getBoolean("time_format", true);
        // Calendar.HOUR runs from 0 to 11 and feeds the 12-hour branch, while HOUR_OF_DAY (0–23)
        // is read only in the 24-hour branch. The flag defaults to 24-hour when it is unset.
        int hours = currentTime.get(Calendar.HOUR);
        int minutes = currentTime.get(Calendar.MINUTE);
        int amPm = currentTime.get(Calendar.AM_PM);
            if (is24H) {
                int hours24 = currentTime.get(Calendar.HOUR_OF_DAY);
                minutes = currentTime.get(Calendar.MINUTE);
                if (hours24 < 10)
                    views.setTextViewText(R.id.text_hour,"0"+hours24);
                else 
                    views.setTextViewText(R.id.text_hour,""+hours24);
                if (minutes < 10)
                    views.setTextViewText(R.id.text_min,"0"+minutes);
                else
                    views.setTextViewText(R.id.text_min,""+minutes);
                views.setTextViewText(R.id.text_ap,"");
            } else {
                
                    if (hours < 10)
                        views.setTextViewText(R.id.text_hour,"0"+hours);
                    else 
                        views.setTextViewText(R.id.text_hour,""+hours);
                    if (minutes < 10)
                        views.setTextViewText(R.id.text_min,"0"+minutes);
                    else
                        views.setTextViewText(R.id.text_min,""+minutes);
                    // At 00:05 or 12:05, HOUR is 0, so "00" is first written and then replaced by
                    // "12". AM_PM then picks "am" or "pm".
                    if (hours == 0) 
                        views.setTextViewText(R.id.text_hour,"12");
                    if (amPm == Calendar.AM) {
                        views.setTextViewText(R.id.text_ap, "am");
                    } else {
                        views.setTextViewText(R.id.text_ap, "pm");
                    }
            }
       
        // The same views object is applied to each cocktail id passed in.
        for (int i1 = 0; i1 < cocktailIds.length; i1++) {
            cocktailManager.updateCocktail(cocktailIds[i1], views);
        }
    }

    /* (non-Javadoc)
     * @see com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider#onVisibilityChanged(android.content.Context, int, int)
     */
    @Override
    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
        super.onVisibilityChanged(context, cocktailId, visibility);
        // 1: the cocktail became visible
        if (visibility == 1) {
            
        	// A visibility value of 1 is treated as the panel being shown, which triggers a data
        	// reload for the widgetlist view.
        	updateCockTailView(context, cocktailId);
        }
    }
}
