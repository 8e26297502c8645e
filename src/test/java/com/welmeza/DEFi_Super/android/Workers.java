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
            if (thread != Thread.currentThread() && runs(thread, Workers.class.getPackage().getName())) {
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
            if (runs(thread, DEFihomeService.class.getName() + "$")) {
                count++;
            }
        }
        return count;
    }

    private static boolean runs(Thread thread, String classPrefix) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith(classPrefix)) {
                return true;
            }
        }
        return false;
    }
}
