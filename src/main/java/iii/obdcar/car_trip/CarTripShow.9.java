package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import iii.obdcar.car_diago_plus.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "HandlerLeak"})
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener {
	
	Context context;
	float screenInches;

	int height = 0;
	int width = 0;
	int DataLength = 0;
	
	boolean [] runDataEnable = new boolean [5];
	static int runDataNum = 5;
	int runDataEnableSum = 0;

	ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>();
	int[] valueMax = new int[5];
	// Length in seconds of one time slot on the chart.
	public int kerInv = 60;

	
	int[] speedColor;
	int[] rpmColor;
	int[] airFlowColor;
	int[] enginTempColor;
	int[] fuelColor;

	int chartType;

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
				
				// Each log is a run of fixed-width records: CutIndex digits of value, then 5
				// digits of seconds. For example, speed "06012345" is 60 at 12345 s. The length
				// must be a multiple of CutIndex+5, since a shorter tail throws. Non-digit text
				// throws NumberFormatException, which is not caught here.
				for (int i = 0; i < sLog.length(); i = i + CutIndex + 5) {
					if (timetemp==-1) {
						timetemp = Integer.valueOf(sLog.substring(i + CutIndex, i + 5 + CutIndex));
					}
					
					int nowtime = Integer.valueOf(sLog.substring(i + CutIndex, i + 5 + CutIndex));
					// A time lower than the previous one is taken as a day rollover and moved
					// 86400 s forward.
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
						// When speed reads 0, the gap since the previous sample is added to idle
						// time; the first sample adds nothing. The lists at indices 0..3 must
						// already exist, and entries are appended to whatever they hold.
						if( entry[1] == 0 && AllDateSecValueArray.get(logIndex).size() > 0) {						
							idleTime = idleTime + entry[0] - AllDateSecValueArray.get(logIndex).get(AllDateSecValueArray.get(logIndex).size() - 1)[0];
						}
					}
					
					AllDateSecValueArray.get(logIndex).add(entry);			 
				}
				if ( logIndex == 0 ) {
					TextView txtMaxSpeed = (TextView) findViewById(R.id.txtMaxSpeed);
					txtMaxSpeed.setText("最高速度\n"+maxSpeed+"km/h");
					
					// Converts seconds to hh:mm:ss with at least two digits each, e.g. 3725 gives
					// 01:02:05.
					String TimeTitle = new DecimalFormat("#,##00").format(idleTime/3600) + ":" + new DecimalFormat("#,##00").format((idleTime/60)%60)+ ":" + new DecimalFormat("#,##00").format(idleTime%60);	
					TextView txtIdleTime = (TextView) findViewById(R.id.txtIdleTime);	
					txtIdleTime.setText("怠速時間\n"+TimeTitle);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public static String uncompress(String str) throws IOException {
		// Null or empty input is returned unchanged.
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
	
	
	boolean firstComputeOver = false;
	public void ViewForAll() {
		// The chart spans 90% of width and 48% of height, e.g. width 1080 gives 972.
		int PaintW = width/10*9;
		int PaintH = (int) (height*(float)0.48);

		int DataLengthSum = DataLength;
		

		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		// 100 px per time slot, matching the bitmap widths.
		cardiagnosis_rrlayout.getLayoutParams().width = DataLengthSum*100;
		cardiagnosis_rrlayout.getLayoutParams().height = PaintH;
		
		//建立圖, 分段繪圖
		int BitmapNum = DataLength/10+1;
		// There is one bitmap per 10 slots of 100 px. DataLength 23 gives widths 1000, 1000, 300,
		// and an exact multiple such as 20 ends with a 10 px bitmap.
		Bitmap[] output = new Bitmap[BitmapNum];
		// counts the bitmaps created before running out of memory
		int created = 0;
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
		
		
		// created reaches BitmapNum only if every allocation succeeded; after an OutOfMemoryError
		// nothing is drawn.
		if(created == BitmapNum) {
		
			ArrayList<Canvas> canvas_array = new ArrayList<Canvas>();
			for(int i=0;i<BitmapNum;i++) {
				canvas_array.add(new Canvas(output[i]));
			}
			
			computeDrawViewForAll(canvas_array, PaintW, PaintH, BitmapNum, output);
			
		}
	}
	
	
	
	public void dataLengthCompute() {
		int lastTimeSlot = -1;
		
		DataLength = 0;
		
		//紀錄是否容器[已]取完
		boolean [] runDataOver = new boolean[runDataNum];
		int [] indexArray = new int[runDataNum];
		for( int i=0;i<runDataNum;i++ ) {
			// Disabled, null or empty series start as finished so the merge never reads them.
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
			int kerMax = 1000000;
			for( int i=0;i<runDataNum;i++ ) {
				if(runDataOver[i]) {
					continue;
				}
				
				if(AllDateSecValueArray.get(i).get(indexArray[i])[0] < kerMax) {
					kerMax = AllDateSecValueArray.get(i).get(indexArray[i])[0];
					
					pointToIndex = i;
				}
			}
			
			//判斷是否時間軸有掛掉?
			if (pointToIndex < 0) {
				break;
			}
			
			// Samples from all enabled series are merged in time order, and DataLength counts the
			// distinct kerInv-second slots. For example, times 30, 50, 65, 130 with kerInv 60 fall
			// in slots 0, 0, 1, 2, giving DataLength 3. This count relies on each series being
			// ascending.
			if(kerMax/kerInv != lastTimeSlot) {
				lastTimeSlot = kerMax/kerInv;
				DataLength++;
			}
			
			indexArray[pointToIndex]++;
			if(indexArray[pointToIndex] >= AllDateSecValueArray.get(pointToIndex).size()) {
				runDataOver[pointToIndex] = true;
			}
			
		}
	}

	// True only when every flag is true; an empty array gives true.
	public boolean checkboolean(boolean[] booleanArrayTemp) {
		boolean runover = true;
		for (int i = 0; i < booleanArrayTemp.length; i++) {
			if (booleanArrayTemp[i] == false) {
				runover = false;
			}
		}
		return runover;
	}
	
	
	private ArrayList <Object> textviewArray = new ArrayList <Object>();
	private ArrayList <Bitmap[]> bitmapArray = new ArrayList <Bitmap[]>(); 

	public void reDrawView() {
		

		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		cardiagnosis_rrlayout.removeAllViews();
		
		for(int i=0;i<bitmapArray.size();i++) {
			for (int j=0;j<bitmapArray.get(i).length;j++) {
				// The previous bitmaps are recycled before the list is cleared, so their pixel
				// memory is freed before new ones are allocated.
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
						// Cancelling the dialog runs the cancel listener below, which also cancels
						// the task.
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
				// Polls every 3.5 s until the first computation finishes or the dialog is
				// cancelled. cancel(true) interrupts the sleep and running false ends the loop,
				// leaving the result null with nothing drawn.
				while (running && !firstComputeOver) {
					try {
						
						Thread.sleep(3500);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String resultText = null;
				if(firstComputeOver) {
					dataLengthCompute();
					
					ViewForAll();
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
	

	public void clearHintText() {
		RelativeLayout relativePaintView = (RelativeLayout) findViewById(R.id.relativePaintView);
		
		int PaintW = width/10*9;
		int PaintH = (int) (height*(float)0.48);
		int ph = PaintH/8/10;


		// Earlier labels are removed first so repeated calls do not stack them.
		for(int i=0;i<textviewArray.size();i++) {
			relativePaintView.removeView((View)textviewArray.get(i));
		}
		textviewArray.clear();

		// runDataEnableSum must equal the number of true flags in runDataEnable, or this
		// position-to-series mapping overflows or leaves zeros.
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
					
					// Six ticks per series at sixths of its maximum, e.g. valueMax 180 gives 0,
					// 30, ..., 150. Series 3 is shown 30 lower and series 4 is divided by 100.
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
				// Each series gets a band of 6/runDataEnableSum rows and one tick more than rows.
				// For example, two series get ticks 0..3, stepping by a third of the maximum. With
				// more than three series the band is one row, with ticks 0 and the maximum. At
				// least one series must be enabled.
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
					
					
					
					// After the last tick, the series name goes half a row below it.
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
	
}
