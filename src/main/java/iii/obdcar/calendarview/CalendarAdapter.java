/*
 * Backs a month grid: refreshDays reads the shared month Calendar, which the constructor puts on
 * day 1. It builds an array of cells: leading days from the previous month, then every day of the
 * shown month. Alongside it goes a flag array marking the dates listed in dayDataEnableStr.
 * getView draws each cell, graying leading cells, showing a dot on flagged dates and highlighting
 * dates in the selection list. setSelected toggles dates in that list and keeps it sorted, so
 * returnCalenderStr can show the first and last as a range. refreshDays must run before the
 * adapter is attached, because days and dayEnable start unset.
 */
package iii.obdcar.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * base calendar adapter(modify)
 * 
 */
@SuppressLint("NewApi")
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Entries are split as year-month-day with a 1-based month; refreshDays also reads the day
	 * from index 8 onward, so each entry needs a four-digit year and a two-digit month.
	 */
	public String[] dayDataEnableStr;
	/**
	 * Same length as days; true where that cell's date appears in dayDataEnableStr, which shows
	 * the dot icon.
	 */
	public boolean[] dayEnable;
	private final LayoutInflater inflater;
	private final Calendar calendar;
	private CalendarItem[] days;
	/**
	 * Kept in ascending date order by setSelected; months are 0-based as in Calendar.
	 */
	public final ArrayList<CalendarItem> selected_array = new ArrayList<CalendarItem>();
	/**
	 * Set by refreshDays from the final entry of dayDataEnableStr; stays null until then.
	 */
	public String LastEnableDay = null;
	// change first day of week to sunday(if Calendar started with sunday)
	private static final int FIRST_DAY_OF_WEEK = 1;

	/**
	 * Unscaled text size, taken from the first drawn cell; every draw multiplies it by
	 * screenInches.
	 */
	float tSize;
	float screenInches;

	/**
	 * Set once tSize is captured, so recycled views whose text is already scaled do not compound
	 * the scaling.
	 */
	private boolean adjusted = false;

	/**
	 * Keeps a reference to monthCalendar and moves it to day 1, so the caller's calendar changes
	 * too; the date it held before that becomes the first selection.
	 */
	public CalendarAdapter(final Context context, final Calendar monthCalendar,
			float screenInches) {

		calendar = monthCalendar;
		final CalendarItem selectedDate = new CalendarItem(monthCalendar);
		selected_array.add(selectedDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.screenInches = screenInches;

	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(final int position) {
		return days[position];
	}

	@Override
	public long getItemId(final int position) {
		final CalendarItem item = days[position];
		// Null cells give -1; otherwise the item's own id.
		return item != null ? days[position].id : -1;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.calendar_item, null);
		}

		final TextView dayView = (TextView) view.findViewById(R.id.date);

		final CalendarItem currentItem = days[position];
		// first day of week, weekday{1:sunday as first day-7:saturday as first
		// day}
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);

		// Since the calendar sits on day 1, this yields the number of leading previous-month
		// cells: Sunday (1) gives 0, Wednesday (4) gives 3.
		if (weekday == 1) {
			weekday = 0;
		} else if (weekday < 1) {
			weekday = 7;
		} else {
			weekday -= 1;
		}

		// show priority
		if ((dayEnable[position]) && (currentItem != null)) {
			// The dot is set on both branches because a recycled view may still show it from
			// another cell.
			final ImageView dayViewIcon = (ImageView) view
					.findViewById(R.id.bluepoint);
			dayViewIcon.setVisibility(View.VISIBLE);
		} else if ((!dayEnable[position]) && (currentItem != null)) {
			final ImageView dayViewIcon = (ImageView) view
					.findViewById(R.id.bluepoint);
			dayViewIcon.setVisibility(View.GONE);
		}

		// Null cells are drawn blank and cannot be clicked or focused.
		if (currentItem == null) {
			// disable empty days from the beginning
			dayView.setClickable(false);
			dayView.setFocusable(false);
			view.setBackgroundDrawable(null);
			dayView.setText(null);
		} else {

			// disable empty days from the beginning
			if (position < weekday) {
				// Positions below weekday hold previous-month days, drawn in gray; they get the
				// selected background only if that date is selected.
				if (calenderExisted(currentItem)) {
					view.setBackgroundResource(R.drawable.selected_background);
					dayView.setTextColor(Color.rgb(166, 166, 166));
					dayView.setText(currentItem.text);
				} else {
					view.setBackgroundDrawable(null);
					dayView.setTextColor(Color.rgb(166, 166, 166));
					dayView.setText(currentItem.text);
				}
			}

			else {
				// Current-month days use black text and switch between the selected and normal
				// backgrounds.
				if (calenderExisted(currentItem)) {
					view.setBackgroundResource(R.drawable.selected_background);
					dayView.setTextColor(Color.rgb(0, 0, 0));
				} else {
					view.setBackgroundResource(R.drawable.normal_background);
					dayView.setTextColor(Color.rgb(0, 0, 0));
				}

				dayView.setText(currentItem.text);
			}

		}

		// set all girdview font size
		if (!adjusted) {
			tSize = dayView.getTextSize();
			adjusted = true;
		}

		// Size is given in pixels from the captured base, e.g. a 20 px base with factor 1.5 draws
		// at 30 px.
		dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tSize * screenInches);
		dayView.setPadding((int) (10 * screenInches),
				(int) (10 * screenInches), (int) (10 * screenInches),
				(int) (10 * screenInches));

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		dayView.setLayoutParams(params);
		dayView.setGravity(Gravity.CENTER);

		return view;
	}

	/**
	 * Empties the selection and redraws; returnCalenderStr then returns an empty string.
	 */
	public void clearAllSelected() {
		selected_array.clear();
		notifyDataSetChanged();
	}

	public void setDayDataEnableStr(final String[] str) {
		dayDataEnableStr = str;
	}

	public String returnCalenderStr() {
		String dateShow = "";

		if (selected_array.size() > 0) {
			// One is added because months are stored 0-based. With a single selection only that
			// date is shown; with more, the first and last (earliest and latest, given
			// setSelected's sorting) are joined by a tilde.
			dateShow = dateShow + selected_array.get(0).year + "年"
					+ (selected_array.get(0).month + 1) + "月"
					+ selected_array.get(0).day + "日";

			if (selected_array.size() > 1)
				dateShow = dateShow + " ～ "
						+ selected_array.get(selected_array.size() - 1).year
						+ "年"
						+ (selected_array.get(selected_array.size() - 1).month + 1)
						+ "月"
						+ selected_array.get(selected_array.size() - 1).day
						+ "日";

		}
		return dateShow;
	}

	// 取得選取的所有日期
	public ArrayList<CalendarItem> getSelectedArray() {
		return selected_array;
	}

	// 判斷日期是否在選取陣列中
	public boolean calenderExisted(final CalendarItem currentItem) {
		// Linear scan comparing year, month and day; true if any entry matches.
		boolean existed = false;
		int c;
		for (c = 0; c < selected_array.size(); c++) {
			if (currentItem.year == selected_array.get(c).year) {
				if (currentItem.month == selected_array.get(c).month) {
					if (currentItem.day == selected_array.get(c).day) {
						existed = true;
					}
				}
			}
		}
		return existed;
	}

	public final void setSelected(final int year, final int month, final int day) {
		boolean existed = false;

		int c = 0;
		// Toggles the date: a matching entry is removed, otherwise the date is appended.
		for (c = 0; c < selected_array.size(); c++) {
			if (year == selected_array.get(c).year) {
				if (month == selected_array.get(c).month) {
					if (day == selected_array.get(c).day) {
						existed = true;
						selected_array.remove(c);
					}
				}
			}
		}

		if (!existed) {
			// support multiple choice
			selected_array.add(new CalendarItem(year, month, day));
		}

		// swap date to order-由於選取不能保證順序性,所以每次點選都要排序
		Collections.sort(selected_array, new Comparator<CalendarItem>() {
			// Orders by year, then month, then day, because each weight outweighs the largest
			// lower-order difference. For example, month 1 day 3 against month 0 day 31 gives 100
			// - 28 = 72, so the first sorts later.
			@Override
			public int compare(final CalendarItem obj1, final CalendarItem obj2) {
				// ascending order[昇冪 排列]
				return ((obj1.year - obj2.year) * 10000)
						+ ((obj1.month - obj2.month) * 100)
						+ ((obj1.day - obj2.day));
			}
		});
		notifyDataSetChanged();
	}

	// refresh-function to renew day info(modify)
	public final void refreshDays() {
		// Relies on the calendar being on day 1, so DAY_OF_WEEK belongs to the month's first day.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// set to definite day(FIRST_DAY_OF_WEEK)
		if (firstDay == 1) {
			firstDay = 0;
		} else if (firstDay < 1) {
			firstDay = 7;
		} else {
			// single:first day as sunday{1} double:first day as monday{2}
			firstDay = firstDay - FIRST_DAY_OF_WEEK;
		}

		// figure size of the array
		final CalendarItem[] days = new CalendarItem[maxDays + firstDay];
		// Example: a 31-day month starting on Wednesday gives firstDay 3 and 34 cells, with
		// indexes 0 to 2 holding the previous month's last three days.
		final boolean[] dayEnable = new boolean[maxDays + firstDay];

		// get pre calendar
		final Calendar precalendar = Calendar.getInstance();

		// precalendar goes to day 1 of the previous month, wrapping January back to December of
		// the prior year, so that month's length can be read.
		if (calendar.get(Calendar.MONTH) == 0) {
			precalendar.set((calendar.get(Calendar.YEAR) - 1),
					(Calendar.DECEMBER), 1);
		} else {
			precalendar.set(calendar.get(Calendar.YEAR),
					(calendar.get(Calendar.MONTH)) - 1, 1);
		}

		// set as false
		int c;
		for (c = 0; c < dayEnable.length; c++) {
			dayEnable[c] = false;
		}

		if (this.dayDataEnableStr != null) {
			for (c = 0; c < dayDataEnableStr.length; c++) {
				final String[] dateitems = dayDataEnableStr[c].split("-");
				final int tYear = Integer.valueOf(dateitems[0]);
				final int tMonth = Integer.valueOf(dateitems[1]);
				final int tDay = Integer.valueOf(dateitems[2]);
				// The last entry becomes LastEnableDay, unless it is today's date, in which case
				// the entry before it, if any, is used.
				if (c == dayDataEnableStr.length - 1) {
					Calendar cc = Calendar.getInstance();
					// set to last enable day
					this.LastEnableDay = dayDataEnableStr[c];

					if ((tYear == Integer.valueOf(cc.get(Calendar.YEAR)))
							&& (tMonth == (Integer.valueOf(cc
									.get(Calendar.MONTH)) + 1))
							&& (tDay == Integer.valueOf(cc
									.get(Calendar.DAY_OF_MONTH)))) {

						this.LastEnableDay = c > 0 ? dayDataEnableStr[c - 1] : null;

					}

				}

				// A current-month entry maps day d to index d + firstDay - 1; e.g. day 1 with
				// firstDay 3 goes to cell 3.
				if (tYear == year && tMonth == (month + 1)) {

					final int temp = Integer.valueOf(dayDataEnableStr[c]
							.substring(8));

					dayEnable[temp + firstDay - 1] = true;
				}

				else if (month > 0) {

					// A previous-month entry is flagged only if it lands in the leading cells.
					// With 30 days and firstDay 3 those are days 28 to 30, and day 29 gives temp 1
					// and index 3 - 1 - 1 = 1.
					if ((tYear == year && tMonth == month)
							&& (tDay > (precalendar
									.getActualMaximum(Calendar.DAY_OF_MONTH) - firstDay))) {
						// 31-(24-19)=26
						final int temp = precalendar
								.getActualMaximum(Calendar.DAY_OF_MONTH)
								- Integer.valueOf(dayDataEnableStr[c]
										.substring(8));

						dayEnable[(firstDay - 1) - temp] = true;

					}
				} else if (month == 0) {

					// In January the previous month is December of the prior year, with the same
					// index mapping.
					if (tYear == (year - 1) && tMonth == 12
							&& (tDay > (precalendar
									.getActualMaximum(Calendar.DAY_OF_MONTH) - firstDay))) {

						final int temp = precalendar
								.getActualMaximum(Calendar.DAY_OF_MONTH)
								- Integer.valueOf(dayDataEnableStr[c]
										.substring(8));

						dayEnable[(firstDay - 1) - temp] = true;

					}
				}

			}
		}

		// Leading cells are filled backwards, starting from the previous month's last day.
		int day = precalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = firstDay - 1; i >= 0; i--, day--) {
			if (month > 0)
				days[i] = new CalendarItem(year, month - 1, day);
			else
				days[i] = new CalendarItem(year - 1, Calendar.DECEMBER, day);
		}

		// The remaining cells take days 1 to maxDays of the shown month.
		for (int i = firstDay, dayOfMonth = 1; i < days.length; i++, dayOfMonth++) {

			days[i] = new CalendarItem(year, month, dayOfMonth);

		}

		// Both arrays are built in locals and swapped in together before the redraw, so days and
		// dayEnable always match in length.
		this.days = days;
		this.dayEnable = dayEnable;

		notifyDataSetChanged();

	}

	/**
	 * Null until refreshDays has run with enable data, and also when the only entry is today's
	 * date.
	 */
	public String getLastEnableDay() {
		return LastEnableDay;
	}
}
