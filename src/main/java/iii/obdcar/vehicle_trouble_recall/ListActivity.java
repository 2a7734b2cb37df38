/*
 * Runs the main repair-request screen: a fixed list of six categories that open sub-screens, plus
 * buttons to send the request, view the previous one, show a help panel and place phone calls.
 * savePostData joins the GlobalVariable's result_Array entries and its problem text (the latter
 * written by ProblemActivity) into Send_f_result and Send_problem_content. postData then posts
 * those to the server's IssueServlet under the signed-in user's email. lastData and problemData
 * both GET the user's stored record from LookupIssue into the shared last_data_* fields. lastData
 * shows that record in a dialog, while problemData hands its ErrorCode list to ProblemSetActivity.
 * Network work runs in AsyncTasks, started from short-lived threads behind a progress dialog.
 */
package iii.obdcar.vehicle_trouble_recall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends Activity {
    GlobalVariable globalVariable;
    RelativeLayout main;
    LinearLayout help_alert;
    /**
     * Loaded once in onCreate and sent as the Email value in every request to the server, as well
     * as being shown at the top of the screen.
     */
    String usr_name = "";
    /**
     * These three fields are shared by lastData and problemData, written in doInBackground and
     * read in onPostExecute. They start empty and keep their previous values whenever a fetch or
     * parse fails.
     */
    String last_data_email = "";
    String last_data_error_code = "";
    String other_problem = "";
    /**
     * Filled by savePostData just before postData reads them, so they always reflect the state at
     * the moment Send was pressed.
     */
    String Send_problem_content = "";
    String Send_f_result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_main_list);             //指定要顯示的layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferencesManage.saveReadingMode(true);
        globalVariable = (GlobalVariable) getApplicationContext();
        // The user name is element 4 of the saved user array.
        usr_name = SharedPreferencesManage.loadUserArray()[4];
        // Copied into the application-wide GlobalVariable so ProblemActivity and
        // ProblemSetActivity can display it without loading preferences again.
        globalVariable.usr_name = this.usr_name;

        TextView user_email = (TextView) findViewById(R.id.user_name);  //顯示使用者名稱
        user_email.setText(usr_name);

        main = (RelativeLayout) findViewById(R.id.main);                //讓main在可以被控制
        help_alert = (LinearLayout) findViewById(R.id.help_alert);
        // The help panel starts hidden; help_btn and down_btn swap its visibility with that of
        // main.
        help_alert.setVisibility(View.GONE);

        Button sendbtn = (Button) findViewById(R.id.send_btn);
        Button helpbtn = (Button) findViewById(R.id.help_btn);
        Button lastdatabtn = (Button) findViewById(R.id.lastdata_btn);
        Button downbtn = (Button) findViewById(R.id.down_btn);
        Button call_btn1 = (Button) findViewById(R.id.call_btn1);
        Button call_btn2 = (Button) findViewById(R.id.call_btn2);

        // A single listener instance serves all six buttons and dispatches on the view id.
        ButtonListener buttonListener = new ButtonListener();
        sendbtn.setOnClickListener(buttonListener);
        helpbtn.setOnClickListener(buttonListener);
        lastdatabtn.setOnClickListener(buttonListener);
        downbtn.setOnClickListener(buttonListener);
        call_btn1.setOnClickListener(buttonListener);
        call_btn2.setOnClickListener(buttonListener);

        /******* 報修清單(list view) *******/
        String[] values = new String[]{
                "引擎機件",
                "傳動系統",
                "冷氣系統",
                "煞車系統",
                "其他設備",
                "其他問題"};                                                //要顯示的list
        // Each row is a one-key map whose "values" entry the adapter binds to textView1. The order
        // of values fixes the positions 0–5 that the item listener relies on.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();  //调用add一个item
        for (int i = 0; i < values.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();  //保存数据
            item.put("values", values[i]);
            list.add(item);                                                 //加入list
        }
        SimpleAdapter adapter = new SimpleAdapter(ListActivity.this, list, R.layout.lite_listview,
                new String[]{"values"}, new int[]{R.id.textView1});
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);                                 //將數據綁定到layout中
        listView.setOnItemClickListener(listener);
    }

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_btn:
                    // Sending proceeds only when savePostData finds something filled in; otherwise
                    // the alert below is shown.
                    if (savePostData()) {
                        final ProgressDialog dialog_send = ProgressDialog.show(ListActivity.this, "傳送中", "請稍後...", true);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // After a 500 ms pause both tasks are started. execute returns
                                    // at once, so the finally block dismisses the dialog as soon
                                    // as the tasks are launched, not when they finish; it also
                                    // dismisses it if launching throws.
                                    Thread.sleep(500);
                                    new postData().execute();
                                    // problemData fetches the user's stored record and opens
                                    // ProblemSetActivity with it.
                                    new problemData().execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dialog_send.dismiss();
                                }
                            }
                        }).start();
                    } else {
                        // Shown when nothing was filled in; the OK handler is empty, so the button
                        // only closes the dialog.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ListActivity.this);
                        dialog.setTitle("尚未填寫報修資料");
                        dialog.setMessage("請先填寫報修單後再送出");
                        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.lastdata_btn:
                    // This button follows the same pattern as Send, with a single lastData task
                    // whose result is shown in a dialog.
                    final ProgressDialog dialog_last = ProgressDialog.show(ListActivity.this, "查詢中", "請稍後...", true);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                new lastData().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dialog_last.dismiss();
                            }
                        }
                    }).start();
                    break;
                case R.id.help_btn:
                    help_alert.setVisibility(View.VISIBLE);
                    main.setVisibility(View.GONE);
                    break;
                case R.id.down_btn:
                    help_alert.setVisibility(View.GONE);
                    main.setVisibility(View.VISIBLE);
                    break;
                case R.id.call_btn1:
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only with the CALL_PHONE permission.
                    Intent intent_pro = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1968"));
                    startActivity(intent_pro);
                    break;
                case R.id.call_btn2:
                    Intent intent_repair = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0900000000"));
                    startActivity(intent_repair);
                    break;
            }
        }
    }

    // 報修清單類別
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Intent i = new Intent();
            // Positions 0–4 go to SublistActivity with ProblemIndex equal to the position, e.g.
            // tapping 煞車系統 (position 3) sends ProblemIndex 3.
            int itemPosition = pos;  //pos是指item位子 0 1 2 3 4 5，依照ListView順序
            Bundle bundle = new Bundle();
            bundle.putString("component", "component");
            i.setClass(getApplicationContext(), SublistActivity.class); //跳到SublistActivity.class
            if (itemPosition == 0) {
                bundle.putInt("ProblemIndex", 0);
            } else if (itemPosition == 1) {
                bundle.putInt("ProblemIndex", 1);
            } else if (itemPosition == 2) {
                bundle.putInt("ProblemIndex", 2);
            } else if (itemPosition == 3) {
                bundle.putInt("ProblemIndex", 3);
            } else if (itemPosition == 4) {
                bundle.putInt("ProblemIndex", 4);
            } else if (itemPosition == 5) {
                // Position 5 switches the target to ProblemActivity, which edits
                // globalVariable.problem. The bundle still carries "component" but no
                // ProblemIndex.
                i.setClass(getApplicationContext(), ProblemActivity.class);
            }
            i.putExtras(bundle);
            // Opened with request code 0.
            startActivityForResult(i, 0);
        }
    };

    //*** 組合f_result、problem_content，回傳是否已填寫報修清單 ***//
    private boolean savePostData() {
        boolean r = false;
        String f_result = "";
        // Non-empty entries are appended as they are, with no separator added. For example,
        // entries "X,", "" and "Y," give "X,Y,".
        for (String final_result : globalVariable.result_Array) {
            if(final_result.length()!=0) {
                f_result += final_result;
            }
        }
        Send_f_result = f_result;
        String problem_content = globalVariable.problem;
        Send_problem_content = problem_content;
        // This returns false only when both parts are empty, so a request with only free text, or
        // only list choices, still counts as filled.
        if (Send_f_result.equals("") && Send_problem_content.equals("")){
            r = false; //回傳尚未填寫報修清單
        }else{
            r = true; //回傳已填寫報修清單
        }
        return r;
    }

    //*** 從資料庫取得email, error_code, other_problem ***//
    private class lastData extends AsyncTask<String, Void, String> {
        AlertDialog.Builder last_data_dialog = new AlertDialog.Builder(ListActivity.this);

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Uri.encode percent-escapes the email so characters such as @ or + cannot break the
            // query string.
            String Url = GlobalVariable.serverUrl + ":9080/Car_Service/LookupIssue?Email=" + Uri.encode(usr_name);
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(Url);
                // 取得 HttpResponse
                HttpResponse responseGET = httpClient.execute(httpGet);
                HttpEntity resEntity = responseGET.getEntity();
                // If the request throws an IOException, result stays "", and parsing it below
                // throws a JSONException that is caught, so the fields keep their old values.
                result = EntityUtils.toString(resEntity);
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            try {
                JSONObject json = new JSONObject(result);
                // The record is expected under the key "0". Fields are assigned in order, so if a
                // later key is missing, the earlier ones are already updated and the rest keep
                // their old values.
                JSONObject userDetails = json.getJSONObject("0");
                last_data_email = userDetails.getString("Email");
                last_data_error_code = userDetails.getString("ErrorCode");
                other_problem = userDetails.getString("OtherProblem");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Nothing is returned; the parsed values travel to onPostExecute through the shared
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Commas become line breaks, so an ErrorCode of "A,B" is listed on two lines.
            String error_code_split = last_data_error_code.replace(",", "\n");
            last_data_dialog.setTitle("登入者: " + last_data_email);
            // An empty email means no record was read, which is reported as the user never having
            // filed a request.
            if (last_data_email.length() == 0) {
                last_data_dialog.setTitle("首次登入資料庫尚未建立報修資料");
                last_data_dialog.setMessage("您未曾報修過，請先報修後再查詢");
            } else if (last_data_error_code.length() == 0 && other_problem.length() == 0) {
                last_data_dialog.setMessage("[前次故障描述]\n" + "無" + "\n[其他問題] " + "無");
            } else if (last_data_error_code.length() == 0 && other_problem.length() > 0) {
                last_data_dialog.setMessage("[前次故障描述]\n" + "無" + "\n[其他問題] " + other_problem);
            } else if (last_data_error_code.length() > 0 && other_problem.length() == 0) {
                last_data_dialog.setMessage("[前次故障描述]\n" + error_code_split + "\n[其他問題] " + "無");
            } else {
                last_data_dialog.setMessage("[前次故障描述]\n" + error_code_split + "\n[其他問題] " + other_problem);
            }
            last_data_dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            last_data_dialog.show();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("onCancelled: ", "Cancelled");
        }
    }

    //*** 將 email, f_result, problem_content post to database ***//
    private class postData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // The form fields Email, ErrorCode and OtherProblem are sent URL-encoded as UTF-8, so
            // Chinese text survives the POST.
            String Url = GlobalVariable.serverUrl + ":9080/Car_Service/IssueServlet";
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Url);
            try {
                params1.add(new BasicNameValuePair("Email", usr_name));
                // A non-empty Send_f_result is sent without its last character; "X,Y," would go
                // out as "X,Y".
                if(Send_f_result.length() < 1)
                    params1.add(new BasicNameValuePair("ErrorCode",""));
                else
                    params1.add(new BasicNameValuePair("ErrorCode",Send_f_result.substring(0,Send_f_result.length()-1)));
                if (Send_problem_content.length() < 1)
                    params1.add(new BasicNameValuePair("OtherProblem",""));
                else
                    params1.add(new BasicNameValuePair("OtherProblem",Send_problem_content));
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, "UTF-8");
                httpPost.setEntity(ent);
                // 取得 HttpResponse
                HttpResponse responsePOST = httpClient.execute(httpPost);
                HttpEntity resEntity = responsePOST.getEntity();
                result = EntityUtils.toString(resEntity);
                // The server's reply is only logged and has no other effect.
                Log.i("problem: ", result);
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("onCancelled: ", "Cancelled");
        }
    }

    private class problemData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // This makes the same GET as lastData and writes into the same shared fields.
            String Url = GlobalVariable.serverUrl + ":9080/Car_Service/LookupIssue?Email=" + Uri.encode(usr_name);
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(Url);
                // 取得 HttpResponse
                HttpResponse responseGET = httpClient.execute(httpGet);
                HttpEntity resEntity = responseGET.getEntity();
                result = EntityUtils.toString(resEntity);
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            try {
                JSONObject json = new JSONObject(result);
                JSONObject userDetails = json.getJSONObject("0");
                last_data_email = userDetails.getString("Email");
                last_data_error_code = userDetails.getString("ErrorCode");
                other_problem = userDetails.getString("OtherProblem");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("onPostExecute: ", last_data_error_code);
            try {
                last_data_error_code = new String(last_data_error_code.getBytes("UTF-8"),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Intent i1 = new Intent();
            i1.setClass(getApplicationContext(), ProblemSetActivity.class);
            Bundle bundle = new Bundle();
            // The raw comma-separated ErrorCode is passed on; ProblemSetActivity splits it into
            // rows.
            bundle.putString("last_data_error_code", last_data_error_code);
            i1.putExtras(bundle);
            startActivity(i1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("onCancelled: ", "Cancelled");
        }
    }

}
