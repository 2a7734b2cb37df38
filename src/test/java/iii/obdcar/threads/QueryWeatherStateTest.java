package iii.obdcar.threads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iii.obdcar.host.Phone;

/** J10: the weather at a position comes back as message 707 with the nearest place's weather code. */
@RunWith(RobolectricTestRunner.class)
public class QueryWeatherStateTest {
	private int what, weatherCode;

	@Before
	public void setUp() {
		Phone.freshProcess();
	}

	@Test
	public void weatherCodeOfTheNearestPlaceComesAsMessage707() {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what = msg.what;
				weatherCode = msg.getData().getInt("weatherCode");
			}
		};
		// the harbour of Keelung, where it rains
		new QueryWeatherState(handler, 25.131, 121.744).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(707, what);
		assertEquals(302, weatherCode);
	}
}
