package com.welmeza.DEFi_Super.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class StandByScreen extends Activity implements  View.OnClickListener, View.OnLongClickListener {

	private Button saveButton = null;
	TextView versionView = null;
	EditText targetInput = null;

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

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// packageContext is set in onCreate, which always runs before any click.
		SharedPreferences sharedPreferences = DEFihomeService.packageContext.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE);
		
		if (id == R.id.SaveButton) {
			//set the Target
			DEFihomeService.targets = targetInput.getText().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Target", DEFihomeService.targets);
			// apply() writes asynchronously, and the in-memory value is visible immediately.
			editor.apply();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.stand_by_screen);

		//keep screen always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		saveButton = findViewById(R.id.SaveButton);
		saveButton.setOnClickListener(this);
        saveButton.setOnLongClickListener(this);

		versionView = findViewById(R.id.Version);
		versionView.setOnLongClickListener(this);
										
		targetInput = findViewById(R.id.Target);

		try {
			// This is the same package context the service uses, so both read and write one
			// "PH0_Config".
			DEFihomeService.packageContext = createPackageContext("com.welmeza.DEFi_Super.android", Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (Exception ex) {
			Log.e("TAG", "find package error!");
			Toast.makeText(StandByScreen.this, getResources().getString(R.string.RootPackageError), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		v.getId();

		// Returning true consumes the long press, so no click follows and a long press on
		// SaveButton does not save.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		//設定於背景不會被停止
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = this.getPackageName();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean hasIgnored = pm.isIgnoringBatteryOptimizations(packageName);
			if (!hasIgnored) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
			}
		}

		// On API 26+ this must be a foreground start, which the service meets with startForeground
		// in onCreate.
		if (!isServiceRunning(DEFihomeService.class)){
			Intent serviceIntent = new Intent(this, DEFihomeService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
		}

		// Reloads the saved list on every start, replacing any unsaved text in the field and the
		// shared static.
		SharedPreferences sharedPreferences = DEFihomeService.packageContext.getSharedPreferences("PH0_Config", Context.MODE_PRIVATE);
		DEFihomeService.targets = sharedPreferences.getString("Target", "");
		targetInput.setText(DEFihomeService.targets);
	}

}
