/*
 * Settings screen listing seven rows that SettingAdapter builds from the parallel title and note
 * arrays. Rows 0 to 3 are toggles held in settingStart; they are loaded from
 * SharedPreferencesManage in onCreate and saved only when the user confirms the dialog in
 * clickBack, while cancel discards them. Row 4 asks for confirmation, then posts the stored
 * distance and an average fuel figure to the server on a background thread. When the server
 * accepts, it zeroes the stored and in-memory totals. Row 5 opens UpdateUserData, and row 6 opens
 * a web page.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import iii.obdcar.speech.Speech;

import java.util.ArrayList;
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

public class Setting extends Activity {

	Context context = this;
	private ListView lstSetting;
	private ImageView Back;
	private SettingAdapter settingAdapter = null;
	/**
	 * Titles and notes are indexed by list position and must stay the same length: getCount uses
	 * settingTitle.length and getView reads settingNote at the same index.
	 */
	private String[] settingTitle = { "紀錄汽車狀況", "GPS地圖記錄", "一般音效提示",
			"警示音效提示", "重置油耗與里程", "個人資料修改", "問題留言 Q&A" };
	private String[] settingNote = { "紀錄時速.轉速.空氣流量.水溫.油耗資料, 須要網路連線.", "紀錄一天行動軌跡.",
			"開頭音效.GPS.藍芽.網路.連線提示", "故障.水溫.油溫.電壓.胎壓", "將油耗.里程紀錄歸零, 重新累計.",
			"修改姓名.Email.廠牌.型號.里程.電話.行動裝置.地址.車牌", "狀況.問題.建議.想法" };
	/**
	 * Toggle state for rows 0 to 3: [0] and [1] come from SettingArray[1] and [2], and [2] and [3]
	 * from the general and danger sound flags.
	 */
	private boolean[] settingStart = new boolean[4];
	/**
	 * Rebuilt by inputResetDiaglog on each tap of row 4, then shown by that row's listener.
	 */
	private AlertDialog.Builder alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		SharedPreferencesManage.saveReadingMode(true);

		// startAnimationEnable開關動畫
		GlobalVariable globalVariable = (GlobalVariable) context.getApplicationContext();
		globalVariable.startAnimationEnable = true;

		// app設定值
		boolean[] SettingArray = SharedPreferencesManage.loadSettingArray();
		// Index 0 of SettingArray is not read here; clickBack always writes true there.
		settingStart[0] = SettingArray[1]; // 記錄汽車狀況
		settingStart[1] = SettingArray[2]; // GPS地圖記錄
		settingStart[2] = SharedPreferencesManage.loadResGeneral(); // 一般語音提示
		settingStart[3] = SharedPreferencesManage.loadResDanger(); // 危險語音提示
		findViews();
	}

	private void findViews() {
		settingAdapter = new SettingAdapter(this);
		lstSetting = (ListView) findViewById(R.id.lstSetting);
		lstSetting.setAdapter(settingAdapter);
		Back = (ImageView) findViewById(R.id.Back);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBack();
			}
		});

	}
	/**
	 * Only builds the dialog; the caller must call alert.show() afterwards, as row 4 does.
	 */
	public void inputResetDiaglog() {
		alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle("Car-Diago");
		alert.setMessage("是否確定重置油耗與里程？");
		alert.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	               Thread thread = new Thread(new Runnable() {

	    			// url and idsn are field initialisers, so they are computed on the UI thread
	    			// when the button is tapped, before the thread starts; idsn is the first
	    			// element of the stored user array.
	    			String url = new StringBuilder().append(
							GlobalVariable.serverUrl).append(
									":8080/Car_diago_Web2/ResetFuel").toString();
	    			String idsn = SharedPreferencesManage
							.loadUserArray()[0];
	    			@Override
	    			public void run() {
	    				boolean connect = true; // 連線

	    				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	    					postParams.add(new BasicNameValuePair("idsn", idsn));
	    					GlobalVariable globalVariable = (GlobalVariable) context.getApplicationContext();
	    					postParams.add(new BasicNameValuePair("distance", String
	    							.valueOf(globalVariable.recodeDistance))); //里程
	    					// Example: an airflow sum of 10878 gives fuel 3600, and a speed sum of
	    					// 36000 then gives an average of 10. It stays 0 when fuel is not
	    					// positive, so there is no division by zero.
	    					float fuel = globalVariable.recodeAirflowSum * 3600 / 10878;
	    					float nowFuel = 0;
	    					if(fuel>0)
	    						nowFuel = globalVariable.recodeSpeedSum / fuel;
	    					postParams.add(new BasicNameValuePair("fuelaverage", String.valueOf(nowFuel))); //油耗

	    				if (postParams.isEmpty() == false) {
	    					try {
				    			HttpParams httpParameters = new BasicHttpParams();
				    			// Connect and read timeouts are both 3 seconds; a timeout throws
				    			// and is handled below as a failure.
				    			int timeoutConnection = 3000;
				    			HttpConnectionParams.setConnectionTimeout(httpParameters,
				    					timeoutConnection);
				    			int timeoutSocket = 3000;
				    			HttpConnectionParams.setSoTimeout(httpParameters,
				    					timeoutSocket);
				    			HttpPost httpPost = new HttpPost(url);

				    			httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8")); // 設置給Server的資料
				    			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"); // 轉碼

				    			HttpResponse code_res = new DefaultHttpClient()
				    					.execute(httpPost);
				    			// Only a 200 status whose body does not start with "fail" counts
				    			// as success; a body shorter than four characters makes substring
				    			// throw, and the catch treats that as a failure.
				    			if (code_res.getStatusLine().getStatusCode() == 200) { // 狀態200 正常回傳
				    				if (EntityUtils
				    						.toString(code_res.getEntity(), "utf-8")
				    						.substring(0, 4).equals("fail")) {
				    					connect = false;
				    				} else {

		    							// Zeroes both the saved preferences and the GlobalVariable
		    							// fields, so accumulation restarts from zero in memory as
		    							// well as on disk.
		    							postParams.clear();
		    							SharedPreferencesManage
		    							.saveRecodeSpeedSum(0);
		    							SharedPreferencesManage
		    							.saveRecodeAirflowSum(0);
		    							SharedPreferencesManage.saveRecodeDistance("0");
		    							globalVariable.recodeDistance = 0;
		    							globalVariable.recodeSpeedSum = 0;
		    							globalVariable.recodeAirflowSum = 0;
				    				}
				    			} else {
				    				connect = false;
				    			}

	    					} catch (Exception e) {
	    						connect = false;
	    						e.printStackTrace();
	    					}
	    				}

	    				// Any failure (non-200 status, a "fail" reply, or an exception) plays the
	    				// network_bad sound; success gives no feedback.
	    				if (!connect) { // 提示網路連線失敗
	    					Speech.speechRes(R.raw.network_bad);
	    				}
	    			}
	            }); 
	            thread.start(); 
					}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				//取消.
			}
		});
	}

	/**
	 * Inflates a new row on every getView call without reusing convertView, then sets its
	 * behaviour by position.
	 */
	public class SettingAdapter extends BaseAdapter {
		private LayoutInflater settingInflater;

		public SettingAdapter(Context context) {
			settingInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return settingTitle.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the position itself, so getItem and getItemId agree.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 取出setting_list
			final View view = settingInflater.inflate(R.layout.setting_list,
					null);
			RelativeLayout settingRow = (RelativeLayout) view
					.findViewById(R.id.settingRow);
			TextView txtSettingTitle = (TextView) view
					.findViewById(R.id.txtSettingTitle);
			TextView txtSettingNote = (TextView) view
					.findViewById(R.id.txtSettingNote);
			txtSettingTitle.setText(settingTitle[position]);
			txtSettingNote.setText(settingNote[position]);
			ImageView imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
			ImageView imgMinus = (ImageView) view.findViewById(R.id.imgMinus);
			imgAdd.setVisibility(View.INVISIBLE);
			imgMinus.setVisibility(View.INVISIBLE);
			final CheckBox chkSettingStart = (CheckBox) view.findViewById(R.id.chkSettingStart);
			TextView txtSettingInput = (TextView) view.findViewById(R.id.txtSettingInput);
			// Toggle rows hide the input text and show a checkbox that mirrors settingStart.
			if (position < 4) {
				txtSettingInput.setVisibility(View.INVISIBLE);
				chkSettingStart.setChecked(settingStart[position]);
				// Tapping the row outside the checkbox flips both the checkbox and the array
				// entry.
				settingRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (settingStart[position]) {
							chkSettingStart.setChecked(false);
							settingStart[position] = false;
						} else {
							chkSettingStart.setChecked(true);
							settingStart[position] = true;
						}
					}
				});
				// A tap on the checkbox already toggles its own checked state, so this listener
				// only flips the array entry to match.
				chkSettingStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (settingStart[position]) {
							settingStart[position] = false;
						} else {
							settingStart[position] = true;
						}
					}
				});
			}

			// 重置油耗與里程
			if (position == 4) {
				// Action rows 4 to 6 hide the checkbox and react only to a row tap.
				chkSettingStart.setVisibility(View.INVISIBLE);
				settingRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Builds a fresh dialog into the alert field, then shows it.
						inputResetDiaglog();
						alert.show();
					}
				});
			}
			// 個人資料修改
			if (position == 5) {
				chkSettingStart.setVisibility(View.INVISIBLE);
				settingRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intentLayout = new Intent();
						intentLayout.setClass(Setting.this, UpdateUserData.class);
						startActivity(intentLayout);
					}
				});
			}
			// 問題留言 Q&A
			if (position == 6) {
				chkSettingStart.setVisibility(View.INVISIBLE);
				settingRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Uri uri = Uri.parse("http://www.support.example/"
								+ "LoginValidation/board.html");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
			}
			// 尚未開放的功能
			if (position == 7) {
				chkSettingStart.setVisibility(View.INVISIBLE);
				settingRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(context, "功能尚未開放",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return view;
		}

	}

	@Override
	public void onBackPressed() {
		clickBack();
	}

	/**
	 * Confirming saves and closes, and "取消" closes without saving; dismissing the dialog any other
	 * way keeps the screen open.
	 */
	private void clickBack() {
		// 返回
		AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this);
		dialog.setTitle("設定");
		dialog.setMessage("確定要儲存此設定嗎？");
		dialog.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Layout matches what onCreate reads: index 0 is always true, and indices
						// 1 and 2 hold the car-status and GPS toggles.
						boolean[] setting_array = { true, settingStart[0], settingStart[1]};
						SharedPreferencesManage.saveSettingArray(setting_array); // 儲存SettingArray
						SharedPreferencesManage.saveResGeneral(settingStart[2]);
						SharedPreferencesManage.saveResDanger(settingStart[3]);
						Setting.this.finish();
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Setting.this.finish();
					}
				});
		dialog.show();
	}
}
