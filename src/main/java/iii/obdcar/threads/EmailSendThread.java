/*
 * Asks the server to email today's car-state report to the user and shows the outcome in a dialog.
 * The constructor starts a background thread immediately, and that thread posts the stored idsn.
 * The first characters of the reply are turned into a message code for sendEmailReturnDialog,
 * whose handler shows the matching dialog on the thread that built the object.
 */
package iii.obdcar.threads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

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

public class EmailSendThread {
	Context context;
	
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs EmailSendThread; that must be the UI thread for showMessage's dialog. Code 1
	 * means no data today, 2 means no email address is set, and 3 means the report was sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler sendEmailReturnDialog = new Handler() { 
		public void handleMessage(Message msg) { 
			switch ( msg.what) { 
				case 1:	showMessage("E-mail車況報告", "今日無資料"); 		break; 
				case 2:	showMessage("E-mail車況報告", "請先設定E-mail");	break;
				case 3:	showMessage("E-mail車況報告", "今日車況已寄出");	break; 
			} 
		} 
	};

	public EmailSendThread(Context context) {
		this.context = context;
		Thread emailSendThread = new Thread(new Runnable() {			
			// Both field initialisers run while the constructor creates the Runnable, so the URL
			// and idsn are read on the calling thread before the request starts.
			String url = GlobalVariable.serverUrl  + ":8080/Car_diago_Web/SendEmailToUser";
			String idsn = SharedPreferencesManage.loadUserArray()[0];
			
			@Override
			public void run(){  
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("idsn", idsn));
				
				if(!postParams.isEmpty()) {
					HttpResponse code_res;
					
					try {
						HttpParams httpParameters = new BasicHttpParams(); 
						HttpConnectionParams.setConnectionTimeout(httpParameters, 3000); 
						HttpConnectionParams.setSoTimeout(httpParameters, 3000); 					
						HttpPost httpPost = new HttpPost(url);
						httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
						httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"); 				
						code_res = new DefaultHttpClient(httpParameters).execute(httpPost);
						
						
						if (code_res.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(code_res.getEntity(), "utf-8");							
							// A reply starting with "fail" shows nothing. A reply starting with
							// "none" maps to 1, one starting with "error" maps to 2, and anything
							// else maps to 3.
							if(!result.substring(0, 4).equals("fail")) {
								if(result.substring(0, 4).equals("none")) 		{
									sendEmailReturnDialog.sendEmptyMessage(1);				
									postParams.clear();
								} else if(result.substring(0, 5).equals("error")) {
									sendEmailReturnDialog.sendEmptyMessage(2);
									postParams.clear();
								} else {									
									sendEmailReturnDialog.sendEmptyMessage(3);
									postParams.clear();
								}
							} 
							
						} else {
							String resTmp = "Connect Fail:" + code_res.getStatusLine().getStatusCode();							
						}
						
					} catch (Exception e) {
						// Failures are only logged, and no dialog is shown.
						e.printStackTrace();
					}
				}
			}
		});emailSendThread.start();
	}
	
	private void showMessage(String title, String msg) {
		AlertDialog.Builder choice = new AlertDialog.Builder(context);		
		choice.setTitle(title);
		choice.setMessage(msg);
		choice.setCancelable(false);
		// The button has no action of its own; pressing it just closes the dialog.
		choice.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
			
		choice.show();
	}	
}
