/*
 * Drives DialogActivationKey against a local AppServer. UtilsRestClient is pointed at that server,
 * the dialog is shown over MainActivity, a key is typed and Activate is pressed, and the test
 * waits for the refusal text. It then checks that the dialog stays open and that
 * ActivationKeyManager keeps no key and a status of 0.
 */
package com.zalladex.grammarlib.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.net.UtilsRestClient;
import com.zalladex.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivationKeyTest {

	@Test
	public void keyIsRefusedByTheServerAndNotKept() throws Exception {
		AppServer server = AppServer.start();
		try {
			// This is set before the activity exists, so the activation request reaches the local
			// server.
			UtilsRestClient.setBaseAddress(server.getAddress());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			DialogActivationKey dialog = new DialogActivationKey();
			dialog.show(activity.getSupportFragmentManager(), "tag_dialog_activation_key");
			// DialogFragment.show only commits a transaction; idling the main looper runs it, so
			// getDialog() returns the shown dialog.
			shadowOf(Looper.getMainLooper()).idle();

			((EditText) dialog.getDialog().findViewById(R.id.EditTextActivationKey)).setText("ABCD-EFGH-IJKL");
			dialog.getDialog().findViewById(R.id.ButtonActivate).performClick();
			TextView status = dialog.getDialog().findViewById(R.id.TextViewActivationKeyStatus);
			String refused = activity.getString(R.string.t_activation_key_refused);
			// The reply comes back asynchronously, so the loop sleeps and drains the main looper
			// up to 250 times, about 5 s (250 × 20 ms). It stops as soon as the status shows the
			// refusal.
			for (int i = 0; i < 250 && !refused.contentEquals(status.getText()); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals(refused, status.getText().toString());
			assertTrue(dialog.getDialog().isShowing());
			assertNull(ActivationKeyManager.getInstance().getActivationKey());
			assertEquals(0, ActivationKeyManager.getInstance().getActivationKeyStatus());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}
}
