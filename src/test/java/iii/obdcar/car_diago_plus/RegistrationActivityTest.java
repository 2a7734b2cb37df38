/*
 * Drives one registration end to end against the server replacement. An unverified account is
 * first created over HTTP, then the form sends the e-mail, the code is read from the server's
 * outbox, and a wrong code is tried before the right one. Checks cover the form fill-in, the
 * phone's stored user array and distance, the server's account record and the started menu. setUp
 * must run first, so the process is fresh, an adapter is paired and the activity is open.
 */
package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import iii.obdcar.host.Elm327;
import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** A new user registers through the server replacement and lands in the menu. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private Application app;
	private RegistrationActivity reg;

	@Before
	public void setUp() throws Exception {
		Phone.freshProcess();
		// Pairing comes before the activity opens because the stored user array's second slot is
		// later expected to hold Elm327.ADDRESS.
		Elm327.pair();
		app = RuntimeEnvironment.getApplication();
		reg = (RegistrationActivity) Phone.open(new Intent(app, RegistrationActivity.class));
	}

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private void click(int id) {
		reg.findViewById(id).performClick();
		// Idling the main looper after the click lets work the click posted run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationWithTheCodeFromTheMailEndsInTheMenu() throws Exception {
		// an earlier install made an account with this e-mail but never verified it
		final String email = "register-" + System.nanoTime() + "@example.com";
		// The nanoTime suffix on the e-mail gives each run its own account even when the server
		// keeps earlier ones. The form body is written as UTF-8 bytes so the Chinese name and
		// address reach the server intact.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.serverUrl + "/Car_diago_Web2/createUserData").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("name=王小明&address=台北市&phone=0912345678&brand=Toyota&model=Camry&email=" + email).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());

		type(R.id.Email_editText, email);
		click(R.id.Send_btn);
		Phone.idleUntil(() -> reg.findViewById(R.id.Confirm_Layout).getVisibility() == View.VISIBLE);
		// AuthEmail answered 2: that account's data fill the form
		assertEquals("王小明", ((EditText) reg.findViewById(R.id.reg_name_EditText)).getText().toString());
		assertEquals("Camry", ((Spinner) reg.findViewById(R.id.reg_model_Spinner)).getSelectedItem());
		List<String> mail = Server.outbox();
		// The last mail in the outbox is the one Send_btn triggered, and the pattern captures the
		// six digits after the label.
		Matcher code = Pattern.compile("驗證碼：(\\d{6})").matcher(mail.get(mail.size() - 1));
		assertTrue(code.find());

		// Picking the other of 000000 and 111111 guarantees a wrong code: a mailed 000000 gets
		// 111111, and any other code gets 000000.
		type(R.id.Confirm_editText, code.group(1).equals("000000") ? "111111" : "000000");
		click(R.id.Confirm_btn);
		assertEquals("確認碼錯誤!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Slot 0 of the stored user array is still empty, which shows that a rejected code stores
		// no account.
		assertEquals("", SharedPreferencesManage.loadUserArray()[0]);

		type(R.id.reg_mileage_EditText, "12345.6");
		type(R.id.Confirm_editText, code.group(1));
		click(R.id.Confirm_btn);
		Phone.idleUntil(() -> reg.isFinishing());
		String[] user = SharedPreferencesManage.loadUserArray();
		// Slots 1 to 4 hold the adapter address, brand, model and e-mail. Slot 0 is the idsn the
		// server issued, which is checked below.
		assertArrayEquals(new String[] { Elm327.ADDRESS, "Toyota", "Camry", email }, Arrays.copyOfRange(user, 1, 5));
		assertEquals("12345.6", SharedPreferencesManage.loadRealDistance());
		// the idsn is the one the server gave the account that the confirmation made: it holds the
		// form's data, and SetAuth verified its e-mail
		Map<String, String> account = Server.user(user[0]);
		assertEquals("王小明", account.get("name"));
		assertEquals(email, account.get("authEmail"));
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Opening the menu runs its startup on the data that registration just stored.
		Phone.open(menu);
	}
}
