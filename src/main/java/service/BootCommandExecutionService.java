/*
 * Runs the saved boot commands and, when the pro key check passes, the shell scripts in the
 * Boot_Shell/Scripts folder on external storage, both through su and on the IntentService worker
 * thread. Each run step sets its count and raises the commands or script flag. After both steps
 * those flags pick one of three notification texts. The database helper opened at the start is
 * closed last.
 */
package service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cytatec.bootshellcommand.R;

import dbModel.Boot;

import dbhelper.DatabaseHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import util.CMDProcessor;

public class BootCommandExecutionService extends IntentService {

	/**
	 * Set to true by commandExecute and scriptExecute once at least one item has run; together
	 * they choose notificationMode.
	 */
	boolean commands = false, script = false;
	/**
	 * notificationMode stays 0 when nothing ran, so no notification is sent.
	 */
	int notificationMode = 0, commandCount = 0, scriptCount = 0;
	Context context;
	DatabaseHelper db;
	CMDProcessor cmd;
	String notificationText = null;

	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	public BootCommandExecutionService() {
		super("BootCommandExecutionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		context = getApplicationContext();
		cmd = new CMDProcessor();
		db = new DatabaseHelper(context);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean bootExec = prefs.getBoolean("bootCheck", false);
		boolean scriptExec = prefs.getBoolean("scriptCheck", false);

		// The && short-circuits, so canSU is only asked when boot execution is switched on in
		// preferences and the database holds at least one command.
		if (bootExec && db.getBootCount() > 0 && cmd.canSU()) {
			commandExecute();
		}
		if (proCheck(context) && scriptExec && cmd.canSU()) {
			scriptExecute();
		}

		// Mode 1 means only scripts ran, 2 only commands, 3 both. For example, 3 commands and 2
		// scripts give mode 3 and the text "3 <notifyboth> 2 <notifyscr>".
		if (!commands && script) {
			notificationMode = 1;
		}

		if (commands && !script) {
			notificationMode = 2;
		}

		if (commands && script) {
			notificationMode = 3;
		}

		switch (notificationMode) {
		case 1:
			notificationText = scriptCount + " "
					+ context.getString(R.string.notifyscr);
			sendNotification(notificationText);
			break;
		case 2:
			notificationText = commandCount + " "
					+ context.getString(R.string.notifycom);
			sendNotification(notificationText);
			break;
		case 3:
			notificationText = commandCount + " "
					+ context.getString(R.string.notifyboth) + " " + scriptCount
					+ " " + context.getString(R.string.notifyscr);
			sendNotification(notificationText);
			break;
		}
		// Closed only after both steps, because commandExecute reads from db.
		db.closeDB();

	}

	public static boolean proCheck(Context context) {

		PackageManager pm = context.getPackageManager();
		int sig = pm.checkSignatures("com.cytatec.bootshellcommand",
				"com.k2.bootshellprokey");
	    return sig == PackageManager.SIGNATURE_MATCH;

	}

	/**
	 * Reuses NOTIFICATION_ID, so a later call replaces the earlier notification instead of adding
	 * another; auto-cancel removes it when tapped.
	 */
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_notify)
				.setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	/**
	 * For executing commands from database
	 */
	public void commandExecute() {
		// The count is kept in the field so the notification text can report it.
		commandCount = db.getBootCount();

		CMDProcessor cmd = new CMDProcessor();
		if (commandCount > 0) {
			List<Boot> allBootList = db.getAllBoots();
			for (Boot boot : allBootList) {
				String command = boot.getBoot_command();
				// runWaitFor blocks until each command finishes, so commands run one after another
				// in the order getAllBoots returns them.
				cmd.su.runWaitFor(command);
				commands = true;

			}
		}
	}

	/**
	 * For execution of user defined scripts
	 */
	public void scriptExecute() {

		File baseDir = Environment.getExternalStorageDirectory();
		File scriptDir = new File(baseDir.getAbsolutePath() + "/Boot_Shell/Scripts");
		CMDProcessor cmd = new CMDProcessor();
		// Only names ending in .sh or .txt are kept; the order File.list returns is not guaranteed
		// to be sorted.
		String[] sFiles = scriptDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".sh") || name.endsWith(".txt");
			}
		});
		// list() returns null when the script directory does not exist
		scriptCount = sFiles == null ? 0 : sFiles.length;

		if (scriptCount > 0) {
			for (int i = 0; i < sFiles.length; i++) {
				// Each script is passed as an argument to sh rather than executed directly, so the
				// file needs no execute bit.
				cmd.su.runWaitFor("sh " + shellQuote(scriptDir + "/" + sFiles[i]));
				script = true;
			}
		}
	}

	/**
	 * Wraps arg in single quotes for the shell, turning each ' into '\'' so it closes the quote,
	 * adds an escaped quote and reopens it; for example a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

}
