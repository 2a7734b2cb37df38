/*
 * Records on the server that the stored user agreed to the information terms, then saves the
 * outcome locally. doInBackground posts the idsn with infoagree=1 and reports success only when
 * the reply is HTTP 200 and its JSON field RC equals "1". onPostExecute saves 1 on success and 2
 * otherwise, and CheckVersionAsyncTask skips the consent panel only when the saved value is 1.
 */
package iii.obdcar.threads;

import android.os.AsyncTask;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetInfoAgreeAsyncTask extends AsyncTask<String, Void, Boolean> {
	/**
	 * Holds the reply body after a 200 response; the background result is the Boolean, not this
	 * text.
	 */
	String result = "Network_instability";
	private boolean running = true;
	String url = GlobalVariable.serverUrl + "/";
	String UpdateUserData_url = url + "Car_diago_Web2/updateUserData";
	
     @Override
     protected void onPreExecute() {
    	
     }
            
     @Override
     protected Boolean doInBackground(String... params) {
         Boolean temp;
         if(running){
        	 try {	         	 	
        		HttpPost httpPost = new HttpPost (UpdateUserData_url);
        		HttpResponse code_res;
	         	
	         	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	         	postParams.add(new BasicNameValuePair("idsn", SharedPreferencesManage.loadUserArray()[0]));
	         	postParams.add(new BasicNameValuePair("infoagree", "1"));
	         	httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
				code_res = new DefaultHttpClient().execute(httpPost);
				
				if (code_res.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(code_res.getEntity(), "utf-8");
					// Wrapping the body in brackets lets it parse as a one-element array, and
					// element 0 is then read back as an object.
					JSONArray jsonArray = new JSONArray("["+ result +"]");
					JSONObject jsonObj = new JSONObject(jsonArray.getString(0));
					String RC = jsonObj.getString("RC");
				
					if(RC.equals("1")) {
						temp = true;						
					} else {
						temp = false;					
					}
				} else {
					temp = false;
				}
         	} catch (Exception e) {
         		// Any failure, including a non-JSON reply or a missing RC field, is reported as
         		// false.
         		temp = false;
         	}            
        } else{
        	temp = false;
        }
         
        return temp;
     }
 
     @Override
     protected void onPostExecute(Boolean result) {
 
         if (result) {     
             SharedPreferencesManage.savePDPA_agree(1);
         } else {
        	 SharedPreferencesManage.savePDPA_agree(2);
         }         
     }}
