/*
 * Shows one recorded driving trip: a summary panel, a map of the route, and scrollable time charts
 * of speed, rpm, air flow, engine temperature and fuel economy. onCreate reads the trip summary
 * from the intent extras and wires the buttons. The first window-focus change measures the screen,
 * loads the map page into the WebView and starts downloadCarData. That load reads the per-second
 * logs from the server when Local is 0, or from local storage otherwise, into
 * AllDateSecValueArray, derives fuel rows and the GPS path, and posts messages to showView.
 * showView makes every view change; computeHandler installs the chart bitmaps and their touch
 * cursor. Road, weather, remark and photo edits are written locally when Local is 1 or 2 and sent
 * to the server when Local is 0 or 2.
 */
package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.fb.ShareToFB;
import iii.obdcar.speech.Speech;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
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

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements
		PopupMenu.OnMenuItemClickListener {
	// Trip report overlay. It is created only while null by the score menu item, and removed and
	// nulled by CloseTripReport or the back key, so at most one instance is attached.
	CarTripReport car_trip_report = null;
	// Null while the share overlay is closed; shareToFBfunc builds a new one only in that state,
	// and CloseFBSetting or the back key removes it again.
	CarTripFBShareSetting CarTripFBShareSet = null; //FB分享設定view

	// Guards onWindowFocusChanged so its one-time setup runs on the first focus change only, not
	// every time focus returns.
	boolean created = false;
	// Each entry is {latitude, longitude, seconds} as strings, filled by ComputeDataToLang in log
	// order; seconds past a midnight wrap carry an extra 86400.
	ArrayList<String[]> GpsArray = new ArrayList<String[]>(); //服務端資料
	// Each entry is {latitude, longitude, seconds, fuel type}; the type picks the path colour sent
	// to initPath in the DrawGoogleMapLines case.
	ArrayList<String[]> MapPathArray = new ArrayList<String[]>();
	// False while the remark is shown read-only, true while the edit box is open; each tap of
	// mark_confirm flips it.
	boolean mark_confirm_toggle = false;
	int MaxSpeed = 0;
	// Set by ComputeDataToLang to the seconds between the first and last fuel rows it produced.
	int logDurationTime = 0;
	float AvgSpeed = 0.0f;
	// These keep their defaults when the extras have no "Date" key. In that case
	// Integer.parseInt(Trip_ID) later reads -1.
	// Kept as a string with a default of "-1", so compare it with equals, not ==.
	String Trip_ID = "-1";
	// Shown as the calendar date and sent as the "date" field of the rank query.
	String ShowDate = "";
	// First element of the saved user array; idsn + Cloud_Trip_ID forms the "key" that every
	// server call for this trip sends.
	String idsn = "";

	// Server-side trip number, joined to idsn to make the trip key; it is not parsed, unlike
	// Trip_ID.
	String Cloud_Trip_ID = "-1";
	// Storage mode from the "Local" extra. 0 loads the logs from the server; 1 and 2 read and
	// write the local files keyed by Trip_ID; 0 and 2 push edits to the server through
	// syncTripType.
	int Local = -1;
	// Assigned on the first focus change, so no map call can run before that; JavaScript calls
	// wait for the page through recheckDataRunOver.
	WebView webview = null;
	// Screen size in pixels from the display metrics; zero until the first focus change, and every
	// chart and layout size is derived from them.
	int height = 0;
	int width = 0;
	// Set when the trip is ended from the menu; backFunction and the exit item then return
	// RESULT_OK so the caller can refresh.
	boolean CarStateChanged = false;
	boolean carHistroyCreated = false;
	// Number of chart columns, one per distinct kerInv-second slot that holds a sample, counted by
	// dataLengthCompute; each column is 100 px wide.
	int DataLength = 0;
	// Field initializers run before onCreate, so these arrays already exist when onCreate fills
	// them in.
	// Static and shared by every instance. Arrays sized from it are fixed when the object is
	// built, so changing it later does not resize runDataEnable on existing instances.
	static int runDataNum = 5;
	// Which series are drawn, by index: 0 speed, 1 rpm, 2 air flow, 3 engine temperature, 4 fuel
	// economy, matching the units the touch handler prints.
	boolean[] runDataEnable = new boolean[runDataNum];
	// Count of true entries in runDataEnable; clearHintText and computeDrawViewForAll size their
	// index arrays with it, so the two must change together.
	int runDataEnableSum = 0;
	// Five lists of {seconds, value}: 0 to 3 come from the logs through jsonToView, 4 is fuel
	// economy in hundredths of km/l from fuelToView2.
	ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>(); //服務端秒數資料
	// Top of the chart scale for each series; values above it are clamped when drawn. Fuel is kept
	// in hundredths, so 4000 means 40 km/l.
	int[] valueMax = new int[5];
	// Selected time-unit radio button, 1 to 3; closing the data panel turns it into kerInv of 60,
	// 600 or 3600 seconds.
	int timeunit_index = 1;
	// Seconds covered by one 100 px chart column; dataLengthCompute and computeDrawViewForAll both
	// divide sample times by it.
	public int kerInv = 60;
	// Set by computeHandler once the bitmaps are on screen; the load and redraw tasks sleep in 3.5
	// s steps until it becomes true, and downloadCarData clears it.
	boolean firstComputeOver = false; //繪圖是否結束
	// Whether the selection panel is open; toggleSelContent flips it on every call and mirrors it
	// in the data-type toggle button.
	boolean frameLayout_selected_visible = false;
	int frameLayout_selected_type = -1;
	// Axis label views added to relativePaintView, kept so clearHintText and downloadCarData can
	// remove them before new ones are placed.
	private ArrayList<Object> textviewArray = new ArrayList<Object>();
	// Each element is the bitmap set from one drawing pass; downloadCarData and reDrawView recycle
	// all of them before drawing again.
	private ArrayList<Bitmap[]> bitmapArray = new ArrayList<Bitmap[]>();  //圖檔陣列
	int[] speedColor = {255,0,0},rpmColor={10,180,30},airFlowColor={31,82,180},enginTempColor={161,62,140},fuelColor={71,39,7}; //繪圖顏色
	//scroll用參數----------------------------------------
	boolean car_history_showed = false; 	//現在是否顯示車況報告
	boolean loadingnow = true;
	// 1 stacks each enabled series in its own horizontal band; 0 draws all of them over the full
	// chart height. The radio buttons set it and the next redraw uses it.
	int	chartType = 1;
	// True while the scroll hint arrow is faded in; the first touch on the chart fades it out and
	// clears this.
	boolean hinttextarrow_visible = false;
	// Raw screen x of the last chart touch; with scrollX it gives the chart x used for the cursor
	// and the time lookup.
	float mouseX = 0;
	int scrollX = 0;

	// One {pixel x, start second} pair per chart column, rebuilt by computeDrawViewForAll; the
	// touch handler searches it to turn a tap into a time.
	ArrayList<int[]> TimeIntervelArray = new ArrayList<int[]>();

	//旅程統整資料--------------
	String trip_distance = "";
	String trip_duration = "";
	String trip_idle_time = "";
	// "1" marks a trip still in progress: the menu then offers only end and exit, and the friend
	// ranking is not requested.
	String trip_running = "0";
	String trip_avg_speed = "";
	String trip_avg_fuel = "";
	String trip_best_fuel = "";
	String trip_max_speed = "";
	//行車報告
	String trip_report = ""; //旅程文字總報告

	ProgressDialog progressD;
	Context context; 		 //引用Activity
	// Set once the chart work from DrawDataLines is done; recheckDataRunOver waits for it so the
	// route is drawn only after the data exist.
	boolean DataRunOver = false; //資料繪圖結束
	// Distance in km up to the last touched time, shown in place of the trip distance when the
	// chart view opens.
	float trip_value_distance = 0; //歷程位置移動的距離
	// Size factor from GlobalVariable, chosen by orientation; text sizes, margins and stroke
	// widths are multiplied by it.
	float screenInches;
	// 0 while the first summary list is in view, 1 while the second is; the turn button slides
	// between them and flips it.
	int TurnRightLeftOn = 0;
	// Last panel kind passed to toggleSelContent; the confirm button sends it back, so closing
	// through confirm applies the data selection while the mask or back key (-1) does not.
	int toggleSelContentIndex = 0;
	// Road code 0 to 3 and weather code 0 to 7; setRoadAndWeatherState maps them to images and
	// syncTripType sends both together.
	int RoadState = 0;  //路況狀態
	int WeatherState = 0; //天氣狀態
	// Current trip photo, used by the photo upload in syncTripType; hasPhotoBitmap tells the share
	// overlay that a picture exists.
	Bitmap photoBitmap = null;  //照片bitmap
	boolean hasPhotoBitmap = false; //是否有抓到照片
	// Parallel to BitmapDrawableArr: the same index holds a chart column's ImageView and its
	// unmarked drawable, so a touch can restore every column before drawing one cursor.
	ArrayList<ImageView> ImageArr = new ArrayList<ImageView>(); //圖片陣列
	ArrayList<BitmapDrawable> BitmapDrawableArr = new ArrayList<BitmapDrawable>(); //圖片陣列
	int WebDistanceWidth = 80;
	// FB----------------
	String userFriends = ""; //朋友字串
	/*
	 * PostKind		total = 總 , specific = 今日
	   PostType		averagefuel = 油耗, speedup = 0-60加速, 
	             	speeddown = 60-0減速
	*/
	private String PostType = ""; //post類型
	private String PostKind = ""; //照片類型
	// Ids passed to getFacebookData for a name lookup; UpdateRankList clears it when a new friend
	// list arrives.
	ArrayList<String> AttendtoRankListUserID = new ArrayList<String>(); //使用者ID陣列
	// Ids already shown in the rank list; the friend picker leaves these out.
	ArrayList<String> sharedFBList = new ArrayList<String>();  //分享的UserFBID
	// PersonalRank views in display order; list index n-1 is slot n, used when a slot is replaced
	// and when the share overlay copies the rows.
	ArrayList<PersonalRank> sharedFBListPersonalRank = new ArrayList<PersonalRank>(); //裝載個人Rank的陣列
	/*
	 * allFBList紀錄所有好友排名的結果狀態
	 * 0:fb id
	 * 1:fb name
	 * 2:me
	 * 3:value
	 * 4:rank
	 */
	ArrayList<String[]> allFBList = new ArrayList<String[]>(); //所有Rank清單
	// True while the friend picker list is open; CheckSelectFBUserShowed closes it and clears
	// this.
	boolean SelectFBUserContentShowed = false;
	// One-based slot in the rank list that a picked friend will replace.
	int nowSelectInsertPostion = 0; //選擇要插入的位置

	// Built on the first focus change with showView, so the share code can report progress back
	// through showView messages.
	ShareToFB shareToFB;
	//上傳資料結果視窗
	// Message codes 1 to 3 select the e-mail result text. Other codes are ignored.
	Handler sendEmailReturnDialog = new Handler()	{
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				showMessage("E-mail車況報告","今日無資料");
				break;
			case 2:
				showMessage("E-mail車況報告","請先設定E-mail");
				break;
			case 3:
				showMessage("E-mail車況報告","今日車況已寄出");
				break;
			}
		}    	
	}; 

	// The running load task; the progress dialog's cancel listener cancels it through this field.
	AsyncTask<String, Void, String> task;

	public final Handler mHandler = new Handler();
	// Posted when the map page finishes loading. It re-posts itself every second until DataRunOver
	// is true, then sends DrawGoogleMapLines once, so the route needs both the page and the parsed
	// data.
	private Runnable recheckDataRunOver = new Runnable() {
		public void run() {
			if(DataRunOver){
				Message msg = new Message();
				msg.what = DrawGoogleMapLines;
				showView.sendMessage(msg);
			}else{
				mHandler.postDelayed(recheckDataRunOver,1000);
			}
		}
	};

	// call function after Data run over 
	Handler showView = new Handler()	{ 
		// Runs on the UI thread, where all view changes go; background threads and callbacks post
		// here with the codes declared below. The four lookups happen for every message, even when
		// the case does not use them.
		public void handleMessage(Message msg) {
			ProgressBar fbProgressBar = (ProgressBar) findViewById(R.id.fbProgressBar);
			ImageView imageFB = (ImageView) findViewById(R.id.imageFB);
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);
			LinearLayout personal_all_users = (LinearLayout) findViewById(R.id.personal_all_users);
			switch(msg.what) {
			// Sent by the load task after parsing: it counts the columns, then builds bitmaps
			// through ViewForAll, which hands them to computeHandler.
			case DrawDataLines: //資料繪圖結束
				dataLengthCompute();
				ViewForAll();
				DataRunOver = true;
				break;
			case DrawGoogleMapLines: //顯示地圖路徑
				// The route is split into polylines, each sent as a JavaScript array literal to
				// initPath with its fuel type, then drawPath renders them. A new segment starts
				// when the type changes or two points are more than 60 s apart.
				if (MapPathArray != null && MapPathArray.size() > 0) {	
					int type = -1;
					int ini = 0;
					String out = "";
					for (int i=0; i<MapPathArray.size(); i++) {
						int nowtype = Integer.parseInt(MapPathArray.get(i)[3]);

						// Types 1, 1, 2 ten seconds apart: at the third point
						// initPath("[[p0],[p1], [p2]]",1) is sent, a new segment opens at p2, and
						// the loop's end sends initPath("[[p2]]",2).
						if ((i > 0 && Float.parseFloat(MapPathArray.get(i)[2])-Float.parseFloat(MapPathArray.get(i-1)[2]) > 60*1) || nowtype!= type && type != -1) { //若currentType != type 或當前點與前一點間隔超過1分鐘
							// When only the type changed, the current point also closes the old
							// segment, so the two colours meet; after a gap over 60 s no joining
							// point is added.
							if (i > 0  && Float.parseFloat(MapPathArray.get(i)[2])-Float.parseFloat(MapPathArray.get(i-1)[2]) <= 60) {
								out += ", [" + MapPathArray.get(i)[0] + "," + MapPathArray.get(i)[1] + "]";
							}
							out += "]";
							webview.loadUrl("javascript:initPath("+out+","+type+")");
							out = "";
						}
						// Opens the bracket of a new segment; clearing ini stops a comma before
						// its first point.
						if ((i > 0  && Float.parseFloat(MapPathArray.get(i)[2])-Float.parseFloat(MapPathArray.get(i-1)[2]) > 60) || nowtype != type) {
							out += "[";
							ini = 0;
						}
						type = nowtype;
						if (ini != 0)
							out += ",";
						out += "[" + MapPathArray.get(i)[0] + "," + MapPathArray.get(i)[1] + "]";
						ini = 1;
						if (i==0) {
							// Labels are HH:MM:SS of the point's second of the day, taking 86400
							// off a wrapped time once; 90061 becomes 3661 and shows "01:01:01".
							int gpstime = Integer.parseInt(MapPathArray.get(i)[2]);
							if (gpstime >= 86400){
								gpstime -= 86400;
							} 
							String TimeTitle = new DecimalFormat("#,##00").format(gpstime/3600) + ":"+ new DecimalFormat("#,##00").format(gpstime/60%60)+":"+new DecimalFormat("#,##00").format(gpstime%60);
							webview.loadUrl("javascript:CreateStart(\""+TimeTitle+"\","+MapPathArray.get(i)[0]+","+MapPathArray.get(i)[1]+")");
						}
						else if (i==MapPathArray.size()-1) {
							int gpstime = Integer.parseInt(MapPathArray.get(i)[2]);
							if (gpstime >= 86400){
								gpstime -= 86400;
							} 
							String TimeTitle = new DecimalFormat("#,##00").format(gpstime/3600) + ":"+ new DecimalFormat("#,##00").format(gpstime/60%60)+":"+new DecimalFormat("#,##00").format(gpstime%60);
							webview.loadUrl("javascript:CreateEnd(\""+TimeTitle+"\","+MapPathArray.get(i)[0]+","+MapPathArray.get(i)[1]+")");
						}
					}
					// Closes the segment still open after the last point; type stays -1 only when
					// no point was read.
					if (type != -1) {
						out += "]";
						webview.loadUrl("javascript:initPath("+out+","+type+")");
					}
					webview.loadUrl("javascript:drawPath()");
				} else {
					// No GPS points: the map stays empty and the no-data text is shown instead.
					TextView webView_noData = (TextView) findViewById(R.id.webView_noData);
					webView_noData.setVisibility(View.VISIBLE);
					webView_noData.setTextSize(20*screenInches);
				}
				break;

			case SetTripState: //顯示路況天氣、文字、FB分享狀態與照片
				// Only the server load sends this. Road and weather are applied for any mode;
				// remark, share state and photo only when Local is 0, since local modes read those
				// in onWindowFocusChanged.
				String[] temp = (String[])msg.obj;
				setRoadAndWeatherState(temp[0],temp[1]);
				if (Local == 0) {
					EditText txtEdit = (EditText) findViewById(R.id.txtEdit);
					txtEdit.setText(temp[2]);
					TextView txtEditTxt = (TextView) findViewById(R.id.txtEditTxt);
					txtEditTxt.setText(temp[2]);
					RelativeLayout relativeLayoutFBShare = (RelativeLayout) findViewById(R.id.relativeLayoutFBShare);
					relativeLayoutFBShare.setVisibility(View.VISIBLE);

					// "1" means the trip was already shared; the share row then only reports that
					// instead of opening the share overlay.
					if(temp[3].equals("1")){ 
						imageFB.setImageResource(R.drawable.icon_fb);
						relativeLayoutFBShare.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								new AlertDialog.Builder(context)
								.setTitle("分享訊息")
								.setMessage("已經分享過了")
								.setPositiveButton("確認", null).show();
							}
						});				
					}else{
						relativeLayoutFBShare.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("ShowToast")
							public void onClick(View v) {
								if (AccessToken.getCurrentAccessToken() != null) {
									shareToFBfunc();  //分享
								} else {
									new AlertDialog.Builder(context)
									.setTitle("分享訊息")
									.setMessage("您未使用FB登入")
									.setPositiveButton("確認", null).show();
								}
							}
						});	
					}
					// A non-empty file name means a photo exists on the server. It is fetched on a
					// new thread, and the bytes go back as SetUploadImage so decoding and display
					// happen on the UI thread.
					if (temp[4].length() > 0) {
						hasPhotoBitmap = true;
						final String myPicFile = GlobalVariable.serverUrl+":8080/files/public/userPhoto/" + temp[4];
						new Thread(new Runnable(){
							public void run() {
								try{
									InputStream is =(InputStream) new URL(myPicFile).getContent();
									byte[] imageByte = readInputStream(is);
									Bundle data = new Bundle();	
									Message msg = new Message();
									data.putByteArray("imageByte", imageByte);
									msg.setData(data);
									msg.what = SetUploadImage;
									showView.sendMessage(msg);
								} catch (MalformedURLException e){
									e.printStackTrace();
								} catch(IOException e){
									e.printStackTrace();
								} catch (Exception e) {	
									e.printStackTrace();
								}
							}
						}).start();	
					}
				}
				break;
			case CreateRankList: // 從FB 取得已分享的user
				// Rows are looked up one by one through getFacebookData; i+1 is passed as the
				// row's display position.
				String[][] temp_double_array = (String[][])msg.obj;
				for(int i=0;i<temp_double_array.length;i++){
					getFacebookData(temp_double_array[i],String.valueOf(i+1));
				}
				break;
			case DrawRankList: //新增rank item view
				// From UpdateRankList each row is {fb id, name, me, value, rank, display
				// position}; unit text is seconds for the speed rankings and km/l otherwise, and
				// each row is recorded in both shared lists.
				String[][] temp_array = (String[][])msg.obj;

				for (int i=0;i<temp_array.length;i++) {
					if (temp_array[i][4] == null) continue; // a row outside the shown window
					PersonalRank PR = new PersonalRank(context,Integer.parseInt(temp_array[i][4]),temp_array[i][1],temp_array[i][3],screenInches,width/5*2,!temp_array[i][2].equals("false"),temp_array[i][0],PostType.startsWith("speed") ? "秒" : "km/l",showView,true,Integer.parseInt(temp_array[i][5]));
					personal_rank_list.addView(PR);	
					sharedFBList.add(temp_array[i][0]);
					sharedFBListPersonalRank.add(PR);
				}
				break;
			case QueryCarRank: //觸發rank handler
				// Sent once the friend list is known; the first ranking shown is today's average
				// fuel.
				UpdateRankList(RankTodayAverageFuel);
				break;
			case FBSharedSet: // update fb share UI
				// Marks the trip shared: the local flag when Local is 1 or 2, a server update when
				// 0 or 2, then the row only says it was already shared.
				if(Local == 1 || Local == 2)
					CarLogBackupThread.saveSdCard("trip_fbshared","1",false,Integer.parseInt(Trip_ID));
				if(Local == 0 || Local == 2)
					syncTripType(TripFBShared);
				imageFB.setImageResource(R.drawable.icon_fb);
				imageFB.setVisibility(View.VISIBLE);
				RelativeLayout relativeLayoutFBShare = (RelativeLayout) findViewById(R.id.relativeLayoutFBShare);
				relativeLayoutFBShare.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setTitle("分享訊息")
						.setMessage("已經分享過了")
						.setPositiveButton("確認", null).show();
					}
				});						
				fbProgressBar.setVisibility(View.GONE);
				break;
			case FBSharingBar: // ProgressBar open
	
				fbProgressBar.setVisibility(View.VISIBLE);
				imageFB.setVisibility(View.GONE);
				break;
			case FBSharingBarDone: // ProgressBar close
	
				fbProgressBar.setVisibility(View.GONE);
				imageFB.setVisibility(View.VISIBLE);	
				break;
			case DeleteFBUser: // Insert user rank list update
				// Closes the picker first, then drops the matching id from sharedFBList.
				CheckSelectFBUserShowed();
				String temp_string = (String) msg.obj;
				for (int i =0 ;i<sharedFBList.size();i++){
					if (sharedFBList.get(i)==temp_string){
						sharedFBList.remove(i);
					}
				}
				break;
			case SelectFBUserContent: // 顯示可選擇的使用者清單
				// msg.obj is the one-based slot to fill. If the picker was open,
				// CheckSelectFBUserShowed closes it and nothing else happens, so a second request
				// toggles it off.
				nowSelectInsertPostion = (int) msg.obj;
				if (CheckSelectFBUserShowed()==false){	
					ScrollView scroll_personal_all_users =(ScrollView) findViewById(R.id.scroll_personal_all_users);
					scroll_personal_all_users.setVisibility(View.VISIBLE);
					// Every ranked friend not already shown is offered, with the picker's width
					// less a margin.
					for (int i=0;i<allFBList.size();i++) {
						boolean foundID = false;
						for (int j=0;j<sharedFBList.size();j++){
							if (allFBList.get(i)[0].equals(sharedFBList.get(j))){
								foundID = true;
							}
						}
						if (!foundID){
							PersonalRank scroll_PR = new PersonalRank(context,Integer.parseInt(allFBList.get(i)[4]),allFBList.get(i)[1],allFBList.get(i)[3],screenInches,personal_all_users.getWidth()-(int)(60*screenInches),!allFBList.get(i)[2].equals("false"),allFBList.get(i)[0],PostType.startsWith("speed") ? "秒" : "km/l",showView,false,0);	
							personal_all_users.addView(scroll_PR);		
						}
					}

					SelectFBUserContentShowed = true;
				}
				break;	
			case SelectToInsertFBUserList: // insert Personal rank list
				// Child 0 of the rank list is the title added by UpdateRankList, so slot n is
				// child n but index n-1 in sharedFBListPersonalRank. Here insert_temp[5] is passed
				// as the unit text.
				personal_rank_list.removeView(sharedFBListPersonalRank.get(nowSelectInsertPostion-1));
				sharedFBListPersonalRank.remove(nowSelectInsertPostion-1);
				String[] insert_temp = (String[]) msg.obj;
				sharedFBList.add(insert_temp[0]);	
				PersonalRank Insert_PR = new PersonalRank(context,Integer.parseInt(insert_temp[4]),insert_temp[1],insert_temp[3],screenInches,width/5*2, !insert_temp[2].equals("false"),insert_temp[0],insert_temp[5],showView,true,nowSelectInsertPostion);	
				personal_rank_list.addView(Insert_PR,nowSelectInsertPostion);
				sharedFBListPersonalRank.add(nowSelectInsertPostion-1,Insert_PR);  	
				CheckSelectFBUserShowed();
				break;
			case SetUploadImage: // set ImageView
				// Decodes the downloaded photo bytes and shows them both in the remark area and
				// the large preview.
				Bundle data = new Bundle();	
				data = msg.getData();
				byte[] imageByte = data.getByteArray("imageByte");
				ImageView imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                imagePhoto.setImageBitmap(bitmap);
                ImageView preview_show = (ImageView) findViewById(R.id.preview_show);
                preview_show.setImageBitmap(bitmap);
                preview_show.setVisibility(View.VISIBLE);
				break;
			case CloseFBSetting: //FB分享選單結束
				if (CarTripFBShareSet != null) {
					RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
					car_trip_show_relativelayout.removeView(CarTripFBShareSet);	
					CarTripFBShareSet = null;
				}
				break;

			case CloseTripReport: //report結束
				if (car_trip_report != null) {
					RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
					car_trip_show_relativelayout.removeView(car_trip_report);	
					car_trip_report = null;
				}
				break;
			case UpdateFuelTxt: //顯示最佳油耗
				// Best fuel from fuelToView2, formatted with two decimals; zero shows the no-data
				// text.
				String[] tempStringArray = (String[]) msg.obj;
				TextView txtBestFuel= (TextView) findViewById(R.id.txtBestFuel);
				if (Float.parseFloat(tempStringArray[0])>0)
					txtBestFuel.setText("最佳油耗\n"+tempStringArray[0]+"km/l");
				else
					txtBestFuel.setText("最佳油耗\n沒資料");
				break;
			case UploadSuccess:
				// Ends the screen with RESULT_OK; unlike the codes above its value is 905.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent );			
				finish();
				break;
			}
		}
	};

	// 繪圖結束後建初始Bar圖
	@SuppressLint("HandlerLeak")
	Handler computeHandler = new Handler() { //msg.obj為繪圖bitmap陣列, msg.what為張數
		public void handleMessage(Message msg) {
			ImageArr.clear();
			BitmapDrawableArr.clear();
			final LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
			// Seven or more columns make the strip about 700 px or wider, so the scroll hint is
			// faded in.
			if(DataLength >= 7){
			final ImageView hinttextarrow = (ImageView) findViewById(R.id.hinttextarrow);
			AlphaAnimation hintalpha = new AlphaAnimation(0, 1);
			hintalpha.setDuration(1000);
			hintalpha.setFillAfter(true);
			hinttextarrow.startAnimation(hintalpha);
			hinttextarrow_visible = true;
			}
			// The set is kept so a later reload or redraw can recycle it; the listeners below read
			// from this newest set.
			bitmapArray.add((Bitmap[])msg.obj);
			for (int i = 0; i < msg.what ; i++){ 
				ImageView vv = new ImageView(context);
				BitmapDrawable ob = new BitmapDrawable(context.getResources(), bitmapArray.get(bitmapArray.size()-1)[i]);
				BitmapDrawableArr.add(ob);
				vv.setBackground(ob);
				cardiagnosis_rrlayout.addView(vv);	
				ImageArr.add(vv);
				final Bitmap vvBitmap = bitmapArray.get(bitmapArray.size()-1)[i];
				vv.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(final View v, MotionEvent event) {
						if(hinttextarrow_visible){
						hinttextarrow_visible = false;
						final ImageView hinttextarrow = (ImageView) findViewById(R.id.hinttextarrow);
						AlphaAnimation hintalpha = new AlphaAnimation(1, 0);
						hintalpha.setDuration(1000);
						hintalpha.setFillAfter(true);
						hinttextarrow.startAnimation(hintalpha);
						}
						// Puts back every column's unmarked drawable so only the touched column
						// shows a cursor.
						for (int j=0;j<ImageArr.size();j++) {
							ImageArr.get(j).setBackground(BitmapDrawableArr.get(j));
						}
						HorizontalScrollView scrollPaintView = (HorizontalScrollView) findViewById(R.id.scrollPaintView);
						mouseX = event.getRawX();
						scrollX = scrollPaintView.getScrollX();
						final int PaintW = width/10 * 9; //圖片寬
						final int PaintH = (int)(0.48f*height); //圖片長
						// Same vertical offset as computeDrawViewForAll, so the cursor runs from
						// the top grid line down to the baseline.
						final int ph = PaintH/8/6;
						// Draws on a mutable copy, leaving the original bitmap unmarked for the
						// next restore.
						Bitmap fb = vvBitmap.copy(vvBitmap.getConfig(), true);
						Paint pw = new Paint();
						pw.setColor(Color.rgb(255,123,150));
						pw.setStrokeWidth(8*screenInches);
						Canvas canvas_line = new Canvas(fb);
						canvas_line.drawLine(mouseX - v.getLeft() - PaintW/11+scrollX, PaintH/8+ph, mouseX - v.getLeft() - PaintW/11+scrollX, PaintH/8*6+ph, pw);	
						BitmapDrawable ob = new BitmapDrawable(context.getResources(), fb);
						((ImageView)v).setBackground(ob);
						// Finds the first column whose start x lies past the touch; column t-1 is
						// the one touched.
						int t = 0;
						while (t < TimeIntervelArray.size()) {
							if (TimeIntervelArray.get(t)[0] > scrollX + mouseX - PaintW/11) {
								break;
							}
							t++;
						}
						// A touch before the first column or after the last known start changes
						// nothing, but the touch is still consumed.
						if (t < TimeIntervelArray.size() && t > 0) {
							// Time is interpolated inside the column from x mod 100: columns at x
							// 200 (3600 s) and 300 (3660 s) with a touch at x 250 give 3600 + 60 ×
							// 0.5 = 3630.
							int interverTime = TimeIntervelArray.get(t-1)[1] + (int)((TimeIntervelArray.get(t)[1]-TimeIntervelArray.get(t-1)[1])*((scrollX + mouseX - PaintW/11)%100/100.0f)); //移動秒數
							int g = 0;
							int Time = interverTime;
							if (Time >= 86400) {
								Time -= 86400;
							} 
							String TimeTitle = new DecimalFormat("#,##00").format(Time/3600) + ":"+ new DecimalFormat("#,##00").format(Time/60%60)+":"+new DecimalFormat("#,##00").format(Time%60);
							// g becomes the first GPS point later than the touched time.
							while (g < GpsArray.size() && Integer.parseInt(GpsArray.get(g)[2]) <= interverTime) {
								g++;
							}
							float lat,lng;
							if (g < GpsArray.size() && g > 0) {
								// Position is interpolated between GPS points g-1 and g; the last
								// marker argument is 0 when longitude grows between them and 1
								// otherwise.
								float xInv = (interverTime - Float.parseFloat(GpsArray.get(g-1)[2]))/(Float.parseFloat(GpsArray.get(g)[2])-Float.parseFloat(GpsArray.get(g-1)[2]));
								lat = Float.parseFloat(GpsArray.get(g-1)[0])+(Float.parseFloat(GpsArray.get(g)[0])-Float.parseFloat(GpsArray.get(g-1)[0]))*xInv;
								lng = Float.parseFloat(GpsArray.get(g-1)[1])+(Float.parseFloat(GpsArray.get(g)[1])-Float.parseFloat(GpsArray.get(g-1)[1]))*xInv;
								if ( Float.parseFloat(GpsArray.get(g)[1]) > Float.parseFloat(GpsArray.get(g-1)[1])) {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 0)");
								} else {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 1)");
								}
							} else if (g >= GpsArray.size() && GpsArray.size() > 0) {
								// Past the last GPS point the marker stays on that point.
								g = GpsArray.size() - 1;
								lat = Float.parseFloat(GpsArray.get(g)[0]);
								lng = Float.parseFloat(GpsArray.get(g)[1]);
								if (g > 0 && Float.parseFloat(GpsArray.get(g)[1]) > Float.parseFloat(GpsArray.get(g-1)[1])) {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 0)");
								} else {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 1)");
								}
							} else {
								// With no earlier GPS point the marker goes to these fixed
								// coordinates with kind 2.
								webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',25.033146,121.5637343,2)");
							}

							// 取得服務端資料
							float distance = 0;
							for (int index=0; index < AllDateSecValueArray.size();index++) { 
								g = 0;
								// Walks each series up to the touched time; only speed, index 0,
								// adds distance on the way.
								while (g < AllDateSecValueArray.get(index).size() && AllDateSecValueArray.get(index).get(g)[0] <= interverTime ) { 
									if (index == 0) { //計算距離
										if (g > 0 && AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0] <= 60) {
											distance += ((AllDateSecValueArray.get(index).get(g)[1]+AllDateSecValueArray.get(index).get(g-1)[1])*0.5f/3600.0f*(AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0]));
										}
									}
									g++;
								}
								// A value is interpolated only with samples on both sides no more
								// than 60 s apart; otherwise the readout shows the unit alone.
								if (g > 0 && g < AllDateSecValueArray.get(index).size() && AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0] <= 60) {
									float xInv = (float)(interverTime - AllDateSecValueArray.get(index).get(g-1)[0])/((float)AllDateSecValueArray.get(index).get(g)[0]-(float)AllDateSecValueArray.get(index).get(g-1)[0]);
									float value = AllDateSecValueArray.get(index).get(g-1)[1]+((float)AllDateSecValueArray.get(index).get(g)[1]-(float)AllDateSecValueArray.get(index).get(g-1)[1])*xInv;
									if (index == 0) {
										if (g > 0) { //計算距離
											// Adds the part-interval from the last sample to the
											// touched time, using the interpolated speed as the
											// second edge.
											distance += ((AllDateSecValueArray.get(index).get(g-1)[1]+value)*0.5f/3600.0f*(interverTime-AllDateSecValueArray.get(index).get(g-1)[0]));
										}
									}
									switch (index) {
									case 0:
										TextView car_value_speed = (TextView) findViewById(R.id.car_value_speed);
										car_value_speed.setText(""+(int)value+" km/h");
										TextView webViewDistance = (TextView) findViewById(R.id.webViewDistance);
										webViewDistance.setText(new DecimalFormat("#,##0.0").format(distance));
										trip_value_distance = distance;
										break;
									case 1:
										TextView car_value_rpm = (TextView) findViewById(R.id.car_value_rpm);
										car_value_rpm.setText(""+(int)value+"  rpm");
										break;
									case 2:
										TextView car_value_airflow = (TextView) findViewById(R.id.car_value_airflow);
										car_value_airflow.setText(""+(int)value+"  g/s");
										break;
									case 3:
										TextView car_value_engin = (TextView) findViewById(R.id.car_value_engin);
										car_value_engin.setText(""+(int)value+"   ℃");
										break;
									case 4:
										TextView car_value_fuel = (TextView) findViewById(R.id.car_value_fuel);
										// Fuel is kept in hundredths of km/l, so it is divided by
										// 100 for display.
										car_value_fuel.setText(""+new DecimalFormat("#,##0.0").format(value/100.0f)+" km/l");
										break;
									}
								} else {
									switch (index) {
									case 0:
										TextView car_value_speed = (TextView) findViewById(R.id.car_value_speed);
										car_value_speed.setText(" km/h");
										TextView webViewDistance = (TextView) findViewById(R.id.webViewDistance);
										webViewDistance.setText(new DecimalFormat("#,##0.0").format(distance));
										trip_value_distance = distance;
										break;
									case 1:
										TextView car_value_rpm = (TextView) findViewById(R.id.car_value_rpm);
										car_value_rpm.setText("  rpm");
										break;
									case 2:
										TextView car_value_airflow = (TextView) findViewById(R.id.car_value_airflow);
										car_value_airflow.setText("  g/s");
										break;
									case 3:
										TextView car_value_engin = (TextView) findViewById(R.id.car_value_engin);
										car_value_engin.setText("   ﾟc");
										break;
									case 4:
										TextView car_value_fuel = (TextView) findViewById(R.id.car_value_fuel);
										car_value_fuel.setText(" km/l");
										break;
									}
								}
							}
							return true;
						} else {
							return true;
						}
					}
				});
			}
			// Releases the tasks waiting on firstComputeOver and enables the data-type button,
			// which stays usable only after a chart exists.
			firstComputeOver = true; //繪圖結束
			ToggleButton editllayout_datatype = (ToggleButton) findViewById(R.id.editllayout_datatype);
			editllayout_datatype.setEnabled(true);
			editllayout_datatype.setAlpha(1.0f);
			reArrangement(true);
		}
	};


	// Kinds of change syncTripType sends to the server.
	private final static int TripWeatherAndRoad = 0;
	private final static int TripRemark = 1;
	private final static int TripFBShared = 2;
	private final static int TripPhotoUpload = 3;

	// Message codes handled by showView; they are public so other classes given showView can send
	// them.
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

	// Panel kinds for toggleSelContent; -1 is used to close the panel without applying the data
	// selection.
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
	// fail to contact with server -------------------------------------
	Handler unconnectedDialog = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("連接資料失敗");
			dialog.setMessage("請檢察網路狀態");
			dialog.setPositiveButton("確認",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					});
			dialog.show();
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All extras are read as strings and only when "Date" is present; Local and later Trip_ID
        // go through Integer.parseInt.
        Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("Date")){
				ShowDate = bundle.getString("Date");
				Local = Integer.parseInt(bundle.getString("Local"));
				Trip_ID =bundle.getString("TripID");
				Cloud_Trip_ID =bundle.getString("CloudTripID");
				trip_distance = bundle.getString("TripDistance");
				trip_avg_fuel = bundle.getString("TripAvgFuel");
				trip_avg_speed = bundle.getString("TripAvgSpeed");
				trip_duration = bundle.getString("TripDuration");
				trip_best_fuel = bundle.getString("TripBestFuel");
				trip_max_speed = bundle.getString("TripMaxSpeed");
				trip_idle_time = bundle.getString("TripIdleTime");
				trip_running = bundle.getString("TripRunning");
				trip_report = bundle.getString("TripReport");
			}}
        idsn = SharedPreferencesManage.loadUserArray ()[0];
	        // The fullscreen flag is set before setContentView so the first layout already fills
	        // the screen.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.car_trip_show);
	        
	        context = this;
	        // Chart tops for speed, rpm, air flow, engine temperature and fuel (hundredths of
	        // km/l), in series order.
	        valueMax[0]  = 300;	
            valueMax[1]  = 9000;
            valueMax[2]  = 100;
            valueMax[3]  = 210;
            valueMax[4]  = 4000;
	     
	        // The five series lists must exist before any load, since later code reads them by
	        // index 0 to 4.
	        for(int i = 0; i<runDataNum; i++){
	    		AllDateSecValueArray.add(new ArrayList<int[]> ());
	    		runDataEnable[i]=false;
	    	}
	        // All five series start enabled, and runDataEnableSum is kept equal to the number of
	        // true entries.
	        runDataEnable[0] = true; runDataEnable[1] = true;
	        runDataEnable[2] = true; runDataEnable[3] = true;
	        runDataEnable[4] = true;
	        runDataEnableSum = 5;
	        
	        // Runs after setContentView because every listener is attached to a view found in that
	        // layout.
	        buttonEventInit();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
 
		// Setup waits for window focus because it reads measured view heights through getHeight,
		// which are zero before the first layout.
		if (!created)
		{
			created = true;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
			width = dm.widthPixels;
			GlobalVariable db = (GlobalVariable)context.getApplicationContext();
			if(height>width)
				screenInches  = db.screenInches_h;
			else
				screenInches  = db.screenInches_w;
			
			webview = (WebView) this.findViewById(R.id.webView);
	
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
	        // The page loads asynchronously; onPageFinished starts recheckDataRunOver, so no path
	        // script runs before the page's functions exist.
	        webview.loadUrl("file:///android_asset/googlemap.html");
	        webview.setWebChromeClient(new WebChromeClient());
	        webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                mHandler.postDelayed(recheckDataRunOver, 0);
	            }
	        });
	        ViewGroup.LayoutParams WebViewLayout = findViewById(R.id.webViewLayout).getLayoutParams();
	        // The map and its click layer each take half the screen height.
	        WebViewLayout.height = (int) (height * (float)0.5);
			ViewGroup.LayoutParams CarShowViewLayout = findViewById(R.id.webViewLayoutClick).getLayoutParams();
	        CarShowViewLayout.height = (int) (height * (float)0.5);
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);
			RelativeLayout.LayoutParams perlayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			perlayout.setMargins(5, (int)(height*0.14159), 0, 0);
			personal_rank_list.setLayoutParams(perlayout);
			
			WebDistanceWidth = (int) (((trip_distance.length()-3) *40+130) * screenInches);
			
			TextView webViewDistance = (TextView) findViewById(R.id.webViewDistance);
			webViewDistance.setVisibility(View.VISIBLE);
			webViewDistance.setText(trip_distance);
			RelativeLayout.LayoutParams webViewDistancelayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			webViewDistancelayout.setMargins((int) (5 * screenInches), (int) (10 * screenInches), 0, 0);
			webViewDistance.setLayoutParams(webViewDistancelayout);
			ViewGroup.LayoutParams PreviewLayout = findViewById(R.id.preview_show).getLayoutParams();
			PreviewLayout.height = height / 2;
			
			TextView webViewDistanceUnit = (TextView) findViewById(R.id.webViewDistanceUnit);
			webViewDistanceUnit.setTextSize(16 * screenInches);
			webViewDistanceUnit.setVisibility(View.VISIBLE);
	        
	      //検視器
			TextView car_value_speed = (TextView) findViewById(R.id.car_value_speed);
			car_value_speed.setTextSize(10 * screenInches);
			TextView car_value_rpm = (TextView) findViewById(R.id.car_value_rpm);
			car_value_rpm.setTextSize(10 * screenInches);
			TextView car_value_airflow = (TextView) findViewById(R.id.car_value_airflow);
			car_value_airflow.setTextSize(10 * screenInches);
			TextView car_value_engin = (TextView) findViewById(R.id.car_value_engin);
			car_value_engin.setTextSize(10 * screenInches);
			TextView car_value_fuel = (TextView) findViewById(R.id.car_value_fuel);
			car_value_fuel.setTextSize(10 * screenInches);
			
			TextView calendar_date = (TextView) findViewById(R.id.calendar_date);
			calendar_date.setText(ShowDate);
			
	        //行程資訊區
	        TextView txtBestFuel = (TextView)findViewById(R.id.txtBestFuel);
	        // Shows the best fuel from the extras until fuelToView2 sends a recomputed value.
	        txtBestFuel.setText("最佳油耗"+"\n"+trip_best_fuel+"km/l");	
	        
	        //平均油耗
	        TextView txtAvgFuel = (TextView)findViewById(R.id.txtAvgFuel);
	        // The average fuel extra is parsed as a number; zero or less shows the no-data text.
	        if(Float.parseFloat(trip_avg_fuel)>0){
	        	txtAvgFuel.setText("平均油耗"+"\n"+trip_avg_fuel+"km/l");	
	        }else{
	        	txtAvgFuel.setText("平均油耗"+"\n"+"沒資料");	
	        }
	        
	        //平均速度
	        TextView txtAvgSpeed = (TextView)findViewById(R.id.txtAvgSpeed);
	        txtAvgSpeed.setText("平均速度"+"\n"+trip_avg_speed);
	        
	        //行程時間
	        TextView txtTotalTime = (TextView)findViewById(R.id.txtTotalTime);
	        txtTotalTime.setText("行程時間"+"\n"+trip_duration);
	        
	        //資料
	        EditText txtEdit = (EditText)findViewById(R.id.txtEdit);
	        TextView txtEditTxt = (TextView)findViewById(R.id.txtEditTxt);
	        
	        if(Local == 1 || Local == 2)
	        /* 本地端資料 */
	        {
	        	// Local modes read road, weather, remark and photo from the files kept for
	        	// Trip_ID.
	        	String TripRoadState = CarLogBackupThread.loadSdCard("trip_road_state", Integer.parseInt(Trip_ID));
				String TripWeather = CarLogBackupThread.loadSdCard("trip_weather_state", Integer.parseInt(Trip_ID));
				setRoadAndWeatherState(TripRoadState,TripWeather);
				
				 txtEdit.setText(CarLogBackupThread.loadSdCard("trip_remark", Integer.parseInt(Trip_ID)));
				 txtEditTxt.setText(CarLogBackupThread.loadSdCard("trip_remark", Integer.parseInt(Trip_ID)));
				 // The saved value is the content URI string stored when a photo was picked; an
				 // empty string means no photo.
				 String uriPath=CarLogBackupThread.loadSdCard("trip_image", Integer.parseInt(Trip_ID));
				 if(uriPath.length()>0){
					 Uri photoUri = Uri.parse(uriPath);
						ContentResolver cr = this.getContentResolver();
						
					
					try {
						photoBitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
						// A file that no longer decodes as an image counts as a missing one.
						if(photoBitmap == null) throw new FileNotFoundException(uriPath);
						// Landscape photos are limited to the screen height, portrait ones to the
						// width, by ScalePic.
						if(photoBitmap.getWidth() > photoBitmap.getHeight()){
							ScalePic(photoBitmap,height);
						}else{
							ScalePic(photoBitmap,width);
						}
						hasPhotoBitmap =true;
					} catch (FileNotFoundException e) {
						
					} catch (SecurityException e) {
						// fall back to the media store id encoded after "%3A" in the saved URI
						try {
							photoUri = Uri.parse("content://media/external/images/media/"+ uriPath.substring(uriPath.indexOf("%3A")+3, uriPath.length()));
							photoBitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
							if(photoBitmap.getWidth() > photoBitmap.getHeight()){
								ScalePic(photoBitmap,height);
							}else{
								ScalePic(photoBitmap,width);
							}
							hasPhotoBitmap =true;
						} catch (Exception e1) {
							
						}
					}
				 }
	        }
			// Only mode 2 shows the share row here; mode 0 shows it when SetTripState arrives from
			// the server.
			if(Local ==2){
		 
				//fb分享window
			    RelativeLayout relativeLayoutFBShare =(RelativeLayout)findViewById(R.id.relativeLayoutFBShare);
			    relativeLayoutFBShare.setVisibility(View.VISIBLE);
			    ImageView imageFB =(ImageView) this.findViewById(R.id.imageFB);
				// A saved "1" means the trip was shared before, so the row only reports that.
				if(CarLogBackupThread.loadSdCard("trip_fbshared", Integer.parseInt(Trip_ID)).equals("1")){
					imageFB.setImageResource(R.drawable.icon_fb);	
					relativeLayoutFBShare.setOnClickListener(new View.OnClickListener()
					{
			        	@Override
			            public void onClick(View v)
			        	{
			        		new AlertDialog.Builder(context).setTitle("分享訊息")
					        		.setMessage("已經分享過了")
					        		.setPositiveButton("確認",null).show();
			        	}
			        });
				}else{
					
					relativeLayoutFBShare.setOnClickListener(new View.OnClickListener()
					{
						@SuppressLint("ShowToast")
			        	@Override
			            public void onClick(View v)
			        	{
							
							if(AccessToken.getCurrentAccessToken() != null){
								shareToFBfunc();
							}else{
								 new AlertDialog.Builder(context).setTitle("分享訊息")
					        		.setMessage("您未使用FB登入")
					        		.setPositiveButton("確認",null).show();
			        		}
			        	}
			        });		
				}
			}

			
			ImageView option_set = (ImageView) this.findViewById(R.id.option_set);
			ImageView imageFB =(ImageView) this.findViewById(R.id.imageFB);
			TextView take_photo_manual = (TextView) this.findViewById(R.id.take_photo_manual);
			TextView take_photo_album = (TextView) this.findViewById(R.id.take_photo_album);
			LinearLayout.LayoutParams photolayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			photolayout.setMarginStart(width/6);
			take_photo_album.setLayoutParams(photolayout);
			take_photo_manual.setLayoutParams(photolayout);
	        
			// On larger screens every listed view is scaled by screenInches, using pixel units so
			// the current pixel size is not scaled again by density.
			if(screenInches>1){
				//行程統計tab
				float t;
				t = webViewDistanceUnit.getTextSize(); webViewDistanceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = webViewDistance.getTextSize(); webViewDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = car_value_speed.getTextSize(); car_value_speed.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = car_value_rpm.getTextSize(); car_value_rpm.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = car_value_airflow.getTextSize(); car_value_airflow.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = car_value_engin.getTextSize(); car_value_engin.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				t = car_value_fuel.getTextSize(); car_value_fuel.setTextSize(TypedValue.COMPLEX_UNIT_PX , t*(screenInches));
				RelativeLayout car_trip_show_one_two = (RelativeLayout) findViewById(R.id.car_trip_show_one_two);
				ViewGroup.LayoutParams car_trip_show_one_twolayout = car_trip_show_one_two.getLayoutParams();
				car_trip_show_one_twolayout.height = (int) (car_trip_show_one_two.getHeight() * (screenInches));
				LinearLayout linearLayoutSelRemark = (LinearLayout) findViewById(R.id.linearLayoutSelRemark);
				ViewGroup.LayoutParams linearLayoutSelRemarkhlayout = linearLayoutSelRemark.getLayoutParams();
				linearLayoutSelRemarkhlayout.height = (int) (linearLayoutSelRemark.getHeight() * (screenInches));
				RelativeLayout relativeLayoutFBShare =(RelativeLayout)findViewById(R.id.relativeLayoutFBShare);
				ViewGroup.LayoutParams relativeLayoutFBSharelayout = relativeLayoutFBShare.getLayoutParams();
				relativeLayoutFBSharelayout.height = (int) (relativeLayoutFBShare.getHeight() * (screenInches));
				RelativeLayout relativeLayoutWriteRemark =(RelativeLayout)findViewById(R.id.relativeLayoutWriteRemark);
				ViewGroup.LayoutParams relativeLayoutWriteRemarkhlayout = relativeLayoutWriteRemark.getLayoutParams();
				relativeLayoutWriteRemarkhlayout.height = (int) (relativeLayoutWriteRemark.getHeight() * (screenInches));
			
				t = calendar_date.getTextSize(); calendar_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtAvgFuel.getTextSize(); txtAvgFuel.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtAvgSpeed.getTextSize(); txtAvgSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtTotalTime.getTextSize(); txtTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtBestFuel.getTextSize(); txtBestFuel.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView txtMaxSpeed = (TextView)findViewById(R.id.txtMaxSpeed); t = txtMaxSpeed.getTextSize(); txtMaxSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView 	txtIdleTime = (TextView)findViewById(R.id.txtIdleTime); t = txtIdleTime.getTextSize(); txtIdleTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView 	txtTurnRight = (TextView)findViewById(R.id.txtTurnRight); t = txtTurnRight.getTextSize(); txtTurnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView 	txtTurnLeft = (TextView)findViewById(R.id.txtTurnLeft); t = txtTurnLeft.getTextSize(); txtTurnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView txtAddImage= (TextView)findViewById(R.id.txtAddImage); t = txtAddImage.getTextSize(); txtAddImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView txtChagneWeatherState= (TextView)findViewById(R.id.txtChagneWeatherState); t = txtChagneWeatherState.getTextSize(); 
																							txtChagneWeatherState.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				TextView txtChagneRoadState= (TextView)findViewById(R.id.txtChagneRoadState); t = txtChagneRoadState.getTextSize(); 
																							txtChagneRoadState.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtEdit.getTextSize(); txtEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
				t = txtEditTxt.getTextSize(); txtEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
			
				Button mark_confirm = (Button)findViewById(R.id.mark_confirm); t = mark_confirm.getTextSize(); mark_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches)); 
				TextView txtShare = (TextView)findViewById(R.id.txtShare); t = txtShare.getTextSize(); txtShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches)); 
				ViewGroup.LayoutParams hlayout = imageFB.getLayoutParams();
				hlayout.height = (int) Math.floor(imageFB.getHeight() * (screenInches));
		        hlayout.width = (int) Math.floor(imageFB.getWidth() * (screenInches));	 
		        ProgressBar fbProgressBar = (ProgressBar)findViewById(R.id.fbProgressBar);
		        ViewGroup.LayoutParams fbProgressBarhlayout = fbProgressBar.getLayoutParams();
		        fbProgressBarhlayout.height = (int) Math.floor(imageFB.getHeight() * (screenInches));
	            fbProgressBarhlayout.width = (int) Math.floor(imageFB.getWidth() * (screenInches));
		        ImageView calendar_p = (ImageView)this.findViewById(R.id.calendar_p);
				 ViewGroup.LayoutParams calendar_playout = calendar_p.getLayoutParams();
				 calendar_playout.height = (int) Math.floor(calendar_p.getHeight() * (screenInches));
					ViewGroup.LayoutParams option_set_hlayout = option_set.getLayoutParams();
					option_set_hlayout.height = (int) Math.floor(option_set.getHeight() * (screenInches));
			}
	        
			ScrollView scroll_personal_all_users = (ScrollView) this.findViewById(R.id.scroll_personal_all_users);
			scroll_personal_all_users.setVisibility(View.GONE);

			LinearLayout titleLayout = (LinearLayout) this.findViewById(R.id.titleLayout);
			titleLayout.setVisibility(View.VISIBLE);
			ImageView hinttextarrow = (ImageView) this.findViewById(R.id.hinttextarrow);		
			// A zero-length fade with fillAfter hides the hint arrow at once, ready for
			// computeHandler to fade it in.
			AlphaAnimation hintalpha = new AlphaAnimation(1, 0);
			hintalpha.setDuration(0);
			hintalpha.setFillAfter(true);
			hinttextarrow.startAnimation(hintalpha);
			
			
			ToggleButton editllayout_datatype = (ToggleButton) this.findViewById(R.id.editllayout_datatype);
			float t = editllayout_datatype.getTextSize(); editllayout_datatype.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
			
			// 畫圖的外框
			
			int PaintW = width;
			// The chart frame is 48% of the screen height less a sixth; a 1920 px screen gives 921
			// then 767 px.
			int PaintH = (int) (height * 0.48f);

			PaintH = (int) (PaintH - PaintH / (float) 6);
		
			RelativeLayout.LayoutParams rrlayout = new RelativeLayout.LayoutParams(PaintW, PaintH);
				
			RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
			relativePaintView.setLayoutParams(rrlayout);
			
			HorizontalScrollView scrollPaintView = (HorizontalScrollView) findViewById(R.id.scrollPaintView);
			scrollPaintView.setPadding(PaintW/11, 0, 0, 0);

			shareToFB = new ShareToFB(this,context,showView);
			
			boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;
			// Without a Facebook login the share icon is hidden.
			if(!isLoggedIn)imageFB.setVisibility(View.GONE);

			// Starts loading and drawing the trip; the map path follows once the page and the data
			// are both ready.
			downloadCarData();

			carHistroyCreated = true;

			// Friends are fetched only for a finished trip; their reply sends QueryCarRank, which
			// shows the first ranking.
			if(trip_running.equals("0")){
				getfriends();
			}
		}
	}

    @SuppressLint("SimpleDateFormat")
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		Intent intent = new Intent();		
		
		// Both the main popup and the rank popup use this listener, so their item ids share one
		// switch.
		switch (item.getItemId()) 
		{
		//排名選單
		case R.id.item_rank:
		{
	        ImageView option_set = (ImageView)findViewById(R.id.option_set);
            
            // The rank submenu opens anchored to the settings icon rather than the tapped item.
            PopupMenu PopupRankMenu = new PopupMenu(context, option_set);
            
			PopupRankMenu.setOnMenuItemClickListener(this);
			PopupRankMenu.inflate(R.menu.car_trip_show_rankmenu);			
			PopupRankMenu.show();
			return true;
		}
		    
//功能_		行車報告
		case R.id.item_score:
		    if(car_trip_report == null)
		    {
		    	car_trip_report = new CarTripReport(context,trip_report,showView,screenInches);
		    	RelativeLayout car_trip_show_relativelayout = (RelativeLayout)findViewById(R.id.car_trip_show_relativelayout);
		    	car_trip_show_relativelayout.addView(car_trip_report);			    	
		    } 
		    return true;
		    
//功能_		E-MAIL
		case R.id.item_email:
		  	// An empty fifth entry of the saved user array sends code 2, which asks the user to
		  	// set an e-mail first.
		  	if(!SharedPreferencesManage.loadUserArray()[4].equals(""))
		  	{
		  		sendEmailDialog();
		  	}
		  	else
		  	{
		  		sendEmailReturnDialog.sendEmptyMessage(2);
		  	}
		  	return true;
	    
//功能_		結束行程
	    case R.id.item_end:
	    {
		    // Ending the trip: store the mode, append the current Trip_ID to the list, update
		    // Trip_ID, then stamp the time and start the upload.
		    CarStateChanged = true;							//變更停車狀態
		    
	    	CarLogBackupThread.saveSdCard("Trip_Mode", Integer.toString(((GlobalVariable) context.getApplicationContext()).Mode), false, -1);
		    // The list entry reads Trip_ID before it is updated, while the date stamp below reads
		    // it after, so the two use different ids.
		    CarLogBackupThread.saveSdCard("Trip_ID_List", CarLogBackupThread.loadSdCard("Trip_ID", -1) + ",", true, -1);
		    //update Trip_ID		    
			CarLogBackupThread.saveSdValueCard("Trip_ID", 1, -1);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			
			String readData = CarLogBackupThread.loadSdCard("Trip_ID_Date", -1);
			try
			{			
				JSONObject jsonObj;
				// Empty stored dates start a new JSON object instead of failing to parse.
				if(readData.length()>0)
					jsonObj = new JSONObject(readData);
				else
					jsonObj = new JSONObject();
				
				jsonObj.put(CarLogBackupThread.loadSdCard("Trip_ID", -1), currentDateandTime);
				
				//save trip id with datetime
				CarLogBackupThread.saveSdCard("Trip_ID_Date", jsonObj.toString(), false, -1);
				
				CarLogUploadThread carDataUpload = new CarLogUploadThread(showView, idsn, context);
				carDataUpload.start();
	    	}
	    	catch(JSONException je)
	    	{
	    		je.printStackTrace();
	    	}
			return true;
	    }
	    
//功能_		刪除行程
		case R.id.item_delete:
		// The trip's files are deleted and RESULT_OK (-1) tells the caller to refresh.
		CarLogBackupThread.deleteSdCard(Trip_ID);
		setResult(-1, intent);
		finish();
	    return true;
		
		//離開
	    case R.id.item_exit:
	    // Exit returns RESULT_OK only when the trip was ended here.
	    if(CarStateChanged)
			setResult(-1, intent);
		
	    finish();
	    return true;
	    
//功能_	排名
	    case R.id.item_rank_todayfuel:
	    UpdateRankList(RankTodayAverageFuel);
	    return true;
	    
	    case R.id.item_rank_totalfuel:
	    UpdateRankList(RankTotalAverageFuel);
	    return true;
	    
	    case R.id.item_rank_todayspeedup:
	    UpdateRankList(RankTodaySpeedUp);
	    return true;
	    
	    case R.id.item_rank_totalspeedup:
	    UpdateRankList(RankTotalSpeedUp);
	    return true;
	    
	    case R.id.item_rank_todayspeeddown:
	    UpdateRankList(RankTodaySpeedDown);
	    return true;
	    
	    case R.id.item_rank_totalspeeddown:
	    UpdateRankList(RankTotalSpeedDown);
	    return true;
            
		default:
  		return false;
		}
	}

    //使用者請求(E-mail/Message Dialog)
	private void sendEmailDialog()
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);

        dialog.setTitle("E-mail車況報告");
        dialog.setMessage("確定要寄送今日車況嗎？");
        dialog.setCancelable(false);//使用setCancelabel(false)阻擋使用者選擇Dialog以外
        // On confirm a thread posts idsn, the cloud trip id and type "specific_trip". RC "1" sends
        // code 3, "0" code 1, any other reply or a non-200 status code 2; an exception is only
        // logged, so no dialog appears.
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	 Thread sendEmailThrad = new Thread(new Runnable()            	 
        	     {
    	        	//上傳資料json結果:1.上傳成功	0:上傳失敗
            		String url = GlobalVariable.serverUrl + ":8080/Car_diago_Web2/SendEmailToUser";
            		
	            	String idsn = SharedPreferencesManage.loadUserArray()[0];
	            	
        	        public void run()
        	        {
                		try
                		{                			
                			//建立http Post連線方式
                		   	HttpPost httpPost = new HttpPost(url);
                		   	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                		   	postParams.add(new BasicNameValuePair("idsn",idsn));
                		   	postParams.add(new BasicNameValuePair("serialid", Cloud_Trip_ID));
                		   	postParams.add(new BasicNameValuePair("type", "specific_trip"));
                		   	
                			if(!postParams.isEmpty())
                			{		 				
                				HttpParams httpParameters = new BasicHttpParams();   				
                				// Both connect and read time out after 3 s.
                				int timeoutConnection = 3000;
                				HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
                				int timeoutSocket = 3000;
                				HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);  
                						   
                				httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                					    
                				//取得HTTP response
                				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                				HttpResponse code_res = new DefaultHttpClient(httpParameters).execute(httpPost);					    
             
                				//若狀態碼為200,ok
                				if(code_res.getStatusLine().getStatusCode() == 200)
                				{    
                					String result = EntityUtils.toString(code_res.getEntity(), "utf-8");
                        						
                					JSONObject jsonObj = new JSONObject(result);						    
                					String returnState = jsonObj.get("RC").toString();
                					
                			  	 
                					if(returnState.equals("1"))
                		        	{
                						//寄送成功
                						sendEmailReturnDialog.sendEmptyMessage(3);
                									    
                		        	}
                					else if(returnState.equals("0"))
                					{
                						//寄送失敗
                						sendEmailReturnDialog.sendEmptyMessage(1);
                					}
                					else
                					{
                						//沒有網路
                						sendEmailReturnDialog.sendEmptyMessage(2);
                					}
                				postParams.clear(); 						    
                				}
                				else
                				{
                					//沒有網路
                					sendEmailReturnDialog.sendEmptyMessage(2);                        
                				}    	            		  
                			}
                		} 
                		catch (Exception ex) 
                		{
                			ex.printStackTrace();
                		}
        	        }
        	     });
        	     sendEmailThrad.start();
                
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();	
	}

    private void showMessage(String title, String message)
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
        
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
        @Override
            public void onClick(DialogInterface dialog, int which) 
        {            
            }
        });
        dialog.show();
	}

    // Sets the title and the request's type and kind from the level, clears the list and its
    // bookkeeping, adds the title as child 0, then queries the server on a new thread.
    public void UpdateRankList(int level)
    {    	
    	rankLevel = level;
    	
    	LinearLayout personal_rank_list = (LinearLayout)findViewById(R.id.personal_rank_list);
    	
    	String Title = "";
    	switch(level)
    	{
    	case RankTodayAverageFuel:
    		Title = "今日CarDiago油耗排名";
    		PostType = "averagefuel";
    		PostKind = "specific";
    	    break;
    	    
    	case RankTotalAverageFuel:
    		Title = "CarDiago油耗總排名";
    		PostType = "averagefuel";
    		PostKind = "total";
    	    break;
    	    
    	case RankTodaySpeedUp:
    		Title = "今日0-60加速排名";
    		PostType = "speedup";
    		PostKind = "specific";
    	    break;
    	    
    	case RankTotalSpeedUp:
    		Title = "0-60加速總排名";
    		PostType = "speedup";
    		PostKind = "total";
    	    break;
    	    
    	case RankTodaySpeedDown:
    		Title = "今日60-0減速排名";
    		PostType = "speeddown";
    		PostKind = "specific";
    	    break;
    	    
    	case RankTotalSpeedDown:
    		Title = "60-0減速總排名";
    		PostType = "speeddown";
    		PostKind = "total";
    	    break;
    	}
    	    	
    	// The rank list, its id and view lists, and the full friend list are all cleared, so a new
    	// ranking never mixes with the old one.
    	personal_rank_list.removeAllViews();
    	sharedFBList.clear();
		sharedFBListPersonalRank.clear();
		allFBList.clear();
		
		TextView rankTitle = new TextView(this);
		rankTitle.setText(Title);
		rankTitle.setTextSize(16 * screenInches);
		rankTitle.setBackgroundColor(Color.BLACK);
		rankTitle.setTextColor(Color.YELLOW);
		
		LinearLayout.LayoutParams ranktitlelayout = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ranktitlelayout.setMargins((int)(2 * screenInches), 0, 0, 0);
		rankTitle.setLayoutParams(ranktitlelayout);
		personal_rank_list.addView(rankTitle);
    	
    	Thread createRankListThrad = new Thread(new Runnable()
    	{
        	public void run()
        	{
        		String url = GlobalVariable.serverUrl + "/Car_diago_Web2/QueryCarRank";
             	try
            	{	
            		//上傳方式
            		HttpPost httpPost = new HttpPost(url); 
            		
            		//封裝上傳參數
            	  	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            	  	postParams.add(new BasicNameValuePair("idsn",idsn));
                  	postParams.add(new BasicNameValuePair("type",PostType));
                  	postParams.add(new BasicNameValuePair("kind",PostKind));
                  	postParams.add(new BasicNameValuePair("userfriends",userFriends));                 		
            	  	postParams.add(new BasicNameValuePair("date",ShowDate));                 		
           				
               	   	httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
               	  	// Unlike the e-mail request, this one sets no timeouts.
               	  	HttpResponse code_res = new DefaultHttpClient().execute(httpPost);					    
           					
            		//若狀態碼為200,ok
                   	if(code_res.getStatusLine().getStatusCode() == 200)
                   	{
                   		String result = EntityUtils.toString(code_res.getEntity(), "utf-8");
            						
                   		JSONObject mainObject = new JSONObject(result);
                   		
                   		String returnState = mainObject.get("RC").toString();
                   		
                   		if(returnState.equals("1"))
        		        {
        					//Download Success
        					
        					String FriendsString = mainObject.getString("FRIENDS");
        					// Nothing is drawn unless RC is "1" and FRIENDS is non-empty; any
        					// failure is caught silently and leaves only the title.
        					if(FriendsString!= null && FriendsString.length() > 0 )
        					{
        						AttendtoRankListUserID.clear();
        						/*
        						 * FBIDArray紀錄好友排名的結果狀態
        						 * 0:fb id
                                 * 1:fb name
                                 * 2:me
                                 * 3:value
                                 * 4:rank
                                 * 5:顯示順序
        						 */
        						
        						JSONArray FBDataArray = new JSONArray(mainObject.getString("FRIENDS"));
        						String[][] FBIDArray = new String[FBDataArray.length()][6];
        						
        						//更新好友資料
        						int i_start = 0;
        						int i_end = FBIDArray.length;
        						
        						// allFBList gets every ranked friend, for the picker; the drawn
        						// list gets at most three rows.
        						for(int i = 0; i < FBIDArray.length; i++)
        						{
        							allFBList.add(new String[]{FBDataArray.getJSONObject(i).getString("facebookid"),FBDataArray.getJSONObject(i).getString("name"),FBDataArray.getJSONObject(i).getString("me"),FBDataArray.getJSONObject(i).getString("value")
        															,FBDataArray.getJSONObject(i).getString("rank")});
        						}
        						
        						//超過三筆時只取使用者附近的三筆
        						if(i_end > 3)
        						{
        							// With more than three rows, three around the user are kept.
        							// With ten rows: user at 9 gives rows 7 to 9, user at 8 gives
        							// 7 to 9, user at 4 gives 4 to 6. If no row has me "true",
        							// rows 0 to 2 are kept.
        							for(int i = 0; i < i_end; i++)
        							{
        								if(FBDataArray.getJSONObject(i).getString("me").equals("true"))
        								{
        									i_start = i;
        									break;
        								}
        							}
        							
        							if(i_start >= i_end - 1)
            						{	
            							i_start = i_start - 2;	
            						}
            						else if(i_start >= i_end - 2)
            						{
            							i_start = i_start - 1;
            						}
            						i_end = i_start + 3;
        						}		        							
        						
                                // Display position 1 to 3; rows outside the window stay null and
                                // DrawRankList skips them.
                                int theIndex = 1;
        						for(int i = i_start; i < i_end; i++)
        						{
        							FBIDArray[i][0] = FBDataArray.getJSONObject(i).getString("facebookid");
        							FBIDArray[i][1] = FBDataArray.getJSONObject(i).getString("name");
        							FBIDArray[i][2] = FBDataArray.getJSONObject(i).getString("me");
        							FBIDArray[i][3] = FBDataArray.getJSONObject(i).getString("value");
        							FBIDArray[i][4] = FBDataArray.getJSONObject(i).getString("rank");
                                    FBIDArray[i][5] = String.valueOf(theIndex);
                                    
                                    theIndex++;
        						}
        						Message msg = new Message();
        						msg.what = DrawRankList;
        						msg.obj = FBIDArray;
        						showView.sendMessage(msg);
        					}
        		        }
                   	}
               	}
           		catch (Exception ex) 
           		{
           		}  
        	}
    	});
    	createRankListThrad.start();
    	
    }

    // An empty string leaves that state and image unchanged. Road 1 to 3 also marks that option as
    // chosen in the picker; codes outside the listed ones change the state but no image.
    void setRoadAndWeatherState(String TripRoadState, String TripWeather)
	{
		if(TripRoadState.length() > 0)
	    {
	    	RoadState = Integer.parseInt(TripRoadState);
	    	ImageView imageRoadState = (ImageView)findViewById(R.id.imageRoadState);
	    	
	    	if(RoadState == 1)
	    	{
	    		imageRoadState.setImageResource(R.drawable.traffic_green);
	    		
	    		ImageView imageRoadStateGreen = (ImageView)findViewById(R.id.imageRoadStateGreen);
	    		imageRoadStateGreen.setImageResource(R.drawable.traffic_green_accept);
	    	}
	    	else if(RoadState == 2)
	    	{
	    		imageRoadState.setImageResource(R.drawable.traffic_normal);
	    		
	    		ImageView imageRoadStateNormal = (ImageView)findViewById(R.id.imageRoadStateNormal);
	    		imageRoadStateNormal.setImageResource(R.drawable.traffic_normal_accept);
	    	}
	    	else if(RoadState == 3)
	    	{
	    		imageRoadState.setImageResource(R.drawable.traffic_red);
	    		
	    		ImageView imageRoadStateRed = (ImageView)findViewById(R.id.imageRoadStateRed);
	    		imageRoadStateRed.setImageResource(R.drawable.traffic_red_accept);
	    	}
	    	else if(RoadState == 0)
	    	{
	    		imageRoadState.setImageResource(R.drawable.traffic_unknow);
	    	}
	    }
	    
	    if(TripWeather.length() > 0)
	    {
	    	WeatherState = Integer.parseInt(TripWeather);
	    	ImageView imageWeatherState = (ImageView)findViewById(R.id.imageWeatherState);
	    	
	    	if(WeatherState == 7)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_cloud_small_rain);
	    	}
	    	else if(WeatherState == 6)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_cloud_rain);
	    	}
	    	else if(WeatherState == 5)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_sun_rainy);
	    	}
	    	else if(WeatherState == 4)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_cloud_laund);
	    	}
	    	else if(WeatherState == 3)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_clouds);
	    	}
	    	else if(WeatherState == 2)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_bad_sun);
	    	}
	    	else if(WeatherState == 1)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_sun);
	    	}
	    	else if(WeatherState == 0)
	    	{
	    		imageWeatherState.setImageResource(R.drawable.weather_unknow);
	    	}
	    }
	}		

	// Sends one kind of trip change to the server on a new thread, keyed by idsn + Cloud_Trip_ID.
	// A failure sets the network-error flag and plays a sound; a success clears the
	// photo-uploading flag.
	void syncTripType(final int type){
   	 Thread thread = new Thread(new Runnable() {
			public void run() {
				String url= GlobalVariable.serverUrl + "/Car_diago_Web2/SetTripState";
				boolean connect = false;
				
				if (type == TripPhotoUpload)			
					url = GlobalVariable.serverUrl + "/Car_diago_Web2/UpdatePicture";				
				try {					
					// Photos go as multipart to UpdatePicture with the key in the query string;
					// the other kinds go as form fields to SetTripState.
					if (type == TripPhotoUpload) // 照相要另外處理
					{
						shareToFB.setUploadImageing(true);
						
						String end = "\r\n";
						String twoHyphen = "--";
						String boundary = "*****";
			    		HttpURLConnection con = (HttpURLConnection) new URL(url + "?key=" + idsn + Cloud_Trip_ID).openConnection();
			    		con.setDoInput(true);
			    		con.setDoOutput(true);
			    		con.setUseCaches(false);
			    		con.setRequestMethod("POST");
			    		con.setRequestProperty("Connection", "Keep-Alive");
			    		con.setRequestProperty("ENCTYPE", "multipart/form-data");
			    		con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			    		con.setRequestProperty("uploaded_file", "CarDiago.jpg");			    		
						DataOutputStream ds = new DataOutputStream(con.getOutputStream());
						
						String data;
						// This form text is written before the first boundary line, so in
						// multipart terms it sits in the preamble ahead of the file part.
						data = URLEncoder.encode("a1", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
			            data += "&" + URLEncoder.encode("a2", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
			    		ds.write(data.getBytes());
	            		ds.flush();
						
			            ds.writeBytes(twoHyphen + boundary + end);
			            ds.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";" +
			                    "filename=\"" + "CarDiago.jpg" +"\"" + end);
	
			            ds.writeBytes(end);					
	
			            ByteArrayOutputStream ba = new ByteArrayOutputStream();
			            // Reads photoBitmap as it is at send time; PNG is lossless, so the 100
			            // quality has no effect.
			            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, ba);
			            byte[] byte_arr = ba.toByteArray();			            
			            ds.write(byte_arr);
			            ds.writeBytes(end);
			            ds.writeBytes(twoHyphen + boundary + twoHyphen + end);
			            ds.flush();
			            InputStream is = con.getInputStream();
			            int ch;
			            StringBuffer b =new StringBuffer();
			            while( ( ch = is.read() ) != -1 ){
			                b.append( (char)ch );
			            }
			            String s=b.toString(); 			            
			            Log.e("UpdatePicture", s);			            
						try {
							// The reply is wrapped in brackets and its first element parsed as an
							// object; RC "1" counts as success, anything else or a parse error as
							// failure.
							JSONArray jsonArray = new JSONArray("[" + b.toString() + "]");
							JSONObject jb = new JSONObject(jsonArray.getString(0));
							String RC = jb.getString("RC");						
							if (RC.equals("1"))
							{
								ds.close();
								connect = true;
							}
							else
							{								
								ds.close();
								connect = false;
							}
						} catch (Exception e) {
							Log.e("tag", e.toString());						
							ds.close();
							connect = false;
						}																
					}
					else
					{
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// All three form kinds share the key; weather-and-road always sends both
						// current codes, whichever one changed.
						params.add(new BasicNameValuePair("key", idsn + Cloud_Trip_ID));
						if (type == TripWeatherAndRoad)
						{
							params.add(new BasicNameValuePair("trip_set_type", "WeatherAndRoad"));				
							params.add(new BasicNameValuePair("trip_road_state", String.valueOf(RoadState)));
							params.add(new BasicNameValuePair("trip_weather_state", String.valueOf(WeatherState)));
						}
						else if (type == TripRemark)
						{
							params.add(new BasicNameValuePair("trip_set_type", "Remark"));
							EditText txtEdit = (EditText) findViewById(R.id.txtEdit);				
							// The remark is whatever the edit box holds when the thread runs.
							params.add(new BasicNameValuePair("trip_remark", txtEdit.getText().toString()));
						}
						else if (type == TripFBShared)
						{						
							params.add(new BasicNameValuePair("trip_set_type", "FBShared"));						
						}
						HttpEntity httpEntity = new UrlEncodedFormEntity(params,	"UTF-8");
						post.setEntity(httpEntity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(post);	
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							JSONObject mainObject = new JSONObject(result);
							String returnState = mainObject.get("RC").toString();						
							if (returnState.equals("1")) {
								connect = true;
							}
						}
					}
				} catch (Exception e) {						
				}
				
				if (connect == false)
				{
					SharedPreferencesManage.saveNow_NetWorkErrorShowed(true);
					Speech.speechRes(R.raw.network_bad);
				}
				else
				{
					shareToFB.setUploadImageing(false);
				}
			}
		});
		thread.start();
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer at a time: share overlay, then report, then friend picker, then
		// selection panel, and only then backFunction.
		if (CarTripFBShareSet != null)
		{
			RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
			car_trip_show_relativelayout.removeView(CarTripFBShareSet);
			CarTripFBShareSet = null;
		}
		else if (car_trip_report != null)
		{
			RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
			car_trip_show_relativelayout.removeView(car_trip_report);
			car_trip_report = null;						
		}
		else
		{
			if (CheckSelectFBUserShowed() == false)
			{
				if (frameLayout_selected_visible == true)
				{
					toggleSelContent(-1);
				}
				else
				{	
					backFunction();
				}
			}
		}		
	}

	public void backFunction()
	{
		// From the chart view it returns to the summary: shows the lower data and map click layer
		// again, restores the trip distance and rank list, and tells the map page
		// visiblePoints(1).
		if (car_history_showed == true)
		{						
			RelativeLayout car_trip_show_below_data = (RelativeLayout) findViewById(R.id.car_trip_show_below_data);
			car_trip_show_below_data.setVisibility(View.VISIBLE);
			RelativeLayout carhistoryrecode_main = (RelativeLayout) findViewById(R.id.carhistoryrecode_main);
			carhistoryrecode_main.setVisibility(View.GONE);
			RelativeLayout webViewLayoutClick = (RelativeLayout) findViewById(R.id.webViewLayoutClick);
			webViewLayoutClick.setVisibility(View.VISIBLE);
			LinearLayout car_value_sec = (LinearLayout) findViewById(R.id.car_value_sec);
			car_value_sec.setVisibility(View.GONE);
			
			TextView webViewDistance = (TextView) findViewById(R.id.webViewDistance);		
			webViewDistance.setText(trip_distance);
			RelativeLayout.LayoutParams webViewDistancelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    
			webViewDistancelayout.setMargins((int)(5 * screenInches), (int)(10 * screenInches),0,0);
			webViewDistance.setLayoutParams(webViewDistancelayout);
			
			car_history_showed = false;
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);			
			personal_rank_list.setVisibility(View.VISIBLE);
			webview.loadUrl("javascript:visiblePoints(1)");
		}				
		else
		{
			// Otherwise the screen closes, returning RESULT_OK only if the trip was ended here.
			if (CarStateChanged == true)
			{
				Intent intent = new Intent();	     
				setResult(Activity.RESULT_OK, intent);			
			}
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
        super.onActivityResult(requestCode, resultCode, data);
        // The picture screen returns "BitMapUri"; the request code is not checked, and a missing
        // or empty URI changes nothing.
        if (resultCode == RESULT_OK && data != null) {        	
        	String BitMapUriString = data.getStringExtra("BitMapUri");
        	if (BitMapUriString != null)
        	{
        		if (data.getStringExtra("BitMapUri").length() > 0)
            	{                                             
                	Uri photoUri = Uri.parse(data.getStringExtra("BitMapUri"));
                	ContentResolver cr = this.getContentResolver();
      				try
                  	{
      					// Decoding comes first so the upload below sends the new image; a file
      					// that cannot be opened leaves the old photo and the saved URI unchanged.
      					photoBitmap = BitmapFactory.decodeStream(cr
                            .openInputStream(photoUri));                      
      					// A picked file that does not decode as an image is treated as not found.
      					if (photoBitmap == null) throw new FileNotFoundException(photoUri.toString());
                      
	      				if (photoBitmap.getWidth() > photoBitmap.getHeight())
	      				{
	      					ScalePic(photoBitmap,height);
	      				}
	      				else
	      				{
	      					ScalePic(photoBitmap,width);
	      				}
      				
	      				if (Local == 1 || Local == 2)
						{
							CarLogBackupThread.saveSdCard("trip_image", photoUri.toString(), false, Integer.parseInt(Trip_ID));
						}
	      				if (Local == 0 || Local == 2)
						{
		      				syncTripType(TripPhotoUpload);
						}
	      				
	      				hasPhotoBitmap = true;
                    }
      				catch (FileNotFoundException e)
                    {                                         
                    }
            	}
        	}
        }
    }

	// Only shrinks: an image wider than the limit is scaled to that width, keeping its ratio, e.g.
	// 4000×3000 with a 1920 limit becomes 1920×1440; narrower images are shown as they are. Both
	// photo views get the same bitmap.
	private void ScalePic(Bitmap bitmap,int phone){
		
		ImageView preview_show = (ImageView) findViewById(R.id.preview_show);
		preview_show.setVisibility(View.VISIBLE);
		ImageView imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
			
		float mScale = 1;
		
			if(bitmap.getWidth()>phone){
			
			mScale = (float)phone/(float)bitmap.getWidth();  
			Matrix mMat = new Matrix() ;
			mMat.setScale(mScale,mScale);
			Bitmap mScaleBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),mMat,false);
			preview_show.setImageBitmap(mScaleBitmap);   
			imagePhoto.setImageBitmap(mScaleBitmap);
			
		}else{
			preview_show.setImageBitmap(bitmap);  
			imagePhoto.setImageBitmap(bitmap);
		}		
	}

	@SuppressLint("ClickableViewAccessibility")
	public void buttonEventInit(){		
		final ImageView option_set = (ImageView) findViewById(R.id.option_set);
		option_set.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View arg0) {
				PopupMenu popupMenu = new PopupMenu(context,arg0);
				popupMenu.setOnMenuItemClickListener(CarTripShow.this);
				popupMenu.inflate(R.menu.car_trip_show_popmenu);
				// A finished trip hides only "end"; a running one hides rank, report, delete and
				// e-mail.
				if (!trip_running.equals("1")){
					popupMenu.getMenu().findItem(R.id.item_end).setVisible(false);
					}else{					
					popupMenu.getMenu().findItem(R.id.item_rank).setVisible(false);
					popupMenu.getMenu().findItem(R.id.item_score).setVisible(false);
					popupMenu.getMenu().findItem(R.id.item_delete).setVisible(false);
					popupMenu.getMenu().findItem(R.id.item_email).setVisible(false);
					}
				popupMenu.show();
			}
		});

		TextView take_photo_album = (TextView) findViewById(R.id.take_photo_album);
		take_photo_album.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuSelPhoto);
				Bundle bundle 		= new Bundle();
				// Album sends PhotoType 99 and camera 66; the picture screen decides what each
				// means. Its result arrives in onActivityResult.
				bundle.putInt("PhotoType", 99);
				Intent intentLayout = new Intent();
				intentLayout.setClass(CarTripShow.this,TakePicture.class);
				intentLayout.putExtras(bundle);
				startActivityForResult(intentLayout, 1);
			}
		});
		TextView take_photo_manual = (TextView) findViewById(R.id.take_photo_manual);
		take_photo_manual.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuSelPhoto);
				Bundle bundle 		= new Bundle();
				bundle.putInt("PhotoType", 66);
				Intent intentLayout = new Intent();
				intentLayout.setClass(CarTripShow.this,TakePicture.class);
				intentLayout.putExtras(bundle);
				startActivityForResult(intentLayout, 1);
			}
		});
		ImageView imagePhoto =(ImageView) findViewById(R.id.imagePhoto);
		imagePhoto.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuSelPhoto);
			}
		});
		final ImageView personal_close =(ImageView) findViewById(R.id.personal_close);
		personal_close.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				CheckSelectFBUserShowed();
			}
		});

		final Button mark_confirm = (Button) findViewById(R.id.mark_confirm);
		mark_confirm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				EditText txtEdit = (EditText)findViewById(R.id.txtEdit);
				TextView txtEditTxt = (TextView)findViewById(R.id.txtEditTxt);
				// The first tap opens the edit box with the keyboard; the second copies its text
				// to the label, hides the keyboard and saves or syncs the remark.
				if (!mark_confirm_toggle){
					((Button)v).setText("確認");
					txtEdit.setVisibility(View.VISIBLE);
					txtEditTxt.setVisibility(View.GONE);
					txtEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtEdit, InputMethodManager.SHOW_IMPLICIT);
				}else{
					txtEdit.setVisibility(View.GONE);
					txtEditTxt.setText(txtEdit.getText().toString());
					txtEditTxt.setVisibility(View.VISIBLE);
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(txtEdit.getWindowToken(), 0);
					((Button)v).setText("編輯");

					if (Local ==1 || Local ==2){
						CarLogBackupThread.saveSdCard("trip_remark",txtEdit.getText().toString(), false ,Integer.parseInt(Trip_ID));
						}
					if (Local == 0 || Local == 2){
						syncTripType(TripRemark);
						}
				}
				// Flips the edit state on every tap, whichever branch ran.
				mark_confirm_toggle = !mark_confirm_toggle ? true:false;
			}
		});
		
		final ImageView imageWeatherState =(ImageView) findViewById(R.id.imageWeatherState);
		imageWeatherState.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherUnknow =(ImageView) findViewById(R.id.imageWeatherUnknow);
		imageWeatherUnknow.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				// Each weather option stores its code (the second argument 1 selects weather),
				// shows the matching image and closes the panel.
				changeRoadAndWeatherState(0, 1);
				imageWeatherState.setImageResource(R.drawable.weather_unknow);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherCloudSmallRain =(ImageView) findViewById(R.id.imageWeatherCloudSmallRain);
		imageWeatherCloudSmallRain.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(7, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_small_rain);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherSun =(ImageView) findViewById(R.id.imageWeatherSun);
		imageWeatherSun.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(1, 1);
				imageWeatherState.setImageResource(R.drawable.weather_sun);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherBadSun =(ImageView) findViewById(R.id.imageWeatherBadSun);
		imageWeatherBadSun.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(2, 1);
				imageWeatherState.setImageResource(R.drawable.weather_bad_sun);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherCloudLaund =(ImageView) findViewById(R.id.imageWeatherCloudLaund);
		imageWeatherCloudLaund.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(4, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_laund);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherCloudRain =(ImageView) findViewById(R.id.imageWeatherCloudRain);
		imageWeatherCloudRain.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(6, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_rain);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherClouds =(ImageView) findViewById(R.id.imageWeatherClouds);
		imageWeatherClouds.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(3, 1);
				imageWeatherState.setImageResource(R.drawable.weather_clouds);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		ImageView imageWeatherSunRainy =(ImageView) findViewById(R.id.imageWeatherSunRainy);
		imageWeatherSunRainy.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(5, 1);
				imageWeatherState.setImageResource(R.drawable.weather_sun_rainy);
				toggleSelContent(TypeMenuSelWeather);
			}
		});
		
		final ImageView imageRoadState =(ImageView) findViewById(R.id.imageRoadState);
		imageRoadState.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuSelRoad);
			}
		});
		ImageView imageRoadStateUnknow =(ImageView) findViewById(R.id.imageRoadStateUnknow);
		imageRoadStateUnknow.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				// Each road option stores its code (second argument 0), resets the other options
				// to their plain images, marks the chosen one accepted and closes the panel.
				changeRoadAndWeatherState(0, 0);
				((ImageView)findViewById(R.id.imageRoadState)).setImageResource(R.drawable.traffic_unknow);
				((ImageView)findViewById(R.id.imageRoadStateRed)).setImageResource(R.drawable.traffic_red);
				ImageView imageRoadStateNormal = (ImageView)findViewById(R.id.imageRoadStateNormal);
				imageRoadStateNormal.setImageResource(R.drawable.traffic_normal);
				ImageView imageRoadStateGreen = (ImageView)findViewById(R.id.imageRoadStateGreen);
				imageRoadStateGreen.setImageResource(R.drawable.traffic_green);
				toggleSelContent(TypeMenuSelRoad);
			}
		});
		ImageView imageRoadStateGreen =(ImageView) findViewById(R.id.imageRoadStateGreen);
		imageRoadStateGreen.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(1, 0);
				((ImageView)findViewById(R.id.imageRoadState)).setImageResource(R.drawable.traffic_green);
				((ImageView)findViewById(R.id.imageRoadStateRed)).setImageResource(R.drawable.traffic_red);
				((ImageView)findViewById(R.id.imageRoadStateNormal)).setImageResource(R.drawable.traffic_normal);				
				((ImageView)v).setImageResource(R.drawable.traffic_green_accept);
				toggleSelContent(TypeMenuSelRoad);
			}
		});
		ImageView imageRoadStateNormal =(ImageView) findViewById(R.id.imageRoadStateNormal);
		imageRoadStateNormal.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(2, 0);
				((ImageView)findViewById(R.id.imageRoadState)).setImageResource(R.drawable.traffic_normal);
				((ImageView)findViewById(R.id.imageRoadStateRed)).setImageResource(R.drawable.traffic_red);
				((ImageView)findViewById(R.id.imageRoadStateGreen)).setImageResource(R.drawable.traffic_green);				
				((ImageView)v).setImageResource(R.drawable.traffic_normal_accept);
				toggleSelContent(TypeMenuSelRoad);
			}
		});
		ImageView imageRoadStateRed =(ImageView) findViewById(R.id.imageRoadStateRed);
		imageRoadStateRed.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(3, 0);
				((ImageView)findViewById(R.id.imageRoadState)).setImageResource(R.drawable.traffic_red);
				((ImageView)findViewById(R.id.imageRoadStateNormal)).setImageResource(R.drawable.traffic_normal);
				((ImageView)findViewById(R.id.imageRoadStateGreen)).setImageResource(R.drawable.traffic_green);				
				((ImageView)v).setImageResource(R.drawable.traffic_red_accept);
				toggleSelContent(TypeMenuSelRoad);
			}
		});
			
		ImageView Back =(ImageView) findViewById(R.id.Back);
		Back.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				backFunction();
			}
		});
		ImageView calendar_p =(ImageView) findViewById(R.id.calendar_p);
		calendar_p.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				backFunction();
			}
		});

		TextView txtTurnRight =(TextView) findViewById(R.id.txtTurnRight);
		txtTurnRight.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				final LinearLayout car_trip_show_one_data_list = (LinearLayout) findViewById(R.id.car_trip_show_one_data_list);
				final LinearLayout car_trip_show_two_data_list = (LinearLayout) findViewById(R.id.car_trip_show_two_data_list);

				// Slides one summary list out and the other in over one second; fillAfter keeps
				// the moved list where it ended, as neither list is set to GONE here.
				if (TurnRightLeftOn == 0){
					TurnRightLeftOn =1;
					TranslateAnimation ta = new TranslateAnimation(0, width, 0, 0);  
					ta.setDuration(1000);  
					ta.setFillAfter(true); 
					car_trip_show_one_data_list.startAnimation(ta);
					
					car_trip_show_two_data_list.setVisibility(View.VISIBLE);
					TranslateAnimation ta2 = new TranslateAnimation(-1*width,0, 0,0);  
					ta2.setDuration(1000);  
					ta2.setFillAfter(true);  
					car_trip_show_two_data_list.startAnimation(ta2);
				}else if (TurnRightLeftOn == 1){
					TurnRightLeftOn =0;
					TranslateAnimation ta = new TranslateAnimation(0,-1*width,0, 0);  
					ta.setDuration(1000);  
					ta.setFillAfter(true); 
					car_trip_show_two_data_list.startAnimation(ta);
					
					TranslateAnimation ta2 = new TranslateAnimation(1*width,0, 0,0);  
					ta2.setDuration(1000);  
					ta2.setFillAfter(true);  
					car_trip_show_one_data_list.startAnimation(ta2);
					}
			}
		});

		final RelativeLayout webViewLayoutClick = (RelativeLayout)findViewById(R.id.webViewLayoutClick);
		webViewLayoutClick.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
			    // Opens the chart view only when the friend picker was not open; if it was, the
			    // tap just closes it.
			    if(!CheckSelectFBUserShowed()){
			    	RelativeLayout car_trip_show_below_data = 	(RelativeLayout)findViewById(R.id.car_trip_show_below_data);
					car_trip_show_below_data.setVisibility(View.GONE);			
					RelativeLayout carhistoryrecode_main = 		(RelativeLayout)findViewById(R.id.carhistoryrecode_main);
					carhistoryrecode_main.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					LinearLayout car_value_sec = (LinearLayout)findViewById(R.id.car_value_sec);
					car_value_sec.setVisibility(View.VISIBLE);
					TextView webViewDistance = (TextView)findViewById(R.id.webViewDistance);
					// Shows the distance up to the last touched time, not the trip total.
					webViewDistance.setText(new DecimalFormat("#,##0.0").format(trip_value_distance));
					car_history_showed =true;
					RelativeLayout.LayoutParams webViewDistancelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					webViewDistancelayout.setMargins(width/3, (int)(10*screenInches), 0, 0);
					webViewDistance.setLayoutParams(webViewDistancelayout);								
					LinearLayout personal_rank_list = (LinearLayout)findViewById(R.id.personal_rank_list);
					personal_rank_list.setVisibility(View.GONE);							
					webview.loadUrl("javascript:visiblePoints(0)");
			    	}
			}
		});
		
		ToggleButton editllayout_datatype =(ToggleButton) findViewById(R.id.editllayout_datatype);
		editllayout_datatype.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(TypeMenuLookData);
			}
		});
		RelativeLayout select_layout_mask =(RelativeLayout) findViewById(R.id.select_layout_mask);
		select_layout_mask.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(-1);
			}
		});
		// Sends the open panel's own kind back, which closes it along the applying branch of
		// toggleSelContent.
		Button select_confirm = (Button) findViewById(R.id.select_confirm);
		select_confirm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(toggleSelContentIndex);			
			}
		});
		// The three time-unit buttons are kept exclusive by radioSelect; the choice takes effect
		// when the panel is closed.
		RadioButton rb1= (RadioButton) findViewById(R.id.radio1);
		rb1.setOnClickListener(new RadioButton.OnClickListener(){
			public void onClick(View arg0) {
				radioSelect(1);				
			}			
		});		
		RadioButton rb2= (RadioButton) findViewById(R.id.radio2);
		rb2.setOnClickListener(new RadioButton.OnClickListener(){
			public void onClick(View arg0) {
				radioSelect(2);	
			}			
		});		
		RadioButton rb3= (RadioButton) findViewById(R.id.radio3);
		rb3.setOnClickListener(new RadioButton.OnClickListener(){
			public void onClick(View arg0) {
				radioSelect(3);	
			}			
		});
		RadioButton combine_chart = (RadioButton) findViewById(R.id.combine_chart);
		combine_chart.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked){chartType=1;}	
			}
		});	
		RadioButton deset_chart = (RadioButton) findViewById(R.id.deset_chart);
		deset_chart.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked){chartType=0;}	
			}
		});
		
		// The check boxes only enable or disable the chart-type buttons here; runDataEnable
		// changes when the panel is closed.
		CheckBox ck1 = (CheckBox) findViewById(R.id.check1);
		ck1.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View arg0) {
				setChartTypeEnable();
			}
		});
		CheckBox ck2 = (CheckBox) findViewById(R.id.check2);
		ck2.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View arg0) {
				setChartTypeEnable();
			}
		});
		CheckBox ck3 = (CheckBox) findViewById(R.id.check3);
		ck3.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View arg0) {
				setChartTypeEnable();
			}
		});
		CheckBox ck4 = (CheckBox) findViewById(R.id.check4);
		ck4.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View arg0) {
				setChartTypeEnable();
			}
		});
		CheckBox ck5 = (CheckBox) findViewById(R.id.check5);
		ck5.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View arg0) {
				setChartTypeEnable();
			}
		});						
	}

    // strCount starts at 1, so above 2 means at least two series are checked; one box gives 2 and
    // greys out the chart-type choice, which only matters with several series.
    public void setChartTypeEnable()//依據選定 AB 圖按鈕
    {
    	CheckBox ck1 = (CheckBox) findViewById(R.id.check1);
    	CheckBox ck2 = (CheckBox) findViewById(R.id.check2);
    	CheckBox ck3 = (CheckBox) findViewById(R.id.check3);
    	CheckBox ck4 = (CheckBox) findViewById(R.id.check4);
    	CheckBox ck5 = (CheckBox) findViewById(R.id.check5);
    	
    	int strCount = 1;
    	
    	if (ck1.isChecked() == true) {
            strCount += 1;
        }

        if (ck2.isChecked() == true) {
        	strCount += 1;
        }

        if (ck3.isChecked() == true) {
        	strCount += 1;
        }

        if (ck4.isChecked() == true) {
        	strCount += 1;
        }

        if (ck5.isChecked() == true) {
        	strCount += 1;
        }
        
        RadioButton combine_chart = (RadioButton) findViewById(R.id.combine_chart);
        RadioButton deset_chart = (RadioButton) findViewById(R.id.deset_chart);
        
        if(strCount > 2){
        	combine_chart.setEnabled(true);
        	deset_chart.setEnabled(true);
        }else{
	    	combine_chart.setEnabled(false);
	    	deset_chart.setEnabled(false);
        }
    }

    // syncWoW 0 stores a road code and 1 a weather code, saving it locally in modes 1 and 2; the
    // server update in modes 0 and 2 sends both codes.
    public void changeRoadAndWeatherState(int num,int syncWoW){
    	if(syncWoW == 0){
    		RoadState = num;
    		if(Local == 1 || Local == 2){//同步到SD卡
    			CarLogBackupThread.saveSdCard("trip_road_state", String.valueOf(num), false, Integer.parseInt(Trip_ID));//save data to SD card
    		}
    	}
    	else if(syncWoW == 1){
    		WeatherState = num;
    		if(Local == 1 || Local == 2){//同步到SD卡
    			CarLogBackupThread.saveSdCard("trip_weather_state", String.valueOf(num), false, Integer.parseInt(Trip_ID));//save data to SD card
    		}
    	}
    	
    	if(Local ==0 || Local == 2){//同步到雲端
    		syncTripType(TripWeatherAndRoad);
    	}
    	
    	
    }

    // Unchecks the button named by timeunit_index, checks the new one and remembers it; kerInv is
    // set only when the data panel closes.
    public void radioSelect(int which){

        RadioButton rb1 = (RadioButton) findViewById(R.id.radio1);
        RadioButton rb2 = (RadioButton) findViewById(R.id.radio2);
        RadioButton rb3 = (RadioButton) findViewById(R.id.radio3);

        switch (timeunit_index) {
        case 1:
        	rb1.setChecked(false);
            break;
        case 2:
        	rb2.setChecked(false);
            break;
        case 3:
        	rb3.setChecked(false);
            break;
        }
        
        switch (which) {
        case 1:
        	rb1.setChecked(true);
            break;
        case 2:
        	rb2.setChecked(true);
            break;
        case 3:
        	rb3.setChecked(true);
            break;
        }
        
        
        timeunit_index = which;
    }

    // When the panel is closed, it opens and shows the section for selVisible. When open, it
    // closes; if the argument was TypeMenuLookData, the check boxes become runDataEnable, kerInv
    // is set from the time unit and the chart is redrawn.
    public void toggleSelContent(int selVisible){
    	// Stored before the branch, so the closing call's own argument decides whether the
    	// selection is applied; -1 from the mask or back key closes without redrawing.
    	toggleSelContentIndex = selVisible;
    	
    	RelativeLayout select_layout = (RelativeLayout) findViewById(R.id.select_layout);
    	RelativeLayout select_layout_mask = (RelativeLayout) findViewById(R.id.select_layout_mask);
    	ToggleButton editllayout_datatype = (ToggleButton) findViewById(R.id.editllayout_datatype);
    	
    	if (frameLayout_selected_visible == false) {
    		
    		select_layout.setVisibility(View.VISIBLE);
        	select_layout_mask.setVisibility(View.VISIBLE);
        	
    		LinearLayout select_check_layout = (LinearLayout) findViewById(R.id.select_check_layout);
    		LinearLayout select_road_state_layout = (LinearLayout) findViewById(R.id.select_road_state_layout);
    		LinearLayout select_weather_state_layout = (LinearLayout) findViewById(R.id.select_weather_state_layout);
    		LinearLayout select_weather_state_layout2 = (LinearLayout) findViewById(R.id.select_weather_state_layout2);
    		LinearLayout select_weather_state_layout3 = (LinearLayout) findViewById(R.id.select_weather_state_layout3);
    		LinearLayout select_take_photo_layout = (LinearLayout) findViewById(R.id.select_take_photo_layout);
    		
        	TextView select_text = (TextView) findViewById(R.id.select_text);
        	Button select_confirm = (Button) findViewById(R.id.select_confirm);
        	
        	
        
        	if(selVisible == TypeMenuLookData){
        		select_check_layout.setVisibility(View.VISIBLE);
        		select_road_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout2.setVisibility(View.GONE);
        		select_weather_state_layout3.setVisibility(View.GONE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_confirm.setVisibility(View.VISIBLE);
        		select_text.setText("請選擇要觀察的資料");
        	}else if(selVisible == TypeMenuSelRoad){
        		select_confirm.setVisibility(View.GONE);
        		select_check_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout2.setVisibility(View.GONE);
        		select_weather_state_layout3.setVisibility(View.GONE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_road_state_layout.setVisibility(View.VISIBLE);
        		select_text.setText("請選擇路況");
        		
        	}else if(selVisible == TypeMenuSelWeather){
        		
        		select_confirm.setVisibility(View.GONE);
        		select_check_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.VISIBLE);
        		select_weather_state_layout2.setVisibility(View.VISIBLE);
        		select_weather_state_layout3.setVisibility(View.VISIBLE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_road_state_layout.setVisibility(View.GONE);
        		select_text.setText("請選擇天氣");
        		
        	}else if(selVisible == TypeMenuSelPhoto){
        		select_confirm.setVisibility(View.GONE);
        		select_check_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout2.setVisibility(View.GONE);
        		select_weather_state_layout3.setVisibility(View.GONE);
        		select_road_state_layout.setVisibility(View.GONE);
        		select_take_photo_layout.setVisibility(View.VISIBLE);
        		select_text.setText("請選擇相片取得方式");
        	}
        	
        	
    	} else {

        	
        	if(toggleSelContentIndex == TypeMenuLookData){
        		
        		CheckBox ck1 = (CheckBox) findViewById(R.id.check1);
            	CheckBox ck2 = (CheckBox) findViewById(R.id.check2);
            	CheckBox ck3 = (CheckBox) findViewById(R.id.check3);
            	CheckBox ck4 = (CheckBox) findViewById(R.id.check4);
            	CheckBox ck5 = (CheckBox) findViewById(R.id.check5);
            	

        		for(int rdi=0;rdi<runDataNum;rdi++){
        			runDataEnable[rdi] = false;
        		}
        		
        		int strCount = 1;
            	
            	if (ck1.isChecked() == true) {
                    strCount += 1;
                    runDataEnable[0] = true;
                }

                if (ck2.isChecked() == true) {
                	strCount += 1;
                	runDataEnable[1] = true;
                }

                if (ck3.isChecked() == true) {
                	strCount += 1;
                	runDataEnable[2] = true;
                }

                if (ck4.isChecked() == true) {
                	strCount += 1;
                	runDataEnable[3] = true;
                }

                if (ck5.isChecked() == true) {
                	strCount += 1;
                	runDataEnable[4] = true;
                }
                
                // Count of checked series, kept beside runDataEnable for the label and drawing
                // code.
                runDataEnableSum = strCount - 1;
                
                // Time unit 2 gives 600 s, so each 100 px column covers ten minutes.
                switch (timeunit_index) {
	            case 1:
	            	kerInv = 60;
	                break;
	            case 2:
	            	kerInv = 600;
	                break;
	            case 3:
	            	kerInv = 3600;
	                break;
	            }
                
                
                reDrawView();
        	}

        	select_layout.setVisibility(View.GONE);
        	select_layout_mask.setVisibility(View.GONE);
        	
        }

        // Every call flips the open state, and the toggle button mirrors it.
        frameLayout_selected_visible = !frameLayout_selected_visible;
        editllayout_datatype.setChecked(frameLayout_selected_visible);
    	
    }

    // Reads the stream to its end into memory; a read error is thrown before close is reached.
    public static byte[] readInputStream(InputStream inStream) throws Exception{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        //創建一個Buffer字符串  
        byte[] buffer = new byte[1024];  
        //每次讀取的字符串長度，如果為-1，代表全部讀取完畢  
        int len = 0;  
        //從輸入流把數據讀到buffer裡  
        while( (len=inStream.read(buffer)) != -1 ){  
            //用輸出流寫入buffer裡的數據，中間參數代表從哪個位置開始，len代表讀取的長度  
            outStream.write(buffer, 0, len);  
        }  
        //關閉輸入流  
        inStream.close();  
        //回傳outStream裡的數據  
        return outStream.toByteArray();  
	    } 

    // Does nothing while the share overlay is open. Otherwise it copies the remark, the shown rank
    // rows as {name, rank, value with unit, fb id}, the photo flag, ranking kind and any non-zero
    // road or weather into shareToFB, then shows the overlay.
    public void shareToFBfunc() {
    	
        if(CarTripFBShareSet == null) {
	        EditText txtEdit = (EditText) findViewById(R.id.txtEdit);			
			shareToFB.setMessage(txtEdit.getText().toString());
			
			//將好友排名資料放至shareToFB
			if(sharedFBListPersonalRank.size() > 0){
				ArrayList<String[]> temp_arraylist = new ArrayList<String[]>();
				
				for(int i=0;i<sharedFBListPersonalRank.size();i++){
					String[] each_temp_arraylist = new String[]{
						sharedFBListPersonalRank.get(i).PersonName,
						String.valueOf(sharedFBListPersonalRank.get(i).rank),
						sharedFBListPersonalRank.get(i).PersonData+sharedFBListPersonalRank.get(i).PersonDataTxt,
						sharedFBListPersonalRank.get(i).fb_id    		
			        };
		        	temp_arraylist.add(each_temp_arraylist);
				}
				if(temp_arraylist.size() >0){
					shareToFB.setFriendList(temp_arraylist);
				}
			}
			if(hasPhotoBitmap == true){
				shareToFB.setPicture(true);
			}
			shareToFB.SetRankLevel(rankLevel);
			
			
			if(RoadState != 0)
				shareToFB.SetRoad(RoadState);
			
			if(WeatherState != 0)
				shareToFB.SetWeather(WeatherState);
			
			
	        
	        CarTripFBShareSet = new CarTripFBShareSetting(context,shareToFB,idsn+Cloud_Trip_ID,showView,screenInches);
	        RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
	        car_trip_show_relativelayout.addView(CarTripFBShareSet);
        }
	}

    // Closes and empties the friend picker if it was open and returns true, else false; callers
    // treat true as "this tap or back press is used up".
    boolean CheckSelectFBUserShowed() {
		boolean isShowed = false;
    	if(SelectFBUserContentShowed) {
    		ScrollView scroll_personal_all_users = (ScrollView) findViewById(R.id.scroll_personal_all_users); 
    		scroll_personal_all_users.setVisibility(View.GONE);
    		LinearLayout personal_all_users = (LinearLayout)findViewById(R.id.personal_all_users);
            personal_all_users.removeAllViews();
            SelectFBUserContentShowed = false;
    		isShowed = true;
    	}
    	
		return isShowed;
    }   

    // Parses the GPS log, then merges speed and air-flow samples into fuel rows, and from those
    // gives each GPS point the fuel type that colours its part of the map path.
    public void ComputeDataToLang(String gps){
    	int gLastTime = 0;
    	
    	if (gps != "" && gps != null) {
            //每筆 GPS 資料固定 27 字元
            for (int i = 0; i < (gps.length() / 27); i++) {

                // Each record is 27 characters: latitude whole part 0–2 and fraction 3–10,
                // longitude 11–13 and 14–21, seconds 22–26; "024"+"12345678" reads as 24.12345678.
                // A short tail is ignored.
                if (i * 27 + 27 <= gps.length()) {

                    // A time not above the last kept one is taken as past midnight and shifted by
                    // 86400; the shifted value becomes the new reference, so later times shift as
                    // well.
                    if (Integer.parseInt(gps.substring(i * 27 + 22, i * 27 + 27)) > gLastTime) {
                        gLastTime = Integer.parseInt(gps.substring(i * 27 + 22, i * 27 + 27));

                        String[] temp_array = new String[]{
                                Integer.parseInt(gps.substring(i * 27, i * 27 + 3)) + "." + gps.substring(i * 27 + 3, i * 27 + 11),
                                Integer.parseInt(gps.substring(i * 27 + 11, i * 27 + 14)) + "." + gps.substring(i * 27 + 14, i * 27 + 22),
                                gps.substring(i * 27 + 22, i * 27 + 27)};
                        GpsArray.add(temp_array); 
                    } else {
                        gLastTime = Integer.parseInt(gps.substring(i * 27 + 22, i * 27 + 27)) + 86400;//86400 = one day

                        String[] temp_array = new String[]{
                                Integer.parseInt(gps.substring(i * 27, i * 27 + 3)) + "." + gps.substring(i * 27 + 3, i * 27 + 11),
                                Integer.parseInt(gps.substring(i * 27 + 11, i * 27 + 14)) + "." + gps.substring(i * 27 + 14, i * 27 + 22),
                                Integer.toString(Integer.parseInt(gps.substring(i * 27 + 22, i * 27 + 27)) + 86400)};
                        GpsArray.add(temp_array); 
                    }
                    
                } else {
                    break;
                }
            }
            
        }
    	
    	
        
        // Fuel rows use speed (series 0) and air flow (series 2); with either empty, no rows are
        // made and the map path gets type 0.
        int SpeedArraySize = AllDateSecValueArray.get(0).size();
        int AirFlowArraySize = AllDateSecValueArray.get(2).size();

        ArrayList<int[]> fuelValueArray = new ArrayList<int[]>();



        if (SpeedArraySize > 0 && AirFlowArraySize > 0) {
            
            int i = 0, j = 0, timeSum = 0;
            ArrayList<int[]> fuels = new ArrayList<int[]>();

            while (i < SpeedArraySize && j < AirFlowArraySize) {
                ArrayList<Integer> CounterTime = new ArrayList<Integer>();
                int nowSpeed = AllDateSecValueArray.get(0).get(i)[1];
                int nowSpeedTime = AllDateSecValueArray.get(0).get(i)[0];
                CounterTime.add(nowSpeedTime);
                int nowAirFlow = AllDateSecValueArray.get(2).get(j)[1];
                int nowAirFlowTime = AllDateSecValueArray.get(2).get(j)[0];
                CounterTime.add(nowAirFlowTime);
                int intTag = 0;

                // The row time is the earlier of the two current sample times.
                int nowtime = CounterTime.get(intTag);
                for (int itime = 0; itime < CounterTime.size(); itime++) {
                    if (CounterTime.get(itime) < nowtime && CounterTime.get(itime) >= 0) {
                        nowtime = CounterTime.get(itime);
                    }
                }
                
                int pretime = -1;
                
                // Only a time later than the last row's time makes a new row.
                if(fuelValueArray.size() > 0)
                	pretime = fuelValueArray.get(fuelValueArray.size() - 1)[1];
                
                if (pretime < nowtime) {
                    int RecodeSpeed = -1;
                    int RecodeAirFlow = -1;

                    if (i < SpeedArraySize) {
                        //呼叫 speed 的值
                        if (i > 0 && AllDateSecValueArray.get(0).get(i - 1)[0] < nowtime && nowSpeedTime > nowtime) {
                        	RecodeSpeed = AllDateSecValueArray.get(0).get(i - 1)[1] + (nowtime - AllDateSecValueArray.get(0).get(i - 1)[0])*(nowSpeed - AllDateSecValueArray.get(0).get(i - 1)[1])/(nowSpeedTime - AllDateSecValueArray.get(0).get(i - 1)[0]);                            
                        } else if (nowSpeedTime == nowtime) {
                            RecodeSpeed = nowSpeed;
                            i = i + 1;
                        } else {
                            RecodeSpeed = nowSpeed;
                        }
                    }

                    //呼叫 air flow 的值
                    if (j < AirFlowArraySize) {
                        if (j > 0 && AllDateSecValueArray.get(2).get(j - 1)[0] < nowtime && nowAirFlowTime > nowtime) {
                        	RecodeAirFlow = AllDateSecValueArray.get(2).get(j - 1)[1] + (nowtime - AllDateSecValueArray.get(2).get(j - 1)[0])*(nowAirFlow - AllDateSecValueArray.get(2).get(j - 1)[1])/(nowAirFlowTime - AllDateSecValueArray.get(2).get(j - 1)[0]);  
                        } else if (nowAirFlowTime == nowtime) {
                            RecodeAirFlow = nowAirFlow;
                            j = j + 1;
                        } else {
                            RecodeAirFlow = nowAirFlow;
                        }
                    }

                    float SpSum = 0;
                    timeSum += (nowtime - pretime);
                    int nowFuelType = 0;
                    float nowFuel = 0;
                    float fuel = RecodeAirFlow * 3600 / 10878.0f;
                    
                    
                    // A zero speed empties the averaging window; the row then carries the rounded
                    // air-flow figure as its fuel value.
                    if(RecodeSpeed != 0){
                    	fuels.add(new int[]{RecodeSpeed, RecodeAirFlow, nowtime});
                    }else{
                    	fuels.clear();
                    	timeSum = 0;
                    	nowFuel = (int) (fuel+ 0.5);                    	
                    }
                    

                    // More than 60 s since the previous row also starts the window over.
                    if (nowtime - pretime > 60) {
                        fuels.clear();
                        timeSum = 0;
                    }

                    // After at least 30 s and two window points, time-weighted averages of speed
                    // and air flow give the fuel value. Type 2 is fuel from 1 up to 10 at average
                    // speed up to 40 or above 80; type 1 is fuel of 10 or more at 40 to 80;
                    // otherwise 0.
                    if (timeSum >= 30) {
                        if (fuels.size() > 1) {
                            int fi;

                            float AirSum = 0;
                            for (fi = 1; fi < fuels.size(); fi++) {
                                SpSum += (fuels.get(fi)[2] - fuels.get(fi - 1)[2]) * (float) (fuels.get(fi)[0] + fuels.get(fi - 1)[0]) / 2f;
                                AirSum += (fuels.get(fi)[2] - fuels.get(fi - 1)[2]) * (float) (fuels.get(fi)[1] + fuels.get(fi - 1)[1]) / 2f;
                            }

                            SpSum = SpSum / (fuels.get(fuels.size() - 1)[2] - fuels.get(0)[2]);
                            AirSum = AirSum / (fuels.get(fuels.size() - 1)[2] - fuels.get(0)[2]);
                            
                            float FuSum = AirSum * 3600 / 10878.0f;
                            
                            if (FuSum > 0) {
                                nowFuel = SpSum / FuSum;
                            }
                            if (SpSum > 0 && SpSum <= 40) {
                                
                                if (nowFuel >= 1 && nowFuel < 10) {
                                    nowFuelType = 2;
                                }
                            } else if (SpSum > 40 && SpSum <= 80) {
                                
                                if (nowFuel >= 10 ) {
                                    nowFuelType = 1;
                                }
                            } else if (SpSum > 80) {
                                
                                if (nowFuel >= 1 && nowFuel < 10) {
                                    nowFuelType = 2;
                                }
                            }
                            
                            //修正 fuel 值
                            if(fuelValueArray.size() > 0 && fuelValueArray.get(fuelValueArray.size() - 1)[4] <= 0){
                                    
                            	int temp_i = fuelValueArray.size() - 1;
                            	
	                        	while(temp_i > 0 && fuelValueArray.get(temp_i)[4] <= 0){
	                        		fuelValueArray.get(temp_i)[4] = Math.round(nowFuel);
	                        		
	                        		if(fuelValueArray.get(temp_i)[1] > fuelValueArray.get(temp_i-1)[1] + 60){
		                            		break;
	                        		}
	                        		temp_i--;
	                        	}
                            }
                            
                        }
                    }
                    
                    // Row layout: {type, time, speed, air flow, rounded fuel, average speed}.
                    int[] sval = {nowFuelType, nowtime, RecodeSpeed, RecodeAirFlow, Math.round(nowFuel), (int) SpSum};
                    fuelValueArray.add(sval);
                }

                //計算下一個,並判斷輸入
                int nextSpeedTime, nextAirFlowTime;
                if (i + 1 < SpeedArraySize) {
                    nextSpeedTime = AllDateSecValueArray.get(0).get(i + 1)[0];
                } else {
                    nextSpeedTime = nowSpeedTime;
                }

                if (j + 1 < AirFlowArraySize) {
                    nextAirFlowTime = AllDateSecValueArray.get(2).get(j + 1)[0];
                } else {
                    nextAirFlowTime = nowAirFlowTime;
                }

                // A row above has already moved past the samples at its time. Only a time that
                // gave no row advances here: the stream whose next sample comes earlier, ties
                // advance speed. At the end of a series, its own current time is used as its next
                // time.
                if (pretime >= nowtime) {
                    if (nextSpeedTime <= nextAirFlowTime) {
                        i++;
                    } else {
                        j++;
                    }
                }
            }
        }
        
        if(fuelValueArray.size() > 0){
        	// Seconds between the first and last fuel row.
        	logDurationTime = fuelValueArray.get(fuelValueArray.size() - 1)[1] - fuelValueArray.get(0)[1];
        }
        
        ArrayList<String[]> MapValueArray = new ArrayList<String[]>();
        if(fuelValueArray.size() > 0 && GpsArray.size() > 0){
        	int Fuel_Index = 0;
        	
			for (int i = 0; i < GpsArray.size(); i++) {
				
				// Each GPS point takes the type of the first fuel row at or after its time; points
				// later than every fuel row are left out of the path.
				while(Fuel_Index < fuelValueArray.size() && fuelValueArray.get(Fuel_Index)[1] < Integer.parseInt(GpsArray.get(i)[2]) ){
					Fuel_Index++;
				}
				
				if(Fuel_Index < fuelValueArray.size()){
					String[] temp_MapValueArray = new String[]{GpsArray.get(i)[0],GpsArray.get(i)[1],GpsArray.get(i)[2],String.valueOf(fuelValueArray.get(Fuel_Index)[0])};
					MapValueArray.add(temp_MapValueArray); 
				}
			}
			MapPathArray = MapValueArray;
        }else{
        	// Without fuel rows every GPS point gets type 0; with no GPS points MapPathArray keeps
        	// its previous content.
        	if(GpsArray.size() > 0){
        		for(int i=0; i<GpsArray.size();i++){
        			String temp_MapValueArray[] = new String[]{GpsArray.get(i)[0],GpsArray.get(i)[1],GpsArray.get(i)[2],"0"};
        			MapValueArray.add(temp_MapValueArray);
        		}
        		MapPathArray = MapValueArray;
        	}        	
        }
    }

	public void downloadCarData()
	{
		// Clears the old chart before loading: views are removed first, then their bitmaps
		// recycled, then labels, series data and the drawing flag reset.
		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		cardiagnosis_rrlayout.removeAllViews();
		for(int i = 0;i<bitmapArray.size();i++)
		{
			for(int j =0;j<bitmapArray.get(i).length;j++)
			{

				bitmapArray.get(i)[j].recycle();
				System.gc();
			}

		}
		bitmapArray.clear();


		RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
		for(int i=0;i<textviewArray.size();i++)
		{
			relativePaintView.removeView((View)textviewArray.get(i));
		}
		textviewArray.clear();
		firstComputeOver = false;
		for(int i =0;i<runDataNum;i++)
		{
			if(AllDateSecValueArray.get(i)!=null)
				AllDateSecValueArray.get(i).clear();
		}
		this.loadingnow = true;
		DataLength = 0;
		loadingProgressDialog();


	}

	// Runs the load in an AsyncTask behind a progress dialog that the back key cannot close; its
	// cancel button cancels the dialog, whose cancel listener cancels the task.
	public void loadingProgressDialog()
	{

		task  = new AsyncTask<String, Void, String>(){

			// Cleared on cancel so doInBackground does not post DrawDataLines for an abandoned
			// load.
			private boolean running=true;


			@Override
			protected void onPreExecute() {
				// onPreExecute方法用于在执行后台任务前做一些UI操作
				progressD = new ProgressDialog(context);
				progressD.setTitle("接收資料中...");
				progressD.setMessage("請稍後.");
				progressD.setCancelable(false);//按下返回鈕無效


				progressD.setButton(ProgressDialog.BUTTON_NEGATIVE,"取消",
						new android.content.DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which)
							{
								running=false;
								dialog.cancel();
								if(progressD!=null)
									progressD.dismiss();
							}
						});
				progressD.setOnCancelListener(new android.content.DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						running =false;
						task.cancel(true);
						if(progressD!=null)
							progressD.dismiss();
						reArrangement(false);///close
					}

				});
				progressD.setIndeterminate(true);
				progressD.show();


			}

			@Override
			protected void onCancelled() {

				if(running)
				{
					running=false;
				}
				if(progressD!=null)
					progressD.dismiss();

			}


			@Override
			protected String doInBackground(String... arg0) {

				// Server mode posts the trip key to lookCarLog, gunzips the reply and parses it.
				// RC "0" returns "2"; RC "1" sends SetTripState, fills the series, computes fuel
				// and parses the GPS log.
				if(Local == 0)
				{
					String tempStr = null;
					String path = GlobalVariable.serverUrl+":8080/Car_diago_Web2/lookCarLog";
					boolean connect = true;
					try{
						HttpPost httpRequest = new HttpPost(path);
						List<NameValuePair> keyAndCode = new ArrayList<NameValuePair>();
						keyAndCode.add(new BasicNameValuePair("key",idsn+Cloud_Trip_ID));
						httpRequest.setEntity(new UrlEncodedFormEntity(keyAndCode, "UTF-8"));

						HttpResponse code_res = new DefaultHttpClient().execute(httpRequest);

						if(code_res.getStatusLine().getStatusCode()!=200)
						{
							return null;
						}
						else
						{
							String CompressedFromServer = EntityUtils.toString(code_res.getEntity(),"utf-8");
							String DetailFromServer = CarTripShow.uncompress(CompressedFromServer);
							JSONObject main_object = new JSONObject(DetailFromServer);

							String str_RC = main_object.get("RC").toString();   //回傳結果


							if(str_RC.equals("0"))
							{
								connect = false;
							}
							else if (str_RC.equals("1"))
							{

								String road_info_txt = main_object.getString(
										"trip_road_state").toString();
								String weather_info_txt = main_object.getString(
										"trip_weather_state").toString();
								String str_Tripremark = main_object
										.getString("trip_remark").toString();
								String str_tripFBShared = main_object
										.getString("trip_fbshared").toString();
								String path_strs = main_object
										.getString("trip_image").toString();
								Message mes = new Message();
								mes.what = CarTripShow.SetTripState;
								// Order matters to the SetTripState handler: road, weather,
								// remark, fbshared, image.
								mes.obj = new String[] { road_info_txt,weather_info_txt, str_Tripremark,str_tripFBShared,path_strs};
								showView.sendMessage(mes);


								// jsonToView returning false leaves connect as it was and skips
								// fuelToView2.
								if(jsonToView(main_object))
								{
									fuelToView2();
									connect = true;
								}

								ComputeDataToLang(main_object.getString("gpslog").toString());
							}
							if(connect == false)
								return "2";//網路異常

						}
					}
					catch(Exception e)
					{
						// Any exception returns null, which onPostExecute reports as a network
						// failure.
						return tempStr;
					}


					// After posting DrawDataLines the thread waits in 3.5 s sleeps until
					// computeHandler sets firstComputeOver, so onPostExecute runs after the
					// bitmaps exist.
					if(running)
					{
						Message mes = new Message();//開始執行取得資料任務
						mes.what = DrawDataLines;
						showView.sendMessage(mes);

						while(firstComputeOver == false)
						{
							try {
								Thread.sleep(3500L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						return "1";//成功取得資料


					}
				}
				else
				{

					JSONObject main_object;
					try {
						// Local mode builds a JSON object with the same log keys as the server
						// reply, so jsonToView handles both sources the same way.
						main_object = new JSONObject();
						main_object.put("speedlog", CarLogBackupThread.loadSdCard("speedLog",Integer.parseInt(Trip_ID)));//打開檔案給Trip_ID
						main_object.put("maflog", CarLogBackupThread.loadSdCard("mafLog",Integer.parseInt(Trip_ID)));
						main_object.put("rpmlog", CarLogBackupThread.loadSdCard("rpmLog",Integer.parseInt(Trip_ID)));
						main_object.put("tmplog", CarLogBackupThread.loadSdCard("tmpLog",Integer.parseInt(Trip_ID)));


						// A missing or unreadable log returns "0", which onPostExecute leaves
						// without a message.
						if(jsonToView(main_object))
							fuelToView2();
						else
							return "0";
						ComputeDataToLang(CarLogBackupThread.loadSdCard("gpsLog",Integer.parseInt(Trip_ID)));
						if(running)
						{
							Message mes = new Message();
							mes.what = DrawDataLines;//開始執行取得資料任務
							showView.sendMessage(mes);


							while(firstComputeOver == false)
							{
								try {
									Thread.sleep(3500L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							return "1";//成功取得資料

						}
					} catch (JSONException e) {
						e.printStackTrace();
						return "0";//資料不存在

					}
				}


				return null;
			}

			@Override
			protected void onPostExecute(String result) {// doInBackground在背景進行時在 onPostExecute更新畫面


				if(progressD!=null)
					progressD.dismiss();
				RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
				int PaintW=width/10*9;//一個畫布的長寬
				int PaintH=(int) (height*0.48F);
				// null or "2" closes loading, puts an error label in the chart area and shows the
				// dialog; "1" places the axis labels.
				if(result == null || result.equals("2"))//連接失敗
				{
					reArrangement(false);///close
					//error in network;
					TextView tv = new TextView(context);
					tv.setTextSize(30*screenInches);
					tv.setTextColor(Color.rgb(24, 54, 98));
					RelativeLayout.LayoutParams tvlayout = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					tvlayout.setMargins(0, (int) (PaintH/2-39*screenInches), 0, 0);
					tv.setWidth(PaintW);
					tv.setLayoutParams(tvlayout);
					tv.setText("網路異常，請檢察。");
					tv.setGravity(Gravity.CENTER);
					textviewArray.add(tv);
					relativePaintView.addView(tv);
					unconnectedDialog.sendEmptyMessage(0);
				}
				else if(result.equals("1"))
				{
					clearHintText();
				}



			}
		};
		task.execute();

	}

	public void reArrangement(boolean reOrOver)
	{
		// Records whether a load or redraw is in progress in loadingnow.
		if(reOrOver == false)
		{
			loadingnow = false;
		}
		else
		{
			loadingnow = true;
		}

	}

	// Pairs speed and air-flow samples less than 60 s apart, averages the last eight pairs, caps
	// the economy at 40 and stores it in hundredths in series 4. Speed 60 with air flow 10 gives
	// 36000 / 10878 ≈ 3.31 and 60 / 3.31 ≈ 18.1 km/l. It sets the best-fuel text directly, so it
	// belongs on the UI thread.
	public boolean fuelToView()
	{
		int BestFuel=0;
		AllDateSecValueArray.get(4).clear();
		if(AllDateSecValueArray.get(0).size()>0 && AllDateSecValueArray.get(2).size()>0)
		{
			int i=0,j=0;
			int nowSpeedTime,nowAirFlowTime,nowSpeed,nowAirFlow;
			int pretime;
			ArrayList<Float[]> AvergeFuel = new ArrayList<Float[]>();
			while (i<AllDateSecValueArray.get(0).size()&&j<AllDateSecValueArray.get(2).size())
			{
				nowSpeed=AllDateSecValueArray.get(0).get(i)[1];
				nowSpeedTime=AllDateSecValueArray.get(0).get(i)[0];
				nowAirFlow=AllDateSecValueArray.get(2).get(j)[1];
				nowAirFlowTime=AllDateSecValueArray.get(2).get(j)[0];
				if(Math.abs(nowSpeedTime-nowAirFlowTime)<60)
				{
					int nowtime = (nowSpeedTime>nowAirFlowTime)?nowSpeedTime:nowAirFlowTime;
					float nowFuel;
					pretime=-1;
					if(AllDateSecValueArray.get(4).size()>0)
					{
						pretime= AllDateSecValueArray.get(4).get(AllDateSecValueArray.get(4).size()-1)[0];
					}
					if(pretime<nowtime)
					{
						AvergeFuel.add(new Float[]{(float) nowSpeed,(float) nowAirFlow});
						// More than seven entries means eight; the oldest is dropped after each
						// value, keeping a sliding window.
						if(AvergeFuel.size()>7)
						{
							float avSpeed=0,avAirFlow=0;
							for(int ai =0;ai<AvergeFuel.size();ai++)
							{
								avSpeed=avSpeed+AvergeFuel.get(ai)[0];
								avAirFlow=avAirFlow+AvergeFuel.get(ai)[1];
							}
							avSpeed=avSpeed/AvergeFuel.size();
							avAirFlow=avAirFlow/AvergeFuel.size();
							float fuel=3600f* (avAirFlow) /10878f;
							nowFuel=10;
							if(fuel>0)
								nowFuel=avSpeed/fuel;

							if (nowFuel>40)
								nowFuel=40;
							int[] fuelEntry={nowtime,(int) (nowFuel*100)};
							BestFuel=(nowFuel>BestFuel)?(int)nowFuel:BestFuel;
							AllDateSecValueArray.get(4).add(fuelEntry);
							AvergeFuel.remove(0);
						}
					}

				}
				int nextSpeedTime,nextAirFlowTime;
				nextSpeedTime=(i+1<AllDateSecValueArray.get(0).size())?AllDateSecValueArray.get(0).get(i+1)[0]:nowSpeedTime;
				nextAirFlowTime=(j+1<AllDateSecValueArray.get(2).size())?AllDateSecValueArray.get(2).get(j+1)[0]:nowSpeedTime;
				// Advances the stream whose next sample comes first; ties advance speed.
				if(nextSpeedTime>nextAirFlowTime)
				{
					j=j+1;
				}
				else
				{
					i=i+1;
				}
			}
		}
		TextView txtBestFuel =(TextView) findViewById(R.id.txtBestFuel);
		txtBestFuel.setText("最佳油耗\n" + BestFuel  + "km/l");
		return false;
	}

	// For each speed sample at time T it integrates air flow and speed over the 300 s before T by
	// trapezoids, with interpolated edges, and stores the capped ratio in hundredths. Constant
	// speed 60 and air flow 10 give 18000 / 992.8 ≈ 18.13, stored as 1813.
	public boolean fuelToView2()
	{
		float BestFuel=0;
		AllDateSecValueArray.get(4).clear();
		if(AllDateSecValueArray.get(0).size()>0 && AllDateSecValueArray.get(2).size()>0)
		{	//0=>correrSpeedArray// 1=>correrRpmArray//2=>correrMafArray//3=>correrTmpArray//4 =>oilConsumptionArray
			for(int i=0;i<AllDateSecValueArray.get(0).size();i++)
			{
				int j=0;
				for(;j<AllDateSecValueArray.get(2).size();j++)
				{
					// j is the first air-flow sample inside the window, k the last one before T.
					if(AllDateSecValueArray.get(2).get(j)[0]>AllDateSecValueArray.get(0).get(i)[0]-300)
						break;
				}
				int k=AllDateSecValueArray.get(2).size()-1;
				for(;k>=0;k--)
				{
					if(AllDateSecValueArray.get(2).get(k)[0]<AllDateSecValueArray.get(0).get(i)[0])
						break;
				}
				float airflowSum = 0f;
				float speedSum=0f;
				int TunTime=300;
				// When no air-flow sample lies at or before the window start, the window is cut to
				// start at the first sample; T before that sample makes TunTime negative and skips
				// this speed sample.
				if(j == 0)
				{
					j = 1;
					TunTime = AllDateSecValueArray.get(0).get(i)[0] - AllDateSecValueArray.get(2).get(0)[0];
				}
				// k needs a sample after it to interpolate the value at T, so a speed sample past
				// the last air-flow sample gets no entry.
				if(k > 0 && k < AllDateSecValueArray.get(2).size() - 1 && TunTime >= 0 )
				{
					for(int g=j;g<k;g++)
					{
						int pairSum=AllDateSecValueArray.get(2).get(g)[1]+AllDateSecValueArray.get(2).get(g+1)[1];
						float area=(AllDateSecValueArray.get(2).get(g+1)[0]-AllDateSecValueArray.get(2).get(g)[0])*(pairSum)/2;
						airflowSum=airflowSum+area;
					}
					float prevTime=AllDateSecValueArray.get(0).get(i)[0]-TunTime;
					// Interpolates air flow at the window start and adds the trapezoid from there
					// to sample j.
					float prevValue =AllDateSecValueArray.get(2).get(j-1)[1]+ (prevTime-AllDateSecValueArray.get(2).get(j-1)[0])/(AllDateSecValueArray.get(2).get(j)[0]-AllDateSecValueArray.get(2).get(j-1)[0])*(AllDateSecValueArray.get(2).get(j)[1]-AllDateSecValueArray.get(2).get(j-1)[1]);
					float airCur = AllDateSecValueArray.get(2).get(j)[1]+prevValue;
					airflowSum=airflowSum+ (AllDateSecValueArray.get(2).get(j)[0]-prevTime)*(airCur)/2;

					prevTime=AllDateSecValueArray.get(0).get(i)[0];
					// Interpolates air flow at T and adds the trapezoid from sample k up to T.
					prevValue =AllDateSecValueArray.get(2).get(k)[1] + (prevTime-AllDateSecValueArray.get(2).get(k)[0])/(AllDateSecValueArray.get(2).get(k+1)[0]-AllDateSecValueArray.get(2).get(k)[0])*(AllDateSecValueArray.get(2).get(k+1)[1]-AllDateSecValueArray.get(2).get(k)[1]);
					airCur = AllDateSecValueArray.get(2).get(k)[1]+prevValue;
					airflowSum=airflowSum+(prevTime-AllDateSecValueArray.get(2).get(k)[0])*(airCur)/2;

					j=0;
					// The speed integral uses the same window; if the window starts before the
					// first speed sample, speedSum stays 0 and no entry is made.
					for(;j<AllDateSecValueArray.get(0).size();j++)
					{
						if(AllDateSecValueArray.get(0).get(j)[0]>AllDateSecValueArray.get(0).get(i)[0]-TunTime)
							break;
					}
					if(j>0)
					{
						for(int g=j;g<i;g++)
						{
							int pairSum=AllDateSecValueArray.get(0).get(g)[1]+AllDateSecValueArray.get(0).get(g+1)[1];
							float area=(AllDateSecValueArray.get(0).get(g+1)[0]-AllDateSecValueArray.get(0).get(g)[0])*(pairSum)/2;
							speedSum=speedSum+area;
						}
						prevTime=AllDateSecValueArray.get(0).get(i)[0]-TunTime;
						prevValue =AllDateSecValueArray.get(0).get(j-1)[1] + (prevTime-AllDateSecValueArray.get(0).get(j-1)[0])/(AllDateSecValueArray.get(0).get(j)[0]-AllDateSecValueArray.get(0).get(j-1)[0])*(AllDateSecValueArray.get(0).get(j)[1]-AllDateSecValueArray.get(0).get(j-1)[1]);
						float SpeedCur=AllDateSecValueArray.get(0).get(j)[1]+prevValue;

						speedSum=speedSum+(AllDateSecValueArray.get(0).get(j)[0]-prevTime)*(SpeedCur)/2;


					}
					if(speedSum>0&&airflowSum>0)
					{
						float fuel=3600f* (airflowSum) /10878f;
						float nowFuel=0;
						if(fuel>0)
							nowFuel=speedSum/fuel;
						if (nowFuel>40)
							nowFuel=40;
						int[] fuelEntry={AllDateSecValueArray.get(0).get(i)[0],(int) (nowFuel*100)};
						BestFuel=(nowFuel>BestFuel)?nowFuel:BestFuel;
						AllDateSecValueArray.get(4).add(fuelEntry);
					}

				}
			}

		}
		// Called from the load thread, so the best value goes to the UI through UpdateFuelTxt.
		Message msg = new Message();
		msg.obj = new String[]{new DecimalFormat("#,##0.00").format(BestFuel)};
		msg.what = UpdateFuelTxt;
		showView.sendMessage(msg);
		return false;
	}

	// Appends the four logs to series 0 to 3 without clearing them, so callers clear first. Each
	// record is a value of CutIndex digits then five digits of seconds: speed, air flow and
	// temperature use 3 digits, rpm 5, so "06012345" is 60 at 12345 s.
	public boolean jsonToView(JSONObject detailObj) {
		try {
			for (int logIndex = 0; logIndex < 4; logIndex++) {
				int timetemp = -1;
				String sLog = "";
				int CutIndex = 3;
				
				if (logIndex == 0) {
					CutIndex = 3;
					sLog = detailObj.getString("speedlog");
				} else if (logIndex == 1) {
					CutIndex = 5;
					sLog = detailObj.getString("rpmlog");
				} else if (logIndex == 2) {
					CutIndex = 3;
					sLog = detailObj.getString("maflog");
				} else if (logIndex == 3) {
					CutIndex = 3;
					sLog = detailObj.getString("tmplog");
				}
				
				int maxSpeed = 0;
				int idleTime = 0;
				
				for (int i = 0; i < sLog.length(); i = i + CutIndex + 5) {
					if (timetemp==-1) {
						timetemp = Integer.valueOf(sLog.substring(i + CutIndex, i + 5 + CutIndex));
					}
					
					int nowtime = Integer.valueOf(sLog.substring(i + CutIndex, i + 5 + CutIndex));
					// A time below the previous one gets 86400 added; the shifted value is the new
					// reference, so later times shift too.
					if ( nowtime < timetemp) {
						nowtime = nowtime + 86400;
					}

					timetemp = nowtime;
					
					int[] entry = new int[2];
					entry[0] = nowtime;
					entry[1] = Integer.valueOf(sLog.substring(i, i + CutIndex));
					
					if ( logIndex == 0 ) {
						if(entry[1] > maxSpeed) {
							maxSpeed = entry[1];
						}
						// Idle time sums the interval ending at each zero-speed sample; 3725 s
						// shows as "01:02:05".
						if( entry[1] == 0 && AllDateSecValueArray.get(logIndex).size() > 0) {						
							idleTime = idleTime + entry[0] - AllDateSecValueArray.get(logIndex).get(AllDateSecValueArray.get(logIndex).size() - 1)[0];
						}
					}
					
					AllDateSecValueArray.get(logIndex).add(entry);			 
				}
				if ( logIndex == 0 ) {
					TextView txtMaxSpeed = (TextView) findViewById(R.id.txtMaxSpeed);
					final String maxSpeedText = "最高速度\n"+maxSpeed+"km/h";
					
					String TimeTitle = new DecimalFormat("#,##00").format(idleTime/3600) + ":" + new DecimalFormat("#,##00").format((idleTime/60)%60)+ ":" + new DecimalFormat("#,##00").format(idleTime%60);	
					TextView txtIdleTime = (TextView) findViewById(R.id.txtIdleTime);	
					// the loading task calls this off the UI thread, so the texts are set on it
					runOnUiThread(new Runnable() { public void run() {
						txtMaxSpeed.setText(maxSpeedText);
						txtIdleTime.setText("怠速時間\n"+TimeTitle);
					}});
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Turns the text back into bytes with ISO-8859-1, which maps each char 0 to 255 to one byte,
	// gunzips them and decodes the result as Big5. null or empty input is returned unchanged.
	public static String uncompress(String str) throws IOException {
		if (str == null || str.length() == 0) {
		return str;
		}
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new
		ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("big5");

	} 

	// Sizes the strip to 100 px per column and makes one bitmap per ten columns, the last holding
	// the rest or 10 px when none is left; 23 columns give widths 1000, 1000 and 300.
	public void ViewForAll() {
		int PaintW = width/10*9;
		int PaintH = (int) (height*(float)0.48);

		int DataLengthSum = DataLength;
		

		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		cardiagnosis_rrlayout.getLayoutParams().width = DataLengthSum*100;
		cardiagnosis_rrlayout.getLayoutParams().height = PaintH;
		
		//建立圖, 分段繪圖
		int BitmapNum = DataLength/10+1;
		Bitmap[] output = new Bitmap[BitmapNum];
		// counts the bitmaps created before running out of memory
		int created = 0;
		// If any bitmap cannot be allocated, nothing is drawn and firstComputeOver stays false, so
		// a waiting task keeps polling.
		try{
			for(;created<(BitmapNum-1);created++) {
				output[created] = Bitmap.createBitmap(1000, PaintH, Bitmap.Config.ARGB_4444 );
			}
			
			if(DataLength%10 != 0) {	
				output[BitmapNum-1] = Bitmap.createBitmap( (DataLength%10)*100, PaintH, Bitmap.Config.ARGB_4444 );
			} else {
				output[BitmapNum-1] = Bitmap.createBitmap( 10, PaintH, Bitmap.Config.ARGB_4444 );
			}
			created++;
		} catch(OutOfMemoryError e) {
			
		}
		
		
		if(created == BitmapNum) {
		
			ArrayList<Canvas> canvas_array = new ArrayList<Canvas>();
			for(int i=0;i<BitmapNum;i++) {
				canvas_array.add(new Canvas(output[i]));
			}
			
			computeDrawViewForAll(canvas_array, PaintW, PaintH, BitmapNum, output);
			
		}
	}

	// Merges the enabled series by earliest time and counts each new slot of minTime / kerInv.
	// With kerInv 60, times 0, 30, 61 and 200 fall in slots 0, 0, 1 and 3, giving 3 columns; the
	// empty slot 2 adds none.
	public void dataLengthCompute() {
		int lastTimeSlot = -1;
		
		DataLength = 0;
		
		//紀錄是否容器[已]取完
		boolean [] runDataOver = new boolean[runDataNum];
		int [] indexArray = new int[runDataNum];
		for( int i=0;i<runDataNum;i++ ) {
			runDataOver[i] = !runDataEnable[i];
			indexArray[i] = 0;
	
			if(runDataEnable[i]) {
				if(AllDateSecValueArray.get(i) != null) {
					if(indexArray[i] >= AllDateSecValueArray.get(i).size()) {
						runDataOver[i] = true;
					}
				} else {
					runDataOver[i] = true;
				}
			}
		}

		while( checkboolean(runDataOver)==false ) {
		
			int pointToIndex = -1;
			
			//抓最最時間軸 最小的秒數值
			int minTime = 1000000;
			for( int i=0;i<runDataNum;i++ ) {
				if(runDataOver[i]) {
					continue;
				}
				
				if(AllDateSecValueArray.get(i).get(indexArray[i])[0] < minTime) {
					minTime = AllDateSecValueArray.get(i).get(indexArray[i])[0];
					
					pointToIndex = i;
				}
			}
			
			//判斷是否時間軸有掛掉?
			if (pointToIndex < 0) {
				break;
			}
			
			// Slots only move forward, so comparing with the last slot is enough to count distinct
			// ones.
			if(minTime/kerInv != lastTimeSlot) {
				lastTimeSlot = minTime/kerInv;
				DataLength++;
			}
			
			indexArray[pointToIndex]++;
			if(indexArray[pointToIndex] >= AllDateSecValueArray.get(pointToIndex).size()) {
				runDataOver[pointToIndex] = true;
			}
			
		}
	}

	// True when every entry is true, including for an empty array.
	public boolean checkboolean(boolean[] booleanArrayTemp) {
		boolean runover = true;
		for (int i = 0; i < booleanArrayTemp.length; i++) {
			if (booleanArrayTemp[i] == false) {
				runover = false;
			}
		}
		return runover;
	}

	// Removes the strip and recycles its bitmaps, then recomputes columns and bitmaps with the
	// current selection. firstComputeOver is still true from the last drawing, so the wait ends at
	// once unless a load is running.
	public void reDrawView() {
		

		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		cardiagnosis_rrlayout.removeAllViews();
		
		for(int i=0;i<bitmapArray.size();i++) {
			for (int j=0;j<bitmapArray.get(i).length;j++) {
				bitmapArray.get(i)[j].recycle();
				System.gc();
			}
		}
		bitmapArray.clear();

		
		AsyncTask<String, Void, String> reDrawTask = new AsyncTask<String, Void, String>(){
			ProgressDialog reDrawProgressD;
			private boolean running = true;

			@Override
			protected void onPreExecute() {
				reDrawProgressD = new ProgressDialog(context);
				
				reDrawProgressD.setTitle("運算中...");
				reDrawProgressD.setMessage("請稍後.");
				reDrawProgressD.setCancelable(false);
		
				reDrawProgressD.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						running = false;
						dialog.cancel();
						if (reDrawProgressD != null)
							reDrawProgressD.dismiss();
					}
				});
		
				reDrawProgressD.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
					public void onCancel(DialogInterface dialog) {
						running = false;
						cancel(true);
						if (reDrawProgressD != null)
							reDrawProgressD.dismiss();
					}
				});
		
				reDrawProgressD.setIndeterminate(true);
			
				reDrawProgressD.show();
			}
			
			@Override
			protected void onCancelled() {

				if(running) {
					running = false;
				}
				if (reDrawProgressD != null)
					reDrawProgressD.dismiss();
				
			}
			
			
			@Override
			protected String doInBackground(String... params) {
				while (running && !firstComputeOver) {
					try {
						
						Thread.sleep(3500);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String resultText = null;
				if(firstComputeOver) {
					// the chart's views are sized and filled on the UI thread, before onPostExecute
					runOnUiThread(new Runnable() { public void run() {
					dataLengthCompute();
					
					ViewForAll();
					}});
					resultText = "1";
				}
				return resultText;
			}

			@Override
			protected void onPostExecute(String result) {
				
			
				clearHintText();	
				
				if (reDrawProgressD != null)
					reDrawProgressD.dismiss();
			
			} 

		};
		reDrawTask.execute(String.valueOf(kerInv));
	}

	// Replaces the axis labels for the enabled series. Overlay mode gives each series six values,
	// valueMax × i / 6, offset by 25 × screenInches per series. Stacked mode gives each series its
	// band with 6 / n + 1 ticks plus a name label on the last.
	public void clearHintText() {
		RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
		
		int PaintW = width/10*9;
		int PaintH = (int) (height*(float)0.48);
		int ph = PaintH/8/10;


		for(int i=0;i<textviewArray.size();i++) {
			relativePaintView.removeView((View)textviewArray.get(i));
		}
		textviewArray.clear();

		// Lists the enabled series indexes in order; position i in this array is band i in stacked
		// mode.
		int [] pointIndexSearch = new int[runDataEnableSum];
		
		int pointIndexSearch_i = 0;
		for(int i=0;i<runDataNum;i++) {
			if(runDataEnable[i]) {
				pointIndexSearch[pointIndexSearch_i++] = i;
			}
		}

		if(chartType == 0) {
			//圖例顯示品質1
			for(int i=0;i<6;i++) {
				for(int j=0;j<runDataEnableSum;j++) {
					TextView tv = new TextView(context);
					tv.setTextSize(9*screenInches);
					if (pointIndexSearch[j] == 0) {
						tv.setTextColor(Color.rgb(speedColor[0], speedColor[1], speedColor[2]));
					} else if (pointIndexSearch[j] == 1) {
						tv.setTextColor(Color.rgb(rpmColor[0],rpmColor[1],rpmColor[2]));
					} else if (pointIndexSearch[j] == 2) {
						tv.setTextColor(Color.rgb(airFlowColor[0],airFlowColor[1],airFlowColor[2]));
					} else if (pointIndexSearch[j] == 3) {
						tv.setTextColor(Color.rgb(enginTempColor[0],enginTempColor[1],enginTempColor[2]));
					} else if (pointIndexSearch[j] == 4) {
						tv.setTextColor(Color.rgb(fuelColor[0],fuelColor[1],fuelColor[2]));
					}
					
					// Engine temperature labels subtract 30 to undo the offset added when drawing;
					// fuel labels divide by 100 to show km/l.
					int tValue = (valueMax[pointIndexSearch[j]]*i)/6;
					if (pointIndexSearch[j] == 3) {
						tValue = tValue-30;
					} else if (pointIndexSearch[j] == 4) {
						tValue = tValue/100;
					}
					tv.setText(String.valueOf(tValue));

					tv.setWidth(PaintW/10);
					RelativeLayout.LayoutParams tvlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					tvlayout.setMargins(0, (int)((PaintH/8)*(6-i) + ph + 5*screenInches - (25*screenInches*(runDataEnableSum - 1 -j))), 0, 0);
					tv.setLayoutParams(tvlayout);
					tv.setGravity(Gravity.CENTER);

					textviewArray.add(tv);
					relativePaintView.addView(tv);
				}
			}
		} else if(chartType == 1 ) {
			//圖例顯示品質2
			for(int i=0;i<runDataEnableSum;i++) {
				for(int j=0;j<6/runDataEnableSum + 1;j++) {
					TextView tv = new TextView(context);
					tv.setTextSize(9*screenInches);
					if (pointIndexSearch[i] == 0) {
						tv.setTextColor(Color.rgb(speedColor[0], speedColor[1], speedColor[2]));
					} else if (pointIndexSearch[i] == 1) {
						tv.setTextColor(Color.rgb(rpmColor[0],rpmColor[1],rpmColor[2]));
					} else if (pointIndexSearch[i] == 2) {
						tv.setTextColor(Color.rgb(airFlowColor[0],airFlowColor[1],airFlowColor[2]));
					} else if (pointIndexSearch[i]  == 3) {
						tv.setTextColor(Color.rgb(enginTempColor[0],enginTempColor[1],enginTempColor[2]));
					} else if (pointIndexSearch[i] == 4) {
						tv.setTextColor(Color.rgb(fuelColor[0],fuelColor[1],fuelColor[2]));
					}
					// With two series the step is valueMax / 6 × 2, so speed shows 0, 100, 200,
					// 300; above three series the step is valueMax and only 0 and the top show.
					int value = (valueMax[pointIndexSearch[i]]/6)*runDataEnableSum;
					if(runDataEnableSum > 3) {
						value = valueMax[pointIndexSearch[i]];
					}

					int tValue = j*value;
					if (pointIndexSearch[i] == 3) {
						tValue = tValue-30;
					} else if (pointIndexSearch[i] == 4) {
						tValue = tValue/100;
					}
					tv.setText(String.valueOf(tValue));
					tv.setWidth(PaintW/10);
					tv.setGravity(Gravity.CENTER);
					
					RelativeLayout.LayoutParams tvlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					int OffsetMarginTop = 0;
					if( i!=0 && j==0 ) {
						OffsetMarginTop = (int)(-18*screenInches);
					}
					tvlayout.setMargins(0,(int)((PaintH/8)*(6-(6/runDataEnableSum)*i-j) - 8*screenInches) + OffsetMarginTop + ph, 0, 0);
					tv.setLayoutParams(tvlayout);
					textviewArray.add(tv);
					relativePaintView.addView(tv);
					
					
					
					if(j+1 >= 6/runDataEnableSum + 1 ) {
						TextView tv2 = new TextView(context);
						tv2.setTextSize(9*screenInches);
						tv2.setTextColor(tv.getTextColors());
						tv2.setGravity(Gravity.CENTER);
						tv2.setWidth(PaintW/10);
						if (pointIndexSearch[i] == 0) {
							tv2.setText("速度");
						} else if (pointIndexSearch[i] == 1) {
							tv2.setText("轉速");
						} else if (pointIndexSearch[i] == 2) {
							tv2.setText("空流");
						} else if (pointIndexSearch[i] == 3) {
							tv2.setText("擎溫");
						} else if (pointIndexSearch[i] == 4) {
							tv2.setText("油耗");
						}
						RelativeLayout.LayoutParams tvlayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						tvlayout2.setMargins(0, (int)((PaintH/8)*(6-(6/runDataEnableSum)*i-j) - 8*screenInches) + ph + PaintH/16, 0, 0);
						tv2.setLayoutParams(tvlayout2);
						textviewArray.add(tv2);
						relativePaintView.addView(tv2);
					
					}
				}
			}
		}
	}

	// Walks the series in the same time order as dataLengthCompute. Each new slot draws its grid
	// column, time label and TimeIntervelArray entry; each sample is plotted in its series colour
	// and joined to the series' previous point. The bitmaps then go to computeHandler.
	public void computeDrawViewForAll(ArrayList<Canvas> canvas_array, int PaintW, int PaintH, int BitmapNum, Bitmap [] output){


		TimeIntervelArray.clear();
		int GraduationW=100;
		int GraduationH=PaintH/8;
		int ph=GraduationH/6;
		
       Paint paint=new Paint();
       paint.setAntiAlias(true);
       paint.setColor(Color.rgb(24, 54, 98));
       paint.setTextSize(20*screenInches);
       paint.setTextAlign(Paint.Align.LEFT); 
       
       int kerDo=-1;
       int kerDoLocate=0;

       int [] predx=new int [runDataNum];
       int [] predy=new int [runDataNum];
   
       
	   boolean [] runDataOver=new boolean[runDataNum];
       int [] indexArray=new int [runDataNum];
       
       int [] pointIndexSearch=new int [runDataEnableSum];
       int pointIndexSearch_i=0;
       int crossSum=runDataEnableSum;
       
       //init
       if(crossSum>3){
    	   // Above three series, the bands are laid out as if there were six.
    	   crossSum=6;
       }
       for(int i=0;i<runDataNum;i++){
			runDataOver[i]=runDataEnable[i]==true?false:true;
			indexArray[i]=0;
			if(runDataEnable[i]==true){
				pointIndexSearch[pointIndexSearch_i++]=i;
				if(AllDateSecValueArray.get(i)!=null){
					if(indexArray[i]>=AllDateSecValueArray.get(i).size()){
						runDataOver[i]=true;
					}
				}
				else{
					runDataOver[i]=true;
				}
			}
			predx[i]=0;
			predy[i]=0;
       }
	// take the earliest pending point across all series until every series is drawn
	while(!checkboolean(runDataOver)){
		   int pointToIndex=-1;
		   int minTime=1000000;
		   for(int i=0;i<runDataNum;i++){
				if(runDataOver[i]==false){
		           if(AllDateSecValueArray.get(i).get(indexArray[i])[0]<minTime){
						pointToIndex=i;
						minTime=AllDateSecValueArray.get(i).get(indexArray[i])[0];
					}
				}
		   }
		   if(pointToIndex<0){
			   break;
		   }

			// a new time interval starts: draw its grid section and time label
			if(minTime/kerInv!=kerDo){
				// The first slot draws its label at column 0, then its baseline, left axis and
				// grid lines in that column after kerDoLocate moves on.
				if(kerDo==-1){
					kerDo=minTime/kerInv;
					canvas_array.get(kerDoLocate/10).drawText(String.valueOf((kerDo*kerInv)/3600+":"+(kerDo*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-GraduationH/5*3-GraduationH, paint);
					TimeIntervelArray.add(new int[]{(kerDoLocate)*GraduationW,kerDo*kerInv});
					kerDoLocate++;
					
					paint.setStrokeWidth(4*screenInches);
		            canvas_array.get(kerDoLocate/10).drawLine(((kerDoLocate)%10-1)*100,PaintH/8*6+ph,(kerDoLocate%10)*100,PaintH/8*6+ph,paint);
		            canvas_array.get(kerDoLocate/10).drawLine(2,ph,2,PaintH/8*6+ph,paint);
		            
		            
		            paint.setStrokeWidth(1*screenInches);
		            for(int i=1;i<7;i++){
						 // Stacked mode thickens the lines every 6 / crossSum rows to mark band
						 // borders; row 6 is always thick.
						 if(i%(6/crossSum)==0&&chartType==1||i==6){
							 paint.setStrokeWidth(4*screenInches);
						 }
						 else{
				            paint.setStrokeWidth(1*screenInches);
						 }
		            	 canvas_array.get(kerDoLocate/10).drawLine(((kerDoLocate)%10-1)*100,PaintH/8*(6-i)+ph,(kerDoLocate%10)*100,PaintH/8*(6-i)+ph,paint);
		            }
					
				}
				else{
					
					
		            paint.setColor(Color.rgb(24, 54, 98));
					paint.setStrokeWidth(4*screenInches);
		            canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*100,PaintH/8*6+ph,(kerDoLocate%10+1)*100,PaintH/8*6+ph,paint);
		            
		            paint.setStrokeWidth(1*screenInches);
		            for(int i=1;i<7;i++){
					 if(i%(6/crossSum)==0&&chartType==1||i==6){
						 paint.setStrokeWidth(4*screenInches);
					 }
					 else{
			            paint.setStrokeWidth(1*screenInches);
					 }
		            	 canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*100,PaintH/8*(6-i)+ph,(kerDoLocate%10+1)*100,PaintH/8*(6-i)+ph,paint);
					}
					
					// Labels are H:M without padding, and wrapped hours drop 24; 3900 s with
					// kerInv 600 falls in slot 6 and shows "1:0".
					if((minTime/kerInv)*kerInv/3600<24){ 
						canvas_array.get(kerDoLocate/10).drawText(String.valueOf((minTime/kerInv)*kerInv/3600+":"+((minTime/kerInv)*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-GraduationH/5*3-GraduationH, paint);
					}
					else{
						canvas_array.get(kerDoLocate/10).drawText(String.valueOf(((minTime/kerInv)*kerInv)/3600-24+":"+((minTime/kerInv)*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-GraduationH/5*3-GraduationH, paint);
					}
					TimeIntervelArray.add(new int[]{kerDoLocate*GraduationW,(minTime/kerInv)*kerInv});
					paint.setStrokeWidth(1*screenInches);
					
					
					
					// dashed separator for a gap in time, solid one for consecutive intervals
					if(checkboolean(runDataOver)==false){
						// A slot that does not follow the previous one gets a dashed separator, a
						// following one a solid line.
						if(kerDo!=minTime/kerInv-1){
							paint.setStrokeWidth(2*screenInches);
							for(int hi=GraduationH*6;hi>0;hi-=GraduationH/8){
								canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*GraduationW+2,hi+ph,(kerDoLocate%10)*GraduationW+2,hi-GraduationH/16+ph, paint);
							}
						}
						else{
							canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*GraduationW+2,PaintH/8*6+ph,(kerDoLocate%10)*GraduationW+2,ph, paint);
						}
					}
					
					
					kerDo=minTime/kerInv;
					kerDoLocate++;
	             }
			   }
			
			paint.setStrokeWidth(6*screenInches);
			// Overlay mode uses half-transparent lines, stacked mode more opaque ones.
			if(chartType==0){
			   if(pointToIndex==0){
				   paint.setColor(Color.argb(128, speedColor[0], speedColor[1], speedColor[2]));
			   }
			   else if(pointToIndex==1){
				   paint.setColor(Color.argb(128, rpmColor[0], rpmColor[1], rpmColor[2]));
			   }
			   else if(pointToIndex==2){
				   paint.setColor(Color.argb(128, airFlowColor[0], airFlowColor[1], airFlowColor[2]));
			   }
			   else if(pointToIndex==3){
				   paint.setColor(Color.argb(128, enginTempColor[0], enginTempColor[1], enginTempColor[2]));
			   }
			   else if(pointToIndex==4){
				   paint.setColor(Color.argb(128, fuelColor[0], fuelColor[1], fuelColor[2]));
			   }
		   }
		   else if(chartType==1){
			   if(pointToIndex==0){
				   paint.setColor(Color.argb(200, speedColor[0], speedColor[1], speedColor[2]));
			   }
			   else if(pointToIndex==1){
				   paint.setColor(Color.argb(200, rpmColor[0], rpmColor[1], rpmColor[2]));
			   }
			   else if(pointToIndex==2){
				   paint.setColor(Color.argb(200, airFlowColor[0], airFlowColor[1], airFlowColor[2]));
			   }
			   else if(pointToIndex==3){
				   paint.setColor(Color.argb(200, enginTempColor[0], enginTempColor[1], enginTempColor[2]));
			   }
			   else if(pointToIndex==4){
				   paint.setColor(Color.argb(200, fuelColor[0], fuelColor[1], fuelColor[2]));
			   }
		   }
		   int x,y=0;
           // x is the column's left edge plus the point's offset within its interval, e.g.
           // kerDoLocate=3, kerDo=62, minTime=3735 gives 2*100 + 15/60*100 = 225.
           x=(kerDoLocate-1)%10*GraduationW+(int)((float)(minTime-kerInv*kerDo)/kerInv*(GraduationW));
           float tValue=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex])[1];
           if(pointToIndex==3){
        	   tValue+=30f;
			}
           // Values above the scale top are drawn at the top.
           if(tValue>valueMax[pointToIndex])tValue=valueMax[pointToIndex];
           if(chartType==0)
                 y=GraduationH*6-(int)(tValue/valueMax[pointToIndex]*GraduationH*6)+ph;
           else if(chartType==1)
        	   // stacked chart: each enabled series gets its own band
        	   for(int i=0;i<runDataEnableSum;i++){
        		   if(pointToIndex==pointIndexSearch[i]){
                        y=GraduationH*6-(int)(tValue/valueMax[pointToIndex]/crossSum*GraduationH*6+(GraduationH*6/(float)crossSum)*i)+ph;
        		   }
        	   }

		   // connect to the previous point only if it lies within about a minute
		   if(indexArray[pointToIndex]>0){
			   // Joins points whose minutes differ by at most one: 119 s then 179 s join, 119 s
			   // then 180 s do not.
			   if(predx[pointToIndex]<=x&&minTime/60<=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex]-1)[0]/60+1){
				   canvas_array.get((kerDoLocate-1)/10).drawLine(predx[pointToIndex], predy[pointToIndex], x, y, paint);
			  }
			  else if(predx[pointToIndex]>x&&x==0&&minTime/60<=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex]-1)[0]/60+1){
				  // A point that lands at x 0 of a new bitmap draws its joining line on the
				  // previous bitmap to that bitmap's right edge, 1000 px, at the new height.
				  canvas_array.get((kerDoLocate-2)/10).drawLine(predx[pointToIndex], predy[pointToIndex],1000, y, paint);
			  }
		   }
		   
		   predx[pointToIndex]=x;
		   predy[pointToIndex]=y;
		   
		   indexArray[pointToIndex]++;
		   if(indexArray[pointToIndex]>=AllDateSecValueArray.get(pointToIndex).size()){
			   runDataOver[pointToIndex]=true;
		   }
	   }
	// Draws the closing line at the right edge of the last column.
	if(kerDoLocate!=0){
		paint.setColor(Color.rgb(24, 54, 98));
		paint.setStrokeWidth(8*screenInches);
       canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*100,GraduationH*6+ph,(kerDoLocate%10)*100,ph ,paint);
	}
		
		Message msg = new Message();
		msg.obj = output;
		// msg.what carries the bitmap count, which computeHandler uses as its loop bound.
		msg.what = BitmapNum;
		computeHandler.sendMessage(msg);
	   
	}

	 //FaceBooK
	private void getFacebookData(final String [] DataArray, final String theIndex) {
		if (AccessToken.getCurrentAccessToken() != null) {
			AttendtoRankListUserID.add(DataArray[0]);
			 

			GraphRequest request = new GraphRequest(
			        AccessToken.getCurrentAccessToken(),
			        DataArray[0]+"/",
			        null,
			        HttpMethod.GET,
			        new GraphRequest.Callback() {
			            @Override
			            public void onCompleted(GraphResponse response) {
			                JSONObject json = response.getJSONObject();
			                if (json != null) {
							      try {
			                          String [] temp=new String [] {json.getString("id"), json.getString("name"), DataArray[2], DataArray[3], DataArray[4], theIndex}; 
			                          Message msg = new Message();
			                          msg.obj = temp;
			                          msg.what = DrawRankList;
			                          showView.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
			                }
			            }
			        }
			);
		    request.executeAsync();
		}
	}

	// With a login, requests the user's friends and appends their ids to userFriends, which is not
	// reset here. Only when the reply holds a data array is QueryCarRank sent to start the first
	// ranking.
	private void getfriends() {
		if (AccessToken.getCurrentAccessToken() != null) {

			GraphRequest request2 = new GraphRequest(
			        AccessToken.getCurrentAccessToken(),
			        "me/friends/",
			        null,
			        HttpMethod.GET,
			        new GraphRequest.Callback() {
			            @Override
			            public void onCompleted(GraphResponse response) {
			                JSONObject json = response.getJSONObject();
				        	JSONObject jsonData_Firend = null;
				        	
			                if (json != null) {
								JSONArray Friend_JSONArray=json.optJSONArray("data");
				        		if(Friend_JSONArray!=null){
									// comma-separated list of friend ids
									for(int i=0;i<Friend_JSONArray.length();i++){
										try {
											jsonData_Firend=Friend_JSONArray.getJSONObject(i);
											if(i!=0){
												userFriends+=",";
											}
											userFriends+=jsonData_Firend.getString("id");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
                          Message msg = new Message();
                          msg.what = QueryCarRank;
                          showView.sendMessage(msg);
				        		}
			                }
			            }
			        }
			);
		    request2.executeAsync();
		}
	}

}
