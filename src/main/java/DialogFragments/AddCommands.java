/*
 * Collects a name and a shell command in a dialog that back or outside taps can't close, then
 * stores them as a boot entry or a favourite through MainActivity.db and refreshes the matching
 * list through its static relist method. Blank fields, or no chosen type, keep the dialog open and
 * raise an alert. Only a successful store dismisses it.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.R;

import dbModel.Boot;
import dbModel.Fav;

import fragments.BootCommand;
import fragments.FavCommand;

import util.Dialogs;
import util.Util;

public class AddCommands extends DialogFragment {

	TextView save,discard;
	EditText command,commandName;
	Context context;
	RadioGroup saveOption;
	RadioButton boot,favourite;

	public AddCommands(){
		
	}
	public static AddCommands newInstance(){
		AddCommands frag = new AddCommands();
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_add_command, container);
		context = getActivity();
		// requestFeature has to run before the dialog's content is set, which DialogFragment does
		// only after onCreateView returns, so the call belongs here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		save = (TextView) view.findViewById(R.id.add_command_save);
		discard = (TextView) view.findViewById(R.id.add_command_discard);
		command = (EditText) view.findViewById(R.id.add_command);
		commandName = (EditText) view.findViewById(R.id.add_command_name);
		saveOption = (RadioGroup) view.findViewById(R.id.radioGroup1);
		// Starts with neither type selected, so the user must pick one or Save shows the type
		// alert.
		saveOption.clearCheck();
		boot = (RadioButton) view.findViewById(R.id.radioBoot);
		favourite = (RadioButton) view.findViewById(R.id.radioFavourite);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String nameValue = commandName.getText().toString();
				String comValue = command.getText().toString();
				// Blankness is tested on the trimmed text, but the untrimmed values are stored, so
				// a name of " ls " is saved with its spaces.
				if(!nameValue.trim().equals("") && !comValue.trim().equals("")){
					if(boot.isChecked() || favourite.isChecked()){
						Boot boot2;
						Fav fav;
						// Boot is tested first, so the favourite branch runs only when the boot
						// button is unchecked.
						if(boot.isChecked()){
							boot2 = new Boot(nameValue, comValue);
							MainActivity.db.createBoot(boot2);
							Util.toastCust(context.getString(R.string.boot_but_text), context);
							BootCommand.relist();
						}
						else {
							fav = new Fav(nameValue, comValue);
							MainActivity.db.createFav(fav);
							Util.toastCust(context.getString(R.string.fav_but_text), context);
							FavCommand.relist();
						}
						getDialog().dismiss();
					}
					else
						Dialogs.emptyTypeAlert(context);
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
