/*
 * Declares the JNI entry points into native code; PlayerActivity calls each one only after
 * setNativeMethodInited has set its gate flag.
 */
package com.si.triplei;

public class NativeMethod
{
    public static native void onGetToken(String token);
    public static native void onBack();
    public static native void onChooseFile(String file);
    public static native void onExtractUrl(String url);
    public static native void attachSurface(Object surface);
    public static native void detachSurface();
    public static native void changeSurface(int width, int height);

    public static native void onVMDetected();
    public static native void onNonePhoneDetected();
    public static native void onDisplayDetected();
}
