/*
 * Handles a view click only once while it is in progress: the first click sets a flag, disables
 * the view and calls onOneClick, and any later clicks are dropped while the flag is set. With
 * autoReset true (the default), the flag clears and the view is re-enabled once onOneClick ends.
 * With autoReset false, the caller must call reset before another click is accepted.
 */
package dev.ralvilin.common.listeners;

import android.view.View;

public abstract class OnOneClickListener implements View.OnClickListener {

    private View view;
    private boolean isViewClicked = false;
    private boolean autoReset = true;

    public OnOneClickListener() {

    }

    public OnOneClickListener(boolean autoReset) {
        this.autoReset = autoReset;
    }

    @Override
    public final void onClick(View v) {
        if (!isViewClicked) {
            try {
                isViewClicked = true;
                this.view = v;
                disableView();
                onOneClick(v);
            } catch (Exception e) {
                e.printStackTrace();
                new Exception(e);
            } finally {
                // The finally block runs even when onOneClick throws, so an auto-reset view is
                // never left disabled.
                if (autoReset)  reset();
            }
        }
    }

    public abstract void onOneClick(View v);

    public void reset() {
        isViewClicked = false;
        enableView();
    }

    public void disableView() {
        if (view != null) {
            view.setEnabled(false);
            view.setClickable(false);
            view.setFocusable(false);
        }
    }

    public void enableView() {
        if (view != null) {
            view.setEnabled(true);
            view.setClickable(true);
            view.setFocusable(true);
        }
    }
}
