package iii.obdcar.vehicle_trouble_recall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;
import iii.obdcar.host.Phone;

/** Repair requests, from the launcher entry ListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	private ListActivity list;
	private Intent next;

	@Before
	public void setUp() {
		Phone.freshProcess();
		SharedPreferencesManage.saveUserArray(new String[] { "repair", "GPS", "", "", "repair@example.com" });
		list = Robolectric.buildActivity(ListActivity.class).setup().get();
	}

	private static void clickRow(Activity activity, int id, int row) {
		ListView rows = (ListView) activity.findViewById(id);
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
	}

	/** The screen the list row opens for a result, as the user sees it. */
	private <T extends Activity> T pick(int row, Class<T> screen) {
		clickRow(list, R.id.list, row);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).clearNextStartedActivities();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sendPostsTheRequestAndShowsTheRecordAndItsSolutions() throws Exception {
		SublistActivity engine = pick(0, SublistActivity.class);
		LinearLayout boxes = (LinearLayout) engine.findViewById(R.id.ll_sublist);
		boxes.getChildAt(1).performClick();
		boxes.getChildAt(2).performClick();
		engine.findViewById(R.id.btn_sublist_ok).performClick();
		assertTrue(engine.isFinishing());
		ProblemActivity other = pick(5, ProblemActivity.class);
		((EditText) other.findViewById(R.id.pro_edit)).setText("方向盤偏左");
		other.findViewById(R.id.pro_btn).performClick();
		assertTrue(other.isFinishing());

		list.findViewById(R.id.send_btn).performClick();
		assertTrue(Phone.idleUntil(() -> (next = shadowOf(list).getNextStartedActivity()) != null));
		assertEquals(ProblemSetActivity.class.getName(), next.getComponent().getClassName());
		ProblemSetActivity record = Robolectric.buildActivity(ProblemSetActivity.class, next).setup().get();
		ListView problems = (ListView) record.findViewById(R.id.problem_list);
		assertEquals(2, problems.getChildCount());
		assertEquals("引擎抖動", ((TextView) problems.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("引擎過熱", ((TextView) problems.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
		clickRow(record, R.id.problem_list, 1);
		SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class,
				shadowOf(record).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) solution.findViewById(R.id.solution_output)).getText().toString().startsWith("1.可以停車的狀態"));

		// the server holds the request, free text included
		list.findViewById(R.id.lastdata_btn).performClick();
		assertTrue(Phone.idleUntil(() -> shadowOf(dialog()).getTitle().toString().startsWith("登入者")));
		assertEquals("登入者: repair@example.com", shadowOf(dialog()).getTitle().toString());
		assertEquals("[前次故障描述]\n引擎抖動\n引擎過熱\n[其他問題] 方向盤偏左", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void sendWithNothingPickedShowsItsDialog() {
		list.findViewById(R.id.send_btn).performClick();
		assertEquals("尚未填寫報修資料", shadowOf(dialog()).getTitle().toString());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
