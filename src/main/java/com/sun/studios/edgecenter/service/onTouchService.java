/*
 * Runs a background service that puts two overlay windows on screen through WindowManager: a thin
 * edge handle, and a full-screen panel that shows saved app shortcuts on an arc and five contact
 * slots. A tap on the handle opens the panel with rotating ring animations. A tap on a saved
 * contact fans out call, message and email buttons from that slot. Handlers share state through
 * fields: the inflated panel, its sub-layouts, the button lists that getView rebuilds, and the
 * side flag isLeft_Align read from SharedPreferences. Other components start the service with an
 * int extra under mCommand, and onStartCommand then reloads apps, contacts, colors or handle
 * position, or re-inflates the whole panel when the saved side changes.
 */
package com.sun.studios.edgecenter.service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.activity.AppInfo;
import com.sun.studios.edgecenter.activity.IntroActivity;
import com.sun.studios.edgecenter.activity.PickContactActivity;
import com.sun.studios.edgecenter.provider.ContactHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Owns two overlay windows for its whole lifetime: mTouchView, the narrow handle area, and
 * mTotalLayout, the panel. The panel is GONE while the handle strip shows, and the other way
 * round. onBind returns null, so other components reach it only through startService intents read
 * in onStartCommand.
 */
public class onTouchService extends Service {
	/**
	 * Sub-views of mTotalLayout. They are looked up again each time the panel is inflated, so a
	 * reference from an earlier inflation must not be kept. mAppListLayout2 holds the app icons
	 * that getView builds, and its visibility is swapped with mContactOptionLayout.
	 */
	private RelativeLayout mTouchView, mAppListLayout1, mAppListLayout2,
			mAppListLayout_bg_1, mAppListLayout_bg_2, mContactOptionLayout;
	/**
	 * mButton is the visible handle strip inside mTouchView. It is hidden while the panel is open,
	 * and on a side change it is removed and added back to mTouchView.
	 */
	private ImageView mButton;
	private ImageButton mSettingButton;
	private LayoutInflater mLayoutInflater;

	/**
	 * Refreshed from the time_format preference on each getPreferenceApp call.
	 */
	private boolean is24H = true;

	private View mTotalLayout;
	private WindowManager mWindowManager;
	/**
	 * mWindowTouchParams sizes the 12 by 80 dp handle window and carries its vertical offset in y.
	 * mWindowTaskParams makes the panel window fill the screen.
	 */
	private WindowManager.LayoutParams mWindowTouchParams, mWindowTaskParams;
	private SharedPreferences mPreferences;

	private Context mContext;
	/**
	 * Chooses the left or right layout, window gravity, handle image and the mirroring of every
	 * arc coordinate. It changes only in onCreate and when onStartCommand finds the
	 * hander_direction_left preference differs from it.
	 */
	private boolean isLeft_Align = false;

	/*
	 * Contact
	 */
	private ArrayList<String> mPreferenceContact, mPreferenceApps,
			mPreferenceAppsName;

	/**
	 * A back key press closes an open panel with the out animation. Returning true for every key
	 * consumes all key events on the panel. The panel can receive keys only because onCreate
	 * overwrites the panel window's flags, which drops FLAG_NOT_FOCUSABLE.
	 */
	private final View.OnKeyListener mKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (mTotalLayout != null) {
					if (mTotalLayout.getVisibility() == View.VISIBLE) {
						outAnimation();
					}

				}
			}

			return true;
		}
	};

	/**
	 * Placeholder images for contact slots without a photo, indexed by slot number, so the array
	 * needs MAX_CONTACT_NUMBER entries.
	 */
	private int[] solid_img = { R.drawable.solid_1, R.drawable.solid_2,
			R.drawable.solid_3, R.drawable.solid_4, R.drawable.solid_5 };

	/*
	 * Cock tail list
	 */
	private ArrayList<ImageButton> mCockTailAppIconButtons = new ArrayList<ImageButton>(),
			mCockTailContactButtons = new ArrayList<ImageButton>();
	/**
	 * Name labels in slot order, matching mCockTailContactButtons: index i of both lists is
	 * contact slot i. getView fills both lists from plus_btn_name_id and plus_btn_bg_id.
	 */
	private ArrayList<TextView> mContacName = new ArrayList<TextView>();
	private ArrayList<RelativeLayout> mLayoutAnim = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> mAppNameList = new ArrayList<TextView>();

	/**
	 * Intent extra key. Its int value selects one action in onStartCommand. A missing extra reads
	 * as 0, which matches no command, so nothing happens.
	 */
	public static final String mCommand = "update_service";

	private final String mIgnorAppList[] = { "com.android.vending",
			"com.google.android.gms", "com.sec.android.app.launcher",
			"com.android.systemui",
			"com.samsung.android.app.cocktailbarservice",
			"android.intent.category.HOME",
			"com.example.taskmanagernoteedge",
			"com.sec.android.app.SecSetupWizard",
			"com.google.android.marvin.talkback" };

	/**
	 * getView fills this list in a fixed order: 0 is phone, 1 is message, 2 is email. setListener
	 * and both contact option animations index it by position, so that order must stay.
	 */
	private ArrayList<ImageButton> mContactOptionButtons = new ArrayList<ImageButton>();
	/**
	 * Ring radii and icon size in dp, which getPixelDensity turns into pixels. App icons sit on
	 * the outer circle, and contact options start on the inner circle and fan out to the outer
	 * one. OUTER_CIRCLE_DIMEN / 8 is integer division and gives 20 dp, which is used as the
	 * left-side inset.
	 */
	private final int INNER_CIRCLE_DIMEN = 109;
	private final int OUTER_CIRCLE_DIMEN = 164;
	private final int ICON_CIRCLE_DIMEN = 40;

	private static String mLastUsedApp = "";
	private static ArrayList<AppInfo> mCurrentAppInfos = new ArrayList<AppInfo>();
	/**
	 * Every assignment in this class sets VIEW_MODE_VERTICAL, so the animated branch of
	 * outAnimation depends only on isHidingAnimation.
	 */
	private int mViewMode = VIEW_MODE_VERTICAL;
	/**
	 * Number of contact slots. It must match the lengths of solid_img, plus_btn_bg_id and
	 * plus_btn_name_id. It must also be above 1, because the option arc spacing divides by
	 * MAX_CONTACT_NUMBER - 1.
	 */
	private int MAX_CONTACT_NUMBER = 5;
	private final int PICK_CONTACT_REQUEST = 112234;

	/**
	 * True while the out animation runs. A repeat call to outAnimation then takes the
	 * immediate-hide path instead of starting a second animation. mOutAnimationListener or that
	 * path clears it.
	 */
	private boolean isHidingAnimation = false;

	String[] projection = { "data1", "display_name", "_id" };

	// Notification id
	private final int NOTIFICATION_ID = 11234523;

	/**
	 * Command values sent under mCommand. Senders and onStartCommand must agree on these numbers.
	 */
	public static final int UPDATE_CONTACT = 1;
	public static final int UPDATE_CIRCLE_COLOR = 2;
	public static final int UPDATE_APP = 3;
	public static final int UPDATE_POSITION = 4;
	public static final int START_FOREGROUND = 5;
	public static final int STOP_FOREGROUND = 6;
	private static final int VIEW_MODE_VERTICAL = 0;
	/**
	 * Attached to the outer ring rotation in outAnimation. When that rotation ends, it swaps the
	 * panel back to the handle and clears isHidingAnimation so the next close can animate again.
	 */
	private final Animation.AnimationListener mOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mTotalLayout.setVisibility(View.GONE);
			mButton.setVisibility(View.VISIBLE);
			isHidingAnimation = false;
		}
	};

	/**
	 * The tag holds the package name set in getView; without it, or without a launch intent,
	 * nothing is launched. The panel is hidden either way.
	 */
	private final View.OnClickListener mAppItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String pcgName = String.valueOf(v.getTag());
			Log.d("Ralo", "start app: " + pcgName);

			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(pcgName);
			if (intent != null) {
				// NEW_TASK is required to start an activity from a Service context.
				// REORDER_TO_FRONT brings an existing activity of the app forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Clears only the package field. The component that getLaunchIntentForPackage set
				// still names the target activity.
				intent.setPackage(null);

				startActivity(intent);
			}

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {
					outAnimation();
				}

			}

		}

	};

	/**
	 * Handles option button 0. Its tag is the contact info string that mContactItemClickListener
	 * copied onto all three option buttons. actionCall parses it, and any exception, such as a
	 * missing field or no activity for the intent, is dropped. The panel closes whether or not the
	 * call starts.
	 */
	private final View.OnClickListener mPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String contactInfo = v.getTag().toString();
			if (!"".equals(contactInfo)) {
				try {
					actionCall(contactInfo);
				} catch (Exception e) {
				}
			}

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {
					outAnimation();
				}

			}

		}
	};
	/**
	 * Handles option button 2, with the same flow as the phone listener but through actionEmail.
	 */
	private final View.OnClickListener mEmailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String contactInfo = v.getTag().toString();
			if (!"".equals(contactInfo)) {
				try {
					actionEmail(contactInfo);
				} catch (Exception e) {
				}
			}

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {
					outAnimation();
				}

			}

		}
	};
	/**
	 * Handles option button 1, with the same flow as the phone listener but through actionMessage.
	 */
	private final View.OnClickListener mMessageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String contactInfo = v.getTag().toString();
			if (!"".equals(contactInfo)) {
				try {
					actionMessage(contactInfo);
				} catch (Exception e) {
				}
			}

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {
					outAnimation();
				}

			}

		}
	};

	/**
	 * Holds the info string of the contact whose option buttons were last opened. It is compared
	 * with the tapped contact's tag to choose between folding the fan and opening it.
	 */
	private String mCurrentMessage = "message";
	/**
	 * Two kinds of tag arrive here. The literal contact marks an empty slot and opens the picker
	 * for that slot's index. Any other tag is a saved contact's info string. A second tap on the
	 * same contact while its options show folds them back. A tap on another contact, or one made
	 * while the options are hidden, fans the options out from the tapped slot and fades the app
	 * icons away.
	 */
	private final View.OnClickListener mContactItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A slot that never got a tag, for example because its first updateContactList pass
			// threw, ignores taps.
			if (v.getTag() == null)
				return;
			String contactInfo = v.getTag().toString();
			Log.d("Ralo", "start app: " + contactInfo);

			if ("contact".equals(contactInfo)) {
				// Finds the slot index by comparing against the contact buttons. That index
				// becomes the context_index extra for the picker.
				for (int i = 0; i < mCockTailContactButtons.size(); i++) {
					if (v.equals(mCockTailContactButtons.get(i))) {
						pickNewContact(i);
						outAnimation();

						break;
					}
				}
			} else {

				// All three option buttons get the same info string, so each action listener reads
				// the contact from its own tag.
				for (int i = 0; i < mContactOptionButtons.size(); i++) {
					mContactOptionButtons.get(i).setTag(contactInfo);
				}

				// Folds back only when the option layout is showing and belongs to this same
				// contact. Otherwise the tapped contact becomes current and the fan opens from its
				// slot.
				if (mContactOptionLayout.getVisibility() == View.VISIBLE
						&& mCurrentMessage.equals(contactInfo)) {
					hideContactOptionAnimation(v);
					mAppListLayout2.setVisibility(View.VISIBLE);
				} else {
					mCurrentMessage = contactInfo;

					mContactOptionLayout.setVisibility(View.VISIBLE);

					showContactOptionAnimation(v);

					/*
					 * Hide app list launcher
					 */
					if (mAppListLayout2.getVisibility() == View.VISIBLE) {
						// An AlphaAnimation changes only how the view is drawn, not its
						// visibility. The listener therefore sets GONE at the end, so the faded
						// icons stop taking taps.
						AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(200);
						mAppListLayout2.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mAppListLayout2.setVisibility(View.GONE);
							}
						});
					}

				}
			}

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {

				}

			}

		}

	};
	/**
	 * Acts on UP or CANCEL, not DOWN, so the toggle happens once per gesture. Returning true for
	 * DOWN keeps the later UP coming to this listener. When the panel is closed, this shows it
	 * with the app icons and hides the contact options, so each opening starts from the icon view.
	 */
	private final View.OnTouchListener mShowTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				if (mTotalLayout != null) {
					if (mTotalLayout.getVisibility() != View.VISIBLE) {
						mTotalLayout.setVisibility(View.VISIBLE);
						mButton.setVisibility(View.GONE);
						mAppListLayout2.setVisibility(View.VISIBLE);
						mContactOptionLayout.setVisibility(View.GONE);
						inAnimation(mViewMode);
					} else {
						outAnimation();

					}
				}
			}
			return true;
		}
	};
	/**
	 * Set on the full-screen root of the panel. Touches that a child button consumes do not reach
	 * it, so only taps on empty space close the panel. It acts on any action, DOWN included, and
	 * returns false.
	 */
	private final View.OnTouchListener mHideTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (mTotalLayout != null) {
				if (mTotalLayout.getVisibility() == View.VISIBLE) {
					outAnimation();

				}

			}

			return false;
		}
	};

	/**
	 * Preference keys for the app shortcut slots. getPreferenceApp reads them in this order, and
	 * that order sets the icons' order along the arc.
	 */
	private final String[] KEY = { "app_1", "app_2", "app_3", "app_4", "app_5",
			"app_6", "app_7", "app_8", "app_9", "app_10", "app_11", "app_12" };

	/**
	 * contactInfo is "name;numbers;emails", with comma-separated lists; only the first number is
	 * used. For example, "A;555,777;x" dials tel:555. A string with fewer fields throws, which the
	 * click listener swallows.
	 */
	private void actionCall(String contactInfo) {
		String[] strings = contactInfo.split(";");
		String[] numbers = strings[1].split(",");

		Log.i("Ralo", "call: " + numbers[0]);
		Intent callIntent = new Intent(Intent.ACTION_CALL);

		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.setData(Uri.parse("tel:" + numbers[0]));

		startActivity(callIntent);
	}

	/**
	 * Takes the first address in the third field: for "a;1;m1,m2" it opens mailto:m1. A string
	 * with fewer than three fields throws ArrayIndexOutOfBoundsException, which
	 * mEmailClickListener drops.
	 */
	private void actionEmail(String contactInfo) {
		String[] strings = contactInfo.split(";");
		String[] emails = strings[2].split(",");

		Log.i("Ralo", "email: " + emails[0]);

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// Intent.setData clears any type set before it, so the intent that is sent carries only
		// the mailto: URI.
		emailIntent.setType("text/plain");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setData(Uri.parse("mailto:" + emails[0]));

		startActivity(emailIntent);
	}

	/**
	 * Uses the first number in the second field, as actionCall does, but with ACTION_VIEW and an
	 * sms: URI. For "A;1,2;m" it opens sms:1 without placing a call.
	 */
	private void actionMessage(String contactInfo) {
		String[] strings = contactInfo.split(";");
		String[] numbers = strings[1].split(",");

		Log.i("Ralo", "message: " + numbers[0]);

		Intent messageIntent = new Intent(Intent.ACTION_VIEW);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		messageIntent.setData(Uri.parse("sms:" + numbers[0]));

		startActivity(messageIntent);
	}

	/**
	 * A BitmapDrawable is rescaled straight to w by h. Any other drawable is drawn into a new
	 * ARGB_8888 bitmap with a 10 px transparent inset on every side. For a 110 by 110 target, the
	 * content fills (10,10) to (100,100), so 90 px of image sits inside a 10 px clear border.
	 * Targets under 20 px make those bounds inverted.
	 */
	public static Bitmap drawableToBitmap(Drawable d, int w, int h) {
		final Bitmap bitmap;

		if (d instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
			bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), w, h,
					false);

		} else {

			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			d.setBounds(10, 10, canvas.getWidth() - 10,
					canvas.getHeight() - 10);
			d.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * Converts dp to pixels and truncates. At density 2.75, 164 dp becomes 451 px, 40 dp becomes
	 * 110 px and 17 dp becomes 46 px, since 46.75 is cut down.
	 */
	private int getPixelDensity(float originPixel) {
		return (int) (originPixel * getResources().getDisplayMetrics().density);
	}

	/**
	 * Rebuilds the shortcut lists from the twelve keys in KEY order and skips empty values. The
	 * list index therefore follows the saved order, not the slot number: a gap at app_2 moves
	 * app_3 to index 1.
	 */
	private void getPreferenceApp() {
		mPreferenceApps = new ArrayList<String>();
		mPreferenceAppsName = new ArrayList<String>();

		mPreferenceAppsName.clear();
		mPreferenceApps.clear();

		mPreferences = mContext.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		is24H = mPreferences.getBoolean("time_format", true);

		for (int i = 0; i < KEY.length; i++) {
			String app = mPreferences.getString(KEY[i], "");
			if (!"".equals(app)) {
				// Each non-empty value is read as package;label. The package goes to
				// mPreferenceApps and the label to mPreferenceAppsName at the same index, so a
				// value must contain a ';'.
				mPreferenceApps.add(app.split(";")[0]);
				mPreferenceAppsName.add(app.split(";")[1]);
			}
		}

	}

	/**
	 * Always yields exactly MAX_CONTACT_NUMBER entries, with an empty string for an unset slot, so
	 * index i stays aligned with contact slot i.
	 */
	private void getPreferenceContact() {

		mPreferenceContact = new ArrayList<String>();
		mPreferenceContact.clear();

		mPreferences = mContext.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		for (int i = 0; i < MAX_CONTACT_NUMBER; i++) {
			String uriString = mPreferences.getString(
					"edge_contact_preference_" + i, "");
			mPreferenceContact.add(uriString);
		}
	}

	@SuppressLint("NewApi")
	private ArrayList<AppInfo> getRecentTask(int maxSize) {
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
					.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			// We get usage stats for the last 20 minutes
			List<UsageStats> stats = usageStatsManager
					.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time
							- 1000 * 20 * 60, time);

			// Sort the stats by the last time used
			Collections.sort(stats, new Comparator<UsageStats>() {
				@Override
				public int compare(UsageStats left, UsageStats right) {
					if (left.getLastTimeUsed() < right.getLastTimeUsed())
						return 1;
					else if (left.getLastTimeUsed() == right.getLastTimeUsed())
						return 0;
					else
						return -1;
				}
			});

			int count = 0;

			PackageManager packageManager = mContext.getPackageManager();
			for (int i = 0; i < stats.size(); i++) {

				if (count >= maxSize) {
					break;
				}
				if (isLaunchApplication(stats.get(i).getPackageName(),
						packageManager)) {
					try {
						if (!isIgnoreApp(stats.get(i).getPackageName())) {
							AppInfo appInfo = new AppInfo();
							appInfo.pname = stats.get(i).getPackageName();
							appInfo.lastUsedTime = stats.get(i)
									.getLastTimeUsed();

							appInfo.icon = packageManager
									.getApplicationIcon(stats.get(i)
											.getPackageName());

							appInfo.appname = (String) packageManager
									.getApplicationLabel(packageManager
											.getApplicationInfo(appInfo.pname,
													PackageManager.GET_META_DATA));
							appInfos.add(appInfo);

							count++;
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("Ralo", "can not find app icon");
						e.printStackTrace();
					}

				}
			}

		} else {
			ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RecentTaskInfo> recentTask = activityManager
					.getRecentTasks(maxSize,
							ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			PackageManager packageManager = mContext.getPackageManager();
			if (recentTask != null && recentTask.size() >= 1) {

				for (ActivityManager.RecentTaskInfo task : recentTask) {

					String packageName = task.baseIntent.getComponent()
							.getPackageName();
					if (!isIgnoreApp(packageName)) {

						try {
							AppInfo info = new AppInfo();

							info.pname = packageName;

							info.icon = packageManager
									.getApplicationIcon(packageName);
							info.id = task.id;
							info.appname = (String) packageManager
									.getApplicationLabel(packageManager
											.getApplicationInfo(info.pname,
													PackageManager.GET_META_DATA));

							Log.e("Ralo", "pkg: " + packageName + " ---- id: "
									+ task.id);

							appInfos.add(info);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}
				}

			}

		}

		return appInfos;
	}

	/**
	 * Rebuilds every button list from the current mTotalLayout and mPreferenceApps. It must run
	 * after the sub-layout fields are looked up and before setListener and updateContactList,
	 * which walk these lists. Contact buttons come from the layout, while app buttons are created
	 * here and placed on an arc of radius OUTER_CIRCLE_DIMEN around the panel's corner.
	 */
	private void getView() {

		// Clearing first keeps repeated calls, such as UPDATE_APP, from stacking old icons under
		// the new ones.
		mAppListLayout2.removeAllViews();

		mCockTailAppIconButtons.clear();
		mCockTailContactButtons.clear();
		mContacName.clear();
		mContactOptionButtons.clear();

		/*
		 * INIT OPTION BUTTON
		 */
		mContactOptionButtons.add((ImageButton) mTotalLayout
				.findViewById(R.id.contact_action_phone));
		mContactOptionButtons.add((ImageButton) mTotalLayout
				.findViewById(R.id.contact_action_message));
		mContactOptionButtons.add((ImageButton) mTotalLayout
				.findViewById(R.id.contact_action_email));
		mSettingButton = (ImageButton) mTotalLayout
				.findViewById(R.id.window_settingButton);

		// Binds slot i to the i-th id in plus_btn_bg_id and plus_btn_name_id. These buttons
		// already exist in the inflated layout.
		for (int i = 0; i < MAX_CONTACT_NUMBER; i++) {
			ImageButton imageButton = (ImageButton) mTotalLayout
					.findViewById(plus_btn_bg_id[i]);

			TextView contactName = (TextView) mTotalLayout
					.findViewById(plus_btn_name_id[i]);
			imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
			mCockTailContactButtons.add(imageButton);
			mContacName.add(contactName);
		}

		// Spreads the icons over 160 degrees with integer spacing. With 5 apps, bias is 40 and the
		// angles are 10, 50, 90, 130 and 170. With 12 apps, bias is 160 / 11 = 14, so the last
		// angle is 164. With one app, bias stays 0 and the icon sits at 10 degrees.
		int bias = 0;
		if (mPreferenceApps.size() > 1)
			bias = 160 / (mPreferenceApps.size() - 1);

		for (int i = 0; i < mPreferenceApps.size(); i++) {
			double angle = ((i * bias) + 10) / 180.0f * Math.PI;
			// x and y are the sine and cosine offsets on the outer circle, in pixels. At density 1
			// and 10 degrees, x is 28 and y is 161.
			int x = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(angle));
			int y = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(angle));

			ImageButton imageButton = new ImageButton(mContext);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					getPixelDensity(ICON_CIRCLE_DIMEN),
					getPixelDensity(ICON_CIRCLE_DIMEN));

			/*
			 * ICON POSITION PLACEMENT
			 */
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			// On the left side, the arc opens rightward from the left edge and is shifted left by
			// 20 dp. At density 1 and 10 degrees, that gives topMargin 3 and leftMargin 8.
			if (isLeft_Align) {

			
				layoutParams.topMargin = getPixelDensity(OUTER_CIRCLE_DIMEN)
						- y;
				layoutParams.leftMargin = x
						- getPixelDensity(OUTER_CIRCLE_DIMEN / 8);
			}

			else {

				// On the right side, the arc is mirrored from the corner at (R, R), where R is the
				// outer radius. At density 1 and 10 degrees, that gives topMargin 164 - 161 = 3
				// and leftMargin 164 - 28 = 136.
				layoutParams.topMargin = getPixelDensity(OUTER_CIRCLE_DIMEN)
						- y;
				layoutParams.leftMargin = getPixelDensity(OUTER_CIRCLE_DIMEN)
						- x;
			}

			imageButton.setLayoutParams(layoutParams);
			imageButton.setBackgroundResource(R.drawable.app_item_bg);
			// END IMAGE BUTTON POSITION PLACEMENT

			/*
			 * IMAGE BUTTON STUFF
			 */
			String[] split = mPreferenceApps.get(i).split(";");
			Log.d("Ralo", "init view: " + mPreferenceApps.get(i));
			// If loading the icon fails, the button has no image and no tag but is still added, so
			// its place on the arc stays and a tap on it launches nothing.
			try {
				Drawable drawable = getPackageManager()
						.getApplicationIcon(split[0]);
				Bitmap bitmap = drawableToBitmap(drawable,
						getPixelDensity(ICON_CIRCLE_DIMEN),
						getPixelDensity(ICON_CIRCLE_DIMEN));
				// Clips to a circle of radius 17 dp centred in the 40 dp icon, which trims a 3 dp
				// ring from the edge.
				Bitmap croppedBitmap = getCroppedBitmap(bitmap,
						getPixelDensity(17));

				imageButton.setImageBitmap(croppedBitmap);
				imageButton.setTag(split[0]);

			} catch (Exception e) {
				e.printStackTrace();

			}

			// END IMAGE BUTTON STUFF

			mCockTailAppIconButtons.add(imageButton);

			mAppListLayout2.addView(imageButton);

		}

	}

	/**
	 * Hiding contact option animation
	 * 
	 * @param clickedView
	 */
	private void hideContactOptionAnimation(View clickedView) {

		// Reverses showContactOptionAnimation. The three option buttons return from their fanned
		// positions to the inner-circle start point of the tapped slot and shrink to half size,
		// while the app icons fade back in. With five slots, bias is 160 / 4 = 40.
		int bias = 160 / (MAX_CONTACT_NUMBER - 1);

		int positonIndex = -1;
		for (int i = 0; i < mCockTailContactButtons.size(); i++) {
			if (clickedView.equals(mCockTailContactButtons.get(i))) {
				positonIndex = i;

				break;
			}
		}

		// Stays -1 when the view is not a contact slot. In that case nothing animates here, and
		// the caller's setVisibility is the only change.
		if (positonIndex != -1) {
			int offSet = positonIndex * bias;
			// Slot angles 10, 50, 90, 130 and 170 are clamped to 30 and 150, so slots 0 and 4 fan
			// from 30 and 150 degrees. This leaves room for the plus or minus 20 degree
			// neighbours.
			int angle = 10 + offSet;
			if (angle < 30)
				angle = 30;
			if (angle > 150)
				angle = 150;

			// Message uses the slot angle, phone uses the slot angle plus 20 and email uses the
			// slot angle minus 20. All three start from the inner-circle point at the slot angle.
			double innerAngleRadius = angle / 180.0f * Math.PI;
			double outerAngleRadius = (angle + 20) / 180.0f * Math.PI;
			double centerAngleRadius = (angle - 20) / 180.0f * Math.PI;

			// The inner start point is mirrored from the corner like the app icons. At density 1
			// and slot angle 90, it is (164 - 109, 164 - 0) = (55, 164).
			int innerStartCircleX = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
					.sin(innerAngleRadius));
			int innerStartCircleY = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
					.cos(innerAngleRadius));
			innerStartCircleX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerStartCircleX;
			innerStartCircleY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerStartCircleY;

			Log.d("Ralo", "start: " + innerStartCircleX + ", "
					+ innerStartCircleY);

			// The message button's fanned spot on the outer circle. At density 1 and angle 90, it
			// is (0, 164).
			int innerEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(innerAngleRadius));
			int innerEndCircleCenterY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(innerAngleRadius));
			innerEndCircleCenterX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerEndCircleCenterX;
			innerEndCircleCenterY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerEndCircleCenterY;

			Log.d("Ralo", "center: " + innerEndCircleCenterX + ", "
					+ innerEndCircleCenterY);

			// The phone button's fanned spot at slot angle plus 20. At density 1 and 110 degrees,
			// sin gives 154 and cos gives -56, so the spot is (10, 220).
			int outStartCircleX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(outerAngleRadius));
			int outStartCircleY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(outerAngleRadius));
			outStartCircleX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outStartCircleX;
			outStartCircleY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outStartCircleY;

			// The email button's fanned spot at slot angle minus 20. At density 1 and 70 degrees,
			// it is (10, 108).
			int outEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(centerAngleRadius));
			int outEndCircleCenterY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(centerAngleRadius));
			outEndCircleCenterX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outEndCircleCenterX;
			outEndCircleCenterY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outEndCircleCenterY;

			// On the left side only the x values change: they use the raw sine offset minus the 20
			// dp inset, matching getView's left placement. The y values keep the same mirrored
			// form.
			if (isLeft_Align) {
				innerStartCircleX = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
						.sin(innerAngleRadius));
				innerStartCircleX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				innerEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(innerAngleRadius));
				innerEndCircleCenterX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				outStartCircleX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(outerAngleRadius));
				outStartCircleX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				outEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(centerAngleRadius));
				outEndCircleCenterX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

			}

			// Each animator runs from its fanned spot to the shared start point, the reverse of
			// the show animation's from and to values.
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), View.TRANSLATION_X,
					innerEndCircleCenterX, innerStartCircleX);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), View.TRANSLATION_Y,
					innerEndCircleCenterY, innerStartCircleY);

			ObjectAnimator animator3 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), View.TRANSLATION_X,
					outStartCircleX, innerStartCircleX);
			ObjectAnimator animator4 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), View.TRANSLATION_Y,
					outStartCircleY, innerStartCircleY);

			ObjectAnimator animator5 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), View.TRANSLATION_X,
					outEndCircleCenterX, innerStartCircleX);
			ObjectAnimator animator6 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), View.TRANSLATION_Y,
					outEndCircleCenterY, innerStartCircleY);

			ObjectAnimator animatorScale01 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), "scaleX", 1.0f, 0.5f);
			ObjectAnimator animatorScale02 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), "scaleY", 1.0f, 0.5f);

			ObjectAnimator animatorScale11 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), "scaleX", 1.0f, 0.5f);
			ObjectAnimator animatorScale12 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), "scaleY", 1.0f, 0.5f);

			ObjectAnimator animatorScale21 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), "scaleX", 1.0f, 0.5f);
			ObjectAnimator animatorScale22 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), "scaleY", 1.0f, 0.5f);

			// All twelve animators run together for 300 ms with deceleration, so the three buttons
			// move and shrink as one.
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet
					.playTogether(animator1, animator2, animator3, animator4,
							animator5, animator6, animatorScale01,
							animatorScale02, animatorScale11, animatorScale12,
							animatorScale21, animatorScale22);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.setDuration(300);
			animatorSet.start();
			// Both end and cancel restore the icon view, so an interrupted fold still leaves the
			// icons visible and the options GONE.
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

					mAppListLayout2.setVisibility(View.VISIBLE);
					mContactOptionLayout.setVisibility(View.GONE);

				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mAppListLayout2.setVisibility(View.VISIBLE);
					mContactOptionLayout.setVisibility(View.GONE);

				}
			});

			// The icons become visible at once and fade in over 400 ms after a 100 ms delay, while
			// the options are still folding.
			mAppListLayout2.setVisibility(View.VISIBLE);

			AlphaAnimation alphA = new AlphaAnimation(0, 1f);
			alphA.setDuration(400);
			alphA.setStartOffset(100);
			mAppListLayout2.startAnimation(alphA);

		}

	}

	// Animate in when the panel is shown
	private void inAnimation(int viewMode) {

		// Only the two ring backgrounds rotate in, for 350 ms each, from opposite directions. On
		// the left side the pivots sit on the left edge at heights of INNER + 30 and OUTER + 36
		// dp. On the right side the pivots sit at those same values on both axes.
		if (isLeft_Align) {
			RotateAnimation rotateAnim1 = new RotateAnimation(-180, 0, 0,
					getPixelDensity(INNER_CIRCLE_DIMEN + 30));
			rotateAnim1.setDuration(350);
			mAppListLayout_bg_1.startAnimation(rotateAnim1);

			RotateAnimation rotateAnim2 = new RotateAnimation(180, 0, 0,
					getPixelDensity(OUTER_CIRCLE_DIMEN + 36));
			rotateAnim2.setDuration(350);
			mAppListLayout_bg_2.startAnimation(rotateAnim2);
		} else {
			RotateAnimation rotateAnim1 = new RotateAnimation(180, 0,
					getPixelDensity(INNER_CIRCLE_DIMEN + 30),
					getPixelDensity(INNER_CIRCLE_DIMEN + 30));
			rotateAnim1.setDuration(350);
			mAppListLayout_bg_1.startAnimation(rotateAnim1);

			RotateAnimation rotateAnim2 = new RotateAnimation(-180, 0,
					getPixelDensity(OUTER_CIRCLE_DIMEN + 36),
					getPixelDensity(OUTER_CIRCLE_DIMEN + 36));
			rotateAnim2.setDuration(350);
			mAppListLayout_bg_2.startAnimation(rotateAnim2);
		}

		TranslateAnimation transAnim2 = new TranslateAnimation(0, 0, -300, 0);
		transAnim2.setDuration(350);

		AnimationSet set = new AnimationSet(true);

		TranslateAnimation shakeAnim = new TranslateAnimation(0,
				-getPixelDensity(5), 0, 0);
		set.setInterpolator(new CycleInterpolator(0.5f));
		shakeAnim.setDuration(400);

		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f);
		scaleAnim.setDuration(400);
		mButton.setPivotX(mButton.getWidth());
		mButton.setPivotY(mButton.getHeight() / 2);

		set.addAnimation(scaleAnim);
		set.addAnimation(shakeAnim);

	}

	private boolean isIgnoreApp(String pname) {
		for (String pkg : mIgnorAppList) {
			if (pkg.equals(pname)) {
				return true;
			}
		}

		if (pname.contains("service")) {
			return true;
		}

		return false;
	}

	private boolean isLaunchApplication(String pname, PackageManager pm) {
		// Checks if an application is launchable
		// Return true or false

		// Retrieve the Intent used to launch the desired application
		Intent intent = pm.getLaunchIntentForPackage(pname);

		if (intent != null)
			try {
				pm.getPackageInfo(pname, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {

			}

		return false;
	}

	/*
	 * 
	 * Animate out, when tap on circle
	 */
	private void outAnimation() {
		// The panel closes by rotating the inner ring and whichever of the icon or option layouts
		// is visible, for 600 ms. mOutAnimationListener on the second rotation finishes the swap.
		// Pivots use INNER + 20 and OUTER + 20 dp. A call made while an earlier close is still
		// animating hides the panel at once.
		if (!isHidingAnimation && mViewMode == VIEW_MODE_VERTICAL) {

			isHidingAnimation = true;

			if (isLeft_Align) {

				RotateAnimation rotateAnim1 = new RotateAnimation(0, -180,
						0, getPixelDensity(INNER_CIRCLE_DIMEN + 20));
				rotateAnim1.setDuration(600);
				mAppListLayout1.startAnimation(rotateAnim1);

				RotateAnimation rotateAnim2 = new RotateAnimation(0, 180, 0,
						getPixelDensity(OUTER_CIRCLE_DIMEN + 20));
				rotateAnim2.setDuration(600);

				// Only the visible layout gets the second rotation. The listener attached after
				// startAnimation still receives that rotation's end.
				if (mAppListLayout2.getVisibility() == View.VISIBLE) {
					mAppListLayout2.startAnimation(rotateAnim2);
				} else if (mContactOptionLayout.getVisibility() == View.VISIBLE) {
					mContactOptionLayout.startAnimation(rotateAnim2);
				}
				rotateAnim2
						.setAnimationListener(mOutAnimationListener);
			}

			else {
				RotateAnimation rotateAnim1 = new RotateAnimation(0, 180,
						getPixelDensity(INNER_CIRCLE_DIMEN + 20),
						getPixelDensity(INNER_CIRCLE_DIMEN + 20));
				rotateAnim1.setDuration(600);
				mAppListLayout1.startAnimation(rotateAnim1);

				RotateAnimation rotateAnim2 = new RotateAnimation(0, -180,
						getPixelDensity(OUTER_CIRCLE_DIMEN + 20),
						getPixelDensity(OUTER_CIRCLE_DIMEN + 20));
				rotateAnim2.setDuration(600);

				if (mAppListLayout2.getVisibility() == View.VISIBLE) {
					mAppListLayout2.startAnimation(rotateAnim2);
				} else if (mContactOptionLayout.getVisibility() == View.VISIBLE) {
					mContactOptionLayout.startAnimation(rotateAnim2);
				}

				rotateAnim2
						.setAnimationListener(mOutAnimationListener);
			}

			TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0,
					200);
			transAnim.setDuration(600);
			transAnim.setStartOffset(200);

		}
		// Already hiding or not in vertical mode: hide at once
		else {
			mButton.setVisibility(View.VISIBLE);
			mTotalLayout.setVisibility(View.GONE);
			isHidingAnimation = false;

		}

	}

	/**
	 * Starts the picker as a new task, passing the slot index as context_index.
	 */
	private void pickNewContact(int positon) {
		Intent pickContactIntent = new Intent(this, PickContactActivity.class);
		pickContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pickContactIntent.putExtra("context_index", positon);
		startActivity(pickContactIntent);
	}

	/**
	 * Promotes the service with a notification under a fixed id that opens IntroActivity when
	 * tapped. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
	 * STOP_FOREGROUND undoes this with stopForeground(true), which also removes the notification.
	 */
	@SuppressWarnings("deprecation")
	private void runAsForeground() {

		Intent notificationIntent = new Intent(this, IntroActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle("Edge Circle").setContentText("Service is running")
				.setContentIntent(pendingIntent).build();

		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Keeps only the red, green and blue parts of the chosen color and applies alpha 200 to the
	 * outer ring and 220 to the inner ring as MULTIPLY filters. Color.WHITE gives
	 * argb(200,255,255,255), which leaves the ring images' colors as they are. Any exception, such
	 * as a ring with no background, is dropped.
	 */
	private void setBackgroundColor(int color) {

		try {
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);

			int outerAlpha = 200;
			int innerAlpha = 220;

			int outerColor = Color.argb(outerAlpha, r, g, b);
			int innerColor = Color.argb(innerAlpha, r, g, b);

			mAppListLayout_bg_2.getBackground().setColorFilter(outerColor,
					PorterDuff.Mode.MULTIPLY);
			mAppListLayout_bg_1.getBackground().setColorFilter(innerColor,
					PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
		}

	}

	/**
	 * Must run after getView, because it walks the button lists that getView fills, and again
	 * after any re-inflation, because listeners belong to view objects. Calling it twice simply
	 * replaces each listener.
	 */
	private void setListener() {

		RelativeLayout trans = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_total_layout);
		trans.setOnTouchListener(mHideTouchListener);
		mTouchView.setOnTouchListener(mShowTouchListener);

		for (int i = 0; i < mCockTailAppIconButtons.size(); i++) {
			ImageButton imageButton = mCockTailAppIconButtons.get(i);

			imageButton.setOnClickListener(mAppItemClickListener);

		}

		for (int i = 0; i < mCockTailContactButtons.size(); i++) {
			ImageButton imageButton = mCockTailContactButtons.get(i);

			imageButton.setOnClickListener(mContactItemClickListener);

		}

		mContactOptionButtons.get(0).setOnClickListener(mPhoneClickListener);
		mContactOptionButtons.get(1).setOnClickListener(mMessageClickListener);
		mContactOptionButtons.get(2).setOnClickListener(mEmailClickListener);

		mSettingButton = (ImageButton) mTotalLayout
				.findViewById(R.id.window_settingButton);

		mSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(mContext, IntroActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				startActivity(i);

				outAnimation();

			}
		});

		// Back key presses reach this listener only while the panel root holds focus.
		mTotalLayout.setOnKeyListener(mKeyListener);
	}

	/**
	 * Uses the same slot-angle geometry as hideContactOptionAnimation, but moves the buttons
	 * outward: from the inner start point to the outer circle, growing from half size and fading
	 * in from alpha 0.1. No duration is set, so the animator's default duration applies.
	 */
	private void showContactOptionAnimation(View clickedView) {

		int bias = 160 / (MAX_CONTACT_NUMBER - 1);

		int positonIndex = -1;
		for (int i = 0; i < mCockTailContactButtons.size(); i++) {
			if (clickedView.equals(mCockTailContactButtons.get(i))) {
				positonIndex = i;

				break;
			}
		}

		if (positonIndex != -1) {
			int offSet = positonIndex * bias;
			int angle = 10 + offSet;
			if (angle < 30)
				angle = 30;
			if (angle > 150)
				angle = 150;

			double innerAngleRadius = angle / 180.0f * Math.PI;
			double outerAngleRadius = (angle + 20) / 180.0f * Math.PI;
			double centerAngleRadius = (angle - 20) / 180.0f * Math.PI;

			int innerStartCircleX = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
					.sin(innerAngleRadius));
			int innerStartCircleY = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
					.cos(innerAngleRadius));
			innerStartCircleX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerStartCircleX;
			innerStartCircleY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerStartCircleY;

			Log.d("Ralo", "start: " + innerStartCircleX + ", "
					+ innerStartCircleY);

			int innerEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(innerAngleRadius));
			int innerEndCircleCenterY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(innerAngleRadius));
			innerEndCircleCenterX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerEndCircleCenterX;
			innerEndCircleCenterY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- innerEndCircleCenterY;

			Log.d("Ralo", "center: " + innerEndCircleCenterX + ", "
					+ innerEndCircleCenterY);

			int outStartCircleX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(outerAngleRadius));
			int outStartCircleY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(outerAngleRadius));
			outStartCircleX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outStartCircleX;
			outStartCircleY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outStartCircleY;

			int outEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.sin(centerAngleRadius));
			int outEndCircleCenterY = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
					.cos(centerAngleRadius));
			outEndCircleCenterX = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outEndCircleCenterX;
			outEndCircleCenterY = getPixelDensity(OUTER_CIRCLE_DIMEN)
					- outEndCircleCenterY;

			if (isLeft_Align) {
				innerStartCircleX = (int) (getPixelDensity(INNER_CIRCLE_DIMEN) * Math
						.sin(innerAngleRadius));
				innerStartCircleX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				innerEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(innerAngleRadius));
				innerEndCircleCenterX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				outStartCircleX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(outerAngleRadius));
				outStartCircleX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

				outEndCircleCenterX = (int) (getPixelDensity(OUTER_CIRCLE_DIMEN) * Math
						.sin(centerAngleRadius));
				outEndCircleCenterX -= getPixelDensity(OUTER_CIRCLE_DIMEN / 8);

			}

			ObjectAnimator animator1 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), View.TRANSLATION_X,
					innerStartCircleX, innerEndCircleCenterX);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), View.TRANSLATION_Y,
					innerStartCircleY, innerEndCircleCenterY);
			ObjectAnimator animatorAlpha3 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), View.ALPHA, 0.1f, 1f);

			ObjectAnimator animator3 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), View.TRANSLATION_X,
					innerStartCircleX, outStartCircleX);
			ObjectAnimator animator4 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), View.TRANSLATION_Y,
					innerStartCircleY, outStartCircleY);

			ObjectAnimator animator5 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), View.TRANSLATION_X,
					innerStartCircleX, outEndCircleCenterX);
			ObjectAnimator animator6 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), View.TRANSLATION_Y,
					innerStartCircleY, outEndCircleCenterY);

			ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), View.ALPHA, 0.1f, 1f);

			ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), View.ALPHA, 0.1f, 1f);

			ObjectAnimator animatorScale01 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), "scaleX", 0.5f, 1.0f);
			ObjectAnimator animatorScale02 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(0), "scaleY", 0.5f, 1.0f);

			ObjectAnimator animatorScale11 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), "scaleX", 0.5f, 1.0f);
			ObjectAnimator animatorScale12 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(1), "scaleY", 0.5f, 1.0f);

			ObjectAnimator animatorScale21 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), "scaleX", 0.5f, 1.0f);
			ObjectAnimator animatorScale22 = ObjectAnimator.ofFloat(
					mContactOptionButtons.get(2), "scaleY", 0.5f, 1.0f);

			AnimatorSet animatorSet = new AnimatorSet();
			// Playing all animators together keeps the three buttons in step. Message moves
			// straight out, phone swings to plus 20 degrees and email to minus 20.
			animatorSet.playTogether(animator1,

			animator2,

			animator3,

			animator4,

			animator5,

			animator6,

			animatorAlpha1,

			animatorAlpha3,

			animatorAlpha2,

			animatorScale01,

			animatorScale02,

			animatorScale11,

			animatorScale12,

			animatorScale21, animatorScale22);

			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.start();

		}

	}

	/**
	 * Slot i maps to preference key "edge_contact_preference_" + i, button i, name view i and
	 * solid_img[i]. All of these must hold MAX_CONTACT_NUMBER entries. An exception leaves only
	 * its own slot as it was.
	 */
	private void updateContactList() {
		getPreferenceContact();

		for (int i = 0; i < MAX_CONTACT_NUMBER; i++) {
			try {

				String uriString = mPreferenceContact.get(i);
				if ("".equals(uriString)) {

					// An empty slot gets the contact tag, which makes the click listener open the
					// picker, and loses any old photo and label.
					mCockTailContactButtons.get(i).setTag("contact");

					mCockTailContactButtons.get(i).setImageBitmap(null);
					mContacName.get(i).setText("");

				} else {
					Uri uri = Uri.parse(uriString);
					String contactInfo = ContactHelper.getContactInfo(uri,
							getContentResolver());
					// The tag keeps the full info string so the action listeners can split out
					// numbers and emails. The label shows only the upper-cased first character. An
					// empty name makes charAt throw, which skips this slot.
					String name = contactInfo.split(";")[0]; // get first letters,
														// Capitalize

					String capitalize = name.toUpperCase();
					name = capitalize.charAt(0) + "";

					mCockTailContactButtons.get(i).setTag(contactInfo);

					// Asks for a circular photo the size of an icon with a radius of 18 dp, which
					// is ICON_CIRCLE_DIMEN / 2 - 2.
					Bitmap photo = ContactHelper.getContactPhoto(
							getContentResolver(), uri,
							getPixelDensity(ICON_CIRCLE_DIMEN),
							getPixelDensity(ICON_CIRCLE_DIMEN),
							getPixelDensity(ICON_CIRCLE_DIMEN / 2 - 2),
							ContactHelper.ICON_TYPE_CIRCLE);
					// A photo replaces the initial letter. Without a photo, the slot shows its
					// solid_img placeholder with the initial on top.
					if (photo != null) {
						mCockTailContactButtons.get(i).setImageBitmap(photo);
						mContacName.get(i).setText("");
					} else {

						mCockTailContactButtons.get(i).setImageResource(
								solid_img[i]);

						mContacName.get(i).setText(name);
					}

				}

			} catch (Exception e) {

			}
		}

	}

	// Rebuild the panel after the handler side has changed
	private void updateTotalLayoutDirection() {

		// These fields must point into the newly inflated panel before getView runs, since getView
		// adds icons to mAppListLayout2.
		mAppListLayout1 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_1);
		mAppListLayout2 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_2);

		mAppListLayout_bg_1 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_1_bg);
		mAppListLayout_bg_2 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_2_bg);

		mContactOptionLayout = (RelativeLayout) mTotalLayout
				.findViewById(R.id.contact_action_layout);

		// Reuses the app list already held in mPreferenceApps, while updateContactList reads the
		// contacts again.
		getView();
		setListener();
		updateContactList();

		// Adds both windows back, which onStartCommand removed before re-inflating.
		updateWindow();

		setBackgroundColor(mPreferences.getInt("circle_color", Color.WHITE));

	}

	/**
	 * Adds the panel first and then the handle, in the same order as onCreate. It hides the panel
	 * so the rebuilt overlay starts closed. setListener runs again here, which only replaces the
	 * listeners set just before.
	 */
	private void updateWindow() {
		// Add window
		mWindowManager.addView(mTotalLayout, mWindowTaskParams);

		mWindowManager.addView(mTouchView, mWindowTouchParams);

		mTotalLayout.requestFocus();
		mTotalLayout.setFocusableInTouchMode(true);
		mTotalLayout.setVisibility(View.GONE);

		setListener();

	}

	/**
	 * Layout ids for the contact buttons and their name labels, one per slot, so each array needs
	 * MAX_CONTACT_NUMBER entries.
	 */
	private int[] plus_btn_bg_id = { R.id.contact_1, R.id.contact_2,
			R.id.contact_3, R.id.contact_4, R.id.contact_5 };
	private int[] plus_btn_name_id = { R.id.name_1, R.id.name_2,
			R.id.name_3, R.id.name_4, R.id.name_5 };

	/**
	 * Returns a copy of the bitmap clipped to a circle of the given radius, centred at half width
	 * and half height. For a 110 px icon and a 46 px radius, everything farther than 46 px from
	 * (55, 55) becomes transparent.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap, float radius) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so pixels outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius,
				paint);
		// SRC_IN keeps the source bitmap only where the circle was drawn. The circle's gray color
		// serves just as a coverage mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;

	}

	/**
	 * Order matters here: windows are added before the sub-layouts are looked up, getPreferenceApp
	 * runs before getView reads mPreferenceApps, and updateContactList runs after getView has
	 * filled the slot lists. The handle side, color and vertical offset come from preferences.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Ralo", "Global Service starts");
		mContext = this;
		mLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		/*
		 * Handler
		 */
		mTouchView = new RelativeLayout(mContext);

		// The touch window is 12 dp wide, while the visible strip inside it is 6 dp. The strip is
		// aligned to the screen edge below, so the extra width catches touches next to it.
		RelativeLayout.LayoutParams touchViewParams = new RelativeLayout.LayoutParams(
				getPixelDensity(12), getPixelDensity(80));
		mTouchView.setLayoutParams(touchViewParams);

		mButton = new ImageView(mContext);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getPixelDensity(6), getPixelDensity(80));
		mButton.setBackgroundResource(R.drawable.handler_right);

		mTouchView.addView(mButton);
		mTouchView.setClipChildren(false);

		mTouchView.setBackgroundColor(Color.TRANSPARENT);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// TYPE_PHONE draws above apps. FLAG_NOT_FOCUSABLE keeps key input with the windows beneath
		// the handle.
		mWindowTouchParams = new WindowManager.LayoutParams(
				getPixelDensity(12), getPixelDensity(80),

				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mPreferences = mContext.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		mWindowTaskParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Plain assignment replaces the flags given above, so the panel window can take focus and
		// receive the back key.
		mWindowTaskParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		int handlerColor = mPreferences.getInt("handler_color", Color.WHITE);
		// With TOP gravity, handlerPos is the handle's pixel offset from the top of the screen.
		int handlerPos = mPreferences.getInt("handler_pos", 0);
		isLeft_Align = mPreferences.getBoolean("hander_direction_left", false);

		Log.d("Ralo", "onCreate is Left: " + isLeft_Align);
		if (isLeft_Align) {
			mTotalLayout = mLayoutInflater.inflate(R.layout.window_list_left,
					null);

			mWindowTouchParams.gravity = Gravity.TOP | Gravity.LEFT;
			mWindowTaskParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mButton.setBackgroundResource(R.drawable.handler_left);

		} else {
			mTotalLayout = mLayoutInflater.inflate(R.layout.window_list_right,
					null);
			mWindowTouchParams.gravity = Gravity.TOP | Gravity.RIGHT;
			mWindowTaskParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mButton.setBackgroundResource(R.drawable.handler_right);

		}

		mButton.setLayoutParams(layoutParams);
		// MULTIPLY tints the handle image with the saved color. White leaves it unchanged.
		mButton.getBackground().setColorFilter(handlerColor, PorterDuff.Mode.MULTIPLY);

		mWindowTouchParams.y = handlerPos;

		mTotalLayout.requestFocus();
		mTotalLayout.setFocusableInTouchMode(true);
		mTotalLayout.setVisibility(View.GONE);

		// The panel window is added hidden, so only the handle shows after start.
		mWindowManager.addView(mTotalLayout, mWindowTaskParams);

		mWindowManager.addView(mTouchView, mWindowTouchParams);
		mTouchView.setVisibility(View.VISIBLE);

		mViewMode = VIEW_MODE_VERTICAL;

		mAppListLayout1 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_1);

		mAppListLayout2 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_2);

		mAppListLayout_bg_1 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_1_bg);
		mAppListLayout_bg_2 = (RelativeLayout) mTotalLayout
				.findViewById(R.id.window_app_list_layout_2_bg);
		mContactOptionLayout = (RelativeLayout) mTotalLayout
				.findViewById(R.id.contact_action_layout);

		// Needs the ring background layouts looked up just above.
		setBackgroundColor(mPreferences.getInt("circle_color", Color.WHITE));

		getPreferenceApp();
		getPreferenceContact();

		getView();
		setListener();

		updateContactList();

	}

	@Override
	public void onDestroy() {

		if (mWindowManager != null) {
			if (mTouchView != null) {
				mWindowManager.removeView(mTouchView);
			}
			if (mTotalLayout != null) {

				mWindowManager.removeView(mTotalLayout);
			}
		}

		super.onDestroy();
	}

	/**
	 * Each call runs at most one command. Any exception, including the NullPointerException from a
	 * null intent when the system restarts the service, is only printed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.d("Ralo", "- onStartComand- ");
			int command = intent.getIntExtra(mCommand, 0);

			if (command == UPDATE_CONTACT) {
				Log.d("Ralo", "on Start command");
				updateContactList();
			} else if (command == START_FOREGROUND) {
				runAsForeground();
			} else if (command == STOP_FOREGROUND) {
				stopForeground(true);
			} else if (command == UPDATE_APP) {
				// Reloads the shortcut list and rebuilds the icons on the existing panel. Because
				// getView also re-finds the contact buttons, setListener must follow.
				getPreferenceApp();
				getView();
				setListener();
			} else if (command == UPDATE_CIRCLE_COLOR) {
				// Both this branch and UPDATE_POSITION re-check the side and either rebuild the
				// overlay or just move the handle. This branch then also re-applies the handle and
				// ring colors.
				mViewMode = VIEW_MODE_VERTICAL;
				mPreferences = mContext.getSharedPreferences(getPackageName(),
						Context.MODE_PRIVATE);
				int position = mPreferences.getInt("handler_pos", 0);

				boolean preLeftAlign = mPreferences.getBoolean(
						"hander_direction_left", false);

				Log.d("Ralo", "is Left - onStart: " + preLeftAlign);
				// A side change needs a new layout. Both windows are removed, and the strip is
				// detached from mTouchView before the inflated panel and the handle are rebuilt.
				if (preLeftAlign != isLeft_Align) {

					mWindowManager.removeView(mTotalLayout);
					mTouchView.removeAllViews();
					mWindowManager.removeView(mTouchView);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							getPixelDensity(6), getPixelDensity(80));

					Log.d("Ralo", "update layout - onStart: " + isLeft_Align);
					isLeft_Align = preLeftAlign;
					if (isLeft_Align) {
						mTotalLayout = mLayoutInflater.inflate(
								R.layout.window_list_left, null);
						// Only the handle window's gravity changes. The panel window keeps its
						// MATCH_PARENT params.
						mWindowTouchParams.gravity = Gravity.LEFT | Gravity.TOP;
						layoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						mButton.setBackgroundResource(R.drawable.handler_left);
					} else {
						mTotalLayout = mLayoutInflater.inflate(
								R.layout.window_list_right, null);
						mWindowTouchParams.gravity = Gravity.RIGHT
								| Gravity.TOP;
						layoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						mButton.setBackgroundResource(R.drawable.handler_right);
					}

					mButton.setLayoutParams(layoutParams);
					mTouchView.addView(mButton);
					// Rebinds the sub-layouts, rebuilds the buttons, contacts and listeners, and
					// adds both windows back.
					updateTotalLayoutDirection();

				} else {
					// Same side: only the vertical offset changes, applied to the live handle
					// window.
					mWindowTouchParams.y = position;
					mWindowManager.updateViewLayout(mTouchView,
							mWindowTouchParams);
				}

				// Applies the colors after a possible rebuild, so a newly inflated panel also gets
				// them.
				int handlerColor = mPreferences.getInt(
						"handler_color", Color.WHITE);
				mButton.getBackground().setColorFilter(handlerColor,
						PorterDuff.Mode.MULTIPLY);
				setBackgroundColor(mPreferences.getInt(
						"circle_color", Color.WHITE));
			} else if (command == UPDATE_POSITION) {

				// Same side logic as UPDATE_CIRCLE_COLOR, without re-applying colors.
				mViewMode = VIEW_MODE_VERTICAL;
				mPreferences = mContext.getSharedPreferences(getPackageName(),
						Context.MODE_PRIVATE);
				int position = mPreferences.getInt("handler_pos", 0);

				boolean preLeftAlign = mPreferences.getBoolean(
						"hander_direction_left", false);

				Log.d("Ralo", "is Left - onStart: " + preLeftAlign);
				if (preLeftAlign != isLeft_Align) {

					mWindowManager.removeView(mTotalLayout);

					mTouchView.removeAllViews();
					mWindowManager.removeView(mTouchView);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							getPixelDensity(6), getPixelDensity(80));

					Log.d("Ralo", "update layout - onStart: " + isLeft_Align);
					isLeft_Align = preLeftAlign;
					if (isLeft_Align) {
						mTotalLayout = mLayoutInflater.inflate(
								R.layout.window_list_left, null);
						mWindowTouchParams.gravity = Gravity.LEFT | Gravity.TOP;
						layoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						mButton.setBackgroundResource(R.drawable.handler_left);
					} else {
						mTotalLayout = mLayoutInflater.inflate(
								R.layout.window_list_right, null);
						mWindowTouchParams.gravity = Gravity.RIGHT
								| Gravity.TOP;
						layoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						mButton.setBackgroundResource(R.drawable.handler_right);
					}

					mButton.setLayoutParams(layoutParams);
					mTouchView.addView(mButton);
					updateTotalLayoutDirection();
				} else {
					mWindowTouchParams.y = position;
					mWindowManager.updateViewLayout(mTouchView,
							mWindowTouchParams);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The default return asks the system to recreate the service after it is killed. A restart
		// like that can deliver a null intent, which the catch above absorbs.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * When the app's task is removed, schedules a one-shot start of this service one second later
	 * on the elapsed-realtime clock. The pending intent uses request code 1.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		PendingIntent restartServicePendingIntent = PendingIntent.getService(
				getApplicationContext(), 1, restartServiceIntent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);

		super.onTaskRemoved(rootIntent);
	}
}
