package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarLogUploadThread;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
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

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "HandlerLeak" })
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener
{
	Context context;
	CarTripReport car_trip_report = null;
    float screenInches;
    String Trip_ID = "-1";
    String ShowDate = "";
    String idsn = "";
    String Cloud_Trip_ID = "-1";
    boolean CarStateChanged = false;
    			
    String trip_report; //行車報告
    int RoadState;
	int WeatherState;
    
    String userFriends;
    /*
     * PostKind		total = 總 , specific = 今日
       PostType		averagefuel = 油耗, speedup = 0-60加速, 
                 	speeddown = 60-0減速
    */
    private String PostType;
    private String PostKind;       
    int rankLevel;
    
    ArrayList<String> 			AttendtoRankListUserID;
	
    //上傳資料結果視窗
    Handler sendEmailReturnDialog;
	
    ArrayList<String>        sharedFBList;
    ArrayList<PersonalRank>  sharedFBListPersonalRank;
    /*
     * allFBList紀錄所有好友排名的結果狀態
     * 0:fb id
     * 1:fb name
     * 2:me
     * 3:value
     * 4:rank
     */
    ArrayList<String[]>		allFBList;

  	Handler showView;

    @SuppressLint("SimpleDateFormat")
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		Intent intent = new Intent();		
		
		switch (item.getItemId()) 
		{
		//排名選單
		case R.id.item_rank:
		{
	        ImageView option_set = (ImageView)findViewById(R.id.option_set);
            
            // The rank submenu is anchored to option_set and uses this same listener, so its items
            // come back through this method.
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
		    	// The report view is created and added only once. While car_trip_report is
		    	// non-null, later selections do nothing.
		    	car_trip_report = new CarTripReport(context,trip_report,showView,screenInches);
		    	RelativeLayout car_trip_show_relativelayout = (RelativeLayout)findViewById(R.id.car_trip_show_relativelayout);
		    	car_trip_show_relativelayout.addView(car_trip_report);			    	
		    } 
		    return true;
		    
//功能_		E-MAIL
		case R.id.item_email:
		  	// Index 4 of the stored user array must be non-empty before an e-mail is offered.
		  	// Otherwise message 2 is shown at once.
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
		    // Once set, leaving through item_exit reports RESULT_OK (-1) to the caller.
		    CarStateChanged = true;							//變更停車狀態
		    
	    	CarLogBackupThread.saveSdCard("Trip_Mode", Integer.toString(((GlobalVariable) context.getApplicationContext()).Mode), false, -1);
		    // This runs before the Trip_ID update so that the list receives the trip being ended.
		    // The trailing comma makes the list comma-separated.
		    CarLogBackupThread.saveSdCard("Trip_ID_List", CarLogBackupThread.loadSdCard("Trip_ID", -1) + ",", true, -1);
		    //update Trip_ID		    
			CarLogBackupThread.saveSdValueCard("Trip_ID", 1, -1);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			
			// An empty stored string starts a fresh JSON object. A malformed one throws
			// JSONException, which skips both the save and the upload below.
			String readData = CarLogBackupThread.loadSdCard("Trip_ID_Date", -1);
			try
			{			
				JSONObject jsonObj;
				if(readData.length()>0)
					jsonObj = new JSONObject(readData);
				else
					jsonObj = new JSONObject();
				
				// Trip_ID is read again after the update above, so the date key is whatever value
				// that update left. It is not necessarily the value appended to Trip_ID_List.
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
		CarLogBackupThread.deleteSdCard(Trip_ID);
		// Deleting always reports RESULT_OK (-1), whether or not the trip state changed.
		setResult(-1, intent);
		finish();
	    return true;
		
		//離開
	    case R.id.item_exit:
	    if(CarStateChanged)
			setResult(-1, intent);
		
	    finish();
	    return true;
	    
//功能_	排名
	    case R.id.item_rank_todayfuel:
	    UpdateRankList(0);
	    return true;
	    
	    case R.id.item_rank_totalfuel:
	    UpdateRankList(1);
	    return true;
	    
	    case R.id.item_rank_todayspeedup:
	    UpdateRankList(2);
	    return true;
	    
	    case R.id.item_rank_totalspeedup:
	    UpdateRankList(3);
	    return true;
	    
	    case R.id.item_rank_todayspeeddown:
	    UpdateRankList(4);
	    return true;
	    
	    case R.id.item_rank_totalspeeddown:
	    UpdateRankList(5);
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
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	 // The fields url and idsn below are initialised when the Runnable is built on the
            	 // UI thread; only run() executes on the worker thread. Message codes: 3 means
            	 // sent, 1 means the server reported failure, and 2 covers a non-200 status or any
            	 // other RC. An exception sends no message at all.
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
                				// Connect and read timeouts are 3000 ms each, so a slow server
                				// ends in an exception rather than a message.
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
    
    // The dialog cannot be dismissed by back or outside touch, only by its button.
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
    
    // Levels 0..5 choose the ranking: even levels are today's ("specific") and odd levels are
    // totals. Any other level leaves Title empty and keeps PostType and PostKind from the previous
    // call.
    public void UpdateRankList(int level)
    {    	
    	rankLevel = level;
    	
    	LinearLayout personal_rank_list = (LinearLayout)findViewById(R.id.personal_rank_list);
    	
    	String Title = "";
    	switch(level)
    	{
    	case 0:
    		Title = "今日CarDiago油耗排名";
    		PostType = "averagefuel";
    		PostKind = "specific";
    	    break;
    	    
    	case 1:
    		Title = "CarDiago油耗總排名";
    		PostType = "averagefuel";
    		PostKind = "total";
    	    break;
    	    
    	case 2:
    		Title = "今日0-60加速排名";
    		PostType = "speedup";
    		PostKind = "specific";
    	    break;
    	    
    	case 3:
    		Title = "0-60加速總排名";
    		PostType = "speedup";
    		PostKind = "total";
    	    break;
    	    
    	case 4:
    		Title = "今日60-0減速排名";
    		PostType = "speeddown";
    		PostKind = "specific";
    	    break;
    	    
    	case 5:
    		Title = "60-0減速總排名";
    		PostType = "speeddown";
    		PostKind = "total";
    	    break;
    	}
    	    	
    	// The view and the three lists are cleared before the request starts, so only the title
    	// remains if the request fails.
    	personal_rank_list.removeAllViews();
    	sharedFBList.clear();
		sharedFBListPersonalRank.clear();
		allFBList.clear();
		
		TextView rankTitle = new TextView(this);
		rankTitle.setText(Title);
		// Text size and margin scale with screenInches. For example, 5.0 gives 80 and 10.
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
        		// PostType, PostKind, idsn, userFriends and ShowDate are read when the thread
        		// runs, not when it is created.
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
               	  	HttpResponse code_res = new DefaultHttpClient().execute(httpPost);					    
           					
            		//若狀態碼為200,ok
                   	if(code_res.getStatusLine().getStatusCode() == 200)
                   	{
                   		String result = EntityUtils.toString(code_res.getEntity(), "utf-8");
            						
                   		JSONObject mainObject = new JSONObject(result);
                   		
                   		String returnState = mainObject.get("RC").toString();
                   		
                   		// Only RC "1" with a non-empty FRIENDS string reaches the handler. Every
                   		// other outcome, including any exception, ends silently.
                   		if(returnState.equals("1"))
        		        {
        					//Download Success
        					
        					String FriendsString = mainObject.getString("FRIENDS");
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
        						
        						// allFBList keeps every friend row returned by the server, unlike
        						// FBIDArray, which holds only the shown window.
        						for(int i = 0; i < FBIDArray.length; i++)
        						{
        							allFBList.add(new String[]{FBDataArray.getJSONObject(i).getString("facebookid"),FBDataArray.getJSONObject(i).getString("name"),FBDataArray.getJSONObject(i).getString("me"),FBDataArray.getJSONObject(i).getString("value")
        															,FBDataArray.getJSONObject(i).getString("rank")});
        						}
        						
        						//超過三筆時只取使用者附近的三筆
        						if(i_end > 3)
        						{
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
        						
                                int theIndex = 1;
        						// Only rows inside the window are filled, so the other rows of
        						// FBIDArray stay null. The receiver of message 4 must skip null
        						// rows. Column 5 numbers the shown rows 1..3 in window order.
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
        						// The array is handed to the showView handler, so views are built
        						// on the UI thread rather than here.
        						Message msg = new Message();
        						msg.what = 4;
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
    
    
    // An empty string leaves that state and its image unchanged. A non-numeric string makes
    // Integer.parseInt throw NumberFormatException.
    void setRoadAndWeatherState(String TripRoadState, String TripWeather)
	{
		if(TripRoadState.length() > 0)
	    {
	    	RoadState = Integer.parseInt(TripRoadState);
	    	ImageView imageRoadState = (ImageView)findViewById(R.id.imageRoadState);
	    	
	    	// Road codes 1, 2, 3 and 0 each pick an image. Any other code is stored in RoadState
	    	// but changes no image.
	    	if(RoadState == 1)
	    	{
	    		imageRoadState.setImageResource(R.drawable.traffic_green);
	    		
	    		ImageView imageRoadStateGreen = (ImageView)findViewById(R.id.imageRoadStateGreen);
	    		imageRoadStateGreen.setImageResource(R.drawable.traffic_normal_accept);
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
	    	
	    	// Weather codes 0..7 each pick an image. Any other code is stored in WeatherState but
	    	// leaves the image unchanged.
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
}
