/*
 * Builds one row of the trip list from an 11-element string array (date, distance, fuel, speed,
 * IDs, source flag, duration, last log time, running trip ID, report) and keeps the raw values in
 * public fields for callers. It inflates the row layout, fills and scales its text views, shows
 * source icons by the flag at index 5, and marks the row as the trip in progress when the last log
 * is under five minutes old and its ID matches.
 */
package iii.obdcar.car_trip;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

import java.text.DecimalFormat;
import java.util.Date;

public class CarTripData extends RelativeLayout{
	
	View view;
	/**
	 * Source flag from datas[5]: "1" shows only the hardware icon, "0" only the cloud icon, and
	 * any other value shows both.
	 */
	public String local = "0";
	public String Trip_ID = "", Cloud_Trip_ID = "", Trip_Date = "", Trip_AvgFuel = "", Trip_AvgSpeed = "", Trip_Duration="";
	
	public String Trip_BestFuel = "", Trip_MaxSpeed = "", Trip_IdleTime = "", Trip_Distance = "";
	/**
	 * Set to "1" in the constructor only when this row is judged to be the trip in progress;
	 * otherwise it stays "0".
	 */
	public String Trip_Running = "0";
	public String Trip_Report = "";

	/**
	 * Expects datas to hold at least 11 entries (indices 0 to 10); a shorter array throws
	 * ArrayIndexOutOfBoundsException. Indices 1, 2 and 7 must parse as numbers or a
	 * NumberFormatException escapes. Each text size from the layout is multiplied by scale.
	 */
	public CarTripData(Context context,String[] datas,float scale) {
		super(context);
		
		local = datas[5];
		Trip_ID = datas[4]; 
		Cloud_Trip_ID = datas[9];
		Trip_Date = datas[0]; 
		// Removes the literal suffix from datas[1] before parsing, then formats with grouping and
		// one decimal, e.g. "1234.56公里" gives "1,234.6".
		Trip_Distance = new DecimalFormat("#,##0.0").format(Float.parseFloat(datas[1].replace("公里","")));
		Trip_AvgFuel = datas[2]; 
		Trip_AvgSpeed = datas[3]; 
		Trip_Duration = datas[6];
		Trip_Report = datas[10];
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.car_trip_data, this);
		
		TextView tipData_Mileage = (TextView)this.findViewById(R.id.tipData_Mileage);
		// Same formatting as Trip_Distance, but ".0" is dropped for whole values, so "12.0" shows
		// as "12" while "12.3" stays as is.
		tipData_Mileage.setText((new DecimalFormat("#,##0.0").format(Float.parseFloat(datas[1].replace("公里","")))).replace(".0", ""));
		// The mileage text is drawn at 90% of the common scale.
		tipData_Mileage.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipData_Mileage.getTextSize()*scale*0.9f);
		
		TextView tipData_Date = (TextView)this.findViewById(R.id.tipData_Date);
		tipData_Date.setText(datas[0]);
		tipData_Date.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipData_Date.getTextSize()*scale);
		
		TextView tipData_Fuel = (TextView)this.findViewById(R.id.tipData_Data1);
		// A zero or negative average fuel value shows "none" instead of a number with the km/l
		// unit.
		if(Float.parseFloat(datas[2]) > 0){
			tipData_Fuel.setText(new StringBuilder().append(datas[2]).append("km/l").toString());
		}else{
			tipData_Fuel.setText("none");
		}
		tipData_Fuel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipData_Fuel.getTextSize()*scale);
		
		TextView tipData_Speed = (TextView)this.findViewById(R.id.tipData_Data2);
		tipData_Speed.setText(datas[3]);
		tipData_Speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipData_Speed.getTextSize()*scale);
		
		TextView tipData_Time = (TextView)this.findViewById(R.id.tipData_TotalTime);
		tipData_Time.setText(datas[6]);
		tipData_Time.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipData_Time.getTextSize()*scale);
		
		if(local.equals("1")){
			ImageView sourceIcon = (ImageView)this.findViewById(R.id.hardware);
			sourceIcon.setVisibility(View.VISIBLE);
		}else if(local.equals("0")){
			ImageView sourceIcon = (ImageView)this.findViewById(R.id.cloud);
			sourceIcon.setVisibility(View.VISIBLE);
		}else{
			ImageView sourceIcon_hardware = (ImageView)this.findViewById(R.id.hardware);
			sourceIcon_hardware.setVisibility(View.VISIBLE);
			ImageView sourceIcon_cloud = (ImageView)this.findViewById(R.id.cloud);
			sourceIcon_cloud.setVisibility(View.VISIBLE);
		}
		
		//目前正在進行行程-- 判斷前五分鐘內有無新資料
		Date myDate = new Date();
		long myTime = myDate.getTime();
		long log_time = Long.parseLong(datas[7]);
		// datas[7] is the last log time in epoch milliseconds; 300000 ms is five minutes. For
		// example, now 1,000,000 and log 800,000 give 200,000, which is under the limit.
		if(myTime-log_time < 300000){
			// Only the row whose ID equals datas[8] is marked as running, so other rows in the
			// same recent window stay idle.
			if(datas[8].equals(Trip_ID)){
				Trip_Running = "1";
				ImageView running_car = (ImageView)this.findViewById(R.id.runningCar);
				running_car.setVisibility(View.VISIBLE);
				// Moves the car icon 8 px down and back every 200 ms in reverse mode, forever,
				// giving a bobbing motion.
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 8.0f);
				animation.setDuration(200); // set animation time
				animation.setFillAfter(true);   // set animation persist current state
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				running_car.startAnimation(animation);
				// While running, the cloud icon is hidden: flag "0" then shows no source icon and
				// any flag other than "0" or "1" leaves only the hardware icon.
				if(!local.equals("1")){
					ImageView sourceIcon_cloud = (ImageView)this.findViewById(R.id.cloud);
					sourceIcon_cloud.setVisibility(View.GONE);
				}
			}
		}
	}

}
