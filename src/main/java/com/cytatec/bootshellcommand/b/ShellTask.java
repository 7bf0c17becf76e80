/*
 * Runs one terminal command as root on a background thread through CMDProcessor and joins its two
 * output streams. The text goes back by broadcast, so the task never touches a view.
 */
package com.cytatec.bootshellcommand.b;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import util.CMDProcessor;

/**
 * Runs one terminal command through su off the UI thread, then sends its output (stdout, then
 * stderr) in the broadcast "command_execution_complete".
 */
public class ShellTask extends AsyncTask<String, Void, String> {
    private final Context context;

    public ShellTask(Context context) {
        // Keeps the application context, so a running task holds no reference to the activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... commands) {
        // Only commands[0] is run; any further arguments are ignored.
        CMDProcessor.CommandResult result = new CMDProcessor().su.runWaitFor(commands[0]);
        // A null stream becomes empty, so a silent command sends an empty string, never null.
        // Stdout comes first, e.g. out\n then err\n.
        return (result.stdout == null ? "" : result.stdout) + (result.stderr == null ? "" : result.stderr);
    }

    @Override
    protected void onPostExecute(String output) {
        context.sendBroadcast(new Intent("command_execution_complete").putExtra("output", output));
    }
}
