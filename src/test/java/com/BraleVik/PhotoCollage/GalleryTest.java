/*
 * Robolectric tests of the gallery flow. Pictures written under external storage appear as one row
 * per folder, each with its total and picked counts. A row tap opens CollageImageSelectActivity,
 * and its picks come back to the gallery through returnResult. The start button opens an editor
 * once something is picked. Picks live in CollageContents' static fields, which the tests read
 * directly, so a pick survives even a cancelled result. The tests also cover deleting one folder's
 * picked files and the cap of twenty picks.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryTest extends AppTestBase {

	/**
	 * Reads the text of the TextView with this id under parent; a view of another type there
	 * throws ClassCastException.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Two pictures in DCIM/Camera and one in Pictures/Trip, each in its own colour, give two
	 * gallery rows with totals 2 and 1.
	 */
	static void twoFolders() throws Exception {
		picture("DCIM/Camera", "a.jpg", 0xFFFF0000);
		picture("DCIM/Camera", "b.jpg", 0xFF00FF00);
		picture("Pictures/Trip", "c.jpg", 0xFF0000FF);
	}

	@Test
	public void theGalleryListsEachPictureFolderAndStartNeedsAPick() throws Exception {
		twoFolders();
		CollageGalleryActivity gallery = gallery(false);
		LinearLayout rows = gallery.findViewById(R.id.layoutGallery);
		assertEquals(2, rows.getChildCount());
		assertEquals("Camera", text(rows.getChildAt(0), R.id.txtDirName));
		assertEquals("2 pictures", text(rows.getChildAt(0), R.id.txtFileCnt));
		// Counts read "N pictures" even for one, as the Trip row shows, and nothing is picked yet.
		assertEquals("0 pictures", text(rows.getChildAt(0), R.id.txtSelFileCnt));
		assertEquals("Trip", text(rows.getChildAt(1), R.id.txtDirName));
		assertEquals("1 pictures", text(rows.getChildAt(1), R.id.txtFileCnt));
		assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imgDirMainPhoto)).getDrawable());
		File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/c.jpg");
		// getImagePath is expected to give back the content Uri of the id parsed from that Uri's
		// last segment, not a file path.
		assertEquals(mediaUri(trip).toString(), MyMedia.getImagePath(gallery, ContentUris.parseId(mediaUri(trip))));

		// With nothing picked, start toasts msg_select_min for 1 and starts no activity.
		gallery.findViewById(R.id.btnCollageStart).performClick();
		assertEquals(gallery.getString(R.string.msg_select_min, 1), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(gallery).getNextStartedActivity());

		pickAndStart(gallery, 1, 0);
		assertEquals(CollageActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapTogglesAPictureAndBackShowsTheNewCounts() throws Exception {
		twoFolders();
		CollageGalleryActivity gallery = gallery(true);
		((LinearLayout) gallery.findViewById(R.id.layoutGallery)).getChildAt(0).performClick();
		CollageImageSelectActivity select = started(gallery, CollageImageSelectActivity.class);
		assertEquals("Camera", text(select.getWindow().getDecorView(), R.id.txtSelFolderName));
		GridView grid = select.findViewById(R.id.PhoneImageGrid);
		assertEquals(2, grid.getChildCount());
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.thumbImage)).getDrawable());

		// Tapping 0, 1, 0 turns picture 0 on and off again, leaving only picture 1 checked and a
		// count of 1.
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		grid.getChildAt(0).performClick();
		assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.itemCheckBox)).isChecked());
		assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.itemCheckBox)).isChecked());
		assertEquals("1", text(select.getWindow().getDecorView(), R.id.txtSelCnt));
		// Idling first lets posted work run before the strip's rows are counted.
		idle(100);
		assertEquals(1, ((HorizontalListView) select.findViewById(R.id.image_list)).getChildCount());

		select.onBackPressed();
		// Back returns RESULT_CANCELED, yet the gallery still shows the pick, because picks are
		// kept in CollageContents rather than in the result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		returnResult(gallery, select);
		View camera = ((LinearLayout) gallery.findViewById(R.id.layoutGallery)).getChildAt(0);
		assertEquals("1 pictures", text(camera, R.id.txtSelFileCnt));
		assertEquals("1", text(gallery.getWindow().getDecorView(), R.id.txtSelCnt));
		assertEquals(1, ((HorizontalListView) gallery.findViewById(R.id.image_list)).getChildCount());

		gallery.findViewById(R.id.btnCollageStart).performClick();
		// Built with true, the gallery starts SquareEditActivity; built with false in the first
		// test, it started CollageActivity.
		assertEquals(SquareEditActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removingOneFoldersSelectedPicturesLeavesTheOtherFolders() throws Exception {
		twoFolders();
		CollageGalleryActivity gallery = gallery(false);
		// Picks the first picture of each folder: a.jpg in Camera and c.jpg in Trip.
		for (int row = 0; row < 2; row++) {
			((LinearLayout) gallery.findViewById(R.id.layoutGallery)).getChildAt(row).performClick();
			CollageImageSelectActivity select = started(gallery, CollageImageSelectActivity.class);
			((GridView) select.findViewById(R.id.PhoneImageGrid)).getChildAt(0).performClick();
			select.onBackPressed();
			returnResult(gallery, select);
		}
		CollageContents.CollageDir camera = CollageContents.collageDirs.elementAt(0);
		// Deleting Camera's picks removes a.jpg from disk and leaves c.jpg. Camera goes from 2
		// files to 1 and from 1 pick to 0, two picks become one, and the remaining allowance is 20
		// − 1 = 19.
		assertTrue(CollageContents.removeSelectedFiles(gallery, camera.m_nId));
		File root = Environment.getExternalStorageDirectory();
		assertFalse(new File(root, "DCIM/Camera/a.jpg").exists());
		assertTrue(new File(root, "Pictures/Trip/c.jpg").exists());
		assertEquals(1, camera.m_nFileCnt);
		assertEquals(0, camera.m_nSelFileCnt);
		assertEquals(1, CollageContents.selectedThumbIds.size());
		assertEquals(1, CollageContents.m_nSelectedPhotoCnt);
		assertEquals(19, CollageContents.m_nRemainPhotoCnt);
	}

	@Test
	public void theTwentyFirstPickIsRefused() throws Exception {
		// Numbers 100 to 120 keep the names the same width, so their sorted order follows i.
		for (int i = 0; i < 21; i++)
			picture("DCIM/Many", "p" + (100 + i) + ".jpg", 0xFF808080);
		CollageGalleryActivity gallery = gallery(false);
		((LinearLayout) gallery.findViewById(R.id.layoutGallery)).getChildAt(0).performClick();
		CollageImageSelectActivity select = started(gallery, CollageImageSelectActivity.class);
		GridView grid = select.findViewById(R.id.PhoneImageGrid);
		for (int i = 0; i < 21; i++)
			grid.getAdapter().getView(i, null, grid).performClick();
		// The 21st tap is refused with msg_select_max for 20, and the count stays at 20.
		assertEquals(gallery.getString(R.string.msg_select_max, 20), ShadowToast.getTextOfLatestToast());
		assertEquals(20, CollageContents.selectedThumbIds.size());
		assertEquals("20", text(select.getWindow().getDecorView(), R.id.txtSelCnt));

		select.findViewById(R.id.btnCollageStart).performClick();
		// Start on the picker returns RESULT_OK, where Back gave RESULT_CANCELED.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
	}
}
