/*
 * Covers the Scripts tab with real files in Boot_Shell/Scripts. That includes the store link shown
 * without the key, the file list with reload, creating a script from the menu, editing, running
 * through su, showing output and deleting. Row dialog options are 0 execute, 1 output, 2 edit, 3
 * delete. Robolectric does not launch activities the app starts, so started builds the last
 * requested one from its intent and the test keeps driving it.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 15: the Scripts tab, new script, script editor, run and delete. */
public class ScriptsTest extends AppTest {

    static void write(String name, String text) throws IOException {
        // Writes straight into sdcard/Boot_Shell/Scripts without the app. After
        // mountStorageElsewhere the app reads a different folder.
        Files.write(new File(SCRIPTS, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static Set<Object> listed(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.filelist)).getAdapter();
        // A set is used because the order in which a folder lists its files is not fixed.
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i));
        }
        return names;
    }

    /** Starts the activity that the app asked for last. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Taking the next started activity also removes it, so each call consumes one request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    static EditText editor(Activity activity) {
        return activity.findViewById(R.id.editScript);
    }

    @Test
    public void withoutTheKeyTheTabOffersTheStorePage() {
        MainActivity activity = launch();
        View store = activity.findViewById(R.id.proPlay);
        assertEquals(View.VISIBLE, store.getVisibility());
        // Without the key, the file list is hidden and the store link is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.filelist).getVisibility());
        store.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's link must end with the key package's id.
        assertTrue(view.getDataString().endsWith("id=com.k2.bootshellprokey"));
    }

    @Test
    public void withTheKeyTheTabListsShAndTxtFilesAndReloads() throws Exception {
        write("a.sh", "");
        write("b.txt", "");
        write("c.bak", "");
        installProKey();
        MainActivity activity = launch();
        // c.bak is left out; only names ending in .sh or .txt are listed.
        assertEquals(Set.of("a.sh", "b.txt"), listed(activity));
        write("d.sh", "");
        // Reload reads the folder again and picks up d.sh.
        activity.findViewById(R.id.sReload).performClick();
        assertEquals(Set.of("a.sh", "b.txt", "d.sh"), listed(activity));
    }

    @Test
    public void newScriptStartsWithTheShebangAndSaveWritesIt() throws Exception {
        MainActivity activity = launch();
        clickMenu(activity, R.id.action_script);
        View add = CommandsTest.dialogFragmentView(activity);
        // Saving with no name shows the script_name_desc alert.
        add.findViewById(R.id.add_script_save).performClick();
        assertEquals(context.getString(R.string.script_name_desc), shadowOf(dialog()).getMessage().toString());
        CommandsTest.type(add, R.id.add_script_name, "init");
        add.findViewById(R.id.add_script_save).performClick();

        // The entered name becomes init.sh in the Scripts folder.
        NewScript script = started(activity, NewScript.class);
        assertEquals("#!/system/bin/sh\n", editor(script).getText().toString());
        editor(script).append("echo hi\n");
        // Back with unsaved text asks savechanges, and the save button then writes the file and
        // closes.
        script.onBackPressed();
        assertEquals(context.getString(R.string.savechanges), shadowOf(dialog()).getMessage().toString());
        script.findViewById(R.id.save).performClick();
        assertTrue(script.isFinishing());
        assertEquals("#!/system/bin/sh\necho hi\n", read(new File(SCRIPTS, "init.sh")));

        clickMenu(activity, R.id.action_script);
        CommandsTest.type(CommandsTest.dialogFragmentView(activity), R.id.add_script_name, "other");
        CommandsTest.dialogFragmentView(activity).findViewById(R.id.add_script_save).performClick();
        NewScript discarded = started(activity, NewScript.class);
        discarded.findViewById(R.id.discard).performClick();
        assertTrue(discarded.isFinishing());
        // Discard closes without creating other.sh.
        assertFalse(new File(SCRIPTS, "other.sh").exists());
    }

    @Test
    public void editorLoadsTheFileAsksOnlyAfterAnEditAndSavesIt() throws Exception {
        write("x.sh", "echo a\n");
        installProKey();
        MainActivity activity = launch();
        clickRow(activity, R.id.filelist, 0);
        option(2);
        ScriptEditor unchanged = started(activity, ScriptEditor.class);
        assertEquals("echo a\n", editor(unchanged).getText().toString());
        android.app.AlertDialog before = dialog();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        // The latest dialog is still the one from before, so leaving an untouched editor asked
        // nothing.
        assertSame(before, dialog());

        // The row dialog is still the latest one, so option 2 can be tapped again without a new
        // row click.
        option(2);
        ScriptEditor edited = started(activity, ScriptEditor.class);
        editor(edited).append("echo b\n");
        edited.onBackPressed();
        assertEquals(context.getString(R.string.savechanges), shadowOf(dialog()).getMessage().toString());
        // Yes in the savechanges alert saves the file and closes the editor.
        yes();
        assertTrue(edited.isFinishing());
        assertEquals("echo a\necho b\n", read(new File(SCRIPTS, "x.sh")));
    }

    @Test
    public void executeAndOutputRunTheScriptThroughSu() throws Exception {
        // The script writes one line to each stream and one to a mark file.
        write("run.sh", "echo out; echo err >&2; echo ran >> sdcard/ran\n");
        installProKey();
        MainActivity activity = launch();
        clickRow(activity, R.id.filelist, 0);
        // Execute only runs the script and toasts; it shows no output.
        option(0);
        waitForToast(context.getString(R.string.executed));
        assertEquals("ran\n", read(new File(SDCARD, "ran")));

        clickRow(activity, R.id.filelist, 0);
        option(1);
        // The wait ends when output arrives. The shown text must name the script and hold both
        // streams.
        waitFor(() -> shadowOf(dialog()).getView() instanceof ScrollView);
        String shown = CommandsTest.texts(shadowOf(dialog()).getView());
        assertTrue(shown, shown.contains("run.sh") && shown.contains("out\n") && shown.contains("err\n"));
    }

    @Test
    public void deleteAfterYesRemovesTheFileAndRelists() throws Exception {
        write("a.sh", "");
        write("b.sh", "");
        installProKey();
        MainActivity activity = launch();
        // The first row is read back, since the listing order is not fixed.
        Object first = ((ListView) activity.findViewById(R.id.filelist)).getAdapter().getItem(0);
        clickRow(activity, R.id.filelist, 0);
        option(3);
        yes();
        assertFalse(new File(SCRIPTS, first.toString()).exists());
        assertEquals(1, listed(activity).size());
        assertFalse(listed(activity).contains(first));
    }

    @Test
    public void scriptsRunFromStorageMountedElsewhere() throws Exception {
        File storage = mountStorageElsewhere();
        // The script exists only in the moved storage, so seeing its output shows the app read the
        // current storage location.
        Files.write(new File(storage, "Boot_Shell/Scripts/moved.sh").toPath(), "echo moved\n".getBytes(StandardCharsets.UTF_8));
        installProKey();
        MainActivity activity = launch();
        clickRow(activity, R.id.filelist, 0);
        option(1);
        waitFor(() -> shadowOf(dialog()).getView() instanceof ScrollView);
        String shown = CommandsTest.texts(shadowOf(dialog()).getView());
        assertTrue(shown, shown.contains("moved\n"));
    }

    @Test
    public void savingIntoAFolderThatIsGoneKeepsBothEditorsOpenWithTheText() throws Exception {
        write("x.sh", "echo a\n");
        installProKey();
        MainActivity activity = launch();
        clickRow(activity, R.id.filelist, 0);
        option(2);
        ScriptEditor edited = started(activity, ScriptEditor.class);
        clickMenu(activity, R.id.action_script);
        CommandsTest.type(CommandsTest.dialogFragmentView(activity), R.id.add_script_name, "init");
        CommandsTest.dialogFragmentView(activity).findViewById(R.id.add_script_save).performClick();
        NewScript created = started(activity, NewScript.class);
        // Removing the Scripts folder after both editors are open makes every later save fail.
        deleteTree(SCRIPTS.toPath());

        created.findViewById(R.id.save).performClick();
        // The failed save keeps the screen open and toasts err followed by the
        // FileNotFoundException.
        assertFalse(created.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.err) + " java.io.FileNotFoundException"));
        editor(edited).append("echo b\n");
        edited.findViewById(R.id.save).performClick();
        assertFalse(edited.isFinishing());
        // Back, then yes, tries to save again. It fails, so the editor stays open with the edited
        // text intact.
        edited.onBackPressed();
        yes();
        assertFalse(edited.isFinishing());
        assertEquals("echo a\necho b\n", editor(edited).getText().toString());
    }
}
