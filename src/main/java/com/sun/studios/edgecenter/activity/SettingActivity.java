/*
 * Lets the user keep an ordered list of up to ten launchable apps, shown as rows with a round
 * icon, a label, a change button and a delete button. On create, saved entries are read from
 * shared preferences under keys app_1 to app_10 as "package;label" strings, and one row is
 * inflated per entry. The plus button, or a row's change button, slides in a list of installed
 * apps; that list is loaded once on a background task, and tapping an app either appends a row or
 * replaces the entry at mResetIndex. mPreData, the five view lists and the children of
 * mAppListLayout share indexes, so every add or remove must touch all of them together. Back first
 * closes the app list if it is shown; otherwise it writes the entries back and starts
 * onTouchService with an update extra.
 */
package com.sun.studios.edgecenter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.onTouchService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingActivity extends Activity {
	private LayoutInflater mLayoutInflater;

	private ListView mListView;
	private ArrayList<AppInfo> mAppList;
	private ProgressDialog mDialog;
	/**
	 * The order fixes which slot each entry is saved to, and the length (10) is the cap enforced
	 * in addApp and the number of keys savePreference writes.
	 */
	private final String[] KEY = { "app_1", "app_2", "app_3", "app_4",
			"app_5", "app_6", "app_7", "app_8", "app_9", "app_10" };
	private SharedPreferences mSharePreference;
	/**
	 * Entry i is a "package;label" string and belongs to row i in every view list and to child i
	 * of mAppListLayout.
	 */
	private ArrayList<String> mPreData;
	private ArrayList<RelativeLayout> mOptionLayout;
	private RelativeLayout mListAppLayout;
	private DisplayMetrics mDisplayMetrics;
	private ArrayList<ImageButton> mIconList;
	private ArrayList<TextView> mAppNameLayout;
	private ArrayList<ImageButton> mDeleteButtonList;
	private ArrayList<ImageButton> mResetButtonList;
	private LinearLayout mAppListLayout;
	private ScrollView mScrollView;

	/**
	 * Finds the clicked button's index by identity at click time, not at inflation time. Because
	 * deletes shift all lists together, the index stays correct: after deleting row 0, the button
	 * that was at 2 is found at 1 and deletes entry 1.
	 */
	private final View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			for (int i = 0; i < mDeleteButtonList.size(); i++) {
				if (v.equals(mDeleteButtonList.get(i))) {
					deleteItems(i);
					break;
				}
			}

		}
	};

	private final View.OnClickListener mResetButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mResetButtonList.size(); i++) {
				if (v.equals(mResetButtonList.get(i))) {
					resetItem(i);
					break;
				}
			}

		}
	};
	/**
	 * -1 means the app list was opened to add a new row; a value of 0 or more is the row whose
	 * entry a tap will replace. It returns to -1 after each replacement.
	 */
	private int mResetIndex = -1;
	private final OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps that arrive before the list is loaded or whose position is past the
			// loaded list.
			if (mAppList == null || position >= mAppList.size()) {
				return;
			}
			AppInfo app = mAppList.get(position);

			if (mResetIndex < 0) {
				addApp(app.pname + ";" + app.appname);
			} else {
				// Choosing an app that is already listed changes nothing, but the list still
				// closes and the replace mode ends.
				if (!mPreData.contains(app.pname + ";" + app.appname)) {
					mPreData.set(mResetIndex, app.pname + ";" + app.appname);
					updateButtons(mPreData);
				}
				setVisibleListView(View.GONE);
				mResetIndex = -1;
			}

		}
	};

	/**
	 * Rejects an exact duplicate "package;label" string, or a list already at KEY.length entries,
	 * with a toast. Otherwise it appends to mPreData and to each parallel view list in the same
	 * order, then adds the row at the bottom of the container.
	 */
	private void addApp(String appInfo) {
		if (mPreData.contains(appInfo)) {
			Toast.makeText(this, "Application existed!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mPreData.size() >= KEY.length) {
			Toast.makeText(this, "Maximum " + KEY.length + " items",
					Toast.LENGTH_SHORT).show();
			return;
		}
		mPreData.add(appInfo);
		RelativeLayout viewItem = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.setting_item_layout, null);

		ImageButton iconButton = (ImageButton) viewItem
				.findViewById(R.id.setting);
		RelativeLayout optionLayout = (RelativeLayout) viewItem
				.findViewById(R.id.setting_layout);
		TextView appNameTextView = (TextView) viewItem
				.findViewById(R.id.setting_text);
		ImageButton resetButton = (ImageButton) viewItem
				.findViewById(R.id.setting_change);
		ImageButton deleteButton = (ImageButton) viewItem
				.findViewById(R.id.setting_delete);
		mIconList.add(iconButton);
		mOptionLayout.add(optionLayout);
		mAppNameLayout.add(appNameTextView);
		mDeleteButtonList.add(deleteButton);
		mResetButtonList.add(resetButton);
		mAppListLayout.addView(viewItem);
		// The scroll is queued on the main thread so that it runs after this call returns, once
		// the new row has been added to the layout.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

			}
		});

		deleteButton.setOnClickListener(mDeleteButtonClickListener);
		resetButton.setOnClickListener(mResetButtonClickListener);
		// If the package is no longer installed, getApplicationIcon throws and the catch below
		// leaves the row without an icon or label. A string with no ';' sets the icon and then
		// fails on temp[1].
		String[] temp = appInfo.split(";");
		try {

			Drawable icon = getPackageManager().getApplicationIcon(temp[0]);
			// The icon is scaled to a 50dp square, then cropped to a circle with a 21dp radius.
			iconButton.setImageBitmap(getCroppedBitmap(drawableToBitmap(icon,
					getPixelDensity(50), getPixelDensity(50)),
					getPixelDensity(21)));
			appNameTextView.setText(temp[1]);
			popingAimation(iconButton);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the same index from the data, from every view list and from the container, which
	 * keeps them aligned. Nothing is persisted until savePreference runs on back.
	 */
	private void deleteItems(int index) {

		if (mPreData != null) {
			mPreData.remove(index);
			mIconList.remove(index);
			mOptionLayout.remove(index);
			mAppNameLayout.remove(index);
			mDeleteButtonList.remove(index);
			mResetButtonList.remove(index);
			mAppListLayout.removeViewAt(index);

		}

	}

	/**
	 * A BitmapDrawable is scaled to w×h without filtering. Any other drawable is drawn into a new
	 * ARGB_8888 w×h bitmap with a 10-pixel inset on each side: with w = h = 100, the bounds run
	 * from 10 to 90, so it fills 80 pixels.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
		} else {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(10, 10, canvas.getWidth() - 10,
					canvas.getHeight() - 10);

			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Keeps only packages that have a launch intent. When getSysPackages is false, it also drops
	 * packages whose versionName is null. Labels and icons are loaded here, so this runs off the
	 * UI thread inside doInBackground.
	 */
	private ArrayList<AppInfo> getApplicationList(boolean getSysPackages) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

		List<PackageInfo> packs = getPackageManager().getInstalledPackages(
				PackageManager.GET_META_DATA);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			Intent launchIntent = getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(p.packageName);
			if (launchIntent == null) {
				// not launchable by user, do nothing
				continue;
			}
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}
			AppInfo newInfo = new AppInfo();
			newInfo.appname = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());
			apps.add(newInfo);
		}
		// String.compareTo is case-sensitive, so labels that start with a capital letter sort
		// before lowercase ones.
		Collections.sort(apps, new AppNameComparator());
		return apps;
	}

	private void getApplicationList() {
		mAppList = getApplicationList(false);
	}

	/**
	 * Converts dp to pixels and truncates the result: at density 1.5, 25dp gives 37.5, which
	 * becomes 37.
	 */
	private int getPixelDensity(float dp) {
		return (int) (mDisplayMetrics.density * dp);
	}

	/**
	 * Reads all ten keys in order and skips empty values, so gaps collapse: entries saved under
	 * app_1 and app_3 become indexes 0 and 1.
	 */
	private void getPreferenceApp() {

		mPreData = new ArrayList<String>();
		mPreData.clear();
		mSharePreference = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		Log.i("Hoa", "get preference");
		for (int i = 0; i < KEY.length; i++) {
			String temp = mSharePreference.getString(KEY[i], "");

			if (!"".equals(temp)) {

				mPreData.add(temp);
			}
		}

	}

	/**
	 * Builds one row per saved entry, the same way addApp does but without the cap or duplicate
	 * checks. Click listeners are attached afterwards by setListener.
	 */
	private void getViews() {
		mIconList = new ArrayList<ImageButton>();
		mOptionLayout = new ArrayList<RelativeLayout>();
		mAppNameLayout = new ArrayList<TextView>();
		mDeleteButtonList = new ArrayList<ImageButton>();
		mResetButtonList = new ArrayList<ImageButton>();
		for (int i = 0; i < mPreData.size(); i++) {
			RelativeLayout viewItem = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.setting_item_layout, null);

			ImageButton iconButton = (ImageButton) viewItem
					.findViewById(R.id.setting);
			RelativeLayout optionLayout = (RelativeLayout) viewItem
					.findViewById(R.id.setting_layout);
			TextView appNameTextView = (TextView) viewItem
					.findViewById(R.id.setting_text);
			ImageButton resetButton = (ImageButton) viewItem
					.findViewById(R.id.setting_change);
			ImageButton deleteButton = (ImageButton) viewItem
					.findViewById(R.id.setting_delete);
			mIconList.add(iconButton);
			mOptionLayout.add(optionLayout);
			mAppNameLayout.add(appNameTextView);
			mDeleteButtonList.add(deleteButton);
			mResetButtonList.add(resetButton);
			mAppListLayout.addView(viewItem);
			String[] temp = mPreData.get(i).split(";");
			Log.d("Hoa", "init view: " + mPreData.get(i));
			try {
				Drawable icon = getPackageManager().getApplicationIcon(temp[0]);
				iconButton
						.setImageBitmap(getCroppedBitmap(drawableToBitmap(icon,
								getPixelDensity(50), getPixelDensity(50)),
								getPixelDensity(21)));
				appNameTextView.setText(temp[1]);
				popingAimation(iconButton);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only a view that is not yet visible is shown and animated. The scale grows from half size
	 * with an overshoot around an absolute pivot of 25dp, 25dp inside the view.
	 */
	private void popingAimation(View target) {

		if (target.getVisibility() != View.VISIBLE) {
			target.setVisibility(View.VISIBLE);
			ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f,
					1.0f, getPixelDensity(25), getPixelDensity(25));
			scaleAnim.setDuration(400);
			scaleAnim.setInterpolator(new OvershootInterpolator());
			target.startAnimation(scaleAnim);
		}

	}

	/**
	 * Records the target row and slides in the app list. It loads the installed apps only when
	 * mAppList is still null or empty.
	 */
	private void resetItem(int index) {
		mResetIndex = index;
		setVisibleListView(View.VISIBLE);
		if (mAppList == null || mAppList.size() <= 0) {
			LoadApplicationAsysTask task = new LoadApplicationAsysTask();
			task.execute();
		}
	}

	/**
	 * Writes entry i to KEY[i] and an empty string to every remaining key, so slots left over from
	 * an earlier, longer list are cleared. With 3 entries, app_1 to app_3 are set and app_4 to
	 * app_10 are blanked. Each key is committed on its own, and then the service is told to
	 * update.
	 */
	private void savePreference() {

		if (mPreData != null) {
			mSharePreference = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);
			String temp;
			for (int i = 0; i < KEY.length; i++) {
				if (i > mPreData.size() - 1) {
					mSharePreference.edit().putString(KEY[i], "").commit();
				} else {
					temp = mPreData.get(i);
					mSharePreference.edit().putString(KEY[i], temp).commit();
				}

			}
			Intent intent = new Intent(SettingActivity.this,
					onTouchService.class);
			intent.putExtra("update_service", onTouchService.UPDATE_APP);
			startService(intent);

		} else {
			return;
		}

	}

	private void setListener() {
		for (int i = 0; i < mDeleteButtonList.size(); i++) {
			mDeleteButtonList.get(i)
					.setOnClickListener(mDeleteButtonClickListener);
		}

		for (int i = 0; i < mResetButtonList.size(); i++) {

			mResetButtonList.get(i).setOnClickListener(
					mResetButtonClickListener);
		}

	}
	/**
	 * Showing sets the layout visible before sliding it in from -1000px. Hiding slides it out to
	 * -2000px and sets GONE only when the animation ends, so for those 500ms the layout still
	 * counts as visible to onBackPressed.
	 */
	private void setVisibleListView(int visible) {
		if (visible == View.VISIBLE) {
			mListAppLayout.setVisibility(View.VISIBLE);
			TranslateAnimation slideAnim = new TranslateAnimation(-1000, 0, 0,
					0);
			slideAnim.setDuration(500);
			slideAnim.setInterpolator(new OvershootInterpolator());
			mListAppLayout.startAnimation(slideAnim);
		} else {

			TranslateAnimation slideAnim = new TranslateAnimation(0, -2000, 0,
					0);
			slideAnim.setDuration(500);
			slideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			mListAppLayout.startAnimation(slideAnim);
			slideAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// no-op

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// no-op

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mListAppLayout.setVisibility(View.GONE);

				}
			});
		}

	}

	/**
	 * Redraws every existing row from the given list, not only the changed one. Rows beyond the
	 * list's length are hidden rather than removed. Icons here are drawn at 48dp, where the other
	 * paths use 50dp.
	 */
	private void updateButtons(ArrayList<String> appPackages) {
		for (int i = 0; i < mIconList.size(); i++) {
			if (i > appPackages.size() - 1) {
				mIconList.get(i).setVisibility(View.GONE);
				mOptionLayout.get(i).setVisibility(View.GONE);

			} else {
				String temp = appPackages.get(i);
				String[] packAndName = temp.split(";");
				try {

					Drawable icon = getPackageManager().getApplicationIcon(
							packAndName[0]);
					mIconList
							.get(i)
							.setImageBitmap(
									getCroppedBitmap(
											drawableToBitmap(icon,
													getPixelDensity(48),
													getPixelDensity(48)),
											getPixelDensity(21)));
					mOptionLayout.get(i).setVisibility(View.VISIBLE);
					mAppNameLayout.get(i).setText(packAndName[1]);
					popingAimation(mIconList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Shows a spinner dialog on the UI thread, fills mAppList in the background, then dismisses
	 * the dialog and attaches the adapter. The item click listener is set only here, so taps do
	 * nothing until the first load has finished.
	 */
	class LoadApplicationAsysTask extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {

			mDialog = new ProgressDialog(SettingActivity.this);
			mDialog.setMessage("Processing...");
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			getApplicationList();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();

			if (mAppList != null) {
				// The adapter keeps the same list object as mAppList, so click positions map
				// straight onto mAppList.
				AppAdapter a = new AppAdapter(mAppList);

				mListView.setAdapter(a);
			}
			mListView.setOnItemClickListener(mItemClickListener);
			super.onPostExecute(result);
		}
	}

	private class AppAdapter extends BaseAdapter {

		private LayoutInflater iInflater;
		private ArrayList<AppInfo> iList;

		class ViewHolder {
			TextView mName;
			ImageView mIcon;
		}

		private AppAdapter(ArrayList<AppInfo> list) {

			iInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			iList = list;
		}

		@Override
		public int getCount() {

			return iList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the AppInfo; the click listener reads mAppList by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses recycled rows and their cached child views, and inflates a new row only when
			// none is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = iInflater.inflate(R.layout.app_item, null);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.app_Icon);
				holder.mName = (TextView) convertView
						.findViewById(R.id.app_Name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppInfo appInfo = iList.get(position);

			holder.mIcon.setImageDrawable(appInfo.icon);

			holder.mName.setText(appInfo.appname);

			return convertView;
		}
	}

	private class AppNameComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo a, AppInfo b) {
			return a.appname.compareTo(b.appname);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press while the app list is shown closes it without saving; the next one
		// saves and leaves.
		if(mListAppLayout !=null&& mListAppLayout.getVisibility()==View.VISIBLE)
		{
			setVisibleListView(View.GONE);
		}
		else
		{
			savePreference();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views and the inflater must be set before getPreferenceApp and getViews run, because
		// getViews inflates rows into mAppListLayout. setListener must come last, because it walks
		// the button lists that getViews fills.
		setContentView(R.layout.setting_activity);
		mListView = (ListView) findViewById(R.id.list_app);
		mListView.setDivider(null);
		mListAppLayout = (RelativeLayout) findViewById(R.id.list_app_layout);
		mDisplayMetrics = getResources().getDisplayMetrics();
		ImageButton plusButton = (ImageButton) findViewById(R.id.plus_bt);

		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setVisibleListView(View.VISIBLE);
				if (mAppList == null || mAppList.size() <= 0) {
					LoadApplicationAsysTask task = new LoadApplicationAsysTask();
					task.execute();
				}
			}
		});
		mAppListLayout = (LinearLayout) findViewById(R.id.app_list_layout);
		mScrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSharePreference = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		getPreferenceApp();
		getViews();
		setListener();

	}

	/**
	 * Returns a new bitmap the same size as bp, transparent except for a centred circle of radius
	 * pixels. At density 2, the 100px icon gets a 42px radius, so its corners and a thin edge are
	 * cut away.
	 */
	public Bitmap getCroppedBitmap(Bitmap bp, float pixels) {

		Bitmap output = Bitmap.createBitmap(bp.getWidth(), bp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only the alpha of this colour matters: with SRC_IN, the later bitmap draw keeps its own
		// colours wherever the opaque circle was painted.
		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bp.getWidth(), bp.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// draw a circular mask, then keep only the bitmap pixels inside it
		canvas.drawCircle(bp.getWidth() / 2, bp.getHeight() / 2, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bp, rect, rect, paint);

		return output;
	}

}
