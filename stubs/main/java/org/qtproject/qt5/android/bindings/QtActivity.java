// Stand-in for Qt's Java activity of the same name (the Qt host can't be had here): an Activity
// whose content view is a new QtLayout.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtLayout;

public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(new QtLayout(this));
    }
}
