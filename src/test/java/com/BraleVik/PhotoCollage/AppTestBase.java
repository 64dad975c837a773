package com.BraleVik.PhotoCollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

/**
 * The host's part for the tests: the media store stand-in, started activities brought up and
 * results handed back as Android would, taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void setUpHost() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// as HomeActivity leaves them
		new File(GlobalConst.WORK_DIR_FULL).mkdirs();
		new File(GlobalConst.CACHE_DIR_FULL).mkdirs();
	}

	@After
	public void tearDownHost() {
		for (File file : savedCollages())
			file.delete();
		ImageLoader.getInstance().destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A solid-colour JPEG picture in a folder of the external storage. */
	static File picture(String folder, String name, int color) throws IOException {
		return picture(new File(Environment.getExternalStorageDirectory(), folder), name, color);
	}

	static File picture(File dir, String name, int color) throws IOException {
		dir.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The content Uri that the media store gives the file. */
	static Uri mediaUri(File file) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			while (cursor.moveToNext())
				if (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).equals(file.getPath()))
					return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
		}
		return null;
	}

	/** Whether the picture has a pixel near that RGB colour. */
	static boolean shows(Bitmap bmp, int color) {
		return pointShowing(bmp, color) != null;
	}

	/** A point of the picture that shows that RGB colour: the middle one of those found. */
	static Point pointShowing(Bitmap bmp, int color) {
		List<Point> found = new ArrayList<Point>();
		for (int y = 0; y < bmp.getHeight(); y += 2)
			for (int x = 0; x < bmp.getWidth(); x += 2) {
				int p = bmp.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 24)
					found.add(new Point(x, y));
			}
		return found.isEmpty() ? null : found.get(found.size() / 2);
	}

	static Bitmap screenOf(View view) {
		return MyMedia.getViewOriginalBitmap(view);
	}

	static File[] savedCollages() {
		File[] files = new File(GlobalConst.WORK_DIR_FULL).listFiles((d, n) -> n.matches("P\\d{8}-\\d+\\.jpg"));
		Arrays.sort(files);
		return files;
	}

	/** Runs the main looper until the condition holds (background work posts to it), at most 5 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Brings up the activity that `from` asked for last, as the activity manager would. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(200);
		return activity;
	}

	/** The screen opened the share chooser with a saved file. */
	static void assertSharedAFile(Activity screen) {
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle(200);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A tap on a HorizontalListView's item. */
	static void tapItem(HorizontalListView list, int position) {
		View child = list.getChildAt(position);
		float x = child.getLeft() + child.getWidth() / 2f - list.getScrollX();
		float y = child.getTop() + child.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
	}

	/** A long press where the canvas shows that RGB colour: the long-touch menu. */
	static Dialog longTouchMenu(PhotoSortrView canvas, int color) {
		Point point = pointShowing(screenOf(canvas), color);
		touch(canvas, MotionEvent.ACTION_DOWN, point.x, point.y);
		idle(1000);
		touch(canvas, MotionEvent.ACTION_UP, point.x, point.y);
		return latestDialog();
	}

	/** Home's Full Screen or Square path into the gallery. */
	static CollageGalleryActivity gallery(boolean square) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageGalleryActivity.class);
		if (square)
			intent.putExtra("SQUARE", true);
		CollageGalleryActivity gallery = Robolectric.buildActivity(CollageGalleryActivity.class, intent).setup().get();
		idle(200);
		return gallery;
	}

	/** Opens the gallery's folder row, picks the grid's pictures at the positions, then Start. */
	static void pickAndStart(CollageGalleryActivity gallery, int row, int... positions) {
		((LinearLayout) gallery.findViewById(R.id.layoutGallery)).getChildAt(row).performClick();
		CollageImageSelectActivity select = started(gallery, CollageImageSelectActivity.class);
		GridView grid = select.findViewById(R.id.PhoneImageGrid);
		for (int position : positions)
			grid.getChildAt(position).performClick();
		select.findViewById(R.id.btnCollageStart).performClick();
		returnResult(gallery, select);
	}

	/** Three pictures in DCIM/Camera picked on the Full Screen or Square path: the editor. */
	static <T extends Activity> T editorWithThreePhotos(Class<T> editor) throws IOException {
		picture("DCIM/Camera", "a.jpg", 0xFFFF0000);
		picture("DCIM/Camera", "b.jpg", 0xFF00FF00);
		picture("DCIM/Camera", "c.jpg", 0xFF0000FF);
		CollageGalleryActivity gallery = gallery(editor == SquareEditActivity.class);
		pickAndStart(gallery, 0, 0, 1, 2);
		return started(gallery, editor);
	}
}
