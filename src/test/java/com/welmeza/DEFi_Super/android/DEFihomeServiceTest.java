package com.welmeza.DEFi_Super.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DEFihomeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void saveTargets() {
        app.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE).edit().putString("Target", "PH\r\nDM super\nnobody").commit();
    }

    @After
    public void stopWorkers() throws InterruptedException {
        Workers.stop();
    }

    @Test
    public void runsInTheForegroundWithItsLocksAndOneWorker() {
        ServiceController<DEFihomeService> controller = Robolectric.buildService(DEFihomeService.class).create();
        DEFihomeService service = controller.get();

        assertEquals(1523, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("1523", notification.getChannelId());
        assertEquals("Service running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.service_icon, notification.getSmallIcon().getResId());
        assertTrue(DEFihomeService.wakeLock.isHeld());
        assertTrue(DEFihomeService.wifiLock.isHeld());
        assertEquals("PH\r\nDM super\nnobody", DEFihomeService.targets);
        assertEquals(1, Workers.homeWorkers());

        controller.startCommand(0, 2);
        assertEquals(1, Workers.homeWorkers());

        // A plain stop keeps the process; the service created next must run its worker's loop.
        controller.destroy();
        assertFalse(DEFihomeService.keepRunning);
        controller = Robolectric.buildService(DEFihomeService.class).create();
        service = controller.get();
        assertTrue(DEFihomeService.keepRunning);

        Superviser.alarmScheduled = true;
        controller.destroy();
        assertFalse(DEFihomeService.keepRunning);
        assertNull(DEFihomeService.wakeLock);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(Superviser.alarmScheduled);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test(timeout = 150_000)
    public void workerStartsTheSuperviserTheTargetsAndTheSiblings() throws InterruptedException {
        Robolectric.buildService(DEFihomeService.class).create();
        // The worker waits about 63 s before its first checks.
        while (ShadowLog.getLogsForTag("LoopInterval").isEmpty()) {
            Thread.sleep(500);
        }

        List<ComponentName> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent());
        }
        assertEquals(new ComponentName(app, Superviser.class), started.get(0));
        assertEquals(new ComponentName("com.welmeza.wifiworks_PH.android",
                "com.welmeza.wifiworks_PH.android.DEFihomeService"), started.get(1));
        assertEquals(new ComponentName("com.welmeza.dm.android", "com.welmeza.dm.android.Superviser"), started.get(2));
        // The siblings' starts reuse one intent, which Robolectric records as is: all 17 show the last.
        assertEquals(new ComponentName("com.welmeza.shang_hong.android", "com.welmeza.shang_hong.android.Superviser"),
                started.get(3));
        assertEquals(3 + 17, started.size());
        assertEquals(1, ShadowLog.getLogsForTag("Call_DEFihomeError").size());
    }
}
