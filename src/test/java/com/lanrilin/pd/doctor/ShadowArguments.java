/*
 * Robolectric routes Arguments.createArray to this method in tests that list this class in
 * @Config. The modules' arrays are then JavaOnlyArrays, which toArrayList can read on the JVM.
 */
package com.lanrilin.pd.doctor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.WritableArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for React Native's native half, which the JVM can't load: Arguments.createArray()
 * hands out a Java-only array instead of a native one.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
