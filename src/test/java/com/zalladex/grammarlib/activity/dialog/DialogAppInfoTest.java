/*
 * Exercises DialogAppInfo, the first-run pager that MainActivity shows on a fresh start. The tests
 * page forward through a language page and three feature pages, page back, close the dialog, and
 * choose German on the language page. Each test starts and ends with cleared preferences, English
 * and an invalidated ContentLoader, because these are process-wide singletons that the language
 * test changes. Helpers find the dialog by its tag, read a TextView in it, and click a view with
 * the delay the dialog needs between taps.
 */
package com.zalladex.grammarlib.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialogAppInfoTest {

	/**
	 * Running both before and after keeps one test's stored language or first-run state from
	 * reaching the next test.
	 */
	@Before
	@After
	public void freshStart() {
		PrefManager.getInstance().getReader().edit().clear().commit();
		LangManager.getInstance().setCurrentLanguage("en");
		ContentLoader.invalidate();
	}

	private static DialogAppInfo dialogOf(MainActivity activity) {
		// Returns null once the dialog has been dismissed, which the tests use to check that it is
		// gone.
		return (DialogAppInfo) activity.getSupportFragmentManager().findFragmentByTag(AppInfoManager.TAG_DIALOG_APP_INFO);
	}

	private static String text(DialogAppInfo dialog, int id) {
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	private static void click(DialogAppInfo dialog, int id) {
		// the dialog ignores taps that come within 500 ms of the last one
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		dialog.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void firstRunPagerPagesForwardAndBackToTheEnds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DialogAppInfo dialog = dialogOf(activity);
		View prev = dialog.getView().findViewById(R.id.ImgPrev);
		assertEquals("Select language", text(dialog, R.id.TextViewHeader));
		// Four dots, one per page: the language page plus three feature pages.
		assertEquals(4, ((LinearLayout) dialog.getView().findViewById(R.id.ContDots)).getChildCount());
		// On the first page there is nothing to go back to, so the back arrow is INVISIBLE rather
		// than gone.
		assertEquals(View.INVISIBLE, prev.getVisibility());

		click(dialog, R.id.ButtonFinish);
		assertEquals("Welcome", text(dialog, R.id.TextViewHeader));
		assertEquals("Tests", text(dialog, R.id.TextViewFeatureHeader));
		click(dialog, R.id.ButtonFinish);
		assertEquals("Test plans", text(dialog, R.id.TextViewFeatureHeader));
		assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.TextViewFeatureText2).getVisibility());
		click(dialog, R.id.ButtonFinish);
		assertEquals("Streaks", text(dialog, R.id.TextViewFeatureHeader));
		assertEquals(View.GONE, dialog.getView().findViewById(R.id.TextViewFeatureShortText).getVisibility());
		// On the last page the forward button reads Finish.
		assertEquals("Finish", text(dialog, R.id.ButtonFinish));

		// From Streaks, two steps back reach Tests and a third reaches the language page.
		click(dialog, R.id.ImgPrev);
		click(dialog, R.id.ImgPrev);
		assertEquals("Tests", text(dialog, R.id.TextViewFeatureHeader));
		click(dialog, R.id.ImgPrev);
		assertEquals("Select language", text(dialog, R.id.TextViewHeader));
		assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.LanguageListView).getVisibility());

		// Four forward clicks: three reach the last page and the fourth presses Finish, which
		// closes the dialog.
		for (int i = 0; i < 4; i++) {
			click(dialog, R.id.ButtonFinish);
		}
		assertNull(dialogOf(activity));
		// the first-run pages open once only
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(dialogOf(again));
	}

	@Test
	public void choosingTheOtherLanguageSwitchesTextsAndContent() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Arithmetic", ContentLoader.getQuestionCategoryDescriptor().get(0).getName());
		ListView languages = dialogOf(controller.get()).getView().findViewById(R.id.LanguageListView);
		// Row 1 of the language list is German, built by the adapter as a RadioButton.
		View german = languages.getAdapter().getView(1, null, languages);
		assertEquals("Deutsch", ((RadioButton) german).getText().toString());
		// The click stores the language; idling runs the recreation, after which controller.get()
		// returns the new activity instance.
		languages.performItemClick(german, 1, 1);
		ShadowLooper.idleMainLooper();

		// the screen is recreated in German and the pager comes back on its language page
		MainActivity activity = controller.get();
		assertEquals("Mathe", ((TextView) activity.findViewById(R.id.TextViewTitle)).getText().toString());
		DialogAppInfo dialog = dialogOf(activity);
		assertEquals("Sprache wählen", text(dialog, R.id.TextViewHeader));
		languages = dialog.getView().findViewById(R.id.LanguageListView);
		assertTrue(((RadioButton) languages.getAdapter().getView(1, null, languages)).isChecked());
		assertEquals("de", PrefManager.getInstance().getAppLanguage());
		assertEquals("Rechnen", ContentLoader.getQuestionCategoryDescriptor().get(0).getName());
		// The search table in the app database is expected in German as well: the row for math_sub
		// names it Subtraktion. The cursor is closed by try-with-resources.
		try (Cursor c = AppLib.getDBInstance().getReadableDatabase().rawQuery(
				"SELECT name FROM search WHERE code = ?", new String[] {"math_sub"})) {
			assertTrue(c.moveToFirst());
			assertEquals("Subtraktion", c.getString(0));
		}
	}
}
