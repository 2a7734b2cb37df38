/*
 * Shows the live map and the start/stop trip button, and turns the user's taps into trip state
 * changes on the hosting MenuActivity. Location fixes from LocationManager go through
 * updateMyLocationInfo, which moves the "me" marker and camera and extends the route while a trip
 * runs. ConnectRunnable runs every second on the activity's handler and sends the current
 * NOW_Status to UIHandler, which restyles the button and mode widgets. Ending a trip backs up the
 * log, stops the trip, and after three seconds records trip bookkeeping on storage and starts an
 * upload thread.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment implements OnMapReadyCallback {

	public FragmentMain() {

	}

	/**
	 * Set in onAttach; every later callback and click handler relies on it being a MenuActivity.
	 */
	MenuActivity menuActivity;
	Button startTirpsBtn;
	ToggleButton toggleButton_mode;
	private ImageView now_mode;

	private GoogleMap mMap;
	private Marker markerMe;
	private LocationManager locationManager;
	private Criteria criteria;

	/**
	 * Static, so the last inflated view is shared by every instance of this fragment.
	 */
	private static View thisView;
	private Context context;
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		menuActivity = (MenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from the old container
		// before a new one is inflated.
		if(thisView != null){
			ViewGroup temp = (ViewGroup)thisView.getParent();
			if(temp != null)
			{
				temp.removeView(thisView);
			}
		}
		try {
			thisView = inflater.inflate(R.layout.frg_main, container, false);
		} catch (InflateException e) {
		}
		// If inflation throws, the previously cached view is returned instead.
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActivity.setTopCircle(2);
		context = getActivity();
		view = getView();
        // The map is looked up in the activity's fragment manager, not the child one; mMap stays
        // null until onMapReady runs, which is why later map code checks it for null.
        MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        initGPS();
        SharedPreferencesManage.saveReadingMode(true);
		UIinit();

		// Sizes the trip button from the toggle once both are measured: width 5/2 and height 3/2
		// of the toggle. The vertical margin uses integer steps, so a 1080 px wide view gives
		// 1080/5=216, 216/22=9, 9*9=81. The side margins centre the button: with a 200 px toggle
		// the button is 500 px, and each side is (1080-500)/2=290.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						// Runs once, so the layout change made here does not apply itself again on
						// every later layout pass.
						if (isFirst) {
							isFirst = false;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									toggleButton_mode.getWidth() * 5 / 2,
									toggleButton_mode.getHeight() * 3 / 2);
							int Margin = view.getMeasuredWidth() / 5 / 22 * 9;
							int MarginWidth = (view.getMeasuredWidth() - toggleButton_mode.getWidth() * 5 / 2) / 2;
							lp.setMargins(MarginWidth, Margin, MarginWidth,
									Margin);
							startTirpsBtn.setLayoutParams(lp);
						}
					}
				});
		// Starts the one-second status refresh; onDestroyView cancels it.
		menuActivity.mHandler.postDelayed(ConnectRunnable, 1000);

	}

	// The refresh posted in onActivityCreated stops with the view; the next view posts it again.
	@Override
	public void onDestroyView() {
		menuActivity.mHandler.removeCallbacks(ConnectRunnable);
		super.onDestroyView();
	}

	// The location updates asked for in onActivityCreated go on while another tab shows, for the
	// trace, and end with the fragment.
	@Override
	public void onDestroy() {
		locationManager.removeUpdates(myLocationListener);
		super.onDestroy();
	}


	public void UIinit() {
		startTirpsBtn = (Button) view.findViewById(R.id.startTirpsBtn);
		startTirpsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// What a tap does depends on the activity's current trip status, so one button
				// starts, cancels or ends a trip.
				switch (menuActivity.NOW_Status) {
				case MenuActivity.Status_Stop:
					Log.d("outputLog", "Trip Start");
					GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
					// A checked toggle means Mode 0 and unchecked means Mode 1; UIHandler maps
					// these to the OBD and GPS icons.
					if( toggleButton_mode.isChecked() ) {
						globalVariable.Mode = 0;
					}else
						globalVariable.Mode = 1;
					menuActivity.StartTrip();
					// Clears the previous trip's marker and route from the map.
					mMap.clear();
					break;
				case MenuActivity.Status_Searching:
					Log.d("outputLog", "Trip Searching");
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("Cardiago");
					dialog.setMessage("您要取消行程嗎?");
					dialog.setPositiveButton("繼續",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							});
					// "Continue" only closes the dialog; the neutral button is the one that stops
					// the trip while it is still searching.
					dialog.setNeutralButton("取消行程",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									menuActivity.StopTrip();
								}
							});
					// The dialog is kept on the activity so the activity can reach it later.
					menuActivity.alertDialog = dialog.create();
					menuActivity.alertDialog.show();
					break;

				case MenuActivity.Status_Running:
					Log.d("outputLog", "Trip Stop");
					GlobalVariable globalVariable_upload = (GlobalVariable)context.getApplicationContext();
					String idsn =SharedPreferencesManage.loadUserArray()[0];
					menuActivity.FoldGpsDistance();
					// UIHandler is handed to the backup thread, so any message it sends also
					// triggers a widget refresh.
					CarLogBackupThread carLogBackupThread = new
							CarLogBackupThread(UIHandler,
							context,idsn,globalVariable_upload.valueLog,0,0,false);
					carLogBackupThread.start();

                    menuActivity.StopTrip();
					// The button stays hidden during the three-second wait, so it cannot be tapped
					// again before end_trip runs.
					startTirpsBtn.setVisibility(View.INVISIBLE);
					new CountDownTimer(3000, 3000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							end_trip();
							startTirpsBtn.setVisibility(View.VISIBLE);
						}
					}.start();

					break;
				}
			}
		});
		toggleButton_mode = (ToggleButton) view.findViewById(R.id.toggleButton_mode);
		toggleButton_mode.setChecked(true);
		toggleButton_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
				if( toggleButton_mode.isChecked() ) {
					globalVariable.Mode = 0;
				}else
					globalVariable.Mode = 1;
			}
		});

		now_mode = (ImageView) view.findViewById(R.id.now_mode);

	}

	@Override
	public void onMapReady(GoogleMap map) {
		LatLng mapCenter = new LatLng(25.0581339, 121.5553064);
		mMap = map;

        mMap.setMyLocationEnabled(true);
		if (mMap.getMyLocation() != null) {
			mapCenter = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
		}

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 16));
	}



	/**
	 * Asks for the best enabled provider with fine accuracy. Updates come at most every 10 s and
	 * only after at least 10 m of movement.
	 */
	private void initGPS() {
		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = locationManager.getBestProvider(criteria, true);
		// none while every location provider is off
		if (provider != null)
			locationManager.requestLocationUpdates(provider, 10000, 10, myLocationListener);
	}

	/**
	 * Ignores null fixes and any fix that arrives before the map is ready. The route grows only
	 * while the status is Running.
	 */
	private void updateMyLocationInfo(Location myLocation) {
		if (myLocation != null) {
			if (mMap != null) {
				showMarkerMe(myLocation.getLatitude(), myLocation.getLongitude());
				cameraFocusOnMe(myLocation.getLatitude(), myLocation.getLongitude());
				if (menuActivity.NOW_Status == MenuActivity.Status_Running) {
					trackToMe(myLocation.getLatitude(), myLocation.getLongitude());
				}
			}
		}
	}

	private LocationListener myLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateMyLocationInfo(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Removes the old marker first, so the map shows only one marker for the user's position.
	 */
	private void showMarkerMe(double lat, double lng) {
		if (markerMe != null) {
			markerMe.remove();
		}
		MarkerOptions markerOpt = new MarkerOptions();
		markerOpt.position(new LatLng(lat, lng));
		markerOpt.title("我在這裡");
		markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_me_icon));
		markerMe = mMap.addMarker(markerOpt);
	}

	private void cameraFocusOnMe(double lat, double lng) {
		CameraPosition camPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lng))
				.zoom(16)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
	}

	private void trackToMe(double lat, double lng) {

		if (menuActivity.traceOfMe == null) {
			menuActivity.traceOfMe = new ArrayList<LatLng>();
		}
		menuActivity.traceOfMe.add(new LatLng(lat, lng));
		PolylineOptions polylineOpt = new PolylineOptions();
		for (LatLng latlng : menuActivity.traceOfMe) {
			polylineOpt.add(latlng);
		}
		polylineOpt.color(Color.BLACK);
		Polyline polyline = mMap.addPolyline(polylineOpt);
		polyline.setWidth(15);
	}


	/**
	 * Records trip bookkeeping on storage: the trip mode, the current Trip_ID added to the
	 * comma-separated Trip_ID_List, and then Trip_ID updated through saveSdValueCard.
	 */
	private void end_trip() {
		CarLogBackupThread.saveSdCard("Trip_Mode",Integer.toString(((GlobalVariable)context.getApplicationContext()).Mode),false,-1);
		CarLogBackupThread.saveSdCard("Trip_ID_List",CarLogBackupThread.loadSdCard("Trip_ID",-1)+",",true,-1);
		CarLogBackupThread.saveSdValueCard ("Trip_ID",1,-1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		// Trip_ID_Date holds a JSON object that maps trip id to end time; an empty read starts a
		// new object.
		String readData=CarLogBackupThread.loadSdCard("Trip_ID_Date",-1);



		JSONObject jsonObj = null;
		try {
			if(readData.length()>0){
				jsonObj = new JSONObject(readData);
			} else {
				jsonObj = new JSONObject();
			}
			// This is Trip_ID as read after the saveSdValueCard call above, while Trip_ID_List got
			// the value read before it.
			String tripID = CarLogBackupThread.loadSdCard("Trip_ID",-1);
			jsonObj.put(tripID, currentDateandTime);
			CarLogBackupThread.saveSdCard("Trip_ID_Date",jsonObj.toString(),false,-1);

			String idsn =SharedPreferencesManage.loadUserArray()[0];
			// Reached only if the JSON steps succeed; a JSONException skips the upload.
			CarLogUploadThread carDataUpload = new CarLogUploadThread(null, idsn, context);
			carDataUpload.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@SuppressLint("HandlerLeak")
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
			if(globalVariable.Mode == 0) {
				now_mode.setImageResource(R.drawable.obd_mode);
				toggleButton_mode.setChecked(true);
			}
			else if(globalVariable.Mode == 1) {
				now_mode.setImageResource(R.drawable.gps_mode);
				toggleButton_mode.setChecked(false);
			}
			switch (msg.what) {
			// The mode can be changed only while stopped; the toggle is disabled while searching
			// or running.
			case MenuActivity.Status_Stop:
				startTirpsBtn.setBackgroundResource(R.drawable.button_green);
				startTirpsBtn.setText("開始行程");
				now_mode.setVisibility(View.GONE);
				toggleButton_mode.setEnabled(true);
				break;
			case MenuActivity.Status_Searching:
				startTirpsBtn.setBackgroundResource(R.drawable.button_yellow);
				startTirpsBtn.setText("連接裝置中..");
				now_mode.setVisibility(View.VISIBLE);
				toggleButton_mode.setEnabled(false);
				break;
			case MenuActivity.Status_Running:
				startTirpsBtn.setBackgroundResource(R.drawable.button_red);
				startTirpsBtn.setText("結束行程");
				now_mode.setVisibility(View.VISIBLE);
				toggleButton_mode.setEnabled(false);
				break;
			}
		}
	};

	/**
	 * Seeds the marker from the map's own location layer until the listener has placed one:
	 * markerMe is null only before the first marker. Each run posts itself again one second later.
	 */
	Runnable ConnectRunnable = new Runnable(){
		public void run() {
			UIHandler.sendEmptyMessage(menuActivity.NOW_Status);

            if (mMap != null && mMap.getMyLocation() != null && markerMe == null) {
				updateMyLocationInfo(mMap.getMyLocation());
			}

			menuActivity.mHandler.postDelayed(ConnectRunnable, 1 * 1000L);

		}
	};


}
