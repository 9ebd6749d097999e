package com.elrevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches the app under Robolectric against the shop server
 * stand-in and prints the screen that it reaches.
 */
public class StartApp extends AppTestBase {
    @Test
    public void launch() {
        start();
        StringBuilder texts = new StringBuilder();
        collect(screen().getView(), texts);
        System.out.println("Screen reached: " + screen().getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
