/*
 * Builds MainActivity and walks its decor view tree depth-first, printing the non-empty text of
 * each visible TextView. It then draws the whole tree into an ARGB bitmap and saves it as a PNG.
 * The fixed 400x900 dp qualifiers and native graphics mode give the views a real laid-out size to
 * draw.
 */
package com.fenvelor.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: Robolectric (the Android host here) launches
 * MainActivity, the texts of its visible views are printed, and a screenshot goes to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out before they are read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        System.out.println("=== FenveLor: visible texts of MainActivity ===");
        printTexts(root);

        // The size comes from that layout; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path depends on the working directory, and a missing target folder makes
        // the stream constructor throw.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons are TextViews, so their labels are printed too.
            if (text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
