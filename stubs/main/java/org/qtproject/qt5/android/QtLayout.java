// Stand-in for Qt's Java class of the same name (the Qt host can't be had here): a plain ViewGroup.
package org.qtproject.qt5.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class QtLayout extends ViewGroup
{
    public QtLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }
}
