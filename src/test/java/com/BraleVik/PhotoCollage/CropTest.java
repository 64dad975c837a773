package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.crop.CropEditImageActivity;
import com.BraleVik.PhotoCollage.crop.CropImageActivity;
import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CropTest extends AppTestBase {

	@Test
	public void anAlbumPhotoIsCroppedAndAddedToTheCanvas() throws Exception {
		SquareEditActivity editor = editorWithThreePhotos(SquareEditActivity.class);
		File yellow = picture("Pictures/New", "d.jpg", 0xFFFFFF00);
		editor.findViewById(R.id.btnAdd).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaUri(yellow)));

		CropImageActivity crop = started(editor, CropImageActivity.class);
		assertEquals(yellow.getPath(), crop.getIntent().getStringExtra("FILE_PATH"));
		crop.findViewById(R.id.btn_rotate_left).performClick();
		crop.findViewById(R.id.btn_ok).performClick();
		assertTrue(crop.isFinishing());
		assertTrue(new File(GlobalConst.CROP_TEMP_FILE).isFile());
		returnResult(editor, crop);
		assertFalse(new File(GlobalConst.CROP_TEMP_FILE).exists());
		assertTrue(shows(screenOf(editor.findViewById(R.id.viewMultitouch)), 0xFFFF00));
	}

	@Test
	public void anEmptyCropBoxIsRefused() throws Exception {
		File notAPicture = new File(GlobalConst.CACHE_DIR_FULL, "note.txt");
		new FileOutputStream(notAPicture).close();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("FILE_PATH", notAPicture.getPath())).setup().get();
		idle(300);
		crop.findViewById(R.id.btn_ok).performClick();
		assertEquals("Please select crop area.", ShadowToast.getTextOfLatestToast());
		assertFalse(crop.isFinishing());
	}

	static Bitmap cropEdited(File picture, int... buttons) {
		CropEditImageActivity crop = Robolectric.buildActivity(CropEditImageActivity.class,
				new Intent().putExtra("FILE_PATH", picture.getPath())).setup().get();
		idle(300);
		for (int button : buttons)
			crop.findViewById(button).performClick();
		crop.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return BitmapFactory.decodeFile(GlobalConst.CROP_TEMP_FILE);
	}

	@Test
	public void theSavedCropIsTurnedAndFlippedAsShown() throws Exception {
		// left half red, right half blue
		Bitmap halves = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		halves.eraseColor(Color.BLUE);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 150; x++)
				halves.setPixel(x, y, Color.RED);
		File picture = new File(GlobalConst.CACHE_DIR_FULL, "halves.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			halves.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Bitmap plain = cropEdited(picture);
		assertTrue(plain.getWidth() < plain.getHeight());
		assertEquals(Color.RED, plain.getPixel(0, plain.getHeight() / 2));
		Bitmap flipped = cropEdited(picture, R.id.imgBtnFlipHorizontal);
		assertEquals(Color.BLUE, flipped.getPixel(0, flipped.getHeight() / 2));
		Bitmap turned = cropEdited(picture, R.id.imgBtnRotate);
		assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, 0));
		assertEquals(Color.BLUE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() - 1));
		Bitmap both = cropEdited(picture, R.id.imgBtnRotate, R.id.imgBtnFlipVertical);
		assertEquals(Color.BLUE, both.getPixel(both.getWidth() / 2, 0));
	}

	@Test
	public void aSquarePhotosCropBoxKeepsItsShapeInsideThePhoto() throws Exception {
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		File picture = new File(GlobalConst.CACHE_DIR_FULL, "square.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap crop = cropEdited(picture);
		assertEquals(3.5 / 5, (double) crop.getWidth() / crop.getHeight(), 0.02);
	}

	@Test
	public void aLongTouchCropReplacesThePhotoWithItsCrop() throws Exception {
		CollageActivity editor = editorWithThreePhotos(CollageActivity.class);
		PhotoSortrView canvas = editor.findViewById(R.id.viewMultitouch);
		longTouchMenu(canvas, 0x0000FF).findViewById(R.id.layoutMnuCrop).performClick();
		CropEditImageActivity crop = started(editor, CropEditImageActivity.class);
		assertTrue(crop.getIntent().getStringExtra("FILE_PATH").endsWith("c.jpg"));
		crop.findViewById(R.id.imgBtnFlipVertical).performClick();
		crop.findViewById(R.id.btn_save).performClick();
		returnResult(editor, crop);
		String path = canvas.getSelectedEntity().m_strFilePath;
		assertTrue(path.startsWith(GlobalConst.CACHE_DIR_FULL) && path.endsWith(".png") && new File(path).isFile());
		assertTrue(shows(screenOf(canvas), 0x0000FF));
	}
}
