/*
 * Base class for the Robolectric tests. Before each test it resets the fake device's storage. Its
 * helpers drive the real UI as a user would: launching MainActivity and tapping menu items, list
 * rows, dialog options and buttons, then idling the main looper so posted work runs. waitFor polls
 * with real sleeps because su runs as a real process on a background thread. installProKey fakes
 * the licence key package, and mountStorageElsewhere moves external storage away from sdcard/.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Lays out the device for each test: the working folder (target/device) stands for the device's
 * root and its sdcard/ is external storage; stubs/su is the root shell.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * An empty path made absolute is the working directory, so every path below is relative to
     * where the tests run.
     */
    static final File DEVICE = new File("").getAbsoluteFile();
    static final File SDCARD = new File(DEVICE, "sdcard");
    static final File SCRIPTS = new File(SDCARD, "Boot_Shell/Scripts");
    Context context;

    @Before
    public void setUpDevice() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Wiping sdcard/ first gives each test empty storage; files an earlier test wrote through
        // su would otherwise remain.
        deleteTree(SDCARD.toPath());
        SCRIPTS.mkdirs();
        // Points Environment.getExternalStorageDirectory at the fresh folder.
        // mountStorageElsewhere can redirect it again within a test.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
    }

    /** External storage mounted elsewhere than su's sdcard/, so a path relative to su's folder misses it. */
    static File mountStorageElsewhere() throws IOException {
        File storage = new File(DEVICE, "storage/emulated/0");
        // Cleared first, so each call starts with an empty Scripts folder at the new place.
        deleteTree(storage.toPath());
        new File(storage, "Boot_Shell/Scripts").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order visits children before their parents, so each folder is already
                // empty when it is deleted. Results of delete are ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** The test's own call: a key package signed like the app, so the licence check passes. */
    void installProKey() {
        PackageManager pm = context.getPackageManager();
        // The same array is set on the app's own package info and on the key package, so both
        // report identical signatures.
        Signature[] signatures = {new Signature("c0ffee")};
        shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
        PackageInfo key = new PackageInfo();
        key.packageName = "com.k2.bootshellprokey";
        key.signatures = signatures;
        shadowOf(pm).installPackage(key);
    }

    MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, while su runs in the background. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds with a 25 ms sleep give about five seconds before fail.
        for (int i = 0; i < 200; i++) {
            // Idling first runs any broadcast or onPostExecute that the background work posted,
            // before the condition is checked.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    static void waitForToast(String text) throws InterruptedException {
        // Checked for null first, because no toast may have been shown yet.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
    }

    /** Selects a menu item as the user would, from the activity's own options menu. */
    static MenuItem clickMenu(Activity activity, int id) {
        // The PopupMenu only supplies an empty Menu. onCreateOptionsMenu fills it, so checked
        // states come from the stored preferences, as on screen.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        activity.onOptionsItemSelected(item);
        idle();
        return item;
    }

    static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // performItemClick with no view and id 0 still reaches the list's item-click listener with
        // the given position.
        list.performItemClick(null, position, 0);
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps an option of the latest list dialog. */
    static void option(int index) {
        // clickOnItem picks the entry at this index in the latest alert dialog's item list.
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
