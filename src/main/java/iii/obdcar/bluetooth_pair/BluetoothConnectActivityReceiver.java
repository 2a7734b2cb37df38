/*
 * Answers Bluetooth pairing-request broadcasts by setting the application's firstPair field to 1,
 * showing a toast and passing the fixed PIN to the device through BluetoothUtils.setPin; any
 * exception is printed and otherwise ignored.
 */
package iii.obdcar.bluetooth_pair;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import iii.obdcar.car_diago_plus.GlobalVariable;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {
    String strPsw = "1234";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the pairing-request action is handled; any other broadcast reaching this receiver
        // leaves state untouched.
        if(intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")){
            ((GlobalVariable) context.getApplicationContext()).firstPair = 1;
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try{
                Toast.makeText(context, "請輸入PIN碼:1234", Toast.LENGTH_SHORT).show();
                BluetoothUtils.setPin(btDevice.getClass(), btDevice, strPsw);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
