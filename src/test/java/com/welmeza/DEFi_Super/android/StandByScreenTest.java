package com.welmeza.DEFi_Super.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandByScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopWorkers() throws InterruptedException {
        Workers.stop();
    }

    /** The README's start command: opens the launcher screen as Android does from the manifest. */
    @Test
    public void launcherOpensTheScreenWithTheSavedList() {
        app.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE).edit().putString("Target", "PH\nDM super").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        StandByScreen screen = Robolectric.buildActivity(StandByScreen.class, launch).setup().get();

        EditText target = screen.findViewById(R.id.Target);
        Button save = screen.findViewById(R.id.SaveButton);
        TextView version = screen.findViewById(R.id.Version);
        System.out.println("Launcher screen: Target=[" + target.getText() + "] SaveButton=[" + save.getText()
                + "] Version=[" + version.getText() + "]");
        assertEquals("PH\nDM super", target.getText().toString());
        assertEquals("PH\nDM super", DEFihomeService.targets);
        assertEquals("Save", save.getText().toString());
        assertEquals("Version 1.0", version.getText().toString());
        assertNotEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(app.getPackageName(), DEFihomeService.packageContext.getPackageName());

        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        assertEquals(DEFihomeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void saveButtonStoresTheListButALongPressDoesNot() {
        StandByScreen screen = Robolectric.buildActivity(StandByScreen.class).setup().get();
        EditText target = screen.findViewById(R.id.Target);
        Button save = screen.findViewById(R.id.SaveButton);
        SharedPreferences prefs = app.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE);
        target.setText("PH\nEM super");

        assertTrue(save.performLongClick());
        assertFalse(prefs.contains("Target"));
        assertEquals("", DEFihomeService.targets);

        save.performClick();
        assertEquals("PH\nEM super", prefs.getString("Target", null));
        assertEquals("PH\nEM super", DEFihomeService.targets);
    }
}
