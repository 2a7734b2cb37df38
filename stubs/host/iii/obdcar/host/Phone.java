/*
 * Stand-in for the phone the app runs on (not part of the app): Robolectric is the host, and this
 * class gives it what a phone has before the app starts: a mounted SD card, a fresh app process
 * (the app keeps its state in static fields), media that the MediaPlayer can play, and the
 * setting that points the app at the server replacement on this machine.
 */
package iii.obdcar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.speech.Speech;

public class Phone {
	/** Length of every voice clip the MediaPlayer plays, in ms. */
	public static final int CLIP_MS = 200;

	/** Makes the sandbox look like a phone on which the app process has just started. */
	public static void freshProcess() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new SD card even when an upload thread of the last run looked for the old one after it
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard"));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
			}
		});
		// the media store a phone has, for the camera's output file
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		GlobalVariable.serverUrl = "http://127.0.0.1";
		Server.ensureStarted();
		// static state of the app that a new process would not have
		setStatic(SharedPreferencesManage.class, "context", RuntimeEnvironment.getApplication());
		setStatic(SharedPreferencesManage.class, "prefs",
				RuntimeEnvironment.getApplication().getSharedPreferences("CarDiago", 0));
		setStatic(Speech.class, "resource", new LinkedList<Integer>());
		setStatic(Speech.class, "isSpeechNow", false);
		// the last run's process ends with its OBD link and the threads of its session
		if (MenuActivity.obdMessageHand != null)
			MenuActivity.obdMessageHand.onDestroy(true);
		MenuActivity.obdMessageHand = null;
		MenuActivity.bluetoothConnected = false;
		MenuActivity.intentSpeechService = null;
	}

	/** The app's folder on the SD card, as MenuActivity creates it. */
	public static File carDataFolder() {
		File f = new File(Environment.getExternalStorageDirectory(), "CarDataPlus");
		new File(f, "RoadMaps").mkdirs();
		return f;
	}

	/**
	 * Brings the activity an intent names to the front as the phone does (created, resumed,
	 * visible, with the window focus) and idles the main looper.
	 */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		return launch(intent).get();
	}

	/** The same, giving the activity's controller, so that the phone can end the activity later. */
	public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The next intent of the class that the app started or stopped (an activity or a service). */
	public static Intent next(Supplier<Intent> next, Class<?> c) {
		for (Intent intent = next.get(); intent != null; intent = next.get())
			if (intent.getComponent().getClassName().equals(c.getName()))
				return intent;
		return null;
	}

	/**
	 * Runs the main looper's due tasks one at a time until the condition holds, and says whether it
	 * holds (idling to the end would not stop while the adapter answers each command at once).
	 * When no task is due it waits 16 ms for the app's threads and lets the phone's clock follow;
	 * 20 s at most.
	 */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean();) {
			if (System.nanoTime() > end)
				return false;
			if (main.isIdle()) {
				Thread.sleep(16);
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			} else {
				main.runOneTask();
			}
		}
		return true;
	}

	static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
