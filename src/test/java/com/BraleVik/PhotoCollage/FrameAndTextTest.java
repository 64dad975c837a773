package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;

import org.junit.Test;

import java.io.File;

/** Frame a photo, add text, and the long-touch menu that leads to them. */
public class FrameAndTextTest extends AppTestBase {

	@Test
	public void aLongTouchFrameReplacesThePhotoWithTheFramedPicture() throws Exception {
		CollageActivity editor = editorWithThreePhotos(CollageActivity.class);
		PhotoSortrView canvas = editor.findViewById(R.id.viewMultitouch);
		longTouchMenu(canvas, 0x00FF00).findViewById(R.id.layoutMnuAddFrame).performClick();
		ImageFrameActivity frameScreen = started(editor, ImageFrameActivity.class);
		assertTrue(frameScreen.getIntent().getStringExtra("FILE_PATH").endsWith("b.jpg"));
		frameScreen.findViewById(R.id.imgBtnRotate).performClick();
		idle(100);
		// left and come back to: the photo stays turned
		new Instrumentation().callActivityOnPause(frameScreen);
		new Instrumentation().callActivityOnResume(frameScreen);
		Drawable shown = frameScreen.m_imvMain.getDrawable();
		assertTrue(shown.getIntrinsicHeight() > shown.getIntrinsicWidth());
		tapItem(frameScreen.findViewById(R.id.hlistFrames), 2);
		frameScreen.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(frameScreen).getResultCode());

		int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.template_carpram1).getPixel(1, 50);
		Bitmap framed = BitmapFactory.decodeFile(GlobalConst.FRAME_TEMP_FILE);
		assertEquals(3.5 / 5, (double) framed.getWidth() / framed.getHeight(), 0.01);
		assertTrue(shows(framed, 0x00FF00) && shows(framed, frame));
		returnResult(editor, frameScreen);
		assertTrue(new File(canvas.getSelectedEntity().m_strFilePath).getParent().equals(new File(GlobalConst.CACHE_DIR_FULL).getPath()));
		assertTrue(shows(screenOf(canvas), frame));
	}

	static Dialog textDialog(Activity editor, String text) {
		editor.findViewById(R.id.btnText).performClick();
		Dialog dlg = latestDialog();
		((EditText) dlg.findViewById(R.id.editInput)).setText(text);
		return dlg;
	}

	@Test
	public void typedTextIsAddedInTheChosenColourAndFontAndCancelAddsNothing() throws Exception {
		SquareEditActivity editor = editorWithThreePhotos(SquareEditActivity.class);
		PhotoSortrView canvas = editor.findViewById(R.id.viewMultitouch);
		Dialog dlg = textDialog(editor, "Hello");
		ViewGroup colors = dlg.findViewById(R.id.layoutColors);
		((ViewGroup) colors.getChildAt(8)).getChildAt(0).performClick(); // yellow
		ViewGroup fonts = dlg.findViewById(R.id.layoutList);
		assertTrue(fonts.getChildCount() >= 8);
		fonts.getChildAt(1).performClick();
		dlg.findViewById(R.id.btnOk).performClick();
		idle(100);
		Bitmap withText = screenOf(canvas);
		assertTrue(shows(withText, 0xFFFF00));

		textDialog(editor, "Bye").findViewById(R.id.btnCancel).performClick();
		idle(100);
		assertTrue(withText.sameAs(screenOf(canvas)));

		// the text's long-touch menu offers only removal
		Dialog menu = longTouchMenu(canvas, 0xFFFF00);
		assertEquals("", canvas.getSelectedEntity().m_strFilePath);
		assertEquals(View.GONE, menu.findViewById(R.id.layoutMnuCrop).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.layoutMnuAddFrame).getVisibility());
		menu.findViewById(R.id.layoutMnuRemove).performClick();
		idle(100);
		assertFalse(shows(screenOf(canvas), 0xFFFF00));
	}

	@Test
	public void aPhotosLongTouchMenuOffersCropRemoveAndFrame() throws Exception {
		SquareEditActivity editor = editorWithThreePhotos(SquareEditActivity.class);
		PhotoSortrView canvas = editor.findViewById(R.id.viewMultitouch);
		Dialog menu = longTouchMenu(canvas, 0xFF0000);
		assertTrue(menu.isShowing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutMnuCrop).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutMnuAddFrame).getVisibility());
		menu.findViewById(R.id.layoutMnuRemove).performClick();
		idle(100);
		Bitmap after = screenOf(canvas);
		assertFalse(shows(after, 0xFF0000));
		assertTrue(shows(after, 0x00FF00));
	}
}
