/*
 * Writes the boot or favourite command lists from the database into text files under
 * Boot_Shell/Export on external storage. Both methods replace the shared MainActivity.db with a
 * new DatabaseHelper and read every row. Each row is written as a "# name" line followed by its
 * command line. The file path or the error is then reported in a toast.
 */
package util;

import android.content.Context;
import android.os.Environment;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.R;

import dbModel.Boot;
import dbModel.Fav;

import dbhelper.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class ExportCommands {

	public static void exportFav(Context context) {
		File baseDir = Environment.getExternalStorageDirectory();
		File textDir = new File(baseDir.getAbsolutePath() + "/Boot_Shell/Export");
		System.out.println(textDir);
		// mkdirs creates the Export folder and any missing parent; it does nothing if the folder
		// already exists.
		textDir.mkdirs();
		// Assigns the static helper shared with the rest of the app, so later users of
		// MainActivity.db see this instance.
		MainActivity.db = new DatabaseHelper(context);

		List<Fav> allFavList = MainActivity.db.getAllFavs();
		File file = new File(textDir, "Favourite_Commands.txt");
		FileOutputStream fou = null;

		try {
			// Opening the stream truncates any earlier export; if it cannot be opened, the method
			// shows the error and returns.
			fou = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Util.toastCust(context.getString(R.string.err) + " " + e1, context);
			return;
		}
		OutputStreamWriter osw = new OutputStreamWriter(fou);
		try {
			for (Fav fav : allFavList) {
				String name = fav.getFav_name();
				String command = fav.getFav_command();
				// For a favourite named wifi with command svc wifi enable, the file gets the lines
				// "# wifi" and "svc wifi enable". An empty list leaves the file empty.
				osw.append("# " + name);
				osw.append("\n");
				osw.append(command);
				osw.append("\n");

			}
			Util.toastCust(
					context.getString(R.string.title_section2) + " "
							+ context.getString(R.string.exported)
							+ " sdcard/Boot_Shell/Export/Favourite_Commands.txt",
					context);
			osw.flush();
			osw.close();

		} catch (IOException e) {

			Util.toastCust(context.getString(R.string.err) + " " + e, context);
			e.printStackTrace();
			// On a write error the underlying stream is closed here, since the writer was not.
			try {
				fou.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

	}

	public static void exportBoot(Context context) {
		File baseDir = Environment.getExternalStorageDirectory();
		File textDir = new File(baseDir.getAbsolutePath() + "/Boot_Shell/Export");
		System.out.println(textDir);
		textDir.mkdirs();
		MainActivity.db = new DatabaseHelper(context);

		List<Boot> allBootList = MainActivity.db.getAllBoots();
		File file = new File(textDir, "Boot_Commands.txt");
		FileOutputStream fou = null;

		try {
			fou = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Util.toastCust(context.getString(R.string.err) + " " + e1, context);
			return;
		}
		OutputStreamWriter osw = new OutputStreamWriter(fou);
		try {
			for (Boot boot : allBootList) {
				String name = boot.getBoot_name();
				String command = boot.getBoot_command();
				osw.append("# " + name);
				osw.append("\n");
				osw.append(command);
				osw.append("\n");

			}
			// The success toast follows flush and close, so it only shows if both finished without
			// an exception.
			osw.flush();
			osw.close();
			Util.toastCust(
					context.getString(R.string.title_section1) + " "
							+ context.getString(R.string.exported)
							+ " sdcard/Boot_Shell/Export/Boot_Commands.txt",
					context);

		} catch (IOException e) {
			e.printStackTrace();
			Util.toastCust(context.getString(R.string.err) + " " + e, context);
			try {
				fou.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

	}
}
