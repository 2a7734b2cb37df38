/*
 * The start of the app (not part of the app, and no test: the normal test run does not pick it
 * up). It runs the app on Robolectric as a phone runs it: the server replacement, the ELM327
 * adapter paired, GPS fixes, media info for the MediaPlayer; then the manifest's launcher
 * activity through the launcher intent, and every activity it starts, for the given number of
 * simulated seconds, with no user actions. Each activity that comes to the front is printed and
 * leaves a PNG screenshot in target/phone/.
 *
 *   mvn -B test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false -Dphone.seconds=20
 */
package iii.obdcar.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
	@Test
	public void start() throws Exception {
		Phone.freshProcess();
		Elm327.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		File dir = new File("target/phone");
		dir.mkdirs();
		for (File old : dir.listFiles())
			old.delete();

		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		int shots = 0;
		for (long ms = 0; ms <= Integer.getInteger("phone.seconds", 20) * 1000L; ms += 100) {
			if (ms % 1000 == 0) {
				// the phone stands near Songshan, Taipei, with a fix every second
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(25.0581339);
				fix.setLongitude(121.5553064);
				fix.setAccuracy(5);
				fix.setTime(System.currentTimeMillis());
				shadowOf(gps).simulateLocation(fix);
			}
			if (next != null) {
				if (front != null)
					shot(front, dir, ++shots);
				front = Phone.open(next);
				System.out.println("Phone: " + front.getClass().getName() + " comes to the front");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// the app's background threads (server calls) run in real time
			Thread.sleep(10);
			next = shadowOf(app).getNextStartedActivity();
		}
		shot(front, dir, ++shots);
	}

	static void shot(Activity activity, File dir, int n) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Phone: " + activity.getClass().getName() + " -> " + file);
	}
}
