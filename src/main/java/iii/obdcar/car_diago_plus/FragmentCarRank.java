/*
 * Shows a ranking list of up to ten drivers, fetched from a server and filtered by a period
 * (today, total, top 10) and a measure (speed-up, slow-down, distance, average fuel). Two one-hot
 * boolean arrays, kind and type, hold the current selection. Each tab click swaps the tab images,
 * starts loadingProgressDialog with the matching query strings, and then moves the selection. The
 * AsyncTask posts idsn, type and kind to the server, and setContent parses the reply into ten
 * parallel arrays. onPostExecute then binds RankAdapter, which reads those arrays row by row,
 * while a failed request shows an alert through the unconnectedDialog handler and an empty reply
 * shows txtError.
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
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCarRank extends Fragment{
	/**
	 * Indexes into kind; the matching server strings are today, total and top10.
	 */
	private static final int KIND_TODAY = 0;
	private static final int KIND_TOTAL = 1;
	private static final int KIND_TOP10 = 2;
	/**
	 * Indexes into type; the matching server strings are speedup, slowdown, distance and
	 * averagefuel.
	 */
	private static final int TYPE_SPEEDUP = 0;
	private static final int TYPE_SLOWDOWN = 1;
	private static final int TYPE_DISTANCE = 2;
	private static final int TYPE_FUEL = 3;
	/**
	 * Guards onWindowFocusChanged so the first load runs once after each onActivityCreated, which
	 * sets this back to false.
	 */
	private boolean carRankCreated = false;
	/**
	 * Indexed by rank in getView: entries 1 to 3 serve the podium ranks, and entry 0 serves every
	 * other nonzero rank.
	 */
	private int[] medal_res = {
			R.drawable.rank_yellow,
			R.drawable.rank_red,
			R.drawable.rank_red,
			R.drawable.rank_red,
	};
	/**
	 * Ten parallel arrays with one slot per list row, filled by setContent from the DATA array in
	 * server order; slots past the returned rows are reset to zero or empty strings.
	 */
	private int[] rank_res = new int[10];
	private float[] time_res = new float[10];
	private float[] distance_res = new float[10];
	private float[] fuel_res = new float[10];
	private String[] brand_res = new String[10];
	private String[] model_res = new String[10];
	private String[] name_res = new String[10];
	/**
	 * Marks the row that belongs to the current user, taken from the me flag of each entry.
	 */
	private boolean[] me = new boolean[10];
	private Context context;
	private ProgressDialog progressD;
	private View view;
	private ImageView imgToday, imgTotal, imgTop10,Back;
	private ImageView imgSpeedUp, imgSlowDown, imgDistance, imgFuel;
	private ListView lstRank;
	private TextView txtError;
	private RankAdapter rankAdapter = null;
	/**
	 * Holds the latest request; the progress dialog's cancel listener cancels whichever task this
	 * holds at that moment.
	 */
	private AsyncTask<String, Void, String> task;
	/**
	 * One-hot selection flags; a click handler acts only when its own flag is false, so clicking
	 * the current tab does nothing.
	 */
	private boolean[] kind = {true,false,false};
	private boolean[] type = {true,false,false,false,false};
	/**
	 * User id sent as the idsn form field with every request.
	 */
	private String idsn = "";
	MenuActivity menuActivity;
	private float screenInches;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		menuActivity = (MenuActivity)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		View  v= inflater.inflate(R.layout.carrank, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActivity.setTopCircle(1);
		context = this.getActivity();
		view = this.getView();
		// Resets the selection to today and speed-up before the first load, which requests exactly
		// that pair.
		kind = new boolean[3];
		kind[KIND_TODAY] = true;
		type = new boolean[5];
		type[TYPE_SPEEDUP] = true;
		// The first entry of the stored user array is used as the id.
		idsn = SharedPreferencesManage.loadUserArray()[0];
		findViews();
		setListener();	
		rankAdapter = new RankAdapter(context);
		carRankCreated = false;
		// Runs the one-time setup and the first speed-up/today request.
		onWindowFocusChanged();
	}
	/**
	 * Needs the view from getView(), so it must run after onActivityCreated has set view.
	 */
	private void findViews(){
		imgToday = (ImageView) view.findViewById(R.id.imgToday);
		imgTotal = (ImageView) view.findViewById(R.id.imgTotal);
		imgTop10 = (ImageView) view.findViewById(R.id.imgTop10);
		lstRank = (ListView) view.findViewById(R.id.lstRank);
		txtError = (TextView) view.findViewById(R.id.txtError);
		imgSpeedUp = (ImageView) view.findViewById(R.id.imgSpeedUp);
		imgSlowDown = (ImageView) view.findViewById(R.id.imgSlowDown);
		imgFuel = (ImageView) view.findViewById(R.id.imgFuel);
		imgDistance = (ImageView)view.findViewById(R.id.imgDistance);
		Back = (ImageView)view.findViewById(R.id.Back);
	}
	
	private void setListener(){
		// Each period tab recolours the three period images, requests the selected measure for its
		// own period, and then marks itself selected; only the one if that matches the set type
		// flag fires.
		imgToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!kind[KIND_TODAY]){
					imgToday.setImageResource(R.drawable.rank_today_click);
					imgTotal.setImageResource(R.drawable.rank_total);
					imgTop10.setImageResource(R.drawable.rank_top10);
					if(type[TYPE_SPEEDUP]){
						loadingProgressDialog(idsn,"speedup","today");
					}if(type[TYPE_SLOWDOWN]){
						loadingProgressDialog(idsn,"slowdown","today");
					}if(type[TYPE_DISTANCE]){
						loadingProgressDialog(idsn,"distance","today");
					}if(type[TYPE_FUEL]){
						loadingProgressDialog(idsn,"averagefuel","today");
					}
					kind = new boolean[4];
					kind[KIND_TODAY] = true;
				}
			}
		});
		imgTotal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!kind[KIND_TOTAL]){
					imgToday.setImageResource(R.drawable.rank_today);
					imgTotal.setImageResource(R.drawable.rank_total_click);
					imgTop10.setImageResource(R.drawable.rank_top10);
					if(type[TYPE_SPEEDUP]){
						loadingProgressDialog(idsn,"speedup","total");
					}if(type[TYPE_SLOWDOWN]){
						loadingProgressDialog(idsn,"slowdown","total");
					}if(type[TYPE_DISTANCE]){
						loadingProgressDialog(idsn,"distance","total");
					}if(type[TYPE_FUEL]){
						loadingProgressDialog(idsn,"averagefuel","total");
					}
					kind = new boolean[4];
					kind[KIND_TOTAL] = true;
				}
			}
		});
		imgTop10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!kind[KIND_TOP10]){
					imgToday.setImageResource(R.drawable.rank_today);
					imgTotal.setImageResource(R.drawable.rank_total);
					imgTop10.setImageResource(R.drawable.rank_top10_click);
					if(type[TYPE_SPEEDUP]){
						loadingProgressDialog(idsn,"speedup","top10");
					}if(type[TYPE_SLOWDOWN]){
						loadingProgressDialog(idsn,"slowdown","top10");
					}if(type[TYPE_DISTANCE]){
						loadingProgressDialog(idsn,"distance","top10");
					}if(type[TYPE_FUEL]){
						loadingProgressDialog(idsn,"averagefuel","top10");
					}
					kind = new boolean[4];
					kind[KIND_TOP10] = true;
				}
			}
		});
		// Each measure tab works the same way in reverse: it fixes the measure and keeps the
		// current period.
		imgSpeedUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!type[TYPE_SPEEDUP]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup_click);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY]){
						loadingProgressDialog(idsn,"speedup","today");
					}if(kind[KIND_TOTAL]){
						loadingProgressDialog(idsn,"speedup","total");
					}if(kind[KIND_TOP10]){
						loadingProgressDialog(idsn,"speedup","top10");
					}
					type = new boolean[4];
					type[TYPE_SPEEDUP] = true;
				}
			}
		});
		imgSlowDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!type[TYPE_SLOWDOWN]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown_click);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY]){
						loadingProgressDialog(idsn,"slowdown","today");
					}if(kind[KIND_TOTAL]){
						loadingProgressDialog(idsn,"slowdown","total");
					}if(kind[KIND_TOP10]){
						loadingProgressDialog(idsn,"slowdown","top10");
					}
					type = new boolean[4];
					type[TYPE_SLOWDOWN] = true;
				}
			}
		});
		imgDistance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!type[TYPE_DISTANCE]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance_click);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY]){
						loadingProgressDialog(idsn,"distance","today");
					}if(kind[KIND_TOTAL]){
						loadingProgressDialog(idsn,"distance","total");
					}if(kind[KIND_TOP10]){
						loadingProgressDialog(idsn,"distance","top10");
					}
					type = new boolean[4];
					type[TYPE_DISTANCE] = true;
				}
			}
		});
		imgFuel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!type[TYPE_FUEL]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel_click);
					if(kind[KIND_TODAY]){
						loadingProgressDialog(idsn,"averagefuel","today");
					}if(kind[KIND_TOTAL]){
						loadingProgressDialog(idsn,"averagefuel","total");
					}if(kind[KIND_TOP10]){
						loadingProgressDialog(idsn,"averagefuel","top10");
					}
					type = new boolean[4];
					type[TYPE_FUEL] = true;
				}
			}
		});
	}
	/**
	 * Builds and starts a new AsyncTask for one query. The parameters shadow the kind and type
	 * fields, so inside this method they are the server strings, while setContent still reads the
	 * boolean type field.
	 */
	public void loadingProgressDialog(final String idsn,final String type,final String kind){		
		task = new AsyncTask<String, Void, String>() {
			// Cleared by either cancel path; doInBackground checks it only before sending, so once
			// a request is under way, stopping it relies on task.cancel(true).
			private boolean running = true;
			@Override
			protected void onPreExecute() {
				progressD = new ProgressDialog(context);
				progressD.setTitle("連接網路資料中...");
				progressD.setMessage("請稍後.");
				progressD.setCancelable(false);
				// Cancel button: hides the list, then dialog.cancel() fires the OnCancelListener
				// below, which also cancels the task.
				progressD.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						running = false;
						lstRank.setVisibility(View.INVISIBLE);
						dialog.cancel();
						if(progressD!=null) progressD.dismiss();
					}
				});
				progressD.setOnCancelListener(new DialogInterface.OnCancelListener() { 
		            @Override 
		            public void onCancel(DialogInterface dialog) { 
		            	running = false;
		            	// After cancel(true), AsyncTask calls onCancelled instead of
		            	// onPostExecute, so no result is shown.
		            	task.cancel(true);
		                if(progressD!=null) progressD.dismiss();
		            } 
		        }); 
				progressD.setIndeterminate(true);
				progressD.show();
			}

			@Override
			protected void onCancelled() {
				if(running)running = false;
				if(progressD!=null) progressD.dismiss();
			}

			@Override
			protected String doInBackground(String... params) {
				// Form-encoded POST with the fields idsn, type and kind, sent to the QueryCarRank
				// path on the configured server.
				String url = GlobalVariable.serverUrl + 
						"/Car_diago_Web2/QueryCarRank";
				// Result code for onPostExecute: find, noData, or null for any failure. A non-200
				// status also leaves it null, so that case is treated like a network error.
				String state = null;
				if(running){
					try {
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						postParams.add(new BasicNameValuePair("idsn", params[0]));
						postParams.add(new BasicNameValuePair("type", params[1]));
						postParams.add(new BasicNameValuePair("kind", params[2]));
						httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
						
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(httpPost);
						int httpstate = response.getStatusLine().getStatusCode();
						if(httpstate == HttpURLConnection.HTTP_OK){
							String result = EntityUtils.toString(response.getEntity(),"utf-8");
							JSONObject mainObject = new JSONObject(result);
							// RC must be the string 1 and DATA must be non-empty; for example, RC
							// 0 or an empty DATA gives noData. Rows are parsed here on the
							// background thread, before onPostExecute runs.
							if(mainObject.get("RC").toString().equals("1")){
								if(mainObject.get("DATA").toString().length()>0){
									setContent(mainObject.get("DATA").toString());
									state = "find";
								}else {
									state = "noData";
								}
							}else state = "noData";
						}
					} catch (Exception e) {
						// Any I/O or JSON error, including a missing RC key, maps to null and so
						// to the connection-failure alert.
						state = null;
					}
				}
				return state;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after doInBackground; the dialog closes before any outcome
				// is shown.
				if(progressD!=null) progressD.dismiss();
				if(result==null){
					// A null result opens the alert through the handler and leaves the list and
					// error text as they were.
					unconnectedDialog.sendEmptyMessage(0);
				}else if(result.equals("noData")){
					 
					txtError.setVisibility(View.VISIBLE);
					lstRank.setVisibility(View.INVISIBLE);
				}else if(result.equals("find")){
					// Setting the adapter again makes the list re-read the arrays that setContent
					// just filled.
					lstRank.setAdapter(rankAdapter);				 
					// The user's own row is scrolled into view once, when the rows arrive.
					for(int i=0;i<me.length;i++) if(me[i]) lstRank.setSelection(i);
					txtError.setVisibility(View.INVISIBLE);
					lstRank.setVisibility(View.VISIBLE);					
				}
			}
		};
		task.execute(idsn,type,kind);
	}
	/**
	 * The Handler is created along with the fragment and is bound to that thread's looper, so the
	 * alert is shown there; the message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler unconnectedDialog = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("連接資料失敗");
			dialog.setMessage("請檢察網路狀態");
			// The OK button has no action of its own; pressing it just closes the dialog.
			dialog.setPositiveButton("確認",new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
				}
			});
			dialog.show();
		}
	};
	/**
	 * Copies up to ten entries of the DATA JSON array into the row arrays, then blanks the rest.
	 * Each element is a JSON string that is parsed again, with the keys rank, value, brand, model,
	 * name and me. Example: three entries fill slots 0 to 2 and reset slots 3 to 9.
	 */
	private void setContent(String data){
		try {
			JSONArray dataArray = new JSONArray(data);
			int len = dataArray.length();
			for(int i=0;i<len;i++){
				JSONObject detailObj = new JSONObject(dataArray.getString(i));
				rank_res[i] = detailObj.getInt("rank");
				// The value lands in only one array, picked by the type flags: distance, fuel, or
				// time for both speed-up and slow-down.
				if (type[TYPE_DISTANCE] == true){
					distance_res[i] = Float.parseFloat(detailObj.getString("value"));
				}else if(type[TYPE_FUEL] == true){
					fuel_res[i] = Float.parseFloat(detailObj.getString("value"));
				}else
					time_res[i] = Float.parseFloat(detailObj.getString("value"));
				brand_res[i] = detailObj.getString("brand");
				model_res[i] = detailObj.getString("model");
				name_res[i] = detailObj.getString("name");
				me[i] = detailObj.getBoolean("me");
			}
			// Clears slots left over from an earlier, longer result; rows with rank 0 then show no
			// medal or number in getView.
			for(int i=len;i<10;i++){
				rank_res[i] = 0;
				distance_res[i] = 0;
				fuel_res[i] = 0;
				time_res[i] = 0;
				brand_res[i] = "";
				model_res[i] = "";
				name_res[i] = "";
				me[i] = false;
			}
		} catch (Exception e) {
			// An eleventh entry or a missing key throws here. Rows already written stay, and the
			// reset loop is skipped, so older values can remain in later slots.
			e.printStackTrace();
		}
	}
	/**
	 * Called from onActivityCreated; the flag makes only the first call after creation do
	 * anything.
	 */
	public void onWindowFocusChanged(){
		if(!carRankCreated){
			//取消隨車模式
			SharedPreferencesManage.saveReadingMode(true);
			GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
			globalVariable.startAnimationEnable = true;	
				
			carRankCreated = true;
			//去server拿資料
			loadingProgressDialog(idsn,"speedup","today");
		}
	}
	/**
	 * Adapter over the fragment's row arrays; it holds no data of its own, so it shows whatever
	 * setContent left there.
	 */
	public class RankAdapter extends BaseAdapter{

		private LayoutInflater rankInflater;
		public RankAdapter(Context context) {
			rankInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Always ten rows, however many entries the server returned; unused rows are blank.
			return rank_res.length;
		}
		@Override
		public Object getItem(int position) {
			return rank_res[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so the
			// highlight colours set below never carry over between rows.
			View view = rankInflater.inflate(R.layout.rank_list, null);
			LinearLayout rankRow = (LinearLayout) view.findViewById(R.id.rankRow);
			ImageView medal = (ImageView) view.findViewById(R.id.imgMedal);
			TextView txtRank = (TextView) view.findViewById(R.id.txtRank);
			TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
			TextView txtBrand = (TextView) view.findViewById(R.id.txtBrand);
			TextView txtModel = (TextView) view.findViewById(R.id.txtModel);
			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			// Ranks 1 to 3 use medal_res[rank], rank_red for each of them. Higher ranks use
			// medal_res[0], rank_yellow. Rank 0 keeps the layout defaults.
			if(rank_res[position] >= 1&&rank_res[position] <= 3){
				medal.setImageResource(medal_res[rank_res[position]]);
				txtRank.setText(String.valueOf(rank_res[position]));
			}else if(rank_res[position] != 0){
				medal.setImageResource(medal_res[0]);
				txtRank.setText(String.valueOf(rank_res[position]));
			}		
			// Shrinks the rank text for long numbers: 100 and up uses 7dip, 10 to 99 uses 9dip,
			// and below 10 keeps the layout size.
			if(rank_res[position] >= 100){
				txtRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			}else if(rank_res[position] >= 10){
				txtRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
			}
			// Distance and fuel show one decimal below 100 and none from 100 up; for example,
			// 45.67 gives 45.7公里 and 123.4 gives 123公里. A zero value falls through to the time
			// branch.
			if(type[TYPE_DISTANCE] == true && distance_res[position] > 0){		
				txtTime.setText(String.format("%.1f", distance_res[position]) + "公里");
				if(distance_res[position] >= 100){
					txtTime.setText(String.format("%.0f", distance_res[position]) + "公里");
				} 	
			}
			else if(type[TYPE_FUEL] == true && fuel_res[position] > 0){		
				txtTime.setText(String.format("%.1f", fuel_res[position]) + "km/l");
				if(fuel_res[position] >= 100){
					txtTime.setText(String.format("%.0f", fuel_res[position]) + "km/l");
				}				
			}else{
				// Times over 60 are split into whole minutes and seconds, so 75.5 gives 1分15秒.
				// Values above 0 up to 60 keep three decimals, so 60 gives 60.000秒.
				if(time_res[position] > 60){
					txtTime.setText((int)(time_res[position])/60 + "分" + (int)(time_res[position])%60 + "秒");
				}else if(time_res[position] > 0 ){
					txtTime.setText(String.format("%.3f", time_res[position]) + "秒");
				} 
			}
			txtBrand.setText(brand_res[position]);
			txtModel.setText(model_res[position]);
			txtName.setText(name_res[position]);
			
			if(me[position] == true){
				// The caller's own row is highlighted.
				rankRow.setBackgroundColor(Color.parseColor("#fcbb23"));
				txtTime.setTextColor(Color.parseColor("#0000ff"));
				txtBrand.setTextColor(Color.parseColor("#0000ff"));
				txtModel.setTextColor(Color.parseColor("#0000ff"));
				txtName.setTextColor(Color.parseColor("#0000ff"));
			}
			return view;
		}	
	}
}
