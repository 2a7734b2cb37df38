/*
 * Supplies weekday header cells, one per string in weekDays, scaling text and padding by
 * screenInches the same way CalendarAdapter scales its day cells.
 */
package iii.obdcar.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

@SuppressLint("NewApi")
public class CalendarDay extends BaseAdapter {

	private final LayoutInflater inflater;
	String[] weekDays;

	View view;

	private float tSize;
	private float screenInches;

	private boolean adjusted = false;

	public CalendarDay(Context context, String[] weekDay, float screenInches) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.weekDays = weekDay;

		this.screenInches = screenInches;

	}

	@Override
	public int getCount() {
		return weekDays.length;
	}

	@Override
	public Object getItem(int position) {
		return weekDays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and convertView is not reused, so each label
		// starts from the layout's text size before scaling.
		View view = inflater.inflate(R.layout.day_item, null);
		TextView tv = (TextView) view.findViewById(R.id.weekitem);

		// The base size is captured once, from the first inflated label.
		if (!adjusted) {
			tSize = tv.getTextSize();
			adjusted = true;
		}

		tv.setText(weekDays[position]);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize * screenInches);
		tv.setPadding((int) (10 * screenInches), (int) (10 * screenInches),
				(int) (10 * screenInches), (int) (10 * screenInches));

		return view;
	}
}
