/*
 * Provides a terminal screen whose theme is chosen from the "dark_theme" preference before its
 * layout is inflated. Editor actions on the input field go to a listener that is given this
 * activity. The input and output text are saved and restored when the activity is recreated. A
 * receiver for "command_execution_complete" broadcasts is registered only between onStart and
 * onStop. Pressing back while a shell task is still running cancels that task and closes the
 * screen.
 */
package com.cytatec.bootshellcommand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytatec.bootshellcommand.b.ShellTask;

public class TerminalActivity extends AppCompatActivity {
    /**
     * Read only in onBackPressed. A non-null task that has not reached FINISHED is cancelled
     * there, with interruption allowed.
     */
    ShellTask runningTask;
    Animation shakeAnimation;
    Context activity;
    ProgressBar progressBar;
    TextView outputView;
    EditText inputView;
    ScrollView scrollView;
    String lastCommand = null;
    /**
     * Created when the activity is constructed, with the activity passed in, so the listener
     * exists before onCreate attaches it.
     */
    TextView.OnEditorActionListener editorListener = new EditorListener(this);
    /**
     * Created when the activity is constructed so that onStart can register it and onStop can
     * unregister the same instance.
     */
    BroadcastReceiver completeReceiver = new CompleteReceiver(this);

    final void scrollToBottom() {
        // Posting with a 10 ms delay runs the scroll later on the UI thread instead of inside the
        // current call.
        scrollView.postDelayed(new ScrollRunnable(this), 10);
    }

    @Override
    public void onBackPressed() {
        if ((runningTask != null) && (runningTask.getStatus() != AsyncTask.Status.FINISHED)) {
            runningTask.cancel(true);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so that the inflated views use it. A
        // missing preference falls back to the light theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false)) {
            setTheme(R.style.AppThemeDark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_terminal);

        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_terminal);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        scrollView = (ScrollView) findViewById(R.id.output_scroll);
        outputView = (TextView) findViewById(R.id.output);
        inputView = (EditText) findViewById(R.id.input);
        inputView.setOnEditorActionListener(editorListener);
        // SRC_ATOP keeps the spinner drawable's alpha and paints its visible pixels white.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(
                Color.parseColor("#ffffff"),
                PorterDuff.Mode.SRC_ATOP);

        progressBar.getIndeterminateDrawable().setColorFilter(cf);
        inputView.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);

        // Restores text only when the activity is recreated. Each key is applied only if it is
        // present, so an absent key leaves the layout's default text.
        if (savedInstanceState != null) {
            String savedInput = savedInstanceState.getString("input");
            String savedOutput = savedInstanceState.getString("output");

            if (savedInput != null) {
                inputView.setText(savedInput);
            }

            if (savedOutput != null) {
                outputView.setText(savedOutput);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it also cancels a running
            // task. The call still falls through to super afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each view is saved only if onCreate has already assigned it.
        if (inputView != null) {
            outState.putString("input", inputView.getText().toString());
        }

        if (outputView != null) {
            outState.putString("output", outputView.getText().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter commandFinishIntentFilter = new IntentFilter("command_execution_complete");
        // This registration is paired with the unregister call in onStop. Keeping the pair
        // balanced matters, because unregistering a receiver that is not registered throws.
        registerReceiver(completeReceiver, commandFinishIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(completeReceiver);
    }
}
