package com.example.carmap.myclass;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    /**
     * May be null, since a detached fragment's getContext() returns null.
     */
    private final Context context;
    private final String text;

    public MyToast(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /** A screen that has closed before its reply came has no context, and shows no toast. */
    public void show() {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
