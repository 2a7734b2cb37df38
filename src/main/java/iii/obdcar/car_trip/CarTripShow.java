package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import iii.obdcar.fb.ShareToFB;
import java.util.ArrayList;

/*
 * Activity that shows a recorded car trip: chart data, map path, rank lists
 * and Facebook sharing state.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements
		PopupMenu.OnMenuItemClickListener {
	CarTripReport car_trip_report = null;
	CarTripFBShareSetting CarTripFBShareSet = null;

	boolean created = false;
	ArrayList<String[]> GpsArray = new ArrayList<String[]>();
	ArrayList<String[]> MapPathArray = new ArrayList<String[]>();
	boolean mark_confirm_toggle = false;
	int MaxSpeed = 0;
	int logDurationTime = 0;
	float AvgSpeed = 0.0f;
	// Kept as a string with a default of "-1", so compare it with equals, not ==.
	String Trip_ID = "-1";
	String ShowDate = "";
	String idsn = "";

	String Cloud_Trip_ID = "-1";
	int Local = -1;
	WebView webview = null;
	int height = 0;
	int width = 0;
	boolean CarStateChanged = false;
	boolean carHistroyCreated = false;
	int DataLength = 0;
	// Static and shared by every instance. Arrays sized from it are fixed when the object is
	// built, so changing it later does not resize runDataEnable on existing instances.
	static int runDataNum = 5;
	// Holds one flag per run-data series, all false at first, with length equal to runDataNum (5).
	boolean[] runDataEnable = new boolean[runDataNum];
	int runDataEnableSum = 0;
	ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>();
	// The length 5 is written out rather than taken from runDataNum. The two only match while
	// runDataNum stays 5.
	int[] valueMax = new int[5];
	int timeunit_index = 1;
	public int kerInv = 60;
	boolean firstComputeOver = false;
	boolean frameLayout_selected_visible = false;
	int frameLayout_selected_type = -1;
	private ArrayList<Object> textviewArray = new ArrayList<Object>();
	private ArrayList<Bitmap[]> bitmapArray = new ArrayList<Bitmap[]>();
	int[] speedColor;
	int[] rpmColor;
	int[] airFlowColor;
	int[] enginTempColor;
	int[] fuelColor;
	boolean car_history_showed;
	boolean loadingnow;
	int chartType;
	boolean hinttextarrow_visible;
	float mouseX;
	int scrollX;

	ArrayList<int[]> TimeIntervelArray;

	String trip_distance;
	String trip_duration;
	String trip_idle_time;
	String trip_running;
	String trip_avg_speed;
	String trip_avg_fuel;
	String trip_best_fuel;
	String trip_max_speed;
	String trip_report;

	ProgressDialog progressD;
	Context context;
	boolean DataRunOver;
	float trip_value_distance;
	float screenInches;
	int TurnRightLeftOn;
	int toggleSelContentIndex;
	int RoadState;
	int WeatherState;
	Bitmap photoBitmap;
	boolean hasPhotoBitmap;
	ArrayList<ImageView> ImageArr;
	ArrayList<BitmapDrawable> BitmapDrawableArr;
	int WebDistanceWidth;
	String userFriends;
	private String PostType;
	private String PostKind;
	ArrayList<String> AttendtoRankListUserID;
	ArrayList<String> sharedFBList;
	ArrayList<PersonalRank> sharedFBListPersonalRank;
	ArrayList<String[]> allFBList;
	boolean SelectFBUserContentShowed;
	int nowSelectInsertPostion;

	ShareToFB shareToFB;
	Handler sendEmailReturnDialog;
	AsyncTask<String, Void, String> task;

	// Being final with no initializer, this must be assigned exactly once during construction.
	public final Handler mHandler;
	private Runnable recheckDataRunOver;
	Handler showView;
	@SuppressLint("HandlerLeak")
	Handler computeHandler;

	private final static int TripWeatherAndRoad = 0;
	private final static int TripRemark = 1;
	private final static int TripFBShared = 2;
	private final static int TripPhotoUpload = 3;

	// These codes run from 0 to 15 in sequence, while UploadSuccess sits apart at 905. Each code
	// must keep a value no other code in this list uses.
	public final static int DrawDataLines = 0;
	public final static int DrawGoogleMapLines = 1;
	public final static int SetTripState = 2;
	public final static int CreateRankList = 3;
	public final static int DrawRankList = 4;
	public final static int QueryCarRank = 5;
	public final static int FBSharedSet = 6;
	public final static int FBSharingBar = 7;
	public final static int FBSharingBarDone = 8;
	public final static int DeleteFBUser = 9;
	public final static int SelectFBUserContent = 10;
	public final static int SelectToInsertFBUserList = 11;
	public final static int SetUploadImage = 12;
	public final static int CloseFBSetting = 13;
	public final static int CloseTripReport = 14;
	public final static int UpdateFuelTxt = 15;
	public final static int UploadSuccess = 905;

	// Menu-type values restart at 0, like the other private groups. A value has meaning only
	// within its own group.
	private final static int TypeMenuLookData = 0;
	private final static int TypeMenuSelRoad = 1;
	private final static int TypeMenuSelWeather = 2;
	private final static int TypeMenuSelPhoto = 3;

	// 內部rank用
	private final static int RankTodayAverageFuel = 0;
	private final static int RankTotalAverageFuel = 1;
	private final static int RankTodaySpeedUp = 2;
	private final static int RankTotalSpeedUp = 3;
	private final static int RankTodaySpeedDown = 4;
	private final static int RankTotalSpeedDown = 5;
	int rankLevel; // 組員 和 所有人
	@SuppressLint("HandlerLeak")
	Handler unconnectedDialog;

}
