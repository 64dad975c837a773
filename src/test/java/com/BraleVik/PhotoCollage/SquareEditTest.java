/*
 * Tests the square editor and SquareSaveActivity. Saving writes a square JPEG named P plus today's
 * yyyyMMdd and a dash, holding the three photos' colours and the chosen frame, and then finishes
 * the screen. Sharing hands a file on. When the work folder can't be written, saving toasts a
 * failure and sharing starts nothing. SquareSaveActivity takes its picture from the FILE_PATH
 * extra and deletes it once loaded.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import com.BraleVik.PhotoCollage.common.GlobalConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SquareEditTest extends AppTestBase {

	@Test
	public void theSquareEditorSavesASquareJpegSharesAndMovesTheBanner() throws Exception {
		SquareEditActivity editor = editorWithThreePhotos(SquareEditActivity.class);
		assertEquals(1, ((LinearLayout) editor.findViewById(R.id.layoutBottomAd)).getChildCount());
		// Menu item 1 moves the banner: the bottom bar's single child goes to the top bar.
		shadowOf(editor).clickMenuItem(1);
		assertEquals(1, ((LinearLayout) editor.findViewById(R.id.layoutTopAd)).getChildCount());
		assertEquals(0, ((LinearLayout) editor.findViewById(R.id.layoutBottomAd)).getChildCount());

		CollageEditorTest.chooseItem(editor, R.id.imgBtnFrame, R.id.hlistFrames, 3);
		editor.findViewById(R.id.layoutBtnSave).performClick();
		assertEquals(editor.getString(R.string.msg_successed_collage_save), ShadowToast.getTextOfLatestToast());
		File[] saved = savedCollages();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("P" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(jpeg.getWidth(), jpeg.getHeight());
		// The expected frame colour is read from one pixel of the frame drawable itself, so the
		// check follows the resource rather than a fixed value.
		int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.square_frame_01).getPixel(1, 50);
		assertTrue(shows(jpeg, 0xFF0000) && shows(jpeg, 0x00FF00) && shows(jpeg, 0x0000FF) && shows(jpeg, frame));
		// A successful save finishes the editor, so sharing is tried on a new one.
		assertTrue(editor.isFinishing());

		SquareEditActivity sharing = editorWithThreePhotos(SquareEditActivity.class);
		sharing.findViewById(R.id.layoutBtnShare).performClick();
		assertSharedAFile(sharing);
	}

	@Test
	public void squareSavePutsTheHandedPictureOnASquareAndDeletesIt() throws Exception {
		File handed = picture(new File(GlobalConst.CACHE_DIR_FULL), "handed.jpg", 0xFFFFFF00);
		Intent intent = new Intent().putExtra("FILE_PATH", handed.getPath());
		SquareSaveActivity save = Robolectric.buildActivity(SquareSaveActivity.class, intent).setup().get();
		idle(100);
		// After 100 ms of idling, the screen has already removed the handed file.
		assertFalse(handed.exists());
		tapItem(save.findViewById(R.id.hlistBackgrounds), 2);
		CollageEditorTest.chooseItem(save, R.id.imgBtnFrame, R.id.hlistFrames, 1);
		save.findViewById(R.id.layoutBtnSave).performClick();

		Bitmap jpeg = BitmapFactory.decodeFile(savedCollages()[0].getPath());
		assertEquals(jpeg.getWidth(), jpeg.getHeight());
		int pattern = BitmapFactory.decodeResource(save.getResources(), R.drawable.square_pattern_03).getPixel(40, 40);
		int frame = BitmapFactory.decodeResource(save.getResources(), R.drawable.square_frame_carpram1).getPixel(1, 50);
		assertTrue(shows(jpeg, 0xFFFF00) && shows(jpeg, pattern) && shows(jpeg, frame));

		// The file is made again because the first screen deleted it; the same intent now also
		// carries MUST_SHARE.
		handed = picture(new File(GlobalConst.CACHE_DIR_FULL), "handed.jpg", 0xFFFFFF00);
		intent.putExtra("MUST_SHARE", true);
		SquareSaveActivity sharing = Robolectric.buildActivity(SquareSaveActivity.class, intent).setup().get();
		sharing.findViewById(R.id.layoutBtnShare).performClick();
		assertSharedAFile(sharing);
	}

	@Test
	public void aCollageThatCantBeWrittenIsReportedAndNotShared() throws Exception {
		SquareEditActivity saving = editorWithThreePhotos(SquareEditActivity.class);
		SquareEditActivity sharing = editorWithThreePhotos(SquareEditActivity.class);
		Intent intent = new Intent().putExtra("FILE_PATH", picture(new File(GlobalConst.CACHE_DIR_FULL), "handed.jpg", 0xFFFFFF00).getPath());
		SquareSaveActivity squareSaving = Robolectric.buildActivity(SquareSaveActivity.class, intent).setup().get();
		SquareSaveActivity squareSharing = Robolectric.buildActivity(SquareSaveActivity.class, intent).setup().get();
		// a file where the work folder should be
		File work = new File(GlobalConst.WORK_DIR_FULL);
		// Replacing the folder with an empty file makes any write beneath the work folder's path
		// fail.
		work.delete();
		new FileOutputStream(work).close();
		try {
			saving.findViewById(R.id.layoutBtnSave).performClick();
			// Each screen's failure gives the same msg_failed_collage_save toast, and a failed
			// share starts no activity.
			assertEquals(saving.getString(R.string.msg_failed_collage_save), ShadowToast.getTextOfLatestToast());
			sharing.findViewById(R.id.layoutBtnShare).performClick();
			assertNull(shadowOf(sharing).getNextStartedActivity());
			squareSaving.findViewById(R.id.layoutBtnSave).performClick();
			assertEquals(saving.getString(R.string.msg_failed_collage_save), ShadowToast.getTextOfLatestToast());
			squareSharing.findViewById(R.id.layoutBtnShare).performClick();
			assertNull(shadowOf(squareSharing).getNextStartedActivity());
		} finally {
			work.delete();
			work.mkdirs();
		}
	}
}
