package com.welmeza.DEFi_Super.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Date;

@SuppressLint("NewApi")
public class DEFihomeService extends Service {

	/**
	 * These statics are shared with StandByScreen and with every worker thread this service
	 * starts.
	 */
	static volatile boolean keepRunning = true;
	static volatile long lastAliveTime = 0;
	static WifiManager wifiManager;
	static WifiManager.WifiLock wifiLock;
	static PowerManager powerManager;
	static PowerManager.WakeLock wakeLock;
	static Context packageContext;
	static String targets = "";
	static String notificationText;

	//依目標名稱取得對應的服務類型名稱
	private String resolveServiceClass(String target){
		// Unknown or blank names yield "", which no running service matches. The package
		// derivation below then throws on it, and that is caught and logged.
		String className = "";

		if (target.equals("DEFihome")) className = "com.welmeza.wifiworks.android.DEFihomeService";
		else if (target.equals("PH")) className = "com.welmeza.wifiworks_PH.android.DEFihomeService";
		else if (target.equals("PH1")) className = "com.welmeza.wifiworks_PH1.android.DEFihomeService";
		else if (target.equals("PH2")) className = "com.welmeza.wifiworks_PH2.android.DEFihomeService";
		else if (target.equals("PH3")) className = "com.welmeza.wifiworks_PH3.android.DEFihomeService";
		else if (target.equals("en")) className = "com.welmeza.wifiworks_en.android.DEFihomeService";
		else if (target.equals("oleya")) className =  "com.welmeza.oleya.android.DEFihomeService";
		else if (target.equals("DM")) className =  "com.welmeza.dm.android.DEFihomeService";
		else if (target.equals("EM")) className =  "com.welmeza.dm_emcharge.android.DEFihomeService";
		else if (target.equals("CT")) className =  "com.welmeza.ct_demo.android.DEFihomeService";
		else if (target.equals("DEFi_DM")) className =  "com.welmeza.DEFi_DM.android.DEFihomeService";
		else if (target.equals("DEFi_CentralUni")) className =  "com.welmeza.DEFi_CentralUni.android.DEFihomeService";
		else if (target.equals("HomeRun")) className =  "com.welmeza.grandasia_motor_network_ch.android.DEFihomeService";
		else if (target.equals("DEFihome super")) className = "com.welmeza.wifiworks.android.Superviser";
		else if (target.equals("PH super")) className = "com.welmeza.wifiworks_PH.android.Superviser";
		else if (target.equals("PH1 super")) className = "com.welmeza.wifiworks_PH1.android.Superviser";
		else if (target.equals("PH2 super")) className = "com.welmeza.wifiworks_PH2.android.Superviser";
		else if (target.equals("PH3 super")) className = "com.welmeza.wifiworks_PH3.android.Superviser";
		else if (target.equals("en super")) className = "com.welmeza.wifiworks_en.android.Superviser";
		else if (target.equals("oleya super")) className =  "com.welmeza.oleya.android.Superviser";
		else if (target.equals("DM super")) className =  "com.welmeza.dm.android.Superviser";
		else if (target.equals("EM super")) className =  "com.welmeza.dm_emcharge.android.Superviser";
		else if (target.equals("CT super")) className =  "com.welmeza.ct_demo.android.Superviser";
		else if (target.equals("DEFi_DM super")) className =  "com.welmeza.DEFi_DM.android.Superviser";
		else if (target.equals("DEFi_CentralUni super")) className =  "com.welmeza.DEFi_CentralUni.android.Superviser";
		else if (target.equals("HomeRun super")) className =  "com.welmeza.grandasia_motor_network_ch.android.Superviser";

		return className;
	}

	private void startWorkerThread(){
		Thread workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This is a separate wake lock from the static one and is released only when the
				// loop ends.
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DEFi:WiFiKeepAwake");
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();

				int loopInterval = 0;
				int time = 0;

				while(keepRunning){
					lastAliveTime = new Date().getTime();

					// 首次進入時先等待（3秒 x 21），期間持續更新存活時間
					if (loopInterval == 0) {
						for(time=0; time<=20; time++){
							try{
								Thread.sleep(3000);
							} catch(Exception x){}

							lastAliveTime = new Date().getTime();
						}
					}

					// With a 3 s sleep per pass, the checks run about every 30 s plus the time
					// they take. Keep that block well under 30 s, or onStartCommand will see a
					// stale lastAliveTime and start a second worker.
					if (loopInterval % 10 == 0 ){
						// 維持Superviser執行
						if (!isServiceRunning(Superviser.class)){
							Intent serviceIntent = new Intent(DEFihomeService.this, Superviser.class);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								startForegroundService(serviceIntent);
							} else {
								startService(serviceIntent);
							}
						}

						// 確認每個目標服務的執行狀態
						if (targets.length() >= 2){
							// One target per line, with either \n or \r\n endings.
							String[] lines = targets.split("\\r?\\n");
							for (int i=0; i<lines.length; i++) {
								try{
									// On API 26 and later, getRunningServices lists only this
									// app's own services, so services of other packages are
									// reported as not running and a start is issued each time.
									if (!isServiceNameRunning(resolveServiceClass(lines[i]))){
										// The third dotted segment of the class name is placed
										// between "com.welmeza." and ".android". For a class
										// x.y.abc.android.S this gives com.welmeza.abc.android.
										String packageName = "com.welmeza."+ resolveServiceClass(lines[i]).split("\\.")[2] +".android";
										Intent serviceIntent = new Intent();
										serviceIntent.setComponent(new ComponentName(packageName, resolveServiceClass(lines[i])));
										startService(serviceIntent);
										// Starts are spaced 1.5 s apart, and each one adds to the
										// check block's time.
										Thread.sleep(1500);
									}
								} catch(Exception x){
									Log.d("Call_DEFihomeError", x.toString());
								}
							}
						}

						// 啟動各程式包的 Superviser
						startSupervisors();
						Log.d("LoopInterval", Integer.toString(loopInterval));
					}

					loopInterval++;
					try{ Thread.sleep(3000); }
					catch(Exception x){}
				}

				if (wakeLock != null) {
					wakeLock.release();
				}

			}
		});
		workerThread.start();
	}

	// 判斷service是否啟動
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			if (serviceClass.getName().equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes 17 start attempts, each followed by a 500 ms sleep, so about 8.5 s per call. Each
	 * attempt has its own try, so one failure does not skip the rest.
	 */
	private void startSupervisors(){
		// 確保 Superviser 執行
		Intent serviceIntent = new Intent();
		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks.android", "com.welmeza.wifiworks.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks_PH.android", "com.welmeza.wifiworks_PH.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks_PH", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks_PH1.android", "com.welmeza.wifiworks_PH1.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks_PH1", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks_PH2.android", "com.welmeza.wifiworks_PH2.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks_PH2", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks_PH3.android", "com.welmeza.wifiworks_PH3.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks_PH3", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.wifiworks_en.android", "com.welmeza.wifiworks_en.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("wifiworks_en", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.oleya.android", "com.welmeza.oleya.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("oleya", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.dm.android", "com.welmeza.dm.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("dm", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.dm_emcharge.android", "com.welmeza.dm_emcharge.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("dm_emcharge", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.ct_demo.android", "com.welmeza.ct_demo.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		}catch(Exception x){
			Log.d("ct_demo", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.DEFi_DM.android", "com.welmeza.DEFi_DM.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("DEFi_DM", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.DEFi_CentralUni.android", "com.welmeza.DEFi_CentralUni.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("DEFi_CentralUni", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.RandomSpend.android", "com.welmeza.RandomSpend.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("RandomSpend", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.grandasia_motor_network_ch.android", "com.welmeza.grandasia_motor_network_ch.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("motor_network_ch", x.toString());
		}

		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.DEFi_BodyTemperature.android", "com.welmeza.DEFi_BodyTemperature.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("BodyTemperature", x.toString());
		}

		// 確認維持 DEFi_BodyFlowControl
		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.DEFi_BodyFlowControl.android", "com.welmeza.DEFi_BodyFlowControl.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("BodyFlowControl", x.toString());
		}

		// 確認維持 shang_hong
		try{
			serviceIntent.setComponent(new ComponentName("com.welmeza.shang_hong.android", "com.welmeza.shang_hong.android.Superviser"));
			startService(serviceIntent);
			Thread.sleep(500);
		} catch(Exception x){
			Log.d("shang_hong", x.toString());
		}
	}

	private boolean isServiceNameRunning(String serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			// Matches the exact fully-qualified class name. An empty name never matches.
			if (serviceClass.equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Setting the alive time here makes the onStartCommand that follows creation skip its 30 s
		// check, so only one worker starts.
		lastAliveTime = new Date().getTime();

		try {
			// Preferences are read through this context so that the service and StandByScreen use
			// the same "PH0_Config" file.
			packageContext = createPackageContext("com.welmeza.DEFi_Super.android", Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception ex) {
			Log.e("TAG", "find package error!");
		}
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// With reference counting off, one release() in onDestroy frees the lock however many
		// times it was acquired.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DEFi:WiFiKeepAwake");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
		wifiLock.setReferenceCounted(false);
		wifiLock.acquire();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		@SuppressLint("InvalidWakeLockTag")
		PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "DEFi:TAG");

		Notification.Builder builder; 
		
		// status-bar icon, appear on status bar 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The same id is passed to startForeground below.
			String CHANNEL_ID = "1523";
			String CHANNEL_NAME = "DEFi_Service";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					CHANNEL_NAME,
					NotificationManager.IMPORTANCE_NONE);

			channel.enableLights(false);
			channel.setShowBadge(true);
			channel.setDescription("DEFi");
			channel.setSound(null, null);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(R.drawable.service_icon);
		} else {
			builder = new Notification.Builder(this)
					.setSmallIcon(R.drawable.service_icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon)
					);
		}
		
		Notification notifyDetails = builder
				.setTicker(getResources().getString(R.string.ServiceRunning))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(false)
				.setContentTitle(getResources().getString(R.string.ServiceRunning))
				.setContentText(notificationText)
				.setShowWhen(true)
				.build();

		// After startForegroundService on API 26+, this must be called within the system's time
		// limit or the app is stopped.
		startForeground(1523, notifyDetails);

		// Reading happens before the worker starts, so its first checks see the saved target list.
		SharedPreferences sharedPreferences = packageContext.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE);
		targets = sharedPreferences.getString("Target", "");

		keepRunning = true;
		startWorkerThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 透過設置，讓執行絕對確認結束
		keepRunning = false;

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
		stopForeground(true);
		
		// This only runs when the flag is set, and it clears the flag first. Killing the process
		// also ends any worker threads.
		if (Superviser.alarmScheduled){	
			// 結束程序，使其無法再被重新啟動
			Superviser.alarmScheduled = false;
			((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		long currentTime = new Date().getTime();
		// A worker refreshes lastAliveTime at least every 3 s while it waits. It is 30 s old only
		// when no worker is updating it, so repeated start commands do not stack threads.
		if (currentTime - lastAliveTime >= 30000) {

			SharedPreferences sharedPreferences = packageContext.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE);
			targets = sharedPreferences.getString("Target", "");
			startWorkerThread();
		}
		// START_STICKY has the system recreate the service after its process is killed.
		return Service.START_STICKY;
	}
}
