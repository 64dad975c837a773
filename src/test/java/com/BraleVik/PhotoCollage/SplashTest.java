/*
 * Tests both splash activities. Home is asked for only once 1.5 s of main-looper time has passed,
 * and the splash then finishes. Back before that finishes the splash, and no Home follows, even 3
 * s later.
 */
package com.BraleVik.PhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SplashTest extends AppTestBase {

	@Test
	public void splashOpensHomeAfterOneAndAHalfSecondsAndBackClosesIt() {
		for (Class<? extends Activity> splash : Arrays.asList(IntroActivity.class, IntroFromPackActivity.class)) {
			Activity intro = Robolectric.buildActivity(splash).setup().get();
			assertNotNull(intro.findViewById(R.id.layoutIntro));
			// 1400 ms and then 100 ms bracket the delay: nothing at 1.4 s, Home at 1.5 s.
			idle(1400);
			assertNull(shadowOf(intro).getNextStartedActivity());
			assertFalse(intro.isFinishing());
			idle(100);
			assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
			assertTrue(intro.isFinishing());

			Activity closed = Robolectric.buildActivity(splash).setup().get();
			closed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(closed.isFinishing());
			idle(3000);
			assertNull(shadowOf(closed).getNextStartedActivity());
		}
	}
}
