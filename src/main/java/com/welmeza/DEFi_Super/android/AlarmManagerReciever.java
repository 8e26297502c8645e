package com.welmeza.DEFi_Super.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Each alarm fires once, so every receipt schedules the next one, 30 seconds later.
 */
public class AlarmManagerReciever extends BroadcastReceiver {

    private Context context;

    // 判斷service是否啟動
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if (serviceClass.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        final Bundle data = intent.getExtras();
        // Without extras nothing is checked, but scheduleNext still runs so the chain continues.
        if (data != null && data.get("msg").equals("RegularCheck")) {
            String supervisor;
            if (!isServiceRunning(Superviser.class)){
                Intent serviceIntent = new Intent(context, Superviser.class);
                // From API 26 a background start needs startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
                supervisor = "superviser";
            } else {
                try {
                    // 30000*3 is 90 s. A running instance whose alive time is older than that is
                    // stopped, and a later tick finds it not running and starts it again.
                    if (new Date().getTime() - Superviser.lastAliveTime >= 30000*3){
                        Superviser.running = false;
                        Intent serviceIntent = new Intent(this.context, Superviser.class);
                        this.context.stopService(serviceIntent);
                    }
                } catch (Exception e){}
                supervisor = "superviser_running";
            }
            Log.d("call", supervisor);
        }

        // Runs on every receipt, whatever happened above.
        scheduleNext();
    }

    private void scheduleNext() {
        //------ Schedule next event -----
        Intent intent = new Intent(this.context, AlarmManagerReciever.class);
        intent.putExtra("msg", "RegularCheck");
        // 放在Extra裡的名稱是msg，內容是字串 "RegularCheck"

        int id = 3; // 若Intent內容相同的話，可透過requestCode來區隔
        // 參數4 : 可設為 PendingIntent.FLAG_UPDATE_CURRENT
        PendingIntent pd = PendingIntent.getBroadcast(this.context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 設定執行的Callback時間為 三十秒後。
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 30);

        // 取得系統的AlarmManager服務
        AlarmManager am = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set() is inexact, so setExact keeps the 30-second spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pd);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pd);
        }
        Log.d("RegularCheck", "preorder");
    }
}
