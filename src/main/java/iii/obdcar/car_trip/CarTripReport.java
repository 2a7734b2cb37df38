/*
 * Shows a trip report screen: parses the report JSON, adds one white text line per known key as
 * label plus value plus unit, and wires a close area that sends CloseTripReport to the showView
 * handler.
 */
package iii.obdcar.car_trip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CarTripReport extends RelativeLayout{
	View view;
	Handler showView;
	Context context;

	public CarTripReport(Context context,String report, Handler showView, float scale) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.car_trip_report, this);
		
		this.showView = showView;
		this.context = context;
		
		try {
			JSONObject dateReport = new JSONObject(report);
			
			LinearLayout report_layout = (LinearLayout) findViewById(R.id.report_layout);
			
			// JSON keys read in order; each one pairs by index with the label in TextViewName, so
			// both arrays must keep the same length and order.
			String[] TextViewString = {
					"distance","totalTime","avgFuel","deAvgFuel","deBeforeFuel","saveFuel","saveMoney","accScore","decScore","stopScore","avgSpeed","maxSpeed","avgRpm","maxRpm","totalFuel"
			};
			
			String[] TextViewName = {
					"總距離：","行車時間：","平均油耗(建議)：","與前次平均油耗比較：","與總平均油耗比較：","整趟行程省油公升數：","整趟行程省了多少錢：","加速分數：","剎車分數：","怠速分數：","平均車速：","最高車速：","平均轉速：","最高轉速：","總油耗："
			};
			
			LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins scale with the screen; every row shares this one LayoutParams object.
			tvLayout.setMargins((int)(30*scale), (int)(10*scale), 0, (int)(10*scale));
			
			// Units are added only for distance (index 0, km), average fuel (index 2, km/l) and
			// the last key, total fuel (l); all other values are shown bare.
			for(int i=0;i<TextViewString.length;i++){
				TextView tv = new TextView(context);
				if(i == 0){
					tv.setText(new StringBuilder(TextViewName[i]).append(dateReport.getString(TextViewString[i])).append("km").toString());
				}else if(i == 2){
					tv.setText(new StringBuilder(TextViewName[i]).append(dateReport.getString(TextViewString[i])).append("km/l").toString());
				}else if(i == TextViewName.length-1){
					tv.setText(new StringBuilder(TextViewName[i]).append(dateReport.getString(TextViewString[i])).append("l").toString());
				}else{
					tv.setText(new StringBuilder(TextViewName[i]).append(dateReport.getString(TextViewString[i])).toString());
				}
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f*scale);
				tv.setTextColor(Color.WHITE);
				tv.setLayoutParams(tvLayout);
				
				report_layout.addView(tv);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the try block, so the close button works even if the report could not be
		// read.
		buttonEventSet();
	}

	public void buttonEventSet(){
		
		final RelativeLayout tripReport_close = (RelativeLayout) findViewById(R.id.tripReport_close);
		
		tripReport_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showView.sendEmptyMessage(CarTripShow.CloseTripReport);
			}
		});
	}
}
