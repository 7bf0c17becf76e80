/*
 * Creates a new shell script file under Boot_Shell/Scripts on external storage, named from
 * MainActivity.newname, which must be set before this activity starts. The activity and its inner
 * fragment share state through static fields: onCreate fills scriptLoc and activity, while the
 * fragment's onCreateView fills the editor, buttons and context that save and onBackPressed use.
 * Saving writes the whole editor text to the target file and closes the activity only when the
 * write succeeds. Back or the home button asks first, and Discard closes without writing.
 */
package com.cytatec.bootshellcommand;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import util.Util;

public class NewScript extends Activity {

	public static String folder;
	public static String scriptLoc;
	static Activity activity;
	public static Button save;
	public static Button discard;
	public static EditText scriptEditor;
	public static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_script);
		// The fragment is added only on a fresh start; after recreation the framework restores it,
		// and its onCreateView reassigns the static views.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
			}
		File baseDir = Environment.getExternalStorageDirectory();
		// The directory is not created here, so if Boot_Shell/Scripts is absent the
		// FileOutputStream in save throws FileNotFoundException and the user sees the error toast.
		File scriptDir = new File(baseDir.getAbsolutePath()+"/Boot_Shell/Scripts/"+MainActivity.newname);
		scriptLoc = scriptDir.toString();
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(MainActivity.newname);
		actionBar.setSubtitle(R.string.title_activity_new_script);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = this;
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		else if(id==android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Opening the stream truncates any existing file of the same name, so the script replaces it
	 * rather than being appended. Returns false after an error toast when the file can't be opened
	 * or written, and callers then leave the activity open.
	 */
	public static boolean save(){
		File file = new File(scriptLoc);
		String text = scriptEditor.getText().toString();
		FileOutputStream fou = null;
		try {
			fou = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Util.toastCust(context.getString(R.string.err) + " " + e1, context);
			return false;
		}
		// Uses the platform default charset; closing the writer also closes fou, which is closed
		// directly only on the error path.
		OutputStreamWriter osw = new OutputStreamWriter(fou);
		try {
			osw.append(text);
			osw.flush();
			osw.close();
		} catch (IOException e) {
				e.printStackTrace();
				try {
					fou.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				Util.toastCust(context.getString(R.string.err) + " " + e, context);
				return false;
		}
		Util.toastCust(context.getString(R.string.saved),context);
		return true;
	}
	@Override
	public void onBackPressed(){
		final ActionBar actionBar = getActionBar();
		// The bar turns red while the prompt is up; cancelling or answering No restores black and
		// keeps the editor open.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0000")));
		new AlertDialog.Builder(context)
	    .setMessage(context.getString(R.string.savechanges))
	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
				Util.toastCust(context.getString(R.string.savecancel), context);
			}
		})
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			   actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
			   Util.toastCust(context.getString(R.string.savecancel), context);
			}
	    })
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override    
			public void onClick(DialogInterface dialog, int which){
				// Save first, then close once the file is written.
				if (save())
					finish();
			}
		})
		.setIcon(R.drawable.ic_action_discard)
	    .show();
	}
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			context=getActivity();
			View rootView = inflater.inflate(R.layout.fragment_new_script, container, false);
			save = (Button) rootView.findViewById(R.id.save);
			discard = (Button) rootView.findViewById(R.id.discard);
			scriptEditor = (EditText) rootView.findViewById(R.id.editScript);
			// A new script starts with this interpreter line for the device's system shell.
			scriptEditor.append("#!/system/bin/sh\n");
			save.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Save here skips the prompt and closes straight away once the file is written.
					if (save())
						activity.finish();
				}
			});
			discard.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Util.toastCust(context.getString(R.string.discarded),context);
					activity.finish();
				}
			});
			return rootView;
		}
	}
}
