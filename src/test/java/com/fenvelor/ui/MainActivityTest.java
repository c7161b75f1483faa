/*
 * Drives the main screen's keypad and function buttons under Robolectric and checks the weight
 * readout, the gross, tare and net sub-lines and the badges after each click. Singletons are reset
 * before the test, so no state carries over from other tests. The one test is a single sequence:
 * each assert depends on every click before it.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void keypadFunctionKeysAndTogglesDriveTheDisplay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView weight = activity.findViewById(R.id.tvWeightDisplay);

        for (int key : new int[]{R.id.keyDot, R.id.key7, R.id.key5}) {
            activity.findViewById(key).performClick();
        }
        // Digits after the dot fill the decimals and the readout pads them to three places, so
        // dot, 7, 5 reads 0.750.
        assertEquals("0.750", weight.getText().toString());
        activity.findViewById(R.id.keyClear).performClick();
        for (int key : new int[]{R.id.key1, R.id.key2, R.id.keyDot, R.id.key5, R.id.keyDot}) {
            activity.findViewById(key).performClick();
        }
        // The second dot after 12.5 leaves the value at 12.500.
        assertEquals("12.500", weight.getText().toString());
        activity.findViewById(R.id.keyBackspace).performClick();
        // Backspace takes off the 5 and leaves 12.000, which shows the second dot added nothing to
        // the entry.
        assertEquals("12.000", weight.getText().toString());
        activity.findViewById(R.id.keyClear).performClick();
        assertEquals("0.000", weight.getText().toString());

        activity.findViewById(R.id.key8).performClick();
        // Tare at an entry of 8 takes the gross as the tare, so net is 8 − 8 = 0.
        activity.findViewById(R.id.btnTare).performClick();
        assertEquals("GROSS: 8.000 kg", text(activity, R.id.tvGrossSub));
        assertEquals("TARE: 8.000 kg", text(activity, R.id.tvTareSub));
        assertEquals("NET: 0.000 kg", text(activity, R.id.tvNetSub));
        activity.findViewById(R.id.key9).performClick();
        // The 9 appends to the entry, making gross 89, so net is 89 − 8 = 81.
        assertEquals("NET: 81.000 kg", text(activity, R.id.tvNetSub));
        activity.findViewById(R.id.btnZero).performClick();
        assertEquals("GROSS: 0.000 kg", text(activity, R.id.tvGrossSub));

        activity.findViewById(R.id.btnStabilityToggle).performClick();
        assertEquals("UNSTABLE", text(activity, R.id.badgeStable));
        activity.findViewById(R.id.btnModeToggle).performClick();
        assertEquals("NET", text(activity, R.id.badgeMode));
        activity.findViewById(R.id.btnModeToggle).performClick();
        assertEquals("GROSS", text(activity, R.id.badgeMode));
        // Runs any work the clicks left queued on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
