/*
 * Supplies the rows of a RemoteViews-backed list of app icons. updateApplist runs at construction
 * and on each onDataSetChanged. It rebuilds the app list in the DBHelper singleton, and getCount
 * and getViewAt read that list by position. Apps pinned in preferences under "app_1" to "app_12"
 * take precedence, and recent apps fill the list only when no pinned app loads. Each row shows the
 * app icon cropped to a circle and carries a launch PendingIntent in its fill-in intent.
 */
package com.sun.studios.edgecenter.provider;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.activity.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CocktailListAdapterFactory implements
        RemoteViewsService.RemoteViewsFactory {
    static final String TAG = "CocktailListAdapter ";

    private final DBHelper mDbHelper;
    private final Context mContext;

    /**
     * Preference keys for pinned apps; each value is "package;label".
     */
    final private String[] KEY = {"app_1",
            "app_2","app_3","app_4","app_5","app_6","app_7",
            "app_8","app_9","app_10","app_11","app_12"};
    private SharedPreferences mPreferences;
    /**
     * Package names of the pinned apps that loaded, rebuilt on every call to getPreferenceApp.
     */
    private ArrayList<String> mPreferenceApps;


    /**
     * Package names left out of the recent list, matched by exact string equality.
     */
    private final String[] mIgnorAppList = {"com.android.vending",
            "com.google.android.gms", "com.sec.android.app.launcher", "com.android.systemui", "com.samsung.android.app.cocktailbarservice", "android.intent.category.HOME",
        "com.example.taskmanagernoteedge", "com.sec.android.app.SecSetupWizard", "com.google.android.marvin.talkback"};

    public CocktailListAdapterFactory(Context context) {
        Log.d("Hoa", "CocktailListAdapterFactory constructor ");

        this.mContext = context;

        mDbHelper = DBHelper.getInstance();

        updateApplist();
    }

    /**
     * A BitmapDrawable is scaled straight to width×height without filtering. Any other drawable is
     * drawn into a new ARGB canvas inset 10 px on each side, so at 160 px it fills 10 to 150, with
     * a transparent margin.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, false);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Example: "com.x;Mail" gives pname com.x and appname Mail. A value with no ';' or an
     * uninstalled package throws and is skipped, and order follows KEY order.
     */
    private ArrayList<AppInfo> getPreferenceApp() {
        ArrayList<AppInfo> appitems = new ArrayList<>();
        AppInfo appInfo;

        mPreferenceApps = new ArrayList<>();
        mPreferenceApps.clear();

        mPreferences = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
        Log.i("Hoa", "get preference");

        for(int i=0;i< KEY.length;i++){
            String app = mPreferences.getString(KEY[i], "");
            if(!"".equals(app)){
                try {
                    String packageName = app.split(";")[0];
                    appInfo = new AppInfo();
                    appInfo.appname = app.split(";")[1];
                    appInfo.pname = packageName;
                    appInfo.icon = mContext.getPackageManager().getApplicationIcon(packageName);

                    appitems.add(appInfo);

                    mPreferenceApps.add(packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return appitems;
    }

    private ArrayList<AppInfo> getRecentTask() {
        ArrayList<AppInfo> appList = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            UsageStatsManager usageStatsManager;
            usageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long endtime = System.currentTimeMillis();
            // look back over the last 10 hours
            long begintime = endtime - 10 * 1000 * 3600;
            // The list is empty without usage access.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begintime, endtime);
            // sort so that the most recently used apps come first
            Collections.sort(stats, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats usageStats, UsageStats usageStats2) {
                    // we want to have the more recently used stuff first, that's
                    // why we have to negate the result of the comparison
                    if ( usageStats.getLastTimeUsed() < usageStats2.getLastTimeUsed() )
                        return 1;
                    else if ( usageStats.getLastTimeUsed() != usageStats2.getLastTimeUsed() )
                        return -1;
                    // or else they are equal
                    return 0;
                }
            });

            PackageManager pm = mContext.getPackageManager();
            int count = 0;
            for(int i =0; i < stats.size();i++){
                // Stops adding after six apps; packages without a launch intent are skipped before
                // the ignore check, and icon lookups that fail do not count toward six.
                if(count<6&&isLaunchApplication(stats.get(i).getPackageName(), pm)){
                    try {
                        Log.e("Hoa", "check: "+ stats.get(i).getPackageName());
                        if(!isIgnoreApp(stats.get(i).getPackageName())) {
                                AppInfo info = new AppInfo();
                                info.pname = stats.get(i).getPackageName();
                                info.lastUsedTime = stats.get(i).getLastTimeUsed();

                                info.icon = pm.getApplicationIcon(stats.get(i).getPackageName());

                                appList.add(info);
                                count++;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("Hoa", "can not find app icon");
                        e.printStackTrace();
                    }
                }
            }
        }else{
            List<ActivityManager.RecentTaskInfo> recentTasks;
            // The older-API path asks for up to six recent tasks and skips the launch-intent
            // check, so ignored apps simply reduce the count.
            recentTasks = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(6, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            PackageManager pm = mContext.getPackageManager();
            AppInfo info;

            if( recentTasks != null && recentTasks.size() >=1){
                for (ActivityManager.RecentTaskInfo i : recentTasks) {
                    final String pkg = i.baseIntent.getComponent().getPackageName();
                    if(!isIgnoreApp(pkg)) {
                        try {
                            info = new AppInfo();
                            info.pname = pkg;
                            info.icon = pm.getApplicationIcon(pkg);
                            info.id = i.id;
                            Log.e("Hoa", "pkg: "+pkg+" ----"+" id: "+i.id);
                            appList.add(info);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return appList;
    }
    private boolean isIgnoreApp(String appId) {
        boolean result = false;
        for (String app_id : mIgnorAppList) {
            if (app_id.equals(appId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True only when a launch intent exists and the package info can also be found.
     */
    private boolean isLaunchApplication(String pkg, PackageManager pm) {
        boolean isLaunchApp = true;
        try {
            Intent i = pm.getLaunchIntentForPackage(pkg);
            if(i!=null) {
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                isLaunchApp = true;
            }else{
                isLaunchApp = false;
            }
        }catch(PackageManager.NameNotFoundException e){
            isLaunchApp = false;
        }

        return isLaunchApp;
    }

    @Override
    public int getCount() {
        // The count comes from DBHelper, so it reflects the last updateApplist.
        return mDbHelper.getSize();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, since hasStableIds returns false.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    /**
     * Paints an opaque circle, then SRC_IN keeps the bitmap pixels only inside it. For 160×160
     * with radius 75, the circle is centred at (80,80) and the corners become transparent; the
     * centre uses integer division.
     */
    public Bitmap getCroppedBitmap(Bitmap bmp, float radius) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }
    /**
     * An item whose package has a launch intent carries a PendingIntent under "contentIntent" in
     * the fill-in intent.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        Log.d("Hoa", "getVIew");
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
        R.layout.edge_app_item);

        Bundle extras = new Bundle();
        Intent fillInIntent = new Intent();

        //create new intent
        String pkg = mDbHelper.getAppData(position).pname;
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
        if(intent==null){
            Log.e("Hoa", "launch app intent is null!");
        } else {
            // These flags bring an existing task of the app to the front instead of starting a
            // fresh copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            Log.e("Hoa", "error at: "+pkg);
            // Setting the action to the package name makes each row's intent differ, so
            // PendingIntents sharing request code 0 with FLAG_UPDATE_CURRENT do not overwrite one
            // another.
            intent.setAction(pkg);


            PendingIntent pendingActivityIntent = PendingIntent.getActivity(mContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
            extras.putParcelable("contentIntent", pendingActivityIntent);
        }

        // Rows with no launch intent get a fill-in intent with empty extras.
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.edge_app, fillInIntent);

        try {
            // If the position is out of range, the exception is logged and the row keeps the
            // layout's own image.
            Bitmap bm = drawableToBitmap(mDbHelper.getAppData(position).icon, 160, 160);

            rv.setImageViewBitmap(R.id.edge_app,  getCroppedBitmap(bm, 75));

        } catch (IndexOutOfBoundsException ex) {
            Log.d("Hoa", "IndexOutOfBoundsException");
        }

        // Return the remote views object.
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // We aren't going to return anything else.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Each data-set notification rebuilds the list before the host asks for rows again.
        updateApplist();
    }

    @Override
    public void onDestroy() {
    }

    public void updateApplist(){
            Log.e("Hoa", "update list: ");

            // Cleared first so rows from the previous source do not remain.
            mDbHelper.clearData();

            ArrayList<AppInfo> tempList = getPreferenceApp();
            // Falls back to recent apps only when every pinned key is empty or fails to load.
            if(tempList.size()>0){
                mDbHelper.setData(tempList);

            }else{
                tempList= getRecentTask();
                mDbHelper.setData(tempList);
            }
    }
}
