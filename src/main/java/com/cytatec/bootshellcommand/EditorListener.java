/*
 * Runs what the user typed in the terminal. Blank input only shakes the field. Otherwise the
 * command is kept for CompleteReceiver, the field is cleared, the progress bar is shown and a new
 * ShellTask starts. That task's broadcast is what later produces the output.
 */
package com.cytatec.bootshellcommand;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cytatec.bootshellcommand.b.ShellTask;

/**
 * The terminal's editor action: shakes the input when it is empty, else runs the typed command.
 */
class EditorListener implements TextView.OnEditorActionListener {
    private final TerminalActivity activity;

    EditorListener(TerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        String command = activity.inputView.getText().toString();
        // Input of only whitespace counts as blank. Returning true consumes the editor action on
        // both paths.
        if (command.trim().isEmpty()) {
            activity.inputView.startAnimation(activity.shakeAnimation);
            return true;
        }
        // Kept for CompleteReceiver, which shows it above the output.
        activity.lastCommand = command;
        activity.inputView.setText("");
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.runningTask = new ShellTask(activity);
        activity.runningTask.execute(command);
        return true;
    }
}
