/*
 * Runs as an Android service that listens for spoken Chinese phrases about the car and answers
 * with recorded audio clips. onStart builds a recognizer and calls reSpeechRecognizer, which mutes
 * the music stream, starts listening and starts a half-second timer that restores the volume.
 * onResults checks each candidate phrase against fixed lists. A status request goes to the OBD
 * message handler. Water or oil temperature requests pick a clip from a stored reading. A fuel
 * request computes figures from GlobalVariable sums and plays a chain of clips through SpeechMPG.
 * The shared isMatched flag decides whether onResults or a clip's completion handler restarts
 * listening.
 */
package iii.obdcar.speech;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.ObdMessageHand;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

import java.util.ArrayList;

	/**
	 * 語音辨識服務功能
	 */
public class SpeechRecognizerService extends Service implements RecognitionListener { 

	/**
	 * Returning null means clients cannot bind; the service only runs when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Alias of the service itself, handed to SpeechMPG when that field is initialised.
	 */
	public final Context context = this;
	private AudioManager mAudioManager;
	private SpeechRecognizer mSpeechRecognizer;
	private Intent mSpeechRecognizerIntent;
	/**
	 * Music-stream level saved by mute and written back by unmute.
	 */
	private int mVolume;
	// True from mute until unmute, so that a second mute in between keeps the saved level.
	private boolean muted = false;
	/**
	 * Counts down 500 ms in a single interval; only its onFinish matters, which unmutes the stream
	 * after each listening start.
	 */
	private TimerUnMute timerUnMute = new TimerUnMute(500, 500);
	MediaPlayer mp;
	public ObdMessageHand obdMessageHand;
	GlobalVariable globalVariable;
	SpeechMPG smpg = new SpeechMPG(context);
	/**
	 * Becomes true once a reply clip starts; onResults then leaves restarting to that clip's
	 * completion handler.
	 */
	boolean isMatched = false;
	
    @Override
    public void onStart(Intent intent, int startId) {
    	// Read from a static field of MenuActivity, so that activity must have set it before this
    	// service starts.
    	obdMessageHand = MenuActivity.obdMessageHand;
    	globalVariable = ((GlobalVariable) context.getApplicationContext());
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    
		// The listener is attached before the first startListening call in reSpeechRecognizer, so
		// no callback is missed.
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
	    mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);  
	    mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
	    mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getPackageName());
	    mSpeechRecognizer.setRecognitionListener(this);
	    reSpeechRecognizer();
	    super.onStart(intent, startId);  
    }

	@Override
	public void onBeginningOfSpeech() {
		
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	@Override
	public void onEndOfSpeech() {
		
	}

	@Override
	public void onError(int error) {
		// Every error code restarts listening, so the listen loop continues until the service is
		// destroyed.
		reSpeechRecognizer();
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		
    } 
	
    /**
     * Mutes before listening starts; the timer later restores the volume while the recognizer is
     * still running.
     */
    public void reSpeechRecognizer() {
    	mute();
    	mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    	timerUnMute.start();
    }
    
	@Override
	public void onResults(Bundle results) {
    	// Candidates are tried in order; the first one that matches a list is handled, and break
    	// skips the rest.
    	ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);  
    	int returnSize = matches.size();
    	// Set again for each result: only a clip this result starts restarts listening itself.
    	isMatched = false;
    	for (int i = 0; i < returnSize; i++) {
	    	if (matches.get(i).equals("汽車狀況") || matches.get(i).equals("車況") || matches.get(i).equals("目前車況") || matches.get(i).equals("目前狀況") || 
	    		matches.get(i).equals("汽車狀態") || matches.get(i).equals("目前狀態") || matches.get(i).equals("車子好嗎") || matches.get(i).equals("車子健康嗎") ||
	    		matches.get(i).equals("現在汽車狀況") || matches.get(i).equals("汽車健康嗎") || matches.get(i).equals("車子有問題嗎") || matches.get(i).equals("汽車有問題嗎")) {	    	
	        	// isMatched stays false on this branch, so listening restarts at once after the
	        	// command is queued.
	        	SharedPreferencesManage.saveObdStateSpeeched(true);
    			obdMessageHand.checkAndUpdateCommand("01 01", false, true, 1);
	    		break;
	    	} else if (matches.get(i).equals("水溫") || matches.get(i).equals("水溫多少") || matches.get(i).equals("水溫如何") || matches.get(i).equals("水溫狀況") ||
					matches.get(i).equals("水溫多少") || matches.get(i).equals("引擎溫度") || matches.get(i).equals("目前水溫") || matches.get(i).equals("現在水溫")) {
	    		int water_tmp = SharedPreferencesManage.loadObdWater();
	    		// The ranges cover every integer exactly once: 88 gives water_ok, 70 gives
	    		// water_low, 50 gives water_toolow, 97 gives water_high and 120 gives
	    		// water_toohigh.
	    		if (water_tmp >= 80 && water_tmp <= 95) {
	    			speechState(R.raw.water_ok);
	    		} else if (water_tmp >= 60 && water_tmp < 80) {
	    			speechState(R.raw.water_low);
	    		} else if (water_tmp < 60) {
	    			speechState(R.raw.water_toolow);
	    		} else if (water_tmp > 95 && water_tmp <= 100) {
	    			speechState(R.raw.water_high);
	    		} else if (water_tmp > 100) {
	    			speechState(R.raw.water_toohigh);
	    		}
	    		break;
			} else if (matches.get(i).equals("油溫") || matches.get(i).equals("機油溫度") || matches.get(i).equals("油溫如何") || matches.get(i).equals("油溫狀況") ||
					matches.get(i).equals("油溫多少") || matches.get(i).equals("目前油溫") || matches.get(i).equals("現在油溫") || matches.get(i).equals("機油溫度如何") ||
					matches.get(i).equals("機油溫度狀況") || matches.get(i).equals("機油溫度多少") || matches.get(i).equals("目前機油溫度") || matches.get(i).equals("現在機油溫度")) {
	    		int oil_tmp = SharedPreferencesManage.loadObdOil();
	    		// A reading of 0 is tested first, so it plays no_oilsenser instead of falling into
	    		// the below-60 case.
	    		if (oil_tmp == 0) {
	    			speechState(R.raw.no_oilsenser);
	    		} else if (oil_tmp >= 80 && oil_tmp <= 95) {
	    			speechState(R.raw.oil_ok);
	    		} else if (oil_tmp >= 60 && oil_tmp < 80) {
	    			speechState(R.raw.oil_low);
	    		} else if (oil_tmp < 60) {
	    			speechState(R.raw.oil_toolow);
	    		} else if (oil_tmp > 95 && oil_tmp <= 100) {
	    			speechState(R.raw.oil_high);
	    		} else if (oil_tmp > 100) {
	    			speechState(R.raw.oil_toohigh);
	    		}
				break;
			} else if (matches.get(i).equals("目前有好") || matches.get(i).equals("目前油耗") || matches.get(i).equals("現在有好") || matches.get(i).equals("現在油耗") ||
					matches.get(i).equals("有好狀況") || matches.get(i).equals("油耗狀況") || matches.get(i).equals("油耗")) {
				// When fuel is 0 or negative, nowFuel stays 0 and the division is skipped; for
				// example a speed sum of 300 over a fuel figure of 20 gives 15.
				float fuel = (globalVariable.oneMinuteAirflowSum * 3600) / 10878;
				float nowFuel = 0;
				if (fuel > 0) 
					nowFuel = globalVariable.oneMinuteSpeedSum / fuel;		
				// Same calculation over the recorded sums, giving avgFuel.
				float rfuel = (globalVariable.recodeAirflowSum * 3600) / 10878;
				float avgFuel = 0;
				if (rfuel > 0)
					avgFuel = globalVariable.recodeSpeedSum / rfuel;
				int idleFuel = globalVariable.idleFuel;
				// The current and average figures are spoken when both are nonzero (speech plays them
				// only from 1 to 40). Otherwise a nonzero idleFuel is spoken instead.
				if (nowFuel != 0 && avgFuel != 0) 
					smpg.speech((int) nowFuel, (int) avgFuel);
				else if (idleFuel != 0)
					smpg.speech(idleFuel);
				break;
			} else {
				// A candidate that matches no list leaves the flag false and the loop moves to the
				// next candidate.
				isMatched = false;
			}
    	}
		// No clip started for any candidate, so listening resumes here.
		if (!isMatched) {
	    	reSpeechRecognizer();
	    }
	}
	
	/**
	 * Sets the flag before playback, so onResults does not restart listening while the clip plays.
	 * It unmutes so the clip is audible. Completion releases the player and then restarts
	 * listening.
	 */
	private void speechState(int res) {
		isMatched = true;
    	unmute();
		try {
			mp = MediaPlayer.create(this, res);
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {			
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					reSpeechRecognizer();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
	
	@Override
	public void onDestroy() {
	    // Stops and frees the recognizer, then restores the music volume saved by mute.
	    mSpeechRecognizer.cancel();
	    mSpeechRecognizer.destroy();
    	unmute();
	    super.onDestroy();
	}
	
    private void mute() {
    	// Below API 16 the stream volume is never changed, so mute and unmute do nothing.
    	if (Build.VERSION.SDK_INT >= 16) {
    	    // Reads the level only when not muted already, so unmute restores whatever was in
    	    // effect before the first mute.
    	    if (!muted)
    	    	mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	    muted = true;
    	    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    	  }
    }
    
    private void unmute() {
    	if (Build.VERSION.SDK_INT >= 16) {
    	    muted = false;
    	    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    	}
    }
    
    public class TimerUnMute extends CountDownTimer {   
        public TimerUnMute(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }   
        
        @Override
        public void onFinish() {  
        	unmute();
        }  
        
        @Override
        public void onTick(long millisUntilFinished) {

        }  
    } 
    
	/**
	 * Plays up to four clips from the speech array in sequence. Each completion advances
	 * nextSpeech and starts the next clip. After the last clip it resets the index and restarts
	 * listening.
	 */
	public class SpeechMPG {
		private Context context;
		/**
		 * The index is the spoken value. Entry 0 holds no clip, and speech(int, int) plays nothing
		 * when either value is below 1 or above 40.
		 */
		private int[] mpg = {
				0, R.raw.mpg01, R.raw.mpg02, R.raw.mpg03, R.raw.mpg04, R.raw.mpg05, R.raw.mpg06, R.raw.mpg07,
				R.raw.mpg08, R.raw.mpg09, R.raw.mpg10, R.raw.mpg11, R.raw.mpg12, R.raw.mpg13, R.raw.mpg14, R.raw.mpg15,
				R.raw.mpg16, R.raw.mpg17, R.raw.mpg18, R.raw.mpg19, R.raw.mpg20, R.raw.mpg21, R.raw.mpg22, R.raw.mpg23,
				R.raw.mpg24, R.raw.mpg25, R.raw.mpg26, R.raw.mpg27, R.raw.mpg28, R.raw.mpg29, R.raw.mpg30, R.raw.mpg31,
				R.raw.mpg32, R.raw.mpg33, R.raw.mpg34, R.raw.mpg35, R.raw.mpg36, R.raw.mpg37, R.raw.mpg38, R.raw.mpg39,
				R.raw.mpg40
		};
		/**
		 * Indexed by the spoken idle value, with clips for 1 to 20.
		 */
		private int[] litre = {
			0, R.raw.litre01,
			R.raw.litre02, R.raw.litre03, R.raw.litre04, R.raw.litre05, R.raw.litre06, R.raw.litre07, R.raw.litre08,
			R.raw.litre09, R.raw.litre10, R.raw.litre11, R.raw.litre12, R.raw.litre13, R.raw.litre14, R.raw.litre15,
			R.raw.litre16, R.raw.litre17, R.raw.litre18, R.raw.litre19, R.raw.litre20
		};
		/**
		 * Slots 0 and 2 hold label clips; slots 1 and 3 hold the number clips chosen for each
		 * reply.
		 */
		private int[] speech = new int[4];
		private int speechLength = speech.length;
		/**
		 * Index of the clip now playing; it returns to 0 when a chain finishes.
		 */
		private int nextSpeech = 0;
		
		public SpeechMPG(Context context) {
			this.context = context;
			speech[0] = R.raw.now_mpg;
			speech[2] = R.raw.avg_mpg;
		}
		
		public void speech(int now_mpg, int avg_mpg) {
			// For example 15 and 12 queue now_mpg, mpg15, avg_mpg, mpg12. A value outside the
			// range plays nothing and leaves isMatched false, so onResults restarts listening.
			if (now_mpg >= 1 && now_mpg <= 40 && avg_mpg >= 1 && avg_mpg <= 40) {
				speech[0] = R.raw.now_mpg;
				speech[1] = mpg[now_mpg];
				speech[2] = R.raw.avg_mpg;
				speech[3] = mpg[avg_mpg];
				speechLength = 4;
				playSpeech(speech[0]);
			}
		}
		
		public void speech(int litre) {
			speech[0] = R.raw.idle_mpg;
			// Indexes litre directly, so the value must lie within the array's 21 entries.
			speech[1] = this.litre[litre];
			speechLength = 2;
			playSpeech(speech[0]);
		}
		
		public void playSpeech(int res) {
			try {
				mp = MediaPlayer.create(context, res);
				mp.start();
				// A clip that plays restarts listening when the chain ends.
				isMatched = true;
				mp.setOnCompletionListener(new OnCompletionListener() {			
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						nextSpeech++;
						nextSpeech();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void nextSpeech() {
			if (nextSpeech < speechLength) {
	    		playSpeech(speech[nextSpeech]);
			} else {
				// Reset before restarting, so the next reply chain starts from slot 0.
				nextSpeech = 0;
				reSpeechRecognizer();
			}
		}
	}
}
