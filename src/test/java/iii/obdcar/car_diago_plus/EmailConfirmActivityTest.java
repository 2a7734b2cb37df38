package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** J3: the menu opens the e-mail check, which closes for a verified e-mail and else confirms the mailed code. */
@RunWith(RobolectricTestRunner.class)
public class EmailConfirmActivityTest {
	private Application app;

	@Before
	public void setUp() {
		Phone.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	// the check as the menu opens it when it is created
	private EmailConfirmActivity openCheck() throws Exception {
		Phone.open(new Intent(app, MenuActivity.class));
		Intent check = shadowOf(app).getNextStartedActivity();
		assertEquals(EmailConfirmActivity.class.getName(), check.getComponent().getClassName());
		return (EmailConfirmActivity) Phone.open(check);
	}

	private static boolean shown(EmailConfirmActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void click(EmailConfirmActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unverifiedEmailIsConfirmedWithTheMailedCodeThenTheCheckClosesItself() throws Exception {
		String email = "j3-" + System.nanoTime() + "@example.com";
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.serverUrl + "/Car_diago_Web2/createUserData").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("name=林大華&brand=Toyota&model=Yaris&email=" + email).getBytes("UTF-8"));
		}
		Matcher idsn = Pattern.compile("\"idsn\":\"(\\d+)\"").matcher(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(idsn.find());
		SharedPreferencesManage.saveUserArray(new String[] { idsn.group(1), "GPS", "Toyota", "Yaris", email });

		final EmailConfirmActivity check = openCheck();
		Phone.idleUntil(() -> shown(check, R.id.Send_Layout));
		assertEquals(email, ((EditText) check.findViewById(R.id.Email_editText)).getText().toString());
		click(check, R.id.Send_btn);
		Phone.idleUntil(() -> shown(check, R.id.Confirm_Layout));
		List<String> mail = Server.outbox();
		Matcher code = Pattern.compile("驗證碼：(\\d{6})").matcher(mail.get(mail.size() - 1));
		assertTrue(code.find());
		((EditText) check.findViewById(R.id.Confirm_editText)).setText(code.group(1));
		click(check, R.id.Confirm_btn);
		Phone.idleUntil(() -> check.isFinishing());
		assertTrue(check.isFinishing());
		assertEquals(email, Server.user(idsn.group(1)).get("authEmail"));

		// the next start of the menu: checkAuth finds the e-mail verified
		final EmailConfirmActivity again = openCheck();
		Phone.idleUntil(() -> again.isFinishing());
		assertTrue(again.isFinishing());
	}
}

