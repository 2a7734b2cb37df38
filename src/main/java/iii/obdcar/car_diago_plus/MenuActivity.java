/*
 * Runs one driving trip from a five-tab menu. It connects to an OBD adapter over Bluetooth, or in
 * GPS mode uses location fixes, and appends time-stamped GPS, speed, altitude, acceleration and
 * orientation records to the shared string array globalVariable.valueLog. It also folds travelled
 * distance into totals kept in preferences. Three handlers carry the control flow: mHandler turns
 * Bluetooth state changes into reconnect attempts and runs the posted runnables, dataHandler takes
 * OBD values, weather codes and upload results, and GPSdataHandler starts per-minute uploads and
 * idle prompts. StartTrip and StopTrip set NOW_Status, which the GPS runnables check before
 * posting themselves again, and onWindowFocusChanged must run once before anything needs the
 * screen scale or the upload thread.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import iii.obdcar.bluetooth_pair.BluetoothService;
import iii.obdcar.car_trip.CarTripShow;
import iii.obdcar.obd_service.ObdService;
import iii.obdcar.realtime_info.RealTimeCarInfo;
import iii.obdcar.speech.Speech;
import iii.obdcar.speech.SpeechRecognizerService;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;
import iii.obdcar.threads.QueryWeatherState;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class MenuActivity extends FragmentActivity {
	/**
	 * Static so that StopTrip can stop the speech service that dataHandler starts on connection;
	 * it stays null until the first OBD connection is recognised.
	 */
	public  static Intent      			 intentSpeechService;
	final      Context					 context 		 = this; 						//宣告Context
	/**
	 * Set to null at each StartTrip.
	 */
	public	   ArrayList<LatLng> 		 traceOfMe;										//記錄經緯度	
	/**
	 * The application object, fetched in onCreate. It holds the distance totals, Mode (0 for OBD,
	 * 1 for GPS, as the dialogs and InitData use it) and the valueLog record strings that the
	 * listeners append to.
	 */
	GlobalVariable 			 globalVariable; 								//記錄整體資料
	/**
	 * Holds the last dialog built by the OBD-failure or idle prompt, so that a GPS fix above 3
	 * km/h can dismiss it and the timers can close it.
	 */
	AlertDialog 	  			 alertDialog;									//提示對話框	
	
	//藍芽相關
	public 	   static  ObdMessageHand 	 obdMessageHand; 								//OBD解碼 
	/**
	 * Becomes true only in dataHandler case 1, once obdMessageHand reports state 2. StopTrip,
	 * ReConnectBlutooth and onDestroy set it false. Both sensor listeners log nothing while it is
	 * false.
	 */
	public 	   static  boolean  		 bluetoothConnected = false; 					//是否藍芽已連接上了
	/**
	 * The what value that mHandler expects from BluetoothService, with the new state carried in
	 * arg1.
	 */
	public     static final int 		 MESSAGE_STATE_CHANGE = 1; 						//藍芽連接狀態
	public 	   static  BluetoothService  carBluetoothService  = null; 					//藍芽服務	
	                        
	/**
	 * Per-axis change in m/s² below which the accelerometer delta counts as zero.
	 */
	private    final float   		 AccNOISE   = 2.0f;               
	/**
	 * Last orientation that passed the change thresholds; later readings are compared against
	 * these values.
	 */
	private	   float 		        		 OriX = 0, OriY = 0, OriZ = 0; 					//方向感測器數值                     
	private    boolean 		 	 		 mOriInitialized = false,mAccInitialized=false; //感測器是否已初始化                     
	               
	/**
	 * A trip moves from Stop to Searching in StartTrip, then to Running when OBD reports a
	 * connection or GPSBackupRun finds a fix; StopTrip returns it to Stop.
	 */
	public 	   static final int 		 Status_Stop      = 0, Status_Searching = 1, Status_Running = 2;   //狀態                                                                     
	/**
	 * mAccLast values are the previous raw reading; each delta is taken as last minus current.
	 */
	private	   float 		        	 mAccLastX, mAccLastY, mAccLastZ,                 //上次加速度x,y,z的值                                                                      
		       			 				 AccX, AccY, AccZ;              				  //目前加速度x,y,z的值                         
	private	   Sensor 				     AccSensor;                  				  //內建加速規                                                                                                                                                                                                         
	private	   Sensor 				     OriSensor;                  				  //內建方向感測器
	/**
	 * Five-digit seconds-of-day of the last logged sample per sensor, so each listener writes at
	 * most one record per wall-clock second.
	 */
	private    String					 AccNowTime_s="", OriNowTime_s="";             //取秒時間                                                                                 
	/**
	 * Failed OBD attempts in this trip. The first failure sets the error-show count, and the fifth
	 * opens the failure dialog. A connection, StartTrip or the dialog's retry button resets it.
	 */
	private    int 					 reConnectCount = 0;                              //重新連接的次數                                  
	/**
	 * Set to 2 in onCreate when the diagnosis tab is opened at start.
	 */
	private    int      				 BtnHandlingIndex = 0; 							  //判斷元件是否處裡過了                                                                              
	/**
	 * Makes the screen scaling in onWindowFocusChanged run once. setTopCircle sizes the indicators
	 * only while it is still false.
	 */
	private    boolean					 ScreenAdjusted = false;                //螢幕是否矯正過了                                                                               
	private    BluetoothAdapter			 carBluetoothAdapter = null;   			//藍芽配對元件                                                                                  
	/**
	 * True from ReConnectBlutooth until createConnectRun runs. While it is set, mHandler ignores
	 * further failure states, so only one reconnect is pending at a time.
	 */
	private    boolean 				     ReConnectBlutoothing =false;			//判斷重新連接中 
	/**
	 * Keeps the OBD-failure dialog to one showing until the user presses retry or a connection
	 * resets it.
	 */
	private	   boolean	 				 unconnectedShowed = false;				//連接失敗中
	/**
	 * Latest raw values parsed from dataHandler messages 1, 4 and 2.
	 */
	private    int						 oldRpm = 0,oldAirFlow=0,oldEnginTemp=0;//目前轉速,目前進氣流量,目前引擎溫度                               
	
	/**
	 * Set at the start of onDestroy so that failure states arriving during teardown do not start a
	 * reconnect.
	 */
	private    boolean                   Destroyed = false;                     //Activity是否destroyed
	private 	Toast 					privateToast; 						  //內部Toast
	/**
	 * Pause in milliseconds before createConnectRun runs again after a failure.
	 */
	private 	long 					reConnectDelayTime = 4000;             //重新連接延遲4s
	/**
	 * False between onStop and onResume, so no toasts appear while the activity is hidden.
	 */
	private 	boolean 				toastShowEnable =true;				  //toast是否顯示
	/**
	 * Per-item flags and levels handed to obdMessageHand.setDataEnable. Both arrays are rebuilt
	 * with the same fixed selection on connect and on resume.
	 */
	private 	boolean[] 				DataEnable = new boolean[RealTimeCarInfo.realDataSum];
	private		int[] 					DataEnableLevel = new int[RealTimeCarInfo.realDataSum];	
	/**
	 * Limits the weather lookup to the first fix of this activity instance.
	 */
	private 	boolean 				weatherCodeQuery=false;
	//GPS相關
	private    boolean                  GPSReconnected = false;
	private    LocationManager 	 	    locationManager;
	/**
	 * Shared with the posted runnables, which stop posting themselves again once it returns to
	 * Status_Stop.
	 */
	public     int             		    NOW_Status=Status_Stop;
	private    Criteria        		    criteria;     		  	    //存放GPS選取條件          
	/**
	 * Previous fix. Distance is measured from it to each new fix. Null means no fix yet in this
	 * trip, which GPSBackupRun and the idle prompt treat as "no GPS".
	 */
	private	   Location		   		    myLocationTemp;    		  	//存放前一次更新位置
	/**
	 * Metres travelled since the last FoldGpsDistance call.
	 */
	private    float 		       		UnAddDistance = 0f;    	//在移動的距離
	/**
	 * Both are seconds of the day. GPSstopTime is when the car was last seen moving, and -1 means
	 * no reference has been set yet.
	 */
	private    int                      GPSnowTime = 0 , GPSstopTime = -1;    //停止時間點 
	/**
	 * Keeps the idle prompt to one showing; cleared when the car moves or the user chooses to
	 * continue.
	 */
	private    boolean                  GPSAutoCloseShowed=false;
	/**
	 * Number of 500 ms checks made while waiting for the Bluetooth adapter to turn on.
	 */
	private    int                      bluetoothEnableChecks = 0;	//藍芽開啟等待次數
	/**
	 * Scale factor computed once in onWindowFocusChanged and applied to the reference text size.
	 */
	private    float                    screenInches;
	private    int                      width;
	FragmentTabHost          tabHost;
	
	/**
	 * Replaced by a newly started upload thread in Init and again in each InitData.
	 */
	CarLogUploadThread  carDataUpload;					  //上傳Car log
	/**
	 * realDistance at the last save to preferences. FoldGpsDistance writes the totals only after
	 * realDistance has grown by more than 0.1 since this value.
	 */
	double distance_pref=0;
	/**
	 * Builds the tabs before reading the diagnosis flag, because switching to tab 4 needs tabHost.
	 * It then loads the persisted totals, which are stored as strings and parsed, so a non-numeric
	 * stored value throws here. Finally it opens EmailConfirmActivity on top of the menu.
	 */
	@Override
	protected void onCreate(Bundle savedIntanceState) {
		super.onCreate(savedIntanceState);
		setContentView(R.layout.fragment_activity_menu);
		setFragmentTabHost();
		Speech.speechRes(R.raw.cardiago_start);
		setSharedPreferences();
		// A stored value of 1 opens the diagnosis tab at start; a value that is not a number makes
		// Integer.valueOf throw.
		if (Integer.valueOf(SharedPreferencesManage.loadObdGoingCarDiagnosis())==1){
			BtnHandlingIndex = 2;
			tabHost.setCurrentTab(4);
		}
		carBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();//取得藍芽裝置
		globalVariable =  (GlobalVariable) context.getApplicationContext();
		globalVariable.realDistance = Double.parseDouble(SharedPreferencesManage.loadRealDistance());
		globalVariable.useDistance = Double.parseDouble(SharedPreferencesManage.loadUseDistance());
		globalVariable.useDistance_OBD = Double.parseDouble(SharedPreferencesManage.loadUseDistanceOBD());
		globalVariable.useDistance_GPS = Double.parseDouble(SharedPreferencesManage.loadUseDistanceGPS());
		globalVariable.recodeDistance = Double.parseDouble(SharedPreferencesManage.loadRecodeDistance());
		globalVariable.recodeSpeedSum = SharedPreferencesManage.loadRecodeSpeedSum();
		globalVariable.recodeAirflowSum = SharedPreferencesManage.loadRecodeAirflowSum();
		startActivity(new Intent(this, EmailConfirmActivity.class));
	}

	/**
	 * Resets the per-session flags at each launch. The error-show count starts at -2, the same
	 * value dataHandler writes back on a successful connection, and StartTrip or a failure sets it
	 * to 1.
	 */
	public void setSharedPreferences(){
		SharedPreferencesManage.saveObdNowClass(String.valueOf(0));
		SharedPreferencesManage.saveFuelState("");
		SharedPreferencesManage.saveMinuteReportShowed(true);
		SharedPreferencesManage.saveNow_NetWorkErrorShowed(false);
		SharedPreferencesManage.saveEngineReady(false);
		SharedPreferencesManage.saveNow_GPSErrorShowed(false);
		SharedPreferencesManage.saveService_Destroy(false);
		SharedPreferencesManage.saveNow_BluetoothErrorShowCount(-2);
		SharedPreferencesManage.saveMenu_Destroy(false);
		SharedPreferencesManage.saveReadingMode(false);
	}
	/**
	 * Appends one GPS, altitude and, in GPS mode, speed record per fix, and accumulates distance
	 * between fixes. Nothing is logged unless the setting at index 2 is enabled.
	 */
	@SuppressLint("DefaultLocale")
	private void updateMyLocationInfo(Location myLocation){  //經緯度 ,GPS訊號
		if(myLocation != null  && SharedPreferencesManage.loadSettingArray()[2]==true){ //myLocation:經緯度
			// Each coordinate is formatted as three integer digits and eight decimals before the
			// dots are removed. For example, 25.0330, 121.5654 becomes "02503300000" +
			// "12156540000", and the five-digit time is appended after it.
			String gpsLog = new DecimalFormat("#,##000.00000000").format(myLocation.getLatitude()) +  
							new DecimalFormat("#,##000.00000000").format(myLocation.getLongitude());
			gpsLog = gpsLog.replace(".","");
			// Altitude 35.27 formats as "0035.3" and is stored as "00353".
			String gpsAltitudeLog = new DecimalFormat("#,##0000.0").format(myLocation.getAltitude());
			gpsAltitudeLog = gpsAltitudeLog.replace(".","");
			Calendar c = Calendar.getInstance();
			// Seconds since midnight, for example 13:05:09 gives 47109, zero-padded to five digits
			// ("00100" at 00:01:40).
			final int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
			final String nowTime_s = String.format("%05d", nowTime);
			globalVariable.valueLog[ObdMessageHand.Log_GPS] += gpsLog+nowTime_s;     //經緯度
			globalVariable.valueLog[ObdMessageHand.Log_AltitudeGPS] += gpsAltitudeLog+nowTime_s;   //高度
			// Only the first fix triggers the weather lookup; its answer arrives in dataHandler as
			// message 707.
			if(weatherCodeQuery==false){
				weatherCodeQuery=true;
				QueryWeatherState qw=new QueryWeatherState(dataHandler,myLocation.getLatitude(),myLocation.getLongitude());
				qw.start();
			}
			if(globalVariable.Mode == 1){ // Mode:OBD;GPS
				// getSpeed is in m/s, so 5 m/s becomes 5/1000*3600 = 18 km/h, logged as "018".
				double speed =  myLocation.getSpeed()/1000 *60*60; //計算速度
				String speed_s = String.format("%03d", (int)speed);
				globalVariable.valueLog[ObdMessageHand.Log_Speed] += speed_s+nowTime_s;           //記錄目前GPS速度
				// The first fix only sets the reference point and starts the idle timer; later
				// fixes add their distanceTo in metres.
				if(myLocationTemp==null){
					myLocationTemp = myLocation;                             //GPS位置資訊
					this.GPSstopTime = nowTime;
				}else{
					UnAddDistance += myLocation.distanceTo(myLocationTemp);  //單位公尺 //紀錄已走距離
					myLocationTemp = myLocation;
				}
				// Above 3 km/h counts as moving: the idle timer restarts and any open prompt is
				// dismissed, so that the next idle period prompts again.
				if(myLocation.getSpeed()/1000 *60*60 > 3){        //移動中則重設停止時間點
					GPSstopTime = nowTime;
					GPSAutoCloseShowed = false;
					if(alertDialog!=null)
						alertDialog.dismiss();	
				}
			}
		}
	}
	   
	/**
	 * Does nothing once connected. It waits for the adapter to turn on and then creates a
	 * BluetoothService for the stored device address; the service's state reports reach mHandler.
	 */
	public void bluetoothCreate() {      //藍芽連接
		if(bluetoothConnected==false){  //藍芽未連接成功
			carBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  // 取得本地藍芽裝置
			// 請求開啟藍芽
			if(!carBluetoothAdapter.isEnabled() && bluetoothEnableChecks<=10) {
				// enable() is requested only on the first check; later passes just wait.
				if(bluetoothEnableChecks++==0)
					carBluetoothAdapter.enable();
				// Waits for the adapter to come up, checking 11 times 500 ms apart, so up to
				// 5.5 s: createConnectRun is posted again, since mHandler runs on the main thread,
				// which must not sleep.
				if(!carBluetoothAdapter.isEnabled()){
					mHandler.postDelayed(createConnectRun, 500);
					return;
				}
			}
			// Reached once the adapter is on or the checks run out. If it is still off, the
			// counter resets and this call attempts no connection.
			bluetoothEnableChecks = 0;
			// Index 1 of the user array holds the device address; an empty entry means there is
			// nothing to connect to.
			if(carBluetoothAdapter.isEnabled() && !SharedPreferencesManage.loadUserArray()[1].equals("")) { //藍芽已開啟且有裝置位址
				// 取得取得裝置的MAC Address
	        	String address = SharedPreferencesManage.loadUserArray()[1];
				BluetoothDevice device = carBluetoothAdapter.getRemoteDevice(address);  
				// 連接至指定的裝置
		        carBluetoothService = new BluetoothService(mHandler);  //BluetoothService:CONNECTING
		        carBluetoothService.connect(device); 
			}
		}
	}
	
	/**
	 * Runs its body once, on the first focus change after layout, because the reference text view
	 * has no measured height before then. It scales text, sizes the top indicators and then calls
	 * Init.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		if(ScreenAdjusted==false){
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    width = dm.widthPixels; // 取得螢幕寬度
		    int height = dm.heightPixels; // 取得螢幕高度
		    TextView sizeStandard=(TextView) findViewById(R.id.sizeStandard);
		    int secHeight=sizeStandard.getHeight();
		    // The ratio of the reference view's height to the screen height gives the scale. For
		    // example, 60 px on a 1920 px screen gives 0.048141893/0.03125 ≈ 1.54, and on a 1080
		    // px width it gives ≈ 0.87.
		    screenInches= 0.048141893f/((float)secHeight/(float)height);
		    float screenInches_w= 0.048141893f/((float)secHeight/(float)width);
		    // The larger of the two results is stored as the height value, whatever the current
		    // orientation.
		    if(screenInches>screenInches_w){
		    	globalVariable.screenInches_h=screenInches;
		    	globalVariable.screenInches_w=screenInches_w;
		    }else{
		    	globalVariable.screenInches_h=screenInches_w;
		    	globalVariable.screenInches_w=screenInches;
		    }
		    float tSize=sizeStandard.getTextSize();
			sizeStandard.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenInches*tSize);
			sizeStandard.setVisibility(View.INVISIBLE);
			// Called before ScreenAdjusted becomes true, because setTopCircle only sizes the
			// indicators while that flag is false.
			setTopCircle(2);
	        ScreenAdjusted = true;
	        Init();
	        
		}
	}
	
	/**
	 * Sets Searching before InitData so that the GPS runnables it posts see an active trip and
	 * keep posting themselves again.
	 */
	public void StartTrip(){ //開始行程
		NOW_Status = Status_Searching;
		SharedPreferencesManage.saveReadingMode(false);
		SharedPreferencesManage.saveService_Destroy(false);
		if(!bluetoothConnected)
			SharedPreferencesManage.saveNow_BluetoothErrorShowCount(1);
		InitData();
		traceOfMe=null;
		reConnectCount = 0;
	}
	/**
	 * Removes the pending runnables and location updates first so that no loop starts again, then
	 * tears down the Bluetooth service and OBD handler and clears the reference fix so the next
	 * trip measures from a new point.
	 */
	public void StopTrip(){ //結束行程
		NOW_Status = Status_Stop;
		SharedPreferencesManage.saveReadingMode(true);
		SharedPreferencesManage.saveService_Destroy(true);
		mHandler.removeCallbacks(createConnectRun);
		bluetoothEnableChecks = 0;
		mHandler.removeCallbacks(createGPSRun);
		mHandler.removeCallbacks(GPSBackupRun);
		if(locationManager!=null)
			locationManager.removeUpdates(myLocationListener);
		if(privateToast!=null)
			privateToast.cancel();
		if(carBluetoothService!=null){
			carBluetoothService.onDestroy(true);
			Log.d("carlog", "carBluetoothService onDestroy");
		}
		if(obdMessageHand!=null){
			obdMessageHand.onDestroy(true);
		}
		bluetoothConnected = false;
		myLocationTemp=null;				
		if(intentSpeechService!=null)
			stopService(intentSpeechService);
	}
	/**
	 * mkdir creates one level only, so the parent folder is made before RoadMaps.
	 */
	@SuppressLint("SdCardPath")
	private void Init(){
		File f = new File(Environment.getExternalStorageDirectory()+"/CarDataPlus");
		if(!f.isDirectory()){
			f.mkdir();
		}
		File f1 = new File(Environment.getExternalStorageDirectory()+"/CarDataPlus/RoadMaps"); 
		if(!f1.isDirectory()){
			f1.mkdir();
		}				   
		String idsn = SharedPreferencesManage.loadUserArray()[0];
		carDataUpload = new CarLogUploadThread(dataHandler,idsn,context);//開啟上傳Car log thread
		carDataUpload.start();
		
	}
	/**
	 * Repeats Init's folder and upload-thread setup, restarts ObdService, and then starts either
	 * the GPS loop or the Bluetooth loop.
	 */
	@SuppressLint("SdCardPath")
	private void InitData(){
		File f = new File(Environment.getExternalStorageDirectory()+"/CarDataPlus");
		if(!f.isDirectory()){
			f.mkdir();
		}
		File f1 = new File(Environment.getExternalStorageDirectory()+"/CarDataPlus/RoadMaps"); 
		if(!f1.isDirectory()){
			f1.mkdir();
		}				   
		String idsn = SharedPreferencesManage.loadUserArray()[0];
		carDataUpload = new CarLogUploadThread(dataHandler,idsn,context);//開啟上傳Car log thread
		carDataUpload.start();
		
		SharedPreferencesManage.saveObdDateShowed("-2");
		//如果Service已經在執行, 應該要把她關閉
		intentService = new Intent(this,ObdService.class);
		// Any running ObdService is stopped first; a new one is started only when none is counted
		// as still running.
		MenuActivity.this.stopService(intentService);
		if(CountMyServiceRunning()<1)    //只有在沒有ObdService執行時才會啟動
			MenuActivity.this.startService(intentService);
		// A stored address of "GPS" or a Mode already set to 1 selects the GPS path and fixes Mode
		// to 1; otherwise the Bluetooth loop starts at once.
		if(SharedPreferencesManage.loadUserArray()[1].equals("GPS") || globalVariable.Mode == 1 ){
			GPSReconnected = true;
			this.mHandler.postDelayed(createGPSRun,0);
			GPSdataHandler.sendEmptyMessage(0);
			globalVariable.Mode = 1;
		}else{
			// 創造執行緒嘗試創造連線	
			this.mHandler.postDelayed(createConnectRun,0);
		}
		// Both listeners are registered anew on each InitData and log only while
		// bluetoothConnected is true.
		SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);   //偵測方向設定
        
        AccSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); //取得預設的加速規
        // Logs changes in acceleration, not absolute values. Deltas under AccNOISE become zero,
        // the rest are converted to g and encoded as three fixed-width fields.
        SensorEventListener AccLsn = new SensorEventListener() {   //加速度規並且啟狀態                                                                             
           public void onAccuracyChanged(Sensor s, int accuracy) {}                                                                                        
           public void onSensorChanged(SensorEvent e) {
        	   if(bluetoothConnected==true)                                      
           		   {                                                               
           		   AccX = e.values[   0   ];                        		             
           		   AccY = e.values[   1   ];
           		   AccZ = e.values[   2   ];                        		             
           		    // 初始化，mAccLast是上次的加速度             
           		    if(	!mAccInitialized) {                          
           		        mAccLastX =   AccX;                                   
           		        mAccLastY =   AccY;
           		        mAccLastZ =   AccZ;
           		        mAccInitialized = true;                                   
           		    } else {
               		    // Because the noise floor of 2.0 m/s² is about 0.204 g after the division,
               		    // the later 0.05 check passes whenever any axis survives the noise filter.
               		    float deltaX =   mAccLastX - AccX;                              
               		    float deltaY =   mAccLastY - AccY;
               		    float deltaZ =   mAccLastZ - AccZ;                       
               		    // 雜訊限制                  
               		    if(Math.abs(deltaX) <   AccNOISE) { deltaX = (float)0.0;}
               		    if(Math.abs(deltaY) <   AccNOISE) { deltaY = (float)0.0;}
               		    if(Math.abs(deltaZ) <   AccNOISE) { deltaZ = (float)0.0;}            
               		    
               		    // Transform m*a to g*a
                		deltaX /= 9.8f;
                	 	deltaY /= 9.8f;
               	   		deltaZ /= 9.8f;                  	 	             	             	
               	   		mAccLastX =   AccX;
               	   		mAccLastY =   AccY;
            	   		mAccLastZ =   AccZ;                                                                                             
            	   		if(Math.abs(deltaX) > 0.05||  
            	   		   Math.abs(deltaY) > 0.05||  
            	   		   Math.abs(deltaZ) > 0.05)
            	   			{
            	   				// Clamping to ±9.9 keeps each field at two integer digits once
            	   				// negatives are shifted by 10.
            	   				if(deltaX > 9.9f){deltaX =   9.9f;} //超過上限則限制 
            		   	 		if(deltaY > 9.9f){deltaY =   9.9f;} //超過上限則限制 
            		   	 		if(deltaZ > 9.9f){deltaZ =   9.9f;} //超過上限則限制             	   			
            		   	 		if(deltaX <-9.9f){deltaX = -9.9f;} //超過下限則限制
            		   	 		if(deltaY <-9.9f){deltaY = -9.9f;} //超過下限則限制
            		   	 		if(deltaZ <-9.9f){deltaZ = -9.9f;} //超過下限則限制      		   	 		
            		   	 		// Negatives map to 10–19.9. For example, a delta of -3.0 m/s²
            		   	 		// becomes -0.306 g, then 10.306, which formats as "10.3" and is
            		   	 		// stored as "103"; +0.2 g becomes "002".
            		   	 		if(deltaX < 0){deltaX = -1 * deltaX +10f;} //負值以加10表示
            		   	 		if(deltaY < 0){deltaY = -1 * deltaY +10f;} //負值以加10表示
            		   	 		if(deltaZ < 0){deltaZ = -1 * deltaZ +10f;} //負值以加10表示
            		   	 		//放置在檔案資料中
            		   	 		Calendar c = Calendar.getInstance();
            		   	 		final int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
            	        		// Only the first qualifying sample in each second is written; the
            	        		// rest are dropped.
            	        		if(!AccNowTime_s.equals(String.format("%05d", nowTime))){
                    	   			AccNowTime_s = String.format("%05d", nowTime);
                    	   			//單位g 在0~20之間                         	   			
                    	   			String  accLog = new DecimalFormat("#,##00.0").format(deltaX) + 
                    	   					         new DecimalFormat("#,##00.0").format(deltaY) + 
                    	   					         new DecimalFormat("#,##00.0").format(deltaZ) ;
                    	   			accLog = accLog.replace(".","");
                    	   			globalVariable.valueLog[ObdMessageHand.Log_Acceleration] += accLog+AccNowTime_s;
                    	   		}
            	   			}                     		                           		                	    
                    }}
            }
        };
        
        OriSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION); //取得預設的方向
        // Logs a new orientation when azimuth or roll changes by more than 1 degree or pitch by
        // more than 5, at most once per second.
        SensorEventListener OriLsn = new SensorEventListener() { //方向                                                                           
           public void onAccuracyChanged(Sensor s, int accuracy) {}
           public void onSensorChanged(SensorEvent e) {                                                            				   
        	   if(bluetoothConnected==true){
        		   float[] values =  e.values;       		
     	           // The stored reference is updated even when the record for this second was
     	           // already written, so later readings are compared against the newest value.
     	           if (!mOriInitialized||Math.abs(values[0]-OriX)>1f||
     	        		Math.abs(values[1]-OriY)>5f||Math.abs(values[2]-OriZ)>1f) {
     	               mOriInitialized =   true;                                            
     	        	   OriX = values[0];        		          
     	               OriY = values[1];        		             
     	               OriZ = values[2];
     	               Calendar c = Calendar.getInstance();
     	               final int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
     	               if(!OriNowTime_s.equals(String.format("%05d", nowTime))){
     	            	   	// Negatives get 1000 added to their absolute value, so -12.4 becomes
     	            	   	// 1012.4, stored as "1012", while 45.6 rounds to "0046". Each axis is
     	            	   	// four digits.
     	            	   	float ox = OriX, oy = OriY, oz = OriZ;
     	            	   	if(ox<0){ox = -1 * ox +1000f;} //負值以加1000表示
         	   	 			if(oy<0){oy = -1 * oy +1000f;} //負值以加1000表示
     	            	   	if(oz<0){oz = -1 * oz +1000f;} //負值以加1000表示                       		
                       		OriNowTime_s = String.format("%05d", nowTime);
                       		String oriLog = new DecimalFormat("#,##0000").format(ox)+
                       						new DecimalFormat("#,##0000").format(oy)+
                       						new DecimalFormat("#,##0000").format(oz);
   	            			oriLog = oriLog.replace(".","");
                      	   	globalVariable.valueLog[ObdMessageHand.Log_Orientation] += oriLog+OriNowTime_s;
                   		}
     	           }
        	   	   }
           } 
        };
        sm.registerListener(AccLsn, AccSensor, SensorManager.SENSOR_DELAY_NORMAL); //將監聽與加速度器綁定
        sm.registerListener(OriLsn, OriSensor, SensorManager.SENSOR_DELAY_NORMAL);  	   
	}
	
	
	
	/**
	 * Handles one failed or lost connection. It marks the link down, counts the attempt in OBD
	 * mode, destroys the current service and, while a trip is active in OBD mode, schedules the
	 * next attempt.
	 */
	private void ReConnectBlutooth(){                           //重新連接藍芽
		   ReConnectBlutoothing =	true;
		   bluetoothConnected   =	false;
		   if(globalVariable.Mode == 0){
			   reConnectCount++;
			   // The first failure raises the error indicator. The fifth opens the failure dialog
			   // through its own handler, at most once until retry resets the flag.
			   if(reConnectCount==1){
				   SharedPreferencesManage.saveNow_BluetoothErrorShowCount(1);
			   }else if(reConnectCount==5&&unconnectedShowed==false){
				   unconnectedObdDialog.sendEmptyMessage(0);
				   unconnectedShowed=true;
			   }					
			   // If the menu has been flagged for destruction, the service flag is set and the
			   // activity finishes instead of showing further attempts.
			   if(SharedPreferencesManage.loadMenu_Destroy()==true){
					SharedPreferencesManage.saveService_Destroy(true);
					MenuActivity.this.finish();
			   }
			   // 連接狀況傳至dataHandler
			   Message db_msg = Message.obtain();
			   // Status code 404 is posted to dataHandler to report the failure.
			   db_msg.what = 404;
			   dataHandler.sendMessage(db_msg);
		   }
		   carBluetoothService.onDestroy(true);
		 // In GPS mode or with no trip active, no further attempt is scheduled.
		 if((NOW_Status==Status_Searching ||NOW_Status==Status_Running )&&globalVariable.Mode == 0)
				this.mHandler.postDelayed(createConnectRun,reConnectDelayTime); 
	}
	
	/**
	 * Shows the failure dialog with retry, switch-to-GPS and exit choices, then vibrates. If the
	 * dialog is still open after 60 s, an announcement plays and the activity finishes 2 s later.
	 */
	Handler unconnectedObdDialog = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Speech.speechRes(R.raw.obd_unconnected_tip);
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(context.getResources().getString(R.string.obdConnectFail));
				dialog.setMessage(context.getResources().getString(R.string.checkOBDOpen));
				dialog.setCancelable(false);
				// Retry only resets the counters and Mode; the attempt already scheduled by
				// ReConnectBlutooth continues the loop.
				dialog.setPositiveButton("重新嘗試", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							SharedPreferencesManage.saveNow_BluetoothErrorShowCount(1);
							reConnectCount=0;
							unconnectedShowed = false;
							globalVariable.Mode = 0;
						}
				});
				dialog.setNegativeButton("切換為GPS模式", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trip is stopped, switched to Mode 1 and restarted. Clearing valueLog
						// makes createGPSRun build a fresh log on its first pass.
						StopTrip();
						globalVariable.Mode = 1;
						globalVariable.valueLog=null;
						StartTrip();
					}
				});
				dialog.setNeutralButton("關閉程式", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferencesManage.saveService_Destroy(true);
							MenuActivity.this.finish();
						}
				});
				alertDialog = dialog.create();
				alertDialog.show();
				// A single tick equal to the total length, so only onFinish matters.
				new CountDownTimer(60000, 60000) {
					public void onTick(long millisUntilFinished) {
					}
					public void onFinish() { //時間截止,自動關閉
						if(alertDialog.isShowing()){
							Speech.speechRes(R.raw.autoclose);
							new CountDownTimer(2000, 2000) {
								@Override
								public void onFinish() {
									if(alertDialog!=null){
										alertDialog.dismiss();
									}
									SharedPreferencesManage.saveService_Destroy(true);
									MenuActivity.this.finish();
								}
								@Override
								public void onTick(long millisUntilFinished) {}
							}.start();
						}
					}
				}.start();
				Vibrator myVibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern: wait 100 ms, vibrate 500 ms, wait 100 ms, vibrate 500 ms, with no
				// repeat.
				myVibrator.vibrate(new long[]{100, 500, 100, 500}, -1);
			}
		};
	/**
	 * Clears ReConnectBlutoothing after the attempt is issued, so the next failure state reported
	 * to mHandler schedules another attempt.
	 */
	private Runnable createConnectRun = new Runnable() {	//連接藍芽緒創造執行緒
		public void run() {
			bluetoothCreate();
			ReConnectBlutoothing = false;
		}
	};
	/**
	 * Starts GPS logging and keeps checking every 5 s during an active GPS-mode trip. The setup
	 * runs only while no log exists or a reconnect is forced, so later passes just post themselves
	 * again.
	 */
	private Runnable createGPSRun = new Runnable() {	//GPS連線執行緒
		public void run() {
			if(globalVariable.valueLog == null || GPSReconnected==true){
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				//檢查GPS有沒有開
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// This prompt appears on each pass while the provider is off and no log exists
					// yet.
					AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
					dialog.setTitle("Car-diago");
					dialog.setMessage("您為GPS用戶，使用時需要開啟定位。");
					dialog.setCancelable(false);
					dialog.setPositiveButton("前往開啟", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//呼叫系統內建GPS服務
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
							}
					});
					dialog.setNegativeButton("離開程式", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesManage.saveService_Destroy(true);
					   MenuActivity.this.finish();
					}
					});
					dialog.show();
				}
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				criteria  = new Criteria();                           
			    criteria.setAccuracy(Criteria.ACCURACY_FINE);         //精確定位
				// The fine-accuracy provider is asked for updates every 5 s or 10 m.
				String provider=locationManager.getBestProvider(criteria, true);  
				//服務提供者、更新頻率ms、最短距離、地點改變時呼叫物件  
				locationManager.requestLocationUpdates(  
						provider, 5*1000, 10,myLocationListener);
			   	//初始化用來紀錄的LogList
			   	GlobalVariable globalVariable = (GlobalVariable) MenuActivity.this.context.getApplicationContext(); //取得大家共享的WorkingArray   
				// Each slot starts as an empty string, because the listeners append to it with +=.
				globalVariable.valueLog = new String[ObdMessageHand.Log_DataSum];
				
				for(int i =0 ;i<ObdMessageHand.Log_DataSum;i++){
					globalVariable.valueLog[i] = "";  					
				}
				GPSReconnected=false;
				// The minute backup loop starts 1 s after the log is created.
				if(NOW_Status!=Status_Stop && globalVariable.Mode == 1) mHandler.postDelayed(GPSBackupRun,1000);//GPS記錄Thread
		        }
			}
			if(NOW_Status!=Status_Stop && globalVariable.Mode == 1)  mHandler.postDelayed(createGPSRun,5000);//GPS延遲Thread;
		}
	};
	/**
	 * Runs every 60 s while a fix exists and every 5 s while none does. It backs up and folds
	 * distance, starts the minute upload, and enforces the idle limits: a prompt after 10 minutes
	 * without movement and closing after 20.
	 */
	private Runnable GPSBackupRun = new Runnable() {  // 紀錄 GPS 的位置訊息
			 @SuppressLint("DefaultLocale")
			 public void run() {
				   Calendar c = Calendar.getInstance();
				   int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
				   if(myLocationTemp!= null){
					   NOW_Status = Status_Running;
					   String idsn = SharedPreferencesManage.loadUserArray()[0];
					   CarLogBackupThread carLogBackupThread = new CarLogBackupThread(dataHandler,context,idsn,null,0,0,true);
					   // run() executes on the main thread instead of a new thread, so the backup
					   // completes before the distance fold and the upload message below.
					   carLogBackupThread.run();
					   FoldGpsDistance();
					   // If no fix was appended to the GPS log, the last known position is written
					   // with speed 000 so the record still carries a position.
					   if(globalVariable.valueLog[ObdMessageHand.Log_GPS].equals("")){//如果GPS坐標為空
						   final String nowTime_s = String.format("%05d", nowTime);
						   String gpsLog = new DecimalFormat("#,##000.00000000").format(myLocationTemp.getLatitude()) +  
					   			  	   	   new DecimalFormat("#,##000.00000000").format(myLocationTemp.getLongitude());					   			  	   
						   gpsLog = gpsLog.replace(".","");
						   globalVariable.valueLog[ObdMessageHand.Log_GPS] += gpsLog+nowTime_s;   //尋找坐標
						   String speed_s = String.format("%03d", 0);
						   globalVariable.valueLog[ObdMessageHand.Log_Speed] += speed_s+nowTime_s; 
						   GPSnowTime = nowTime;
					   }
					   // Message 1 makes GPSdataHandler start the upload with the current
					   // valueLog.
					   GPSdataHandler.sendEmptyMessage(1);
					   GPSdataHandler.sendEmptyMessage(405);
					   if(NOW_Status != Status_Stop && globalVariable.Mode == 1)  mHandler.postDelayed(GPSBackupRun, 60000);//60 s為記錄單位		
				   }else{
					   // Without a fix, the idle timer starts from the first check, so a missing
					   // signal also leads to the prompt and the close.
					   GPSdataHandler.sendEmptyMessage(404);
					   if(NOW_Status != Status_Stop && globalVariable.Mode == 1)  mHandler.postDelayed(GPSBackupRun, 5000);//5 s後再檢查			
					   if(GPSstopTime == -1) 
						   GPSstopTime = nowTime;  
				   }
				   // With GPSstopTime at 36000 (10:00:00), the prompt fires from 36600 onwards and
				   // closing begins at 37200. Both checks repeat on every pass until movement
				   // resets the timer.
				   if(nowTime - GPSstopTime  >= 60*10 && GPSstopTime!=-1 ){//超過10分鐘
					   GPSdataHandler.sendEmptyMessage(408);
					   Vibrator myVibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						myVibrator.vibrate(new long[]{100, 500, 100, 500}, -1);
				   }
				   if(nowTime - GPSstopTime  >= 60*20 && GPSstopTime!=-1 ){//超過20分鐘
					   Speech.speechRes(R.raw.autoclose);
					   new CountDownTimer(2000, 2000) {
						   @Override
						   public void onFinish() {
							   	SharedPreferencesManage.saveService_Destroy(true);
								MenuActivity.this.finish();
						   }
						   @Override
						   public void onTick(long millisUntilFinished) {				
						   }
					   }.start();
				   }				   
		    }
	};					
	/**
	 * Folds the metres collected since the last minute into the trip and the totals: each minute
	 * in GPSBackupRun, and at the stop of a trip for its unfinished minute.
	 */
	public void FoldGpsDistance(){
		// Truncates the metres to a whole number by cutting the decimal string at the dot, then
		// converts to kilometres: 857.3 m becomes 857, then 0.857.
		double BTD = Double.parseDouble(Double.toString(UnAddDistance).substring(0,Double.toString(UnAddDistance).indexOf(".")));
		BTD = BTD/1000;         
		globalVariable.realDistance += BTD;                    	   								
		globalVariable.useDistance += BTD;                    	   								
		globalVariable.useDistance_GPS += BTD;			//將距離加入使用累計距離
		globalVariable.oneMinutegpsTripDistance = (float)BTD;
		// The unuploaded totals are read back from preferences as strings and rewritten after each
		// fold.
		SharedPreferencesManage.saveUnuploadDistance(Double.toString(Double.parseDouble(SharedPreferencesManage.loadUnuploadDistance())+BTD));
		globalVariable.recodeDistance += BTD;
		SharedPreferencesManage.saveUnuploadDistanceGPS(Double.toString(Double.parseDouble(SharedPreferencesManage.loadUnuploadDistanceGPS())+BTD));     				   
		// Limits preference writes. With distance_pref at 12.05 and realDistance at 12.16, the gap
		// of 0.11 triggers a save and distance_pref becomes 12.16.
		if(globalVariable.realDistance-distance_pref>0.1f)
		{
			distance_pref=globalVariable.realDistance;
			SharedPreferencesManage.saveRealDistance(Double.toString(globalVariable.realDistance));
			SharedPreferencesManage.saveUseDistance(Double.toString(globalVariable.useDistance));
			SharedPreferencesManage.saveUseDistanceGPS(Double.toString(globalVariable.useDistance_GPS));
			SharedPreferencesManage.saveRecodeDistance(Double.toString(globalVariable.recodeDistance));
		}

		UnAddDistance = 0f;
	}
	/**
	 * Every fix goes through updateMyLocationInfo, which applies the logging setting and the mode
	 * checks.
	 */
	private LocationListener myLocationListener = new LocationListener(){ //透過經緯度取得自己所在位置 
		   @Override
		   public void onLocationChanged(Location location) {
			   updateMyLocationInfo(location);
		   }
		   @Override
		   public void onProviderDisabled(String provider) {}
		   @Override
		   public void onProviderEnabled(String provider) {}
		   @Override
		   public void onStatusChanged(String provider, 
				   int status, Bundle extras){}
	};                                                                                
	/**
	 * Case 1 starts an upload thread with the live valueLog and this handler for its replies. Case
	 * 408 shows the idle prompt at most once, and its text depends on whether any fix has arrived
	 * yet.
	 */
	@SuppressLint({ "HandlerLeak", "CutPasteId" })
	private Handler GPSdataHandler = new Handler() {
	// collect data from the thread

        @Override
        public void handleMessage(Message msg) {
         switch(msg.what){
         case 1: //每1分鐘上傳
        	 	String idsn = SharedPreferencesManage.loadUserArray()[0];
        	 	CarLogBackupThread carLogBackupHeartBeat = new CarLogBackupThread(GPSdataHandler,context,idsn,globalVariable.valueLog,0,0,false);
        	 	carLogBackupHeartBeat.start();
        	 	break;
         case 408:
        	 String MessageStr;
        	 if(myLocationTemp !=  null){
        		 Speech.speechRes(R.raw.gps_idling);
        		 MessageStr="怠速過久，是否持續行程??";
        	 }else{
        		 Speech.speechRes(R.raw.gps_unconnected);
        		 MessageStr="GPS無法偵測，是否持續行程??\n(請打開GPS並確認您人在室外)!!";
        	 }
        	 if(GPSAutoCloseShowed==false){
		 		GPSAutoCloseShowed=true;
        	 	AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
        		dialog.setTitle("Car-diago");
        		dialog.setMessage(MessageStr);
        		dialog.setCancelable(false);
        		// Continuing restarts the idle timer from now and allows the prompt to appear
        		// again after the next idle period.
        		dialog.setPositiveButton("持續行程", new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					Calendar c = Calendar.getInstance();
        					int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
        					GPSstopTime = nowTime;
        					GPSAutoCloseShowed = false;
        				}
        			}
        		);
        		dialog.setNegativeButton("離開程式", new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					SharedPreferencesManage.saveService_Destroy(true);
        					MenuActivity.this.finish();
        				}
        			}
        		);
        		alertDialog = dialog.create();
        		alertDialog.show();
        	 }
        	 break;
         default:break;
         }
        }
    };
	/**
	 * Takes messages from obdMessageHand, the backup and upload threads and the weather query.
	 * Case 1 also detects the moment a connection becomes live.
	 */
	@SuppressLint({ "HandlerLeak", "CutPasteId" })
	public Handler dataHandler = new Handler(){ // collect data from the thread

	    @Override
	    public void handleMessage(Message msg) {
	        switch(msg.what){
	        case 0: // obd類別轉換
	        	    // Case 0 re-sends the current flag set and rebuilds the OBD command queue.
	        	    obdMessageHand.setDataEnable(DataEnable,false,DataEnableLevel);
	        		obdMessageHand.updateCommandsToQueue(); 
	        		break;
	        case 1: // 轉速,並檢查連結狀態
                    // Runs once per connection: obdMessageHand reports state 2 while the activity
                    // still has the link marked down, and the flag set below stops it from running
                    // again.
                    if((obdMessageHand.bluetoothConnected==2&&bluetoothConnected==false)){
                    	if(privateToast!=null)
                    	privateToast.cancel();
                    	privateToast = Toast.makeText(context, R.string.title_connected_to, Toast.LENGTH_SHORT);
                    	privateToast.show();                  	
                		reConnectCount = 0;
                    	SharedPreferencesManage.saveNow_BluetoothErrorShowCount(-2);
                    	SharedPreferencesManage.saveMenu_Destroy(false);
                    	Message db_msg = Message.obtain();
                    	db_msg.what = 405;
                    	dataHandler.sendMessage(db_msg);
                    	// Trip_ID stays -1 when the SD value is empty.
                    	int Trip_ID = -1;
                    	if(CarLogBackupThread.loadSdCard("Trip_ID", -1).length()>0){
                    		Trip_ID = Integer.parseInt(CarLogBackupThread.loadSdCard("Trip_ID", -1));
                    	}
                    	long timestamp = new Date().getTime();
                    	// A backup runs when the trip has no speed log or the last update is at
                    	// least 300000 ms (5 minutes) old.
                    	if(CarLogBackupThread.loadSdCard("speedLog", Trip_ID).length()==0||(timestamp-SharedPreferencesManage.loadTrip_Update_Time())>=300000){
    						String idsn = SharedPreferencesManage.loadUserArray()[0];
        				    CarLogBackupThread carLogBackupThread = new CarLogBackupThread(dataHandler,context,idsn,null,0,0,true);
        				    carLogBackupThread.run();
                    	}
                    	bluetoothConnected = true;  
                    	NOW_Status = Status_Running;
                    	// The speech service is started here and stopped in StopTrip.
                    	startService(intentSpeechService = new Intent(context, SpeechRecognizerService.class));
                    	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        				//檢查GPS有沒有開
        				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
        					AlertDialog.Builder dialog = new AlertDialog.Builder(MenuActivity.this);
        					dialog.setTitle("Car-diago");
        					dialog.setMessage("本程式紀錄行程時需要開啟定位。");
        					dialog.setCancelable(false);
        					dialog.setPositiveButton("前往開啟", new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						//呼叫系統內建GPS服務
        						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        						startActivity(intent);
        							}
        					});
        					dialog.setNegativeButton("本次不用", new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        					}
        					});
        					dialog.show();
        				}
    					// OBD trips also receive location updates, every 10 s or 10 m, when a
    					// provider is available.
    					criteria  = new Criteria();                           
    		    	    criteria.setAccuracy(Criteria.ACCURACY_FINE);         //精確定位
    		    		String provider=locationManager.getBestProvider(criteria, true);  
    		    		//服務提供者、更新頻率ms、最短距離、地點改變時呼叫物件  
    		    		if(provider!=null)
    		    		locationManager.requestLocationUpdates(  
    		    				provider, 10*1000, 10,myLocationListener);
    		            obdMessageHand.CheckConnectLive();
                    }
                    // Every case 1 message carries the RPM as text; a non-numeric value makes
                    // parseInt throw.
                    oldRpm = Integer.parseInt(msg.obj.toString());
	               break;
	        case 2: // 引擎溫度                
	        	oldEnginTemp = Integer.parseInt(msg.obj.toString());
	        	break;
	        case 3: { //主要定時送資料Control 中心
	           	double BTD;
	        	BTD = globalVariable.realDistance;
	        	BTD = globalVariable.recodeDistance;
	        	float fuel = globalVariable.recodeAirflowSum*3600f/10878f;
	        	if(fuel>0){
	        		float f = globalVariable.recodeSpeedSum/fuel;
	        	}
	        	break;
	        }
	        case 4:	//進氣流量	       	
	        	oldAirFlow = Integer.parseInt(msg.obj.toString());
	        	break;
	        // Maps the lookup's weather code to a state and an icon. Any code not listed falls
	        // back to WEATHER_SUN, and no image is set for it.
	        case 707: { //天氣狀態
	        	int weatherCode = msg.getData().getInt("weatherCode");
	        	ImageView now_weather = (ImageView) findViewById(R.id.now_weather);
	        	now_weather.setVisibility(View.VISIBLE);
	        	int WeatherState;
	        	if(weatherCode==296||weatherCode==266||weatherCode==359){
	        		WeatherState = QueryWeatherState.WEATHER_CLOUD_SMALL_RAIN;
	        		now_weather.setImageResource(R.drawable.weather_cloud_small_rain);
	        	}else if(weatherCode==302||weatherCode==308){
	        		WeatherState = QueryWeatherState.WEATHER_CLOUD_RAIN;
	        		now_weather.setImageResource(R.drawable.weather_cloud_rain);
	        	}else if(weatherCode==299||weatherCode==353||weatherCode==356||
	        			weatherCode==305||weatherCode==176||weatherCode==263){
	        		WeatherState = QueryWeatherState.WEATHER_SUN_RAINY;
	        		now_weather.setImageResource(R.drawable.weather_sun_rainy);
	        	}else if(weatherCode==386||weatherCode==389||weatherCode==200){
	        		WeatherState = QueryWeatherState.WEATHER_CLOUD_LAUND;
	        		now_weather.setImageResource(R.drawable.weather_cloud_laund);
	        	}else if(weatherCode==122||weatherCode==119){
	        		WeatherState = QueryWeatherState.WEATHER_CLOUDS;
	        		now_weather.setImageResource(R.drawable.weather_clouds);
	        	}else if(weatherCode==116){
	        		WeatherState = QueryWeatherState.WEATHER_BAD_SUN;
	        		now_weather.setImageResource(R.drawable.weather_bad_sun);
	        	}else{
	        		WeatherState = QueryWeatherState.WEATHER_SUN;
	        	}
	        	//行程尚未記錄天氣時才存入
	        	if(!CarLogBackupThread.loadSdCard("Trip_ID", -1).equals("")){
	        		// Only the first state per trip is stored; an existing value other than empty
	        		// or "0" is kept.
	        		int Trip_ID = Integer.parseInt(CarLogBackupThread.loadSdCard("Trip_ID", -1));
	        		String TripWeather = CarLogBackupThread.loadSdCard("trip_weather_state", Trip_ID);
	        		if(TripWeather.length()!=0 && !TripWeather.equals("0")){
	        			break;
	        		}
	        		CarLogBackupThread.saveSdCard("trip_weather_state", String.valueOf(WeatherState), false, Trip_ID);
	        	}
	        	break;
	        }
	        case CarTripShow.UploadSuccess: {
	           	double BTD;
	        	BTD = globalVariable.realDistance;
	        	BTD = globalVariable.recodeDistance;
	        	float fuel = globalVariable.recodeAirflowSum*3600f/10878f;
	        	if(fuel>0){
	        		float f = globalVariable.recodeSpeedSum/fuel;
	        	}
	        	break;
	        }
	        default:
	        	break;
    	  	}
	    }
	};
	    /**
	     * Turns the Bluetooth service's state reports into toasts, reconnect attempts and the
	     * creation of obdMessageHand.
	     */
	    public final Handler mHandler = new Handler() { 
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case MESSAGE_STATE_CHANGE:
	                switch (msg.arg1) {
	                case BluetoothService.STATE_CONNECTING: //Connecting
	                		if(toastShowEnable==true){
	                		if(privateToast!=null)
	                		privateToast.cancel();
	                		privateToast = Toast.makeText(context,R.string.title_connecting, Toast.LENGTH_SHORT);
	                		privateToast.show();
	                		}
	                    break;
	    			// Failure states lead to a reconnect only while the activity is alive and no
	    			// reconnect is already pending.
	    			case BluetoothService.STATE_NONE:
	    			case BluetoothService.STATE_FAILED:
	                		if(Destroyed == false){
	                    		SharedPreferencesManage.saveObdNowClass(String.valueOf(0));
	                			if(ReConnectBlutoothing==false){
	                				if(toastShowEnable==true){
	                					if(privateToast!=null)
	                					privateToast.cancel();
	                					privateToast = Toast.makeText(context,"沒有連線", Toast.LENGTH_SHORT);
	                					privateToast.show();
	                				}
	                				ReConnectBlutooth(); //重新連接
	                			}
	                		}
	                	break;
	    			case BluetoothService.STATE_LOST:
	                		if(Destroyed == false){
	                    		SharedPreferencesManage.saveObdNowClass(String.valueOf(0));
	                			if(ReConnectBlutoothing==false){
	                				if(toastShowEnable==true){
	                					if(privateToast!=null)
	                					privateToast.cancel();
	                					privateToast = Toast.makeText(context,"斷線", Toast.LENGTH_SHORT);
	                					privateToast.show();
	                					NOW_Status= Status_Searching;
	                				}
	                				ReConnectBlutooth(); //重新連接
	                			}
	                		}
	                	break;
	    			// With firstPair at 0, a connection builds the flag set and a new
	    			// ObdMessageHand; otherwise firstPair is reset and the link is treated as
	    			// failed.
	    			case BluetoothService.STATE_CONNECTED:
					 	  if((globalVariable.firstPair==0) ){
					 		 //第一次連接成功
	                		 unconnectedShowed = false;
							// Items 0, 1, 2, 3, 6, 12 and 108 are enabled, 2 and 3 at level 5 and
							// the rest at level 1. realDataSum must exceed 108.
							DataEnable = new boolean[RealTimeCarInfo.realDataSum];  
							DataEnableLevel = new int[RealTimeCarInfo.realDataSum];       			
						 	for(int i =0;i<RealTimeCarInfo.realDataSum;i++){
						 			DataEnable[i] = false;
						 			DataEnableLevel[i] = 1;
						 	}
						 	DataEnable[0] = true;
						 	DataEnable[1] = true;
						 	DataEnable[2] = true;
						 	DataEnableLevel[2] = 5;
						 	DataEnable[3] = true;
						 	DataEnableLevel[3] = 5;
						 	DataEnable[6] = true;
						 	DataEnable[108] = true;
						 	DataEnable[12] = true;
							obdMessageHand = new ObdMessageHand(null,null,null,(MenuActivity)context,ObdMessageHand.CLASS_MenuActivity);
							obdMessageHand.setDataEnable(DataEnable,true,DataEnableLevel); //呼叫obdMessageHand物件
							if(toastShowEnable==true){
								if(privateToast!=null)
								privateToast.cancel();
								privateToast = Toast.makeText(context,"開始連線", Toast.LENGTH_SHORT);
								privateToast.show();
							}
					   		break;
						  }else{
							  //第二次 連接中斷
							    globalVariable.firstPair=0;
		                		// Each branch ends with its own break, so neither falls into the
		                		// default case.
		                		SharedPreferencesManage.saveObdNowClass(String.valueOf(0));
		                    	if(ReConnectBlutoothing==false){
		                    		if(toastShowEnable==true){
		                    			if(privateToast!=null)
		                    			privateToast.cancel();
		                    			privateToast = Toast.makeText(context,"重新再來", Toast.LENGTH_SHORT);
		                    			privateToast.show();
		                    		}
		                    		ReConnectBlutooth(); //重新連接
		                    	}
		                    	break; 
						  }
	    			default:
	    				break;
						}
	                break;
	            default:
	            	break;
	            }
	        }
	    };
	    
	    /**
	     * When another screen has taken over obdMessageHand, its data is routed back to
	     * dataHandler and the menu's flag set and command queue are restored.
	     */
	    @Override
	    public void onResume(){
	    	super.onResume();
	    	toastShowEnable = true;
		    if(bluetoothConnected==true && obdMessageHand!=null && obdMessageHand.p_classtype!= ObdMessageHand.CLASS_MenuActivity){ 
				DataEnable = new boolean[RealTimeCarInfo.realDataSum];  
				DataEnableLevel = new int[RealTimeCarInfo.realDataSum];
			 	for(int i =0;i<RealTimeCarInfo.realDataSum;i++){
			 			DataEnable[i] = false;
			 			DataEnableLevel[i] = 1;
			 	}
			 	DataEnable[0] = true;
			 	DataEnable[1] = true;
			 	DataEnable[2] = true;
			 	DataEnableLevel[2] = 5;
			 	DataEnable[3] = true;
			 	DataEnableLevel[3] = 5;
			 	DataEnable[6] = true;
			 	DataEnable[108] = true;
			 	DataEnable[12] = true;
				obdMessageHand.p_dataHandler = dataHandler;
				obdMessageHand.p_classtype = ObdMessageHand.CLASS_MenuActivity;     //recordClass
				obdMessageHand.setDataEnable(DataEnable,false,DataEnableLevel); //呼叫obdMessageHand物件
				obdMessageHand.updateCommandsToQueue();
		    }
	    }
	
	    /**
	     * Toasts are cancelled and disabled while hidden; onResume enables them again.
	     */
	    @Override
	    public void onStop()
	    {
	        if(privateToast!=null)
	        privateToast.cancel();
	        toastShowEnable = false;
	        super.onStop();
	    }
		/**
		 * Marks the activity destroyed before tearing down Bluetooth so that late failure states
		 * are ignored. It then kills the process, which also ends the static state and anything
		 * else running in it.
		 */
		@Override
		public void onDestroy()
		{
			Vibrator myVibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			myVibrator.vibrate(1500);
			SharedPreferencesManage.saveService_Destroy(true);
			Destroyed = true;
			if(privateToast!=null)
				privateToast.cancel();
			if(carBluetoothService!=null)
				carBluetoothService.onDestroy(true);
			if(obdMessageHand!=null)
				obdMessageHand.onDestroy(true);
			bluetoothConnected = false;
			super.onDestroy();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	  /**
	   * Offers exit, cancel or moving the task to the background.
	   */
	  @Override
	  public void onBackPressed() {
		  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		  dialog.setTitle("Car-diago");
		  dialog.setMessage("確定要離開嗎？");
		  dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		  MenuActivity.this.finish();
		  }
		  });
		  dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		  		}
		  });
		  dialog.setNeutralButton("縮到最小", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  moveTaskToBack(true);
		  	}
		  });
		  dialog.show();
		}
	  /**
	   * Rebuilt and restarted in each InitData.
	   */
	  private	Intent 		   intentService;     		  //ObdService
	  
	  /**
	   * Counts the running-service entries whose class is ObdService; InitData starts a new one
	   * only when this returns 0.
	   */
	  private int CountMyServiceRunning() {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    int i=0;
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		      if (ObdService.class.getName().equals(service.service.getClassName())) {
		        i++;
		      }
		    }
		    return i;
	  }
	  /**
	   * Adds five tabs in the same order as the icon array, selects the main tab, and replaces the
	   * diagnosis tab's click handling. The real-time and diagnosis screens open when connected,
	   * or as a demo when no trip is active; the HUD opens only when connected.
	   */
	  public void setFragmentTabHost(){
		   tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		   tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);   
		   // The icons are listed in tab order, so index i of this array belongs to the tab added
		   // i-th below.
		   int[] ImageResourceArray = {R.drawable.item5,R.drawable.item4,R.drawable.item3,
				   					   R.drawable.item2,R.drawable.item1};
		   View[] chatViewArray = new View[5];
		   for(int i=0; i<chatViewArray.length; i++){
			   chatViewArray[i] =  LayoutInflater.from(this).inflate(R.layout.tab_icon, null);
			   ImageView iv = (ImageView)chatViewArray[i].findViewById(R.id.icon);
			   iv.setImageResource(ImageResourceArray[i]);
		   }
		   tabHost.addTab(tabHost.newTabSpec("RoadStatus").setIndicator(chatViewArray[0]), FragmentRoadStatus.class, null);
		   tabHost.addTab(tabHost.newTabSpec("CarRank").setIndicator(chatViewArray[1]), FragmentCarRank.class, null);
		   tabHost.addTab(tabHost.newTabSpec("Main").setIndicator(chatViewArray[2]), FragmentMain.class, null);
		   tabHost.addTab(tabHost.newTabSpec("CarTrips").setIndicator(chatViewArray[3]), FragmentCarTrips.class, null);
		   tabHost.addTab(tabHost.newTabSpec("CarDiagnosis").setIndicator(chatViewArray[4]), FragmentCarDiagnosis.class, null);		   
		   tabHost.getTabWidget().setStripEnabled(false);   //取消tab items之間的垂直分隔
		   tabHost.getTabWidget().setDividerDrawable(null); //紛隔線
		   tabHost.setCurrentTab(2);           //預設主選單
		   // The custom listener replaces the tab's own switching, so during a trip without a
		   // connection the tab does not change.
		   tabHost.getTabWidget().getChildTabViewAt(4).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(bluetoothConnected){
							tabHost.setCurrentTab(4);
							tabHost.getTabWidget().requestFocus(2);
						}else{
							if(NOW_Status==Status_Stop){
								tabHost.setCurrentTab(4);
								tabHost.getTabWidget().requestFocus(2);
								privateToast = Toast.makeText(context, "此為Demo資訊", Toast.LENGTH_LONG);
								privateToast.show();
							}else{
								privateToast = Toast.makeText(context, "請使用OBD2開始行程", Toast.LENGTH_SHORT);
								privateToast.show();
							}
						}
					}
		   });
		   	ImageView settingBtn = (ImageView) findViewById(R.id.settingBtn);
			settingBtn.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intentLayout = new Intent();
						intentLayout.setClass(MenuActivity.this, Setting.class);
						MenuActivity.this.startActivity(intentLayout);
						MenuActivity.this.overridePendingTransition( R.anim.alphatoone, R.anim.alphatozero); //淡入
					}
			});
			ImageView RealTimeInfoBtn = (ImageView) findViewById(R.id.RealTime_Btn);
			RealTimeInfoBtn.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(bluetoothConnected){
								Intent intentLayout = new Intent();
								intentLayout.setClass(context, RealTimeCarInfo.class);
								MenuActivity.this.startActivity(intentLayout);
								MenuActivity.this.overridePendingTransition( R.anim.alphatoone, R.anim.alphatozero); //淡入
							}else{
								if(NOW_Status==Status_Stop){
									Intent intentLayout = new Intent();
									intentLayout.setClass(context, RealTimeCarInfo.class);
									MenuActivity.this.startActivity(intentLayout);
									MenuActivity.this.overridePendingTransition( R.anim.alphatoone, R.anim.alphatozero); //淡入
									privateToast = Toast.makeText(context, "此為Demo資訊", Toast.LENGTH_LONG);
									privateToast.show();
								}else{
									privateToast = Toast.makeText(context, "請使用OBD2開始行程", Toast.LENGTH_SHORT);
									privateToast.show();
								}
							}
						}
			});
			findViewById(R.id.HUD_Btn).setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(bluetoothConnected){
								Intent intentLayout = new Intent();
								intentLayout.setClass(context, HudActivity.class);
								MenuActivity.this.startActivity(intentLayout);
								MenuActivity.this.overridePendingTransition( R.anim.alphatoone, R.anim.alphatozero); //淡入
							}else{
								privateToast = Toast.makeText(context, "請使用OBD2開始行程", Toast.LENGTH_SHORT);
								privateToast.show();
							}
						}
			});
	  }
	  /**
	   * Shows only the indicator at clickNumber. Before the screen is adjusted it also sizes every
	   * indicator to a fifth of the width, with integer division: 1080 px gives 216 wide and
	   * 216/22*9 = 81 high.
	   */
	  public void setTopCircle(int clickNumber){
			int[] topcircleIdArray = {R.id.topcircle1, R.id.topcircle2, R.id.topcircle3, R.id.topcircle4, R.id.topcircle5};
			ImageView[] topcircleArray = new ImageView[5];
			for(int i = 0; i < topcircleArray.length; i++){
				topcircleArray[i] = (ImageView)findViewById(topcircleIdArray[i]);
				if(i==clickNumber){
					topcircleArray[i].setVisibility(View.VISIBLE);
				}else{
					topcircleArray[i].setVisibility(View.INVISIBLE);
				}
				if(ScreenAdjusted==false){
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					width = dm.widthPixels; // 取得螢幕寬度
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/5,
					width/5/22*9);
					topcircleArray[i].setLayoutParams(params);
				}
			}
		}
		/**
		 * Performs the same reclaiming of obdMessageHand as onResume, for callers that need it
		 * without a lifecycle event.
		 */
		public void Resume(){
	    	toastShowEnable = true;
		    if(bluetoothConnected==true && obdMessageHand!=null && obdMessageHand.p_classtype!= ObdMessageHand.CLASS_MenuActivity){ 
				DataEnable = new boolean[RealTimeCarInfo.realDataSum];  
				DataEnableLevel = new int[RealTimeCarInfo.realDataSum];
			 	for(int i =0;i<RealTimeCarInfo.realDataSum;i++){
			 			DataEnable[i] = false;
			 			DataEnableLevel[i] = 1;
			 	}
			 	DataEnable[0] = true;
			 	DataEnable[1] = true;
			 	DataEnable[2] = true;
			 	DataEnableLevel[2] = 5;
			 	DataEnable[3] = true;
			 	DataEnableLevel[3] = 5;
			 	DataEnable[6] = true;
			 	DataEnable[108] = true;
			 	DataEnable[12] = true;
				obdMessageHand.p_dataHandler = dataHandler;
				obdMessageHand.p_classtype = ObdMessageHand.CLASS_MenuActivity;     //recordClass
				obdMessageHand.setDataEnable(DataEnable,false,DataEnableLevel); //呼叫obdMessageHand物件
				obdMessageHand.updateCommandsToQueue();
		    }
	   }
}
