/*
 * Lists the .sh and .txt files in a Boot_Shell/Scripts folder under external storage. Tapping a
 * file offers four actions: run it as root, run it and show its output, open the script editor, or
 * delete it. All state is static, so the fragment, the dialog callbacks and the background task
 * share the list view, the tapped name in sName, the folder path and the last run's stdout and
 * stderr. A run goes from optionsDialog to startNewAsyncTask to MyAsyncTask. Its doInBackground
 * calls runCommand, and its onPostExecute re-lists the folder and may open the output dialog.
 */
package fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytatec.bootshellcommand.R;
import com.cytatec.bootshellcommand.ScriptEditor;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

import util.CMDProcessor;
import util.Dialogs;
import util.Util;

public class BootScript extends Fragment {
   public static final String ARG_SECTION_NUMBER = "section_number";
   /**
    * Names handed to the list adapter. Row positions index into this array, so it must stay the
    * same array the current adapter was built from.
    */
   private static String[] sFiles;
   private static ArrayAdapter sAdapter;
   public static String sName;
   public static String folder;
   public static ListView sFilelist;
   private static File[] files;
   private static File scriptDir;
   public static ProgressBar sProgress;
   public static TextView sProg_text;
   public static TextView sCom_text;
   public static Button proBut, sRefresh;
   private static Context sContext ;
   /**
    * runCommand writes these on the background thread, and onPostExecute reads them afterwards on
    * the main thread. Each run overwrites them.
    */
   private static String outputs, errors;
   private static boolean out = false;
   /**
    * Only a weak reference is kept, so a task that has been collected reads as not running.
    */
   private static WeakReference<BootScript.MyAsyncTask> asyncTaskWeakRef;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
      sContext = getActivity();
      sFiles = new String[500];
      files = new File[500];
      ViewGroup rootView = (ViewGroup) inflater.inflate(
         R.layout.fragment_bootscript, container, false);
      sProg_text=(TextView)rootView.findViewById(R.id.sProg_text);
      sCom_text = (TextView)rootView.findViewById(R.id.sCom_text);
      sFilelist = (ListView) rootView.findViewById(R.id.filelist);
      sRefresh = (Button) rootView.findViewById(R.id.sReload);
      sProgress=(ProgressBar) rootView.findViewById(R.id.sSpinnerProgress);
      proBut = (Button) rootView.findViewById(R.id.proPlay);
      sRefresh.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            reList();
         }
      });
      proBut.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.k2.bootshellprokey");
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            sContext.startActivity(intent);
         }
      });
      // When the view is recreated while a run is in progress, it shows the busy state and the
      // script name instead of reloading the list. The run's onPostExecute reloads the list later.
      if (isAsyncTaskPendingOrRunning()) {
         proBut.setVisibility(View.GONE);
         Util.sBegin();
         sCom_text.setText(sName);
      } else {
         proBut.setVisibility(View.GONE);
         Util.sEnd();
         sRefresh();
         reList();
      }
      Util.procheck(sContext);
      // When this check fails, the list and reload button are hidden and the message and button
      // take their place, whichever branch ran above.
      if(!Util.procheck(sContext)){
         sFilelist.setVisibility(View.GONE);
         sRefresh.setVisibility(View.GONE);
         sCom_text.setVisibility(View.VISIBLE);
         sCom_text.setText(sContext.getString(R.string.noPro));
         proBut.setVisibility(View.VISIBLE);
      }
      return rootView;
   }

   public static void sRefresh(){
      File baseDir = Environment.getExternalStorageDirectory();
      scriptDir = new File(baseDir.getAbsolutePath() + "/Boot_Shell/Scripts");
      folder = scriptDir.toString();
      System.out.println(folder);
      // mkdirs creates the folder on first use so list() has a directory to read. It returns false
      // without an error when the folder already exists.
      scriptDir.mkdirs();
      files = scriptDir.listFiles();
      sFiles = scriptDir.list(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.endsWith(".sh")||name.endsWith(".txt");
         }
      });
      // list() returns null when the folder cannot be read. An empty folder gives an empty array,
      // so the list shows no rows and this message does not appear.
      if (sFiles == null) {
         sCom_text.setVisibility(View.VISIBLE);
         sCom_text.setText(sContext.getString(R.string.noscript)+":\n \n"+scriptDir);
         sFilelist.setVisibility(View.GONE);
      }else {
         sAdapter = new ArrayAdapter <>(sContext, android.R.layout.simple_list_item_1, sFiles);
      }
      sFilelist.setAdapter(sAdapter);
      sFilelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView <?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the tapped row's position. It matches the index into sFiles because the
            // adapter was built from that array.
            sName = sFiles[arg2];
            optionsDialog();
         }
      });
   }

   private static void optionsDialog(){
      final CharSequence[] items = {sContext.getString(R.string.exec)+" "+sContext.getString(R.string.script), sContext.getString(R.string.output),
         sContext.getString(R.string.scripteditor), sContext.getString(R.string.delete) + " " + sContext.getString(R.string.script)};
      AlertDialog.Builder optionsList = new AlertDialog.Builder(sContext);
      optionsList.setTitle(sName)
         .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // Case numbers follow the order of items above, so reordering the labels means
               // renumbering the cases.
               switch (which) {
                  case 0:
                     CMDProcessor cmd = new CMDProcessor();
                     // Root access is checked on the main thread before any task starts. Without
                     // it, only the root alert is shown.
                     if(cmd.canSU()) {
                        startNewAsyncTask();
                        break;
                     }else{
                        Dialogs.rootAlert(sContext);
                        break;
                     }
                  case 1:
                     // This tells onPostExecute to open the output dialog; it is cleared there
                     // once the run ends, or here when no run starts.
                     out = true;
                     CMDProcessor cmd2 = new CMDProcessor();
                     if(cmd2.canSU()) {
                        startNewAsyncTask();
                        break;
                     }else{
                        out = false;
                        Dialogs.rootAlert(sContext);
                        break;
                     }
                  case 2:
                     editor(sContext);
                     break;
                  case 3:
                     // scriptDir is the folder sRefresh last listed, so sRefresh must have run
                     // before this dialog can open.
                     Dialogs.deleteScript(sContext, sName, scriptDir);
                     break;
                  default:
                     Util.toastCust("wtf",sContext);
               }
            }
         });

      optionsList.setIcon(R.drawable.ic_action_phone);
      optionsList.show();
   }

   public static void reList(){
      // Makes the same Util.sEnd call that ends a run, then lists the folder again.
      Util.sEnd();
      sRefresh();
   }
   private static void startNewAsyncTask() {
      // The task is built with no fragment and works only on the static fields. The weak reference
      // lets isAsyncTaskPendingOrRunning find it, and execute must be called on the main thread.
      MyAsyncTask asyncTask = new MyAsyncTask(null);
      asyncTaskWeakRef = new WeakReference <>(asyncTask);
      asyncTask.execute();
   }
   private boolean isAsyncTaskPendingOrRunning() {
      // True while the task is pending or running. False if no task was started, it was collected,
      // or its status is FINISHED.
      return asyncTaskWeakRef != null &&
         asyncTaskWeakRef.get() != null &&
         !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
   }
   public static void runCommand() {
      CMDProcessor cmd = new CMDProcessor();
      // quote the listed folder's path and the file name so the root shell treats them as a
      // single literal path, wherever its working directory is
      String quotedPath = "'" + (folder + "/" + sName).replace("'", "'\\''") + "'";
      // For a file named it's, this runs sh '<folder>/it'\''s'. The call blocks
      // until the shell returns, so it must only be reached off the main thread, as from
      // doInBackground.
      CMDProcessor.CommandResult result = cmd.su.runWaitFor("sh " + quotedPath);
      errors = result.stderr;
      outputs = result.stdout;
   }
   public static void editor(Context ctx){
      // Only the caller extra is passed; the tapped script's name is not sent to the editor.
      ctx.startActivity(new Intent(ctx, ScriptEditor.class).putExtra("caller","editor"));
   }
   private static class MyAsyncTask extends AsyncTask<Void, Void, Void>{
      private WeakReference <BootScript> fragmentWeakRef;
      private MyAsyncTask(BootScript bootscript) {
         this.fragmentWeakRef = new WeakReference<>(bootscript);
      }
      @Override
      protected void onPreExecute(){
         // onPreExecute runs on the main thread before doInBackground, so the name shown is the
         // script about to run.
         sCom_text.setText(sName);
         Util.sBegin();
      }
      @Override
      protected void onProgressUpdate(Void... unused){

      }
      @Override
      protected Void doInBackground(Void... params) {
         // Runs on a worker thread, where the blocking root shell call in runCommand can wait for
         // the script to finish.
         runCommand();
         return(null);
      }
      @Override
      protected void onPostExecute(Void response) {
         super.onPostExecute(response);
         Util.sEnd();
         // Re-listing after the run picks up any files the script created or removed.
         reList();
         Util.toastCust(sContext.getString(R.string.executed),sContext);
         // Only the output option sets out, so a plain run shows just the toast. Clearing it
         // afterwards keeps the next plain run from opening the dialog.
         if(out){
            Dialogs.output(sContext, sName, outputs, errors, true);
         }
         out = false;
      }
   }
}
