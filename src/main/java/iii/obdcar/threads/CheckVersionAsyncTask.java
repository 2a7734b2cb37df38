/*
 * Decides at startup whether a newer app version exists, then sends the user to the next screen.
 * doInBackground posts to the URL passed as the first parameter, reads the whole reply body as a
 * version number and compares it with the installed version given to the constructor.
 * onPostExecute runs on the UI thread and either shows an update dialog or goes straight to
 * nextPageCheck. Every route that leaves the screen finishes the calling activity, so the context
 * must be an Activity.
 */
package iii.obdcar.threads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.RegistrationActivity;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {
	Context context;
	String oldVersion;

	public CheckVersionAsyncTask(Context context, String oldVersion) {
		this.context = context;
		this.oldVersion = oldVersion;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean updateVersion_bln = false;
		String postUrl = params[0];
		HttpPost httpPost = new HttpPost(postUrl);
		// Closed in the finally block together with the reader, whether the request and parsing
		// succeed or fail.
		AndroidHttpClient httpCient = AndroidHttpClient.newInstance("android");
		BufferedReader reader = null;
		try {
			HttpResponse reponse = httpCient.execute(httpPost);
			reader = new BufferedReader(new InputStreamReader(reponse.getEntity().getContent()));
			String line = "" ,version_str = "";
			// Lines are joined without separators, so a reply of "1.3" followed by a newline
			// becomes "1.3" before parsing.
			while((line = reader.readLine()) != null) {
				version_str += line;
			}

			// A newer version sets the result, so onPostExecute offers the update
			if(Float.parseFloat(oldVersion) < Float.parseFloat(version_str)) {
				Log.v("ids", version_str+" "+oldVersion);
				updateVersion_bln = true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// A body that is no version number offers no update.
			e.printStackTrace();
		} finally {
			Log.v("ids", "close reader");
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		    if (httpCient != null){
		    	httpCient.close();
		    }
		}

		return updateVersion_bln;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// A false result also covers every failed check, so a network error simply continues to
		// the next page.
		if (result) {

			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			dialog.setTitle("Car-diago");
			dialog.setMessage("目前不是最新版本，為了確保APP保持最佳體驗，建議將程式更新為最新版!");
			// Because the dialog is not cancelable, the user must press one of the two buttons and
			// the flow cannot stall without a next page.
			dialog.setCancelable(false);
			
			dialog.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=iii.obdcar.car_diago_plus&hl=zh_TW");
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(i);
					((Activity) context).finish();
				}
			});
			
			dialog.setNeutralButton("下次再說", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					nextPageCheck();
				}
			});
			
			dialog.show();
		} else {	
			nextPageCheck();
		}
	}

	/**
	 * An empty first entry in the stored user array means no registered user, so the user goes to
	 * RegistrationActivity. A registered user whose saved consent value is not 1 sees the consent
	 * panel. Agreeing starts SetInfoAgreeAsyncTask and opens the menu without waiting for it. That
	 * task saves 2 when its upload fails, so in that case the panel appears again on the next
	 * check. Declining finishes the activity.
	 */
	public void nextPageCheck() {
		String[] userInfo = SharedPreferencesManage.loadUserArray();
		
		if (userInfo[0].equals("")) {
			Intent intent = new Intent();
			intent.setClass(context, RegistrationActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
		} else {
			if(SharedPreferencesManage.loadPDPA_agree() != 1) {								
				RelativeLayout pdpa_layout = (RelativeLayout) ((Activity) context).findViewById(R.id.pdpa_layout);
				pdpa_layout.setBackgroundResource(R.drawable.empty_bg);
				pdpa_layout.setVisibility(View.VISIBLE);
				final Button PDPA_agree_btn = (Button) ((Activity) context).findViewById(R.id.PDPA_agree_btn);		
				PDPA_agree_btn.setOnClickListener(new Button.OnClickListener() {
		            public void onClick(View arg0) {
		            	new SetInfoAgreeAsyncTask().execute();
		            	nextMenuPage();
		            }
				});
				final Button PDPA_no_agree_btn = (Button) ((Activity) context).findViewById(R.id.PDPA_no_agree_btn);		
				PDPA_no_agree_btn.setOnClickListener(new Button.OnClickListener() {
		            public void onClick(View arg0) {
		            	((Activity) context).finish();
		            }
				});
			} else {
				nextMenuPage();
			}
		}
	}
	
	public void nextMenuPage() {
		Intent intent = new Intent();
		intent.setClass(context, MenuActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}
}
