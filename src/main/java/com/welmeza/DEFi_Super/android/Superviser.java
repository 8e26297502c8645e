/*
 * A foreground Android service that keeps DEFihomeService running and stops it when it stops
 * reporting. onStartCommand starts a background loop only when this service's own heartbeat is
 * over 60 s old. Each loop round holds a partial wake lock, stamps lastAliveTime, starts
 * DEFihomeService if it is absent, and checks that service's lastAliveTime against a 30 s limit.
 * On a stale heartbeat, or after 720 rounds, it clears DEFihomeService.keepRunning, stops that
 * service and sets an exact wake-up alarm to AlarmManagerReciever carrying "RegularCheck". The
 * static running and lastAliveTime flags are shared across instances, and onDestroy resets both.
 */
package com.welmeza.DEFi_Super.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class Superviser extends Service 
{
	private PowerManager powermanager=null; 
	private WakeLock wakelock =null; 
	/**
	 * Wall-clock time of the latest loop round; onStartCommand reads it to decide whether a loop
	 * thread is still alive.
	 */
	static volatile long lastAliveTime; 
	/**
	 * Loop condition; onDestroy clears it and onStartCommand sets it again before starting a new
	 * thread.
	 */
	static volatile boolean running=true; 
	static boolean alarmScheduled; 
	private NotificationManager notificationManager = null;

	private void startSupervisionThread()
	{
		new Thread(new Runnable() 
		{
			@Override
			@SuppressLint({ "NewApi", "InvalidWakeLockTag" })
			public void run() 
			{     
				try
				{
					// On failure the error is only logged and toasted, and the thread carries on.
					DEFihomeService.packageContext = createPackageContext("com.welmeza.DEFi_Super.android", CONTEXT_IGNORE_SECURITY);
				}
				catch(Exception e)
				{
					Log.e("TAG", "find package error!");
					Toast.makeText(Superviser.this,getResources().getString(R.string.ConnectionCheck), Toast.LENGTH_LONG).show();
				}

				// On O and later, a service started from the background must go through
				// startForegroundService.
				if(!isServiceRunning(DEFihomeService.class))
				{
					Intent mservice =new Intent(Superviser.this,DEFihomeService.class);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) 
						startForegroundService(mservice); 
					else 
						startService(mservice);
				}
				// Each round sleeps at least 5 s, so 720 rounds last at least 720 × 5 s = 3600 s,
				// about an hour.
				int tick=0;
				while (running) 
				{  
					// Each round takes a fresh lock that is not reference-counted, so a single
					// release frees it.
					wakelock=powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DEFi:WiFiKeepAwake"); 
					wakelock.setReferenceCounted(false);
					wakelock.acquire(); 

					Log.d("Superviser", "Start");
					lastAliveTime = new Date().getTime(); 
					if (!isServiceRunning(DEFihomeService.class))
					{ 
						Intent mservice =new Intent(Superviser.this,DEFihomeService.class); 

						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) 
							startForegroundService(mservice); 
						else 
							startService(mservice);                        

						try 
						{
							// Waits 3 s after a start, so the stale check below runs only after
							// the service has had time to come up.
							Thread.sleep(3000);
						} 
						catch (Exception e) {;}
					}
					
					try 
					{ 
						// the home service has not reported for 30 s: stop it and schedule a check
						if (new Date().getTime() - DEFihomeService.lastAliveTime > 30 * 1000) 
						{    
							Log.d("Alive", "Log");
							// Example: a heartbeat 40 s old gives 40000 > 30000, so keepRunning is
							// cleared before stopService is called.
							DEFihomeService.keepRunning = false; 
							alarmScheduled = true; 
							Intent reBoot =new Intent(Superviser.this,AlarmManagerReciever.class);   
							reBoot.putExtra("msg", "RegularCheck");  
							// Request code 1 is also used by the end-of-loop alarm, so with
							// FLAG_UPDATE_CURRENT each replaces the other.
							PendingIntent doIntent=PendingIntent.getBroadcast(Superviser.this, 1,reBoot,PendingIntent.FLAG_UPDATE_CURRENT);
							Calendar calendar = Calendar.getInstance();   
							calendar.setTimeInMillis(System.currentTimeMillis());    
							calendar.add(Calendar.SECOND, 10);
							android.app.AlarmManager am=(android.app.AlarmManager)getSystemService(ALARM_SERVICE);  
							// On KitKat and later a plain set may be deferred, so setExact keeps
							// the 10 s delay.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
								am.setExact(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent); 
							else 
								am.set(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent);
 
							Intent kill= new Intent(Superviser.this ,DEFihomeService.class);
							Superviser.this.stopService(kill); 
						}
					}
					catch(Exception e){;}
					
					// after 720 rounds the loop ends and a restart is scheduled
					if(tick<720)
					{
							tick++; 
							// Code 2 keeps this alarm separate; each round re-arms it 45 s ahead,
							// so it fires only once the rounds stop renewing it.
							Intent reBoot =new Intent(Superviser.this,AlarmManagerReciever.class);   
							reBoot.putExtra("msg", "RegularCheck");   
							PendingIntent doIntent=PendingIntent.getBroadcast(Superviser.this, 2,reBoot,PendingIntent.FLAG_UPDATE_CURRENT);
							Calendar calendar = Calendar.getInstance(); 
							calendar.setTimeInMillis(System.currentTimeMillis());
							calendar.add(Calendar.SECOND, 45);
							android.app.AlarmManager am=(android.app.AlarmManager)getSystemService(ALARM_SERVICE);  
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
								am.setExact(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent);
							else 
								am.set(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent);

			                // The lock is dropped before the 5 s sleep, so the device may sleep
			                // between rounds.
			                if(wakelock!=null)
			                {
				                wakelock.release(); 
				                wakelock=null; 
			                } 
							try 
							{	 
								Thread.sleep(5000);
							} catch (Exception e) {;} 
					}
					else
					{
						// The limit is reached: the home service is stopped, a check is set 5 s
						// ahead and the loop exits.
						Log.d("SuperviserLoop", "SuperviserLoop");
						alarmScheduled = true; 
						DEFihomeService.keepRunning=false;
						Intent reBoot =new Intent(Superviser.this,AlarmManagerReciever.class);   
						reBoot.putExtra("msg", "RegularCheck");   
						PendingIntent doIntent=PendingIntent.getBroadcast(Superviser.this, 1,reBoot,PendingIntent.FLAG_UPDATE_CURRENT);
						Calendar calendar = Calendar.getInstance();   
						calendar.setTimeInMillis(System.currentTimeMillis());    
						calendar.add(Calendar.SECOND, 5);
						android.app.AlarmManager am=(android.app.AlarmManager)getSystemService(ALARM_SERVICE);   
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
							am.setExact(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent); 
						else 
							am.set(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), doIntent);

						Intent kill= new Intent(Superviser.this, DEFihomeService.class);
						Superviser.this.stopService(kill); 
						System.gc(); 
						break;
					}
				} 
 
                // The break path leaves the lock held, so it is released here; stopSelf then leads
                // to onDestroy.
                if(wakelock!=null) 
                { 
                	wakelock.release();
                	wakelock=null; 
                } 
                Superviser.this.stopSelf();
			}
		}).start();
	}

	/**
	 * Matches the class name against every running service that ActivityManager reports.
	 */
	private boolean isServiceRunning(Class<?> serviceClass)
	{
		ActivityManager activitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo e : activitymanager.getRunningServices(Integer.MAX_VALUE))
			if (serviceClass.getName().equals(e.service.getClassName()))
				return true;
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		// Binding is not supported; the service is only started.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) 
		{   
			// On O and later a service started by startForegroundService must call startForeground
			// soon after, which needs this channel.
			NotificationChannel channel = new NotificationChannel("1119", "DEFi_superviser", NotificationManager.IMPORTANCE_NONE);
			channel.enableLights (false) ;    
			channel.setShowBadge (false) ;   
			channel.setDescription("DEFi");   
			channel.setSound(null, null);
	    
			notificationManager.createNotificationChannel(channel); 
			startForeground(1000,new Notification.Builder(this,"1119").setSmallIcon(R.drawable.service_icon).setTicker(getResources().getString(R.string.ServiceRunning))
	    	.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(getResources().getString(R.string.ServiceRunning))
	    	.setContentText("Superviser").setShowWhen(true).build());
		}
	    // onCreate runs before onStartCommand, so the loop thread sees this manager set.
	    powermanager=(PowerManager) getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public void onDestroy()
	{ 
		super.onDestroy(); 
		// The thread leaves its loop at the next check; a zero heartbeat makes the next start
		// command launch a new thread.
		running=false;
		lastAliveTime=0;
	}

	@SuppressLint("NewApi") 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
        {
            // A sticky restart delivers a null intent, so this call throws; the exception is
            // caught.
            final Bundle data = intent.getExtras();
            data.getBoolean("JustBoot");
        }catch (Exception e){ }

		// Example: the loop stamps the heartbeat about every 5 s, so a start command 20 s after
		// the last round starts no second thread.
		if (new Date().getTime() - lastAliveTime > 60 * 1000)
		{
			running = true;
			startSupervisionThread();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	} 
}
