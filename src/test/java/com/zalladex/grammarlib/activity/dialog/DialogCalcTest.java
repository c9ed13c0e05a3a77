/*
 * Opens TestActivity on a normal test of the math_area set, finishes the question page by hand so
 * the calculator icon appears, opens DialogCalc from it and types key sequences on its keypad. The
 * press helper clicks the button whose label matches each character, found by a recursive search
 * of the dialog's views, and reads the display as the first child of the root. The expected
 * results show that operations are applied in the order they are keyed, not by precedence.
 */
package com.zalladex.grammarlib.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumTestType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogCalcTest {

    /**
     * Root view of the open calculator, set by the test before press is used.
     */
    private ViewGroup keypad;

    @Test
    public void theTestsCalculatorWorksOutTheOperationsInTheOrderTheyAreKeyed() {
        // math_area allows the calculator: its icon opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra(Constants.BUNDLE_OBJ_TEST,
                new com.zalladex.grammarlib.model.Test(EnumTestType.NORMAL, Collections.singletonList("math_area"), 0));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.WebViewQuestion);
        // Robolectric does not render the WebView, so the client's onPageFinished is called
        // directly; two seconds of looper time then run anything that is delayed after the page is
        // ready.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/html/content.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View icon = activity.findViewById(R.id.ImageCalculator);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogCalc calc = (DialogCalc) activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_calc");
        keypad = (ViewGroup) calc.getView();
        // 2+3 gives 5, then ×4 gives 20; with precedence the result would be 14.
        assertEquals("20", press("2+3×4="));
        assertEquals("0.5", press("1÷2="));
        // Division by zero shows Error instead of a number.
        assertEquals("Error", press("7÷0="));
        // C clears first; 4.5×2 then gives 9, shown without a decimal part.
        assertEquals("9", press("C4.5×2="));
    }

    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            find(keypad, String.valueOf(key)).performClick();
        }
        // Child 0 of the keypad root is taken to be the display.
        return ((TextView) keypad.getChildAt(0)).getText().toString();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only a Button whose whole label equals the key matches.
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) return child;
            // Depth-first search of nested groups; a subtree that holds a hit is searched a second
            // time to return it. A null result makes press fail with a NullPointerException on the
            // click.
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) return find((ViewGroup) child, text);
        }
        return null;
    }
}
