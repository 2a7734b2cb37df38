/*
 * Checks that a Bluetooth pairing request broadcast is answered by the app: the requesting device
 * gets PIN 1234, a toast shows that PIN, and the application records its first pairing.
 */
package iii.obdcar.bluetooth_pair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.host.Elm327;
import iii.obdcar.host.Phone;

/** The system's pairing request is answered with PIN 1234 by the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectActivityReceiverTest {
	@Before
	public void setUp() {
		Phone.freshProcess();
	}

	@Test
	public void pairingRequestIsAnsweredWithPin1234() {
		GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
		BluetoothDevice adapter = Elm327.pair();
		// Sent through the application so any receiver registered for ACTION_PAIRING_REQUEST gets
		// it, with the device as EXTRA_DEVICE; idling the main looper runs that receiver before
		// the checks.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter));
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals("1234".getBytes(), shadowOf(adapter).getPin());
		assertEquals("請輸入PIN碼:1234", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.firstPair);
	}
}
