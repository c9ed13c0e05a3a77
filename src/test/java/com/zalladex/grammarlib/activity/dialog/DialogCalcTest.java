package com.zalladex.grammarlib.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogCalcTest {

    private ViewGroup keypad;

    @Test
    public void worksOutTheOperationsInTheOrderTheyAreKeyed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogCalc calc = new DialogCalc();
        calc.show(activity.getSupportFragmentManager(), "tag_dialog_calc");
        shadowOf(Looper.getMainLooper()).idle();
        keypad = (ViewGroup) calc.getView();
        assertEquals("20", press("2+3×4="));
        assertEquals("0.5", press("1÷2="));
        assertEquals("Error", press("7÷0="));
        assertEquals("9", press("C4.5×2="));
    }

    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            find(keypad, String.valueOf(key)).performClick();
        }
        return ((TextView) keypad.getChildAt(0)).getText().toString();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) return child;
            if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) return find((ViewGroup) child, text);
        }
        return null;
    }
}
