package iii.obdcar.calendarview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

import java.util.Calendar;

/**
 * The month calendar of the trips screens: a week header (CalendarDay, Sunday first) over a day grid
 * (CalendarAdapter), with previous and next month. A picked day is sent to the handler as what=0
 * with "yyyy-MM-dd"; the close control sends what=1. Its content sits in the RelativeLayout
 * R.id.calender, which the callers show and hide.
 */
public class CalendarView extends RelativeLayout {
	private final Calendar month = Calendar.getInstance();
	private final CalendarAdapter adapter;
	private final TextView title;

	public CalendarView(Context context, final Handler handler, float screenInches) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater.from(context).inflate(R.layout.calendarview, this);
		title = (TextView) findViewById(R.id.calendar_month);

		adapter = new CalendarAdapter(context, month, screenInches);
		// the grid needs its days before the adapter is set or notified
		adapter.refreshDays();
		GridView days = (GridView) findViewById(R.id.calendar_days);
		days.setAdapter(adapter);
		((GridView) findViewById(R.id.calendar_week)).setAdapter(new CalendarDay(context,
				new String[] { "日", "一", "二", "三", "四", "五", "六" }, screenInches));
		showTitle();

		days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarItem item = (CalendarItem) adapter.getItem(position);
				adapter.getSelectedArray().clear();
				adapter.setSelected(item.year, item.month, item.day);
				Message msg = handler.obtainMessage(0, String.format("%04d-%02d-%02d",
						item.year, item.month + 1, item.day));
				handler.sendMessage(msg);
			}
		});
		findViewById(R.id.calendar_prev).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refreshDays();
			}
		});
		findViewById(R.id.calendar_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refreshDays();
			}
		});
		findViewById(R.id.calendar_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void showTitle() {
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
	}

	public void clearAllSelected() {
		adapter.clearAllSelected();
	}

	public void refreshDays() {
		adapter.refreshDays();
		showTitle();
	}

	/** Called from a worker thread: only stores the days, the next refreshDays() shows them. */
	public void setDayDataEnableStr(String[] days) {
		adapter.setDayDataEnableStr(days);
	}
}
