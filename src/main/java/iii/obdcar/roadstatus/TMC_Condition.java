/*
 * Shows a local traffic map page in a WebView and loads nearby event and parking data in the
 * background. On start, and again when the refresh icon is tapped, it checks GPS and has
 * TMC_GetData fix and store the location. It then reads that stored location into static fields,
 * loads the page and starts LoadingDataAsyncTask under a progress dialog. Script in the page reads
 * the location back through the AndroidFunction bridge. A 30-second timeout runnable, shared by
 * the task and onDetach, dismisses a dialog still showing and offers to quit.
 */
package iii.obdcar.roadstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import iii.obdcar.car_diago_plus.R;

public class TMC_Condition extends Fragment {

	private WebView condition_web;
	private ImageView refresh_loc;

	private ProgressDialog psDialog;

	private static final String MAP_URL = "file:///android_asset/tmc/index.html";
	public static float myLatitude;
	public static float myLongitude;

	private SharedPreferences myLat_SharedPreferences;
	private SharedPreferences myLng_SharedPreferences;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	// A load still running when the fragment goes leaves neither its timeout nor its dialog behind.
	@Override
	public void onDetach() {
		timeHandler.removeCallbacks(handleTimeout);
		if (psDialog != null)
			psDialog.dismiss();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tmc_condition, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViews();

	}

	@Override
	public void onStart() {
		// Network is checked before GPS, so with neither available only the network toast shows;
		// nothing loads in either failure case.
		if (TMC_Utility.CheckInternetConnection(getActivity())) {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Service.LOCATION_SERVICE);
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Order matters: TMC_GetData.getLoc writes the location and builds the request
				// URLs that getLoc and the background task then use.
				TMC_GetData.getLoc(this);
				getLoc();
				loadWeb();
				psDialog = ProgressDialog.show(getActivity(), "訊息", "資料載入中，請稍候...");
				new LoadingDataAsyncTask().execute();
			} else {
				Toast.makeText(getActivity(), "請開啟定位", Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(getActivity(), "請確認網路連線", Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWeb() {
		condition_web.getSettings().setJavaScriptEnabled(true);
		condition_web.getSettings().setGeolocationEnabled(true); // 开启地理面
		// Registers this fragment under the name the page's script calls; only methods marked
		// @JavascriptInterface are reachable from it.
		condition_web.addJavascriptInterface(this, "AndroidFunction");
		condition_web.loadUrl(MAP_URL);
		condition_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants the page location access for this request without remembering the choice.
				callback.invoke(origin, true, false);
				// 這會讓地理測位功能可正常使用
			}

		});
	}

	private Handler timeHandler = new Handler();
	private Runnable handleTimeout = new Runnable() {
		@Override
		public void run() {
			// 逾時後處理的動作
			if (psDialog.isShowing()) {
				psDialog.dismiss();
				new AlertDialog.Builder(TMC_Condition.this.getActivity()).setTitle("訊息")
						.setMessage("網路連線品質不佳，請稍候再嘗試連線！")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Ends the whole process, not just this screen.
								System.exit(0);
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}

		}
	};
	public static final int timerEnd = 30 * 1000; // 時間長度定義

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... param) {
			// 匯入路況詢問資料
			Log.i("doInBackground", "doInBackground");
			// The timeout clock starts when the background work starts and is cancelled as soon as
			// getData returns, so it only fires if fetching takes longer than timerEnd, 30000 ms.
			timeHandler.postDelayed(handleTimeout, timerEnd);
			// Blocks this worker thread while both requests run; results are saved to shared
			// preferences, not returned.
			TMC_GetData.getData(TMC_Condition.this.getActivity());
			Log.i("doInBackground_getData", "doInBackground_getData");
			// 取消handler delay定義的timeout動作
			timeHandler.removeCallbacks(handleTimeout);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.i("onPostExecute", "onPostExecute");
			// Runs on the UI thread after doInBackground, including after a timeout has already
			// dismissed the dialog.
			psDialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	private void findViews() {
		condition_web = (WebView) getView().findViewById(R.id.condition_web);
		refresh_loc = (ImageView) getView().findViewById(R.id.refresh_loc);
		// Repeats the onStart load, without the network check, to pick up a fresh position.
		refresh_loc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新取得經緯度位置

				LocationManager lm = (LocationManager) getActivity().getSystemService(Service.LOCATION_SERVICE);
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					TMC_GetData.getLoc(TMC_Condition.this);
					getLoc();
					loadWeb();
					psDialog = ProgressDialog.show(getActivity(), "訊息", "資料載入中，請稍候...");
					new LoadingDataAsyncTask().execute();
				} else {
					Toast.makeText(getActivity(), "請開啟定位", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	private void getLoc() {
		// 緯度
		myLat_SharedPreferences = getActivity().getSharedPreferences("Location", 0);
		// Falls back to 0 when nothing has been stored yet, as when TMC_GetData.getLoc has never
		// obtained a fix.
		myLatitude = myLat_SharedPreferences.getFloat("myLat", 0);
		Log.i("get myLat_SharedPreferences", String.valueOf(myLatitude));
		// 經度
		myLng_SharedPreferences = getActivity().getSharedPreferences("Location", 0);
		myLongitude = myLng_SharedPreferences.getFloat("myLng", 0);
		Log.i("get myLng_SharedPreferences", String.valueOf(myLongitude));
	}

	@JavascriptInterface
	public String MyLoc_lat() {
		String myLatitude_S = String.valueOf(myLatitude);
		return myLatitude_S;
	}

	@JavascriptInterface
	public String MyLoc_lon() {
		String myLongitude_S = String.valueOf(myLongitude);
		return myLongitude_S;
	}

}
