/*
 * Tests that an installed extension pack adds one item at the end of each background and frame
 * list in both editors and in the frame screen, and a font at the end of the text dialog's list.
 * choosePackItem opens a list by its tab, checks its size and the last thumbnail's colour, then
 * picks that item. After that, the canvas must show the pack's colours.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraleVik.PhotoCollage.ui.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.ExtensionPack;

/** The stand-in pack: one background, frame, square background and square frame, and a font. */
public class PackTest extends AppTestBase {
	/**
	 * Colours are written as 0xRRGGBB with no alpha byte, the form these tests pass to shows.
	 */
	static final int PACK_BACKGROUND = 0xFF8C00, PACK_FRAME = 0xE91E63;
	static final int PACK_SQUARE_BACKGROUND = 0x009688, PACK_SQUARE_FRAME = 0x3F51B5;

	@Before
	public void installPack() {
		// Installed before each test, ahead of the editors being built, so their lists can include
		// the pack.
		ExtensionPack.install(RuntimeEnvironment.getApplication());
	}

	/** The list's last item: a pack item whose thumbnail shows its colour; chosen, it applies. */
	static void choosePackItem(Activity screen, int tab, int list, int count, int color) throws Exception {
		screen.findViewById(tab).performClick();
		idle(100);
		HorizontalListView items = screen.findViewById(list);
		assertEquals(count, items.getChildCount());
		ImageView thumbnail = items.getChildAt(count - 1).findViewById(R.id.image);
		// The thumbnail is polled rather than read once, since it may still be loading when the
		// list first appears.
		assertTrue(waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& shows(((BitmapDrawable) thumbnail.getDrawable()).getBitmap(), color)));
		tapItem(items, count - 1);
	}

	@Test
	public void packItemsJoinTheSquareEditorsListsAndTheTextFonts() throws Exception {
		SquareEditActivity editor = editorWithThreePhotos(SquareEditActivity.class);
		View square = editor.findViewById(R.id.layoutSquare);
		// In each count the final 1 is the pack item, which choosePackItem takes from the last
		// position.
		choosePackItem(editor, R.id.imgBtnBackground, R.id.hlistBackgrounds, 1 + 6 + 1, PACK_SQUARE_BACKGROUND);
		choosePackItem(editor, R.id.imgBtnFrame, R.id.hlistFrames, 10 + 1, PACK_SQUARE_FRAME);
		assertTrue(shows(screenOf(square), PACK_SQUARE_BACKGROUND) && shows(screenOf(square), PACK_SQUARE_FRAME));

		Dialog dlg = FrameAndTextTest.textDialog(editor, "Pack");
		ViewGroup fonts = dlg.findViewById(R.id.layoutList);
		View packFont = fonts.getChildAt(fonts.getChildCount() - 1);
		assertEquals("packfont.ttf", ((TextView) packFont.findViewById(R.id.txtName)).getText().toString());
		packFont.performClick();
		((ViewGroup) ((ViewGroup) dlg.findViewById(R.id.layoutColors)).getChildAt(5)).getChildAt(0).performClick();
		dlg.findViewById(R.id.btnOk).performClick();
		idle(100);
		assertTrue(shows(screenOf(editor.findViewById(R.id.viewMultitouch)), 0xFF0000));
	}

	@Test
	public void packItemsJoinTheFullScreenEditorsAndTheFrameScreensLists() throws Exception {
		CollageActivity editor = editorWithThreePhotos(CollageActivity.class);
		View canvas = editor.findViewById(R.id.captured_layout_parent);
		choosePackItem(editor, R.id.imgBtnBackground, R.id.hlistBackgrounds, 1 + 3 + 1, PACK_BACKGROUND);
		choosePackItem(editor, R.id.imgBtnFrame, R.id.hlistFrames, 38 + 1, PACK_FRAME);
		assertTrue(shows(screenOf(canvas), PACK_BACKGROUND) && shows(screenOf(canvas), PACK_FRAME));

		longTouchMenu(editor.findViewById(R.id.viewMultitouch), 0x0000FF).findViewById(R.id.layoutMnuAddFrame).performClick();
		ImageFrameActivity frameScreen = started(editor, ImageFrameActivity.class);
		// The frame screen's list holds one more item than the editor's frame list, and its last
		// item, the pack's, shows the square-frame colour.
		choosePackItem(frameScreen, R.id.imgBtnRotate, R.id.hlistFrames, 38 + 1 + 1, PACK_SQUARE_FRAME);
		assertTrue(shows(screenOf(frameScreen.findViewById(R.id.captured_layout_parent)), PACK_SQUARE_FRAME));
	}
}
