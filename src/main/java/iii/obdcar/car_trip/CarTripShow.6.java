package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.threads.CarLogBackupThread;
import java.text.DecimalFormat;

@SuppressLint({ "SetJavaScriptEnabled","NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener {
	// context is used by PopupMenu and must be set before the menu opens. width stays 0 until
	// assigned, which makes the slide animations and the distance margin zero.
	Context context;
	boolean mark_confirm_toggle = false;
	float screenInches;
	String Trip_ID = "-1";
	int Local = -1;
	WebView webview = null;
	int width = 0;
	boolean car_history_showed;
	int chartType,TurnRightLeftOn,toggleSelContentIndex;
	String trip_running;
	float trip_value_distance;
	
	@SuppressLint("ClickableViewAccessibility")
	public void buttonEventInit(){		
		final ImageView option_set = (ImageView) findViewById(R.id.option_set);
		option_set.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View arg0) {
				PopupMenu popupMenu = new PopupMenu(context,arg0);
				popupMenu.setOnMenuItemClickListener(CarTripShow.this);
				popupMenu.inflate(R.menu.car_trip_show_popmenu);
				// trip_running must be set before the menu is first opened, or equals() throws. A
				// running trip ("1") shows End but hides Rank, Score, Delete and Email. Any other
				// value shows those and hides End.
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
				toggleSelContent(3);
				Bundle bundle 		= new Bundle();
				// PhotoType 99 is used for the album and 66 for manual capture. Both use request
				// code 1, so a result cannot be told apart by request code.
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
				toggleSelContent(3);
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
				toggleSelContent(3);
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
				if (!mark_confirm_toggle){
					((Button)v).setText("確認");
					txtEdit.setVisibility(View.VISIBLE);
					txtEditTxt.setVisibility(View.GONE);
					// Focus has to be on txtEdit before showSoftInput, or the keyboard request is
					// ignored.
					txtEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtEdit, InputMethodManager.SHOW_IMPLICIT);
				}else{
					txtEdit.setVisibility(View.GONE);
					// The remark is copied to the display view before the keyboard hides. txtEdit
					// keeps its text, and the save below still reads it.
					txtEditTxt.setText(txtEdit.getText().toString());
					txtEditTxt.setVisibility(View.VISIBLE);
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(txtEdit.getWindowToken(), 0);
					((Button)v).setText("編輯");

					// With Local 2 the remark is both saved to the SD card and synced. With 1 it
					// is only saved, and with 0 it is only synced. The default of -1 does neither.
					// Trip_ID is parsed only here, so a non-numeric id throws
					// NumberFormatException only for Local 1 or 2.
					if (Local ==1 || Local ==2){
						CarLogBackupThread.saveSdCard("trip_remark",txtEdit.getText().toString(), false ,Integer.parseInt(Trip_ID));
						}
					if (Local == 0 || Local == 2){
						syncTripType(1);
						}
				}
				// Flipped only after the branch runs, so the branch sees the state from before
				// this click. The first click opens the editor and the second commits it, then the
				// cycle repeats.
				mark_confirm_toggle = !mark_confirm_toggle ? true:false;
			}
		});
		
		// Weather codes passed with kind 1 are 0 unknown, 1 sun, 2 bad sun, 3 clouds, 4 cloud
		// laund, 5 sun rainy, 6 cloud rain and 7 cloud small rain. Each picker also copies its
		// icon onto imageWeatherState.
		final ImageView imageWeatherState =(ImageView) findViewById(R.id.imageWeatherState);
		imageWeatherState.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherUnknow =(ImageView) findViewById(R.id.imageWeatherUnknow);
		imageWeatherUnknow.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(0, 1);
				imageWeatherState.setImageResource(R.drawable.weather_unknow);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherCloudSmallRain =(ImageView) findViewById(R.id.imageWeatherCloudSmallRain);
		imageWeatherCloudSmallRain.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(7, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_small_rain);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherSun =(ImageView) findViewById(R.id.imageWeatherSun);
		imageWeatherSun.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(1, 1);
				imageWeatherState.setImageResource(R.drawable.weather_sun);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherBadSun =(ImageView) findViewById(R.id.imageWeatherBadSun);
		imageWeatherBadSun.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(2, 1);
				imageWeatherState.setImageResource(R.drawable.weather_bad_sun);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherCloudLaund =(ImageView) findViewById(R.id.imageWeatherCloudLaund);
		imageWeatherCloudLaund.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(4, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_laund);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherCloudRain =(ImageView) findViewById(R.id.imageWeatherCloudRain);
		imageWeatherCloudRain.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(6, 1);
				imageWeatherState.setImageResource(R.drawable.weather_cloud_rain);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherClouds =(ImageView) findViewById(R.id.imageWeatherClouds);
		imageWeatherClouds.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(3, 1);
				imageWeatherState.setImageResource(R.drawable.weather_clouds);
				toggleSelContent(2);
			}
		});
		ImageView imageWeatherSunRainy =(ImageView) findViewById(R.id.imageWeatherSunRainy);
		imageWeatherSunRainy.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(5, 1);
				imageWeatherState.setImageResource(R.drawable.weather_sun_rainy);
				toggleSelContent(2);
			}
		});
		
		final ImageView imageRoadState =(ImageView) findViewById(R.id.imageRoadState);
		imageRoadState.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(1);
			}
		});
		// Road codes passed with kind 0 are 0 unknown, 1 green, 2 normal and 3 red. Unknown resets
		// all three choices to their plain icons. Each other choice marks itself as accepted and
		// resets the other two, so at most one shows as accepted.
		ImageView imageRoadStateUnknow =(ImageView) findViewById(R.id.imageRoadStateUnknow);
		imageRoadStateUnknow.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				changeRoadAndWeatherState(0, 0);
				((ImageView)findViewById(R.id.imageRoadState)).setImageResource(R.drawable.traffic_unknow);
				((ImageView)findViewById(R.id.imageRoadStateRed)).setImageResource(R.drawable.traffic_red);
				ImageView imageRoadStateNormal = (ImageView)findViewById(R.id.imageRoadStateNormal);
				imageRoadStateNormal.setImageResource(R.drawable.traffic_normal);
				ImageView imageRoadStateGreen = (ImageView)findViewById(R.id.imageRoadStateGreen);
				imageRoadStateGreen.setImageResource(R.drawable.traffic_green);
				toggleSelContent(1);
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
				toggleSelContent(1);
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
				toggleSelContent(1);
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
				toggleSelContent(1);
			}
		});
			
		ImageView Back =(ImageView) findViewById(R.id.Back);
		Back.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View v) {
				backFunction();
			}
		});
		// Calendar acts the same as Back.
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

				// Only 0 and 1 are handled, and any other value makes the click do nothing.
				// setFillAfter keeps each list drawn at its end offset, but the layout positions
				// never change.
				if (TurnRightLeftOn == 0){
					TurnRightLeftOn =1;
					TranslateAnimation ta = new TranslateAnimation(0, width, 0, 0);  
					ta.setDuration(1000);  
					ta.setFillAfter(true); 
					car_trip_show_one_data_list.startAnimation(ta);
					
					// The second list is made visible before sliding in from -width. It is not
					// hidden when the lists swing back, so only its translation keeps it out of
					// view.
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
			    // The history view only expands when CheckSelectFBUserShowed() returns false.
			    // Otherwise this click does nothing beyond that call.
			    if(!CheckSelectFBUserShowed()){
			    	RelativeLayout car_trip_show_below_data = 	(RelativeLayout)findViewById(R.id.car_trip_show_below_data);
					car_trip_show_below_data.setVisibility(View.GONE);			
					RelativeLayout carhistoryrecode_main = 		(RelativeLayout)findViewById(R.id.carhistoryrecode_main);
					carhistoryrecode_main.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
					LinearLayout car_value_sec = (LinearLayout)findViewById(R.id.car_value_sec);
					car_value_sec.setVisibility(View.VISIBLE);
					TextView webViewDistance = (TextView)findViewById(R.id.webViewDistance);
					// One decimal with grouping, so 1234.56 shows as "1,234.6" and 0 shows as
					// "0.0".
					webViewDistance.setText(new DecimalFormat("#,##0.0").format(trip_value_distance));
					car_history_showed =true;
					RelativeLayout.LayoutParams webViewDistancelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Left margin is a third of the width and top margin scales with screen size.
					// For example, width 1080 and screenInches 5.5 give margins of 360 and 55. The
					// int cast truncates the top margin, so 5.45 gives 54.
					webViewDistancelayout.setMargins(width/3, (int)(10*screenInches), 0, 0);
					webViewDistance.setLayoutParams(webViewDistancelayout);								
					LinearLayout personal_rank_list = (LinearLayout)findViewById(R.id.personal_rank_list);
					personal_rank_list.setVisibility(View.GONE);							
					// webview starts null and must be assigned before this click. The call runs
					// visiblePoints in whatever page it has loaded.
					webview.loadUrl("javascript:visiblePoints(0)");
			    	}
			}
		});
		
		ToggleButton editllayout_datatype =(ToggleButton) findViewById(R.id.editllayout_datatype);
		editllayout_datatype.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(0);
			}
		});
		RelativeLayout select_layout_mask =(RelativeLayout) findViewById(R.id.select_layout_mask);
		select_layout_mask.setOnClickListener(new ToggleButton.OnClickListener(){
			public void onClick(View v) {
				toggleSelContent(-1);
			}
		});
		Button select_confirm = (Button) findViewById(R.id.select_confirm);
		select_confirm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Passes the index of the currently selected panel. The mask passes -1 instead.
				// The panel indices used here are 0 for data type, 1 for road, 2 for weather and 3
				// for photo.
				toggleSelContent(toggleSelContentIndex);			
			}
		});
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
				// The chart type is set only on the checked event. Uncheck events are ignored, so
				// the last checked button decides: 1 for combined and 0 for separate.
				if (isChecked){chartType=1;}	
			}
		});	
		RadioButton deset_chart = (RadioButton) findViewById(R.id.deset_chart);
		deset_chart.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked){chartType=0;}	
			}
		});
		
		// All five checkboxes share one handler, so every toggle re-evaluates the chart type
		// controls.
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

}
