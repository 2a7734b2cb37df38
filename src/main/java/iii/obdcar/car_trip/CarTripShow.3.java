package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.fb.ShareToFB;
import iii.obdcar.threads.CarLogBackupThread;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Shows one recorded trip: a map page in a WebView, summary figures, road and weather state, a
 * remark and photo, and FB sharing. All sizing waits for the first window focus.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi", "HandlerLeak"})
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener
{
    boolean created = false;
    // These keep their defaults when the extras have no "Date" key. In that case
    // Integer.parseInt(Trip_ID) later reads -1.
    String Trip_ID="-1", ShowDate = "", idsn = "", Cloud_Trip_ID = "-1";
    int Local = -1;
    WebView webview;
    int height = 0,width = 0;
    boolean carHistroyCreated = false;
    float screenInches;
    String trip_distance,trip_avg_fuel,trip_avg_speed,trip_duration,trip_best_fuel;
    String trip_max_speed,trip_idle_time, trip_running, trip_report;
    int[] valueMax = new int[5];
    Bitmap photoBitmap;
    boolean hasPhotoBitmap;
    int WebDistanceWidth;
    ShareToFB shareToFB;
    Context context;
    Handler showView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("Date")){
				ShowDate = bundle.getString("Date");
				// Throws NumberFormatException if "Local" is missing or not an integer. Values 1
				// and 2 load the trip from the SD card, and 2 also enables the FB share panel.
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
        // Only the first entry of the saved user array is used.
        idsn = SharedPreferencesManage.loadUserArray ()[0];
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.car_trip_show);
	        
	        context = this;
	        // One maximum per channel, five entries to match runDataNum.
	        valueMax[0]  = 300;	
            valueMax[1]  = 9000;
            valueMax[2]  = 100;
            valueMax[3]  = 210;
            valueMax[4]  = 4000;
	     
	        // One sample list per channel. AllDateSecValueArray index i, runDataEnable[i] and
	        // valueMax[i] all refer to the same channel.
	        for(int i = 0; i<runDataNum; i++){
	    		AllDateSecValueArray.add(new ArrayList<int[]> ());
	    		runDataEnable[i]=false;
	    	}
	        runDataEnable[0] = true; runDataEnable[1] = true;
	        runDataEnable[2] = true; runDataEnable[3] = true;
	        runDataEnable[4] = true;
	        // Must equal the number of true entries in runDataEnable; here all five channels are
	        // enabled.
	        runDataEnableSum = 5;
	        
	        buttonEventInit();
    }
    
    // Field initializers run before onCreate, so these arrays already exist when onCreate fills
    // them in, even though they are declared below it.
    static int runDataNum = 5;
    boolean[] runDataEnable = new boolean[runDataNum];
    int runDataEnableSum  = 0;
    ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>();
    
    public final Handler mHandler=new Handler();
    private Runnable recheckDataRunOver;
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
 
		// This method runs on every focus change, so the flag keeps the one-time setup from
		// repeating. The setup lives here rather than in onCreate because the getHeight and
		// getWidth calls further down need views that have already been laid out; in onCreate they
		// would read zero.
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
	
	        // JavaScript is enabled before the asset page loads so the page's scripts can run.
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
	        webview.loadUrl("file:///android_asset/googlemap.html");
	        webview.setWebChromeClient(new WebChromeClient());
	        webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                // Posting with zero delay runs the runnable on the main looper after this
	                // callback returns, and only once the map page has finished loading.
	                mHandler.postDelayed(recheckDataRunOver, 0);
	            }
	        });
	        ViewGroup.LayoutParams WebViewLayout = findViewById(R.id.webViewLayout).getLayoutParams();
	        // The map and its click overlay both take half the screen height.
	        WebViewLayout.height = (int) (height * (float)0.5);
			ViewGroup.LayoutParams CarShowViewLayout = findViewById(R.id.webViewLayoutClick).getLayoutParams();
	        CarShowViewLayout.height = (int) (height * (float)0.5);
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);
			RelativeLayout.LayoutParams perlayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Top margin scales with the screen height; for example, 1920 * 0.14159 gives 271.
			perlayout.setMargins(5, (int)(height*0.14159), 0, 0);
			personal_rank_list.setLayoutParams(perlayout);
			
			// Width grows 40 units per character beyond three, then scales by screenInches. For
			// example, "12.5" gives (1*40+130)*1.0 = 170, and "1" gives (-2*40+130) = 50. A null
			// trip_distance throws here, which happens when the extras lacked "Date".
			WebDistanceWidth = (int) (((trip_distance.length()-3) *40+130) * screenInches);
			
			TextView webViewDistance = (TextView) findViewById(R.id.webViewDistance);
			webViewDistance.setVisibility(View.VISIBLE);
			webViewDistance.setText(trip_distance);
			RelativeLayout.LayoutParams webViewDistancelayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			webViewDistancelayout.setMargins((int) (5 * screenInches), (int) (10 * screenInches), 0, 0);
			webViewDistance.setLayoutParams(webViewDistancelayout);
			ViewGroup.LayoutParams PreviewLayout = findViewById(R.id.preview_show).getLayoutParams();
			PreviewLayout.height = (int) (height / 2);
			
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
	        txtBestFuel.setText("最佳油耗"+"\n"+trip_best_fuel+"km/l");	
	        
	        //平均油耗
	        TextView txtAvgFuel = (TextView)findViewById(R.id.txtAvgFuel);
	        // Throws on a null or non-numeric value. Zero or a negative average shows the no-data
	        // text instead of a number.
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
	        	// Each stored field is read by its name together with the numeric trip id.
	        	String TripRoadState = CarLogBackupThread.loadSdCard("trip_road_state", Integer.parseInt(Trip_ID));
				String TripWeather = CarLogBackupThread.loadSdCard("trip_weather_state", Integer.parseInt(Trip_ID));
				setRoadAndWeatherState(TripRoadState,TripWeather);
				
				 txtEdit.setText(CarLogBackupThread.loadSdCard("trip_remark", Integer.parseInt(Trip_ID)));
				 txtEditTxt.setText(CarLogBackupThread.loadSdCard("trip_remark", Integer.parseInt(Trip_ID)));
				 String uriPath=CarLogBackupThread.loadSdCard("trip_image", Integer.parseInt(Trip_ID));
				 // An empty path means no photo was attached, so hasPhotoBitmap stays false.
				 if(uriPath.length()>0){
					 Uri photoUri = Uri.parse(uriPath);
						ContentResolver cr = this.getContentResolver();
						
					
					try {
						photoBitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
						// Landscape photos are scaled against the screen height and portrait
						// photos against the width.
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
							// "%3A" is three characters long, so +3 starts right after it. For
							// example, "...image%3A42" becomes ".../images/media/42". If "%3A" is
							// absent, indexOf gives -1 and the substring starts at index 2.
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
			if(Local ==2){
		 
				//fb分享window
			    RelativeLayout relativeLayoutFBShare =(RelativeLayout)findViewById(R.id.relativeLayoutFBShare);
			    relativeLayoutFBShare.setVisibility(View.VISIBLE);
			    ImageView imageFB =(ImageView) this.findViewById(R.id.imageFB);
				// A stored "1" marks the trip as already shared, so the click only shows a notice.
				// Otherwise the click shares, but only with a current FB login.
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
			// Looked up again because the earlier imageFB is local to the Local == 2 block.
			ImageView imageFB =(ImageView) this.findViewById(R.id.imageFB);
			TextView take_photo_manual = (TextView) this.findViewById(R.id.take_photo_manual);
			TextView take_photo_album = (TextView) this.findViewById(R.id.take_photo_album);
			LinearLayout.LayoutParams photolayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT);
			// The same params object is shared by both photo labels, so both get a start margin of
			// one sixth of the width.
			photolayout.setMarginStart(width/6);
			take_photo_album.setLayoutParams(photolayout);
			take_photo_manual.setLayoutParams(photolayout);
	        
			// The fields sized in sp earlier in this method get the factor twice. With
			// screenInches 1.5, a 10 sp label becomes 15 sp, then its pixel size is multiplied by
			// 1.5 again. Values of 1 or below leave every size from the layout untouched.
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
				// Multiplies the measured height, so this depends on layout having finished before
				// focus arrives.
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
				// The progress bar copies the FB icon's scaled size so the two overlap exactly.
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
			// A zero-length fade with fillAfter hides the arrow at once while it stays VISIBLE and
			// keeps its space in the layout.
			AlphaAnimation hintalpha = new AlphaAnimation(1, 0);
			hintalpha.setDuration(0);
			hintalpha.setFillAfter(true);
			hinttextarrow.startAnimation(hintalpha);
			
			
			ToggleButton editllayout_datatype = (ToggleButton) this.findViewById(R.id.editllayout_datatype);
			float t = editllayout_datatype.getTextSize(); editllayout_datatype.setTextSize(TypedValue.COMPLEX_UNIT_PX, t*(screenInches));
			
			// 畫圖的外框
			
			int PaintW = width;
			// Takes 0.48 of the height, then removes a sixth. For example, 1920 gives 921, and 921
			// - 153.5 truncates to 767.
			int PaintH = (int) (height * 0.48f);

			PaintH = (int) (PaintH - PaintH / (float) 6);
		
			RelativeLayout.LayoutParams rrlayout = new RelativeLayout.LayoutParams(PaintW, PaintH);
				
			RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
			relativePaintView.setLayoutParams(rrlayout);
			
			HorizontalScrollView scrollPaintView = (HorizontalScrollView) findViewById(R.id.scrollPaintView);
			// Left inset of one eleventh of the width; for example, 1080 gives 98.
			scrollPaintView.setPadding(PaintW/11, 0, 0, 0);

			shareToFB = new ShareToFB(this,context,showView);
			
			boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null;
			// The FB icon is hidden without a login, even for a Local == 2 trip.
			if(!isLoggedIn)imageFB.setVisibility(View.GONE);

			downloadCarData();

			carHistroyCreated = true;

			// Friends are fetched only when trip_running is "0". A null value throws here.
			if(trip_running.equals("0")){
				getfriends();
			}
		}
	}

}
