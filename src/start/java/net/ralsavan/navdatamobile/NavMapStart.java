/*
 * Launches the app's launcher activity inside Robolectric with native graphics, prints the status
 * text and toolbar title, and draws the whole window into a PNG under target. The activity class
 * comes from the package manager's launch intent, so the run follows whichever activity the
 * manifest marks as the launcher.
 */
package net.ralsavan.navdatamobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;

import net.ralsavan.navdatamobile.data.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app in Robolectric as a launcher does, prints what the screen
 * says and writes the screen to target/navmap.png. Run it with: mvn -q test -Dtest=NavMapStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavMapStart {
	@Test
	public void start() throws Exception {
		// A device has the app's database folder; Robolectric does not.
		new File(DatabaseHelper.DATABASE_PATH).mkdirs();

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Class.forName loads the launch component's class by name; asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
		// Runs every task posted to the main looper so work queued during resume has reached the
		// views before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		TextView status = activity.findViewById(R.id.status_text);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("Status: " + status.getText());
		System.out.println("Title: " + toolbar.getTitle());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's own width and height, so the picture matches the
		// window as laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/navmap.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
