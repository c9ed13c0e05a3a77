/*
 * Checks, under Robolectric, how AppsAdapter fills a row for each app. The first test builds a row
 * for the first entry of the list ContentLoader returns and compares its name, description, icon,
 * language flags, link tag and iOS button with that entry, then passes the same row back in to see
 * that it still shows only two flags. The second test builds one app from inline JSON with the
 * store switched to HUW. It checks which link the main button carries and that the iOS button
 * opens a view intent for the iOS link.
 */
package com.zalladex.grammarlib.activity.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.model.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAdapterTest {

	@Test
	public void rowsShowTheAppsOfAppsJson() {
		// A bare Activity set up by Robolectric is enough as the context for the adapter; the new
		// ListView only serves as the parent argument getView expects.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<MyApp> apps = ContentLoader.getApps().getApps();
		AppsAdapter adapter = new AppsAdapter(activity, R.layout.row_app, apps);
		// With null as the convertView there is no row to reuse, so this is a freshly built row.
		View row = adapter.getView(0, null, new ListView(activity));

		assertEquals(apps.get(0).getName(), ((TextView) row.findViewById(R.id.TextViewAppName)).getText().toString());
		assertEquals(apps.get(0).getDescription(), ((TextView) row.findViewById(R.id.TextViewAppDesc)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.ImageViewAppIcon)).getDrawable());
		// "en, de": two flags, the second right of the first
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.ContAppLngFlags)).getChildCount());
		assertNotNull(row.findViewById(1001));
		// a recycled row shows only its new app's flags
		adapter.getView(0, row, new ListView(activity));
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.ContAppLngFlags)).getChildCount());
		// With the store setting that the second test puts back afterwards, the main button's tag
		// is the plain link and the iOS button stays GONE.
		assertEquals(apps.get(0).getLink(), row.findViewById(R.id.ButtonAppLink).getTag());
		assertEquals(View.GONE, row.findViewById(R.id.ButtonAppLinkIos).getVisibility());
	}

	@Test
	public void huwStoreLinkAndIosButtonOpenTheirStores() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyApp app = new Gson().fromJson("{\"name\":\"A\",\"description\":\"B\",\"languages\":\"en\",\"icon\":\"none\","
				+ "\"link\":\"https://a.example/g\",\"linkHuw\":\"https://a.example/h\",\"linkiOS\":\"https://a.example/i\"}", MyApp.class);
		// APP_STORE is a static field shared by every test in the process, so it is set here and
		// put back in the finally block; otherwise the other test would run with the HUW store.
		AppLib.APP_STORE = EnumAppStores.HUW;
		try {
			View row = new AppsAdapter(activity, R.layout.row_app, Arrays.asList(app)).getView(0, null, new ListView(activity));
			assertEquals("https://a.example/h", row.findViewById(R.id.ButtonAppLink).getTag());
			View ios = row.findViewById(R.id.ButtonAppLinkIos);
			assertEquals(View.VISIBLE, ios.getVisibility());
			// Robolectric records the started activity instead of launching it, and
			// getNextStartedActivity returns that intent.
			ios.performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("https://a.example/i", opened.getDataString());
		} finally {
			AppLib.APP_STORE = EnumAppStores.GOOGLE_PLAY;
		}
	}
}
