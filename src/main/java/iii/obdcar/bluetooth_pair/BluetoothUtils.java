package iii.obdcar.bluetooth_pair;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothUtils {
	// Answers a pairing request with the PIN, through the device class's setPin(byte[]).
	public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPin = btClass.getMethod("setPin", byte[].class);
		return (Boolean) setPin.invoke(btDevice, str.getBytes());
	}
}
