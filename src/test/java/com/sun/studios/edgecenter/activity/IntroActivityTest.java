package com.sun.studios.edgecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.sun.studios.edge_center_control.R;

import edgecenter.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(SandboxRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherStartsTheSettingsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        assertEquals("0", ((EditText) activity.findViewById(R.id.edit_text)).getText().toString());
        assertNotNull((Switch) activity.findViewById(R.id.gesture_checkbox));
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.radio_right_handler)).isChecked());
    }
}
