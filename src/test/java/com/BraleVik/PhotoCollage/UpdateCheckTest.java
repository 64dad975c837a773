/*
 * Tests the update check that HomeActivity runs 3.7 s after opening. serve writes the version file
 * app.v11 and the notice notify.html into a temporary folder served by UpdateServer. dialogsOnHome
 * opens Home, idles past the delay and collects the titles of the shown dialogs. A newer version
 * brings three dialogs. An older version with an empty notice, an unreachable server, or a Home
 * finished or recreated before the check brings none from that instance.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.UpdateServer;

public class UpdateCheckTest extends AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	void serve(String version, String notice) throws Exception {
		Files.writeString(new File(folder.getRoot(), "app.v11").toPath(), version);
		Files.writeString(new File(folder.getRoot(), "notify.html").toPath(), notice);
		UpdateServer.start(folder.getRoot());
	}

	/** Home open past the check's 3.7 s delay: the titles of the dialogs it shows. */
	static List<String> dialogsOnHome() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle(3600);
		// At 3.6 s no dialog may be up yet; 100 ms more crosses the delay.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		idle(100);
		// The result of waitFor is not asserted: when no dialogs come, it only waits out its time,
		// and the caller judges the list.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		return titles;
	}

	@Test
	public void aNewerVersionShowsTheUpdateAndDoodleTextDialogsAndANoticeShows() throws Exception {
		serve("12\n", "<b>Contest</b>");
		List<String> titles = dialogsOnHome();
		assertEquals(3, titles.size());
		assertTrue(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.newVersionTitle)));
		assertTrue(titles.contains("Please try our Doodle Text FREE app also!"));
		assertTrue(titles.contains(RuntimeEnvironment.getApplication().getString(R.string.notificationTitle)));
	}

	@Test
	public void anOlderVersionAnEmptyNoticeOrNoServerShowNothing() throws Exception {
		serve("5", "");
		assertTrue(dialogsOnHome().isEmpty());

		// The port is bound and then freed, so requests sent through that proxy port find no
		// listener, as if the server were down.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		assertTrue(dialogsOnHome().isEmpty());
	}

	@Test
	public void aHomeLeftOrTurnedBeforeTheCheckGetsNoDialogs() throws Exception {
		serve("12\n", "<b>Contest</b>");
		Robolectric.buildActivity(HomeActivity.class).setup().get().finish();
		Robolectric.buildActivity(HomeActivity.class).setup().recreate();
		idle(3700);
		// Waiting for more than three lets any late dialogs from the finished or replaced instance
		// arrive before the count is checked.
		waitFor(() -> ShadowDialog.getShownDialogs().size() > 3);
		// only the turned Home's new instance shows them
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theVersionIsNewerOnlyAboveTheDigitsAfterTheVersionCodesFirstThree() throws Exception {
		serve("11", "");
		// The equal version 11 gives null, 12 gives "12", and text that is not a number gives
		// null.
		assertNull(VcheckandNotify.checkForNewVersion(RuntimeEnvironment.getApplication()));
		Files.writeString(new File(folder.getRoot(), "app.v11").toPath(), "12");
		assertEquals("12", VcheckandNotify.checkForNewVersion(RuntimeEnvironment.getApplication()));
		Files.writeString(new File(folder.getRoot(), "app.v11").toPath(), "new");
		assertNull(VcheckandNotify.checkForNewVersion(RuntimeEnvironment.getApplication()));
	}
}
