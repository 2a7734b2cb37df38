/*
 * Plays raw audio clips one at a time through a shared static MediaPlayer. speechRes first drops
 * clips whose preference switch is off and logs the clip, then either starts it at once or, while
 * another clip is still playing, appends it to a queue. The completion listener releases the
 * player, clears the busy flag and feeds the next queued ID back through speechRes, so queued
 * clips play in arrival order. All state is static, so every caller shares one queue and one busy
 * flag.
 */
package iii.obdcar.speech;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

import java.util.LinkedList;
import java.util.Queue;

public class Speech {
	
	/**
	 * Holds the player for the clip now playing; each clip gets a fresh instance, which its
	 * completion or error listener releases.
	 */
	static MediaPlayer mp;
	static Queue<Integer> resource = new LinkedList<Integer>();
	static boolean isSpeechNow = false;
	
	public static void speechRes(int res){
		if(Speech.speechSwitchCheck(res)){
			Speech.speechLog(res);
			if(isSpeechNow){
				
				// Duplicate IDs are queued as often as they arrive.
				Speech.resource.add(res);
				
			}else{
				// The busy flag is set before the asynchronous prepare, so a call arriving while a
				// clip is still loading is queued rather than starting a second player.
				isSpeechNow = true;
				try {
					final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
	
						@Override
						public void onAudioFocusChange(int focusChange) {
							
						}
					};
	
					final AudioManager audioManager = (AudioManager) GlobalVariable.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					
					// Request audio focus for playback
					audioManager
							.requestAudioFocus(audioFocusListener,
									// Use the music stream.
									AudioManager.STREAM_MUSIC,
									// Request transient focus.
									AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

					mp = new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					AssetFileDescriptor afd = GlobalVariable.getAppContext().getResources().openRawResourceFd(res); 
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); 
					afd.close();
					mp.prepareAsync();
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							try {
								mp.release();
								// Clearing the flag lets the next call play at once instead of
								// waiting in the queue.
								isSpeechNow = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Abandon audio focus when playback complete
							audioManager
									.abandonAudioFocus(audioFocusListener);
							mp.release();
							isSpeechNow = false;							
							
							// The polled ID goes back through speechRes, so it is checked against
							// the switches and logged again before it plays.
							if(Speech.resource.size()>0){
								isSpeechNow = false;
								speechRes(Speech.resource.poll());
							}
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	//將修改後的開關應用於語音
	private static boolean speechSwitchCheck(int res){
		//設定"常態語音"的資源陣列
		int[] resGeneralArray = {R.raw.cardiago_start,R.raw.car_ok_tpms,R.raw.gps_bad,R.raw.network_bad,R.raw.bluetooth_bad,R.raw.bluetooth_disconnect_reconnect,R.raw.obdii_fail,R.raw.bluetooth_fail_close_app,R.raw.info4,R.raw.info5_1,R.raw.info5_2,R.raw.info5_3};
		//設定"危險音"的資源陣列
		int[] resDangerArray = {R.raw.car_error,R.raw.water_toohigh_alarm, R.raw.oil_toohigh_alarm,R.raw.volt_toolow_alarm, R.raw.wheel_error_alarm};
		//將flag設為true
		boolean flag = true;
		//若"常態語音"的開關狀況為false，則不播放相應的語音
		if(!SharedPreferencesManage.loadResGeneral()){
		for(int i:resGeneralArray)
		if(i == res)
			flag = false;		
		}
		//若"危險音"的開關狀況為false，則不播放相應的語音
		if(!SharedPreferencesManage.loadResDanger()){
		for(int i:resDangerArray)
		if(i == res)
			flag = false;		
		}
		// A clip is muted only if it is in a list whose switch is off; last_avg_fuel, all_avg_fuel
		// and any ID outside both lists always pass.
		return flag;
	}
	
	//將對應語音資源ID與語音內容表示打印到LOG上
	private static void speechLog(int res){
		//設定"常態語音"的資源陣列
		int[] resGeneralArray = {R.raw.cardiago_start,R.raw.car_ok_tpms,R.raw.gps_bad,R.raw.network_bad,R.raw.bluetooth_bad,R.raw.bluetooth_disconnect_reconnect,R.raw.obdii_fail,R.raw.bluetooth_fail_close_app,R.raw.info4,R.raw.info5_1,R.raw.info5_2,R.raw.info5_3,R.raw.last_avg_fuel,R.raw.all_avg_fuel};
		//設定"危險音"的資源陣列
		int[] resDangerArray = {R.raw.car_error,R.raw.water_toohigh_alarm,R.raw.oil_toohigh_alarm,R.raw.volt_toolow_alarm,R.raw.wheel_error_alarm};
		//設定"常態語音"的資源陣列對應的文字陣列
		String[] resGeneralArray_s = {"CarDiago.CarDiago..CarDiago...CarDiago....","開頭語音","GPS不佳","網路不佳","藍芽不佳","藍芽斷線不佳", "OBD2狀態不佳","關閉程式","引擎已達最佳行駛狀態","目前為節能駕駛","目前為高耗能駕駛","目前為高耗能駕駛,降低車速","平均油耗","總油耗"};
		//設定"危險音"的資源陣列對應的文字陣列
		String[] resDangerArray_s = {"汽車異常","水溫過高","油溫過高","電壓過低","胎壓異常"};
		
		// The ID and text arrays are index-aligned, so element i of one names element i of the
		// other; an ID in neither list logs nothing.
		for(int i=0;i<resGeneralArray.length;i++){
			if(resGeneralArray[i] == res)
				Log.d("speech","Speeching:"+isSpeechNow+" speech:"+ resGeneralArray_s[i]);
		}
		for(int i=0;i<resDangerArray.length;i++){
			if(resDangerArray[i] == res)
				Log.d("speech","Speeching:"+isSpeechNow+" speech:"+ resDangerArray_s[i]);
		}
	}
}
