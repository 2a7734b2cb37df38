package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupMenu;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "HandlerLeak"})
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener{
	static int runDataNum=5;
	float screenInches;
	boolean [] runDataEnable=new boolean[runDataNum];
	int runDataEnableSum=0;

	ArrayList<ArrayList<int[]>> AllDateSecValueArray= new ArrayList<ArrayList<int[]>>();
	int [] valueMax=new int [5];
	public int kerInv=60;

	int [] speedColor;
	int [] rpmColor;
	int [] airFlowColor;
	int [] enginTempColor;
	int [] fuelColor;
	int chartType;

	ArrayList<int[]> TimeIntervelArray;
	String userFriends;
	
	ArrayList<String> AttendtoRankListUserID;
	Handler showView;
    @SuppressLint("HandlerLeak")
	Handler computeHandler;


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
    	   // crossSum is kept to a divisor of 6 so 6/crossSum is exact; with 4 or 5 series there
    	   // are six bands and some stay empty.
    	   crossSum=6;
       }
       for(int i=0;i<runDataNum;i++){
			// Disabled series start out finished and are never picked.
			runDataOver[i]=runDataEnable[i]==true?false:true;
			indexArray[i]=0;
			if(runDataEnable[i]==true){
				pointIndexSearch[pointIndexSearch_i++]=i;
				if(AllDateSecValueArray.get(i)!=null){
					// indexArray is still 0 here, so this marks an empty series as finished.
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
		   // Timestamps must be below this sentinel; if every pending point is at or above it, the
		   // loop stops early.
		   int kerMax=1000000;
		   for(int i=0;i<runDataNum;i++){
				if(runDataOver[i]==false){
		           if(AllDateSecValueArray.get(i).get(indexArray[i])[0]<kerMax){
						pointToIndex=i;
						kerMax=AllDateSecValueArray.get(i).get(indexArray[i])[0];
					}
				}
		   }
		   if(pointToIndex<0){
			   break;
		   }

			// a new time interval starts: draw its grid section and time label
			if(kerMax/kerInv!=kerDo){
				if(kerDo==-1){
					kerDo=kerMax/kerInv;
					canvas_array.get(kerDoLocate/10).drawText(String.valueOf((kerDo*kerInv)/3600+":"+(kerDo*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-(int)GraduationH/5*3-GraduationH, paint);
					// Each entry holds the column's pixel x and the interval's start in seconds.
					TimeIntervelArray.add(new int[]{(kerDoLocate)*GraduationW,kerDo*kerInv});
					kerDoLocate++;
					
					paint.setStrokeWidth(4*screenInches);
		            // kerDoLocate was just incremented, so column kerDoLocate%10-1 is the one that
		            // was just labelled.
		            canvas_array.get(kerDoLocate/10).drawLine(((kerDoLocate)%10-1)*100,PaintH/8*6+ph,(kerDoLocate%10)*100,PaintH/8*6+ph,paint);
		            canvas_array.get(kerDoLocate/10).drawLine(2,ph,2,PaintH/8*6+ph,paint);
		            
		            
		            paint.setStrokeWidth(1*screenInches);
		            for(int i=1;i<7;i++){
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
					
					// Hours of 24 or more wrap once, e.g. 90000 s shows as "1:0"; values past 48
					// hours do not wrap again.
					if((kerMax/kerInv)*kerInv/3600<24){ 
						canvas_array.get(kerDoLocate/10).drawText(String.valueOf((kerMax/kerInv)*kerInv/3600+":"+((kerMax/kerInv)*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-GraduationH/5*3-GraduationH, paint);
					}
					else{
						canvas_array.get(kerDoLocate/10).drawText(String.valueOf(((kerMax/kerInv)*kerInv)/3600-24+":"+((kerMax/kerInv)*kerInv)/60%60), (kerDoLocate%10)*GraduationW,PaintH-GraduationH/5*3-GraduationH, paint);
					}
					TimeIntervelArray.add(new int[]{kerDoLocate*GraduationW,(kerMax/kerInv)*kerInv});
					paint.setStrokeWidth(1*screenInches);
					
					
					
					// dashed separator for a gap in time, solid one for consecutive intervals
					if(checkboolean(runDataOver)==false){
						if(kerDo!=kerMax/kerInv-1){
							paint.setStrokeWidth(2*screenInches);
							// Dashes are GraduationH/16 long every GraduationH/8, drawn from the
							// grid bottom upward.
							for(int hi=GraduationH*6;hi>0;hi-=GraduationH/8){
								canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*GraduationW+2,hi+ph,(kerDoLocate%10)*GraduationW+2,hi-GraduationH/16+ph, paint);
							}
						}
						else{
							canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*GraduationW+2,PaintH/8*6+ph,(kerDoLocate%10)*GraduationW+2,ph, paint);
						}
					}
					
					
					kerDo=kerMax/kerInv;
					kerDoLocate++;
	             }
			   }
			
			paint.setStrokeWidth(6*screenInches);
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
           // kerDoLocate=3, kerDo=62, kerMax=3735 gives 2*100 + 15/60*100 = 225.
           x=(kerDoLocate-1)%10*GraduationW+(int)((float)(kerMax-kerInv*kerDo)/kerInv*(GraduationW));
           float tValue=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex])[1];
           // Series 3 is shifted by 30 before clamping, so the shifted value is what valueMax
           // limits.
           if(pointToIndex==3){
        	   tValue+=30f;
			}
           // Clamping keeps the line inside the grid.
           if(tValue>valueMax[pointToIndex])tValue=valueMax[pointToIndex];
           if(chartType==0)
                 y=GraduationH*6-(int)(tValue/valueMax[pointToIndex]*GraduationH*6)+ph;
           else if(chartType==1)
        	   // stacked chart: each enabled series gets its own band
        	   for(int i=0;i<runDataEnableSum;i++){
        		   if(pointToIndex==pointIndexSearch[i]){
                        // Band i counts up from the bottom and is GraduationH*6/crossSum tall; the
                        // value is scaled into that band.
                        y=GraduationH*6-(int)(tValue/valueMax[pointToIndex]/crossSum*GraduationH*6+(GraduationH*6/(float)crossSum)*i)+ph;
        		   }
        	   }

		   // connect to the previous point only if it lies within about a minute
		   if(indexArray[pointToIndex]>0){
			   // Points are joined only if x did not move backwards and the new point's minute is
			   // at most one past the previous point's minute.
			   if(predx[pointToIndex]<=x&&kerMax/60<=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex]-1)[0]/60+1){
				   canvas_array.get((kerDoLocate-1)/10).drawLine(predx[pointToIndex], predy[pointToIndex], x, y, paint);
			  }
			  else if(predx[pointToIndex]>x&&x==0&&kerMax/60<=AllDateSecValueArray.get(pointToIndex).get(indexArray[pointToIndex]-1)[0]/60+1){
				  // The previous point sits on the earlier canvas; 1000 is its right edge (10
				  // columns of 100 px), so the line runs off that canvas at the new point's
				  // height.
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
	// Closes the right edge after the last column; nothing is drawn when no points exist.
	if(kerDoLocate!=0){
		paint.setColor(Color.rgb(24, 54, 98));
		paint.setStrokeWidth(8*screenInches);
       canvas_array.get(kerDoLocate/10).drawLine((kerDoLocate%10)*100,GraduationH*6+ph,(kerDoLocate%10)*100,ph ,paint);
	}
		
		// The output bitmaps go to computeHandler, with BitmapNum as the message code.
		Message msg = new Message();
		msg.obj = output;
		msg.what = BitmapNum;
		computeHandler.sendMessage(msg);
	   
	}
	 //FaceBooK
	private void getFacebookData(final String [] DataArray, final String theIndex) {
		if (AccessToken.getCurrentAccessToken() != null) {
			// The id is recorded before the request, so it is added even if the request later
			// fails.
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
			                          // DataArray needs at least five entries; the message carries
			                          // id, name, DataArray[2..4] and theIndex.
			                          String [] temp=new String [] {json.getString("id"), json.getString("name"), DataArray[2], DataArray[3], DataArray[4], theIndex}; 
			                          Message msg = new Message();
			                          msg.obj = temp;
			                          msg.what = 4;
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

	// Appends to userFriends and sends message 5 only when the response has a data array.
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
											// Every id except the first is preceded by a comma.
											if(i!=0){
												userFriends+=",";
											}
											userFriends+=jsonData_Firend.getString("id");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
                          Message msg = new Message();
                          msg.what = 5;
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
