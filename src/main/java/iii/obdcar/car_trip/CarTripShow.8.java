package iii.obdcar.car_trip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.threads.CarLogBackupThread;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "HandlerLeak"})
public class CarTripShow extends Activity implements PopupMenu.OnMenuItemClickListener{

	private static final int TripFBShared = 2;

	String Trip_ID = "-1";
	String Cloud_Trip_ID = "-1";
	String idsn = "";
	int Local = -1;
	int width = 0;
	int height = 0;
	boolean firstComputeOver =false;
	Handler showView;
	@SuppressLint("HandlerLeak")
	Handler unconnectedDialog;
	ProgressDialog progressD;
	Context context;
	float screenInches;

	int DataLength = 0;
	// Per-channel lists of {time, value} samples. Index 0 is speed, 2 is airflow and 4 is fuel.
	// downloadCarData expects at least runDataNum lists.
	ArrayList<ArrayList<int[]>> AllDateSecValueArray = new ArrayList<ArrayList<int[]>>();
	boolean loadingnow;

	private ArrayList<Object> textviewArray = new ArrayList<Object>();
	private  ArrayList<Bitmap[]> bitmapArray = new ArrayList<Bitmap[]>();

	// Clears the previous drawing and samples, then starts a fresh load.
	public void downloadCarData()
	{
		LinearLayout cardiagnosis_rrlayout = (LinearLayout) findViewById(R.id.carhistoryrecode_paint);
		cardiagnosis_rrlayout.removeAllViews();
		for(int i = 0;i<bitmapArray.size();i++)
		{
			for(int j =0;j<bitmapArray.get(i).length;j++)
			{

				// Bitmaps are recycled before the list is cleared so their pixel memory is
				// released.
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
		// Reset so the background task waits for the new computation.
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
	AsyncTask<String, Void, String> task;
	public void loadingProgressDialog()
	{

		task  = new AsyncTask<String, Void, String>(){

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
								// The cancel button's dialog.cancel() also fires the
								// OnCancelListener below, which cancels the task.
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

				// Local 0 loads the trip from the server. Any other value reads the log files for
				// Trip_ID.
				if(Local == 0)
				{
					String tempStr = null;
					String path = GlobalVariable.serverUrl+":8080/Car_diago_Web2/lookCarLog";
					boolean connect = true;
					try{
						HttpPost httpRequest = new HttpPost(path);
						List<NameValuePair> keyAndCode = new ArrayList<NameValuePair>();
						// The key is idsn and Cloud_Trip_ID joined with no separator.
						keyAndCode.add(new BasicNameValuePair("key",idsn+Cloud_Trip_ID));
						httpRequest.setEntity(new UrlEncodedFormEntity(keyAndCode, "UTF-8"));

						HttpResponse code_res = new DefaultHttpClient().execute(httpRequest);

						if(code_res.getStatusLine().getStatusCode()!=200)
						{
							return null;
						}
						else
						{
							String testFBsavedFromServer = EntityUtils.toString(code_res.getEntity(),"utf-8");
							// The body is passed through uncompress before it is parsed as JSON.
							String DetailFromServer = CarTripShow.uncompress(testFBsavedFromServer);
							JSONObject main_object = new JSONObject(DetailFromServer);

							String str_RC = main_object.get("RC").toString();   //回傳結果


							// RC "0" ends in result "2". RC "1" fills the views. Any other RC
							// falls through to the wait below.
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
								String str_tripName = main_object
										.getString("trip_fbshared").toString();
								String path_strs = main_object
										.getString("trip_image").toString();
								Message mes = new Message();
								mes.what = CarTripShow.TripFBShared;
								// Order matters to the TripFBShared handler: road, weather,
								// remark, fbshared, image.
								mes.obj = new String[] { road_info_txt,weather_info_txt, str_Tripremark,str_tripName,path_strs};
								showView.sendMessage(mes);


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
						return tempStr;
					}


					// After a cancel, running is false and the task returns null without waiting.
					if(running)
					{
						Message mes = new Message();//開始執行取得資料任務
						mes.what = 0;
						showView.sendMessage(mes);

						// Polls every 3.5 seconds until firstComputeOver turns true. If it never
						// does, the task never finishes.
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
						main_object = new JSONObject();
						main_object.put("speedlog", CarLogBackupThread.loadSdCard("speedLog",Integer.parseInt(Trip_ID)));//打開檔案給Trip_ID
						main_object.put("maflog", CarLogBackupThread.loadSdCard("mafLog",Integer.parseInt(Trip_ID)));
						main_object.put("rpmlog", CarLogBackupThread.loadSdCard("rpmLog",Integer.parseInt(Trip_ID)));
						main_object.put("tmplog", CarLogBackupThread.loadSdCard("tmpLog",Integer.parseInt(Trip_ID)));


						// Result "0" means the local data did not convert. onPostExecute then only
						// dismisses the dialog.
						if(jsonToView(main_object))
							fuelToView2();
						else
							return "0";
						ComputeDataToLang(CarLogBackupThread.loadSdCard("gpsLog",Integer.parseInt(Trip_ID)));
						if(running)
						{
							Message mes = new Message();
							mes.what = 0;//開始執行取得資料任務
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
				// Integer math. A width of 1080 gives 972, and a height of 1920 gives 921.
				int PaintW=width/10*9;//一個畫布的長寬
				int PaintH=(int) (height*0.48F);
				// null comes from a non-200 reply, an exception or a cancel. "2" comes from RC
				// "0". Both show the network error text.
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
					// Tracked so downloadCarData can remove this view on the next load.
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




	static int runDataNum =5;

	// loadingnow simply mirrors reOrOver.
	public void reArrangement(boolean reOrOver)
	{
		if(reOrOver == false)
		{
			loadingnow = false;
		}
		else
		{
			loadingnow = true;
		}

	}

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
			// Merge walk over two time-sorted lists, always advancing the list whose next sample
			// comes earlier.
			while (i<AllDateSecValueArray.get(0).size()&&j<AllDateSecValueArray.get(2).size())
			{
				nowSpeed=AllDateSecValueArray.get(0).get(i)[1];
				nowSpeedTime=AllDateSecValueArray.get(0).get(i)[0];
				nowAirFlow=AllDateSecValueArray.get(2).get(j)[1];
				nowAirFlowTime=AllDateSecValueArray.get(2).get(j)[0];
				// Speed and airflow samples only pair up when their times are less than 60 apart.
				if(Math.abs(nowSpeedTime-nowAirFlowTime)<60)
				{
					int nowtime = (nowSpeedTime>nowAirFlowTime)?nowSpeedTime:nowAirFlowTime;
					float nowFuel;
					pretime=-1;
					if(AllDateSecValueArray.get(4).size()>0)
					{
						pretime= AllDateSecValueArray.get(4).get(AllDateSecValueArray.get(4).size()-1)[0];
					}
					// Keeps fuel entry times strictly increasing.
					if(pretime<nowtime)
					{
						AvergeFuel.add(new Float[]{(float) nowSpeed,(float) nowAirFlow});
						// Rolling window. Once 8 pairs are held, their mean gives one entry, and
						// the oldest pair is dropped.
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
								nowFuel=(float) ((avSpeed)/fuel);

							if (nowFuel>40)
								nowFuel=40;
							int[] fuelEntry={nowtime,(int) (nowFuel*100)};
							// BestFuel is an int, so 12.7 is shown as 12.
							BestFuel=(nowFuel>BestFuel)?(int)nowFuel:BestFuel;
							AllDateSecValueArray.get(4).add(fuelEntry);
							AvergeFuel.remove(0);
						}
					}

				}
				int nextSpeedTime,nextAirFlowTime;
				nextSpeedTime=(i+1<AllDateSecValueArray.get(0).size())?AllDateSecValueArray.get(0).get(i+1)[0]:nowSpeedTime;
				nextAirFlowTime=(j+1<AllDateSecValueArray.get(2).size())?AllDateSecValueArray.get(2).get(j+1)[0]:nowSpeedTime;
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
					// j becomes the first airflow sample newer than 300 seconds before the speed
					// sample.
					if(AllDateSecValueArray.get(2).get(j)[0]>AllDateSecValueArray.get(0).get(i)[0]-300)
						break;
				}
				int k=AllDateSecValueArray.get(2).size()-1;
				for(;k>=0;k--)
				{
					// k becomes the last airflow sample strictly before the speed sample.
					if(AllDateSecValueArray.get(2).get(k)[0]<AllDateSecValueArray.get(0).get(i)[0])
						break;
				}
				float airflowSum = 0f;
				float speedSum=0f;
				int TunTime=300;
				// No airflow sample is older than the window start, so the window shrinks to begin
				// at the first airflow sample. If that sample comes after the speed sample,
				// TunTime is negative and the guard below skips this sample.
				if(j == 0)
				{
					j = 1;
					TunTime = AllDateSecValueArray.get(0).get(i)[0] - AllDateSecValueArray.get(2).get(0)[0];
				}
				// k+1 and j-1 must be valid indexes for the edge interpolation below.
				if(k > 0 && k < AllDateSecValueArray.get(2).size() - 1 && TunTime >= 0 )
				{
					// Trapezoid area between whole airflow samples inside the window.
					for(int g=j;g<k;g++)
					{
						int pairSum=AllDateSecValueArray.get(2).get(g)[1]+AllDateSecValueArray.get(2).get(g+1)[1];
						float area=(AllDateSecValueArray.get(2).get(g+1)[0]-AllDateSecValueArray.get(2).get(g)[0])*(pairSum)/2;
						airflowSum=airflowSum+area;
					}
					// Adds the partial trapezoid from the window start to sample j, interpolating
					// the value at the window start between j-1 and j.
					float prevTime=AllDateSecValueArray.get(0).get(i)[0]-TunTime;
					float prevValue =AllDateSecValueArray.get(2).get(j-1)[1]+ (prevTime-AllDateSecValueArray.get(2).get(j-1)[0])/(AllDateSecValueArray.get(2).get(j)[0]-AllDateSecValueArray.get(2).get(j-1)[0])*(AllDateSecValueArray.get(2).get(j)[1]-AllDateSecValueArray.get(2).get(j-1)[1]);
					float airCur = AllDateSecValueArray.get(2).get(j)[1]+prevValue;
					airflowSum=airflowSum+ (AllDateSecValueArray.get(2).get(j)[0]-prevTime)*(airCur)/2;

					// Adds the partial trapezoid from sample k up to the speed sample's time,
					// interpolating between k and k+1.
					prevTime=AllDateSecValueArray.get(0).get(i)[0];
					prevValue =AllDateSecValueArray.get(2).get(k)[1] + (prevTime-AllDateSecValueArray.get(2).get(k)[0])/(AllDateSecValueArray.get(2).get(k+1)[0]-AllDateSecValueArray.get(2).get(k)[0])*(AllDateSecValueArray.get(2).get(k+1)[1]-AllDateSecValueArray.get(2).get(k)[1]);
					airCur = AllDateSecValueArray.get(2).get(k)[1]+prevValue;
					airflowSum=airflowSum+(prevTime-AllDateSecValueArray.get(2).get(k)[0])*(airCur)/2;

					j=0;
					for(;j<AllDateSecValueArray.get(0).size();j++)
					{
						if(AllDateSecValueArray.get(0).get(j)[0]>AllDateSecValueArray.get(0).get(i)[0]-TunTime)
							break;
					}
					// Speed area is only built when an older speed sample exists to interpolate
					// from. Otherwise speedSum stays 0 and no entry is added.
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
					// Example: airflowSum 10878 gives fuel 3600. A speedSum of 36000 then gives
					// nowFuel 10, stored as 1000.
					if(speedSum>0&&airflowSum>0)
					{
						float fuel=3600f* (airflowSum) /10878f;
						float nowFuel=0;
						if(fuel>0)
							nowFuel=(float) ((speedSum)/fuel);
						// Capped at 40, so a stored value is never above 4000.
						if (nowFuel>40)
							nowFuel=40;
						int[] fuelEntry={AllDateSecValueArray.get(0).get(i)[0],(int) (nowFuel*100)};
						BestFuel=(nowFuel>BestFuel)?nowFuel:BestFuel;
						AllDateSecValueArray.get(4).add(fuelEntry);
					}

				}
			}

		}
		Message msg = new Message();
		// The best value goes to showView as what 15, formatted like "12.50".
		msg.obj = new String[]{new DecimalFormat("#,##0.00").format(BestFuel)};
		msg.what = 15;
		showView.sendMessage(msg);
		return false;
	}
}
