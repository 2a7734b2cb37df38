/*
 * On the service broadcast, reads flags from SharedPreferencesManage to decide which reports to
 * raise: a new speed record, the daily car state, a spoken state summary, and temperature or
 * voltage alarms. Each stage clears its own stored flag, so the same report is not raised again on
 * later broadcasts. Both sendNotification overloads post with id 0, so each notification replaces
 * the one before it. The rank and state flags are checked and cleared before the action is
 * compared, so any broadcast reaching this receiver consumes them.
 */
package iii.obdcar.broadcast;

import android.annotation.SuppressLint;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.speech.Speech;

@SuppressLint("NewApi")
public class ObdBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Stored on every onReceive so the sendNotification overloads can reach it.
	 */
	Context context;
	MediaPlayer mp;
	/**
	 * Only broadcasts with this action produce notifications, dialogs or sounds.
	 */
	private static final String MY_MESSAGE = "iii.car.obd_service";
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String rankInfo = SharedPreferencesManage.loadObdRankShowed();
        // Integer.valueOf throws for a non-numeric stored value; only "1" triggers the record
        // report, and "2" marks it as shown.
        if(Integer.valueOf(rankInfo) == 1) {
            SharedPreferencesManage.saveObdRankShowed("2");
            if(MY_MESSAGE.equals(intent.getAction())) {
                String CarInfo = SharedPreferencesManage.loadObdRank();
                // Uses the same rank format as ObdBroadcastRankDialog; the dialog below is started
                // even when the string is too short or the kind is unknown, only without a
                // notification.
                if(CarInfo.length() > 10) {
                    String[] args = CarInfo.split(":");
                    if(args[0].equals("speedup")) {
                        sendNotification("0~60 km/h，" + args[2] + "秒");
                    }
                    else if(args[0].equals("slowdown")) {
                        sendNotification("60~0 km/h，" + args[2] + "秒");
                    }
                }
                Intent targetIntent = new Intent(context, ObdBroadcastRankDialog.class);
                Bundle bundelRet = new Bundle();
                bundelRet.putString("STR_CALLER", "");
                targetIntent.putExtras(bundelRet);
                // NEW_TASK is required to start an activity from a receiver's context, which is
                // not an activity.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(targetIntent);
            }
        }

	    boolean waterTempShowed = SharedPreferencesManage.loadObdWaterShowed();
        boolean oilTempShowed = SharedPreferencesManage.loadObdOilShowed();
        boolean voltageTempShowed = SharedPreferencesManage.loadObdVoltageShowed();
        boolean isSpeech = false;

        String info = SharedPreferencesManage.loadObdStateShowed();
        // "-2" marks the state as reported; isSpeech makes the spoken summary below play as well,
        // even if the separate speech flag is false.
        if(Integer.valueOf(info) == 1) {
            isSpeech = true;
            SharedPreferencesManage.saveObdStateShowed("-2");
            if(MY_MESSAGE.equals(intent.getAction())) {
                // Counts as good only when the state string matches and no alarm flag is set;
                // otherwise the notification opens ObdBroadcastDialog when tapped.
                if(SharedPreferencesManage.loadObdState().equals("狀況良好") && !waterTempShowed && !oilTempShowed && !voltageTempShowed) {
                    sendNotification("狀況良好，請安心駕駛。\n上路前，請務必檢查胎壓。");
                } else {
                    Intent targetIntent = new Intent(context, ObdBroadcastDialog.class);
                    Bundle bundelRet = new Bundle();
                    sendNotification("車況有問題，請盡快檢修。", targetIntent, bundelRet);
                }
            }
        }

        boolean speechInfo = SharedPreferencesManage.loadObdStateSpeeched();
        // The speech flag is cleared only when the action matches, so other broadcasts leave it
        // pending.
        if(speechInfo || isSpeech) {
            if(MY_MESSAGE.equals(intent.getAction())) {
                String CarInfo = SharedPreferencesManage.loadObdState();
                SharedPreferencesManage.saveObdStateSpeeched(false);
                if(CarInfo.equals("狀況良好") && !waterTempShowed && !oilTempShowed && !voltageTempShowed) {
                    Speech.speechRes(R.raw.car_ok_tpms);
                }
                else {
                    Speech.speechRes(R.raw.car_error);
                }
            }
        }

        if(waterTempShowed || oilTempShowed || voltageTempShowed) {
            if(MY_MESSAGE.equals(intent.getAction())) {
                Intent targetIntent = new Intent(context, ObdBroadcastTemperatrueDialog.class);
                Bundle bundelRet = new Bundle();
                // The three checks are independent and share one intent and bundle, so a later
                // match overwrites "message". Because the notification id and the PendingIntent
                // request code are both 0, the last alarm wins. Example: with water and voltage
                // flags set, the shown notification reads the voltage text and opens the dialog
                // with "電壓過低".
                if(waterTempShowed) {
                    SharedPreferencesManage.saveObdWaterShowed(false);
                    bundelRet.putString("message", "冷卻水溫度過高");
                    Speech.speechRes(R.raw.water_toohigh_alarm);
                    sendNotification("注意！冷卻水溫度過高", targetIntent, bundelRet);
                }
                if(oilTempShowed) {
                    SharedPreferencesManage.saveObdOilShowed(false);
                    bundelRet.putString("message", "引擎機油溫度過高");
                    Speech.speechRes(R.raw.oil_toohigh_alarm);
                    sendNotification("注意！引擎機油溫度過高", targetIntent, bundelRet);
                }
                if(voltageTempShowed) {
                    SharedPreferencesManage.saveObdVoltageShowed(false);
                    bundelRet.putString("message", "電壓過低");
                    Speech.speechRes(R.raw.volt_toolow_alarm);
                    sendNotification("注意！汽車電壓過低", targetIntent, bundelRet);
                }
            }
        }
    }

    
    // 此段為新增通知時所呼叫的程式：
    private void sendNotification(String msg) {
        // No content intent is set, so this notification carries only text.
        Builder mBuilder = new Builder(context)
                .setSmallIcon(android.R.drawable.ic_menu_search)
                .setContentTitle("今日車子狀況報告")
                .setTicker("車子狀況報告")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentText(msg);
        NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(0, mBuilder.build());
    }
    /**
     * Modifies the caller's intent and bundle in place, adding STR_CALLER and NEW_TASK. Request
     * code 0 with FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent for the
     * same target.
     */
    private void sendNotification(String msg, Intent i, Bundle bundelRet) {
        Intent notificationIntent = i;
        bundelRet.putString("STR_CALLER", "");
        notificationIntent.putExtras(bundelRet);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Builder mBuilder = new Builder(context)
                .setSmallIcon(android.R.drawable.ic_menu_search)
                .setContentTitle("今日車子狀況報告")
                .setTicker("車子狀況報告")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentText(msg)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(0, mBuilder.build());
    }
}
