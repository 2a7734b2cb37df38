package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.threads.CarLogBackupThread;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener{

	Context context; 		 //引用Activity

	CarTripReport car_trip_report = null;
	CarTripFBShareSetting CarTripFBShareSet = null; //FB分享設定view

	float screenInches;
	ArrayList<String[]> GpsArray = new ArrayList<String[]>(); //服務端資料
	ArrayList<String[]> MapPathArray = new ArrayList<String[]>();
	String Trip_ID = "-1";
	int Local = -1;
	WebView webview = null;
	int height = 0;
	int width = 0;

	int DataLength = 0;
	ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>(); //服務端秒數資料
	boolean firstComputeOver = false; //繪圖是否結束

	private ArrayList<Bitmap[]> bitmapArray = new ArrayList<Bitmap[]>();  //圖檔陣列
	int[] speedColor = {255,0,0},rpmColor={10,180,30},airFlowColor={31,82,180},enginTempColor={161,62,140},fuelColor={71,39,7}; //繪圖顏色

	//scroll用參數----------------------------------------
	boolean car_history_showed = false; 	//現在是否顯示車況報告
	boolean loadingnow = true;
	int	chartType = 1;
	boolean hinttextarrow_visible = false;
	float mouseX = 0;
	int scrollX = 0;
	ArrayList<int[]> TimeIntervelArray = new ArrayList<int[]>();

	//旅程統整資料--------------
	String trip_distance = "";
	String trip_avg_fuel = "";
	String trip_avg_speed = "";
	String trip_duration = "";
	String trip_best_fuel = "";
	String trip_max_speed = "";
	String trip_idle_time = "";
	String trip_running = "0";

	String trip_report = ""; //旅程文字總報告
	boolean DataRunOver = false; //資料繪圖結束
	float trip_value_distance = 0; //歷程位置移動的距離

	int TurnRightLeftOn = 0;
	int toggleSelContentIndex = 0;

	int RoadState = 0;  //路況狀態
	int WeatherState = 0; //天氣狀態

	Bitmap photoBitmap = null;  //照片bitmap
	boolean hasPhotoBitmap = false; //是否有抓到照片

	ArrayList<ImageView> ImageArr = new ArrayList<ImageView>(); //圖片陣列
	ArrayList<BitmapDrawable> BitmapDrawableArr = new ArrayList<BitmapDrawable>(); //圖片陣列

	int WebDistanceWidth = 80;

	// FB----------------
	String userFriends = ""; //朋友字串
	private String PostType = ""; //post類型
	private String PostKind = ""; //照片類型
	ArrayList<String> AttendtoRankListUserID = new ArrayList<String>(); //使用者ID陣列
	ArrayList<String> sharedFBList = new ArrayList<String>();  //分享的UserFBID
	ArrayList<PersonalRank> sharedFBListPersonalRank = new ArrayList<PersonalRank>(); //裝載個人Rank的陣列
	ArrayList<String[]> allFBList = new ArrayList<String[]>(); //所有Rank清單
	boolean SelectFBUserContentShowed = false;
	int nowSelectInsertPostion = 0; //選擇要插入的位置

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

	public final Handler mHandler = new Handler();
	// Polls every second until the drawing step sets DataRunOver, so the map path is only drawn
	// after the data is ready.
	private Runnable recheckDataRunOver = new Runnable() {
		public void run() {
			if(DataRunOver){
				Message msg = new Message();
				msg.what = 1;
				showView.sendMessage(msg);
			}else{
				mHandler.postDelayed(recheckDataRunOver,1000);
			}
		}
	};

	// call function after Data run over 
	Handler showView = new Handler()	{ 
		public void handleMessage(Message msg) {
			ProgressBar fbProgressBar = (ProgressBar) findViewById(R.id.fbProgressBar);
			ImageView imageFB = (ImageView) findViewById(R.id.imageFB);
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);
			LinearLayout personal_all_users = (LinearLayout) findViewById(R.id.personal_all_users);
			switch(msg.what) {
			case 0: //資料繪圖結束
				dataLengthCompute();
				ViewForAll();
				// DataRunOver is set only after the length and views are computed.
				// recheckDataRunOver waits on it.
				DataRunOver = true;
				break;
			case 1: //顯示地圖路徑
				if (MapPathArray != null && MapPathArray.size() > 0) {	
					int type = -1;
					int ini = 0;
					String out = "";
					for (int i=0; i<MapPathArray.size(); i++) {
						int nowtype = Integer.parseInt(MapPathArray.get(i)[3]);

						// A path segment is closed when the gap to the previous point exceeds 60 s
						// or when the type changes. Each row is {lat, lng, seconds, type}.
						if ((i > 0 && Float.parseFloat(MapPathArray.get(i)[2])-Float.parseFloat(MapPathArray.get(i-1)[2]) > 60*1) || nowtype!= type && type != -1) { //若currentType != type 或當前點與前一點間隔超過1分鐘
							// On a type change without a time gap, the current point also ends the
							// old segment so the two segments join on the map.
							if (i > 0  && Float.parseFloat(MapPathArray.get(i)[2])-Float.parseFloat(MapPathArray.get(i-1)[2]) <= 60) {
								out += ", [" + MapPathArray.get(i)[0] + "," + MapPathArray.get(i)[1] + "]";
							}
							out += "]";
							webview.loadUrl("javascript:initPath("+out+","+type+")");
							out = "";
						}
						// Opens a new segment. The first point always opens one because type
						// starts at -1.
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
							// Start and end times are parsed as integers, so these rows need
							// whole-second strings. Times of one day or more are shifted back by
							// one day, once.
							int gpstime = Integer.parseInt(MapPathArray.get(i)[2]);
							if (gpstime >= 86400){
								gpstime -= 86400;
							} 
							// "#,##00" pads to two digits. Example: 90061 s becomes 3661 s, shown
							// as 01:01:01.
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
					// type is not -1 only if at least one point was read, so this flushes the last
					// open segment before drawing.
					if (type != -1) {
						out += "]";
						webview.loadUrl("javascript:initPath("+out+","+type+")");
					}
					webview.loadUrl("javascript:drawPath()");
				} else {
					TextView webView_noData = (TextView) findViewById(R.id.webView_noData);
					webView_noData.setVisibility(View.VISIBLE);
					webView_noData.setTextSize(20*screenInches);
				}
				break;

			case 2: //顯示路況天氣、文字、FB分享狀態與照片
				// Row layout: {road, weather, text, "1" if already shared, photo file name}. An
				// empty name means no photo. Text, share and photo apply only when Local is 0.
				String[] temp = (String[])msg.obj;
				setRoadAndWeatherState(temp[0],temp[1]);
				if (Local == 0) {
					EditText txtEdit = (EditText) findViewById(R.id.txtEdit);
					txtEdit.setText(temp[2]);
					TextView txtEditTxt = (TextView) findViewById(R.id.txtEditTxt);
					txtEditTxt.setText(temp[2]);
					RelativeLayout relativeLayoutFBShare = (RelativeLayout) findViewById(R.id.relativeLayoutFBShare);
					relativeLayoutFBShare.setVisibility(View.VISIBLE);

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
					if (temp[4].length() > 0) {
						hasPhotoBitmap = true;
						final String myPicFile = GlobalVariable.serverUrl+":8080/files/public/userPhoto/" + temp[4];
						// The photo is downloaded off the UI thread and handed back as message 12,
						// because views may only be touched on the UI thread. A failure is only
						// logged, and hasPhotoBitmap stays true.
						new Thread(new Runnable(){
							public void run() {
								try{
									InputStream is =(InputStream) new URL(myPicFile).getContent();
									byte[] imageByte = readInputStream(is);
									Bundle data = new Bundle();	
									Message msg = new Message();
									data.putByteArray("imageByte", imageByte);
									msg.setData(data);
									msg.what = 12;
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
			case 3: // 從FB 取得已分享的user
				String[][] temp_double_array = (String[][])msg.obj;
				for(int i=0;i<temp_double_array.length;i++){
					getFacebookData(temp_double_array[i],String.valueOf(i+1));
				}
				break;
			case 4: //新增rank item view
				String[][] temp_array = (String[][])msg.obj;

				for (int i=0;i<temp_array.length;i++) {
					// Column 0 is the user ID recorded in sharedFBList. Columns 4 and 5 must be
					// integer strings. width/5*2 divides first: 1080 gives 432.
					PersonalRank PR = new PersonalRank(context,Integer.parseInt(temp_array[i][4]),temp_array[i][1],temp_array[i][3],screenInches,width/5*2,!temp_array[i][2].equals("false"),temp_array[i][0],"km/l",showView,true,Integer.parseInt(temp_array[i][5]));
					personal_rank_list.addView(PR);	
					sharedFBList.add(temp_array[i][0]);
					sharedFBListPersonalRank.add(PR);
				}
				break;
			case 5: //觸發rank handler
				UpdateRankList(0);
				break;
			case 6: // update fb share UI
				// Local 1 or 2 saves the shared flag locally, and 0 or 2 syncs it, so Local 2 does
				// both.
				if(Local == 1 || Local == 2)
					CarLogBackupThread.saveSdCard("trip_fbshared","1",false,Integer.parseInt(Trip_ID));
				if(Local == 0 || Local == 2)
					syncTripType(2);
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
			case 7: // ProgressBar open
	
				fbProgressBar.setVisibility(View.VISIBLE);
				imageFB.setVisibility(View.GONE);
				break;
			case 8: // ProgressBar close
	
				fbProgressBar.setVisibility(View.GONE);
				imageFB.setVisibility(View.VISIBLE);	
				break;
			case 9: // Insert user rank list update
				CheckSelectFBUserShowed();
				String temp_string = (String) msg.obj;
				for (int i =0 ;i<sharedFBList.size();i++){
					if (sharedFBList.get(i)==temp_string){
						sharedFBList.remove(i);
					}
				}
				break;
			case 10: // 顯示可選擇的使用者清單
				// The insert position is 1-based. Case 11 uses position-1 in
				// sharedFBListPersonalRank but position as the child index in personal_rank_list.
				nowSelectInsertPostion = (int) msg.obj;
				if (CheckSelectFBUserShowed()==false){	
					ScrollView scroll_personal_all_users =(ScrollView) findViewById(R.id.scroll_personal_all_users);
					scroll_personal_all_users.setVisibility(View.VISIBLE);
					// Lists only users whose ID (column 0) is not already in sharedFBList.
					for (int i=0;i<allFBList.size();i++) {
						boolean foundID = false;
						for (int j=0;j<sharedFBList.size();j++){
							if (allFBList.get(i)[0].equals(sharedFBList.get(j))){
								foundID = true;
							}
						}
						if (!foundID){
							// getWidth() is 0 before the layout has been measured.
							PersonalRank scroll_PR = new PersonalRank(context,Integer.parseInt(allFBList.get(i)[4]),allFBList.get(i)[1],allFBList.get(i)[3],screenInches,personal_all_users.getWidth()-(int)(60*screenInches),!allFBList.get(i)[2].equals("false"),allFBList.get(i)[0],"km/l",showView,false,0);	
							personal_all_users.addView(scroll_PR);		
						}
					}

					SelectFBUserContentShowed = true;
				}
				break;	
			case 11: // insert Personal rank list
				// Replaces the rank view at the chosen position. The removal must come before the
				// insert so the list indices stay aligned.
				personal_rank_list.removeView(sharedFBListPersonalRank.get(nowSelectInsertPostion-1));
				sharedFBListPersonalRank.remove(nowSelectInsertPostion-1);
				String[] insert_temp = (String[]) msg.obj;
				sharedFBList.add(insert_temp[0]);	
				PersonalRank Insert_PR = new PersonalRank(context,Integer.parseInt(insert_temp[4]),insert_temp[1],insert_temp[3],screenInches,width/5*2, !insert_temp[2].equals("false"),insert_temp[0],insert_temp[5],showView,true,nowSelectInsertPostion);	
				personal_rank_list.addView(Insert_PR,nowSelectInsertPostion);
				sharedFBListPersonalRank.add(nowSelectInsertPostion-1,Insert_PR);  	
				CheckSelectFBUserShowed();
				break;
			case 12: // set ImageView
				Bundle data = new Bundle();	
				data = msg.getData();
				byte[] imageByte = data.getByteArray("imageByte");
				ImageView imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
                // decodeByteArray returns null for undecodable bytes, which leaves both image
                // views empty.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                imagePhoto.setImageBitmap(bitmap);
                ImageView preview_show = (ImageView) findViewById(R.id.preview_show);
                preview_show.setImageBitmap(bitmap);
                preview_show.setVisibility(View.VISIBLE);
				break;
			case 13: //FB分享選單結束
				if (CarTripFBShareSet != null) {
					RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
					car_trip_show_relativelayout.removeView(CarTripFBShareSet);	
					CarTripFBShareSet = null;
				}
				break;

			case 14: //report結束
				if (car_trip_report != null) {
					RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
					car_trip_show_relativelayout.removeView(car_trip_report);	
					car_trip_report = null;
				}
				break;
			case 15: //顯示最佳油耗
				String[] tempStringArray = (String[]) msg.obj;
				TextView txtBestFuel= (TextView) findViewById(R.id.txtBestFuel);
				// A best fuel value of 0 or less is shown as no data.
				if (Float.parseFloat(tempStringArray[0])>0)
					txtBestFuel.setText("最佳油耗\n"+tempStringArray[0]+"km/l");
				else
					txtBestFuel.setText("最佳油耗\n沒資料");
				break;
			// Returns RESULT_OK to the caller and closes this screen.
			case 905:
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
			// The scroll hint arrow fades in only when there are at least 7 data units. The first
			// touch fades it out again.
			if(DataLength >= 7){
			final ImageView hinttextarrow = (ImageView) findViewById(R.id.hinttextarrow);
			AlphaAnimation hintalpha = new AlphaAnimation(0, 1);
			hintalpha.setDuration(1000);
			hintalpha.setFillAfter(true);
			hinttextarrow.startAnimation(hintalpha);
			hinttextarrow_visible = true;
			}
			bitmapArray.add((Bitmap[])msg.obj);
			for (int i = 0; i < msg.what ; i++){ 
				ImageView vv = new ImageView(context);
				BitmapDrawable ob = new BitmapDrawable(context.getResources(), bitmapArray.get(bitmapArray.size()-1)[i]);
				BitmapDrawableArr.add(ob);
				vv.setBackground(ob);
				cardiagnosis_rrlayout.addView(vv);	
				ImageArr.add(vv);
				// Each listener keeps its own unmarked bitmap as the source for the cursor line.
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
						// ImageArr and BitmapDrawableArr are filled in the same order, so index j
						// pairs each view with its clean background. This removes the previous
						// cursor line.
						for (int j=0;j<ImageArr.size();j++) {
							ImageArr.get(j).setBackground(BitmapDrawableArr.get(j));
						}
						HorizontalScrollView scrollPaintView = (HorizontalScrollView) findViewById(R.id.scrollPaintView);
						mouseX = event.getRawX();
						scrollX = scrollPaintView.getScrollX();
						final int PaintW = width/10 * 9; //圖片寬
						final int PaintH = (int)(0.48f*height); //圖片長
						final int ph = PaintH/8/6;
						// Draws on a mutable copy so the original bitmap stays unmarked and can be
						// restored on the next touch.
						Bitmap fb = vvBitmap.copy(vvBitmap.getConfig(), true);
						Paint pw = new Paint();
						pw.setColor(Color.rgb(255,123,150));
						pw.setStrokeWidth(8*screenInches);
						Canvas canvas_line = new Canvas(fb);
						// Cursor x is the raw touch x, made relative to this bar image, shifted by
						// the chart's left margin PaintW/11 and by the scroll offset. Example:
						// width 1080, height 1920 gives PaintW 972, margin 88, PaintH 921, ph 19,
						// so the line runs from y 134 to 709.
						canvas_line.drawLine(mouseX - v.getLeft() - PaintW/11+scrollX, PaintH/8+ph, mouseX - v.getLeft() - PaintW/11+scrollX, PaintH/8*6+ph, pw);	
						BitmapDrawable ob = new BitmapDrawable(context.getResources(), fb);
						((ImageView)v).setBackground(ob);
						int t = 0;
						// TimeIntervelArray entries are {x pixel, seconds}. This finds the first
						// entry whose x lies past the cursor.
						while (t < TimeIntervelArray.size()) {
							if (TimeIntervelArray.get(t)[0] > scrollX + mouseX - PaintW/11) {
								break;
							}
							t++;
						}
						// Touches before the first entry or past the last update nothing but are
						// still consumed.
						if (t < TimeIntervelArray.size() && t > 0) {
							// Interpolates seconds between the two neighbouring entries from the
							// pixel offset, with 100 pixels assumed per entry. Example: cursor x
							// 250, entry t-1 at 1000 s, entry t at 1060 s gives 1000 + 60*50/100 =
							// 1030 s.
							int interverTime = TimeIntervelArray.get(t-1)[1] + (int)((TimeIntervelArray.get(t)[1]-TimeIntervelArray.get(t-1)[1])*((scrollX + mouseX - PaintW/11)%100/100.0f)); //移動秒數
							int g = 0;
							int Time = interverTime;
							if (Time >= 86400) {
								Time -= 86400;
							} 
							String TimeTitle = new DecimalFormat("#,##00").format(Time/3600) + ":"+ new DecimalFormat("#,##00").format(Time/60%60)+":"+new DecimalFormat("#,##00").format(Time%60);
							// Finds the first GPS row later than the cursor time and interpolates
							// lat and lng linearly between it and the previous row.
							while (g < GpsArray.size() && Integer.parseInt(GpsArray.get(g)[2]) <= interverTime) {
								g++;
							}
							float lat,lng;
							if (g < GpsArray.size() && g > 0) {
								float xInv = (float)(interverTime - Float.parseFloat(GpsArray.get(g-1)[2]))/(float)(Float.parseFloat(GpsArray.get(g)[2])-Float.parseFloat(GpsArray.get(g-1)[2]));
								lat = Float.parseFloat(GpsArray.get(g-1)[0])+(Float.parseFloat(GpsArray.get(g)[0])-Float.parseFloat(GpsArray.get(g-1)[0]))*xInv;
								lng = Float.parseFloat(GpsArray.get(g-1)[1])+(Float.parseFloat(GpsArray.get(g)[1])-Float.parseFloat(GpsArray.get(g-1)[1]))*xInv;
								// Marker flag is 0 when longitude increases between the two rows,
								// otherwise 1.
								if ( Float.parseFloat(GpsArray.get(g)[1]) > Float.parseFloat(GpsArray.get(g-1)[1])) {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 0)");
								} else {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 1)");
								}
							} else if (g >= GpsArray.size() && GpsArray.size() > 0) {
								// Past the last GPS row the marker is clamped to the last
								// position.
								g = GpsArray.size() - 1;
								lat = Float.parseFloat(GpsArray.get(g)[0]);
								lng = Float.parseFloat(GpsArray.get(g)[1]);
								if (g > 0 && Float.parseFloat(GpsArray.get(g)[1]) > Float.parseFloat(GpsArray.get(g-1)[1])) {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 0)");
								} else {
									webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',"+lat+","+lng+", 1)");
								}
							} else {
								// With no GPS rows the marker uses fixed coordinates and flag 2.
								webview.loadUrl("javascript:CreateMarker('"+TimeTitle+"',25.033146,121.5637343,2)");
							}

							// 取得服務端資料
							float distance = 0;
							// Series order is 0 speed, 1 rpm, 2 air flow, 3 engine temperature, 4
							// fuel. Each sample is {seconds, value}. Only series 0 feeds the
							// distance.
							for (int index=0; index < AllDateSecValueArray.size();index++) { 
								g = 0;
								while (g < AllDateSecValueArray.get(index).size() && AllDateSecValueArray.get(index).get(g)[0] <= interverTime ) { 
									if (index == 0) { //計算距離
										if (g > 0 && AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0] <= 60) {
											// Trapezoid distance: mean of two speeds in km/h,
											// divided by 3600, times the seconds between them,
											// gives km. Example: 60 and 80 km/h over 30 s is
											// 70/3600*30 ≈ 0.583 km. Samples more than 60 s apart
											// add nothing.
											distance += ((AllDateSecValueArray.get(index).get(g)[1]+AllDateSecValueArray.get(index).get(g-1)[1])*0.5f/3600.0f*(AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0]));
										}
									}
									g++;
								}
								// Interpolates the value at the cursor time only when it falls
								// between two samples at most 60 s apart. Otherwise the unit is
								// shown with no number.
								if (g > 0 && g < AllDateSecValueArray.get(index).size() && AllDateSecValueArray.get(index).get(g)[0]-AllDateSecValueArray.get(index).get(g-1)[0] <= 60) {
									float xInv = (float)(interverTime - AllDateSecValueArray.get(index).get(g-1)[0])/((float)AllDateSecValueArray.get(index).get(g)[0]-(float)AllDateSecValueArray.get(index).get(g-1)[0]);
									float value = AllDateSecValueArray.get(index).get(g-1)[1]+((float)AllDateSecValueArray.get(index).get(g)[1]-(float)AllDateSecValueArray.get(index).get(g-1)[1])*xInv;
									if (index == 0) {
										if (g > 0) { //計算距離
											// Adds the partial trapezoid from the last sample up
											// to the cursor time, using the interpolated speed.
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
										// Fuel values are stored ×100. Example: 1234 shows as
										// "12.3 km/l".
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
			// The data type toggle is enabled only after the bars are built.
			firstComputeOver = true; //繪圖結束
			ToggleButton editllayout_datatype = (ToggleButton) findViewById(R.id.editllayout_datatype);
			editllayout_datatype.setEnabled(true);
			editllayout_datatype.setAlpha(1.0f);
			reArrangement(true);
		}
	};
	// fail to contact with server -------------------------------------
	Handler unconnectedDialog = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("連接資料失敗");
			dialog.setMessage("請檢察網路狀態");
			// The button only closes the dialog.
			dialog.setPositiveButton("確認",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					});
			dialog.show();
		}
	};


}
