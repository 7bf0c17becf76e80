/*
 * Copies the commandBase database file through su between the app's database folder and
 * Boot_Shell/Backup on external storage, reporting the outcome with a toast.
 */
package util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CommandBackup {

	public static void backup(Context context) {
		File sd = Environment.getExternalStorageDirectory();
		File bck = new File(sd.getAbsolutePath() + "/Boot_Shell/Backup");
		// Creates the backup folder first so cp has a directory to copy into.
		bck.mkdirs();
		CMDProcessor cmd = new CMDProcessor();
		CMDProcessor.CommandResult result = cmd.su
				.runWaitFor("cp '" + context.getDatabasePath("commandBase") + "' '" + bck + "'");
		// A null stderr from the su call is taken as success.
		if (result.stderr == null) {
			Util.toastCust("Database backed up to sdcard/Boot_Shell/Backup/commandBase",
					context);
		} else {
			Util.toastCust("Error while backing up", context);

		}
	}

	/** Returns whether su copied the backup back; a failure is told here. */
	public static boolean restore(Context context) {
		File bck = new File(Environment.getExternalStorageDirectory(), "Boot_Shell/Backup/commandBase");
		CMDProcessor cmd = new CMDProcessor();
		CMDProcessor.CommandResult result = cmd.su.runWaitFor(
				"cp '" + bck + "' '" + context.getDatabasePath("commandBase").getParent() + "'");
		if (result.stderr != null) {
			Util.toastCust("Error while restoring", context);
		}
		return result.stderr == null;
	}
}
