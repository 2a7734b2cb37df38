/*
 * Shows a full-screen notice of a new daily acceleration (0~60 km/h) or deceleration (60~0 km/h)
 * record, read from the stored rank string, then plays the matching audio clip through Speech. The
 * string is split on colons: the first field picks the record kind and the third is the time in
 * seconds. The dialog closes on its button, on cancel or after 30 seconds, and onDestroy
 * re-enables the keyguard lifted in onCreate.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.WindowManager;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.speech.Speech;

public class ObdBroadcastRankDialog extends Activity {
	ProgressDialog progressD;
	MediaPlayer mp;
	final long time = SystemClock.elapsedRealtime();
	KeyguardManager.KeyguardLock key;

	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN ,
			    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		KeyguardManager km = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		key=km.newKeyguardLock("TAGT");
		key.disableKeyguard();

		AlertDialog.Builder rankDialog = new AlertDialog.Builder(this);

		String rankInfo = SharedPreferencesManage.loadObdRank();
		// Strings of 10 characters or fewer skip everything below, so no dialog, timer or sound is
		// set up.
		if(rankInfo.length() > 10) {
			// Example: "speedup:x:5.2" gives args[0] "speedup" and args[2] "5.2", shown as "5.2秒";
			// fewer than three fields makes args[2] throw ArrayIndexOutOfBoundsException.
			String[] args = rankInfo.split(":");
			if(args[0].equals("speedup")) {
				rankDialog.setTitle("今日 0~60 km/h\n加速紀錄更新");
				rankDialog.setMessage(args[2] + "秒");
				rankDialog.setNegativeButton("確認", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
			}
			else if(args[0].equals("slowdown")) {
				rankDialog.setTitle("今日 60~0 km/h\n減速紀錄更新");
				rankDialog.setMessage(args[2] + "秒");
				rankDialog.setNegativeButton("確認", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				});
			}

			// Also reached when the first field is neither kind, in which case the dialog is shown
			// with no title, message or button.
			rankDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			rankDialog.show();
			// Close the dialog automatically after 30 seconds
			CountDownTimer endTimer = new CountDownTimer(30000, 30000) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					finish();
				}
			};
			endTimer.start();

			// The same first-field test picks the clip, played only after the dialog is shown.
			if(args[0].equals("speedup")) {
				Speech.speechRes(R.raw.speedup);
			}
			else if(args[0].equals("slowdown")) {
				Speech.speechRes(R.raw.slowdown);
			}
		}
	}

	// The keyguard lifted in onCreate comes back once the activity is gone.
	@Override
	protected void onDestroy() {
		key.reenableKeyguard();
		super.onDestroy();
	}
}
