/*
 * Asks for a new script's file name and passes it to NewScript through the static
 * MainActivity.newname field, since the activity is started with a plain Intent that carries no
 * extras. A blank name shows an alert and leaves the dialog open, while any other name launches
 * the editor and dismisses the dialog.
 */
package DialogFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.NewScript;
import com.cytatec.bootshellcommand.R;

import util.Dialogs;

public class AddScript extends DialogFragment {

	TextView save,discard;
	EditText script;
	Context context;
	
	public AddScript(){
		
	}
	public static AddScript newInstance(){
		AddScript frag = new AddScript();
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_add_script, container);
		context = getActivity();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		save = (TextView) view.findViewById(R.id.add_script_save);
		discard = (TextView) view.findViewById(R.id.add_script_discard);
		script = (EditText) view.findViewById(R.id.add_script_name);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String nameValue = script.getText().toString();
				if(nameValue.trim().equals("")){
					Dialogs.emptyScriptAlert(context);
				}
				else{
					// Must be set before startActivity because NewScript reads it in onCreate to
					// build the file path and title; typing "boot" gives "boot.sh", and "boot.sh"
					// would become "boot.sh.sh".
					MainActivity.newname = nameValue+".sh";
					context.startActivity(new Intent(context,NewScript.class));
					getDialog().dismiss();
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
