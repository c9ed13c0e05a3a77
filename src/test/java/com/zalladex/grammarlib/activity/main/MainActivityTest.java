/*
 * Checks that Robolectric starts the app as MathApp, with AppLib left holding app id MATH and a
 * loaded typeface. It also checks that the package's launcher intent names MainActivity, which
 * then shows Math as its action bar title.
 */
package com.zalladex.grammarlib.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.math.MathApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsThroughTheAppAndShowsItsScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MathApp);
		assertEquals(EnumApps.MATH, AppLib.APP_ID);
		assertNotNull(AppLib.typefaceCondensedRegular);

		// The launch intent is resolved from the manifest, so this checks the launcher entry and
		// not only that the class exists.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("Math", activity.getMyActionBar().getTitle().toString());
	}
}
