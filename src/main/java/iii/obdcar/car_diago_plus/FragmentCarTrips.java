/*
 * Shows a list of driving trips that merges trips stored on the device with trips reported by a
 * server, optionally filtered to one calendar day. onActivityCreated resets state and calls
 * onWindowFocusChanged, which wires the views and starts getTripList. Its background task rebuilds
 * Trips_Data from local logs; onPostExecute then draws the table and starts DownloadDate, whose
 * thread merges server rows into the same list and asks editTableLayoutTripDataHandler to redraw.
 * Picking a date in the calendar goes through ActionHandler to toggleCalButton, which clears the
 * list and repeats the load. Each row is an 11-string array: start time, distance, average fuel,
 * average speed, local trip id or "-1", source flag ("1" local, "0" server, "2" both), duration,
 * end time in milliseconds or "0", current trip id, server serialId or "-1", and server report
 * JSON or "".
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import iii.obdcar.calendarview.CalendarView;
import iii.obdcar.car_trip.CarTripData;
import iii.obdcar.car_trip.CarTripShow;
import iii.obdcar.speech.Speech;
import iii.obdcar.threads.CarLogBackupThread;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCarTrips extends Fragment {
	/**
	 * Set in onAttach by casting the host, so attaching this fragment to any other activity type
	 * throws ClassCastException.
	 */
	MenuActivity menuActivity;
	private Context context;
	private View view;
	/**
	 * Guards onWindowFocusChanged so the views are wired, the calendar added and the first load
	 * started only once for each onActivityCreated, which resets it to false.
	 */
	boolean obdcreated = false;
	float scale = 0;
	CalendarView calView;
	ProgressBar TripProgress;
	/**
	 * Set by the first successful download, so the calendar's enabled days come from the server
	 * only once; later downloads, even for a chosen date, leave them alone.
	 */
	boolean calViewSeted = false;
	/**
	 * Tracks whether the calendar overlay is shown; toggleCalButton flips it on every call, so it
	 * must stay in step with the visibility of the calender and car_trips_ban layouts.
	 */
	boolean frameLayout_calender_visible = false;
	/**
	 * Selected day as yyyy-MM-dd from the calendar; empty means no filter, so the local load keeps
	 * all trips and the download sends no date parameter.
	 */
	String QueryDate = "";
	/**
	 * Scale factor for text and the calendar, taken from GlobalVariable for the current
	 * orientation; 1 means no enlargement.
	 */
	float screenInches = 1;
	/**
	 * Current trip id read from storage key Trip_ID and copied into field 8 of every row; stays
	 * "0" while storage returns empty.
	 */
	String now_trip_id = "0";
	/**
	 * Table rows, kept sorted by ascending start time; each load replaces it with a new list, so
	 * code holding a reference compares identity to detect a stale list.
	 */
	ArrayList<String[]> Trips_Data;
	/**
	 * Set when the view is destroyed, so the background loop stops early and onPostExecute skips
	 * drawing and downloading.
	 */
	boolean DestroyView;
	/**
	 * First entry of the saved user array, sent as idsn to identify the user to the server.
	 */
	String idsn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		menuActivity = (MenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_cartrips, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActivity.setTopCircle(3);
		context = getActivity();
		view = getView();

		// Resetting these here makes a recreated view start unfiltered with the calendar closed,
		// even when the fragment instance and its fields survive.
		calViewSeted = false;
		frameLayout_calender_visible = false;
		QueryDate = "";
		screenInches = 1;
		DestroyView = false;

		// An empty result keeps the previous now_trip_id, initially "0".
		String temp = CarLogBackupThread.loadSdCard("Trip_ID", -1);
		if (temp.length() > 0)
			now_trip_id = temp;
		idsn = SharedPreferencesManage.loadUserArray()[0];

		// Cleared before the call so the one-time setup below runs again for this new view.
		obdcreated = false;
		onWindowFocusChanged();
	}

	public void onWindowFocusChanged() {
		if (!obdcreated) {
			obdcreated = true;
			scale = getResources().getDisplayMetrics().density;
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			GlobalVariable globalVariable = (GlobalVariable) context
					.getApplicationContext();
			// A view taller than wide takes the height-based factor; otherwise the width-based one
			// is used.
			if (height > width)
				screenInches = globalVariable.screenInches_h;
			else
				screenInches = globalVariable.screenInches_w;

			TripProgress = (ProgressBar) view.findViewById(R.id.TripProgress);

			TextView calendar_date = (TextView) view
					.findViewById(R.id.calendar_date);
			ImageView calendar_p = (ImageView) view
					.findViewById(R.id.calendar_p);
			calendar_p.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});
			// Text is enlarged only when the factor exceeds 1; for example, 1.5 turns a 20 px date
			// label into 30 px.
			if (screenInches > 1) {
				float tSize = calendar_date.getTextSize();
				// The unit is pixels, matching getTextSize, so the size is scaled by screenInches
				// and not reinterpreted.
				calendar_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInches * tSize);

				TextView calendar_date_hint = (TextView) view
						.findViewById(R.id.calendar_date_hint);
				tSize = calendar_date_hint.getTextSize();
				calendar_date_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInches * tSize);
			}
			calendar_date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});

			// The load starts before calView exists. The download that later touches calView is
			// started from onPostExecute, which runs on the main thread only after this method has
			// returned.
			getTripList();

			RelativeLayout carhistoryrecode_main = (RelativeLayout) view
					.findViewById(R.id.car_trips_layout);
			// The calendar reports picks and dismissals back through ActionHandler.
			calView = new CalendarView(context, ActionHandler, screenInches);
			calView.clearAllSelected();
			calView.refreshDays();
			carhistoryrecode_main.addView(calView);

			RelativeLayout car_trips_ban = (RelativeLayout) view
					.findViewById(R.id.car_trips_ban);
			car_trips_ban.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});

			SharedPreferencesManage.saveReadingMode(true);
		}
	}

	/**
	 * Opens the calendar overlay if it is closed, refreshing its days, and closes it otherwise.
	 * Only a close with confirm true reloads the list for the current QueryDate; taps on the date
	 * label, icon or dimmed banner pass false and so only toggle.
	 */
	public void toggleCalButton(boolean confirm) {
		RelativeLayout calendarLayout = (RelativeLayout) view
				.findViewById(R.id.calender);
		RelativeLayout car_trips_ban = (RelativeLayout) view
				.findViewById(R.id.car_trips_ban);
		if (frameLayout_calender_visible == false) {
			calView.refreshDays();
			calendarLayout.setVisibility(View.VISIBLE);
			car_trips_ban.setVisibility(View.VISIBLE);
		} else {
			calendarLayout.setVisibility(View.GONE);
			car_trips_ban.setVisibility(View.GONE);
			if (confirm) {
				// getTripList replaces Trips_Data with a new list at once and fills it in the
				// background, filtered by the new QueryDate. A download may still be merging into
				// the old list, hence the lock.
				synchronized (Trips_Data) {
					Trips_Data.clear();
				}
				getTripList();
			}
		}
		frameLayout_calender_visible = !frameLayout_calender_visible;
	}

	@SuppressLint("HandlerLeak")
	Handler ActionHandler = new Handler() {
		// Message 0 carries the picked date in obj; with the calendar open, toggleCalButton(true)
		// closes it and reloads for that date. Message 1 closes the calendar without reloading.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				QueryDate = msg.obj.toString();
				TextView calendar_date = (TextView) view
						.findViewById(R.id.calendar_date);
				calendar_date.setText(QueryDate);
				TextView calendar_date_hint = (TextView) view
						.findViewById(R.id.calendar_date_hint);
				calendar_date_hint.setText("依日期");
				toggleCalButton(true);

				break;
			case 1:
				toggleCalButton(false);
				break;
			}
		}
	};

	/**
	 * Posts idsn and an optional date to the server on a new thread and merges the returned trips
	 * into the list captured below. It runs after the local pass, so matching by start time can
	 * mark local trips as also stored on the server.
	 */
	void DownloadDate() {
		Log.i("123", "DownloadDate");
		// The list this download merges into. A list built later (another date, a reload) gets
		// its own download, and this one's rows stay out of it.
		final ArrayList<String[]> Trips_Data = this.Trips_Data;
		Thread DownloadDateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GlobalVariable.serverUrl
						+ "/Car_diago_Web2/lookCarReport2";
				// Becomes false on a non-200 status, on RC "0" or on any exception escaping the
				// row loop; then no redraw is requested and the network warning may play.
				boolean connect = true;
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();

				postParams.add(new BasicNameValuePair("idsn", idsn));
				if (QueryDate.length() > 0) {
					postParams.add(new BasicNameValuePair("date", QueryDate));
				}

				if (!postParams.isEmpty() && postParams.size() > 0) {
					try {
						HttpParams httpParameters = new BasicHttpParams();
						// 3 s connect and 3 s read timeouts; a timeout throws and is handled like
						// any other failure.
						int timeoutConnection = 3000;
						HttpConnectionParams.setConnectionTimeout(
								httpParameters, timeoutConnection);
						int timeoutSocket = 3000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);

						HttpPost httpPost = new HttpPost(url);
						httpPost.setEntity(new UrlEncodedFormEntity(postParams,
								HTTP.UTF_8));
						httpPost.setHeader("Content-Type",
								"application/x-www-form-urlencoded; charset=utf-8");
						HttpClient client = new DefaultHttpClient();
						HttpResponse code_res = client.execute(httpPost);
						if (code_res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(
									code_res.getEntity(), "utf-8");
							Log.i("123", "r=" + result);

							JSONObject mainObject = new JSONObject(result);
							String returnState = mainObject.getString("RC");
							// The date field is a JSON array encoded as a string; its entries
							// become the calendar's enabled days.
							JSONArray dateArr = new JSONArray(mainObject
									.getString("date"));
							if (!calViewSeted) {
								calViewSeted = true;
								String[] dateStrArr = new String[dateArr
										.length()];
								for (int si = 0; si < dateArr.length(); si++)
									dateStrArr[si] = dateArr.getString(si);
								calView.setDayDataEnableStr(dateStrArr);
							}

							if (returnState.equals("0"))
								connect = false;
							else if (returnState.equals("1")) {
								String DateArrayString = mainObject
										.getString("data");
								JSONArray DateArrayJson = new JSONArray(
										DateArrayString);
								// the main thread may clear the list meanwhile
								synchronized (Trips_Data) {
								for (int ji = 0; ji < DateArrayJson.length(); ji++) {
									JSONObject dateReport = DateArrayJson
											.getJSONObject(ji);
									// getJSONObject and serialId sit outside the inner try, so a
									// missing serialId aborts the rest of the merge through the
									// outer catch, while a missing date, distance or other field
									// only skips that row.
									String Trip_ID = dateReport
											.getString("serialId");
									try {
										String value = dateReport
												.getString("date");
										String TheDistance = dateReport
												.getString("distance");
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										long ChangeTime = -1;
										try {
											ChangeTime = sdf.parse(value)
													.getTime();
										} catch (ParseException e) {
											e.printStackTrace();
										}
										// Rows with an empty distance or an unparsable start time
										// are dropped.
										if (TheDistance.length() > 0
												&& ChangeTime > 0) {
											// The km/l suffix is stripped so server fuel values
											// are plain numbers like those of local rows.
											String TheAvgeFuel = dateReport
													.getString("avgFuel")
													.replace("km/l", "");
											String TheAvgeSpeed = dateReport
													.getString("avgSpeed");
											String TheTotalTime = dateReport
													.getString("totalTime");
											// The whole server object is kept as text in field 10.
											String reporteScore = dateReport
													.toString();

											// Insert into Trips_Data, kept sorted by trip start time;
											// a local trip with the same start time is marked as uploaded
											boolean ciFound = false;
											boolean ciAdd = true;
											// Example: with rows at 08:00, 09:00 and 11:00, a
											// server trip at 10:00 passes 11:00 (later), stops at
											// 09:00 (earlier) and is inserted at index 2; one at
											// 07:00 finds no earlier row and goes to index 0. A
											// row whose time fails to parse counts as -1, which is
											// earlier than any parsed time.
											for (int ci = Trips_Data.size() - 1; ci >= 0; ci--) {
												long tChangeTime = -1;
												try {
													tChangeTime = sdf
															.parse(Trips_Data
																	.get(ci)[0])
															.getTime();
												} catch (ParseException e) {
													e.printStackTrace();
												}

												// On an equal start time the server trip is not
												// added. A local row (field 4 a positive id) becomes
												// flag "2" and gains the serialId and report; a row
												// already from the server, with field 4 "-1", is
												// left as is.
												if (ChangeTime == tChangeTime) {
													ciAdd = false;
													if (Integer
															.parseInt(Trips_Data
																	.get(ci)[4]) > 0) {
														Trips_Data.get(ci)[5] = "2";
														Trips_Data.get(ci)[9] = Trip_ID;
														Trips_Data.get(ci)[10] = reporteScore;
													}
													break;
												} else if (ChangeTime > tChangeTime) {
													// After the last row, add appends; otherwise the
													// trip is inserted just after the earlier row.
													// Server rows carry "-1" as local id, flag "0" and
													// "0" as end time.
													if (ci == Trips_Data.size() - 1)
														Trips_Data
																.add(new String[] {
																		value,
																		TheDistance,
																		TheAvgeFuel,
																		TheAvgeSpeed,
																		"-1",
																		"0",
																		TheTotalTime,
																		"0",
																		now_trip_id,
																		Trip_ID,
																		reporteScore });
													else
														Trips_Data
																.add(ci + 1,
																		new String[] {
																				value,
																				TheDistance,
																				TheAvgeFuel,
																				TheAvgeSpeed,
																				"-1",
																				"0",
																				TheTotalTime,
																				"0",
																				now_trip_id,
																				Trip_ID,
																				reporteScore });
													ciFound = true;
													break;
												}
											}
											// With no earlier row, a non-empty list takes the trip
											// at the front and an empty one appends it; both put
											// it at index 0.
											if (!ciFound && Trips_Data.size() > 0
													&& ciAdd)
												Trips_Data
														.add(0,
																new String[] {
																		value,
																		TheDistance,
																		TheAvgeFuel,
																		TheAvgeSpeed,
																		"-1",
																		"0",
																		TheTotalTime,
																		"0",
																		now_trip_id,
																		Trip_ID,
																		reporteScore });
											else if (!ciFound && ciAdd)
												Trips_Data
														.add(new String[] {
																value,
																TheDistance,
																TheAvgeFuel,
																TheAvgeSpeed,
																"-1",
																"0",
																TheTotalTime,
																"0",
																now_trip_id,
																Trip_ID,
																reporteScore });
										}
									} catch (JSONException e) {
									}
								}
								}
							}
						} else
							connect = false;
					} catch (Exception e) {
						e.printStackTrace();
						connect = false;
					}
				}
				// The list itself goes in obj so the handler can tell whether it is still the
				// current one.
				if (connect)
					editTableLayoutTripDataHandler.obtainMessage(0, Trips_Data).sendToTarget();
				else {
					// The warning plays only while the preference flag is unset, and the flag is
					// set before it plays.
					if (!SharedPreferencesManage.loadNow_NetWorkErrorShowed()) {
						SharedPreferencesManage.saveNow_NetWorkErrorShowed(true);
						Speech.speechRes(R.raw.network_bad);
					}
				}
			}
		});
		DownloadDateThread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler editTableLayoutTripDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// a download for a list that has since been replaced draws nothing
			if (msg.obj == Trips_Data)
				editTableLayoutTripData();
		}
	};

	/**
	 * Replaces Trips_Data on the main thread and rebuilds it in the background from trips stored
	 * on the device, filtered by QueryDate. Back on the main thread it draws the table and starts
	 * DownloadDate. Every reload calls this, so each new list gets its own download unless the
	 * view was destroyed.
	 */
	public void getTripList() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			int myProgress = 0;
			@Override
			protected void onPreExecute() {
				// replaced on the main thread, which also draws it and hands it to the download
				Trips_Data = new ArrayList<String[]>();
				TripProgress.setProgress(0);
				TripProgress.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(String... arg0) {
				// Trip_ID_Date holds a JSON object mapping each local trip id to its start time as
				// yyyy-MM-dd HH:mm:ss.
				String readData = CarLogBackupThread.loadSdCard(
						"Trip_ID_Date", -1);
				JSONObject jsonObj = null;
				try {
					if (readData.length() > 0)
						jsonObj = new JSONObject(readData);
					else
						jsonObj = new JSONObject();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Iterator<String> iter = jsonObj.keys();
				// One progress step per stored trip, whether or not the trip ends up shown.
				TripProgress.setMax(jsonObj.length());
				while (iter.hasNext()) {
					String Trip_ID = iter.next();
					try {
						String value = jsonObj.get(Trip_ID).toString();
						// Distance, fuel average and speed log are stored as separate values keyed
						// by the numeric trip id.
						String TheDistance = CarLogBackupThread.loadSdCard(
								"distance", Integer.parseInt(Trip_ID));
						String TheFuelAverage = CarLogBackupThread
								.loadSdCard("fuelaverage",
										Integer.parseInt(Trip_ID));
						String speedlog = CarLogBackupThread.loadSdCard(
								"speedLog", Integer.parseInt(Trip_ID));
						float AvgSpeed = 0;
						int Duration = 0;
						int[] speedPair = { 0, 0 };
						// speedlog holds 8-character records: 3 digits of speed followed by
						// 5 digits of seconds of the day; times before the first record's time
						// belong to the next day
						if (speedlog.length() > 0) {
							float SpeedSum = 0;
							// Example: records "05036000" and "07036010" are speed 50 at 36000 s
							// and speed 70 at 36010 s; the pair adds (50+70)*10/2 = 600 over a 10
							// s span, so AvgSpeed is 60 and Duration is 10.
							for (int i = 0; i < speedlog.length() / 8; i++) {
								if (i * 8 + 8 <= speedlog.length()) {
									speedPair[0] = Integer.parseInt(speedlog
											.substring(i * 8, i * 8 + 3));
									speedPair[1] = Integer.parseInt(speedlog
											.substring(i * 8 + 3, i * 8 + 8));

									// Example of the day wrap: with the first record at 86390 s, a
									// later one at 5 s is below it and becomes 86405, a 15 s span.
									if (speedPair[1] < Integer
											.parseInt(speedlog.substring(3, 8)))
										speedPair[1] = speedPair[1] + 3600 * 24;
									if (i > 0) {
										int lastTime = Integer
												.parseInt(speedlog.substring(
														(i - 1) * 8 + 3,
														(i - 1) * 8 + 8));
										// The previous record's time is shifted by the same rule,
										// so each step's duration stays positive across midnight.
										if (lastTime < Integer
												.parseInt(speedlog.substring(3,
														8)))
											lastTime += 3600 * 24;
										float DurationTime = speedPair[1] - lastTime;
										// trapezoidal integration of speed over time
										SpeedSum += ((Integer
												.parseInt(speedlog.substring(
														(i - 1) * 8,
														(i - 1) * 8 + 3)) + speedPair[0])
												* DurationTime / 2);
									}
								}
							}

							// speedPair[1] already holds the last record's time shifted by the loop. Once
							// shifted it is no longer below the first time, so no second day is
							// added here.
							if (speedPair[1] < Integer
									.parseInt(speedlog.substring(3, 8)))
								speedPair[1] = speedPair[1] + 3600 * 24;
							// Dividing the speed-time integral by the span from first to last
							// record gives the time-weighted mean speed.
							AvgSpeed = SpeedSum
									/ (speedPair[1] - Integer.parseInt(speedlog
											.substring(3, 8)));

							Duration = speedPair[1]
									- Integer.parseInt(speedlog.substring(3, 8));
						}

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = null;
						long ChangeTime = -1;
						try {
							date = sdf.parse(value);
							ChangeTime = date.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Only the calendar day of the start time is compared, in the device's
						// default time zone; a QueryDate that fails to parse disables the filter.
						if (QueryDate.length() > 0) {
							Date QDate = null;
							try {
								QDate = sdf.parse(QueryDate + " 00:00:00");
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (QDate != null
									&& date != null
									&& (QDate.getYear() != date.getYear()
											|| QDate.getMonth() != date
													.getMonth() || QDate
											.getDate() != date.getDate()))
								continue;
						}

						// Trips lacking a distance or fuel average, or with an unparsable start
						// time, are left out but still count toward progress.
						if (TheDistance.length() > 0
								&& TheFuelAverage.length() > 0 && ChangeTime > 0) {
							String TheAvgFuel = new DecimalFormat("#,##0.00")
									.format(Float.parseFloat(TheFuelAverage));
							String TheAvgSpeed = new DecimalFormat("#,##0.00")
									.format(AvgSpeed);

							// Example: a Duration of 3725 s gives 01:02:05; the 00 pattern pads
							// each part to two digits.
							String TheDuration = new DecimalFormat("#,##00")
									.format(Duration / 3600)
									+ ":"
									+ new DecimalFormat("#,##00")
											.format((Duration % 3600) / 60)
									+ ":"
									+ new DecimalFormat("#,##00")
											.format((Duration % 3600) % 60);

							// Same sorted insert as in DownloadDate, except that a duplicate start
							// time keeps the row already in the list and drops the new one. Local
							// rows carry flag "1", "-1" as server id, an empty report, and an end
							// time of start plus Duration in milliseconds.
							boolean ciFound = false;
							boolean ciAdd = true;
							for (int ci = Trips_Data.size() - 1; ci >= 0; ci--) {
								long tChangeTime = -1;
								try {
									tChangeTime = sdf
											.parse(Trips_Data.get(ci)[0])
											.getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}

								if (ChangeTime == tChangeTime) {
									ciAdd = false;
									break;
								} else if (ChangeTime > tChangeTime) {
									if (ci == Trips_Data.size() - 1)
										Trips_Data.add(new String[] {
												value,
												TheDistance,
												TheAvgFuel,
												TheAvgSpeed + " km/h",
												Trip_ID,
												"1",
												TheDuration,
												String.valueOf(ChangeTime
														+ (Duration * 1000)),
												now_trip_id, "-1", "" });
									else
										Trips_Data.add(ci + 1, new String[] {
												value,
												TheDistance,
												TheAvgFuel,
												TheAvgSpeed + " km/h",
												Trip_ID,
												"1",
												TheDuration,
												String.valueOf(ChangeTime
														+ (Duration * 1000)),
												now_trip_id, "-1", "" });
									ciFound = true;
									break;
								}
							}

							if (!ciFound && Trips_Data.size() > 0 && ciAdd)
								Trips_Data
										.add(0,
												new String[] {
														value,
														TheDistance,
														TheAvgFuel,
														TheAvgSpeed + " km/h",
														Trip_ID,
														"1",
														TheDuration,
														String.valueOf(ChangeTime
																+ (Duration * 1000)),
														now_trip_id, "-1", "" });
							else if (!ciFound && ciAdd)
								Trips_Data
										.add(new String[] {
												value,
												TheDistance,
												TheAvgFuel,
												TheAvgSpeed + " km/h",
												Trip_ID,
												"1",
												TheDuration,
												String.valueOf(ChangeTime
														+ (Duration * 1000)),
												now_trip_id, "-1", "" });
						}
					} catch (JSONException e) {
					}

					myProgress ++;
					TripProgress.setProgress(myProgress);
					// Checked after each trip, so leaving the screen stops the scan within one
					// trip.
					if (DestroyView)
						break;
				}

				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				// Skipped once the view is gone, so nothing is drawn or downloaded for a destroyed
				// view.
				if(!DestroyView){
					TripProgress.setVisibility(View.GONE);
					editTableLayoutTripData();
					DownloadDate();
				}
			}
		};
		task.execute();
	}

	/**
	 * Rebuilds the table from Trips_Data on the main thread; each row view wraps one 11-string
	 * array.
	 */
	public void editTableLayoutTripData() {
		TableLayout contact_table = (TableLayout) view
				.findViewById(R.id.carTripsDataTBL);
		contact_table.removeAllViews();

		// newest trips first, at most 20 rows
		for (int i = Trips_Data.size() - 1; i >= 0; i--) {
			String[] TripData = Trips_Data.get(i);
			CarTripData rd = new CarTripData(context, TripData, screenInches);
			rd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The clicked row's fields go to CarTripShow as extras; request code 1 brings
					// its result back to onActivityResult.
					Bundle bundle = new Bundle();
					bundle.putString("Date", rd.Trip_Date);
					bundle.putString("TripID", rd.Trip_ID);
					bundle.putString("CloudTripID", rd.Cloud_Trip_ID);
					bundle.putString("Local", rd.local);
					bundle.putString("TripDistance", rd.Trip_Distance);
					bundle.putString("TripAvgFuel", rd.Trip_AvgFuel);
					bundle.putString("TripAvgSpeed", rd.Trip_AvgSpeed);
					bundle.putString("TripDuration", rd.Trip_Duration);
					bundle.putString("TripBestFuel", rd.Trip_BestFuel);
					bundle.putString("TripMaxSpeed", rd.Trip_MaxSpeed);
					bundle.putString("TripIdleTime", rd.Trip_IdleTime);
					bundle.putString("TripRunning", rd.Trip_Running);
					bundle.putString("TripReport", rd.Trip_Report);
					Intent intentLayout = new Intent();
					intentLayout.setClass(context, CarTripShow.class);
					intentLayout.putExtras(bundle);
					startActivityForResult(intentLayout, 1);
				}
			});
			contact_table.addView(rd);
			// Example: with 30 rows, i runs from 29 down to 10, where size minus i reaches 20
			// after that row is added, so 20 rows appear.
			if (Trips_Data.size() - i > 19)
				break;
		}
	}

	/**
	 * Any OK result with data, whatever the request code, rereads the current trip id and reloads
	 * the whole list with the current filter.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			String temp = CarLogBackupThread.loadSdCard("Trip_ID", -1);
			if (temp.length() > 0)
				now_trip_id = temp;

			TableLayout contact_table = (TableLayout) view
					.findViewById(R.id.carTripsDataTBL);
			// The table is cleared at once so old rows are not shown while the reload runs.
			contact_table.removeAllViews();
			getTripList();
		}
	}


	@Override
	public void onDestroyView() {
		DestroyView = true;
		super.onDestroy();
	}
}
