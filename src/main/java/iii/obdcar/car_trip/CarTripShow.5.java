package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.fb.ShareToFB;
import iii.obdcar.speech.Speech;
import iii.obdcar.threads.CarLogBackupThread;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak", "NewApi" })
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener {
	float screenInches;
	ShareToFB shareToFB;
	CarTripReport car_trip_report = null;
	CarTripFBShareSetting CarTripFBShareSet = null;
	String idsn = "";
	int Local = -1;
	WebView webview = null;
	int height = 0;
	boolean frameLayout_selected_visible = false;
	int RoadState;
	int WeatherState;
	boolean CarStateChanged = false;
	String trip_distance;
	boolean car_history_showed;
	

	int width = 0;
	String Trip_ID = "-1" ; 
	Bitmap photoBitmap;
	boolean hasPhotoBitmap;
	String Cloud_Trip_ID = "-1";
	
	// Posts one trip setting on a new thread per call: type 0 sends road and weather state, 1 the
	// remark text, 2 the FB share mark, and 3 uploads photoBitmap as multipart data. Any other
	// type posts only the key. On any failure the network-error flag is saved and a spoken warning
	// plays.
	void syncTripType(final int type){
   	 Thread thread = new Thread(new Runnable() {
			public void run() {
				String url= GlobalVariable.serverUrl + "/Car_diago_Web2/SetTripState";
				boolean connect = false;
				
				if (type == 3)			
					url = GlobalVariable.serverUrl + "/Car_diago_Web2/UpdatePicture";				
				try {					
					if (type == 3) // 照相要另外處理
					{
						shareToFB.setUploadImageing(true);
						
						String end = "\r\n";
						String twoHyphen = "--";
						String boundary = "*****";
			    		// The key is idsn directly followed by Cloud_Trip_ID, the same value sent
			    		// as the "key" form field for the other types.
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
						// These url-encoded bytes are written before the first boundary line of
						// the multipart body.
						data = URLEncoder.encode("a1", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
			            data += "&" + URLEncoder.encode("a2", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
			    		ds.write(data.getBytes());
	            		ds.flush();
						
			            ds.writeBytes(twoHyphen + boundary + end);
			            ds.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";" +
			                    "filename=\"" + "CarDiago.jpg" +"\"" + end);
	
			            // The blank line ends the part headers; the image bytes must come right
			            // after it.
			            ds.writeBytes(end);					
	
			            ByteArrayOutputStream ba = new ByteArrayOutputStream();
			            // PNG is lossless, so the quality value of 100 has no effect.
			            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, ba);
			            byte[] byte_arr = ba.toByteArray();			            
			            ds.write(byte_arr);
			            ds.writeBytes(end);
			            // The closing boundary carries a trailing "--" to mark the end of the
			            // body.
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
							// The response is wrapped in brackets so a single JSON object can be
							// read back as element 0.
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
						params.add(new BasicNameValuePair("key", idsn + Cloud_Trip_ID));
						if (type == 0)
						{
							params.add(new BasicNameValuePair("trip_set_type", "WeatherAndRoad"));				
							params.add(new BasicNameValuePair("trip_road_state", String.valueOf(RoadState)));
							params.add(new BasicNameValuePair("trip_weather_state", String.valueOf(WeatherState)));
						}
						else if (type == 1)
						{
							params.add(new BasicNameValuePair("trip_set_type", "Remark"));
							EditText txtEdit = (EditText) findViewById(R.id.txtEdit);				
							params.add(new BasicNameValuePair("trip_remark", txtEdit.getText().toString()));
						}
						else if (type == 2)
						{						
							params.add(new BasicNameValuePair("trip_set_type", "FBShared"));						
						}
						HttpEntity httpEntity = new UrlEncodedFormEntity(params,	"UTF-8");
						post.setEntity(httpEntity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(post);	
						// Success needs both HTTP 200 and RC equal to "1". Any exception,
						// including JSON parsing, leaves connect false.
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
					// The upload flag set for type 3 is cleared only here, after a successful
					// call; the failure path leaves it unchanged.
					shareToFB.setUploadImageing(false);
				}
			}
		});
		thread.start();
	}
	
	// Each back press closes one layer, in this order: the FB share settings, then the report,
	// then the FB user selector, then the selection panel, and only then backFunction.
	@Override
	public void onBackPressed() {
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
	
	// From the history view, this returns to the trip view instead of leaving. Otherwise the
	// activity finishes, reporting RESULT_OK only when CarStateChanged is set.
	public void backFunction()
	{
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
			// The margins scale with screenInches and are truncated; for example 2.5 gives 12 and
			// 25 pixels.
			webViewDistancelayout.setMargins((int)((float)5 * screenInches), (int)((float)10 * screenInches),0,0);
			webViewDistance.setLayoutParams(webViewDistancelayout);
			
			car_history_showed = false;
			LinearLayout personal_rank_list = (LinearLayout) findViewById(R.id.personal_rank_list);			
			personal_rank_list.setVisibility(View.VISIBLE);
			webview.loadUrl("javascript:visiblePoints(1)");
		}				
		else
		{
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
        // requestCode is not checked, so any OK result carrying a non-empty BitMapUri extra is
        // treated as a photo.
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
      					photoBitmap = BitmapFactory.decodeStream(cr
                            .openInputStream(photoUri));                      
                      
	      				// A landscape photo is bounded by height and a portrait one by width.
	      				if (photoBitmap.getWidth() > photoBitmap.getHeight())
	      				{
	      					ScalePic(photoBitmap,height);
	      				}
	      				else
	      				{
	      					ScalePic(photoBitmap,width);
	      				}
      				
	      				// Local 1 saves locally, 0 uploads, and 2 does both. The default of -1
	      				// does neither.
	      				if (Local == 1 || Local == 2)
						{
							// Trip_ID must parse as an integer here.
							CarLogBackupThread.saveSdCard("trip_image", photoUri.toString(), false, Integer.parseInt(Trip_ID));
						}
	      				if (Local == 0 || Local == 2)
						{
		      				// photoBitmap is already assigned at this point, which the upload
		      				// thread relies on.
		      				syncTripType(3);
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
	
	// Shrinks the bitmap to at most the given width, keeping its aspect ratio, and never enlarges
	// it. For example, a 4000x3000 photo with a bound of 1080 uses a scale of 0.27 and becomes
	// 1080x810. Only the width is limited.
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
}
