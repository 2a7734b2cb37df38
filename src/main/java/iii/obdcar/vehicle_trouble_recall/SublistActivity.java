/*
 * Shows a checklist of five symptom labels for one vehicle problem category and saves the user's
 * picks in the application-wide GlobalVariable. onCreate reads the category index from the
 * launching intent and builds one CheckBox per label. It then restores earlier ticks from
 * globalVariable.isCheck_Array. Pressing the OK button writes the ticks back as 1/0 flags, builds
 * a comma-ended string of the matching codes into globalVariable.result_Array, and closes the
 * screen.
 */
package iii.obdcar.vehicle_trouble_recall;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;

import java.util.ArrayList;

public class SublistActivity extends Activity implements View.OnClickListener{

    /**
     * Row index shared by ProblemArray, ProblemContentArray and both global arrays; it is read
     * once in onCreate.
     */
    int ProblemIndex;

	GlobalVariable globalVariable;
    
	String[] engineProblems = {"引擎無法啟動",
	                                        "引擎抖動",
	                                        "引擎過熱",
	                                        "引擎異音",
	                                        "引擎吃機油",};
	String[] transmissionProblems = {"換檔震動",
	                                              "排檔跳檔",
	                                              "轉向異音",
	                                              "車身高低差",
	                                              "離合器打滑",};
	String[] climateProblems = {"冷氣不冷",
	                                       "冷氣異味",
	                                       "冷氣異音",
	                                       "風扇無運轉",
	                                       "風速過小",};
	String[] brakeProblems = {"煞車異音",
                                       "煞車抖動",
                                       "煞車無作用",
                                       "煞車踩下時，踏板緩緩下沉",
                                       "煞車踏板卡住",};
	String[] accessoryProblems = {"行車記錄器相關問題",
	                                           "影音3C設備相關問題",
	                                           "座椅與安全帶相關問題",
	                                           "防盜系統相關問題",
	                                           "防撞擊設備相關問題",};
    
	/**
	 * Category order here must match ProblemContentArray and the index the caller sends, or labels
	 * and codes will disagree.
	 */
	String[][] ProblemArray = {engineProblems, transmissionProblems, climateProblems,
								brakeProblems, accessoryProblems};
	
	String[] E_content = {"E01" , "E02" , "E03" , "E04" , "E05"};
	String[] T_content = {"T01" , "T02" , "T03" , "T04" , "T05"};
	String[] C_content = {"C01" , "C02" , "C03" , "C04" , "C05"};
	String[] B_content = {"B01" , "B02" , "B03" , "B04" , "B05"};
	String[] A_content = {"A01" , "A02" , "A03" , "A04" , "A05"};
	
	/**
	 * Codes sit at the same positions as the labels, so the label at position x of a category
	 * reports the code at position x.
	 */
	String[][] ProblemContentArray = {E_content , T_content, C_content, B_content, A_content};
	
	/**
	 * Filled in label order, so the box at position i matches label i and flag i.
	 */
	private ArrayList<CheckBox> CheckBoxList = new ArrayList<CheckBox>();

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_activity_sublist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Bundle.getInt returns 0 when the key is absent, which falls back to the engine category.
		ProblemIndex = this.getIntent().getExtras().getInt("ProblemIndex");
		
		globalVariable = (GlobalVariable) getApplicationContext();
		String usr_name = globalVariable.usr_name;
		TextView usr_textview = (TextView)findViewById(R.id.user_name);
		usr_textview.setText(usr_name);
			
		
		LinearLayout linearLayout_sublist = (LinearLayout)findViewById(R.id.ll_sublist);
		
		
		
		for(String str: ProblemArray[ProblemIndex]){
			
			 CheckBox checkBox = new CheckBox(this);
			 CheckBoxList.add(checkBox);
             
        	 LinearLayout.LayoutParams lp_checkBox = new LinearLayout.LayoutParams( // 動態設定layout
					 LinearLayout.LayoutParams.WRAP_CONTENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT);
        	 checkBox.setLayoutParams(lp_checkBox);
        	 checkBox.setTextSize(25);
        	 checkBox.setText(str);
        	 linearLayout_sublist.addView(checkBox);
		}
	
		// The flag row needs at least as many entries as the category has labels.
		int[] chk_list = globalVariable.isCheck_Array[ProblemIndex];
		for (int i=0 ; i< ProblemArray[ProblemIndex].length ; i++){
			if(chk_list[i]==1){
				CheckBoxList.get(i).setChecked(true);
			}
		}
		Button sendbtn = (Button)findViewById(R.id.btn_sublist_ok);
		sendbtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// This is the array reference held by the global object, so each write below changes the
		// shared state directly.
		int[] chk_list = globalVariable.isCheck_Array[ProblemIndex];
		for (int i=0 ; i< ProblemArray[ProblemIndex].length ; i++){
			if(CheckBoxList.get(i).isChecked()){
				chk_list[i]=1;
			}else{
				chk_list[i]=0;
			}			
		}
		
		globalVariable.isCheck_Array[ProblemIndex] = chk_list;
		
		// With the first and third engine boxes ticked, the flags are 1,0,1,0,0 and the string
		// becomes "E01,E03,". With no ticks it stays empty.
		String pass_str="";
		for (int x = 0 ; x < chk_list.length ; x++){
			if (chk_list[x]==1){
				pass_str += ProblemContentArray[ProblemIndex][x] + ",";
			}
		}
		
		globalVariable.result_Array[ProblemIndex] = pass_str;
		
		
		// No result intent is set, so the launching screen must read these choices from
		// GlobalVariable.
		this.finish();
	}
	
}
