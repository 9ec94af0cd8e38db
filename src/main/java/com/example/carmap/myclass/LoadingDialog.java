package com.example.carmap.myclass;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog {
    private final Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows a spinner that the user cannot cancel and returns it, for the caller to dismiss.
     */
    public Dialog show() {
        // Each call makes a new dialog. Nothing here keeps it, so the caller must hold the
        // returned one to dismiss it.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
