package com.welmeza.DEFi_Super.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerRecieverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent regularCheck() {
        return new Intent().putExtra("msg", "RegularCheck");
    }

    /** The check armed 30 s on, to the receiver, with request code 3. */
    private void assertNextCheckArmed(long start) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(start + 30_000, alarm.triggerAtTime, 2000);
        assertEquals(3, shadowOf(alarm.operation).getRequestCode());
        assertEquals("RegularCheck", shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));
        assertEquals(AlarmManagerReciever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void regularCheckStartsTheSuperviserAndArmsTheNext() {
        long start = System.currentTimeMillis();
        new AlarmManagerReciever().onReceive(app, regularCheck());

        assertEquals(Superviser.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNextCheckArmed(start);
    }

    @Test
    public void staleSuperviserIsStoppedAndNoExtrasOnlyReArms() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, Superviser.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        Superviser.lastAliveTime = System.currentTimeMillis() - 90_000;
        long start = System.currentTimeMillis();

        new AlarmManagerReciever().onReceive(app, regularCheck());
        assertFalse(Superviser.running);
        assertEquals(Superviser.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertNextCheckArmed(start);

        new AlarmManagerReciever().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        assertNextCheckArmed(start);
    }
}
