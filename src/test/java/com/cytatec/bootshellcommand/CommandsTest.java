/*
 * Exercises every action the Boot commands and Favourite commands tabs offer, by tapping the real
 * UI. That covers adding through the menu dialog and the row dialog's options in order: 0 details,
 * 1 execute, 2 output, 3 edit, 4 delete. Export, backup and restore are covered as well. Most
 * tests repeat the same steps on both tabs, since launchWith fills both lists with the same rows.
 * Commands that must run write into sdcard/ through su, so files there show what actually
 * executed.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import dbModel.Boot;
import dbModel.Fav;
import dbhelper.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 10: the Boot commands and Favourite commands tabs, and the menu's command items. */
public class CommandsTest extends AppTest {
    /**
     * List view ids of the two tabs. Loops over them repeat each check on boot rows and on
     * favourite rows.
     */
    static final int[] TABS = {R.id.bootcom, R.id.favcom};

    /** Stores each name and command pair as a boot command and as a favourite, then starts. */
    MainActivity launchWith(String... namesAndCommands) {
        DatabaseHelper db = new DatabaseHelper(context);
        // Arguments must come in pairs; element i is the name and i + 1 its command.
        for (int i = 0; i < namesAndCommands.length; i += 2) {
            db.createBoot(new Boot(namesAndCommands[i], namesAndCommands[i + 1]));
            db.createFav(new Fav(namesAndCommands[i], namesAndCommands[i + 1]));
        }
        // Rows are stored before launch, so the tabs list them when their fragments first read the
        // database.
        return launch();
    }

    static View dialogFragmentView(MainActivity activity) {
        // Add and edit dialogs are shown through the framework FragmentManager under this tag. The
        // result is null once the dialog is dismissed.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        return fragment == null ? null : fragment.getView();
    }

    static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static int rows(MainActivity activity, int tab) {
        return ((ListView) activity.findViewById(tab)).getAdapter().getCount();
    }

    @Test
    public void addStoresBootOrFavouriteAndRejectsEmptyOrUntypedInput() {
        MainActivity activity = launch();
        clickMenu(activity, R.id.action_add);
        View add = dialogFragmentView(activity);
        type(add, R.id.add_command, "echo hi");
        // The name is still empty, so save shows the empty_entry alert and stores nothing.
        add.findViewById(R.id.add_command_save).performClick();
        assertEquals(context.getString(R.string.empty_entry), message());
        type(add, R.id.add_command_name, "hi");
        // Name and command are filled but no radio button is chosen, so the alert changes to
        // empty_type.
        add.findViewById(R.id.add_command_save).performClick();
        assertEquals(context.getString(R.string.empty_type), message());
        // Neither table received a row from the two rejected saves.
        assertEquals(0, MainActivity.db.getBootCount() + MainActivity.db.getFavCount());

        add.findViewById(R.id.radioBoot).performClick();
        add.findViewById(R.id.add_command_save).performClick();
        idle();
        // A successful save dismisses the dialog, and the boot list shows the name, not the
        // command.
        assertNull(dialogFragmentView(activity));
        assertEquals("echo hi", MainActivity.db.getAllBoots().get(0).getBoot_command());
        assertEquals("hi", ((ListView) activity.findViewById(R.id.bootcom)).getAdapter().getItem(0));

        clickMenu(activity, R.id.action_add);
        add = dialogFragmentView(activity);
        type(add, R.id.add_command_name, "fav");
        type(add, R.id.add_command, "uptime");
        add.findViewById(R.id.radioFavourite).performClick();
        add.findViewById(R.id.add_command_save).performClick();
        idle();
        assertEquals("uptime", MainActivity.db.getAllFavs().get(0).getFav_command());
        assertEquals("fav", ((ListView) activity.findViewById(R.id.favcom)).getAdapter().getItem(0));
        // The favourite save left the boot table with its single row.
        assertEquals(1, MainActivity.db.getBootCount());

        clickMenu(activity, R.id.action_add);
        // Discard closes the dialog without saving anything.
        dialogFragmentView(activity).findViewById(R.id.add_command_discard).performClick();
        idle();
        assertNull(dialogFragmentView(activity));
    }

    @Test
    public void detailsShowNameAndCommand() {
        MainActivity activity = launchWith("kernel", "uname -a");
        for (int tab : TABS) {
            clickRow(activity, tab, 0);
            option(0);
            assertEquals("kernel", shadowOf(dialog()).getTitle().toString());
            assertTrue(message().contains("uname -a"));
        }
    }

    @Test
    public void executeRunsThroughSuAndTellsStderrApart() throws Exception {
        // Row 0 appends to sdcard/ran and succeeds. Row 1 lists a folder that does not exist, so
        // su writes to stderr, which must give the err_exec toast.
        MainActivity activity = launchWith("mark", "echo ran >> sdcard/ran", "fails", "ls /no/such/dir");
        for (int tab : TABS) {
            // Toasts are reset so the wait can only match a toast from this click.
            ShadowToast.reset();
            clickRow(activity, tab, 0);
            option(1);
            waitForToast(context.getString(R.string.executed));
            ShadowToast.reset();
            clickRow(activity, tab, 1);
            option(1);
            waitForToast(context.getString(R.string.err_exec));
        }
        // Two lines, because row 0 ran once in each tab.
        assertEquals("ran\nran\n", read(new File(SDCARD, "ran")));
    }

    @Test
    public void outputNeedsTheProKeyThenShowsStdoutAndStderr() throws Exception {
        // The command also touches sdcard/ran, so the file shows whether it actually ran.
        MainActivity activity = launchWith("both", "echo out; echo err >&2; touch sdcard/ran");
        for (int tab : TABS) {
            clickRow(activity, tab, 0);
            option(2);
            // Without the key, the output option shows an upgrade alert whose positive button
            // carries the probut1 text.
            assertEquals(context.getString(R.string.probut1), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }
        // No file exists, so neither tab ran the command before the key was installed.
        assertFalse(new File(SDCARD, "ran").exists());

        installProKey();
        for (int tab : TABS) {
            clickRow(activity, tab, 0);
            option(2);
            // The dialog's view is a ScrollView only once the output has arrived, so waiting on it
            // waits for su.
            waitFor(() -> shadowOf(dialog()).getView() instanceof ScrollView);
            String shown = texts(shadowOf(dialog()).getView());
            // The shown text must hold the command and both streams. Passing shown as the message
            // prints it if the check fails.
            assertTrue(shown, shown.contains("echo out; echo err >&2") && shown.contains("out\n") && shown.contains("err\n"));
        }
    }

    /**
     * Collects the text of every TextView under view in depth-first order, each followed by a bar.
     * For example, a group holding views with a and b gives a|b|.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void editRewritesOnlyTheChosenRow() {
        MainActivity activity = launchWith("one", "echo 1", "two", "echo 2");
        for (int tab : TABS) {
            // Row 1 is edited so the checks below can show that row 0 was left alone.
            clickRow(activity, tab, 1);
            option(3);
            View edit = dialogFragmentView(activity);
            assertEquals("two", ((EditText) edit.findViewById(R.id.edit_command_name)).getText().toString());
            assertEquals("echo 2", ((EditText) edit.findViewById(R.id.edit_command)).getText().toString());
            // A lone space counts as empty, just like no text.
            type(edit, R.id.edit_command, " ");
            edit.findViewById(R.id.edit_command_save).performClick();
            assertEquals(context.getString(R.string.empty_entry), message());
            type(edit, R.id.edit_command, "echo 22");
            edit.findViewById(R.id.edit_command_save).performClick();
            idle();
        }
        // In both tables row 0 keeps echo 1, and row 1 now holds echo 22.
        assertEquals("echo 1", MainActivity.db.getAllBoots().get(0).getBoot_command());
        assertEquals("echo 22", MainActivity.db.getAllBoots().get(1).getBoot_command());
        assertEquals("echo 1", MainActivity.db.getAllFavs().get(0).getFav_command());
        assertEquals("echo 22", MainActivity.db.getAllFavs().get(1).getFav_command());
    }

    @Test
    public void deleteAfterYesRemovesTheRow() {
        MainActivity activity = launchWith("one", "echo 1", "two", "echo 2");
        for (int tab : TABS) {
            clickRow(activity, tab, 0);
            option(4);
            yes();
            // The list refreshes at once after yes, and row two moves up to position 0.
            assertEquals(1, rows(activity, tab));
            assertEquals("two", ((ListView) activity.findViewById(tab)).getAdapter().getItem(0));
        }
        assertEquals("two", MainActivity.db.getAllBoots().get(0).getBoot_name());
        assertEquals("two", MainActivity.db.getAllFavs().get(0).getFav_name());
    }

    @Test
    public void exportWritesNameAndCommandLines() throws Exception {
        MainActivity activity = launchWith("one", "echo 1", "two", "echo 2");
        String[] files = {"Boot_Commands.txt", "Favourite_Commands.txt"};
        for (int which = 0; which < files.length; which++) {
            clickMenu(activity, R.id.action_export);
            option(which);
            // Each entry is written as a # name line followed by its command. Both files match
            // because both tables hold the same rows.
            assertEquals("# one\necho 1\n# two\necho 2\n", read(new File(SDCARD, "Boot_Shell/Export/" + files[which])));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("sdcard/Boot_Shell/Export/" + files[which]));
        }
    }

    @Test
    public void backupCopiesTheDatabaseAndRestoreCopiesItBack() throws Exception {
        MainActivity activity = launchWith("one", "echo 1");
        clickMenu(activity, R.id.action_restore);
        // Before any backup exists, restore only reports no_backup.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.no_backup)));

        File database = context.getDatabasePath("commandBase");
        File backup = new File(SDCARD, "Boot_Shell/Backup/commandBase");
        clickMenu(activity, R.id.action_backup);
        // The backup must be a byte-for-byte copy of the database file.
        byte[] saved = Files.readAllBytes(database.toPath());
        assertArrayEquals(saved, Files.readAllBytes(backup.toPath()));

        // Adding a row after the backup changes the database, so the restore below must bring back
        // exactly the saved bytes.
        MainActivity.db.createBoot(new Boot("two", "echo 2"));
        clickMenu(activity, R.id.action_restore);
        yes();
        // Restore asks first, then shows a dialog titled restore_complete.
        assertEquals(context.getString(R.string.restore_complete), shadowOf(dialog()).getTitle().toString());
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void backupAndRestoreFollowStorageMountedElsewhere() throws Exception {
        MainActivity activity = launchWith("one", "echo 1");
        // Backup must go to the current external storage, not to a fixed sdcard/ path.
        File storage = mountStorageElsewhere();
        clickMenu(activity, R.id.action_backup);
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("commandBase").toPath()),
                Files.readAllBytes(new File(storage, "Boot_Shell/Backup/commandBase").toPath()));
        clickMenu(activity, R.id.action_restore);
        yes();
        assertEquals(context.getString(R.string.restore_complete), shadowOf(dialog()).getTitle().toString());
    }
}
