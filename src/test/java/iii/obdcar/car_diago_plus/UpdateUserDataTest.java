/*
 * Walks one profile edit through the menu, settings row 5 and the UpdateUserData form. The server
 * account is seeded through updateUserData, and the phone's user array is saved under the same id.
 * The form's fetch is held back until the screen is drawn. The test then checks the filled fields,
 * two rejected saves and one accepted save. The accepted save must change both the server record
 * and the phone's stored user array and distance, and its dialog's neutral button closes the form.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** Editing the personal data, opened from the settings row "個人資料修改". */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserDataTest {
	private UpdateUserData form;

	@Before
	public void setUp() {
		Phone.freshProcess();
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string instead of failing when no dialog has been shown yet, so polling
		// on the title can begin before any dialog appears.
		return dialog == null ? "" : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void formIsFilledFromTheServerAndSavedBackToItAndThePhone() throws Exception {
		// the account as the server keeps it, its profile set through updateUserData
		List<NameValuePair> profile = new ArrayList<NameValuePair>();
		// Entries are read two at a time, key then value, so kv must hold an even number of
		// strings.
		String[] kv = { "idsn", "profile", "name", "王小明", "tel", "0223456789", "phone", "0912345678", "address", "台北市",
				"email", "amy@example.com", "brand", "BMW", "model", "2-Series", "carnumber", "ABC-1234", "mileage", "12000" };
		for (int i = 0; i < kv.length; i += 2)
			profile.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		HttpPost post = new HttpPost(GlobalVariable.serverUrl + "/Car_diago_Web2/updateUserData");
		post.setEntity(new UrlEncodedFormEntity(profile, "UTF-8"));
		// The response is not checked; the fill-in asserts below show whether the seed arrived.
		new DefaultHttpClient().execute(post);
		// The id "profile" matches the seeded idsn, so the form fetches that account.
		SharedPreferencesManage.saveUserArray(new String[] { "profile", "GPS", "BMW", "2-Series", "amy@example.com" });

		MenuActivity menu = (MenuActivity) Phone.open(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
		menu.findViewById(R.id.settingBtn).performClick();
		Setting setting = (Setting) Phone.open(Phone.next(shadowOf(menu)::getNextStartedActivity, Setting.class));
		ListView rows = (ListView) setting.findViewById(R.id.lstSetting);
		// Position 5 is the personal-data row. Clicking it only records the started intent, which
		// the test opens by hand below.
		rows.getAdapter().getView(5, null, rows).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(UpdateUserData.class.getName(), intent.getComponent().getClassName());
		// the server's reply comes after the screen is drawn, as over a phone's network
		List<Runnable> requests = new ArrayList<Runnable>();
		// Tasks handed to AsyncTask go into the list instead of running, so setup() draws the form
		// before any reply.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		form = Robolectric.buildActivity(UpdateUserData.class, intent).setup().get();
		// The override is cleared right after setup, so tasks started later run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The first held task is the fetch. Running it on its own thread lets its reply land while
		// the main looper is idled below.
		new Thread(requests.get(0)).start();
		// The name field turning non-empty marks the reply as applied to the form.
		assertTrue(Phone.idleUntil(() -> field(R.id.reg_name_EditText).length() > 0));
		assertEquals("王小明", field(R.id.reg_name_EditText).getText().toString());
		assertEquals("0223456789", field(R.id.reg_tel_EditText).getText().toString());
		assertEquals("0912345678", field(R.id.reg_phone_EditText).getText().toString());
		assertEquals("台北市", field(R.id.reg_address_EditText).getText().toString());
		assertEquals("amy@example.com", field(R.id.reg_email_EditText).getText().toString());
		assertEquals("ABC-1234", field(R.id.reg_carnum_EditText).getText().toString());
		assertEquals("12000", field(R.id.reg_mileage_EditText).getText().toString());
		Spinner brand = (Spinner) form.findViewById(R.id.reg_brand_Spinner);
		assertEquals("BMW", brand.getSelectedItem());
		assertEquals("2-Series", ((Spinner) form.findViewById(R.id.reg_model_Spinner)).getSelectedItem());

		field(R.id.reg_name_EditText).setText("");
		form.findViewById(R.id.update_data_button).performClick();
		// An empty name stops the save with the required-field dialog.
		assertEquals("必填選項未填!!", dialogTitle());

		field(R.id.reg_name_EditText).setText("李大同");
		// A comma as the decimal sign fails the mileage format check, while 15000.5 below passes.
		field(R.id.reg_mileage_EditText).setText("42000,5");
		form.findViewById(R.id.update_data_button).performClick();
		assertEquals("目前汽車里程數格式錯誤!!", dialogTitle());

		// Acura has no model list: the model is typed, and goes in the model slot
		field(R.id.reg_mileage_EditText).setText("15000.5");
		// Position 0 of the brand spinner is Acura. Idling lets the selection take effect, so the
		// typed model field becomes visible.
		brand.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, field(R.id.reg_model_EditText).getVisibility());
		field(R.id.reg_model_EditText).setText("MDX");
		form.findViewById(R.id.update_data_button).performClick();
		// The save reply arrives in the background, so the test polls for the success title.
		assertTrue(Phone.idleUntil(() -> dialogTitle().equals("成功!!")));
		Map<String, String> user = Server.user("profile");
		assertEquals("李大同", user.get("name"));
		assertEquals("Acura", user.get("brand"));
		assertEquals("MDX", user.get("model"));
		assertEquals("15000.5", user.get("mileage"));
		// The brand and model slots now hold Acura and MDX, while the id, GPS and e-mail slots are
		// kept.
		assertArrayEquals(new String[] { "profile", "GPS", "Acura", "MDX", "amy@example.com" },
				SharedPreferencesManage.loadUserArray());
		// The saved mileage also becomes the phone's stored real distance.
		assertEquals("15000.5", SharedPreferencesManage.loadRealDistance());
		// Pressing the success dialog's neutral button and idling the looper finishes the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
	}
}
