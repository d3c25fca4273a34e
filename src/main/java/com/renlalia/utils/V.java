/*
 * Finds a view by id in an activity or parent view, casting unchecked to the caller's type, so
 * mismatches fail at assignment.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.view.View;

public class V {
    @SuppressWarnings("unchecked")
    public static <T extends View> T f(Activity context, int viewId) {
        return (T) context.findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }
}
