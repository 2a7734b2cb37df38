/*
 * Shows a full-screen, always-lit head-up speed display. On creation it takes the shared
 * ObdMessageHand from MenuActivity and registers its own dataHandler and itself on it, so speed
 * messages arrive here. Each message updates the number, its colour and a 15-dot bar. Text sizes
 * are scaled once by the screen factor in GlobalVariable when the window first gets focus. The
 * brightness read at creation is put back when Back is pressed.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

public class HudActivity extends Activity {

	final Context context = this;
	GlobalVariable globalVariable;
	ObdMessageHand obdMessageHand;

	private TextView speedView, barView, unitView;
	/**
	 * Guards the one-time text scaling; onWindowFocusChanged runs on every focus gain and loss, so
	 * without it the sizes would be multiplied again each time.
	 */
	boolean ScreenAdjusted = false;
	/**
	 * Window brightness as it was at creation, restored in onBackPressed.
	 */
	float light;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hud);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		globalVariable = (GlobalVariable) context.getApplicationContext();
		globalVariable.startAnimationEnable = true; // 開啟動畫

		// 螢幕亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Read before onWindowFocusChanged forces brightness to 1.0, so the user's own level can
		// be put back later.
		light = lp.screenBrightness;

		findViews();
		// MenuActivity.obdMessageHand must already be set, or the next line throws a
		// NullPointerException.
		obdMessageHand = MenuActivity.obdMessageHand;
		// Registered after findViews because the handler writes to those views as soon as messages
		// arrive.
		obdMessageHand.p_dataHandler = dataHandler;
		obdMessageHand.parent_HudActivity = this;
		obdMessageHand.p_classtype = ObdMessageHand.CLASS_HudActivity;
	}

	private void findViews() {
		speedView = (TextView) findViewById(R.id.speed_value);
		barView = (TextView) findViewById(R.id.speed_bar);
		unitView = (TextView) findViewById(R.id.speed_unit);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Applied on every focus change, including losing focus.
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);

		if (!ScreenAdjusted) {
			float screenInches = globalVariable.screenInches_h;
			float tSize = speedView.getTextSize();
			// getTextSize returns pixels, so the new size is set in px; e.g. 40px with a factor of
			// 1.5 becomes 60px.
			speedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize
			* screenInches);
			tSize = barView.getTextSize();
			barView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize
			* screenInches);
			tSize = unitView.getTextSize();
			unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize
			* screenInches);
			ScreenAdjusted = true;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only message code 3 carries the speed; other codes are ignored.
			if (msg.what == 3) {
				// msg.obj is read as a decimal string; a non-numeric value throws
				// NumberFormatException.
				int speed = Integer.parseInt(msg.obj.toString());

				// White up to 60, orange for 61 to 90, red above 90; a negative value leaves the
				// colour unchanged.
				if ((speed >= 0) && (speed <= 60)) {
					speedView.setTextColor(Color.WHITE);
				} else if ((speed >= 61) && (speed <= 90)) {
					speedView.setTextColor(Color.rgb(255, 160, 0));
				} else if (speed > 90) {
					speedView.setTextColor(Color.RED);
				}

				// One filled dot per started block of 10, e.g. 35 falls in 30 to 40 and shows four
				// dots; above 140 all 15 are filled, and a negative value leaves the bar
				// unchanged.
				if (speed == 0) {
					barView.setText("○○○○○○○○○○○○○○○");
				} else if ((speed > 0) && (speed <= 10)) {
					barView.setText("●○○○○○○○○○○○○○○");
				} else if ((speed > 10) && (speed <= 20)) {
					barView.setText("●●○○○○○○○○○○○○○");
				} else if ((speed > 20) && (speed <= 30)) {
					barView.setText("●●●○○○○○○○○○○○○");
				} else if ((speed > 30) && (speed <= 40)) {
					barView.setText("●●●●○○○○○○○○○○○");
				} else if ((speed > 40) && (speed <= 50)) {
					barView.setText("●●●●●○○○○○○○○○○");
				} else if ((speed > 50) && (speed <= 60)) {
					barView.setText("●●●●●●○○○○○○○○○");
				} else if ((speed > 60) && (speed <= 70)) {
					barView.setText("●●●●●●●○○○○○○○○");
				} else if ((speed > 70) && (speed <= 80)) {
					barView.setText("●●●●●●●●○○○○○○○");
				} else if ((speed > 80) && (speed <= 90)) {
					barView.setText("●●●●●●●●●○○○○○○");
				} else if ((speed > 90) && (speed <= 100)) {
					barView.setText("●●●●●●●●●●○○○○○");
				} else if ((speed > 100) && (speed <= 110)) {
					barView.setText("●●●●●●●●●●●○○○○");
				} else if ((speed > 110) && (speed <= 120)) {
					barView.setText("●●●●●●●●●●●●○○○");
				} else if ((speed > 120) && (speed <= 130)) {
					barView.setText("●●●●●●●●●●●●●○○");
				} else if ((speed > 130) && (speed <= 140)) {
					barView.setText("●●●●●●●●●●●●●●○");
				} else if (speed > 140) {
					barView.setText("●●●●●●●●●●●●●●●");
				}
				speedView.setText(String.valueOf(speed));
			}
		}
	};

	@Override
	public void onBackPressed() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Restores the brightness saved in onCreate before the activity finishes.
		lp.screenBrightness = light;
		getWindow().setAttributes(lp);
		super.onBackPressed();
	}
}
