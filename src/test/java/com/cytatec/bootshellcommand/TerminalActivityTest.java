/*
 * Robolectric tests that drive TerminalActivity through its input field and check the output view
 * and progress bar. Pressing GO shows the progress bar and runs the command in the background,
 * then appends the command and its output to the log. Back cancels a running command, blank input
 * only shakes the field, and input and log survive recreation.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the terminal, started by an intent. */
public class TerminalActivityTest extends AppTest {
    /**
     * JUnit builds a new test instance per method, so every test gets its own created and resumed
     * activity.
     */
    ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class).setup();

    /**
     * Returns the whole accumulated log, not just this command's output.
     */
    String run(String command) throws InterruptedException {
        TerminalActivity terminal = controller.get();
        terminal.inputView.setText(command);
        terminal.inputView.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The bar must already be visible here, so the command has not finished synchronously.
        assertEquals(View.VISIBLE, terminal.progressBar.getVisibility());
        waitFor(() -> terminal.progressBar.getVisibility() == View.GONE);
        return terminal.outputView.getText().toString();
    }

    @Test
    public void typedCommandsRunThroughSuAndTheirOutputFollows() throws Exception {
        // Each entry is "$ " plus the command, the output lines, then a blank line.
        assertEquals("$ echo one\none\n\n", run("echo one"));
        String both = run("ls /no/such/dir");
        // The error text appears in the log, so error output is captured too.
        assertTrue(both, both.startsWith("$ echo one\none\n\n$ ls /no/such/dir\n") && both.contains("No such file"));
        TerminalActivity terminal = controller.get();
        terminal.inputView.setText("sleep 1");
        terminal.inputView.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Back is pressed while "sleep 1" is still running, so its task is cancelled.
        terminal.onBackPressed();
        assertTrue(terminal.runningTask.isCancelled());
        assertTrue(terminal.isFinishing());
    }

    @Test
    public void emptyCommandShakesAndRunsNothing() {
        TerminalActivity terminal = controller.get();
        // Whitespace-only input counts as empty.
        terminal.inputView.setText("  ");
        terminal.inputView.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertSame(terminal.shakeAnimation, terminal.inputView.getAnimation());
        assertNull(terminal.runningTask);
        assertEquals(View.GONE, terminal.progressBar.getVisibility());
    }

    @Test
    public void inputAndOutputSurviveRecreation() throws Exception {
        run("echo kept");
        controller.get().inputView.setText("pwd");
        controller.recreate();
        // Views are looked up again because recreate replaces the activity.
        assertEquals("pwd", ((EditText) controller.get().findViewById(R.id.input)).getText().toString());
        assertEquals("$ echo kept\nkept\n\n", ((TextView) controller.get().findViewById(R.id.output)).getText().toString());
    }
}
