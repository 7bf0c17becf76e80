package util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CommandBackup {

	public static void backup(Context context) {
		File sd = Environment.getExternalStorageDirectory();
		File bck = new File(sd.getAbsolutePath() + "/Boot_Shell/Backup");
		bck.mkdirs();
		CMDProcessor cmd = new CMDProcessor();
		CMDProcessor.CommandResult result = cmd.su
				.runWaitFor("cp data/data/com.cytatec.bootshellcommand/databases/commandBase sdcard/Boot_Shell/Backup");
		if (result.stderr == null) {
			Util.toastCust("Database backed up to sdcard/Boot_Shell/Backup/commandBase",
					context);
		} else {
			Util.toastCust("Error while backing up", context);

		}
	}

	public static void restore(Context context) {
		CMDProcessor cmd = new CMDProcessor();
		cmd.su.runWaitFor("cp sdcard/Boot_Shell/Backup/commandBase data/data/com.cytatec.bootshellcommand/databases");

	}
}
