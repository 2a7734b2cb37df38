/*
 * Shows a full-screen alert that turns the screen on and lifts the keyguard, reporting either a
 * normal car state or an anomaly, based on the state string stored through
 * SharedPreferencesManage. On an anomaly, the confirm button reopens MenuActivity with a saved
 * diagnosis marker, but only for some values of the stored class read at creation. The buttons,
 * cancelling and a 30-second timer all finish the activity, and onDestroy restores the keyguard.
 */
package iii.obdcar.broadcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.WindowManager;

import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

public class ObdBroadcastDialog extends Activity {
	ProgressDialog progressD;
	MediaPlayer mp;
	final long time = SystemClock.elapsedRealtime();
	/**
	 * Holds -1 until onCreate replaces it with the stored value; only 4 or 1 lead to MenuActivity.
	 */
	int ClassInfo = -1;
	KeyguardManager.KeyguardLock key;
	
	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer.valueOf throws NumberFormatException when the stored string is not a decimal
		// integer, so creation fails in that case.
		ClassInfo = Integer.valueOf(SharedPreferencesManage.loadObdNowClass());
		// The mask equals the flags, so both flags are set and all other window flags keep their
		// values.
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN ,
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager km = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		// key must be assigned here because onDestroy calls reenableKeyguard on it.
		key=km.newKeyguardLock("TAGT");
		key.disableKeyguard();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Exact string comparison: any other stored state, including an empty one, is treated as
		// an anomaly.
		if(SharedPreferencesManage.loadObdState().equals("狀況良好")) {
			dialog.setTitle("車子今天正常");
			dialog.setMessage("請安心駕駛。");
			dialog.setNegativeButton("確認", new OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) {
		        	 finish();
		         }
		     });
		}
		else {
			dialog.setTitle("車子發現異常！");
			dialog.setMessage("請查看。");
			dialog.setPositiveButton("前往查看", new OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) {
		        	 if(ClassInfo == 4 || ClassInfo == 1) {
		        		// Saved before startActivity so the marker is already stored when the menu
		        		// starts.
		        		SharedPreferencesManage.saveObdGoingCarDiagnosis("1");
		        		Intent intentone = new Intent(getApplicationContext(), MenuActivity.class);
		        		// CLEAR_TASK with NEW_TASK discards the existing task, so the menu becomes
		        		// its root and this dialog is not returned to.
		        		intentone.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
		        		startActivity(intentone);
		        	 }
		        	 finish();
		         }
		     });
			dialog.setNegativeButton("取消", new OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialogInterface, int i) {
		        	 finish();
		         }
		     });
		}
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		// Close the dialog automatically after 30 seconds
		CountDownTimer endTimer = new CountDownTimer(30000, 30000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
            	finish();
            }
        };
        endTimer.start();
	}

	// The keyguard lifted in onCreate comes back once the activity is gone.
	@Override
	protected void onDestroy() {
		key.reenableKeyguard();
		super.onDestroy();
	}
}
