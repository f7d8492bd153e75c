// Stand-in for the native code behind NativeMethod (the Qt player core, not in this repository): a
// Robolectric shadow, named in robolectric.properties, that prints each call it gets with its
// arguments and keeps them in calls.
package com.si.triplei;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMethod.class)
public class NativeMethodShadow
{
    public static final List<String> calls = new ArrayList<>();

    private static void call(String name, Object... args)
    {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        System.out.println("native: " + line);
        calls.add(line.toString());
    }

    @Implementation
    protected static void onGetToken(String token) { call("onGetToken", token); }

    @Implementation
    protected static void onBack() { call("onBack"); }

    @Implementation
    protected static void onChooseFile(String file) { call("onChooseFile", file); }

    @Implementation
    protected static void onExtractUrl(String url) { call("onExtractUrl", url); }

    @Implementation
    protected static void attachSurface(Object surface) { call("attachSurface", surface); }

    @Implementation
    protected static void detachSurface() { call("detachSurface"); }

    @Implementation
    protected static void changeSurface(int width, int height) { call("changeSurface", width, height); }

    @Implementation
    protected static void onVMDetected() { call("onVMDetected"); }

    @Implementation
    protected static void onNonePhoneDetected() { call("onNonePhoneDetected"); }

    @Implementation
    protected static void onDisplayDetected() { call("onDisplayDetected"); }
}
