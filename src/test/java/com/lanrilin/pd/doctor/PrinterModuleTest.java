/*
 * Checks that showPrinter turns the JS map into an intent for PrinterActivity, started from the
 * React context's current activity, with content as a string extra and whiteList as a string array
 * list extra.
 */
package com.lanrilin.pd.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
    @Test
    public void showPrinterStartsTheScreenFromTheCurrentActivity() {
        ReactApplicationContext context = Printers.resumedReactContext();
        PrinterModule module = (PrinterModule) new PrinterPackage().createNativeModules(context).get(0);

        module.showPrinter(JavaOnlyMap.of("content", "Ward 3, bed 12", "whiteList", JavaOnlyArray.of("P1", "P2")));

        // Robolectric records started intents on the activity's shadow. getNextStartedActivity
        // returns null when nothing was started, and getComponent would then throw.
        Intent started = shadowOf(context.getCurrentActivity()).getNextStartedActivity();
        assertEquals(PrinterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ward 3, bed 12", started.getStringExtra("content"));
        assertEquals(Arrays.asList("P1", "P2"), started.getStringArrayListExtra("whiteList"));
    }
}
