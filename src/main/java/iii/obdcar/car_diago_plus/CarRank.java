/*
 * Shows a driving leaderboard. The user picks one of three ranking kinds and one of four metric
 * types, and each new pick sends the user id, the type name and the kind name to the server's
 * QueryCarRank endpoint in a background task. The JSON reply is parsed into ten parallel arrays
 * that the activity shares with its list adapter, which builds one row per slot. All views are
 * scaled by a screen factor once, on first window focus, and that same step starts the first load.
 * The kind and type flags hold the current selection and are read both when a reply is parsed and
 * when rows are drawn.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the selection state, the parsed ranking rows and the views together, so the touch
 * handlers, the network task and the adapter all work on the same fields.
 */
@SuppressLint("WrongViewCast")
public class CarRank extends Activity{
	/**
	 * The activity itself, kept as a Context for the progress dialog, the failure alert and the
	 * application-object lookup.
	 */
	private final Context context=this;
	/**
	 * Kind constants are only indexes into kind[]; the server receives the strings "today",
	 * "total" and "top10", not these numbers.
	 */
	private final static int KIND_TODAY=0;//排名類型-本日
	private final static int KIND_TOTAL=1;//排名類型-累計
	private final static int KIND_TOP10=2;//排名類型-歷史
	/**
	 * Type constants index type[]; the matching request strings are "speedup", "slowdown",
	 * "distance" and "averagefuel".
	 */
	private final static int TYPE_SPEEDUP=0;//排行種類-最快加速
	private final static int TYPE_SLOWDOWN=1;//排行種類-最快減速
	private final static int TYPE_DISTANCE=2;//排行種類-最長距離
	private final static int TYPE_FUEL=3;//排行種類-最省油耗
	/**
	 * Set once onWindowFocusChanged has scaled the views, so later focus changes neither scale
	 * them again nor reload.
	 */
	private boolean carRankCreated=false;
	/**
	 * Indexed directly by rank for ranks 1 to 3 (rank 2 uses index 2), while index 0 serves every
	 * other non-zero rank, such as 7 or 25.
	 */
	private int[] medal_res={R.drawable.rank_yellow,R.drawable.rank_red,R.drawable.rank_red,R.drawable.rank_red};
	/**
	 * Slot i of each of these parallel arrays describes list row i, and the adapter always reports
	 * all ten slots.
	 */
	private int[] rank_res=new int[10];
	/**
	 * time_res holds values for both speedup and slowdown; setContent fills only the one value
	 * array that matches the current type.
	 */
	private float[] time_res=new float[10];
	private float[] distance_res=new float[10];
	private float[] fuel_res=new float[10];
	private String[] brand_res=new String[10];
	private String[] model_res=new String[10];
	private String[] name_res=new String[10];
	/**
	 * Marks the slot the server flagged as the current user's, which is used for both scrolling
	 * and highlighting.
	 */
	private boolean me[]=new boolean[10];
	private ImageView imgToday,imgTotal,imgTop10,Back;
	private ImageView imgSpeedUp,imgSlowDown,imgDistance,imgFuel;
	private TextView txtError;
	private ListView lstRank;
	private RankAdapter rankAdapter=null;
	/**
	 * After any handler runs, exactly one entry is true, because the handler swaps in a fresh
	 * all-false array and then sets one entry.
	 */
	private boolean kind[]=new boolean[3];//判別排行類型(本日、累計、歷史)
	/**
	 * Read by the kind handlers to pick the metric string, and by setContent and getView to pick
	 * which value array to write or show.
	 */
	private boolean type[]=new boolean[5]; //判別排行種類(最快加速、最快減速、最長距離、最省油耗)
	/**
	 * Scale factor taken from GlobalVariable.screenInches_h; every size, margin and text size is
	 * multiplied by it.
	 */
	private float screenInches;
	private ProgressDialog progressD;
	/**
	 * First element of the stored user array, sent as the "idsn" form field with every request.
	 */
	private String idsn="";
	/**
	 * The most recently started load, which the dialog's cancel listener cancels.
	 */
	private AsyncTask<String, Void,String> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout is shown fullscreen from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.carrank);
        // These defaults match the first request, speedup for today, which onWindowFocusChanged
        // sends.
        kind[KIND_TODAY]=true;type[TYPE_SPEEDUP]=true;
        String[] idsn_pref=SharedPreferencesManage.loadUserArray();
        idsn=idsn_pref[0];
        // Views must be looked up before setListener, because the listeners are attached to these
        // fields.
        findViews();
        setListener();
        
        // Created here but only attached to the list when a reply returns "find".
        rankAdapter= new RankAdapter(this);
	}

	/**
	 * Hides the selector buttons, list and error text so that they only appear after
	 * onWindowFocusChanged has scaled them; the Back button stays visible.
	 */
	private void findViews(){
		imgToday=(ImageView)findViewById(R.id.imgToday);
		imgTotal=(ImageView)findViewById(R.id.imgTotal);
		imgTop10=(ImageView)findViewById(R.id.imgTop10);
		lstRank=(ListView)findViewById(R.id.lstRank);
		txtError=(TextView)findViewById(R.id.txtError);
		imgSpeedUp=(ImageView)findViewById(R.id.imgSpeedUp);
		imgSlowDown=(ImageView)findViewById(R.id.imgSlowDown);
		imgDistance=(ImageView)findViewById(R.id.imgDistance);
		imgFuel=(ImageView)findViewById(R.id.imgFuel);
		Back=(ImageView)findViewById(R.id.Back);
		imgToday.setVisibility(View.INVISIBLE);
		imgTotal.setVisibility(View.INVISIBLE);
		imgTop10.setVisibility(View.INVISIBLE);
		lstRank.setVisibility(View.INVISIBLE);
		txtError.setVisibility(View.INVISIBLE);
		imgSpeedUp.setVisibility(View.INVISIBLE);
		imgSlowDown.setVisibility(View.INVISIBLE);
		imgFuel.setVisibility(View.INVISIBLE);
		imgDistance.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Each kind button reloads with the current type, and each type button reloads with the
	 * current kind. The listener returns false so the touch still reaches the view, but because
	 * the flag is set right after the load starts, the later events of the same gesture fail the
	 * guard and start no second request.
	 */
	private void setListener(){
		imgToday.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the kind that is already selected does nothing, so the same list is not
				// fetched twice.
				if(!kind[KIND_TODAY]){
					imgToday.setImageResource(R.drawable.rank_today_click);
					imgTotal.setImageResource(R.drawable.rank_total);
					imgTop10.setImageResource(R.drawable.rank_top10);
					// Only one type flag is true, so only one of these four calls runs.
					if(type[TYPE_SPEEDUP])
						loadingProgressDialog(idsn,"speedup","today");
					if(type[TYPE_SLOWDOWN])
						loadingProgressDialog(idsn,"slowdown","today");
					if(type[TYPE_DISTANCE])
						loadingProgressDialog(idsn,"distance","today");
					if(type[TYPE_FUEL])
						loadingProgressDialog(idsn,"averagefuel","today");	
					// A new array clears the old selection in one step, and the line sits after
					// the call so the request goes out with the kind string passed as an argument.
					kind=new boolean[4];kind[KIND_TODAY]=true;
				}
				return false;
			}        	
        });
		
		imgTotal.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pattern as the today button, using the "total" kind string and its
				// highlighted image.
				if(!kind[KIND_TOTAL]){
					imgToday.setImageResource(R.drawable.rank_today);
					imgTotal.setImageResource(R.drawable.rank_total_click);
					imgTop10.setImageResource(R.drawable.rank_top10);
					if(type[TYPE_SPEEDUP])
						loadingProgressDialog(idsn,"speedup","total");
					if(type[TYPE_SLOWDOWN])
						loadingProgressDialog(idsn,"slowdown","total");
					if(type[TYPE_DISTANCE])
						loadingProgressDialog(idsn,"distance","total");
					if(type[TYPE_FUEL])
						loadingProgressDialog(idsn,"averagefuel","total");
					kind=new boolean[4];kind[KIND_TOTAL]=true;
				}
				return false;
		}        	
        });
		
		imgTop10.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pattern, with the "top10" kind string.
				if(!kind[KIND_TOP10]){
					imgToday.setImageResource(R.drawable.rank_today);
					imgTotal.setImageResource(R.drawable.rank_total);
					imgTop10.setImageResource(R.drawable.rank_top10_click);
					if(type[TYPE_SPEEDUP])
						loadingProgressDialog(idsn,"speedup","top10");
					if(type[TYPE_SLOWDOWN])
						loadingProgressDialog(idsn,"slowdown","top10");
					if(type[TYPE_DISTANCE])
						loadingProgressDialog(idsn,"distance","top10");
					if(type[TYPE_FUEL])
						loadingProgressDialog(idsn,"averagefuel","top10");
					kind=new boolean[4];kind[KIND_TOP10]=true;
				}
				return false;
			}	        	
	    });
		
		imgSpeedUp.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Type buttons mirror the kind buttons: they switch images, reload the new metric
				// for whichever kind is selected, then reset type[].
				if(!type[TYPE_SPEEDUP]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup_click);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY])
						loadingProgressDialog(idsn,"speedup","today");
					if(kind[KIND_TOTAL])
						loadingProgressDialog(idsn,"speedup","total");
					if(kind[KIND_TOP10])
						loadingProgressDialog(idsn,"speedup","top10");
					// setContent and getView read this field to decide which value array holds the
					// numbers, so it has to name the metric being shown.
					type=new boolean[4];type[TYPE_SPEEDUP]=true;
				}
				return false;
			}        	
        });
		
		imgSlowDown.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pattern as speedup, sending "slowdown"; the results also land in time_res.
				if(!type[TYPE_SLOWDOWN]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown_click);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY])
						loadingProgressDialog(idsn,"slowdown","today");
					if(kind[KIND_TOTAL])
						loadingProgressDialog(idsn,"slowdown","total");
					if(kind[KIND_TOP10])
						loadingProgressDialog(idsn,"slowdown","top10");
					type=new boolean[4];type[TYPE_SLOWDOWN]=true;
				}
				return false;
			}        	
        });
		imgDistance.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pattern, sending "distance"; the values go to distance_res.
				if(!type[TYPE_DISTANCE]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance_click);
					imgFuel.setImageResource(R.drawable.rank_fuel);
					if(kind[KIND_TODAY])
						loadingProgressDialog(idsn,"distance","today");
					if(kind[KIND_TOTAL])
						loadingProgressDialog(idsn,"distance","total");
					if(kind[KIND_TOP10])
						loadingProgressDialog(idsn,"distance","top10");
					type=new boolean[4];type[TYPE_DISTANCE]=true;
				}
				return false;
			}        	
        });
		imgFuel.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pattern; the fuel metric is sent as "averagefuel" and stored in fuel_res.
				if(!type[TYPE_FUEL]){
					imgSpeedUp.setImageResource(R.drawable.rank_speedup);
					imgSlowDown.setImageResource(R.drawable.rank_slowdown);
					imgDistance.setImageResource(R.drawable.rank_distance);
					imgFuel.setImageResource(R.drawable.rank_fuel_click);
					if(kind[KIND_TODAY])
						loadingProgressDialog(idsn,"averagefuel","today");
					if(kind[KIND_TOTAL])
						loadingProgressDialog(idsn,"averagefuel","total");
					if(kind[KIND_TOP10])
						loadingProgressDialog(idsn,"averagefuel","top10");
					type=new boolean[4];type[TYPE_FUEL]=true;
				}
				return false;
			}        	
        });
		// Closes the screen without touching any running load task.
		Back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
	}
	
	/**
	 * Each call builds and starts a new AsyncTask and stores it in task. The three arguments reach
	 * doInBackground as params[0] for idsn, params[1] for type and params[2] for kind. The
	 * progress dialog is shown in onPreExecute, and the list or an error is shown in
	 * onPostExecute.
	 */
	public void loadingProgressDialog(final String idsn,final String type,final String kind){
		task=new AsyncTask<String, Void, String>(){
			// Per-task flag cleared by both cancel paths; doInBackground checks it only once,
			// before the request is built.
			private boolean running=true;
			@Override
			protected void onPreExecute(){
				progressD= new ProgressDialog(context);
				progressD.setTitle("連接網路資料中...");
		    	progressD.setMessage("請稍後.");
		    	// With cancelable false, the back key and outside taps do not close the dialog, so
		    	// the negative button is the user's way out.
		    	progressD.setCancelable(false);
		    	//若按下取消會停止背景的連網功能，並且將progressD關閉
		    	progressD.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			// dialog.cancel() also fires the OnCancelListener set below, and that
		    			// listener is where task.cancel(true) runs.
		    			running=false;
		    			lstRank.setVisibility(View.INVISIBLE);
		    			dialog.cancel();
		    			if(progressD!=null) progressD.dismiss();
		    	    }			    	
		    	});
		    	//對話框被取消時也會停止背景連網功能，並且將progressD關閉
		    	progressD.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    		public void onCancel(DialogInterface dialog) {
		    			running=false;
		    			// Cancels whatever task the field holds at that moment, which is this task
		    			// unless another load has started since.
		    			task.cancel(true);
		    			if(progressD!=null) progressD.dismiss();
		    		}			    	
		    	});
				progressD.setIndeterminate(true);				
				progressD.show();
			}
			@Override
			protected void onCancelled() {
				if(running) running=false;
				if(progressD!=null) progressD.dismiss();
			}

			@Override
			protected String doInBackground(String... params) {
				if(running){
					String returnString = null;
					// The endpoint is built from GlobalVariable.serverUrl.
					String url = GlobalVariable.serverUrl + "/Car_diago_Web2/QueryCarRank";
					try {
						HttpPost httpPost;
						httpPost = new HttpPost(url);
						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						postParams.add(new BasicNameValuePair("idsn", params[0]));
						postParams.add(new BasicNameValuePair("type", params[1]));
						postParams.add(new BasicNameValuePair("kind",params[2]));
						// Sends the three fields as a UTF-8 form-encoded POST body.
						httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
						org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
						HttpResponse code_res = httpClient.execute(httpPost);
						// Any status other than 200 falls through to return null, which
						// onPostExecute turns into the failure alert.
						if(code_res.getStatusLine().getStatusCode()==200){
							String result =EntityUtils.toString(code_res.getEntity(), "utf-8");
							JSONObject mainObject = new JSONObject(result);
							// A reply such as {"RC":"1","DATA":"[...]"} yields "find", while RC
							// "0" or an empty DATA yields "noData". A DATA of "[]" has length 2
							// and still counts as "find", so the list then shows ten blank rows.
							// setContent fills the arrays on this background thread before
							// onPostExecute reads them.
							if(mainObject.get("RC").toString().equals("1")&&mainObject.get("DATA").toString().length()>0){	
								setContent(mainObject.get("DATA").toString());
								returnString="find";
							}else returnString="noData";
							return returnString;
						}
					} catch (Exception e) {
						return null;
					}
				}
				return null;
			}
			
			//將execute內的doInBackground作完才會將結果丟到這
			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is dismissed for every outcome before the result is checked.
				if (progressD != null) progressD.dismiss();
				// A null result sends a message to the handler, which builds and shows the alert.
				if(result==null) unconnectedDialog.sendEmptyMessage(0);
				else if(result.equals("noData")){
					txtError.setVisibility(View.VISIBLE);
					lstRank.setVisibility(View.INVISIBLE);
				}
				else if(result.equals("find")){
					// The adapter is set again on every successful load so that the rows are
					// rebuilt from the freshly filled arrays.
					lstRank.setAdapter(rankAdapter);
					// The user's own row is scrolled into view once, when the rows arrive.
					for(int i=0;i<me.length;i++) if(me[i]) lstRank.setSelection(i);
					// Clears any error text left by an earlier "noData" reply.
					txtError.setVisibility(View.INVISIBLE);
					lstRank.setVisibility(View.VISIBLE);
				}
			}			
		};
		task.execute(idsn,type,kind);
	}
	
	//將雲端資料庫抓取的JSONObject轉成String後轉換成各種內容
	private void setContent(String data){
		// DATA is a JSON array string, and each element is parsed again as an object from its
		// string form. With more than ten entries the write to slot ten throws, the catch prints
		// it, and the first ten slots stay filled while the reset loop is skipped.
		try{
		    JSONArray dataArray = new JSONArray(data);
		    int len=dataArray.length();
		    for (int i = 0; i < len; i++) {
		    	JSONObject detailObj = new JSONObject(dataArray.getString(i));
		    	// Rank values go into rank_res unchanged; a rank of 0 is what getView treats as an
		    	// empty slot.
		    	rank_res[i]=detailObj.getInt("rank");
		    	// The value is read with getString and then parsed, so a JSON number or a numeric
		    	// string both work; a non-numeric string throws and ends the parse.
		    	if(type[TYPE_DISTANCE])
		    		distance_res[i]=Float.parseFloat(detailObj.getString("value"));
		    	else if(type[TYPE_FUEL])
		    		fuel_res[i]=Float.parseFloat(detailObj.getString("value"));
		    	else time_res[i]=Float.parseFloat(detailObj.getString("value"));
		    	brand_res[i]=detailObj.getString("brand");
		    	model_res[i]=detailObj.getString("model");
		    	name_res[i]=detailObj.getString("name");
		    	// getBoolean throws if "me" is missing or not a boolean, which ends the parse at
		    	// that entry.
		    	me[i]=detailObj.getBoolean("me");
		    }
		    // Slots past the reply length are reset so rows from an earlier, longer list do not
		    // show. For example, four entries leave slots 4 to 9 with rank 0 and empty text.
		    for(int i=len;i<10;i++){
		    	rank_res[i]=0;distance_res[i]=0;fuel_res[i]=0;time_res[i]=0;brand_res[i]="";
		    	model_res[i]="";name_res[i]="";me[i]=false;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
 	//當螢幕聚焦或改變時進行判斷
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on the first window focus, after layout, because getWidth and getHeight return
		// measured sizes only once views are laid out. Each view's measured size and its margins
		// are multiplied by screenInches; with a factor of 1.5, a 200 px wide button becomes 300
		// px.
		if(!carRankCreated){
			// Side effects on shared app state: reading mode is saved as on, and
			// startAnimationEnable is set on the application object.
			SharedPreferencesManage.saveReadingMode(true);
			GlobalVariable globalVariable=(GlobalVariable) context.getApplicationContext();
	        screenInches=globalVariable.screenInches_h;
	        globalVariable.startAnimationEnable=true;
	        
	        // getTextSize returns pixels, so the new size is given in pixels; for example 20 px
	        // times 1.2 gives 24 px.
	        float textSize_Error =txtError.getTextSize()*screenInches;
			txtError.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_Error);
			txtError.getLayoutParams().width=(int)Math.floor(txtError.getWidth()*screenInches);
	        ViewGroup.LayoutParams paramsTxtError=txtError.getLayoutParams();
	        // The cast to RelativeLayout.LayoutParams assumes the parent is a RelativeLayout,
	        // otherwise a ClassCastException is thrown. Math.floor rounds each scaled margin down,
	        // so 15 px times 1.5 gives 22.
	        int marginLeftTxtError=(int) Math.floor( ((LayoutParams) paramsTxtError).leftMargin * screenInches );
	        int marginTopTxtError=(int) Math.floor( ((LayoutParams) paramsTxtError).topMargin * screenInches );
	        int marginRightTxtError=(int) Math.floor( ((LayoutParams) paramsTxtError).rightMargin * screenInches );
	        int marginBottomTxtError=(int) Math.floor( ((LayoutParams) paramsTxtError).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtError).setMargins(marginLeftTxtError, marginTopTxtError, marginRightTxtError, marginBottomTxtError);
	        txtError.setLayoutParams(paramsTxtError);
	        
	        // Same scaling as for txtError, but height is scaled from the measured height as well.
	        imgToday.getLayoutParams().height=(int)Math.floor(imgToday.getHeight()*screenInches);
			imgToday.getLayoutParams().width=(int)Math.floor(imgToday.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsToday=imgToday.getLayoutParams();
	        int marginLeftToday=(int) Math.floor( ((LayoutParams) paramsToday).leftMargin * screenInches );
	        int marginTopToday=(int) Math.floor( ((LayoutParams) paramsToday).topMargin * screenInches );
	        int marginRightToday=(int) Math.floor( ((LayoutParams) paramsToday).rightMargin * screenInches );
	        int marginBottomToday=(int) Math.floor( ((LayoutParams) paramsToday).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsToday).setMargins(marginLeftToday, marginTopToday, marginRightToday, marginBottomToday);
	        imgToday.setLayoutParams(paramsToday);
	        
	        imgTotal.getLayoutParams().height=(int)Math.floor(imgTotal.getHeight()*screenInches);
			imgTotal.getLayoutParams().width=(int)Math.floor(imgTotal.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsTotal=imgTotal.getLayoutParams();
	        int marginLeftTotal=(int) Math.floor( ((LayoutParams) paramsTotal).leftMargin * screenInches );
	        int marginTopTotal=(int) Math.floor( ((LayoutParams) paramsTotal).topMargin * screenInches );
	        int marginRightTotal=(int) Math.floor( ((LayoutParams) paramsTotal).rightMargin * screenInches );
	        int marginBottomTotal=(int) Math.floor( ((LayoutParams) paramsTotal).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTotal).setMargins(marginLeftTotal, marginTopTotal, marginRightTotal, marginBottomTotal);
	        imgTotal.setLayoutParams(paramsTotal);
	        
	        imgTop10.getLayoutParams().height=(int)Math.floor(imgTop10.getHeight()*screenInches);
			imgTop10.getLayoutParams().width=(int)Math.floor(imgTop10.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsTop10=imgTop10.getLayoutParams();
	        int marginLeftTop10=(int) Math.floor( ((LayoutParams) paramsTop10).leftMargin * screenInches );
	        int marginTopTop10=(int) Math.floor( ((LayoutParams) paramsTop10).topMargin * screenInches );
	        int marginRightTop10=(int) Math.floor( ((LayoutParams) paramsTop10).rightMargin * screenInches );
	        int marginBottomTop10=(int) Math.floor( ((LayoutParams) paramsTop10).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTop10).setMargins(marginLeftTop10, marginTopTop10, marginRightTop10, marginBottomTop10);
	        imgTop10.setLayoutParams(paramsTop10);
	        
	        imgSpeedUp.getLayoutParams().height=(int)Math.floor(imgSpeedUp.getHeight()*screenInches);
			imgSpeedUp.getLayoutParams().width=(int)Math.floor(imgSpeedUp.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsSpeedUp=imgSpeedUp.getLayoutParams();
	        int marginLeftSpeedUp=(int) Math.floor( ((LayoutParams) paramsSpeedUp).leftMargin * screenInches );
	        int marginTopSpeedUp=(int) Math.floor( ((LayoutParams) paramsSpeedUp).topMargin * screenInches );
	        int marginRightSpeedUp=(int) Math.floor( ((LayoutParams) paramsSpeedUp).rightMargin * screenInches );
	        int marginBottomSpeedUp=(int) Math.floor( ((LayoutParams) paramsSpeedUp).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsSpeedUp).setMargins(marginLeftSpeedUp, marginTopSpeedUp, marginRightSpeedUp, marginBottomSpeedUp);
	        imgSpeedUp.setLayoutParams(paramsSpeedUp);
	        
	        imgSlowDown.getLayoutParams().height=(int)Math.floor(imgSlowDown.getHeight()*screenInches);
			imgSlowDown.getLayoutParams().width=(int)Math.floor(imgSlowDown.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsSlowDown=imgSlowDown.getLayoutParams();
	        int marginLeftSlowDown=(int) Math.floor( ((LayoutParams) paramsSlowDown).leftMargin * screenInches );
	        int marginTopSlowDown=(int) Math.floor( ((LayoutParams) paramsSlowDown).topMargin * screenInches );
	        int marginRightSlowDown=(int) Math.floor( ((LayoutParams) paramsSlowDown).rightMargin * screenInches );
	        int marginBottomSlowDown=(int) Math.floor( ((LayoutParams) paramsSlowDown).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsSlowDown).setMargins(marginLeftSlowDown, marginTopSlowDown, marginRightSlowDown, marginBottomSlowDown);
	        imgSlowDown.setLayoutParams(paramsSlowDown);
	        
	        imgDistance.getLayoutParams().height=(int)Math.floor(imgDistance.getHeight()*screenInches);
			imgDistance.getLayoutParams().width=(int)Math.floor(imgDistance.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsDistance=imgDistance.getLayoutParams();
	        int marginLeftDistance=(int) Math.floor( ((LayoutParams) paramsDistance).leftMargin * screenInches );
	        int marginTopDistance=(int) Math.floor( ((LayoutParams) paramsDistance).topMargin * screenInches );
	        int marginRightDistance=(int) Math.floor( ((LayoutParams) paramsDistance).rightMargin * screenInches );
	        int marginBottomDistance=(int) Math.floor( ((LayoutParams) paramsDistance).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsDistance).setMargins(marginLeftDistance, marginTopDistance, marginRightDistance, marginBottomDistance);
	        imgDistance.setLayoutParams(paramsDistance);
	        
	        imgFuel.getLayoutParams().height=(int)Math.floor(imgFuel.getHeight()*screenInches);
			imgFuel.getLayoutParams().width=(int)Math.floor(imgFuel.getWidth()*screenInches);
			ViewGroup.LayoutParams paramsFuel=imgFuel.getLayoutParams();
	        int marginLeftFuel=(int) Math.floor( ((LayoutParams) paramsFuel).leftMargin * screenInches );
	        int marginTopFuel=(int) Math.floor( ((LayoutParams) paramsFuel).topMargin * screenInches );
	        int marginRightFuel=(int) Math.floor( ((LayoutParams) paramsFuel).rightMargin * screenInches );
	        int marginBottomFuel=(int) Math.floor( ((LayoutParams) paramsFuel).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsFuel).setMargins(marginLeftFuel, marginTopFuel, marginRightFuel, marginBottomFuel);
	        imgFuel.setLayoutParams(paramsFuel);
	        
	        // The list is scaled like the buttons, and its top padding is scaled too.
	        lstRank.getLayoutParams().height=(int)Math.floor(lstRank.getHeight()*screenInches);
			lstRank.getLayoutParams().width=(int)Math.floor(lstRank.getWidth()*screenInches);
			// Only the top padding is scaled, and the left, right and bottom padding are set to 0.
			lstRank.setPadding(0, (int)Math.floor(lstRank.getPaddingTop()*screenInches), 0,0);
			ViewGroup.LayoutParams paramslstRank=lstRank.getLayoutParams();
	        int marginLeftLstRank=(int) Math.floor( ((LayoutParams) paramslstRank).leftMargin * screenInches );
	        int marginTopLstRank=(int) Math.floor( ((LayoutParams) paramslstRank).topMargin * screenInches );
	        int marginRightLstRank=(int) Math.floor( ((LayoutParams) paramslstRank).rightMargin * screenInches );
	        int marginBottomLstRank=(int) Math.floor( ((LayoutParams) paramslstRank).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramslstRank).setMargins(marginLeftLstRank, marginTopLstRank, marginRightLstRank, marginBottomLstRank);
	        lstRank.setLayoutParams(paramslstRank);
	        
			// Everything except txtError is shown once it has been scaled; the error text appears
			// only after a "noData" reply.
			imgToday.setVisibility(View.VISIBLE);
			imgTotal.setVisibility(View.VISIBLE);
			imgTop10.setVisibility(View.VISIBLE);
			lstRank.setVisibility(View.VISIBLE);
			imgSpeedUp.setVisibility(View.VISIBLE);
			imgSlowDown.setVisibility(View.VISIBLE);
			imgDistance.setVisibility(View.VISIBLE);
			imgFuel.setVisibility(View.VISIBLE);
			// Set before the load starts so any later focus change skips this block.
			carRankCreated=true;
			// The first request uses the defaults set in onCreate.
			loadingProgressDialog(idsn,"speedup","today");
		}        
	}
	
  //unconnectedDialog，連線或取得資料失敗時顯示提示dialog
    @SuppressLint("HandlerLeak")
	Handler unconnectedDialog=new Handler(){
        public void handleMessage(Message msg){
        	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        	dialog.setTitle("連接資料失敗");
			dialog.setMessage("請檢察網路狀態");
			dialog.setPositiveButton("確認", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {}
			});
			dialog.show();
        }
    };
    
    /**
     * Draws rows straight from the activity's parallel arrays and its type flags, so what it shows
     * always follows the last parse and the current selection.
     */
    public class RankAdapter extends BaseAdapter{
		private LayoutInflater rankInflater;
		public RankAdapter (Context context){
			rankInflater=LayoutInflater.from(context);
		}
		/**
		 * Always ten rows, whatever the reply length; slots reset by setContent come out as blank
		 * rows.
		 */
		public int getCount() {
			return rank_res.length;
		}
		/**
		 * Returns the boxed rank rather than a row object.
		 */
		public Object getItem(int position) {
			return rank_res[position];
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * A new row is inflated on every call and convertView is never reused. Because of that,
		 * the layout params multiplied by screenInches below always start from the layout file's
		 * values, and scaling happens once per row.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			convertView=rankInflater.inflate(R.layout.rank_list, null);
			RelativeLayout rankRow=(RelativeLayout)convertView.findViewById(R.id.rankRow);
			ImageView medal=(ImageView)convertView.findViewById(R.id.imgMedal);
			TextView txtRank=(TextView)convertView.findViewById(R.id.txtRank);
			TextView txtTime=(TextView)convertView.findViewById(R.id.txtTime);
			TextView txtBrand=(TextView)convertView.findViewById(R.id.txtBrand);
			TextView txtModel=(TextView)convertView.findViewById(R.id.txtModel);
			TextView txtName=(TextView)convertView.findViewById(R.id.txtName);	
			
			// Ranks 1 to 3 use medal_res[rank] directly. Any other non-zero rank uses medal_res[0]
			// with its number, and rank 0 leaves both the medal and the text as inflated.
			if(rank_res[position]>=1&&rank_res[position]<=3){
				medal.setImageResource(medal_res[rank_res[position]]);
				txtRank.setText(String.valueOf(rank_res[position]));
			}
			else{
				if(rank_res[position]!=0){
					medal.setImageResource(medal_res[0]);
					txtRank.setText(String.valueOf(rank_res[position]));
				}
			}
			// Two- and three-digit ranks get a smaller size, 9 dip for 12 and 7 dip for 150. This
			// has to happen before the text sizes are scaled further down, because that scaling
			// multiplies the current size.
			if(rank_res[position]>=100) txtRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			else if(rank_res[position]>=10) txtRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

			// Shows distance with one decimal and a kilometre unit, so 12.34 gives "12.3公里"; from
			// 100 on, no decimal, so 123.4 gives "123公里". A zero distance falls through to the
			// time branches.
			if(type[TYPE_DISTANCE]&&distance_res[position]>0){
				txtTime.setText(String.format("%.1f",distance_res[position])+"公里");
				if(distance_res[position]>=100)txtTime.setText(String.format("%.0f",distance_res[position])+"公里");
			}
			else if(type[TYPE_FUEL]&&fuel_res[position]>0){
				// Fuel uses the same rule with a km/l suffix, so 15.67 gives "15.7km/l".
				txtTime.setText(String.format("%.1f",fuel_res[position])+"km/l");
				if(fuel_res[position]>=100)txtTime.setText(String.format("%.0f",fuel_res[position])+"km/l");
			}
			else if(time_res[position]>60)
				txtTime.setText(String.valueOf((int)(time_res[position]/60))+"分"+
						        String.valueOf((int)(time_res[position]%60))+"秒");
			else if(time_res[position]>0) txtTime.setText(String.format("%.3f",time_res[position])+"秒");
			// Empty strings from reset slots leave these fields blank.
			txtBrand.setText(brand_res[position]);
			txtModel.setText(model_res[position]);
			txtName.setText(name_res[position]);
			
			// The user's own row is highlighted.
			if(me[position]){
				rankRow.setBackgroundColor(Color.parseColor("#fcbb23"));
				txtTime.setTextColor(Color.parseColor("#0000ff"));
				txtBrand.setTextColor(Color.parseColor("#0000ff"));
				txtModel.setTextColor(Color.parseColor("#0000ff"));
				txtName.setTextColor(Color.parseColor("#0000ff"));
			}
			
			// The medal is sized from its layout params rather than its measured size, since a
			// newly inflated row has not been laid out yet.
			medal.getLayoutParams().height=(int)Math.floor(medal.getLayoutParams().height*screenInches);
			medal.getLayoutParams().width=(int)Math.floor(medal.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsMedal=medal.getLayoutParams();
	        int marginLeftMedal=(int) Math.floor( ((LayoutParams) paramsMedal).leftMargin * screenInches );
	        int marginTopMedal=(int) Math.floor( ((LayoutParams) paramsMedal).topMargin * screenInches );
	        int marginRightMedal=(int) Math.floor( ((LayoutParams) paramsMedal).rightMargin * screenInches );
	        int marginBottomMedal=(int) Math.floor( ((LayoutParams) paramsMedal).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsMedal).setMargins(marginLeftMedal, marginTopMedal, marginRightMedal, marginBottomMedal);
	        medal.setLayoutParams(paramsMedal);
			
			// Brand, model and name are sized from txtTime's size, so all four texts share one
			// scaled size, while txtRank keeps its own.
			float textSizeRank=txtRank.getTextSize();float textSizeTime=txtTime.getTextSize();
			txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRank*screenInches);
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTime*screenInches);
			txtBrand.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTime*screenInches);
			txtModel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTime*screenInches);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTime*screenInches);	
			
			// Rank text box dimensions and margins are scaled the same way as the medal's.
			txtRank.getLayoutParams().height=(int)Math.floor(txtRank.getLayoutParams().height*screenInches);
			txtRank.getLayoutParams().width=(int)Math.floor(txtRank.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsTxtRank=txtRank.getLayoutParams();
	        int marginLeftTxtRank=(int) Math.floor( ((LayoutParams) paramsTxtRank).leftMargin * screenInches );
	        int marginTopTxtRank=(int) Math.floor( ((LayoutParams) paramsTxtRank).topMargin * screenInches );
	        int marginRightTxtRank=(int) Math.floor( ((LayoutParams) paramsTxtRank).rightMargin * screenInches );
	        int marginBottomTxtRank=(int) Math.floor( ((LayoutParams) paramsTxtRank).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtRank).setMargins(marginLeftTxtRank, marginTopTxtRank, marginRightTxtRank, marginBottomTxtRank);
	        txtRank.setLayoutParams(paramsTxtRank);
			
			// The value text is scaled from its layout-file params.
			txtTime.getLayoutParams().height=(int)Math.floor(txtTime.getLayoutParams().height*screenInches);
			txtTime.getLayoutParams().width=(int)Math.floor(txtTime.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsTxtTime=txtTime.getLayoutParams();
	        int marginLeftTxtTime=(int) Math.floor( ((LayoutParams) paramsTxtTime).leftMargin * screenInches );
	        int marginTopTxtTime=(int) Math.floor( ((LayoutParams) paramsTxtTime).topMargin * screenInches );
	        int marginRightTxtTime=(int) Math.floor( ((LayoutParams) paramsTxtTime).rightMargin * screenInches );
	        int marginBottomTxtTime=(int) Math.floor( ((LayoutParams) paramsTxtTime).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtTime).setMargins(marginLeftTxtTime, marginTopTxtTime, marginRightTxtTime, marginBottomTxtTime);
	        txtTime.setLayoutParams(paramsTxtTime);
			
			// Brand, model and name follow the same pattern, so the proportions within a row hold
			// at every scale factor.
			txtBrand.getLayoutParams().height=(int)Math.floor(txtBrand.getLayoutParams().height*screenInches);
			txtBrand.getLayoutParams().width=(int)Math.floor(txtBrand.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsTxtBrand=txtBrand.getLayoutParams();
	        int marginLeftTxtBrand=(int) Math.floor( ((LayoutParams) paramsTxtBrand).leftMargin * screenInches );
	        int marginTopTxtBrand=(int) Math.floor( ((LayoutParams) paramsTxtBrand).topMargin * screenInches );
	        int marginRightTxtBrand=(int) Math.floor( ((LayoutParams) paramsTxtBrand).rightMargin * screenInches );
	        int marginBottomTxtBrand=(int) Math.floor( ((LayoutParams) paramsTxtBrand).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtBrand).setMargins(marginLeftTxtBrand, marginTopTxtBrand, marginRightTxtBrand, marginBottomTxtBrand);
	        txtBrand.setLayoutParams(paramsTxtBrand);
	        
	        txtModel.getLayoutParams().height=(int)Math.floor(txtModel.getLayoutParams().height*screenInches);
			txtModel.getLayoutParams().width=(int)Math.floor(txtModel.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsTxtModel=txtModel.getLayoutParams();
	        int marginLeftTxtModel=(int) Math.floor( ((LayoutParams) paramsTxtModel).leftMargin * screenInches );
	        int marginTopTxtModel=(int) Math.floor( ((LayoutParams) paramsTxtModel).topMargin * screenInches );
	        int marginRightTxtModel=(int) Math.floor( ((LayoutParams) paramsTxtModel).rightMargin * screenInches );
	        int marginBottomTxtModel=(int) Math.floor( ((LayoutParams) paramsTxtModel).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtModel).setMargins(marginLeftTxtModel, marginTopTxtModel, marginRightTxtModel, marginBottomTxtModel);
	        txtModel.setLayoutParams(paramsTxtModel);
			
	        txtName.getLayoutParams().height=(int)Math.floor(txtName.getLayoutParams().height*screenInches);
			txtName.getLayoutParams().width=(int)Math.floor(txtName.getLayoutParams().width*screenInches);
			ViewGroup.LayoutParams paramsTxtName=txtName.getLayoutParams();
	        int marginLeftTxtName=(int) Math.floor( ((LayoutParams) paramsTxtName).leftMargin * screenInches );
	        int marginTopTxtName=(int) Math.floor( ((LayoutParams) paramsTxtName).topMargin * screenInches );
	        int marginRightTxtName=(int) Math.floor( ((LayoutParams) paramsTxtName).rightMargin * screenInches );
	        int marginBottomTxtName=(int) Math.floor( ((LayoutParams) paramsTxtName).bottomMargin * screenInches );
	        (( MarginLayoutParams) paramsTxtName).setMargins(marginLeftTxtName, marginTopTxtName, marginRightTxtName, marginBottomTxtName);
	        txtName.setLayoutParams(paramsTxtName);
			// The row is freshly built, scaled and filled, and nothing is kept for reuse.
			return convertView;
		}
	}
}
