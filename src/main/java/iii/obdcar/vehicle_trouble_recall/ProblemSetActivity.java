/*
 * Lists the fault descriptions from the user's last stored request, one row per comma-separated
 * entry, which arrive under the "last_data_error_code" extra. Tapping a row opens
 * SolutionActivity. The row's text is added as "component" only when it exactly equals one of the
 * 25 known descriptions in AllProblem.
 */
package iii.obdcar.vehicle_trouble_recall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProblemSetActivity extends Activity {
    /**
     * Kept as a field so the click listener can map a row position back to its text; rows are
     * built in the same order, so pos indexes it directly.
     */
    String[] ProblemSplit;
    /**
     * These are the only names the click listener accepts as a "component" to pass on.
     */
    String[] AllProblem = new String[]{
            "引擎無法啟動", //0
            "引擎抖動", //1
            "引擎過熱", //2
            "引擎異音", //3
            "引擎吃機油", //4
            "換檔震動", //5
            "排檔跳檔", //6
            "轉向異音", //7
            "車身高低差", //8
            "離合器打滑", //9
            "冷氣不冷", //10
            "冷氣異味", //11
            "冷氣異音", //12
            "風扇無運轉", //13
            "風速過小", //14
            "煞車異音", //15
            "煞車抖動", //16
            "煞車無作用", //17
            "煞車踩下時，踏板緩緩下沉", //18
            "煞車踏板卡住", //19
            "行車記錄器相關問題", //20
            "影音3C設備相關問題", //21
            "座椅與安全帶相關問題", //22
            "防盜系統相關問題", //23
            "防撞擊設備相關問題" //24
    };
    GlobalVariable globalVariable;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_activity_problem_set);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle data = getIntent().getExtras();
        // This requires the extras bundle; ListActivity's problemData always supplies this key.
        String problemSet = data.getString("last_data_error_code");
        globalVariable = (GlobalVariable) getApplicationContext();
        String usr_name = globalVariable.usr_name;

        TextView usrname = (TextView) findViewById(R.id.user_name);
        usrname.setText(usr_name);
        ListView ProblemList = (ListView) findViewById(R.id.problem_list);
        // For example, "引擎抖動,冷氣異味" yields two rows. An empty string yields one empty row, and
        // trailing commas produce no extra rows.
        ProblemSplit = problemSet.split(",");
        for (int i = 0; i < ProblemSplit.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();  //保存数据
            item.put("values", ProblemSplit[i]);
            list.add(item);                                                 //加入list
        }
        SimpleAdapter adapter = new SimpleAdapter(ProblemSetActivity.this, list, R.layout.lite_listview,
                new String[]{"values"}, new int[]{R.id.textView1});
        ProblemList.setAdapter(adapter);                                 //將數據綁定到layout中
        ProblemList.setOnItemClickListener(listener);
    }

    // 故障清單(後台資料庫)類別
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Intent i = new Intent(); //將資料傳至SolutionActivity
            Bundle bundle = new Bundle();
            // compareTo returning 0 means an exact match. When nothing matches, the bundle stays
            // empty and SolutionActivity is still started.
            for (int j = 0; j < AllProblem.length; j++) {
                if (ProblemSplit[pos].compareTo(AllProblem[j]) == 0) {
                    bundle.putString("component", ProblemSplit[pos]);
                }
            }
            i.setClass(getApplicationContext(), SolutionActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        }
    };

}
