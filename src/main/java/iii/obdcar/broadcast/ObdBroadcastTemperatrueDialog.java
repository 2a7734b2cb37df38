/*
 * Shows a full-screen alarm whose title is the "message" extra from the launching intent, plays
 * the audio clip matching that text, and closes itself after 5 seconds or on its button or cancel.
 * The keyguard lifted in onCreate is re-enabled in onDestroy.
 */
package iii.obdcar.broadcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.speech.Speech;

public class ObdBroadcastTemperatrueDialog extends Activity {
	MediaPlayer mp;
	AlertDialog.Builder tempDialog = null;
	KeyguardManager.KeyguardLock key;
	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; the launching intent must carry extras with a non-null
		// "message", otherwise a NullPointerException occurs here or at the comparison below.
		String message = getIntent().getExtras().getString("message");
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN ,
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager km = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		key=km.newKeyguardLock("TAGT");
		key.disableKeyguard();
		
		tempDialog = new AlertDialog.Builder(this);
		tempDialog.setTitle(message);
		tempDialog.setMessage("注意！請立即檢修");
		tempDialog.setNegativeButton("確認", new OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialogInterface, int i) {
	        	 finish();
	         }
	     });
		tempDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		tempDialog.show();
		// These texts match those ObdBroadcastReceiver puts in the bundle, and any other title
		// plays no sound. The receiver already played the same clip when raising the alarm, so
		// opening from the notification plays it again.
		if(message.equals("冷卻水溫度過高")) {
			Speech.speechRes(R.raw.water_toohigh_alarm);
		}
		else if(message.equals("引擎機油溫度過高")) {
			Speech.speechRes(R.raw.oil_toohigh_alarm);
		}
		else if(message.equals("電壓過低")) {
			Speech.speechRes(R.raw.volt_toolow_alarm);
		}
		// Close the dialog automatically after 5 seconds
		CountDownTimer endTimer = new CountDownTimer(5000, 5000) {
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
