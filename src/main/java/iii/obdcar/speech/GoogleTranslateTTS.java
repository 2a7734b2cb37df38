package iii.obdcar.speech;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.net.URLEncoder;

public class GoogleTranslateTTS {
	String oLanguage = "zh-TW";
	MediaPlayer player = new MediaPlayer();

	public void textToSpeech(String text) {
		try {
			// A player that has played a text takes a new source only after reset.
			player.reset();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The text is URL-encoded as UTF-8 so spaces, '&' and non-ASCII characters arrive as
			// one query value.
			player.setDataSource("http://translate.google.com/translate_tts?tl="
					+ oLanguage + "&q=" + URLEncoder.encode(String.valueOf(text), "UTF-8") + "&ie=UTF-8");
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.reset();
		}
	}

}
