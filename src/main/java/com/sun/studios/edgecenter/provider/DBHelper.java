/*
 * Keeps the app list in one process-wide instance that is created eagerly. Every read and write
 * goes through a single lock, so callers on different threads see a consistent list.
 */
package com.sun.studios.edgecenter.provider;

import com.sun.studios.edgecenter.activity.AppInfo;

import java.util.ArrayList;

public class DBHelper {

	private static DBHelper sInstance = new DBHelper();
	private ArrayList<AppInfo> mAppList = new ArrayList<AppInfo>();
	private Object mLock = new Object();
	public static DBHelper getInstance() {
		return sInstance;
	}

	public void addData(final AppInfo data) {
		synchronized (mLock) {
			mAppList.add(data);
		}
	}

	public void clearData() {
		synchronized (mLock) {
			mAppList.clear();
		}
	}

	/**
	 * Any index outside 0..size-1, including a negative one, returns null instead of throwing.
	 */
	public AppInfo getAppData(final int position) {
		synchronized (mLock) {
		    AppInfo temp = null;
		    try
		    {
		    	temp = mAppList.get(position);
		    } catch (IndexOutOfBoundsException e)
		    {
		    	temp = null;
		    }
			return temp;
		}
	}

	public int getSize() {
		synchronized (mLock) {
			return mAppList.size();
		}
	}
	
	public void setData(ArrayList<AppInfo> list)
	{
		synchronized (mLock) {
			clearData();
			// The old list is emptied before the swap. After it, the instance holds the caller's
			// list by reference, so later adds and clears change that same object.
			this.mAppList = list;
		}
	}
}
