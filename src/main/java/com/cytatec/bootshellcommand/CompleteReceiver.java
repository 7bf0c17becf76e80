/*
 * Shows a finished terminal command. When ShellTask's completion broadcast arrives, it echoes the
 * command line that EditorListener kept, prints the output under it, hides the progress bar and
 * scrolls to the end.
 */
package com.cytatec.bootshellcommand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Takes the "command_execution_complete" broadcast of ShellTask: appends the command and its
 * output to the terminal and scrolls down to them.
 */
class CompleteReceiver extends BroadcastReceiver {
    private final TerminalActivity activity;

    CompleteReceiver(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra returns null when the extra is absent, and concatenation would print that
        // as null. ShellTask always puts a string here, which is empty when the command wrote
        // nothing.
        activity.outputView.append("$ " + activity.lastCommand + "\n" + intent.getStringExtra("output") + "\n");
        activity.progressBar.setVisibility(View.GONE);
        activity.scrollToBottom();
    }
}
