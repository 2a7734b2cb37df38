/*
 * Opens the email verification screen for a user already stored on the device. It builds an
 * EmailConfirm, wires its views and buttons, and asks the server for the current verification
 * status; that reply picks the first panel or closes the screen.
 */
package iii.obdcar.car_diago_plus;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.ArrayList;

public class EmailConfirmActivity extends Activity  {
	private EmailConfirm EmailConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_confirm);
		EmailConfirm = new EmailConfirm(this);
		EmailConfirm.init(this);
		EmailConfirm.init_btn(this);
		
		//查詢信箱驗證狀態
		ArrayList<String[]> Params = new ArrayList<String[]>();
		// Index 0 of the stored user array is the id that the server checks. A Facebook token is
		// added only while a Facebook session exists.
		Params.add(new String[]{"idsn",SharedPreferencesManage.loadUserArray()[0]});
		if(AccessToken.getCurrentAccessToken() != null)
			Params.add(new String[]{"facebookToken",AccessToken.getCurrentAccessToken().getToken()});

		EmailConfirm.ToServerConnection(EmailConfirm.Check_url,Params,this);
		
    	//還原信箱
		EmailConfirm.Email_editText.setText(SharedPreferencesManage.loadUserArray()[4]);
	}

	// The code's timer ends with the screen, so its time-out dialog never opens on a closed one.
	@Override
	protected void onDestroy() {
		if (EmailConfirm.mTimer != null)
			EmailConfirm.mTimer.cancel();
		super.onDestroy();
	}
}
