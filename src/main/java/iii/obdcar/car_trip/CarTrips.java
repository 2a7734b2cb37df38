/*
 * Shows a list of past car trips, built first from trip logs stored on the device and then merged
 * with trip reports downloaded from a server. getTripList rebuilds the shared Trips_Data list,
 * sorted oldest to newest, draws it, and starts DownloadDate. DownloadDate merges server rows into
 * that same list on a worker thread and posts it back to be drawn again. A calendar overlay sets
 * QueryDate, which limits both sources to one day. Tapping a row opens CarTripShow, and an OK
 * result rebuilds the list.
 */
package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import iii.obdcar.calendarview.CalendarView;
import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CarTrips extends Activity {
	CalendarView calView;
	String idsn;
	final Context context = this;
	/**
	 * Each row is an 11-element array: start time as "yyyy-MM-dd HH:mm:ss", distance, average
	 * fuel, average speed, local trip ID or "-1", source flag ("1" device, "0" server, "2" both),
	 * duration, end time in millis or "0", now_trip_id, server serial ID or "-1", and the server
	 * report JSON or "". getTripList replaces the whole list each time it runs.
	 */
	ArrayList<String[]> Trips_Data;
	boolean obdcreated = false;
	float scale = 0f;
	/**
	 * calViewSeted makes only the first server response that gets that far set the calendar's
	 * enabled days; frameLayout_calender_visible tracks whether the calendar overlay is open.
	 */
	boolean calViewSeted=false, frameLayout_calender_visible = false;
	/**
	 * Empty means no date filter. When set, it holds just the day part, because getTripList
	 * appends " 00:00:00" before parsing it.
	 */
	String QueryDate = "";
	/**
	 * Scale factor for text and icon sizes, taken from GlobalVariable for the current orientation;
	 * layouts are resized only when it is above 1.
	 */
	float screenInches=1;
	String now_trip_id = "0";
	/**
	 * Reads the device's current trip ID, which is copied into column 8 of every row, and the user
	 * ID sent with each server request.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String temp = CarLogBackupThread.loadSdCard("Trip_ID", -1);
		if(temp.length() > 0) now_trip_id = temp;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.car_trips);
		((GlobalVariable)context.getApplicationContext()).startAnimationEnable=true;
		idsn = SharedPreferencesManage.loadUserArray()[0];
	}
	/**
	 * The setup runs here rather than in onCreate because calendar_p.getHeight() is only known
	 * after layout. The obdcreated guard keeps a later focus change from adding a second calendar
	 * or starting another download.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!obdcreated) {
			obdcreated = true;
			scale = getResources().getDisplayMetrics().density;
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int width = dm.widthPixels;
		    int height = dm.heightPixels;
		    GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
			// A tall display uses the height-based inch value and a wide display uses the
			// width-based value.
			if(height > width) screenInches=globalVariable.screenInches_h;
			else screenInches=globalVariable.screenInches_w;
			
			
			final TextView calendar_date = (TextView)findViewById(R.id.calendar_date);

			ImageView calendar_p = (ImageView)findViewById(R.id.calendar_p);
			calendar_p.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});
			
			ImageView Back = (ImageView)findViewById(R.id.Back);
			Back.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			
			// Sizes are multiplied by screenInches; for example, 2.0 times a 20 px text size gives
			// 40 px.
			if(screenInches > 1.0f){
				float tSize = calendar_date.getTextSize();
				calendar_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInches*tSize);
				TextView calendar_date_hint = (TextView)findViewById(R.id.calendar_date_hint);
				tSize=calendar_date_hint.getTextSize();
				calendar_date_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInches*tSize);
				calendar_p.getLayoutParams().height = (int)Math.floor ( calendar_p.getHeight()*screenInches );
			}

			calendar_date.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});
			
			// This builds and draws the list and starts the download before calView exists; the
			// download thread reads calView later.
			getTripList();
			
			RelativeLayout carhistoryrecode_main = (RelativeLayout)findViewById(R.id.car_trips_layout);
			calView = new CalendarView(this, ActionHandler, screenInches);
			// The calendar starts with no day selected; toggleCalButton refreshes its days again
			// each time it opens.
			calView.clearAllSelected();
			calView.refreshDays();
			carhistoryrecode_main.addView(calView);
			
			// The overlay layer behind the calendar closes it without a reload when tapped, just
			// as the date label and icon do.
			RelativeLayout car_trips_ban = (RelativeLayout)findViewById(R.id.car_trips_ban);
			car_trips_ban.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					toggleCalButton(false);
				}
			});
			
			SharedPreferencesManage.saveReadingMode(true);
		}
	}
	/**
	 * Receives messages from CalendarView. What 0 carries a chosen day as its obj, and what 1
	 * closes the calendar without changing the list.
	 */
	@SuppressLint("HandlerLeak")
	Handler ActionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				QueryDate=msg.obj.toString();
				TextView calendar_date = (TextView)findViewById(R.id.calendar_date);
				calendar_date.setText(QueryDate);
				TextView calendar_date_hint = (TextView)findViewById(R.id.calendar_date_hint);
				// The hint label changes so it marks the list as filtered by date.
				calendar_date_hint.setText("依日期");
				// Passing true makes toggleCalButton rebuild the list, because the calendar is
				// open at this point.
				toggleCalButton(true);
				break;
			case 1:
				toggleCalButton(false);
				break;
			}
		}
	};
	/**
	 * Opens the calendar if it is closed, or closes it if it is open. Only a close with confirm
	 * set clears and rebuilds the list for the new QueryDate. The flag flips on every call, so the
	 * next call does the opposite.
	 */
	public void toggleCalButton(boolean confirm){
		RelativeLayout calendarLayout = (RelativeLayout)findViewById(R.id.calender);
		RelativeLayout car_trips_ban = (RelativeLayout)findViewById(R.id.car_trips_ban);
		if(frameLayout_calender_visible == false){
			calView.refreshDays();
			calendarLayout.setVisibility(View.VISIBLE);
			car_trips_ban.setVisibility(View.VISIBLE);
		} else {
			calendarLayout.setVisibility(View.GONE);
			car_trips_ban.setVisibility(View.GONE);
			if(confirm){
				// a download may still be merging into the old list
				synchronized(Trips_Data){
					Trips_Data.clear();
				}
				getTripList();
			}
		}
		frameLayout_calender_visible = !frameLayout_calender_visible;
	}
	/**
	 * Fetches the user's trip reports for QueryDate, or for all dates when it is empty, and merges
	 * them into the list that was current when the call was made.
	 */
	void DownloadDate(){
		// The list this download merges into. A list built later (another date, a reload) gets
		// its own download, and this one's rows stay out of it.
		final ArrayList<String[]> Trips_Data = this.Trips_Data;
		Thread DownloadDateThread = new Thread(new Runnable(){
			public void run(){
				boolean connect=true;
				String Url = GlobalVariable.serverUrl+"/Car_diago_Web2/lookCarReport";
				List<NameValuePair> SPost = new ArrayList<NameValuePair>();
				SPost.add(new BasicNameValuePair("idsn",idsn));
				if(QueryDate.length() > 0)
					SPost.add(new BasicNameValuePair("date",QueryDate));
				if(!SPost.isEmpty() && SPost.size()>0) {
					try {
						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
						HttpConnectionParams.setSoTimeout(httpParameters, 3000);
						HttpPost mHttpPost = new HttpPost(Url);
						mHttpPost.setEntity(new UrlEncodedFormEntity(SPost,"UTF-8"));
						mHttpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
						DefaultHttpClient mHttpClient = new DefaultHttpClient();
						// Any exception, including a network or JSON failure, is caught below and
						// counts as a failed connection.
						HttpResponse code_res = mHttpClient.execute(mHttpPost);
						if (code_res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							String result = EntityUtils.toString(code_res.getEntity(), "utf-8");
							JSONObject mainObject = new JSONObject(result);
							String returnState = mainObject.getString("RC");
							JSONArray dateArr = new JSONArray(mainObject.getString("date"));
							// The "date" array lists the days that have server reports. It is
							// passed to the calendar only once, even when later responses come
							// from filtered requests.
							if(calViewSeted == false){
								calViewSeted = true;
								String[] dateStrArr = new String[dateArr.length()];
								for(int si=0;si<dateArr.length();si++){
									dateStrArr[si] = dateArr.getString(si);
								}
								calView.setDayDataEnableStr(dateStrArr);
							}
							// RC "0" is handled like a network failure and leads to the one-time
							// spoken warning. RC "1" carries rows in "data". Any other RC adds
							// nothing but still redraws.
							if (returnState.equals("0")){
								connect=false;
							} else if (returnState.equals("1")){
								String DateArrayString = mainObject.getString("data");
								JSONArray DateArrayJson = new JSONArray(DateArrayString);
								// the main thread may clear the list meanwhile
								synchronized(Trips_Data){
								for(int ji=0;ji<DateArrayJson.length();ji++){
									JSONObject dateReport = DateArrayJson.getJSONObject(ji);
									String Trip_ID = dateReport.getString("serialId");


									try {
										String  value= dateReport.getString("date");
										String TheDistance = dateReport.getString("distance");
										SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										long ChangeTime = -1;
										try {
											Date date = sdf.parse(value);
											ChangeTime = date.getTime();
										} catch (ParseException e) { 
											e.printStackTrace();
										}
										// A server row is used only if it has a distance and a
										// start time that parses. A JSONException from a missing
										// field drops that one row.
										if(TheDistance.length() > 0 && ChangeTime > 0){
											String TheAvgeFuel = dateReport.getString("avgFuel").replace("km/l", "");
											String TheAvgeSpeed = dateReport.getString("avgSpeed");
											String TheTotalTime = dateReport.getString("totalTime");
											String reporteScore = dateReport.toString();
											boolean ciFound = false;
											boolean ciAdd = true;
											// This scans from the newest end for the first row
											// that is not later than the new one, which keeps the
											// list sorted by start time. For example, with times
											// [10, 20, 30] and a new time of 25, the scan passes
											// 30, stops at 20, and inserts at index 2.
											for(int ci=Trips_Data.size()-1;ci>=0;ci--){
												long tChangeTime = -1;
												try {
													Date tdate = sdf.parse(Trips_Data.get(ci)[0]);
													tChangeTime = tdate.getTime();
												} catch (ParseException e) {
													e.printStackTrace();
												}
												// Same start time: the server row is never added. If
												// the existing row is a device row, whose column 4
												// holds a positive trip ID, it is marked "2" and
												// gets the serial ID and report. An existing server
												// row has "-1" there and stays unchanged.
												if(ChangeTime == tChangeTime){
													ciAdd=false;
													if(Integer.parseInt(Trips_Data.get(ci)[4]) > 0){
														Trips_Data.get(ci)[5] = "2";
														Trips_Data.get(ci)[9] = Trip_ID;
														Trips_Data.get(ci)[10] = reporteScore;
													}
													break;
												} else if(ChangeTime > tChangeTime){
													if(ci == (Trips_Data.size()-1)) 
														Trips_Data.add(new String[]{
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
																reporteScore
														});
													else 
														Trips_Data.add(ci+1, new String[]{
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
																reporteScore
														});
													ciFound = true;
													break;
												}
											}
											// No earlier row was found, so the new row is the
											// oldest and goes at index 0. When the list is empty
											// it is simply appended.
											if(!ciFound && Trips_Data.size() > 0 && ciAdd) 
												Trips_Data.add(0, new String[]{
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
														reporteScore
												});
											else if(!ciFound && ciAdd) 
												Trips_Data.add(new String[]{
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
														reporteScore
												});
										}
									

									} catch (JSONException e) { }
								}
								}
							}
						} else {
							connect = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						connect=false;
					}
				}
				// The message carries the captured list, so the handler can tell whether that list
				// is still the current one.
				if (connect) editTableLayoutTripDataHandler.obtainMessage(0, Trips_Data).sendToTarget();
				else {
					// The persisted flag means the network warning is spoken only once, until
					// something else resets it.
					if(SharedPreferencesManage.loadNow_NetWorkErrorShowed() == false){
						SharedPreferencesManage.saveNow_NetWorkErrorShowed(true);
						Speech.speechRes(R.raw.network_bad);
					}
				}
			}
		});
		DownloadDateThread.start();
	}
	@SuppressLint("HandlerLeak")
	Handler editTableLayoutTripDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// a download for a list that has since been replaced draws nothing
			if(msg.obj == Trips_Data)
				editTableLayoutTripData();
		}
	};
	/**
	 * Loads the "Trip_ID_Date" JSON, whose keys are trip IDs and whose values are start times. For
	 * each trip it reads the distance, fuel average and speed log from the device. It keeps only
	 * trips on QueryDate when a filter is set, inserts them in time order, draws the list and
	 * starts the server merge.
	 */
	public void getTripList(){
		Trips_Data = new ArrayList<String[]>();
		String readData = CarLogBackupThread.loadSdCard("Trip_ID_Date", -1);
		JSONObject jsonObj = null;
		try {
			if(readData.length()>0){
				jsonObj = new JSONObject(readData);
			} else {
				jsonObj = new JSONObject();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Iterator<String > iter = jsonObj.keys();
		while(iter.hasNext()){
			String Trip_ID = iter.next();
			try {
				String value= jsonObj.get(Trip_ID).toString();
				String TheDistance = CarLogBackupThread.loadSdCard("distance", Integer.parseInt(Trip_ID));
				String TheFuelAverage = CarLogBackupThread.loadSdCard("fuelaverage", Integer.parseInt(Trip_ID));
				
				String speedlog =  CarLogBackupThread.loadSdCard("speedLog", Integer.parseInt(Trip_ID));
				
				float AvgSpeed = 0;
				int ti;
				
				int []speedPair = new int[2];
				int Duration = 0;
				// An empty speed log leaves the average speed and duration at 0.
				if(speedlog.length()>0){
					float SpeedSum = 0;
					// each 8-character record: 3 digits speed followed by 5 digits time
					for(ti = 0; ti < (speedlog.length()/8) ; ti++){
						if( ((ti*8)+8) <= speedlog.length() ){
							speedPair[0] = Integer.parseInt(speedlog.substring((ti*8), (ti*8)+3));
							speedPair[1] = Integer.parseInt(speedlog.substring((ti*8)+3, (ti*8)+8));
							// Each pair of neighbouring records adds the trapezoid (v1+v2)/2 × Δt.
							// For example, "05000000" then "07000010" gives speeds 50 and 70 at
							// times 0 and 10, which adds (50+70)×10/2 = 600.
							if(ti > 0){
								float DurationTime = (speedPair[1]-Integer.parseInt(speedlog.substring(((ti-1)*8)+3, ((ti-1)*8)+8)));
								SpeedSum = SpeedSum+((Integer.parseInt(speedlog.substring(((ti-1)*8), ((ti-1)*8)+3))+speedPair[0])*DurationTime/2);
							}
						}
					}
					// The integral is divided by the span from the first time to the last. In the
					// example above that is 600/10 = 60. Any trailing characters shorter than 8
					// are ignored.
					AvgSpeed = SpeedSum/(speedPair[1]-Integer.parseInt(speedlog.substring(3, 8)));
					Duration = speedPair[1]-Integer.parseInt(speedlog.substring(3, 8));
				}
				
				
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = null;
				long ChangeTime = -1;
				try {
					date = sdf.parse(value);
					ChangeTime = date.getTime();
				} catch (ParseException e) { 
					e.printStackTrace();
				}
				
				// The trip's year, month and day are compared with the chosen day. If either date
				// fails to parse, the trip is kept.
				if(QueryDate.length() > 0){
					Date QDate = null;
					try {
						QDate = sdf.parse(QueryDate+" 00:00:00");
					} catch (ParseException e) { 
						e.printStackTrace();
					}
					if(QDate != null && date != null ){
						if( (QDate.getYear()!=date.getYear())
							||(QDate.getMonth()!=date.getMonth())
							||(QDate.getDate()!=date.getDate())
						){
							continue;
						}
					}
				}
				// A trip is listed only when both its distance and fuel average files are present
				// and its start time parses.
				if(TheDistance.length() > 0 && TheFuelAverage.length() > 0 && ChangeTime > 0){
					String TheAvgFuel = new DecimalFormat("#,##0.00").format(Float.parseFloat(TheFuelAverage));
					String TheAvgSpeed = new DecimalFormat("#,##0.00").format(AvgSpeed);
					// The duration is treated as seconds and shown as HH:MM:SS with at least two
					// digits per part. For example, 3725 becomes "01:02:05". Column 7 then holds
					// the end time, which is the start time plus the duration × 1000 ms.
					String TheDuration = new DecimalFormat("#,##00").format(Duration/3600) + ":" +
							new DecimalFormat("#,##00").format((Duration%3600)/60) + ":" +
							new DecimalFormat("#,##00").format(Duration%60);
					boolean ciFound = false;
					boolean ciAdd = true;
					for(int i = Trips_Data.size()-1;i>=0;i--){
						long tChangeTime = -1;
						try {
							Date tdate = sdf.parse(Trips_Data.get(i)[0]);
							tChangeTime = tdate.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
	
						// If two device trips have the same start time, the one read first is
						// kept.
						if(ChangeTime == tChangeTime){
							ciAdd=false;
							break;
						} else if(ChangeTime > tChangeTime){
							if(i == (Trips_Data.size()-1)) 
								Trips_Data.add(new String[]{
										value, 
										TheDistance, 
										TheAvgFuel, 
										TheAvgSpeed+" km/h",
										Trip_ID,
										"1",
										TheDuration,
										String.valueOf(ChangeTime+Duration*1000),
										now_trip_id,
										"-1",
										""
								});
							else Trips_Data.add(i+1, new String[]{
										value, 
										TheDistance, 
										TheAvgFuel, 
										TheAvgSpeed+" km/h",
										Trip_ID,
										"1",
										TheDuration,
										String.valueOf(ChangeTime+Duration*1000),
										now_trip_id,
										"-1",
										""
							});
							ciFound = true;
							break;
						}
					}
					// The ordering rules are the same as in the server merge: the oldest trip goes
					// at index 0, and on an empty list the trip is appended.
					if(!ciFound && Trips_Data.size() > 0 && ciAdd) 
						Trips_Data.add(0, new String[]{
								value, 
								TheDistance, 
								TheAvgFuel, 
								TheAvgSpeed+" km/h",
								Trip_ID,
								"1",
								TheDuration,
								String.valueOf(ChangeTime+Duration*1000),
								now_trip_id,
								"-1",
								""
						});
					else if(!ciFound && ciAdd) 
						Trips_Data.add(new String[]{
								value, 
								TheDistance, 
								TheAvgFuel, 
								TheAvgSpeed+" km/h",
								Trip_ID,
								"1",
								TheDuration,
								String.valueOf(ChangeTime+Duration*1000),
								now_trip_id,
								"-1",
								""
						});
				}
			} catch (JSONException e) { }
		}
		// Device trips are drawn right away. The server rows arrive later through
		// editTableLayoutTripDataHandler.
		editTableLayoutTripData();
		
		DownloadDate();
	}
	/**
	 * Rebuilds the table from the list, newest first. Each CarTripData row opens CarTripShow with
	 * that row's fields when tapped.
	 */
	public void editTableLayoutTripData(){
		TableLayout contact_table = (TableLayout)findViewById(R.id.carTripsDataTBL);
		contact_table.removeAllViews();
		for(int i = Trips_Data.size()-1;i>=0;i--){
			final String[] TripData = Trips_Data.get(i);
			final CarTripData rd = new CarTripData(context, TripData, screenInches);
			rd.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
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
					intentLayout.setClass(CarTrips.this, CarTripShow.class);
					intentLayout.putExtras(bundle);
					CarTrips.this.startActivityForResult(intentLayout, 1);
				}
			});
			contact_table.addView(rd);
			// The loop stops after the 20th row drawn. For example, with 30 rows it stops when i
			// is 10, because 30 − 10 = 20 > 19.
			if((Trips_Data.size() - i) > 19){
				break;
			}
		}
	}
	/**
	 * A trip detail screen that returns OK with data makes the list reload from the device and the
	 * server. The current trip ID is read again first, because it is stored in each new row.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
        	String temp = CarLogBackupThread.loadSdCard("Trip_ID", -1);
    		if(temp.length() > 0) now_trip_id = temp;
        	TableLayout contact_table = (TableLayout)findViewById(R.id.carTripsDataTBL);
			contact_table.removeAllViews();
			getTripList();
		}
	}
}
