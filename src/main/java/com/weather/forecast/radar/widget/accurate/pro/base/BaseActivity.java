/*
 * Base for app activities that pairs setup in onCreate with teardown in onDestroy. onCreate builds
 * a loading dialog and registers the activity with the AdConfig.ActivityTracker and
 * AdConfig.HourlyCache listener lists; onDestroy dismisses both dialogs, clears their references
 * and unregisters from both lists before calling super. Subclasses that override these must call
 * super, or the listener lists keep a destroyed activity. It also hides the soft keyboard when a
 * touch ends outside a focused text field, and it passes each activity result to the attached
 * fragments.
 */
package com.weather.forecast.radar.widget.accurate.pro.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;
import com.weather.forecast.radar.widget.accurate.pro.weather.listeners.error.ErrorListener;
import com.weather.forecast.radar.widget.accurate.pro.weather.listeners.lockscreen.LockScreenEventListener;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements ActivityView, ActivityListener, LockScreenEventListener, ErrorListener {
    private ProgressDialog progressDialog;
    private com.afollestad.materialdialogs.MaterialDialog dialog;


    private void createDialog() {
        dialog = AppUtils.createLoadingDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
        // Each listener added here is removed in onDestroy, keeping the two registrations matched.
        AdConfig.ActivityTracker.addListener(this);
        AdConfig.HourlyCache.addListener(this);
    }

    @Override
    public void showLoading() {

    }


    @Override
    public void hideLoading() {

    }

    public void onAttachedToView() {

    }

    /**
     * Returns the activity itself, so callers holding only the view interface still get a Context.
     */
    public Context asContext() {
        return this;
    }

    // Hides the keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        View currentFocus = getCurrentFocus();
        // Focus is read before dispatch, so the check applies to the EditText focused when the
        // touch arrived, as long as some view still has focus after it. The event is always
        // dispatched and its result returned unchanged.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        if (currentFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();
            int[] screenLocation = new int[2];
            focusedView.getLocationOnScreen(screenLocation);
            // Screen coordinates are moved into the parent's coordinates: for a field with left 20
            // that sits at screen x 120, a touch at raw x 130 gives 30, which lies inside the
            // field.
            float rawX = motionEvent.getRawX() + focusedView.getLeft() - screenLocation[0];
            float rawY = motionEvent.getRawY() + focusedView.getTop() - screenLocation[1];
            // The keyboard hides only when the finger lifts outside the field.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (rawX < focusedView.getLeft() || rawX >= focusedView.getRight() || rawY < focusedView.getTop() || rawY > focusedView.getBottom())) {
                // Uses the window's current focus token; a failure such as no focused view is
                // swallowed, leaving the keyboard as it was.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ignore) {
                }
            }
        }
        return dispatchTouchEvent;
    }

    /**
     * Dismisses only a showing dialog, and any exception from dismiss is ignored so teardown can
     * go on.
     */
    public void dismissDialog() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each non-null fragment gets the result before the superclass handles it.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and cleared before unregistering, and super.onDestroy runs last.
        dismissProgressDialog();
        dismissDialog();
        progressDialog = null;
        dialog = null;
        AdConfig.ActivityTracker.removeListener(this);
        AdConfig.HourlyCache.removeListener(this);
        super.onDestroy();
    }
}
