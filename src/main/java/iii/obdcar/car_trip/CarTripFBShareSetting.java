/*
 * Lets the user set up a Facebook share of a trip: it toggles GPS and picture drawing on the
 * shared ShareToFB, fetches taggable friends through the Graph API and lists them for tagging. The
 * constructor inflates the layout, sets toggle defaults, wires the share and back buttons, then
 * starts the asynchronous friend request. The share button stays invisible and the list hidden
 * behind a progress bar until the request completes, when friend rows are built and the search box
 * filters them. Tag choices go into seletedId, which is handed back to Sharefb after every change,
 * and both buttons close the screen by sending CloseFBSetting to the showView handler.
 */
package iii.obdcar.car_trip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.fb.ShareToFB;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTripFBShareSetting extends RelativeLayout{
	
	/**
	 * Facebook IDs of the friends picked for tagging; it is created empty in setFriendLists and
	 * passed to Sharefb.setTagsList on each change.
	 */
	private ArrayList<String> seletedId;
	
	private ProgressBar progress;
	private ScrollView ScrollView_Tags;
	private TextView car_trip_fbshare_setting_share_button;
	
	View view;
	
	ShareToFB Sharefb;
	String post_key;
	Handler showView;
	
	public CarTripFBShareSetting(Context context,ShareToFB Sharefb,String post_key,Handler showView,float scale) {
		super(context);
		
		this.Sharefb = Sharefb;
		this.post_key = post_key;
		this.showView = showView;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.car_trip_fbshare_setting, this);
		
		TextView car_trip_fbshare_setting_back = (TextView)this.findViewById(R.id.car_trip_fbshare_setting_back);
		float temp = car_trip_fbshare_setting_back.getTextSize();
		car_trip_fbshare_setting_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp*scale);
		
		TextView car_trip_fbshare_setting_title = (TextView)this.findViewById(R.id.car_trip_fbshare_setting_title);
		car_trip_fbshare_setting_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, car_trip_fbshare_setting_title.getTextSize()*scale);

		car_trip_fbshare_setting_share_button = (TextView)this.findViewById(R.id.car_trip_fbshare_setting_share_button);
		// Hidden until the friend list arrives, so a share cannot be posted before tags can be
		// chosen.
		car_trip_fbshare_setting_share_button.setVisibility(TextView.INVISIBLE);
		
		// Toggle setup runs before getFriendLists because it hides the list and shows the progress
		// bar that the request callback later reverses.
		setShareToFB();

		ButtonEventSet();
		
		getFriendLists();
		
	}
	
	
	void ButtonEventSet(){
		
		car_trip_fbshare_setting_share_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//傳給ShareToFB
				Sharefb.ShareMap(post_key);
				// Posts first, then asks the handler to close this screen.
				showView.sendEmptyMessage(CarTripShow.CloseFBSetting);
			}
		});
		
		TextView car_trip_fbshare_setting_back = (TextView)this.findViewById(R.id.car_trip_fbshare_setting_back);
		car_trip_fbshare_setting_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showView.sendEmptyMessage(CarTripShow.CloseFBSetting);
			}
		});
	}
	
	void setShareToFB(){
		// Picture drawing starts off and is turned on below only when ShareToFB reports a picture.
		Sharefb.setDrawPicture(false); 
		final ToggleButton togglebutton_Gps = (ToggleButton)this.findViewById(R.id.toggleButton_GPS);
		// setChecked does not fire the click listener, so this only sets the toggle's look;
		// setDrawGPS is called only when the user taps it.
		togglebutton_Gps.setChecked(true);
		togglebutton_Gps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(togglebutton_Gps.isChecked()){
					Sharefb.setDrawGPS(true); 
				}else{
					Sharefb.setDrawGPS(false); 
				}
			}
		});
		
		final ToggleButton togglebutton_Picture = (ToggleButton)this.findViewById(R.id.toggleButton_Picture);
		// With no picture the toggle is made fully transparent and the label gets a suffix noting
		// that no photo was uploaded.
		if(!Sharefb.isHasPicture()){
			togglebutton_Picture.setAlpha(0f);
			TextView textView_Picture = (TextView)this.findViewById(R.id.textView_Picture);
			textView_Picture.setText(new StringBuilder().append(textView_Picture.getText()).append("(未上傳照片)").toString());
		}else{
			Sharefb.setDrawPicture(true); 
		}
		
		togglebutton_Picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(togglebutton_Picture.isChecked()){
					Sharefb.setDrawPicture(true); 
				}else{
					Sharefb.setDrawPicture(false); 
				}
			}
		});
		
		// The picture toggle is shown as checked in both cases, without calling its listener.
		togglebutton_Picture.setChecked(true);
		
		ScrollView_Tags = (ScrollView)this.findViewById(R.id.scrollView_Tags);
		ScrollView_Tags.setVisibility(View.GONE);
		
		progress = (ProgressBar) this.findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * Asks the Graph API for "me/taggable_friends" with the current access token and turns each
	 * entry into {name, id, picture url}. When the request finishes, whatever was parsed (possibly
	 * nothing) is handed to setFriendLists and the list and share button are revealed.
	 */
	public void getFriendLists(){
		final ArrayList<String[]> FriendLists = new ArrayList<String[]>();
		GraphRequest request = new GraphRequest(
			    AccessToken.getCurrentAccessToken(),
			    "me/taggable_friends",
			    null,
			    HttpMethod.GET,
			    new GraphRequest.Callback() {
			        public void onCompleted(GraphResponse response) {
			        	JSONObject json = response.getJSONObject();
						// A response with no JSON body or no "data" array still reaches the code
						// below, giving an empty list.
						if(json != null){
							JSONArray Friend_JSONArray = json.optJSONArray("data");
							if(Friend_JSONArray != null){
								for(int i = 0;i < Friend_JSONArray.length();++i){
									try {
										JSONObject jsonData_Firend = Friend_JSONArray.getJSONObject(i);
										// Stays empty when the friend has no "picture" object;
										// LoadImage then fails on the empty URL and the
										// placeholder image remains.
										String url = "";
										if(jsonData_Firend != null){
											JSONObject jsonData_Friend_picture = jsonData_Firend.optJSONObject("picture");
											if(jsonData_Friend_picture != null){
												JSONObject jsonData_Friend_picture_data = jsonData_Friend_picture.optJSONObject("data");
												url = jsonData_Friend_picture_data.getString("url");
											}
										}
										FriendLists.add(new String[]{jsonData_Firend.getString("name"),jsonData_Firend.getString("id"),url});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// Runs after any response, so the progress bar is removed even when no
						// friends were read.
						progress.setVisibility(View.GONE);	
						setFriendLists(FriendLists);
						ScrollView_Tags.setVisibility(View.VISIBLE);	
						car_trip_fbshare_setting_share_button.setVisibility(TextView.VISIBLE);
			        }
			    }
			);
			request.executeAsync();
	}
	
	
	/**
	 * Creates a fresh selection list, wires the search filter, then appends one row (avatar and
	 * name) per friend. The filter maps FriendLists index i to child i of the tag layout, so rows
	 * must be added in list order.
	 */
	public void setFriendLists(final ArrayList<String[]> FriendLists){
		seletedId = new ArrayList<String>();
		Sharefb.setTagsList(seletedId);
		final LinearLayout linearLayout_tags = (LinearLayout)this.findViewById(R.id.linearLayout_Tags);
		final EditText editText = (EditText)this.findViewById(R.id.editText_Tags_Search);
    	editText.addTextChangedListener(new TextWatcher() {
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    }

    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count,
    	            int after) {
    	    }

    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    	// Empty search text shows every row again.
    	    	if (editText.getText().toString() == "") // if editText filed is empty//
		        {
		        	for(int i = 0; i < linearLayout_tags.getChildCount(); i++){
		        		linearLayout_tags.getChildAt(i).setVisibility(View.VISIBLE);
		        	}
		        		
		        } else { // not empty
		        	// Shows only rows whose name contains the typed text; the match is
		        	// case-sensitive, so "An" keeps "Anna" and hides "anna".
		        	for(int i = 0; i < FriendLists.size(); i++ ){
		            	if(FriendLists.get(i)[0].contains(editText.getText().toString()) ){
		            	   linearLayout_tags.getChildAt(i).setVisibility(View.VISIBLE);
		            	}else{
		            		linearLayout_tags.getChildAt(i).setVisibility(View.GONE);
		            	}
		        	}
		        }
    	    }
    	});
		for(final String[] s:FriendLists){
			ImageView user_image = new ImageView(this.getContext());
			// A default image is shown first and replaced once the download finishes.
			user_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fb_image_default));
			// Each friend gets its own background download of the picture URL in s[2].
			new LoadImage(user_image).execute(s[2]);
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(100, 100);
			user_image.setLayoutParams(mParams);
			
			final TextView user_name = new TextView(this.getContext());
			user_name.setText(s[0]);
			LinearLayout.LayoutParams lp_user_name = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			user_name.setLayoutParams(lp_user_name);
			user_name.setGravity(Gravity.CENTER_HORIZONTAL);
			user_name.setTextSize(30);
			user_name.setTextColor(Color.parseColor("#cccccc"));
			user_name.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping a name toggles its ID in or out of the selection and recolours it:
					// dark text on light blue when selected, light grey on dark grey when not.
					if(seletedId.contains(s[1])){
						seletedId.remove(s[1]);
						Sharefb.setTagsList(seletedId);
						user_name.setTextColor(Color.parseColor("#cccccc"));
						user_name.setBackgroundColor(Color.parseColor("#555555"));
					}else{
						seletedId.add(s[1]);
						Sharefb.setTagsList(seletedId);
						user_name.setTextColor(Color.parseColor("#000000"));
						user_name.setBackgroundColor(Color.parseColor("#aabbcc"));
					}
				}
			});
			LinearLayout user_linearLayout = new LinearLayout(this.getContext());
			user_linearLayout.addView(user_image);
			user_linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			user_linearLayout.addView(user_name);
			linearLayout_tags.addView(user_linearLayout);		
		}
			
	}
	
	/**
	 * Downloads one picture into its ImageView: the fetch runs in doInBackground off the UI
	 * thread, and onPostExecute sets the bitmap on the UI thread.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		 
		Bitmap bitmap;
		public ImageView img;
		
		LoadImage(ImageView iv){
			img = iv;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	 
		/**
		 * Any failure (bad or empty URL, network error, undecodable data) is caught and leaves
		 * bitmap null.
		 */
		protected Bitmap doInBackground(String... args) {
			try {
				bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		 
		/**
		 * A null result leaves the placeholder image in place.
		 */
		protected void onPostExecute(Bitmap image) {
			if(image != null){
				img.setImageBitmap(image);
			}
		}
	}

}
