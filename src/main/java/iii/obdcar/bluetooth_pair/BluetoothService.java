package iii.obdcar.bluetooth_pair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link to the OBD adapter. One worker thread connects and then reads; state changes
 * and every chunk read go to the handler set last. An instance serves one connection: after
 * onDestroy the caller builds a new one.
 */
public class BluetoothService {
	// Message types, as MenuActivity.MESSAGE_STATE_CHANGE and ObdMessageHand.MESSAGE_READ
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;

	// Link states, as MenuActivity reads them: 0 and 1 not connected, 4 lost
	public static final int STATE_NONE = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_LOST = 4;

	// Serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private volatile Handler mHandler;
	private volatile int mState = STATE_NONE;
	// Read chunks are handed on only while the flag is set (ObdMessageHand sets it before its
	// first command and clears it when the session ends).
	private volatile boolean flag = false;
	private volatile boolean destroyed = false;
	private BluetoothSocket mSocket;
	private volatile OutputStream mOutStream;
	private Thread worker;

	// Posts nothing: MenuActivity reconnects on a state 0 or 1 message.
	public BluetoothService(Handler handler) {
		mHandler = handler;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getState() {
		return mState;
	}

	// The state is set before the message is posted, so its receiver already reads it.
	private void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void connect(final BluetoothDevice device) {
		setState(STATE_CONNECTING);
		worker = new Thread(new Runnable() {
			public void run() {
				try {
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					synchronized (BluetoothService.this) {
						if (destroyed) return;
						mSocket = socket;
					}
					socket.connect();
					InputStream in = socket.getInputStream();
					mOutStream = socket.getOutputStream();
					if (destroyed) return;
					setState(STATE_CONNECTED);
					byte[] buffer = new byte[1024];
					while (true) {
						int bytes = in.read(buffer);
						if (bytes < 0) throw new IOException("end of stream");
						if (bytes > 0 && flag)
							mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
					}
				} catch (IOException e) {
					Log.d("outputLog", "Bluetooth link: " + e);
					if (!destroyed) {
						setState(mState == STATE_CONNECTED ? STATE_LOST : STATE_FAILED);
						close();
					}
				}
			}
		});
		worker.start();
	}

	public void write(byte[] out) {
		OutputStream stream = mOutStream;
		if (stream == null) return;
		try {
			stream.write(out);
		} catch (IOException e) {
			Log.d("outputLog", "Bluetooth write: " + e);
		}
	}

	// Ends the link without a state message; safe to call more than once. Every caller passes
	// true.
	public synchronized void onDestroy(boolean mainThread) {
		destroyed = true;
		flag = false;
		mState = STATE_NONE;
		close();
		if (worker != null) worker.interrupt();
	}

	private synchronized void close() {
		mOutStream = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.d("outputLog", "Bluetooth close: " + e);
			}
		}
	}
}
