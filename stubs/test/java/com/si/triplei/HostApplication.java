// Stand-in for the one step of the Android host that Robolectric leaves out: a device runs the
// manifest's FirebaseInitProvider, which initializes FirebaseApp, and Robolectric installs no
// providers. Named by robolectric.properties.
package com.si.triplei;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class HostApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // FirebaseApp's instances are static and outlive one test.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
    }
}
