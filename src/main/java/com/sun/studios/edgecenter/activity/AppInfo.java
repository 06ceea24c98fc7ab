/*
 * Plain holder for one app entry: package name, icon, last-used time and task id, filled in by
 * MainActivity's recent-app lookup.
 */
package com.sun.studios.edgecenter.activity;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppInfo {
    public String appname = "";
    public String pname = "";
    public String versionName = "";
    public Drawable icon;
    public int versionCode = 0;
    public long lastUsedTime = 0;
    public int id = -1;
    private void prettyPrint(){
        Log.d("Hoa", appname +"-"+pname+"-"+versionName+"-"+versionCode);
    }

}
