/*
 * Shows one road name as a selectable row and carries that road's id, name, direction, distance,
 * city and four averages as strings. Clicking an unselected row calls selectOne, which highlights
 * it black on white. It then sends the nine values, in a fixed order, to the handler passed in the
 * constructor under RoadMapMenu.SelectTextView. clearTextColor restores the dark unselected look
 * and clears thisSel so a later click can select the row again.
 */
package iii.obdcar.roadmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

public class RoadDataView extends RelativeLayout {
	View view;
	public String RoadMapID = "";
	public String RoadMapName = "";
	public String RoadMapDirection = "";
	public String RoadMapDistance = "";
	public String RoadMapCity = "";

	public String RoadMapAvgSpeed = "";
	public String RoadMapAvgFinishedTime = "";
	public String RoadMapAvgIdleTim = "";
	public String RoadMapAvgTotalFuel = "";

	public boolean thisSel = false;
	Handler roadDataMapHandler;

	public RoadDataView(Context context, String RoadID, String RoadName, String RoadDirection, String RoadDistance,
			String RoadCity, float screenInches, Handler roadMapHandler, String RoadAvgSpeed,
			String RoadAvgFinishedTime, String RoadAvgIdleTime, String RoadAvgTotalFuel) {
		super(context);
		RoadMapID = RoadID;
		RoadMapName = RoadName;
		RoadMapDirection = RoadDirection;

		roadDataMapHandler = roadMapHandler;

		RoadMapDistance = RoadDistance;
		RoadMapCity = RoadCity;

		RoadMapAvgSpeed = RoadAvgSpeed;
		RoadMapAvgFinishedTime = RoadAvgFinishedTime;
		RoadMapAvgIdleTim = RoadAvgIdleTime;
		RoadMapAvgTotalFuel = RoadAvgTotalFuel;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.roadmap_roadview, this);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margin scales with screen size and is truncated to whole pixels, e.g. 4.7 inches
		// gives 70.5, so 70.
		param.bottomMargin = (int) (15 * screenInches);
		view.setLayoutParams(param);

		TextView roadData = (TextView) findViewById(R.id.roadData);
		roadData.setText(RoadMapName);
		roadData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on an already selected row are ignored, so no duplicate message is sent.
				if (!RoadDataView.this.thisSel) {
					RoadDataView.this.selectOne();
				}
			}
		});
	}

	public void selectOne() {
		thisSel = true;
		TextView roadData = (TextView) findViewById(R.id.roadData);
		roadData.setTextColor(Color.BLACK);
		roadData.setBackgroundColor(Color.WHITE);
		Message msg = new Message();
		msg.what = RoadMapMenu.SelectTextView;
		// Array position is the only thing that tells the receiver which value is which, so
		// reordering here changes what each index means.
		msg.obj = new String[] { RoadMapID, RoadMapName, RoadMapDirection, RoadMapDistance, RoadMapCity,
				RoadMapAvgSpeed, RoadMapAvgFinishedTime, RoadMapAvgIdleTim, RoadMapAvgTotalFuel };
		roadDataMapHandler.sendMessage(msg);
	}

	public void clearTextColor() {
		thisSel = false;
		TextView roadData = (TextView) findViewById(R.id.roadData);
		roadData.setTextColor(Color.WHITE);
		roadData.setBackgroundColor(Color.argb(255, 48, 48, 48));
	}
}
