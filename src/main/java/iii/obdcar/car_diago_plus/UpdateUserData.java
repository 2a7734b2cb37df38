/*
 * Lets a signed-in user view and edit their profile and car details against a web server. onCreate
 * sends the DownloadUserData code to DoHandle, whose Download_UserData task posts the stored id,
 * copies the reply into datalist and then triggers Set_DownloadUserData to fill the form. The
 * update button runs update_btn, which validates input into datalist and sends the code that
 * starts Update_UserData. That task posts datalist, saves some fields locally on success and
 * reports back through the same handler. datalist is the state shared by the form, the spinners
 * and both requests, and each network outcome ends as a handler message code.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserData extends Activity {

	/**
	 * Message codes for DoHandle. The two tasks also return them as decimal strings, so each value
	 * must stay a distinct int that onPostExecute can parse back; for example, UpdateOK comes back
	 * as "4".
	 */
	private final static int DownloadUserData = 0;
	private final static int UpdateUserData_2 = 1;
	private final static int Network_instability = 2;
	private final static int Set_DownloadUserData = 3;
	private final static int UpdateOK = 4;
	private ProgressDialog progressD;

	/**
	 * Both endpoints are fixed when the activity object is built, so they use whatever
	 * GlobalVariable.serverUrl holds at that moment.
	 */
	String url = GlobalVariable.serverUrl + "/";
	String DownloadUserData_url = url + "Car_diago_Web2/lookUserData";
	String UpdateUserData_url = url + "Car_diago_Web2/updateUserData";
	EditText reg_email, reg_name, reg_tel, reg_address, reg_phone,reg_carnumber;
	Spinner reg_brand, reg_model;
	EditText reg_model_EditText, reg_mileage;
	/**
	 * While false, the brand listener restores the model saved in datalist[9] instead of making
	 * the first listed model the default.
	 */
	private boolean First_Set = false;
	public String[] brand_Type = CarBrands.brand_Type;
	public String[] brand_Type_d = CarBrands.brand_Type_d;
	/**
	 * Models of the selected brand when that brand has a preset list; the model spinner's listener
	 * reads from it by row position.
	 */
	public String[] model_Type;
	
	/**
	 * True when the selected brand is listed in brand_Type_d, so the model comes from the spinner;
	 * false means the model is typed into reg_model_EditText and must be validated.
	 */
	boolean haveDefault=false;

	/**
	 * Slots 2 and 12 are never read or written here. Index 0 must be set before any request,
	 * because both tasks send it as idsn.
	 */
	String[] datalist = { "", "", "", "", "", "", "", "", "", "", "", "", "" };// 儲存編號;使用者手機;密碼;姓名;市話;手機;地址;電子郵件;品牌1;品牌2;車牌號碼;目前起程數;目前里程數更新時間
	final Context context = this;
	
	AsyncTask<String, Void, String> task;
	
	/**
	 * Work is dispatched through this handler on the main thread, so dialogs, view updates and
	 * task starts run on the UI thread even when a task callback requests them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler DoHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DownloadUserData:
				Download_UserData();
				break;

			case UpdateUserData_2:
				Update_UserData();
				break;
			case Set_DownloadUserData:
				Set_DownloadUserData();
				break;
			case UpdateOK:
				ShowMsgDialog(true, "成功!!", "資料已更新。PS:若有更改里程，請重新啟動程式!");
				break;
			case Network_instability:
				ShowMsgDialog(false, "網路不穩!!", "請確認後，稍後再試。");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_data);// 載入layout介面
		
		// The stored user id must be in datalist[0] before the download request is queued, since
		// the task sends it as idsn.
		datalist[0] = SharedPreferencesManage.loadUserArray()[0];

		// The message is handled only after onCreate returns, so the views found below are already
		// assigned when Download_UserData and later Set_DownloadUserData use them.
		DoHandle.sendEmptyMessage(DownloadUserData);
		// 建立插入資料的EditText
		reg_name = (EditText) findViewById(R.id.reg_name_EditText);
		reg_tel = (EditText) findViewById(R.id.reg_tel_EditText);
		reg_phone = (EditText) findViewById(R.id.reg_phone_EditText);
		reg_address = (EditText) findViewById(R.id.reg_address_EditText);
		reg_email = (EditText) findViewById(R.id.reg_email_EditText);
		reg_carnumber = (EditText) findViewById(R.id.reg_carnum_EditText);
		reg_brand = (Spinner) findViewById(R.id.reg_brand_Spinner);
		reg_model = (Spinner) findViewById(R.id.reg_model_Spinner);
		reg_model_EditText = (EditText) findViewById(R.id.reg_model_EditText);
		reg_mileage = (EditText) findViewById(R.id.reg_mileage_EditText);
		// The email field is shown but not editable, yet update_btn still requires it and checks
		// its format before sending.
		reg_email.setEnabled(false);// 設定只讀
		// Attaching the adapters and listeners now gives the spinners content before the download
		// fills them.
		Set_Spinner();

		Button cancel_button = (Button) findViewById(R.id.cancel_button);
		// 建立按鈕取消，關閉畫面
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				finish();

			}
		});

		Button update_data_button = (Button) findViewById(R.id.update_data_button);
		// 建立按鈕提交，用以更新資料或者通知資料有問題
		update_data_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				update_btn();
			}
		});
		
		//回首頁
		ImageView Back=(ImageView) findViewById(R.id.Back);
		Back.setOnClickListener(new View.OnClickListener() {//建立匿名類別
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* 更新 */

	protected void update_btn() {
		// Name, email and mileage must be non-blank after trimming. Telephone, mobile, address and
		// plate number are copied as typed, with no check.
		if (!"".equals(reg_name.getText().toString().trim())
				&& !"".equals(reg_email.getText().toString().trim())&&!"".equals(reg_mileage.getText().toString().trim()) ){
			
			// Once one check fails, later checks still run, but only the first failure shows a
			// dialog and later values stop being written into datalist, so the user sees one error
			// at a time.
			boolean dataOK = true;

			// Style 4 accepts one run of Latin or CJK letters, such as 王小明; style 6 accepts two
			// Latin words separated by spaces, such as John Smith.
			if (validate(4, reg_name.getText().toString())
					|| validate(6, reg_name.getText().toString())) {// 英文或中文名字
				if (dataOK) {
					datalist[3] = reg_name.getText().toString();
				}
			} else {
				if (dataOK) {
					ShowMsgDialog(false, "姓名格式錯誤!!", "請重新輸入");
					dataOK = false;
				}
			}

			datalist[4] = reg_tel.getText().toString();
			datalist[5] = reg_phone.getText().toString();
			datalist[6] = reg_address.getText().toString();

			if (validate(2, reg_email.getText().toString())) {
				if (dataOK) {
					datalist[7] = reg_email.getText().toString();
				}
			} else {
				if (dataOK) {
					ShowMsgDialog(false, "email格式錯誤!!", "請重新輸入");
					dataOK = false;
				}
			}
			
			
			datalist[10] = reg_carnumber.getText().toString();
			// Style 7 allows digits with at most one decimal place: 12345 and 12345.6 pass, while
			// 12345.67 and 12345. fail.
			if (validate(7, reg_mileage.getText().toString())) {
				if (dataOK) {
					datalist[11] = reg_mileage.getText().toString();
				}
			} else {
				if (dataOK) {
					ShowMsgDialog(false, "目前汽車里程數格式錯誤!!", "請重新輸入");
					dataOK = false;
				}
			}
			
			
			
			// With a preset model list, the spinner listener has already put the model in
			// datalist[9], so only a free-typed model is validated. Style 0 allows only letters,
			// digits and hyphens, so a model containing a space is rejected.
			if(!haveDefault){
				if (validate(0, reg_model_EditText.getText().toString())) {
					if (dataOK) {
						datalist[9] = reg_model_EditText.getText().toString();
					}
				} else {
					if (dataOK) {
						ShowMsgDialog(false, "汽車型號格式錯誤!!", "請重新輸入");
						dataOK = false;
					}
				}
			}				
			
			if(dataOK)
				DoHandle.sendEmptyMessage(UpdateUserData_2);

			
		} else
			ShowMsgDialog(false, "必填選項未填!!", "請檢查姓名、Email、里程是否填寫??\n請重新輸入");
		
	}

	/**
	 * Copies the downloaded datalist values into the form fields, then restores the brand spinner
	 * and hides the soft keyboard.
	 */
	protected void Set_DownloadUserData() {
		reg_name.setText(datalist[3]);
		reg_tel.setText(datalist[4]);
		reg_phone.setText(datalist[5]);
		reg_address.setText(datalist[6]);
		reg_email.setText(datalist[7]);

		// Re-attaching fresh adapters and listeners resets both spinners before the saved brand is
		// selected.
		Set_Spinner();
		Set_Spinner();

		// Matches the saved brand name against brand_Type by exact string. With no match, the
		// spinner keeps its current position and model_Type is left as it was.
		for(int i=0;i<brand_Type.length;i++){
			if(datalist[8].equals(brand_Type[i])){
				reg_brand.setSelection(i);
				model_Type = CarBrands.Set_model_Type(i);
			}
		}
		
		reg_carnumber.setText(datalist[10]);
		reg_mileage.setText(datalist[11]);
		// peekDecorView returns null when the window has no decor view yet, so the keyboard is
		// hidden only when a window token is available.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Posts idsn and every editable field to the update endpoint as a UTF-8 form, then turns the
	 * outcome into a handler code.
	 */
	protected void Update_UserData() {
		task=new AsyncTask<String, Void, String>() {
			String result = "Network_instability";
			private boolean running = true;
			
			@Override
			protected void onPreExecute() {
				// The dialog cannot be cancelled by the user, so it stays until onPostExecute
				// dismisses it. progressD is shared with the download task.
				progressD = new ProgressDialog(context);
				progressD.setTitle("修改資料中...");
				progressD.setMessage("請稍後...");
				progressD.setCancelable(false);
				progressD.setIndeterminate(true);				
				progressD.show();
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				if (running) {
					try {
						HttpPost httpPost_UpdateUserData = new HttpPost(
								UpdateUserData_url);
						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						postParams.add(new BasicNameValuePair("idsn", datalist[0]));// 傳送編號至網頁資料庫去比對

						postParams.add(new BasicNameValuePair("name",
								datalist[3]));
						postParams.add(new BasicNameValuePair("tel", datalist[4]));
						postParams.add(new BasicNameValuePair("phone",
								datalist[5]));
						postParams.add(new BasicNameValuePair("address",
								datalist[6]));
						postParams.add(new BasicNameValuePair("email",
								datalist[7]));
						postParams
								.add(new BasicNameValuePair("brand", datalist[8]));
						postParams
								.add(new BasicNameValuePair("model", datalist[9]));		
						postParams.add(new BasicNameValuePair("carnumber",  datalist[10]));
						postParams.add(new BasicNameValuePair("mileage",  datalist[11]));
						
						httpPost_UpdateUserData
								.setEntity(new UrlEncodedFormEntity(postParams,
										HTTP.UTF_8));
	
						DefaultHttpClient httpClient_UpdateUserData = new DefaultHttpClient();
						HttpResponse code_res = httpClient_UpdateUserData
								.execute(httpPost_UpdateUserData);

						if (code_res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils
									.toString(code_res.getEntity(), "utf-8");

							// Wrapping the body in brackets and taking element 0 requires the
							// reply to be a single JSON object. Any parse error falls to the catch
							// and becomes Network_instability.
							String json = "[" + result + "]";
							JSONArray dataArray = new JSONArray(json);
							JSONObject detailObj = new JSONObject(dataArray.getString(0));

							// RC equal to "1" marks success. Any other value, or a missing RC that
							// makes getString throw, is reported as network instability.
							if (detailObj.getString("RC").equals("1")) {
								String[] user_old = SharedPreferencesManage.loadUserArray();
								
								// The cached user array keeps its first two entries and replaces
								// the rest with brand, model and email, in that order; mileage is
								// saved on its own.
								String[] user = { user_old[0],user_old[1],datalist[8],datalist[9],datalist[7]};
								
								SharedPreferencesManage.saveUserArray(user);
								SharedPreferencesManage.saveRealDistance(datalist[11]);
								result = Integer.toString(UpdateOK);
							}
							else
								result = Integer.toString(Network_instability);
						} else
							result = Integer.toString(Network_instability);

					} catch (Exception e) {
						result = Integer.toString(Network_instability);
					}

				} else
					result = Integer.toString(Network_instability);

				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				if (progressD != null) {
					progressD.dismiss();
				}
				// Each path above leaves a numeric code here. For example, "4" shows the success
				// dialog, which closes the activity on confirm, and "2" shows the network dialog.
				DoHandle.sendEmptyMessage(Integer.parseInt(result));
			}
		};
		
		task.execute();		
	}

	/**
	 * Fetches the profile for idsn. Unlike the update task, this one keeps the raw body as its
	 * result and parses the JSON in onPostExecute on the main thread.
	 */
	protected void Download_UserData() {
		task=new AsyncTask<String, Void, String>() {
			String result = "Network_instability";
			private boolean running = true;
			
			@Override
			protected void onPreExecute() {
				progressD = new ProgressDialog(context);
				progressD.setTitle("讀取個人資料中...");
				progressD.setMessage("請稍後...");
				progressD.setCancelable(false);
				progressD.setIndeterminate(true);
			
				progressD.show();
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				if (running) {
					try {
						HttpPost httpPost_DownloadUserData = new HttpPost(
								DownloadUserData_url);
						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						postParams.add(new BasicNameValuePair("idsn", datalist[0]));// 傳送編號至網頁資料庫去比對
	
						httpPost_DownloadUserData
								.setEntity(new UrlEncodedFormEntity(postParams,
										HTTP.UTF_8));
	
						DefaultHttpClient httpClient_DownloadUserData = new DefaultHttpClient();
						HttpResponse code_res = httpClient_DownloadUserData
								.execute(httpPost_DownloadUserData);
	
						if (code_res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils
									.toString(code_res.getEntity(), "utf-8");
	
							// A body without an opening brace cannot be the profile object, so it
							// is replaced by the Network_instability code, which onPostExecute
							// forwards.
							if (!result.contains("{"))
								result = Integer.toString(Network_instability);
	
						} else
							result = Integer.toString(Network_instability);
	
					} catch (Exception e) {
						result = Integer.toString(Network_instability);
	
					}
	
				} else
					result = Integer.toString(Network_instability);
				
				return result;
				
			}
			
			@Override
			protected void onPostExecute(final String result) {
				if (progressD != null) {
					progressD.dismiss();
				}
				
				// The brace test separates a profile body from a numeric error code; an error code
				// is passed straight to the handler.
				if (result.contains("{")) {
					try {
	
						String json = "[" + result + "]";
						JSONArray dataArray = new JSONArray(json);
						JSONObject detailObj = new JSONObject(dataArray.getString(0));
	
						// Only keys present with non-null values overwrite datalist, so absent
						// fields keep their empty-string defaults and show as blank.
						if (!detailObj.isNull("id"))
							datalist[1] = detailObj.getString("id");
						if (!detailObj.isNull("name"))
							datalist[3] = detailObj.getString("name");
						if (!detailObj.isNull("telephone"))
							datalist[4] = detailObj.getString("telephone");
						if (!detailObj.isNull("cellphone"))
							datalist[5] = detailObj.getString("cellphone");
						if (!detailObj.isNull("address"))
							datalist[6] = detailObj.getString("address");
						if (!detailObj.isNull("email"))
							datalist[7] = detailObj.getString("email");
						if (!detailObj.isNull("brand"))
							datalist[8] = detailObj.getString("brand");
						if (!detailObj.isNull("model"))
							datalist[9] = detailObj.getString("model");		
						if (!detailObj.isNull("carnumber"))
							datalist[10] = detailObj.getString("carnumber");
						if (!detailObj.isNull("mileage"))
							datalist[11] = detailObj.getString("mileage");
	
						Log.e("result", result);
	
						DoHandle.sendEmptyMessage(Set_DownloadUserData);
	
					} catch (Exception e) {
						// A malformed object also ends in the network dialog, which does not close
						// the activity.
						DoHandle.sendEmptyMessage(Network_instability);
	
					}
				} else {
					DoHandle.sendEmptyMessage(Integer.parseInt(result));
				}
			}
		};
		
		task.execute();
		
	}

	/**
	 * Builds a fresh brand adapter and both listeners on each call. The model spinner gets its
	 * adapter only once a brand with a preset model list is selected.
	 */
	protected void Set_Spinner() {

		// 品牌選單
		ArrayAdapter<String> brand_TypeList = new ArrayAdapter<String>(this,
				R.layout.reg_spinner_style, brand_Type) {
			// The last brand entry cannot be picked and is drawn grey in the drop-down; every
			// other entry is black and selectable.
			public boolean isEnabled(int position) {
				if (position == brand_Type.length - 1) {
					return false;
				} else {
					return true;
				}
			}

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) view;
				if (position == brand_Type.length - 1) {
					// Set the disable item text color
					tv.setTextColor(Color.GRAY);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				return view;
			}
		};
		// 設定選單的介面
		brand_TypeList.setDropDownViewResource(R.layout.reg_spinner_style);
		// 資料與spinner關聯
		reg_brand.setAdapter(brand_TypeList);
		// 點選listItem後，得到相對index
		reg_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Recomputed on every brand change by exact string match against brand_Type_d, so
				// update_btn validates the model text only for brands without a preset list.
				haveDefault=false;
				for(int i=0;i<brand_Type_d.length;i++){
					if(brand_Type_d[i].equals(brand_Type[position])){
						haveDefault=true;							
					}
				}
				
				if (haveDefault) {
					reg_model.setVisibility(View.VISIBLE);
					reg_model_EditText.setVisibility(View.GONE);
					model_Type = CarBrands.Set_model_Type(position);
					// 型號選單

					ArrayAdapter<String> model_TypeList = new ArrayAdapter<String>(
							UpdateUserData.this, R.layout.reg_spinner_style,
							model_Type);
					// 設定選單的介面
					model_TypeList.setDropDownViewResource(R.layout.reg_spinner_style);
					// 資料與spinner關聯
					reg_model.setAdapter(model_TypeList);

					// On restore, the saved model name picks its spinner row by exact match, and
					// with no match the adapter's first row stays selected. When First_Set is
					// true, the first model becomes the default.
					if (!First_Set) {
						for (int i = 0; i < model_Type.length; i++) {
							if (datalist[9].equals(model_Type[i])) {
								reg_model.setSelection(i);
							}
						}
					} else
						datalist[9] = model_Type[0];

				} else {
					reg_model.setVisibility(View.GONE);
					reg_model_EditText.setVisibility(View.VISIBLE);
					if (!First_Set) {
						reg_model_EditText.setText(datalist[9]);
					}
				}
				// The brand is recorded by name, not by index, and that name is what
				// Set_DownloadUserData matches against later.
				datalist[8] = brand_Type[position];

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 型號選單
		reg_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				datalist[9] = model_Type[position];

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * @param style
	 *            格式檢查種類 0數字英文和"-" 1只能是數字 2電子郵件
	 *            3只能是數字和字母(不包含空白) 4中英文 5數字中英文和"-"
	 *            6英文名字(兩段英文以空白隔開) 7只能是數字(可以有一位小數)
	 * @param str
	 *            要檢查的字串
	 * @return 是否符合格式
	 */
	public static boolean validate(int style, String str) {
		String[] Reqular = { "^[A-Za-z0-9[-]]+$", "^[0-9]*$",
				"^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$", "^[A-Za-z0-9]+$",
				"^[A-Za-z\u4E00-\u9FA5]+$", "^[A-Za-z0-9\u4E00-\u9FA5[-]]+$",
				"^[A-Za-z\\-]+\\s+[A-Za-z\\-]+$","^[0-9]+(\\.[0-9]{1,1})?$"};

		return Pattern.matches(Reqular[style], str);
	}

	// 顯示訊息
	public void ShowMsgDialog(boolean Close, String Title, String Message) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(Title);
		MyAlertDialog.setMessage(Message);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Close decides whether confirming also finishes the activity. Success passes
				// true; validation and network errors pass false.
				if (Close) {
					finish();
				}
			}
		};
		MyAlertDialog.setNeutralButton("確認", OkClick);
		MyAlertDialog.show();
	}
}
