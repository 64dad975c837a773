/*
 * Tests HomeActivity. Its two buttons open the gallery with or without the SQUARE extra, and each
 * link row opens a market: page for one package. Each start of Home makes the cache and work
 * folders and prunes from the cache plain files more than a day old.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.BraleVik.PhotoCollage.common.GlobalConst;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class HomeTest extends AppTestBase {

	@Test
	public void homeOpensTheGalleryFullScreenOrSquareAndTheStorePages() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_full_screen).performClick();
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(CollageGalleryActivity.class.getName(), full.getComponent().getClassName());
		assertFalse(full.hasExtra("SQUARE"));
		home.findViewById(R.id.btn_square).performClick();
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("SQUARE", false));

		// Order matters: the i-th link row must open the i-th package's market page.
		String[] packages = { "com.doodletoy", "com.DoodleText", "com.doodlefire", "com.DoodleColor.KidsColoring",
				"com.doodlewishes", "com.DoodleScratch" };
		LinearLayout links = home.findViewById(R.id.layoutHyperLinks);
		assertEquals(packages.length, links.getChildCount());
		for (int i = 0; i < packages.length; i++) {
			links.getChildAt(i).findViewById(R.id.imv_hyperlink).performClick();
			assertEquals("market://details?id=" + packages[i], shadowOf(home).getNextStartedActivity().getDataString());
		}
	}

	/**
	 * Children go first, since File.delete fails on a directory that is not empty; on a path that
	 * does not exist, listFiles gives null and delete just returns false.
	 */
	static void delete(File dir) {
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		dir.delete();
	}

	@Test
	public void homeMakesTheFoldersAndDeletesOnlyCacheFilesOlderThanADay() throws Exception {
		File cache = new File(GlobalConst.CACHE_DIR_FULL), work = new File(GlobalConst.WORK_DIR_FULL);
		// Both folders are removed first, so only the activity's setup can have made them again.
		delete(cache);
		delete(work);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(cache.isDirectory() && work.isDirectory());

		long now = System.currentTimeMillis();
		File old = new File(cache, "old.png"), young = new File(cache, "young.png"), folder = new File(cache, "folder");
		old.createNewFile();
		young.createNewFile();
		folder.mkdir();
		// The ages straddle the one-day line: the 25 h file is removed, the 23 h file stays, and
		// the folder stays at 48 h, so only files are pruned.
		old.setLastModified(now - 25 * 3600 * 1000L);
		young.setLastModified(now - 23 * 3600 * 1000L);
		folder.setLastModified(now - 48 * 3600 * 1000L);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(old.exists());
		assertTrue(young.exists() && folder.exists());
	}
}
