/*
 * Application-wide mutable state that fragments and threads reach by casting
 * getApplicationContext(), such as trip totals, the OBD/GPS Mode, the trip value log, tire
 * readings and check results. At process start it keeps a static application context for
 * getAppContext and starts logcat writing this app's log lines to a file on external storage.
 * setInitial resets only the check and result fields.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalVariable extends Application {	
	public float recodeSpeedSum;
	public float recodeAirflowSum;
	public double recodeDistance;
	public Date StartAppTime;
	public boolean startAnimationEnable = true;
	public int firstPair = 0;
	public String[] valueLog = null;
	public  double realDistance = 0;
	public int idleFuel = 0;
	public int nearOilTmp = 0;
	public double useDistance = 0;
	public double useDistance_OBD = 0;
	public double useDistance_GPS = 0;
	public int point = -1;
	public float oneMinuteSpeedSum;
	public float oneMinuteAirflowSum;
	public float oneMinuteTripDistance = 0;
	public float oneMinutegpsTripDistance = 0;
	public float screenInches_h;
	public float screenInches_w;
	/**
	 * All four slots start at -255.
	 */
	public float[] tirePressureData = {-255,-255,-255,-255};
	public float[] tireTempureData = {-255,-255,-255,-255};

	public boolean CarLogUploadThread_State = false;
	public int Mode = 0;
	public String usr_name = "";
	public static String serverUrl ="http://203.0.113.10";
	private static Context context;

	public int[][] isCheck_Array = { {0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0} };
	public String[] result_Array ={"","","","",""};
	public String problem ="";
	public String lastdata ="";
	@Override
	public void onCreate(){

		super.onCreate();
		FacebookSdk.sdkInitialize(getApplicationContext());
		context = getApplicationContext();
		StartAppTime= new Date();
		StartLogcat();
	}
    public static Context getAppContext() {
        return GlobalVariable.context;
    }
	public void setInitial(){
		// Assigns fresh arrays rather than clearing the old ones, so code still holding the old
		// arrays keeps the old contents.
		isCheck_Array = new int[][]{{0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0}, {0,0,0,0,0}};
		result_Array = new String[]{"","","","",""};
		problem ="";
		lastdata = "";
	}
	@SuppressLint("SimpleDateFormat")
	private void StartLogcat() {
		// Logging to a file starts only when external storage is mounted writable.
		if (isExternalStorageWritable()) {
			String IDSN = SharedPreferencesManage.loadUserArray()[0];
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			Date curDate = new Date(System.currentTimeMillis());
			String SystemTime = formatter.format(curDate);
			File appDirectory = new File( Environment.getExternalStorageDirectory() + "/CarDataPlus" );
			File logDirectory = new File( appDirectory + "/log" );
			// The file name is the first stored user value, an underscore, the start time as
			// yyyy-MM-dd_HH-mm-ss, and .txt.
			File logFile = new File( logDirectory,  IDSN + "_" + SystemTime + ".txt");
			// mkdir creates only one level, so the app folder has to exist before the log folder
			// is made.
			if ( !appDirectory.exists() ) {
				appDirectory.mkdir();
			}
			if ( !logDirectory.exists() ) {
				logDirectory.mkdir();
			}
			try {
				// Clears the existing logcat buffer so the file begins at this start. The second
				// process keeps only tag outputLog at debug level and above, with every other tag
				// silenced, and time-stamps each line.
				Runtime.getRuntime().exec("logcat -c");
				Runtime.getRuntime().exec("logcat -v time -f " + logFile + " *:S outputLog:D");
				// Called on both the success and failure paths so the version lines go to the log.
				nowVersion();
			} catch ( IOException e ) {
				nowVersion();
				e.printStackTrace();
			}
		} else {
			isExternalStorageReadable();
		}
	}

	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			return true;
		}
		return false;
	}

	private boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Logs the version code and name under the outputLog tag, which is the one tag the logcat file
	 * keeps.
	 */
	private void nowVersion() {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String strVersionCode = String.valueOf(packageInfo.versionCode);
			String strVersionName = packageInfo.versionName;
			Log.d("outputLog"," strVersionCode "+strVersionCode);
			Log.d("outputLog"," strVersionName "+strVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
