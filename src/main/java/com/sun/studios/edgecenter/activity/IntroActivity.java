/*
 * Settings screen that loads its values from the app's private SharedPreferences into switches,
 * radio buttons, a text field and two color swatches, saves each change back, and signals
 * onTouchService through startService with an "update_service" extra. The gesture switch starts or
 * stops the service. Outside foreground mode it also runs a repeating one-minute alarm that starts
 * the service again, and the foreground switch swaps between that alarm and START_FOREGROUND.
 * mGlobalService is one shared intent whose extra carries over between calls. The typed position
 * and picked colors are stored only by the Done button, which then sends UPDATE_CIRCLE_COLOR and
 * closes the screen.
 */
package com.sun.studios.edgecenter.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.service.onTouchService;
import com.sun.studios.edgecenter.util.ColorPickerDialog;

import java.util.Date;

public class IntroActivity extends Activity {

	private Button                      mDoneBtn;
    private Switch                      mCheckBox;
	private Switch                      mFgCheckbox;
	private Switch                      mGuestureCheckbox;
    private RadioButton                 mLeft;
    private RadioButton                 mRight;
    private RadioGroup                  mRadioGroup;
    private RelativeLayout              mCircleColorLayout;
    private RelativeLayout              mHandlerColorLayout;
    private View                        mCircleColorView;
    private View                        mHandlerColorView;
	private Button                      mContacts;
	private Button                      mApplication;
    private EditText                    mHandlerEditext;

    private SharedPreferences           mPreferences;

	/**
	 * One Intent object reused for starting and stopping onTouchService from the switches and the
	 * Done button; each putExtra replaces the "update_service" value and the value stays on the
	 * object, so a later startService resends whatever was put last.
	 */
	Intent                              mGlobalService;
	/**
	 * Mirrors of the saved "guesture_enable" and "is run in foreground" flags; both are loaded in
	 * onCreate and updated by their switches before the listeners consult them.
	 */
	boolean                             isGuestureEnable = false;
	boolean                             isRunOnForeground = false;

    /**
     * ARGB colors defaulting to opaque white; a MULTIPLY filter with white leaves the swatch
     * background as drawn.
     */
    private int                         mCircleColor = 0xFFFFFFFF;
    private int                         mHandlerColor = 0xFFFFFFFF;

    /**
     * Values for mPickerType, which tells the single color callback which swatch a picked color
     * belongs to.
     */
    private int                         COLOR_PICKER_TYPE_CIRLE = 0;
    private int                         COLOR_PICKER_TYPE_HANDLER = 1;
    private int                         mPickerType = COLOR_PICKER_TYPE_CIRLE;


    /**
     * Applies the picked color to whichever swatch mPickerType names, updating only the field and
     * the swatch tint; nothing is written to preferences until the Done button calls
     * updateCircleColor.
     */
    private final ColorPickerDialog.OnColorSelectedListener mOnColorSelectedListener = new ColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            if (mPickerType == COLOR_PICKER_TYPE_CIRLE){
                mCircleColor = color;
                mCircleColorView.getBackground().setColorFilter(mCircleColor, PorterDuff.Mode.MULTIPLY);
            }
            else {
                mHandlerColor = color;
                mHandlerColorView.getBackground().setColorFilter(mHandlerColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    };

    private final View.OnClickListener mColorLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The type must be set before the dialog opens, because the shared callback reads it
            // when a color is chosen.
            mPickerType = COLOR_PICKER_TYPE_CIRLE;
            showColorPickerTool(mCircleColor);
        }
    };

	private final View.OnClickListener mApplicationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startSettingAppActivity();
		}
	};

	private final View.OnClickListener mContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startSettingContactActivity();
		}
	};

    private final View.OnClickListener mHandlerLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPickerType = COLOR_PICKER_TYPE_HANDLER;
            showColorPickerTool(mHandlerColor);
        }
    };

	private final CompoundButton.OnCheckedChangeListener mFgCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag and preference are updated first, since startScheduleAlarm below returns
			// without scheduling while isRunOnForeground is true.
			isRunOnForeground = isChecked;
            mPreferences.edit().putBoolean("is run in foreground",isChecked).commit();
			// With gestures off only the preference changes; the service hears nothing until the
			// gesture switch starts it.
			if (isGuestureEnable){
				if (isRunOnForeground){
					// Foreground mode replaces the minute alarm: cancel it and ask for
					// START_FOREGROUND; leaving foreground mode restores the alarm and sends
					// STOP_FOREGROUND.
					cancelScheduleAlarm();
					mGlobalService.putExtra("update_service",onTouchService.START_FOREGROUND);
				}
				else {
					startScheduleAlarm();
					mGlobalService.putExtra("update_service",onTouchService.STOP_FOREGROUND);
				}
				startService(mGlobalService);
			}
		}
	};

    /**
     * Attached in setListener, after onCreate checks the saved radio button. The initial restore
     * therefore does not send UPDATE_POSITION.
     */
    private final RadioGroup.OnCheckedChangeListener mChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id matching neither button stores nothing but still sends UPDATE_POSITION. The
            // key spelling must match the read in onCreate.
            if (checkedId == R.id.radio_left_handler){
                mPreferences.edit().putBoolean("hander_direction_left",true).commit();
            }
            else if (checkedId == R.id.radio_right_handler){
                mPreferences.edit().putBoolean("hander_direction_left",false).commit();
            }

            updateServiceLayout();

        }
    };

	/**
	 * Rebuilds the PendingIntent exactly as startScheduleAlarm does (same service class, request
	 * code 0, no flags); AlarmManager cancels by matching that PendingIntent, so any change to the
	 * intent or request code must be made in both methods.
	 */
	private void cancelScheduleAlarm() {
		Intent intent = new Intent(this, onTouchService.class);
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(alarmIntent);
	}

    /**
     * Must run after onCreate has looked up every view these fields hold, otherwise the setters
     * are called on null. Running it last also keeps the restore steps from firing the radio and
     * foreground listeners.
     */
    private void setListener() {
        mContacts.setOnClickListener(mContactClickListener);
        mApplication.setOnClickListener(mApplicationClickListener);
        mRadioGroup.setOnCheckedChangeListener(mChangeListener);
        mCircleColorLayout.setOnClickListener(mColorLayoutClickListener);
        mHandlerColorLayout.setOnClickListener(mHandlerLayoutClickListener);
        mFgCheckbox.setOnCheckedChangeListener(mFgCheckBoxChangeListener);
    }

    /**
     * currentChoice is the color the dialog starts from; callers set mPickerType first.
     */
    private void showColorPickerTool(int currentChoice) {
        ColorPickerDialog dialog = new ColorPickerDialog(this, currentChoice);
        dialog.addOnColorSelectedListener(mOnColorSelectedListener);
        dialog.show();
    }

	/**
	 * Schedules a wakeup alarm that first fires now and then every 60 * 1000 = 60,000 ms, each
	 * time starting onTouchService with a plain intent that carries no update_service extra; does
	 * nothing in foreground mode.
	 */
	private void startScheduleAlarm() {
		if (!isRunOnForeground){
			Intent intent = new Intent(this, onTouchService.class);
			PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime(), 60 * 1000,alarmIntent);
		}
	}

	private void startSettingAppActivity() {
		Intent intent = new Intent(this,SettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startSettingContactActivity(){
		Intent intent = new Intent(this,SettingContactActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    /**
     * Persists both colors with two separate commits; called only from the Done button, just
     * before UPDATE_CIRCLE_COLOR is sent.
     */
    private void updateCircleColor(){
        mPreferences.edit().putInt("handler_color",mHandlerColor).commit();
        mPreferences.edit().putInt("circle_color",mCircleColor).commit();
    }

    /**
     * Uses a fresh intent rather than mGlobalService, so the shared intent's update_service extra
     * is left as it was.
     */
    private void updateServiceLayout() {
        Intent intent = new Intent(this,onTouchService.class);
        intent.putExtra("update_service", onTouchService.UPDATE_POSITION);
        startService(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Toast.makeText(this,"released by (GL) releaser @mobilism.org", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout_s);

        // Same private preferences file, named after the package, that MainActivity opens.
        mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		mHandlerEditext = (EditText)findViewById(R.id.edit_text);
		// The saved handler position, default 0, is shown as text; Done parses it back.
		int pos = mPreferences.getInt("handler_pos", 0);
		mHandlerEditext.setText(pos+"");
		mFgCheckbox = (Switch)findViewById(R.id.run_in_fg_box);

		mCheckBox = (Switch)findViewById(R.id.check_box);
		boolean timeFormat = mPreferences.getBoolean("time_format", false);
		mCheckBox.setChecked(timeFormat);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.edit().putBoolean("time_format",isChecked).commit();
			}
		});

		mGuestureCheckbox = (Switch)findViewById(R.id.gesture_checkbox);
		isGuestureEnable = mPreferences.getBoolean("guesture_enable", false);
		isRunOnForeground = mPreferences.getBoolean("is run in foreground", false);
        // Restored before any listener is attached to mFgCheckbox, so this neither sends
        // START_FOREGROUND nor touches the alarm.
        mFgCheckbox.setChecked(isRunOnForeground);

		mGlobalService = new Intent(this,onTouchService.class);
		// Attached before setChecked below, so restoring the saved state goes through this
		// listener.
		mGuestureCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.edit().putBoolean("guesture_enable", isChecked).commit();
				isGuestureEnable  = isChecked;
				if (isChecked){
					// START_FOREGROUND is only put on when running in foreground. Otherwise whatever
					// update_service value the shared intent already carries is sent.
					if (isRunOnForeground){
						mGlobalService.putExtra("update_service",onTouchService.START_FOREGROUND);
					}
					// The service is started before the alarm; startScheduleAlarm adds the minute
					// alarm only when not in foreground mode.
					startService(mGlobalService);
					startScheduleAlarm();
					
				}
				else {
					// Stopping also cancels the alarm, which would otherwise start the service
					// again within a minute.
					stopService(mGlobalService);
					cancelScheduleAlarm();
					Log.d("Hoa","stop service!");
				}
			}
		});
		// setChecked calls the listener only when it changes the switch's state; if the saved
		// value is true and the switch starts unchecked, this starts the service and alarm again
		// each time the screen is created.
		mGuestureCheckbox.setChecked(isGuestureEnable);
		
		mDoneBtn = (Button) findViewById(R.id.bt_done);
		mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens only while gestures are enabled; otherwise position and color
                // edits are not stored and the screen just closes.
                if (isGuestureEnable){
                    // Empty or non-numeric text keeps the saved position.
                    try {
                        // For example "120" stores 120 and "-5" stores -5, while "99999999999"
                        // overflows int and throws, so the old value is kept just as it is for
                        // empty text.
                        int val = Integer.parseInt(mHandlerEditext.getText().toString());
                        mPreferences.edit().putInt("handler_pos", val).commit();
                    } catch (NumberFormatException e) {
                    }
                    updateCircleColor();
                    // Overwrites the shared intent's extra, so UPDATE_CIRCLE_COLOR is now the
                    // value any later startService with mGlobalService would resend.
                    mGlobalService.putExtra("update_service",onTouchService.UPDATE_CIRCLE_COLOR);
                    startService(mGlobalService);
                }
                finish();
            }
        });

		mContacts = (Button)findViewById(R.id.bt_setting_contact);
		mApplication = (Button)findViewById(R.id.bt_setting_app);
        mCircleColorLayout = (RelativeLayout)findViewById(R.id.circle_color_layout);
        mCircleColorView = findViewById(R.id.circle_color);
        mHandlerColorLayout = (RelativeLayout)findViewById(R.id.handler_color_layout);
        mHandlerColorView = findViewById(R.id.handler_color);
        mLeft = (RadioButton)findViewById(R.id.radio_left_handler);
        mRight = (RadioButton)findViewById(R.id.radio_right_handler);
        mRadioGroup = (RadioGroup)findViewById(R.id.handler_direction_group);

        // Defaults to false, so with no saved value the right button is checked.
        boolean check = mPreferences.getBoolean("hander_direction_left", false);
        if (check){
            mLeft.setChecked(true);
        }
        else {
            mRight.setChecked(true);
        }

        // The fields take the saved colors, defaulting to opaque white, before the swatches are
        // tinted; the picker later starts from these values.
        mCircleColor = mPreferences.getInt("circle_color", 0xFFFFFFFF);
        mHandlerColor = mPreferences.getInt("handler_color", 0xFFFFFFFF);
        mCircleColorView.getBackground().setColorFilter(mCircleColor, PorterDuff.Mode.MULTIPLY);
        mHandlerColorView.getBackground().setColorFilter(mHandlerColor, PorterDuff.Mode.MULTIPLY);

        setListener();

	}
}
