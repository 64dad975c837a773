/*
 * The start. The app's host here is Robolectric, so this does the host's part and no more: it
 * starts IntroActivity as the launcher would, runs the main looper past the splash delay so that
 * the app itself asks for HomeActivity, brings up the activity that the app asked for (as Android's
 * activity manager would), writes a PNG of the screen to target/start.png and prints the name of the
 * activity on screen. It registers the media store stand-in; -Dserver=<folder> serves that folder
 * as the update server (the app checks it 3.7 s after Home opens, and the titles of the dialogs it
 * then shows are printed); -Dpack=true installs the stand-in extension pack.
 * Run: mvn test -Dtest=StartApp
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.BraleVik.PhotoCollage.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (System.getProperty("server") != null)
			UpdateServer.start(new File(System.getProperty("server")));
		if (Boolean.getBoolean("pack"))
			ExtensionPack.install(RuntimeEnvironment.getApplication());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));

		Intent asked = shadowOf(intro).getNextStartedActivity();
		Class<? extends Activity> shownClass = Class.forName(asked.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Only the activity the splash asked for is brought up; activities that it starts in turn
		// are not, unlike Android's activity manager.
		Activity shown = Robolectric.buildActivity(shownClass, asked).setup().visible().get();
		shadowOf(getMainLooper()).idle();

		if (System.getProperty("server") != null) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3700));
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(getMainLooper()).idle();
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
		}

		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(shown.getClass().getSimpleName());
	}
}
