package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import iii.obdcar.host.Elm327;
import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;
import iii.obdcar.speech.SpeechRecognizerService;
import iii.obdcar.threads.CarLogBackupThread;

/** OBD trips started on the main tab, over the ELM327 stand-in and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ObdTripTest {
	private final TimeZone zone = TimeZone.getDefault();
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
	private GlobalVariable app;
	private MenuActivity menu;
	private Button start;
	private String idsn;

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Elm327.start();
		idsn = "obd-" + System.nanoTime();
		SharedPreferencesManage.saveUserArray(new String[] { idsn, Elm327.ADDRESS, "Toyota", "Camry", "obd@example.com" });
		app = (GlobalVariable) RuntimeEnvironment.getApplication();
		menu = (MenuActivity) Phone.open(new Intent(app, MenuActivity.class));
		start = (Button) menu.findViewById(R.id.startTirpsBtn);
		shadowOf(app).getNextStartedActivity(); // the e-mail check MenuActivity opens at its start
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	// The phone's clock shows the given second of a minute now (its time zone moved on by seconds).
	private static void clockAt(int second) {
		long now = System.currentTimeMillis();
		int offset = TimeZone.getDefault().getOffset(now);
		long shift = ((second * 1000L - (now + offset) % 60000) % 60000 + 60000) % 60000;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset + shift), "phone"));
	}

	// Starts a trip and waits for the link and the menu's readings (the first coolant temperature).
	private void startTrip() throws InterruptedException {
		start.performClick();
		Phone.idleUntil(() -> MenuActivity.bluetoothConnected && SharedPreferencesManage.loadObdWater() > 0);
	}

	// The raw clips played through MediaPlayer.create, in order.
	private List<Integer> clips() {
		List<Integer> clips = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			if (player.getSourceResId() != 0)
				clips.add(player.getSourceResId());
		return clips;
	}

	@Test
	public void obdTripLogsItsValuesAndIsUploadedWhenStopped() throws Exception {
		startTrip();
		assertEquals(app.getString(R.string.title_connected_to), ShadowToast.getTextOfLatestToast());
		assertEquals(MenuActivity.Status_Running, menu.NOW_Status);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.button_red, shadowOf(start.getBackground()).getCreatedFromResId());
		assertEquals("結束行程", start.getText().toString());

		// the minute turns: its speed and rpm samples go to the value log
		clockAt(58);
		Phone.idleUntil(() -> app.valueLog != null && app.valueLog[0].length() > 0 && app.valueLog[1].length() > 0);
		String speeds = app.valueLog[0], rpms = app.valueLog[1];
		assertTrue(speeds.matches("(\\d{8})+") && rpms.matches("(\\d{10})+"));
		// a minute later the trip's files hold them
		clockAt(10);
		int trip = Integer.parseInt(CarLogBackupThread.loadSdCard("Trip_ID", -1));
		Phone.idleUntil(() -> CarLogBackupThread.loadSdCard("rpmLog", trip).contains(rpms));
		assertTrue(CarLogBackupThread.loadSdCard("speedLog", trip).contains(speeds));

		start.performClick();
		assertEquals(MenuActivity.Status_Stop, menu.NOW_Status);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(trip + 1, Integer.parseInt(CarLogBackupThread.loadSdCard("Trip_ID", -1)));
		Phone.idleUntil(() -> uploaded(speeds));
		assertTrue(uploaded(speeds));
	}

	private boolean uploaded(String speeds) {
		for (Map<String, String> trip : Server.trips(idsn))
			if (trip.containsKey("speedLog") && trip.get("speedLog").contains(speeds))
				return true;
		return false;
	}

	@Test
	public void silentAdapterLeadsToReconnectsAndTheFailedDialog() throws Exception {
		// the adapter falls silent right after the rpm reply that confirms the link
		start.performClick();
		for (int i = 0; i < 2000 && (MenuActivity.obdMessageHand == null || MenuActivity.obdMessageHand.bluetoothConnected < 2); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				TimeUnit.MILLISECONDS.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Elm327.setSilent(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MenuActivity.bluetoothConnected);
		// the link's watchdog finds ten seconds without an answer
		for (int i = 0; i < 300 && MenuActivity.carBluetoothService.getState() == 3; i++)
			TimeUnit.MILLISECONDS.sleep(100);
		// and every four seconds a new try fails
		for (int i = 0; i < 8 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			TimeUnit.MILLISECONDS.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.obdConnectFail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void troubleCodesOfTheAdapterReachTheServer() throws Exception {
		Elm327.setCodes("P0133", "C0035");
		startTrip();
		Phone.idleUntil(() -> !troubles().isEmpty());
		assertEquals("P0133,C0035", troubles().get(0).get("pcode"));
	}

	@Test
	public void pendingCodesWithoutACountByteLeaveTheTripRunning() throws Exception {
		// the car frames its pending codes as its stored ones, "47" and three codes with no count
		// byte: C0035's first byte, 0x40, is not the number of codes
		Elm327.setCodes("C0035");
		clockAt(10); // the trip's first sample asks for them
		start.performClick();
		assertTrue(Phone.idleUntil(() -> MenuActivity.obdMessageHand != null && "07".equals(MenuActivity.obdMessageHand.SendObj)));
		assertTrue(Phone.idleUntil(() -> !"07".equals(MenuActivity.obdMessageHand.SendObj)));
		assertEquals(MenuActivity.Status_Running, menu.NOW_Status);
	}

	private List<Map<String, String>> troubles() {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> t : Server.troubleMessages())
			if (t.get("idsn").equals(idsn))
				mine.add(t);
		return mine;
	}

	@Test
	public void fuelEconomyIsSpokenDuringTheTrip() throws Exception {
		// 60 km/h on 5 g/s of air: 36 km/l
		Elm327.setValue("0D", 60.0);
		Elm327.setValue("10", 5.0);
		// no minute's backup empties the one-minute sums while the thread waits its first ten seconds
		clockAt(20);
		startTrip();
		Phone.idleUntil(() -> clips().size() >= 4);
		List<String> said = new ArrayList<>();
		for (int clip : clips())
			said.add(app.getResources().getResourceEntryName(clip));
		assertEquals(Arrays.asList("now_mpg", "avg_mpg"), Arrays.asList(said.get(0), said.get(2)));
		// about 36: the speed and airflow sums run over slightly different spans of time
		assertEquals(36, Integer.parseInt(said.get(1).replace("mpg", "")), 4);
		assertEquals(36, Integer.parseInt(said.get(3).replace("mpg", "")), 4);
	}

	@Test
	public void voiceCommandIsAnsweredWithAClipUntilTheTripEnds() throws Exception {
		Elm327.setValue("05", 85.0);
		startTrip();
		Intent voice = Phone.next(shadowOf(app)::getNextStartedService, SpeechRecognizerService.class);
		// the phone runs the service the app started
		ServiceController<SpeechRecognizerService> listening = Robolectric.buildService(SpeechRecognizerService.class, voice).create().startCommand(0, 1);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("水溫多少")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals(Arrays.asList(R.raw.water_ok), clips());

		start.performClick();
		assertEquals(voice, Phone.next(shadowOf(app)::getNextStoppedService, SpeechRecognizerService.class));
		listening.destroy();
	}

	@Test
	public void fuelEconomyBelowOneIsNotAnnounced() throws Exception {
		// creeping at 1 km/h on 6 g/s of air: about 0.5 km/l, a figure that no clip says
		Elm327.setValue("0D", 1.0);
		Elm327.setValue("10", 6.0);
		clockAt(20);
		startTrip();
		Phone.idleUntil(() -> "speech fuel".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("speech fuel", ShadowToast.getTextOfLatestToast());
		assertEquals(new ArrayList<Integer>(), clips());
	}

	@Test
	public void everyVoiceCommandLeadsBackToListening() throws Exception {
		Elm327.setValue("05", 85.0);
		Elm327.setValue("0D", 0.0); // the car stands: no fuel economy to speak
		startTrip();
		ServiceController<SpeechRecognizerService> listening = Robolectric.buildService(SpeechRecognizerService.class,
				Phone.next(shadowOf(app)::getNextStartedService, SpeechRecognizerService.class)).create();
		AudioManager audio = (AudioManager) listening.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		listening.startCommand(0, 1);
		// while listening the music is muted for the recognizer's beep; an error restarts it at once
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		String[] questions = { "油耗", "水溫多少", "車況", "油耗" };
		for (int q = 0; q < questions.length; q++) {
			String question = questions[q];
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			if (q == 3) {
				// then it creeps at 1 km/h on 6 g/s of air: about 0.5 km/l, a figure that no clip says
				Elm327.setValue("0D", 1.0);
				Elm327.setValue("10", 6.0);
				Phone.idleUntil(() -> app.oneMinuteSpeedSum > 0 && app.recodeSpeedSum > 0);
			}
			int said = clips().size();
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(question)));
			recognizer.triggerOnResults(results);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Phone.CLIP_MS));
			assertEquals(question, question.equals("水溫多少") ? said + 1 : said, clips().size());
			assertEquals(question, 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		listening.destroy();
	}

	@Test
	public void hudShowsTheLiveSpeedWhileConnected() throws Exception {
		menu.findViewById(R.id.HUD_Btn).performClick();
		assertEquals("請使用OBD2開始行程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		Elm327.setValue("0D", 95.0);
		startTrip();
		menu.findViewById(R.id.HUD_Btn).performClick();
		HudActivity hud = (HudActivity) Phone.open(shadowOf(app).getNextStartedActivity());
		TextView speed = (TextView) hud.findViewById(R.id.speed_value);
		Phone.idleUntil(() -> speed.getText().toString().equals("95"));
		assertEquals("95", speed.getText().toString());
		assertEquals(Color.RED, speed.getCurrentTextColor());
		assertEquals("●●●●●●●●●●○○○○○", ((TextView) hud.findViewById(R.id.speed_bar)).getText().toString());

		// the adapter falls silent: the link's watchdog closes the HUD and tells the menu
		Elm327.setSilent(true);
		for (int i = 0; i < 300 && !hud.isFinishing(); i++)
			TimeUnit.MILLISECONDS.sleep(100);
		assertTrue(hud.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MenuActivity.Status_Searching, menu.NOW_Status);
	}

	// a phone's Bluetooth, which comes up a while after it is asked to
	@Implements(BluetoothAdapter.class)
	public static class SlowBluetooth extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}
	}

	@Test
	@Config(shadows = SlowBluetooth.class)
	public void tripStartedWithBluetoothAndLocationOffConnectsOnceTheAdapterIsOn() throws Exception {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		long begun = System.nanoTime();
		start.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the screen is not held up while the adapter comes up
		assertTrue(System.nanoTime() - begun < TimeUnit.SECONDS.toNanos(4));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
		assertTrue(Phone.idleUntil(() -> MenuActivity.bluetoothConnected));
		assertEquals("本程式紀錄行程時需要開啟定位。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(MenuActivity.Status_Running, menu.NOW_Status);
	}
}
