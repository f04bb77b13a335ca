/*
 * Base activity that keeps a static reference to the latest created or resumed instance, hides the
 * soft keyboard when a touch is released outside the focused text field, forwards activity results
 * to attached fragments, and turns the back key into a finish guarded by a flag that onStop
 * resets. It also provides empty request and Volley error callbacks, so subclasses override only
 * the ones they handle.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;

import java.util.List;

public class AppBaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {

    private boolean finished = false;
    /**
     * Set in onCreate and onResume, so getInstance returns whichever base activity was most
     * recently created or resumed.
     */
    private static AppBaseActivity instance;

    public Context getActivityContext() {
        return this;
    }

    public static AppBaseActivity getInstance() {
        return instance;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so the check applies when an EditText was focused as the
        // touch arrived and some view still has focus after it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the coordinate frame of the focused view's
            // parent, so it can be compared with getLeft, getRight, getTop and getBottom. Example:
            // a view drawn at screen x 100 with left 20 and right 220, released at raw x 50, gives
            // 50 + 20 - 100 = -30, which is below 20, so the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Any exception while hiding the keyboard is swallowed, so dispatch still returns
                // the superclass result.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }


            }
        }
        return ret;
    }


    /**
     * Finishes at most once until onStop clears the flag. The method is synchronized, so two
     * callers cannot both see the flag unset.
     */
    protected synchronized void finishOnce() {
        if (finished) {
            return;
        }
        finished = true;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null attached fragment gets the result before the superclass call. An
            // exception during forwarding is ignored, so the superclass call still runs.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null, so the superclass restores no saved instance state.
        super.onCreate(null);
        instance = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes through finishOnce and reports the key as unhandled by returning
            // false.
            case KeyEvent.KEYCODE_BACK:
                finishOnce();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finished = false;
    }


    @Override
    public void onRequestResponse(RequestType tag, String response, String searchText) {
    }


    @Override
    public void onRequestError(RequestType tag, int errorType, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
