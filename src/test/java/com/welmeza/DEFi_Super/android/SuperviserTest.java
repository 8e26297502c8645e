package com.welmeza.DEFi_Super.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuperviserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopWorkers() throws InterruptedException {
        Workers.stop();
    }

    /** Waits for the supervision thread to arm the alarm with this request code. */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (int i = 0; i < 200; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                    return alarm;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no alarm with request code " + requestCode);
    }

    private static void assertRegularCheck(ShadowAlarmManager.ScheduledAlarm alarm, long start, int seconds) {
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isBroadcast());
        assertEquals(AlarmManagerReciever.class.getName(), pending.getSavedIntent().getComponent().getClassName());
        assertEquals("RegularCheck", pending.getSavedIntent().getStringExtra("msg"));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(start + seconds * 1000L, alarm.triggerAtTime, 2000);
    }

    @Test
    public void startsTheHomeServiceAndReArmsTheCheck() throws InterruptedException {
        DEFihomeService.lastAliveTime = System.currentTimeMillis();
        long start = System.currentTimeMillis();
        Superviser superviser = Robolectric.buildService(Superviser.class).create().startCommand(0, 1).get();

        Notification notification = shadowOf(superviser).getLastForegroundNotification();
        assertEquals("1119", notification.getChannelId());
        // After a start request the thread waits 3 s before its checks.
        assertRegularCheck(alarm(2), start + 3000, 45);
        Intent home = shadowOf(app).getNextStartedService();
        assertEquals(DEFihomeService.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(DEFihomeService.keepRunning);
    }

    @Test
    public void stopsAHomeServiceThatHasNotReported() throws InterruptedException {
        long start = System.currentTimeMillis();
        Robolectric.buildService(Superviser.class).create().startCommand(0, 1);

        assertRegularCheck(alarm(1), start + 3000, 10);
        alarm(2);
        assertEquals(DEFihomeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(DEFihomeService.keepRunning);
        assertTrue(Superviser.alarmScheduled);
    }
}
