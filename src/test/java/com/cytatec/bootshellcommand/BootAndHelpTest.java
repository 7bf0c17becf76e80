/*
 * Checks the two boot settings in the menu, the whole boot path from BOOT_COMPLETED through
 * BootCommandExecutionService, and the help screen. The boot helper stores one command and one
 * script, each appending a word to sdcard/marks through su. The file's content therefore shows
 * exactly which of them ran and in what order, and the notifications show what the service
 * counted.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;

import dbModel.Boot;
import dbhelper.DatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import service.BootCommandExecutionService;

/** Jobs 16 and 17: Help, and the settings that the boot receiver's service runs by. */
public class BootAndHelpTest extends AppTest {

    @Test
    public void settingsItemsStoreWhatRunsAtBoot() {
        MainActivity activity = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences start empty for each test, so the first tap turns the boot item on while the
        // script flag stays off.
        assertTrue(clickMenu(activity, R.id.action_boot_check).isChecked());
        assertTrue(prefs.getBoolean("bootCheck", false));
        assertFalse(prefs.getBoolean("scriptCheck", false));
        // The menu shows what is stored, so a second tap turns it off.
        assertFalse(clickMenu(activity, R.id.action_boot_check).isChecked());
        assertFalse(prefs.getBoolean("bootCheck", true));
        assertTrue(clickMenu(activity, R.id.action_script_check).isChecked());
        assertTrue(prefs.getBoolean("scriptCheck", false));
    }

    /** Sends BOOT_COMPLETED, which the manifest's receiver takes, and runs the service it starts. */
    List<Notification> boot(boolean bootCheck, boolean scriptCheck) throws Exception {
        // The relative path is resolved from su's working folder, which the test layout makes the
        // device root, so the line lands in SDCARD's marks file.
        new DatabaseHelper(context).createBoot(new Boot("mark", "echo command >> sdcard/marks"));
        // Written under the current external storage, so after mountStorageElsewhere the script
        // sits in the moved folder, not in sdcard/.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Boot_Shell/Scripts/s.sh").toPath(), "echo script >> sdcard/marks\n".getBytes(StandardCharsets.UTF_8));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("bootCheck", bootCheck).putBoolean("scriptCheck", scriptCheck).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the receiver declared in the manifest, which records a
        // startService call instead of really starting anything.
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BootCommandExecutionService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the recorded intent and handles it on this thread, so all su
        // work is done when this line returns.
        Robolectric.buildIntentService(BootCommandExecutionService.class, started).create().handleIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getAllNotifications();
    }

    static String marks() throws Exception {
        File marks = new File(SDCARD, "marks");
        return marks.exists() ? read(marks) : "";
    }

    @Test
    public void bootRunsCommandsAndScriptsAndNotifiesBothCounts() throws Exception {
        installProKey();
        List<Notification> posted = boot(true, true);
        // The command's line comes first, then the script's, each adding one line.
        assertEquals("command\nscript\n", marks());
        assertEquals(1, posted.size());
        // Both counts are 1 because exactly one command and one script were stored.
        assertEquals("1 boot commands and 1 scripts executed", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void bootRunsScriptsFromStorageMountedElsewhere() throws Exception {
        installProKey();
        mountStorageElsewhere();
        boot(false, true);
        // Only scripts are enabled. The script is found in the moved storage and still writes into
        // sdcard/marks through su's working folder.
        assertEquals("script\n", marks());
    }

    @Test
    public void bootWithSettingsOffRunsNothingAndPostsNothing() throws Exception {
        installProKey();
        assertEquals(0, boot(false, false).size());
        assertEquals("", marks());
    }

    @Test
    public void bootWithoutTheKeyRunsNoScripts() throws Exception {
        // No key is installed, so the command runs but the script does not, and the notification
        // text leaves out the script count.
        List<Notification> posted = boot(true, true);
        assertEquals("command\n", marks());
        assertEquals("1 boot commands executed", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void helpShowsTheShippedPageAndUpGoesToMainActivity() throws Exception {
        MainActivity activity = launch();
        clickMenu(activity, R.id.action_help);
        HelpActivity help = ScriptsTest.started(activity, HelpActivity.class);
        WebView page = help.findViewById(R.id.helpView);
        assertEquals("file:///android_asset/help/Help.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset shows that Help.html really ships in the app, not only that its URL
        // was loaded.
        context.getAssets().open("help/Help.html").close();
        // Up navigates to the parent the manifest declares (Robolectric does not carry out the move).
        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(help).getComponent().getClassName());
    }
}
