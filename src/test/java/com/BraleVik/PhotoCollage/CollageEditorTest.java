package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.MotionEvent;

import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;

import org.junit.Test;

import java.io.File;

public class CollageEditorTest extends AppTestBase {

	static void chooseSaveKind(Activity editor, int button, boolean square) {
		editor.findViewById(button).performClick();
		Dialog dlg = latestDialog();
		if (square)
			dlg.findViewById(R.id.layoutRadioSquare).performClick();
		dlg.findViewById(R.id.btnOk).performClick();
		idle(100);
	}

	static void chooseItem(Activity screen, int tab, int list, int position) {
		screen.findViewById(tab).performClick();
		idle(100);
		tapItem((HorizontalListView) screen.findViewById(list), position);
	}

	@Test
	public void fullScreenCollageSavesA35To5PictureOrHandsItToSquareSave() throws Exception {
		CollageActivity editor = editorWithThreePhotos(CollageActivity.class);
		Bitmap shown = screenOf(editor.findViewById(R.id.viewMultitouch));
		assertTrue(shows(shown, 0xFF0000) && shows(shown, 0x00FF00) && shows(shown, 0x0000FF));

		chooseItem(editor, R.id.imgBtnBackground, R.id.hlistBackgrounds, 1);
		chooseItem(editor, R.id.imgBtnFrame, R.id.hlistFrames, 1);
		int background = BitmapFactory.decodeResource(editor.getResources(), R.drawable.background_sophia_8).getPixel(40, 40);
		int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.template_carpram2).getPixel(1, 50);

		chooseSaveKind(editor, R.id.btn_save, false);
		File[] saved = savedCollages();
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertTrue(jpeg.getWidth() >= 640 && jpeg.getHeight() >= 914);
		assertEquals(3.5 / 5, (double) jpeg.getWidth() / jpeg.getHeight(), 0.01);
		assertTrue(shows(jpeg, 0xFF0000) && shows(jpeg, background) && shows(jpeg, frame));

		chooseSaveKind(editor, R.id.btn_save, true);
		SquareSaveActivity squareSave = started(editor, SquareSaveActivity.class);
		assertFalse(new File(squareSave.getIntent().getStringExtra("FILE_PATH")).exists());
		squareSave.findViewById(R.id.layoutBtnSave).performClick();
		Bitmap square = BitmapFactory.decodeFile(savedCollages()[1].getPath());
		assertEquals(square.getWidth(), square.getHeight());
		assertTrue(shows(square, 0x0000FF) && shows(square, frame));

		chooseSaveKind(editor, R.id.btn_share, false);
		assertSharedAFile(editor);
	}

	static MotionEvent twoFingers(int action, Point first, float x2, float y2) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = first.x;
		coords[0].y = first.y;
		coords[1].x = x2;
		coords[1].y = y2;
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aTouchedPhotoMovesScalesAndTurns() throws Exception {
		CollageActivity editor = editorWithThreePhotos(CollageActivity.class);
		PhotoSortrView canvas = editor.findViewById(R.id.viewMultitouch);
		Point red = pointShowing(screenOf(canvas), 0xFF0000);
		touch(canvas, MotionEvent.ACTION_DOWN, red.x, red.y);
		PhotoSortrView.Img photo = canvas.getSelectedEntity();
		assertTrue(photo.m_strFilePath.endsWith("a.jpg"));
		float x = photo.m_fCenterX, y = photo.m_fCenterY, scale = photo.m_fScale;
		touch(canvas, MotionEvent.ACTION_MOVE, red.x + 30, red.y + 20);
		assertEquals(x + 30, photo.m_fCenterX, 0.1);
		assertEquals(y + 20, photo.m_fCenterY, 0.1);

		Point finger = new Point(red.x + 30, red.y + 20);
		canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				finger, finger.x + 40, finger.y));
		canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, finger, finger.x, finger.y + 80));
		assertEquals(2 * scale, photo.m_fScale, 0.01);
		assertEquals(90, photo.m_fAngle, 0.1);
	}
}
