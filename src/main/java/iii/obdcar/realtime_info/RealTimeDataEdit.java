/*
 * Builds one row of a real-time data list from an inflated layout with two name labels, a
 * description, two reading labels and an enable toggle. The row starts with placeholder text in
 * purple and a gray toggle. The first setVal call fills both readings and marks the row as having
 * data, which turns the toggle text white and lets toggleCheck switch it on. The checked field
 * mirrors the toggle and is updated by the constructor, setCheck and toggleCheck.
 */
package iii.obdcar.realtime_info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import iii.obdcar.car_diago_plus.R;

@SuppressLint("ViewConstructor")
public class RealTimeDataEdit extends RelativeLayout {
	/**
	 * Becomes true on the first setVal and is never set back to false; until then toggleCheck
	 * cannot turn the row on.
	 */
	boolean dataEnable = false;
	boolean checked = false;
	View view;

	public RealTimeDataEdit(Context context, String Name, String Description, boolean DataEn) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.realtimedataedit, this);

		TextView realtime_DataName = (TextView) findViewById(R.id.realtime_DataName);
		realtime_DataName.setText(Name);
		TextView realtime_DataName2 = (TextView) findViewById(R.id.realtime_DataName2);
		realtime_DataName2.setText(Name);
		TextView realtime_DataDescription = (TextView) findViewById(R.id.realtime_DataDescription);
		realtime_DataDescription.setText(Description);
		TextView realtime_RealData = (TextView) findViewById(R.id.realtime_RealData);
		realtime_RealData.setTextColor(Color.rgb(136, 0, 136));
		realtime_RealData.setText("尚未有資料");
		TextView realtime_RealData2 = (TextView) findViewById(R.id.realtime_RealData2);
		realtime_RealData2.setTextColor(Color.rgb(136, 0, 136));
		realtime_RealData2.setText("尚未有資料");
		ToggleButton GearEnable = (ToggleButton) findViewById(R.id.realtime_DataEnable);
		GearEnable.setTextColor(Color.GRAY);
		GearEnable.setChecked(DataEn);
		checked = DataEn;
	}

	/**
	 * Sets the toggle directly, without the dataEnable gate that toggleCheck applies.
	 */
	public void setCheck(boolean enable) {
		ToggleButton GearEnable = (ToggleButton) findViewById(R.id.realtime_DataEnable);
		GearEnable.setChecked(enable);
		checked = enable;
	}

	/**
	 * Turning off always works, but turning on only happens once a reading has arrived; e.g. with
	 * dataEnable false, an unchecked row stays unchecked and the toggle is set to false again.
	 */
	public void toggleCheck() {
		if (checked) {
			checked = !checked ? true : false;
		} else {
			if (!checked) {
				if (dataEnable) {
					checked = !checked ? true : false;
				}
			}
		}

		ToggleButton GearEnable = (ToggleButton) findViewById(R.id.realtime_DataEnable);
		GearEnable.setChecked(checked);
	}

	public ToggleButton GetGearEnable() {
		ToggleButton GearEnable = (ToggleButton) findViewById(R.id.realtime_DataEnable);
		return GearEnable;
	}

	public void setVal(float val) {
		TextView realtime_RealData = (TextView) findViewById(R.id.realtime_RealData);
		realtime_RealData.setTextColor(Color.parseColor("#FFE500"));
		realtime_RealData.setText("最後讀數" + String.valueOf(val));
		TextView realtime_RealData2 = (TextView) findViewById(R.id.realtime_RealData2);
		realtime_RealData2.setTextColor(Color.parseColor("#613E2D"));
		realtime_RealData2.setText("最後讀數" + String.valueOf(val));

		if (!dataEnable) {
			dataEnable = true;
			ToggleButton GearEnable = (ToggleButton) findViewById(R.id.realtime_DataEnable);
			GearEnable.setTextColor(Color.WHITE);
		}
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the row's space in its parent.
	 */
	public void setVisibility(boolean type) {
		if (type) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
