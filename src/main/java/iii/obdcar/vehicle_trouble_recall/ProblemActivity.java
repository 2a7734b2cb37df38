/*
 * Lets the user type a free-text problem description. The text box is prefilled from
 * globalVariable.problem; pressing the button writes the edited text back there and closes the
 * screen, and ListActivity's savePostData later reads it.
 */
package iii.obdcar.vehicle_trouble_recall;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;

public class ProblemActivity extends Activity implements View.OnClickListener {
    GlobalVariable globalVariable;
    EditText pro_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_sublist_other);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        globalVariable = (GlobalVariable) getApplicationContext();
        String usr_name = globalVariable.usr_name;

        TextView usrname = (TextView) findViewById(R.id.user_name);
        usrname.setText(usr_name);

        pro_input = (EditText) findViewById(R.id.pro_edit);
        pro_input.setText(globalVariable.problem);  //顯示先前填寫的問題

        Button problem_btn = (Button) findViewById(R.id.pro_btn);
        problem_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Editable problem_input = pro_input.getText();
        String problem_text  = problem_input.toString();
        // Clearing the box stores "", which savePostData treats as no free text given.
        globalVariable.problem = problem_text;  //在GlobalVariable存problem
        finish();
    }

}
