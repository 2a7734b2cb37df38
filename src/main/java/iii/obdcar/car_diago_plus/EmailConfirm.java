/*
 * Drives a two-step email verification screen. A six-digit code is made on the device and posted
 * to the server with the email, and the user's entry is later checked against it before a final
 * confirmation post. Button listeners and the background request never switch layouts themselves:
 * they post result codes to DoHandle, which changes the visible panel, starts or cancels the
 * ten-minute countdown, shows message dialogs, or finishes the activity. init must run before
 * init_btn or ToServerConnection, because the listeners and handler read the views it looks up.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmailConfirm
{	//Layout物件
	public RelativeLayout loading_layout,Send_layout,Confirm_layout;
	public EditText Email_editText,Confirm_editText;
	public TextView Time_textView;
	//DB 物件
	public String token;
	/**
	 * Filled only when the send request answers RC "2", holding address, year, name, mobile, model
	 * and brand in that order.
	 */
	public String[] user_info;
	//API
	private String url = GlobalVariable.serverUrl;
	/**
	 * ToServerConnection picks how to read a reply by comparing its URL argument with these fields
	 * using equals, so callers pass one of these fields.
	 */
	public String Check_url = url + "/Car_diago_Web2/checkAuth";
	public String Send_url = url + "/Car_diago_Web2/AuthEmail";
	public String Confirm_url = url + "/Car_diago_Web2/SetAuth";
	//等待畫面
	private ProgressDialog progressD;
	//確認碼
	public String ConfirmAuth,ConfirmEmail;
	/**
	 * At most one countdown exists, because setTimer cancels the previous one before starting
	 * another.
	 */
	public CountDownTimer mTimer; 
	
	/**
	 * These values serve as Message.what codes for DoHandle; 0 to 2 are also the panel numbers
	 * used by Show and nowPage.
	 */
	public static final int ShowPage_Loading = 0;
	public static final int ShowPage_Send = 1;
	public static final int ShowPage_Confirm = 2;
	public static final int Network_instability = 3;
	public static final int Server_busy = 4;
	public static final int Complete_Confirm = 5;
	public static final int EmailRegistered = 6;
	public static final int ErrorAuth = 7;
	
	public int nowPage = ShowPage_Loading;
	
	private Context context;
	
	/**
	 * The cast to Activity and the lookup of imageTitle_small need an activity whose layout holds
	 * that view; this constructor hides it and the other shows it.
	 */
	public EmailConfirm(RegistrationActivity _Context){
		context = _Context;
		//最小icon
		ImageView imageTitle_small = (ImageView) ((Activity) context).findViewById(R.id.imageTitle_small);
		imageTitle_small.setVisibility(View.GONE);
	}
	
	public EmailConfirm(EmailConfirmActivity _Context){
		context = _Context;
		//最小icon
		ImageView imageTitle_small = (ImageView) ((Activity) context).findViewById(R.id.imageTitle_small);
		imageTitle_small.setVisibility(View.VISIBLE);
	}	 
	
	public void init(Activity contextt)
	{
		//---畫面物件初始化---
		//Layout
		loading_layout = (RelativeLayout) contextt.findViewById(R.id.loading_Layout);
		Send_layout = (RelativeLayout) contextt.findViewById(R.id.Send_Layout);
		Confirm_layout = (RelativeLayout) contextt.findViewById(R.id.Confirm_Layout);
		//editext
		Email_editText = (EditText) contextt.findViewById(R.id.Email_editText);
		Confirm_editText = (EditText) contextt.findViewById(R.id.Confirm_editText);
		//textview
		Time_textView = (TextView) contextt.findViewById(R.id.Time_textView);
	}	
	
	public void init_btn(Activity contextt)
	{
		//---按鈕事件監聽
		//寄信
		Button Send_btn = (Button)contextt.findViewById(R.id.Send_btn);
		Send_btn.setOnClickListener(new Button.OnClickListener()
		{
    	@Override
    	public void onClick(View arg0) 
    	{
    		hideKeyboard();
    		
    		//變數宣告
    		ConfirmAuth = CreateAuth();
    		ConfirmEmail = Email_editText.getText().toString();
    		
    		ArrayList<String[]> Params = new ArrayList<String[]>();
            Params.add(new String[]{"auth",ConfirmAuth});
            Params.add(new String[]{"email",ConfirmEmail});
            // The stored user id is sent only when it is non-empty.
            if(SharedPreferencesManage.loadUserArray()[0].equals("") == false)
            	Params.add(new String[]{"idsn",SharedPreferencesManage.loadUserArray()[0]});
			ToServerConnection(Send_url,Params,context);
    	}});
		//重新輸入信箱
		Button Confirm_back_btn = (Button)contextt.findViewById(R.id.Confirm_back_btn);
		Confirm_back_btn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
	    	public void onClick(View arg0) 
	    	{
				DoHandle.sendEmptyMessage(ShowPage_Send);
	    	}});
    	//確認
		Button Confirm_btn = (Button)contextt.findViewById(R.id.Confirm_btn);
		Confirm_btn.setOnClickListener(new Button.OnClickListener()
		{
    	@Override
    	public void onClick(View arg0) 
    	{
    		// The check is local. After a timeout ConfirmAuth is null, and equals(null) is false,
    		// so any entry leads to ErrorAuth.
    		if(Confirm_editText.getText().toString().equals(ConfirmAuth))
    		{
    			ArrayList<String[]> Params = new ArrayList<String[]>();
    			Params.add(new String[]{"idsn",SharedPreferencesManage.loadUserArray()[0]});
    			Params.add(new String[]{"email",ConfirmEmail});
    			Params.add(new String[]{"auth",Confirm_editText.getText().toString()});
    			
    			ToServerConnection(Confirm_url,Params,context);
    		}
    		else
    		{
    			DoHandle.sendEmptyMessage(ErrorAuth);
    		}
    	}});
	}
	
	@SuppressLint("HandlerLeak")
	public Handler DoHandle = new Handler()
	{
		@Override
		public void handleMessage(Message Error)
		{
			// Runs on the thread that built this object, so the views can be changed here even
			// when the code comes from the background task.
			switch(Error.what)
			{
			case ShowPage_Loading:
				Show(ShowPage_Loading);
				break;
			case ShowPage_Send:
				// Leaving the confirm panel stops the countdown, so its timeout dialog cannot
				// appear later.
				if(mTimer != null )
					mTimer.cancel();
				Show(ShowPage_Send);
				break;
			case ShowPage_Confirm:
				// Each entry to the confirm panel restarts the full ten minutes.
				setTimer();
				Show(ShowPage_Confirm);
				break;
			case  Network_instability:
				// Error dialogs pass nowPage as the next page, so pressing OK shows the same panel
				// again.
				ShowMsgDialog(nowPage,"網路不穩!!","請確認後，重新嘗試。");
				break;
			case  Server_busy:
				ShowMsgDialog(nowPage,"伺服器忙碌中!!","請重新嘗試。");
				break;
			case  Complete_Confirm:
				if(mTimer != null )
					mTimer.cancel();
				((Activity) context).finish();
				break;
			case  EmailRegistered:
				ShowMsgDialog(nowPage,"Email已在其它帳號驗證過!!","請重新嘗試。");
				break;
			case ErrorAuth:
				ShowMsgDialog(nowPage,"確認碼錯誤!!","請重新嘗試。");
				break;
			}
		}
	};
	
	/**
	 * Hides all three panels and then shows the one requested. An unknown value leaves all three
	 * hidden but is still stored in nowPage.
	 */
	private void Show(int Page)
	{
		nowPage = Page;
		
		loading_layout.setVisibility(View.GONE);
		Send_layout.setVisibility(View.GONE);
		Confirm_layout.setVisibility(View.GONE);
		if(Page == ShowPage_Loading)
		{
			loading_layout.setVisibility(View.VISIBLE);
		}
		else if(Page == ShowPage_Send)
		{
			Send_layout.setVisibility(View.VISIBLE);
		}
		else if(Page == ShowPage_Confirm)
		{
			Confirm_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts the given name/value pairs as a UTF-8 form in the background and turns the JSON reply
	 * into a DoHandle code. A non-cancelable progress dialog covers the screen until then.
	 * progressD is a single shared field, so a second call replaces the dialog that gets
	 * dismissed.
	 */
	public void ToServerConnection(final String _url,final ArrayList<String[]> Params,final Context Context)
	{
		new AsyncTask<String, Void, String>() 
    	{
    		String result = "Network_instability";
    		private boolean running = true;
    		@Override
        	protected void onPreExecute() 
    		{
    			progressD = new ProgressDialog(Context);
    			progressD.setTitle("傳送資料中...");
    			progressD.setMessage("請稍後...");
    			progressD.setCancelable(false);
    			progressD.setIndeterminate(true);
    			progressD.show();
        	}
    		@Override
    		protected String doInBackground(String... arg0) 
    		{
    			int ResultCode = Network_instability;
    			if (running)
	        	{
    				try 
    				{
        				HttpPost httpPost = new HttpPost(_url);
        				
        				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        				if (Params.size() >= 0)
        	        	{
        	        		for (String[] s : Params)
        	        		{
        	        			// Each entry is read as {name, value}; any further elements are
        	        			// ignored.
        	        			postParams.add(new BasicNameValuePair(s[0], s[1]));
        	        		}
        	        	}
        				httpPost.setEntity(new UrlEncodedFormEntity(postParams,"UTF-8"));
    					HttpResponse code_res = new DefaultHttpClient().execute(httpPost);
    					// Any status other than 200, and any exception while sending, gives
    					// Network_instability. A body that cannot be parsed gives Server_busy.
    					if (code_res.getStatusLine().getStatusCode() == 200)
    					{
    						result = EntityUtils.toString(code_res.getEntity(), "utf-8");
    						try 
        					{
        						// The body is wrapped in brackets and element 0 is read back, so
        						// it must be one JSON object.
        						String jsonText = "["+result+"]";
									JSONArray jArray = new JSONArray(jsonText);
									
									java.util.HashMap<String,String> hashmap = new java.util.HashMap<String,String>();
									String[] Titles = new String[]{"RC"};
									JSONObject json = new JSONObject(jArray.getString(0));
									for(String Title : Titles)
									{
										// A reply without RC throws here and ends as Server_busy.
										hashmap.put(Title, json.getString(Title));
									}
									
									// This is the default once parsing succeeds. For example,
									// Confirm_url answering RC "0" matches no branch below and
									// shows the server-busy dialog.
									ResultCode = Server_busy;
									
									if(_url.equals(Check_url))
									{
										// RC "1" also stores the server's email and token.
										// emailAuth "1" means the email is already verified, so
										// the screen closes; otherwise the send panel opens.
										if(hashmap.get("RC").equals("1"))
										{
											String emailAuth = json.getString("emailAuth");
											ConfirmEmail = json.getString("email");
											token = json.getString("token");
											
											if(emailAuth.equals("1"))
												ResultCode = Complete_Confirm;
											else
												ResultCode = ShowPage_Send;
										}
									}
									else if(_url.equals(Send_url))
									{
										// RC "1" and "2" both open the confirm panel. "2" needs
										// all six user fields, and if any is missing the exception
										// turns the result into Server_busy.
										if(hashmap.get("RC").equals("1"))
										{
											ResultCode = ShowPage_Confirm;
										}
										else if(hashmap.get("RC").equals("2"))
										{
											user_info = new String[]{
													json.getString("address"),json.getString("year"),json.getString("name"),
													json.getString("mobile"),json.getString("model"),json.getString("brand")
											};
											
											ResultCode = ShowPage_Confirm;
										}
										else if(hashmap.get("RC").equals("3"))
										{
											ResultCode = EmailRegistered;
										}
									}
									else if(_url.equals(Confirm_url))
									{
										if(hashmap.get("RC").equals("1"))
										{
											ResultCode = Complete_Confirm;
										}
									}
        						
        					} 
        					catch (Exception e) 
        					{
        						ResultCode = Server_busy;
        					}
    					}
    					else
    					{
    	        			ResultCode = Network_instability;
    					}
    				} 
    				catch (Exception e) 
    				{
    					ResultCode = Network_instability;
    				}
	        	}
    			// The code travels as a string and is parsed back in onPostExecute.
    			return Integer.toString(ResultCode);
    		}
    		@Override
    		protected void onPostExecute(String result) 
    		{
    			// Dismissed before the message is sent, so any dialog it raises is not hidden
    			// behind the progress dialog.
    			if(progressD != null)
    				progressD.dismiss();
    			
    			DoHandle.sendEmptyMessage(Integer.parseInt(result));
    		}
    	}.execute();		
	}
	
	/**
	 * Does not wait for the user: it returns at once and switches to NextPage only when OK is
	 * pressed.
	 */
	private void ShowMsgDialog(final int NextPage,String Title,String Message)
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(Title);
		MyAlertDialog.setMessage(Message);
	    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() 
	    {
    	public void onClick(DialogInterface dialog, int which) 
    	{
    		Show(NextPage);
    	}};
    	MyAlertDialog.setNeutralButton("確認", OkClick);
	    MyAlertDialog.show();
	}
	
	/**
	 * Six independent digits from 0 to 9. A leading zero can occur, as in "048213", so the code is
	 * kept as a string.
	 */
	private String CreateAuth()
	{
		SecureRandom random = new SecureRandom();
		String Auth = "";
		for(int i = 0;i<6;i++)
		{
			Auth += Integer.toString(random.nextInt(10));
		}
		return Auth;
	}
	
	private void setTimer() 
	{
		if(mTimer != null )
			mTimer.cancel();
		 
		// 10 * 60 * 1000 = 600000 ms in total, with a tick every 1000 ms.
		mTimer = new CountDownTimer(10 * 60 * 1000, 1000) 
	    {
	        public void onTick(long millisUntilFinished)
	        {
	        	// Shows minutes and seconds left. For example, 125000 ms gives 125000/1000/60 = 2
	        	// and 125 % 60 = 5, shown as "2:05".
	        	Time_textView.setText(""+(int)(millisUntilFinished/1000/60)+":"+String.format("%02d", (millisUntilFinished/1000 % 60)));
	        }
	        public void onFinish() 
	        {
	        	// Clearing the code makes any late entry fail. OK then opens the send panel
	        	// directly through Show.
	        	ConfirmAuth = null;
	        	ShowMsgDialog(ShowPage_Send,"超過時間!!","請重新寄信。");
	        }
	    }.start();
	}
	
	public void hideKeyboard() 
	{   
	    // Only when the window's decor view exists
		View view = ((Activity) context).getWindow().peekDecorView();
	    if (view != null) 
	    {
	        // Hides the soft keyboard tied to the decor view's window token.
	        InputMethodManager inputManger = (InputMethodManager)(((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE));
	        inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	    }   
	}   	
}
