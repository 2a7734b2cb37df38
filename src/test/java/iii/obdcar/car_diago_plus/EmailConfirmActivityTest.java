package iii.obdcar.car_diago_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import iii.obdcar.host.Phone;
import iii.obdcar.host.Server;

/** The menu opens the e-mail check, which closes for a verified e-mail and else confirms the mailed code. */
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

	// the server's answer to a form posted to it
	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariable.serverUrl + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	// an account whose e-mail is not verified yet, saved as the phone's user; its idsn is group 1
	private static Matcher unverifiedUser(String email) throws Exception {
		Matcher idsn = Pattern.compile("\"idsn\":\"(\\d+)\"").matcher(post("/Car_diago_Web2/createUserData", "name=林大華&brand=Toyota&model=Yaris&email=" + email));
		assertTrue(idsn.find());
		SharedPreferencesManage.saveUserArray(new String[] { idsn.group(1), "GPS", "Toyota", "Yaris", email });
		return idsn;
	}

	@Test
	public void unverifiedEmailIsConfirmedWithTheMailedCodeThenTheCheckClosesItself() throws Exception {
		String email = "confirm-" + System.nanoTime() + "@example.com";
		Matcher idsn = unverifiedUser(email);

		final EmailConfirmActivity check = openCheck();
		Phone.idleUntil(() -> shown(check, R.id.Send_Layout));
		assertEquals(email, ((EditText) check.findViewById(R.id.Email_editText)).getText().toString());
		click(check, R.id.Send_btn);
		Phone.idleUntil(() -> shown(check, R.id.Confirm_Layout));
		// the code runs out; the user leaves the time-out dialog with back and confirms an empty code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		AlertDialog timeOut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("超過時間!!", shadowOf(timeOut).getTitle());
		timeOut.cancel();
		click(check, R.id.Confirm_btn);
		assertEquals("確認碼錯誤!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// a new code is mailed
		click(check, R.id.Confirm_back_btn);
		click(check, R.id.Send_btn);
		Phone.idleUntil(() -> shown(check, R.id.Confirm_Layout));
		List<String> mail = Server.outbox();
		Matcher code = Pattern.compile("驗證碼：(\\d{6})").matcher(mail.get(mail.size() - 1));
		assertTrue(code.find());
		// a confirmation that carries no code verifies nothing
		post("/Car_diago_Web2/SetAuth", "idsn=" + idsn.group(1) + "&email=" + email);
		assertNull(Server.user(idsn.group(1)).get("authEmail"));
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

	@Test
	public void aCheckLeftWhileTheCodeRunsOpensNoTimeOutLater() throws Exception {
		unverifiedUser("confirm-left-" + System.nanoTime() + "@example.com");
		Phone.open(new Intent(app, MenuActivity.class));
		ActivityController<? extends Activity> screen = Phone.launch(shadowOf(app).getNextStartedActivity());
		final EmailConfirmActivity check = (EmailConfirmActivity) screen.get();
		Phone.idleUntil(() -> shown(check, R.id.Send_Layout));
		click(check, R.id.Send_btn);
		Phone.idleUntil(() -> shown(check, R.id.Confirm_Layout));
		// the user goes back to the menu while the code runs
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(last == null || !"超過時間!!".equals(shadowOf(last).getTitle()));
	}
}
