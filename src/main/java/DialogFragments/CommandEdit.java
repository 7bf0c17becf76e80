/*
 * Edits an existing boot or favourite command in a dialog that can't be cancelled, prefilled from
 * the fragment arguments. On Save, the record with the given database id is replaced in the table
 * chosen by the boot flag, the matching list is refreshed through its static relist, and the
 * dialog closes. Blank fields show an alert instead.
 */
package DialogFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.R;

import dbModel.Boot;
import dbModel.Fav;

import fragments.BootCommand;
import fragments.FavCommand;

import util.Dialogs;
import util.Util;

public class CommandEdit extends DialogFragment {

	TextView save,discard;
	EditText command,commandName;
	Context context;
	long id;
	boolean boot = false;
	String COMMAND, COMMAND_NAME;
	
	public CommandEdit(){
		
	}
	public static CommandEdit newInstance(){
		CommandEdit frag = new CommandEdit();
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_edit, container);
		context = getActivity();
		// The caller must attach a Bundle with the keys boot, command, commandName and dbId,
		// because newInstance sets none; a missing key yields false, null or 0.
		boot = getArguments().getBoolean("boot");
		COMMAND = getArguments().getString("command");
		COMMAND_NAME = getArguments().getString("commandName");
		id = getArguments().getLong("dbId");
		save = (TextView) view.findViewById(R.id.edit_command_save);
		discard = (TextView) view.findViewById(R.id.edit_command_discard);
		command = (EditText) view.findViewById(R.id.edit_command);
		commandName = (EditText) view.findViewById(R.id.edit_command_name);
		command.setText(COMMAND);
		commandName.setText(COMMAND_NAME);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String nameValue = commandName.getText().toString();
				String comValue = command.getText().toString();
				if(!nameValue.trim().equals("") && !comValue.trim().equals("")){
							Boot boot2;
							Fav fav;
							// The type can't be changed here: only the boot flag from the
							// arguments decides whether updateBootCustom or updateFavCustom is
							// called.
							if(boot){
								boot2 = new Boot(nameValue, comValue);
								MainActivity.db.updateBootCustom(boot2, id);
								// The toast names the command as it was when the dialog opened,
								// not the edited name.
								Util.toastCust(COMMAND_NAME+" "+context.getString(R.string.update), context);
								BootCommand.relist();
							}
							else {
								fav = new Fav(nameValue, comValue);
								MainActivity.db.updateFavCustom(fav, id);
								Util.toastCust(COMMAND_NAME+" "+ context.getString(R.string.update), context);
								FavCommand.relist();
							}
							getDialog().dismiss();
				}
				else{
					Dialogs.emptyAlert(context);
				}
			}
		});
		discard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
			}
		});
		return view;
	}
}
