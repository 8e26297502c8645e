package com.welmeza.DEFi_Super.android;

/**
 * Ends the worker and supervision threads a test started, so that none runs into the next test,
 * and resets the statics they share.
 */
final class Workers {
    static void stop() throws InterruptedException {
        DEFihomeService.keepRunning = false;
        Superviser.running = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && runsAppCode(thread)) {
                // The threads swallow interrupts, so each one only cuts a sleep short.
                while (thread.isAlive()) {
                    thread.interrupt();
                    thread.join(20);
                }
            }
        }
        DEFihomeService.keepRunning = true;
        DEFihomeService.lastAliveTime = 0;
        Superviser.lastAliveTime = 0;
        Superviser.alarmScheduled = false;
    }

    static int homeWorkers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(DEFihomeService.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static boolean runsAppCode(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith(Workers.class.getPackage().getName())) {
                return true;
            }
        }
        return false;
    }
}
