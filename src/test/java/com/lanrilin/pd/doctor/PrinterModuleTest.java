package com.lanrilin.pd.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {
    @Test
    public void showPrinterStartsTheScreenFromTheCurrentActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(host);
        PrinterModule module = (PrinterModule) new PrinterPackage().createNativeModules(context).get(0);

        module.showPrinter(JavaOnlyMap.of("content", "Ward 3, bed 12", "whiteList", JavaOnlyArray.of("P1", "P2")));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PrinterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Ward 3, bed 12", started.getStringExtra("content"));
        assertEquals(Arrays.asList("P1", "P2"), started.getStringArrayListExtra("whiteList"));
    }
}
