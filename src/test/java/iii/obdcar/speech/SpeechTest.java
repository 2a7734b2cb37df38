package iii.obdcar.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;

/** Voice clips are queued, played one at a time, and muted by their sound-group setting. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	@Before
	public void setUp() {
		Phone.freshProcess();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void clipsPlayOneAtATimeInOrder() {
		Speech.speechRes(R.raw.cardiago_start);
		Speech.speechRes(R.raw.car_error);
		idle(1);
		MediaPlayer first = Speech.mp;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		assertEquals(1, Speech.resource.size());

		idle(Phone.CLIP_MS);
		MediaPlayer second = Speech.mp;
		assertNotSame(first, second);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
		assertTrue(Speech.resource.isEmpty());

		idle(Phone.CLIP_MS);
		assertFalse(Speech.isSpeechNow);
	}

	@Test
	public void eachSoundGroupSettingMutesItsGroupOnly() {
		SharedPreferencesManage.saveResGeneral(false);
		Speech.speechRes(R.raw.cardiago_start);
		assertFalse(Speech.isSpeechNow);
		Speech.speechRes(R.raw.car_error);
		assertTrue(Speech.isSpeechNow);
		idle(Phone.CLIP_MS + 1);

		SharedPreferencesManage.saveResGeneral(true);
		SharedPreferencesManage.saveResDanger(false);
		Speech.speechRes(R.raw.water_toohigh_alarm);
		assertFalse(Speech.isSpeechNow);
		Speech.speechRes(R.raw.gps_bad);
		assertTrue(Speech.isSpeechNow);
	}

	@Test
	public void eachTranslatedTextIsSpokenInTurn() throws Exception {
		GoogleTranslateTTS tts = new GoogleTranslateTTS();
		// as a device's player, it refuses a call that its state does not allow
		shadowOf(tts.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		tts.textToSpeech("前方路況順暢");
		tts.textToSpeech("請注意車速");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tts.player).getState());
		assertEquals(DataSource.toDataSource("http://translate.google.com/translate_tts?tl=zh-TW&q="
				+ URLEncoder.encode("請注意車速", "UTF-8") + "&ie=UTF-8"), shadowOf(tts.player).getDataSource());
	}

	@Test
	public void queuedClipOfAGroupMutedMeanwhileIsDropped() {
		Speech.speechRes(R.raw.last_avg_fuel);
		Speech.speechRes(R.raw.info4);
		SharedPreferencesManage.saveResGeneral(false);
		idle(Phone.CLIP_MS + 1);
		assertTrue(Speech.resource.isEmpty());
		assertFalse(Speech.isSpeechNow);
	}
}
