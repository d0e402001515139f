/*
 * Shows one progress dialog at a time on the top activity, shows long toasts with the application
 * context, and runs tasks on the main thread.
 */
package ru.soltalix.engine.controller;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import kh.hyper.core.Module;

import ru.soltalix.utils.ActivityHolder;

/**
 * The progress dialog, toasts and the main thread.
 */
public class UIHelper extends Module {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        // Closing first keeps at most one dialog open; a second show replaces the first.
        closeProgressDialog();
        // A dialog needs an activity, so it uses the one ActivityHolder holds rather than the
        // module context.
        progressDialog = ProgressDialog.show(Module.of(ActivityHolder.class).getTopActivity(), null, message);
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void post2MainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
