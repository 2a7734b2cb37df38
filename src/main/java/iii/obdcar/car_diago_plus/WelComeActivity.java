/*
 * Shows a splash screen that fades in a brand image, animates a loading label and, after two
 * seconds, starts a version check that decides the next screen. goNext queues the
 * GOTO_MAIN_ACTIVITY message and starts the animation chain, which later posts loadRunnable to the
 * same mHandler. The handler reads the installed version name and passes it, with the checkVersion
 * URL, to CheckVersionAsyncTask. onStop removes the message if it is still pending, and onRestart
 * queues it again.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import iii.obdcar.threads.CheckVersionAsyncTask;

/* 欲使用Handler 來進行activity 中的跳轉
 * 畫面停留兩秒鐘
 */

@SuppressLint("HandlerLeak")
public class WelComeActivity extends Activity {
	 private static final int GOTO_MAIN_ACTIVITY = 0;
 
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.welcome_activity);
         
    
         goNext();
     }
 
     


 	/**
 	 * Timing: the image fades in over 1 s and holds for 1 s, then the dots start 1 s later. That
 	 * is about 3 s in, one second after the 2 s message has started the version check.
 	 */
 	public void goNext() {
         /*
          * 第一個引數是所要傳遞的訊息代碼 (what)，
          * 第二個意思是訊息送達所要delay 的時間。
          */
         mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 2000);
         
         final ImageView iv = (ImageView) findViewById(R.id.welcome_imageBrand);
         final AlphaAnimation imganim=new AlphaAnimation(0.0f,1.0f);
         imganim.setDuration(1000);
         imganim.setAnimationListener(new Animation.AnimationListener() {
 			public void onAnimationStart(Animation animation) {
 			}
 
 			public void onAnimationRepeat(Animation animation) {
 			}
 
 			public void onAnimationEnd(Animation animation) {
 				final ImageView iv = (ImageView) findViewById(R.id.welcome_imageBrand);
 				// An alpha change from 1.0 to 1.0 changes nothing visible; it only holds the image
 				// for a second before the next callback.
 				AlphaAnimation imganim=new AlphaAnimation(1.0f,1.0f);
 		        imganim.setDuration(1000);
 		        imganim.setAnimationListener(new Animation.AnimationListener() {
 					public void onAnimationStart(Animation animation) {
 					}
 
 					public void onAnimationRepeat(Animation animation) {
 					}

 					public void onAnimationEnd(Animation animation) {
 				        mHandler.postDelayed(loadRunnable, 1000 );
 				        
 					}
 				});
 		        iv.startAnimation(imganim);
 			}
 		});
         iv.startAnimation(imganim);
         
          	
     }
     
     private int Handler_i=0;
     private boolean goNextHeld = false;
	private Runnable loadRunnable = new Runnable() {			
			public void run() {	TextView loading=(TextView)findViewById(R.id.loading);
								loading.setVisibility(View.VISIBLE);
								// Handler_i steps 0, 1, 2, 3. At 3 it resets to 0 and the
								// increment below makes it 1, so after the first pass the label
								// cycles through Loading., Loading.. and Loading....
								if(Handler_i==0)
									loading.setText("Loading");
								else if(Handler_i==1)
									loading.setText("Loading.");
								else if(Handler_i==2)
									loading.setText("Loading..");
								else if(Handler_i==3){
									loading.setText("Loading...");
									Handler_i = 0;
								}		
								Handler_i++;
								// Reschedules itself every 500 ms with no end condition; onPause
								// removes it from the handler.
								mHandler.postDelayed(loadRunnable, 500 );
						}   
							 
								
		};


 
     private Handler mHandler = new Handler() {
         public void handleMessage(Message msg) {
             switch (msg.what) {
             	case GOTO_MAIN_ACTIVITY :
                     // the version check routes on: registration, the consent panel or the menu
                     try {
                    	 String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    	 // The version name of this installed package is sent together with the
                    	 // checkVersion endpoint.
                    	 new CheckVersionAsyncTask(WelComeActivity.this, versionName).execute(GlobalVariable.serverUrl + "/Car_diago_Web2/checkVersion");
                     } catch (PackageManager.NameNotFoundException e) {
                    	 e.printStackTrace();
                     }
                     break;  
             } 
        }    
    };
    
    @Override
	protected void onPause() {
		super.onPause();
		
		if(mHandler!=null)
			mHandler.removeCallbacks(loadRunnable);
		
	}

	// Leaving the splash holds its step to the next screen; coming back gives it two seconds again.
	@Override
	protected void onStop() {
		super.onStop();
		// Records whether the 2 s message was still queued, meaning the version check had not yet
		// begun, so onRestart queues it again only in that case.
		goNextHeld = mHandler.hasMessages(GOTO_MAIN_ACTIVITY);
		mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(goNextHeld)
			mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 2000);
	}
}
