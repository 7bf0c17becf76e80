/*
 * Moves the terminal's ScrollView to its very bottom with fullScroll and FOCUS_DOWN, bringing the
 * newest output line into view.
 */
package com.cytatec.bootshellcommand;

import android.view.View;

/** Scrolls the terminal's output to its end. */
class ScrollRunnable implements Runnable {
    private final TerminalActivity activity;

    ScrollRunnable(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
