/*
 * Registers a new user on one screen that joins a profile form to EmailConfirm's e-mail pages.
 * onCreate wraps EmailConfirm's page handler so that a known account's data fill the form and
 * completion opens MenuActivity, then shows the send page. The Confirm button checks the typed
 * code against ConfirmAuth, validates the form with Check_Form, and posts it in the background
 * with Create_UserData. Create_UserData saves the returned idsn with the device and car choices,
 * and only then calls Set_Auth, which reads that saved idsn back. obd_address runs parallel to the
 * OBD spinner's labels, so one spinner position indexes both.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The new user's registration: the profile as UpdateUserData edits it, the OBD adapter (a paired
 * Bluetooth device, or GPS alone) and the e-mail, verified through EmailConfirm. Confirming the
 * code makes the account (createUserData) and saves the user array; then EmailConfirm's SetAuth,
 * which sends the saved idsn and the typed code, verifies the e-mail and finishes the registration,
 * and the user goes on to MenuActivity.
 */
public class RegistrationActivity extends Activity {
	/**
	 * Form target of Create_UserData's POST; a JSON reply whose RC is "1" carries the new
	 * account's idsn.
	 */
	String CreateUserData_url = GlobalVariable.serverUrl + "/Car_diago_Web2/createUserData";
	EditText reg_name, reg_tel, reg_phone, reg_address, reg_carnumber, reg_model_EditText, reg_mileage;
	Spinner reg_brand, reg_model, reg_obd;
	String brand = "", model = "";
	/**
	 * Addresses in the same order as the OBD spinner's labels, ending with "GPS", so the selected
	 * position picks the matching stored value.
	 */
	List<String> obd_address = new ArrayList<String>();
	EmailConfirm emailConfirm;
	/**
	 * Shown while the account is being created and dismissed in onPostExecute whatever the
	 * outcome.
	 */
	private ProgressDialog progressD;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		reg_name = (EditText) findViewById(R.id.reg_name_EditText);
		reg_tel = (EditText) findViewById(R.id.reg_tel_EditText);
		reg_phone = (EditText) findViewById(R.id.reg_phone_EditText);
		reg_address = (EditText) findViewById(R.id.reg_address_EditText);
		reg_carnumber = (EditText) findViewById(R.id.reg_carnum_EditText);
		reg_brand = (Spinner) findViewById(R.id.reg_brand_Spinner);
		reg_model = (Spinner) findViewById(R.id.reg_model_Spinner);
		reg_model_EditText = (EditText) findViewById(R.id.reg_model_EditText);
		reg_mileage = (EditText) findViewById(R.id.reg_mileage_EditText);
		reg_obd = (Spinner) findViewById(R.id.reg_obd_Spinner);
		Set_Spinner();

		emailConfirm = new EmailConfirm(this);
		emailConfirm.init(this);
		emailConfirm.init_btn(this);
		// EmailConfirm's own handler is kept so that the wrapper below can hand every message on
		// to it after its own checks.
		final Handler pages = emailConfirm.DoHandle;
		emailConfirm.DoHandle = new Handler() {
			public void handleMessage(Message msg) {
				// AuthEmail answered 2: the e-mail is known, and its account's data fill the form
				if (msg.what == EmailConfirm.ShowPage_Confirm && emailConfirm.user_info != null) {
					Set_UserInfo(emailConfirm.user_info);
					// Cleared so that a later ShowPage_Confirm does not fill the form again over
					// the user's edits.
					emailConfirm.user_info = null;
				}
				// SetAuth verified the e-mail and EmailConfirm finishes the registration
				if (msg.what == EmailConfirm.Complete_Confirm)
					startActivity(new Intent(RegistrationActivity.this, MenuActivity.class));
				// Called directly for every message, including the two handled above, so
				// EmailConfirm's pages still change as before.
				pages.handleMessage(msg);
			}
		};
		// The screen opens on the send page, going through the wrapper.
		emailConfirm.DoHandle.sendEmptyMessage(EmailConfirm.ShowPage_Send);
		// confirming the code registers: the account first, since SetAuth sends the saved idsn
		findViewById(R.id.Confirm_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A wrong code stops here. With the right code, a saved idsn means the account
				// already exists from an earlier try, so only the verification is repeated;
				// otherwise the form must pass before the account is made.
				if (!emailConfirm.Confirm_editText.getText().toString().equals(emailConfirm.ConfirmAuth))
					emailConfirm.DoHandle.sendEmptyMessage(EmailConfirm.ErrorAuth);
				else if (!SharedPreferencesManage.loadUserArray()[0].equals(""))
					Set_Auth();
				else if (Check_Form())
					Create_UserData();
			}
		});
	}

	protected void Set_Spinner() {
		reg_brand.setAdapter(new ArrayAdapter<String>(this, R.layout.reg_spinner_style, CarBrands.brand_Type));
		// the last brand, "汽車廠牌", names the spinner until a brand is chosen
		reg_brand.setSelection(CarBrands.brand_Type.length - 1);
		reg_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				brand = CarBrands.brand_Type[position];
				// brand_Type_d lists the brands that have model lists: for them the model spinner
				// shows and the text field hides, and for the others it is the reverse.
				boolean haveDefault = Arrays.asList(CarBrands.brand_Type_d).contains(brand);
				reg_model.setVisibility(haveDefault ? View.VISIBLE : View.GONE);
				reg_model_EditText.setVisibility(haveDefault ? View.GONE : View.VISIBLE);
				if (haveDefault) {
					List<String> model_Type = Arrays.asList(CarBrands.Set_model_Type(position));
					reg_model.setAdapter(new ArrayAdapter<String>(RegistrationActivity.this, R.layout.reg_spinner_style, model_Type));
					// indexOf gives -1 when the current model, for example one filled in by
					// Set_UserInfo, is not in the list, so the first model is chosen instead.
					reg_model.setSelection(Math.max(0, model_Type.indexOf(model)));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// the OBD adapter: one of the paired Bluetooth devices, or GPS alone
		List<String> obd_name = new ArrayList<String>();
		// getDefaultAdapter returns null on a device without Bluetooth, and then the list holds
		// only GPS.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null)
			for (BluetoothDevice device : bluetooth.getBondedDevices()) {
				obd_name.add(device.getName() + " (" + device.getAddress() + ")");
				obd_address.add(device.getAddress());
			}
		// GPS is appended to both lists last, which keeps them the same length and order.
		obd_name.add("GPS");
		obd_address.add("GPS");
		reg_obd.setAdapter(new ArrayAdapter<String>(this, R.layout.reg_spinner_style, obd_name));
	}

	/** user_info of AuthEmail: address, year, name, mobile, model, brand. */
	protected void Set_UserInfo(String[] info) {
		reg_address.setText(info[0]);
		reg_name.setText(info[2]);
		reg_phone.setText(info[3]);
		// The model is stored before the brand is selected, because the brand listener looks it up
		// in that brand's model list to preselect it.
		model = info[4];
		reg_model_EditText.setText(model);
		// A brand that is not in brand_Type leaves the spinner where it was.
		if (Arrays.asList(CarBrands.brand_Type).contains(info[5]))
			reg_brand.setSelection(Arrays.asList(CarBrands.brand_Type).indexOf(info[5]));
	}

	/** UpdateUserData's rules: name and mileage required, a Chinese or English name, a typed model. */
	protected boolean Check_Form() {
		String name = reg_name.getText().toString().trim(), mileage = reg_mileage.getText().toString().trim();
		boolean typed = reg_model_EditText.getVisibility() == View.VISIBLE;
		// This also stores model for Create_UserData, taken from whichever control the brand
		// shows, so Check_Form must run first.
		model = typed ? reg_model_EditText.getText().toString() : (String) reg_model.getSelectedItem();
		// The first failing rule shows its dialog and falls through to false. The name passes if
		// either validate(4) or validate(6) accepts it, and the mileage takes whole numbers or one
		// decimal digit: 12000 and 12000.5 pass, but 12000.55 and .5 fail.
		if (name.equals("") || mileage.equals(""))
			ShowMsgDialog("必填選項未填!!", "請檢查姓名、里程是否填寫??\n請重新輸入");
		else if (!UpdateUserData.validate(4, name) && !UpdateUserData.validate(6, name))
			ShowMsgDialog("姓名格式錯誤!!", "請重新輸入");
		// the dot escaped: MenuActivity reads the saved mileage with Double.parseDouble
		else if (!mileage.matches("^[0-9]+(\\.[0-9])?$"))
			ShowMsgDialog("目前汽車里程數格式錯誤!!", "請重新輸入");
		else if (typed && !UpdateUserData.validate(0, model))
			ShowMsgDialog("汽車型號格式錯誤!!", "請重新輸入");
		else
			return true;
		return false;
	}

	protected void Create_UserData() {
		// Order of the saved user array: idsn (filled once the server answers), OBD address,
		// brand, model, e-mail.
		final String[] user = { "", obd_address.get(reg_obd.getSelectedItemPosition()), brand, model, emailConfirm.ConfirmEmail };
		final String mileage = reg_mileage.getText().toString().trim();
		// The field values are read here on the UI thread; the background task only uses the
		// captured list.
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("name", reg_name.getText().toString().trim()));
		postParams.add(new BasicNameValuePair("tel", reg_tel.getText().toString()));
		postParams.add(new BasicNameValuePair("phone", reg_phone.getText().toString()));
		postParams.add(new BasicNameValuePair("address", reg_address.getText().toString()));
		postParams.add(new BasicNameValuePair("email", emailConfirm.ConfirmEmail));
		postParams.add(new BasicNameValuePair("brand", brand));
		postParams.add(new BasicNameValuePair("model", model));
		postParams.add(new BasicNameValuePair("carnumber", reg_carnumber.getText().toString()));
		postParams.add(new BasicNameValuePair("mileage", mileage));
		// facebookid is sent only while a Facebook login is active.
		if (AccessToken.getCurrentAccessToken() != null)
			postParams.add(new BasicNameValuePair("facebookid", AccessToken.getCurrentAccessToken().getUserId()));
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				progressD = new ProgressDialog(RegistrationActivity.this);
				progressD.setTitle("註冊中...");
				progressD.setMessage("請稍後...");
				progressD.setCancelable(false);
				progressD.setIndeterminate(true);
				progressD.show();
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					HttpPost httpPost = new HttpPost(CreateUserData_url);
					httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
					HttpResponse code_res = new DefaultHttpClient().execute(httpPost);
					// A status other than 200, an RC other than "1", or any exception all end in
					// the empty string, which onPostExecute treats as a failure.
					if (code_res.getStatusLine().getStatusCode() == 200) {
						JSONObject json = new JSONObject(EntityUtils.toString(code_res.getEntity(), "utf-8"));
						if (json.getString("RC").equals("1"))
							return json.getString("idsn");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void onPostExecute(String idsn) {
				progressD.dismiss();
				if (idsn.equals("")) {
					// No account was made, so nothing is saved and the network error page is
					// shown.
					emailConfirm.DoHandle.sendEmptyMessage(EmailConfirm.Network_instability);
				} else {
					user[0] = idsn;
					// This is saved before Set_Auth, because Set_Auth reads the idsn back from the
					// saved array.
					SharedPreferencesManage.saveUserArray(user);
					SharedPreferencesManage.saveRealDistance(mileage);
					Set_Auth();
				}
			}
		}.execute();
	}

	/** EmailConfirm's SetAuth for the saved idsn and the typed code; its answer finishes the registration. */
	protected void Set_Auth() {
		// Name and value pairs, in the form EmailConfirm.ToServerConnection takes them.
		ArrayList<String[]> Params = new ArrayList<String[]>();
		Params.add(new String[] { "idsn", SharedPreferencesManage.loadUserArray()[0] });
		Params.add(new String[] { "email", emailConfirm.ConfirmEmail });
		Params.add(new String[] { "auth", emailConfirm.Confirm_editText.getText().toString() });
		// Posted to EmailConfirm's Confirm_url, with this activity passed along.
		emailConfirm.ToServerConnection(emailConfirm.Confirm_url, Params, this);
	}

	// The code's timer ends with the screen, so its time-out dialog never opens on a closed one.
	@Override
	protected void onDestroy() {
		if (emailConfirm.mTimer != null)
			emailConfirm.mTimer.cancel();
		super.onDestroy();
	}

	public void ShowMsgDialog(String Title, String Message) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(Title);
		MyAlertDialog.setMessage(Message);
		// A button with no listener only dismisses the dialog.
		MyAlertDialog.setNeutralButton("確認", null);
		MyAlertDialog.show();
	}
}
