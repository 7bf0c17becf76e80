/*
 * Opens an existing script, located by BootScript.folder and BootScript.sName, in an editable text
 * field and writes it back on request. The fragment's onCreateView sets the shared static fields,
 * loads the file through readScript, and only then attaches a TextWatcher that compares the
 * current text with beforeText to keep scriptChanged current. onBackPressed uses that flag: an
 * unchanged script closes at once, and a changed one gets a save prompt. Save writes the whole
 * text over the file and finishes only on success, while Discard finishes without writing.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import fragments.BootScript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import util.Util;

public class ScriptEditor extends Activity {
	public static String scriptLoc;
	static Activity activity;
	public static Button save;
	public static Button discard;
	public static EditText scriptEditor;
	public static Context context;
	/**
	 * Snapshot of the editor taken right after loading, used as the baseline for change detection.
	 */
	public static String beforeText;
	/**
	 * Static, so it would carry over from an earlier editing session; onCreate resets it to false.
	 */
	static boolean scriptChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_script_editor);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(BootScript.sName);
		actionBar.setSubtitle("Script Editor");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;
		scriptChanged = false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every menu selection is reported as handled; only home does anything, and it goes
		// through the same change check as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
	
	/**
	 * Appends each line plus "\n" to the editor. A file without a trailing newline gains one on
	 * save, e.g. "a\nb" is loaded as "a\nb\n". beforeText ends up holding the loaded text.
	 */
	public static void readScript(){
            try {
            	FileReader fr = new FileReader(scriptLoc);
            	BufferedReader br = new BufferedReader(fr);
            	String s;
            	try {
                	// If reading fails partway, the lines read so far stay in the editor and
                	// become the baseline; if the file can't be opened at all, the editor stays
                	// empty and beforeText is not updated.
                	while((s = br.readLine()) != null) {
                	   scriptEditor.append(s+"\n");
                	}
            	} catch (IOException e1) {
                    	e1.printStackTrace();
            	}         
            	beforeText = scriptEditor.getText().toString();
            	try {
                    	fr.close();
            	} catch (IOException e) {
                    	e.printStackTrace();
            	}
            } catch (FileNotFoundException e) {
                    e.printStackTrace();
            }
	}
	public static boolean save(){
		File file = new File(scriptLoc);
		// Remove the old file only when it can't be overwritten, so a failed open keeps it.
		if (!file.canWrite())
			file.delete();
		String text = scriptEditor.getText().toString();
		FileOutputStream fou = null;
		try {
			// The stream truncates the file, so the saved text fully replaces the old contents; on
			// failure the error toast is shown and returning false keeps the editor open.
			fou = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Util.toastCust(context.getString(R.string.err) + " " + e1, context);
			return false;
		}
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
		// With no edits there is nothing to lose, so the activity closes without a prompt.
		if(scriptChanged == false)
			finish();
		else{
			final ActionBar actionBar = getActionBar();
			// The bar turns red while the prompt is shown; Cancel or No put it back to black and
			// leave both the text and the changed flag as they were.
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
	}
	public static class PlaceholderFragment extends Fragment {
		
		public PlaceholderFragment() {
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			context=getActivity();
			View rootView = inflater.inflate(R.layout.fragment_script_editor, container, false);
			save = (Button) rootView.findViewById(R.id.save);
			discard = (Button) rootView.findViewById(R.id.discard);
			scriptEditor = (EditText) rootView.findViewById(R.id.editScript);
			// scriptLoc must be set before readScript, which opens this path, and BootScript must
			// already hold the folder and name.
			scriptLoc = BootScript.folder+"/"+BootScript.sName;
			readScript();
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
			// Attached after readScript so that loading the file does not count as an edit.
			scriptEditor.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole text is compared on every change, so undoing edits back to the
					// loaded text clears the flag again; typing x and then deleting it leaves
					// scriptChanged false.
					if(scriptEditor.getText().toString().equals(beforeText))
						scriptChanged=false;
					else
					scriptChanged = true;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			return rootView;
		}
	}
}
