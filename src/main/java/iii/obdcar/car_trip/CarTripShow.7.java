package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.fb.ShareToFB;
import iii.obdcar.threads.CarLogBackupThread;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener{
    static int runDataNum = 5;
    Context context;
    float screenInches;
    int rankLevel;
    ShareToFB shareToFB;
    CarTripFBShareSetting CarTripFBShareSet = null;
   
    ArrayList<String[]> GpsArray = new ArrayList<String[]>();
    ArrayList<String[]> MapPathArray = new ArrayList<String[]>();
    int logDurationTime = 0;
    String Trip_ID = "-1";
    String idsn = "";
    String Cloud_Trip_ID = "-1";
    int Local = -1;	
    boolean[] runDataEnable = new boolean[runDataNum];
    int runDataEnableSum = 0;
    ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>();
    int timeunit_index = 1;
    public int kerInv = 60;
    boolean frameLayout_selected_visible = false;
    int toggleSelContentIndex;
    int RoadState;
    int WeatherState;
    boolean hasPhotoBitmap;
    ArrayList<PersonalRank> sharedFBListPersonalRank;
    boolean SelectFBUserContentShowed;
    
    Handler showView;
    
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
        
        // strCount starts at 1, so this enables the chart-mode radios only when at least two boxes
        // are checked.
        if(strCount > 2){
        	combine_chart.setEnabled(true);
        	deset_chart.setEnabled(true);
        }else{
	    	combine_chart.setEnabled(false);
	    	deset_chart.setEnabled(false);
        }
    }
    
    public void changeRoadAndWeatherState(int num,int syncWoW){
    	if(syncWoW == 0){
    		RoadState = num;
    		// Local 1 or 2 writes to the SD card, and 0 or 2 syncs to the cloud, so 2 does both.
    		// Trip_ID must be numeric or parseInt throws; the default "-1" parses to -1.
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
    	
    	// This runs for any syncWoW, including values other than 0 and 1, which change no state.
    	if(Local ==0 || Local == 2){//同步到雲端
    		syncTripType(0);
    	}
    	
    	
    }
    public void radioSelect(int which){

        RadioButton rb1 = (RadioButton) findViewById(R.id.radio1);
        RadioButton rb2 = (RadioButton) findViewById(R.id.radio2);
        RadioButton rb3 = (RadioButton) findViewById(R.id.radio3);

        // This unchecks the button for the stored index and checks the new one. A value outside
        // 1–3 checks nothing but is still stored, and toggleSelContent then leaves kerInv
        // unchanged.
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
    
    public void toggleSelContent(int selVisible){
    	// This is overwritten before the visibility check, so on a closing call the check below
    	// uses the argument of that closing call, not the mode the panel was opened with. The
    	// selection is applied on close only when the closing call passes 0.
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
        	
        	
        
        	if(selVisible == 0){
        		select_check_layout.setVisibility(View.VISIBLE);
        		select_road_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout2.setVisibility(View.GONE);
        		select_weather_state_layout3.setVisibility(View.GONE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_confirm.setVisibility(View.VISIBLE);
        		select_text.setText("請選擇要觀察的資料");
        	}else if(selVisible == 1){
        		select_confirm.setVisibility(View.GONE);
        		select_check_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.GONE);
        		select_weather_state_layout2.setVisibility(View.GONE);
        		select_weather_state_layout3.setVisibility(View.GONE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_road_state_layout.setVisibility(View.VISIBLE);
        		select_text.setText("請選擇路況");
        		
        	}else if(selVisible == 2){
        		
        		select_confirm.setVisibility(View.GONE);
        		select_check_layout.setVisibility(View.GONE);
        		select_weather_state_layout.setVisibility(View.VISIBLE);
        		select_weather_state_layout2.setVisibility(View.VISIBLE);
        		select_weather_state_layout3.setVisibility(View.VISIBLE);
        		select_take_photo_layout.setVisibility(View.GONE);
        		select_road_state_layout.setVisibility(View.GONE);
        		select_text.setText("請選擇天氣");
        		
        	}else if(selVisible == 3){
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

        	
        	if(toggleSelContentIndex == 0){
        		
        		CheckBox ck1 = (CheckBox) findViewById(R.id.check1);
            	CheckBox ck2 = (CheckBox) findViewById(R.id.check2);
            	CheckBox ck3 = (CheckBox) findViewById(R.id.check3);
            	CheckBox ck4 = (CheckBox) findViewById(R.id.check4);
            	CheckBox ck5 = (CheckBox) findViewById(R.id.check5);
            	

        		// Index k of runDataEnable mirrors check box k+1. runDataNum must stay equal to
        		// the number of check boxes.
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
                
                runDataEnableSum = strCount - 1;
                
                // kerInv must be set before reDrawView so the redraw uses the new interval: 1
                // gives 60, 2 gives 600, 3 gives 3600.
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

        // The flag flips on every call, and the toggle button is kept in step with it.
        frameLayout_selected_visible = !frameLayout_selected_visible;
        editllayout_datatype.setChecked(frameLayout_selected_visible);
    	
    }
    
    // This reads until read returns -1, holding the whole content in memory, and closes the stream
    // the caller passed in.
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
    public void shareToFBfunc() {
    	
        // The share view is built and added only once. Later calls do nothing while
        // CarTripFBShareSet is non-null.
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
			
			
			// A state of 0 is treated as not chosen and is not passed on.
			if(RoadState != 0)
				shareToFB.SetRoad(RoadState);
			
			if(WeatherState != 0)
				shareToFB.SetWeather(WeatherState);
			
			
	        
	        CarTripFBShareSet = new CarTripFBShareSetting(context,shareToFB,idsn+Cloud_Trip_ID,showView,screenInches);
	        RelativeLayout car_trip_show_relativelayout = (RelativeLayout) findViewById(R.id.car_trip_show_relativelayout);
	        car_trip_show_relativelayout.addView(CarTripFBShareSet);
        }
	}
    
    // If the user list is shown, this hides and empties it and returns true; otherwise it returns
    // false and changes nothing.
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
    
    public void ComputeDataToLang(String gps){
    	int gLastTime = 0;
    	
    	// Each GPS record is exactly 27 characters: 3 + 8 digits for the first coordinate, 3 + 8
    	// for the second, then a 5-digit time. For example "121" + "12345678" becomes
    	// "121.12345678", and "025" becomes "25." because parseInt drops leading zeros. A trailing
    	// partial record is ignored by the integer division. Non-digit text throws
    	// NumberFormatException.
    	if (gps != "" && gps != null) {
            //每筆 GPS 資料固定 27 字元
            for (int i = 0; i < (gps.length() / 27); i++) {

                if (i * 27 + 27 <= gps.length()) {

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
    	
    	
        
        // This needs at least three series, with index 0 holding speed and index 2 air flow. Each
        // entry is {time, value}, and each series must be in ascending time order for this merge.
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

                int nowtime = (int) CounterTime.get(intTag);
                for (int itime = 0; itime < CounterTime.size(); itime++) {
                    if (CounterTime.get(itime) < nowtime && CounterTime.get(itime) >= 0) {
                        nowtime = CounterTime.get(itime);
                    }
                }
                
                int pretime = -1;
                
                if(fuelValueArray.size() > 0)
                	pretime = fuelValueArray.get(fuelValueArray.size() - 1)[1];
                
                // Rows are emitted only for strictly increasing times, so a time equal to the last
                // row's time is skipped. On the first row pretime is -1.
                if (pretime < nowtime) {
                    int RecodeSpeed = -1;
                    int RecodeAirFlow = -1;

                    if (i < SpeedArraySize) {
                        //呼叫 speed 的值
                        if (i > 0 && AllDateSecValueArray.get(0).get(i - 1)[0] < nowtime && nowSpeedTime > nowtime) {
                        	RecodeSpeed = (int) (AllDateSecValueArray.get(0).get(i - 1)[1] + (nowtime - AllDateSecValueArray.get(0).get(i - 1)[0])*(nowSpeed - AllDateSecValueArray.get(0).get(i - 1)[1])/(nowSpeedTime - AllDateSecValueArray.get(0).get(i - 1)[0]));                            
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
                        	RecodeAirFlow = (int) (AllDateSecValueArray.get(2).get(j - 1)[1] + (nowtime - AllDateSecValueArray.get(2).get(j - 1)[0])*(nowAirFlow - AllDateSecValueArray.get(2).get(j - 1)[1])/(nowAirFlowTime - AllDateSecValueArray.get(2).get(j - 1)[0]));  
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
                    
                    
                    // The averaging window only grows while speed is non-zero. A zero speed
                    // empties it, and that row's fuel value is the rounded air-flow rate alone.
                    if(RecodeSpeed != 0){
                    	fuels.add(new int[]{RecodeSpeed, RecodeAirFlow, nowtime});
                    }else{
                    	fuels.clear();
                    	timeSum = 0;
                    	nowFuel = (int) (fuel+ 0.5);                    	
                    }
                    

                    // A gap of more than 60 between rows restarts the window, and the sample just
                    // added is dropped with it. On the first row pretime is -1, so a first time of
                    // 60 or more also counts as a gap.
                    if (nowtime - pretime > 60) {
                        fuels.clear();
                        timeSum = 0;
                    }

                    if (timeSum >= 30) {
                        if (fuels.size() > 1) {
                            int fi;

                            float AirSum = 0;
                            // This computes time-weighted (trapezoid) averages over the window.
                            // Samples (0, 40), (10, 60), (30, 60) give (10*50 + 20*60) / 30 =
                            // 56.67 for speed. The span divisor is always positive, because window
                            // times strictly increase and at least two samples are present.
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
                            // Type 2 means a ratio in [1, 10) at an average speed in (0, 40] or
                            // above 80. Type 1 means a ratio of 10 or more at an average speed in
                            // (40, 80]. Anything else stays 0.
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
                    
                    // Row columns are {fuel type, time, speed, air flow, rounded fuel ratio,
                    // truncated average speed}. The backfill above relies on column 4 and the gap
                    // checks on column 1.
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

                // The stream whose next sample comes earlier advances; ties advance speed. At the
                // end of a series, its own current time is used as its next time.
                if (nextSpeedTime <= nextAirFlowTime) {
                    i++;
                } else {
                    j++;
                }
            }
        }
        
        if(fuelValueArray.size() > 0){
        	logDurationTime = (int) ( fuelValueArray.get(fuelValueArray.size() - 1)[1] - fuelValueArray.get(0)[1] );
        }
        
        ArrayList<String[]> MapValueArray = new ArrayList<String[]>();
        if(fuelValueArray.size() > 0 && GpsArray.size() > 0){
        	int Fuel_Index = 0;
        	
			// Fuel_Index only moves forward, so GPS times must ascend; the 86400 shift keeps them
			// ascending across a day wrap. Each point takes the fuel type of the first row at or
			// after its time. Points later than the last row are dropped.
			for (int i = 0; i < GpsArray.size(); i++) {
				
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
        	// Without fuel rows, every GPS point gets type "0". With no GPS points, MapPathArray
        	// keeps its previous value. GpsArray is appended to and never cleared here.
        	if(GpsArray.size() > 0){
        		for(int i=0; i<GpsArray.size();i++){
        			String temp_MapValueArray[] = new String[]{GpsArray.get(i)[0],GpsArray.get(i)[1],GpsArray.get(i)[2],"0"};
        			MapValueArray.add(temp_MapValueArray);
        		}
        		MapPathArray = MapValueArray;
        	}        	
        }
    }
	
    
}
