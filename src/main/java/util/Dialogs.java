/*
 * Builds the app's AlertDialogs as static helpers, each drawing its strings and icons from the
 * given Context. Plain notices (empty input, no root, details, restore done) only close
 * themselves. The others act on a choice: export hands the chosen list to ExportCommands,
 * restoreAlert calls CommandBackup.restore, and deleteAlert removes a row through the shared
 * MainActivity.db. deleteScript removes a script file, and both delete dialogs then refresh the
 * matching fragment list. output shows a command's text, output and errors in a scrollable view.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.R;

import fragments.BootCommand;
import fragments.BootScript;
import fragments.FavCommand;

import java.io.File;

public class Dialogs {

	/**
	 * Shown when a script is saved without a name; OK only cancels the dialog.
	 */
	public static void emptyScriptAlert(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.empty))
				.setMessage(context.getString(R.string.script_name_desc))
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_action_error).show();
	}

	/**
	 * Shown for an empty entry; like the other notices it changes no state.
	 */
	public static void emptyAlert(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.empty))
				.setMessage(context.getString(R.string.empty_entry))
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_action_error).show();
	}

	/**
	 * Shown when no type has been given; OK only cancels.
	 */
	public static void emptyTypeAlert(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.empty))
				.setMessage(context.getString(R.string.empty_type))
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						}).setIcon(R.drawable.ic_action_error).show();
	}

	public static void export(final Context context) {
		// Item order fixes the meaning of which: position 0 exports boot commands, position 1
		// favourites.
		CharSequence sections[] = new CharSequence[] {
				context.getString(R.string.title_section1),
				context.getString(R.string.title_section2) };

		AlertDialog.Builder optionsList = new AlertDialog.Builder(context);
		optionsList.setTitle("Export").setItems(sections,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any other value does nothing, since the list only has two items.
						if (which == 0)
							ExportCommands.exportBoot(context);
						if (which == 1)
							ExportCommands.exportFav(context);
					}
				});
		optionsList.setIcon(R.drawable.ic_action_phone);
		optionsList.show();

	}
	/**
	 * Shown only after CommandBackup.restore reports success.
	 */
	public static void restoreConfirmation(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.restore_complete))
				.setMessage(context.getString(R.string.restore_re))
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						}).setIcon(R.drawable.ic_action_import_export).show();
	}
	public static void restoreAlert(final Context context) {
		File sd = Environment.getExternalStorageDirectory();
		File bck = new File(sd.getAbsolutePath()
				+ "/Boot_Shell/Backup/commandBase");
		// The prompt appears only if a backup file is present; otherwise a toast says there is
		// none and nothing is copied.
		if (bck.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.restore))
					.setMessage(context.getString(R.string.restore_msg))
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// On failure restore has already shown its own error toast, so
									// nothing more is shown here.
									if (CommandBackup.restore(context))
										restoreConfirmation(context);
									
								}
							}).setIcon(R.drawable.ic_action_warning).show();
		} else
			Util.toastCust(context.getString(R.string.no_backup), context);
	}

	/**
	 * The script flag picks the first label, script or command; the three text blocks keep the
	 * order command, output, errors.
	 */
	public static void output(Context context, String commands, String outputs,
			String errors, boolean script) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// The layout is wrapped in a ScrollView so long output can scroll inside the dialog.
		ScrollView sv = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Dark background behind the white labels; the value views keep their default text colour.
		layout.setBackgroundColor(Color.parseColor("#111111"));

		TextView commandLabel = new TextView(context);
		if (script)
			commandLabel.setText("\n" + context.getString(R.string.script)
					+ ":");
		else
			commandLabel.setText("\n" + context.getString(R.string.com) + ":");

		commandLabel.setTextColor(Color.WHITE);
		commandLabel.setTextSize(20);
		layout.addView(commandLabel);

		TextView commandView = new TextView(context);
		commandView.setText(commands + "\n \n");
		// Selectable text lets the user copy the command, output and errors.
		commandView.setTextIsSelectable(true);
		layout.addView(commandView);

		TextView outputLabel = new TextView(context);
		outputLabel.setText("\n" + context.getString(R.string.out) + ":");

		outputLabel.setTextColor(Color.WHITE);
		outputLabel.setTextSize(20);
		layout.addView(outputLabel);

		TextView outputView = new TextView(context);
		outputView.setText(outputs + "\n \n");
		outputView.setTextIsSelectable(true);
		layout.addView(outputView);

		TextView errorLabel = new TextView(context);
		errorLabel.setText("\n" + context.getString(R.string.err) + ":");

		errorLabel.setTextColor(Color.WHITE);
		errorLabel.setTextSize(20);
		layout.addView(errorLabel);

		TextView errorView = new TextView(context);
		errorView.setText(errors + "\n \n");
		errorView.setTextIsSelectable(true);
		layout.addView(errorView);

		sv.addView(layout);
		alert.setView(sv);
		alert.show();
	}

	/**
	 * Shown when root is not available; OK only cancels.
	 */
	public static void rootAlert(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.no_root))
				.setMessage(context.getString(R.string.no_root_exp))
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_action_root).show();
	}

	/**
	 * Shows name as the title and message as the body, with an OK button that cancels.
	 */
	public static void detailAlert(Context context, String name, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(name)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(R.drawable.ic_action_dock).show();
	}

	/**
	 * The boot flag selects the table: true deletes from boot commands, false from favourites; id
	 * is the row id passed to the delete call.
	 */
	public static void deleteAlert(final Context context, final String name,
			final long id, final boolean boot) {
		AlertDialog.Builder builder_1 = new AlertDialog.Builder(context);
		builder_1.setTitle(context.getString(R.string.delete) + " " + name)
				.setMessage(context.getString(R.string.confirm))
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// After deleting, relist on the matching fragment reloads its list
								// so the removed row disappears.
								if (boot) {
									MainActivity.db.deleteBoot(id);
									Util.toastCust(
											name
													+ " "
													+ context
															.getString(R.string.deleted),
											context);
									BootCommand.relist();
								} else {
									MainActivity.db.deleteFav(id);

									Util.toastCust(
											name
													+ " "
													+ context
															.getString(R.string.deleted),
											context);
									FavCommand.relist();
								}

							}
						}).setIcon(R.drawable.ic_action_discard).show();

	}
	/**
	 * sName is a file name inside scriptDir; the path is joined from both with the platform
	 * separator.
	 */
	public static void deleteScript(final Context sContext, final String sName,final File scriptDir){
		AlertDialog.Builder builder_1 = new AlertDialog.Builder(sContext);
		builder_1.setTitle(sContext.getString(R.string.delete) + " " + sName)
				.setMessage(sContext.getString(R.string.confirm))
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(scriptDir + File.separator
										+ sName);
								// File.delete returns false instead of throwing, so a failure is
								// reported by a toast.
								boolean deleted = file.delete();
								if (deleted)
									Util.toastCust(
											sName
													+ " "
													+ sContext
															.getString(R.string.deleted),
											sContext);
								else
									Util.toastCust(
											sContext
													.getString(R.string.delete_error),
											sContext);
								// The list is reloaded whether or not the delete succeeded.
								BootScript.reList();

							}
						}).setIcon(R.drawable.ic_action_discard).show();

	}

}
