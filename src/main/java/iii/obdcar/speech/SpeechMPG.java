/*
 * Background thread that periodically announces fuel economy by chaining short audio clips. After
 * a 10-second delay it wakes every 15 seconds and, when the first saved setting is on, computes a
 * current and a running figure from the sums held in GlobalVariable. If both are non-zero it plays
 * four clips (label, number, label, number); otherwise a non-zero idle value plays two. playSpeech
 * plays one clip, and its completion listener advances nextSpeech and plays the next entry of
 * speech until speechLength is reached.
 */
package iii.obdcar.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

public class SpeechMPG extends Thread {

	private MediaPlayer mp;
	/**
	 * speech holds the clip IDs of one announcement; nextSpeech is the position being played and
	 * speechLength how many entries are in use.
	 */
	private int[] speech;
	private int[] mpg, litre;
	private int speechLength;
	private int nextSpeech;
	private Context context;
	private boolean startSpeech;
	private GlobalVariable globalVariable;

	public SpeechMPG(Context context) {
		super();

		// Index 0 is a placeholder, so entry n is the clip for the number n, from 1 to 40.
		this.mpg = new int[]{0, 
				R.raw.mpg01, 
				R.raw.mpg02, 
				R.raw.mpg03,
				R.raw.mpg04,
				R.raw.mpg05,
				R.raw.mpg06,
				R.raw.mpg07,
				R.raw.mpg08,
				R.raw.mpg09,
				R.raw.mpg10,
				R.raw.mpg11,
				R.raw.mpg12,
				R.raw.mpg13,
				R.raw.mpg14,
				R.raw.mpg15,
				R.raw.mpg16,
				R.raw.mpg17,
				R.raw.mpg18,
				R.raw.mpg19,
				R.raw.mpg20,
				R.raw.mpg21,
				R.raw.mpg22,
				R.raw.mpg23,
				R.raw.mpg24,
				R.raw.mpg25,
				R.raw.mpg26,
				R.raw.mpg27,
				R.raw.mpg28,
				R.raw.mpg29,
				R.raw.mpg30,
				R.raw.mpg31,
				R.raw.mpg32,
				R.raw.mpg33,
				R.raw.mpg34,
				R.raw.mpg35,
				R.raw.mpg36,
				R.raw.mpg37,
				R.raw.mpg38,
				R.raw.mpg39,
				R.raw.mpg40};
		
		this.litre = new int[]{0,
				R.raw.litre01,
				R.raw.litre02,
				R.raw.litre03,
				R.raw.litre04,
				R.raw.litre05,
				R.raw.litre06,
				R.raw.litre07,
				R.raw.litre08,
				R.raw.litre09,
				R.raw.litre10,
				R.raw.litre11,
				R.raw.litre12,
				R.raw.litre13,
				R.raw.litre14,
				R.raw.litre15,
				R.raw.litre16,
				R.raw.litre17,
				R.raw.litre18,
				R.raw.litre19,
				R.raw.litre20};

		this.speech = new int[4];
		this.speechLength = 4;
		this.nextSpeech = 0;
		this.startSpeech = true;

		this.context = context;
		this.globalVariable = (GlobalVariable) context.getApplicationContext();
	}
	
	public void setStartSpeech(boolean startSpeech) {
		this.startSpeech = startSpeech;
		if(!startSpeech&&mp != null)
			mp.release();
	}

	public void speech(int now_mpg, int avg_mpg) {

		// Values below 1 or above 40 have no clip, so the whole announcement is skipped.
		if(now_mpg >= 1 && now_mpg <= 40 && avg_mpg >= 1 && avg_mpg <= 40){
		this.speech[0] = R.raw.now_mpg;
		this.speech[1] = this.mpg[now_mpg];
		this.speech[2] = R.raw.avg_mpg;
		this.speech[3] = this.mpg[avg_mpg];
		this.speechLength = 4;
		playSpeech(this.speech[0]);
		}
		
	}
	
	public void speech(int litre) {
		
		this.speech[0] = R.raw.idle_mpg;
		this.speech[1] = this.litre[litre];
		this.speechLength = 2;
		playSpeech(this.speech[0]);
	}

	public void playSpeech(int res) {
		try {
			mp = MediaPlayer.create(context, res);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// Incremented before nextSpeech runs, so the first completion moves from entry
					// 0 to entry 1.
					nextSpeech++;
					nextSpeech();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void nextSpeech() {
		if(this.nextSpeech < this.speechLength){
			playSpeech(this.speech[this.nextSpeech]);
		}else{
			// Reset to 0 after the last clip so the next announcement starts at its first entry.
			this.nextSpeech = 0;
		}
	}

	// This thread has no looper, so its toasts are shown from the main thread.
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void run() {

		float nowFuel = 0;
		float avgFuel = 0;
		int idleFuel = 0;
		float fuel = 0;
		float rfuel = 0;
		
		// startSpeech is read only once here; clearing it later releases the player but does not
		// end the loop.
		if(startSpeech){
			try {
				Thread.sleep(10000);

				while (true) {

					if (SharedPreferencesManage.loadSettingArray()[0]) {
						// Example: an airflow sum of 10878 gives fuel 3600, and a speed sum of
						// 36000 then gives nowFuel 10, announced with the mpg10 clip.
						fuel = (globalVariable.oneMinuteAirflowSum*3600f)
								/ (float)10878;
						nowFuel = 0;
						if(fuel>0){
							nowFuel = globalVariable.oneMinuteSpeedSum / fuel;
						}
						
						rfuel = (globalVariable.recodeAirflowSum*3600f)
								/ (float)10878;
						avgFuel = 0;
						if(rfuel>0){
							avgFuel = globalVariable.recodeSpeedSum / rfuel;
						}
						
						idleFuel = globalVariable.idleFuel;

						// Casting to int truncates, so 10.9 is announced as 10.
						if (nowFuel != 0 && avgFuel != 0) {
							speech((int) nowFuel, (int) avgFuel);
						}else if (idleFuel != 0) {
							speech(idleFuel);
						}
	
						Log.d("speech", "fuel");
						toast("speech fuel");
	
					}
					Log.d("speech", "while");
					toast("speech while");
					Thread.sleep(15000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
