/*
 * Shows the favorite commands saved in the database held by MainActivity. Tapping one offers
 * details, a root run, a run with output, an edit dialog or deletion. Three static lists hold each
 * favorite's name, id and command at the same index, so one row position picks all three. A run
 * goes through MyAsyncTask: doInBackground hands the raw command to the root shell, and
 * onPostExecute rebuilds the list, shows a toast based on stderr and may open the output dialog.
 * Use relist to rebuild the list so that rows are not added twice.
 */
package fragments;

import DialogFragments.CommandEdit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytatec.bootshellcommand.MainActivity;
import com.cytatec.bootshellcommand.R;

import dbModel.Fav;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.CMDProcessor;
import util.Dialogs;
import util.Util;

public class FavCommand extends Fragment {
   public static final String ARG_SECTION_NUMBER = "section_number";
   public static ListView fComlist;
   public static TextView fProg_text;
   public static TextView fCom_text;
   public static ProgressBar fProgress;
   private static String errors, outputs, commands;
   private static Context fcontext;
   private static String fName, fCommand, fIdname;
   private static String fMessage;
   private static long fId;
   private static ArrayAdapter fAdapter;
   /**
    * These lists are static and refresh only appends to them. They outlive the view, and relist
    * clears them before each rebuild.
    */
   private static ArrayList <String> fNamelist = new ArrayList <>();
   private static ArrayList <String> fIdlist = new ArrayList <>();
   private static ArrayList <String> fCommandlist = new ArrayList <>();
   private static boolean out = false;
   private static WeakReference <FavCommand.MyAsyncTask> asyncTaskWeakRef;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      fcontext = getActivity();
      ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_favcommand,
         container, false);
      fProg_text=(TextView)rootView.findViewById(R.id.fProg_text);
      fCom_text = (TextView)rootView.findViewById(R.id.fCom_text);
      fComlist = (ListView) rootView.findViewById(R.id.favcom);
      fProgress=(ProgressBar) rootView.findViewById(R.id.fSpinnerProgress);
      // When the view is recreated during a run, it shows the running command in the busy state
      // and leaves the rebuild to onPostExecute.
      if (isAsyncTaskPendingOrRunning()) {
         Util.fBegin();
         fCom_text.setText(fCommand);
      } else {
         Util.fEnd();
         // refresh runs first so that fAdapter exists before relist clears it. relist then empties
         // the lists and reloads them, so each favorite is listed once.
         refresh(fcontext);
         relist();
      }
      return rootView;
   }
   public static void refresh(Context context) {
      int no = MainActivity.db.getFavCount();
      // The message is set here but is not hidden when favorites exist; relist hides it before
      // calling refresh.
      if(no<=0){
         fCom_text.setVisibility(View.VISIBLE);
         fCom_text.setText(fcontext.getString(R.string.nocommand1)+"\n \n"+
                 fcontext.getString(R.string.nocommand2));
      }
      List <Fav> allFavList = MainActivity.db.getAllFavs();
      // When the loop ends, fName, fId and fCommand hold the last favorite's values. A tap sets
      // them again from the lists.
      for (Fav fav : allFavList) {
         fName = fav.getFav_name();
         fNamelist.add(fName);
         fId = fav.getFav_id();
         // Ids are stored as strings and parsed back on a tap, so id 7 becomes "7" and then 7L
         // again.
         String s = String.valueOf(fId);
         fIdlist.add(s);
         fCommand = fav.getFav_command();
         fCommandlist.add(fCommand);
      }
      fAdapter = new ArrayAdapter <>(context, android.R.layout.simple_list_item_1, fNamelist);
      fComlist.setVisibility(View.VISIBLE);
      fComlist.setAdapter(fAdapter);
      fComlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView <?> arg0, View arg1, int arg2, long arg3) {
            // arg2 indexes all three lists. They stay aligned because refresh adds to each of them
            // once per favorite.
            fName = fNamelist.get(arg2);
            fIdname = fIdlist.get(arg2);
            fCommand = fCommandlist.get(arg2);
            fId = Long.valueOf(fIdname);
            fMessage = fcontext.getString(R.string.name)+": " + fName + "\n" + fcontext.getString(R.string.com)+": " + fCommand;
            optionsDialog();
         }
      });
   }
   private static void optionsDialog() {
      final CharSequence[] items = {fcontext.getString(R.string.detail), fcontext.getString(R.string.exec)+" "+fcontext.getString(R.string.com), fcontext.getString(R.string.output),
         fcontext.getString(R.string.edit), fcontext.getString(R.string.delete)+" "+fcontext.getString(R.string.com)};
      AlertDialog.Builder optionsList = new AlertDialog.Builder(fcontext);
      optionsList.setTitle(fName)
         .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // Case numbers follow the order of items above, so reordering the labels means
               // renumbering the cases.
               switch (which){
                  case 0:
                     Dialogs.detailAlert(fcontext, fName, fMessage);
                     break;
                  case 1:
                     CMDProcessor cmd = new CMDProcessor();
                     if(cmd.canSU()){
                        startNewAsyncTask();
                        break;
                     }else {
                        Dialogs.rootAlert(fcontext);
                        break;
                     }
                  case 2:
                     // The output option also needs procheck to return true. Otherwise only the
                     // prompt is shown and no run starts.
                     if(Util.procheck(fcontext)) {
                        out = true;
                        CMDProcessor cmd2 = new CMDProcessor();
                        if (cmd2.canSU()) {
                           startNewAsyncTask();
                           break;
                        } else {
                           out = false;
                           Dialogs.rootAlert(fcontext);
                           break;
                        }
                     }else
                     {
                        Util.proPrompt(fcontext);
                        break;
                     }
                  case 3:
                     // The edit dialog receives the tapped favorite's name, command and database
                     // id, with boot set to false.
                     Bundle args = new Bundle();
                     args.putBoolean("boot", false);
                     args.putString("commandName", fName);
                     args.putString("command", fCommand);
                     args.putLong("dbId", fId);
                     final CommandEdit commandEdit = new CommandEdit();
                     // setRetainInstance keeps this dialog fragment instance across activity
                     // recreation.
                     commandEdit.setRetainInstance(true);
                     commandEdit.setArguments(args);
                     commandEdit.show(MainActivity.fm, "Dialog Fragment");
                     break;
                  case 4:
                     Dialogs.deleteAlert(fcontext, fName, fId, false);
                     break;
                  default:
                     Util.toastCust("wtf",fcontext);
               }
            }
         });

      optionsList.setIcon(R.drawable.ic_action_phone);
      optionsList.show();
   }
   private static void startNewAsyncTask() {
      // Built without a fragment, the task reads and writes only the static fields. The weak
      // reference lets isAsyncTaskPendingOrRunning find it.
      MyAsyncTask asyncTask = new MyAsyncTask(null);
      asyncTaskWeakRef = new WeakReference <>(asyncTask);
      asyncTask.execute();
   }
   public static void relist(){
      // Clearing all three lists together keeps their indexes aligned. The adapter is detached and
      // emptied before refresh builds a new one.
      fCom_text.setVisibility(View.GONE);
      fNamelist.clear();
      fCommandlist.clear();
      fIdlist.clear();
      fComlist.setAdapter(null);
      fAdapter.clear();
      fAdapter.notifyDataSetChanged();
      refresh(fcontext);
   }
   private boolean isAsyncTaskPendingOrRunning() {
      return asyncTaskWeakRef != null &&
         asyncTaskWeakRef.get() != null &&
         !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
   }
   public static void runCommand() {
      CMDProcessor cmd = new CMDProcessor();
      // fCommand goes to the root shell unquoted, as shell text. runWaitFor blocks, so this call
      // belongs on the worker thread only.
      CMDProcessor.CommandResult result = cmd.su.runWaitFor(fCommand);
      errors = result.stderr;
      outputs = result.stdout;
      // commands keeps the command that actually ran. onPostExecute calls relist, whose refresh
      // loop overwrites fCommand with the last favorite's command before the output dialog opens.
      commands = fCommand;
   }
   private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {
      private WeakReference <FavCommand> fragmentWeakRef;

      private MyAsyncTask(FavCommand favcommand) {
         this.fragmentWeakRef = new WeakReference<>(favcommand);
      }
      @Override
      protected void onPreExecute(){
         fCom_text.setText(fCommand);
         Util.fBegin();
      }
      @Override
      protected void onProgressUpdate(Void... unused){

      }
      @Override
      protected Void doInBackground(Void... params) {
         runCommand();
         return(null);
      }
      @Override
      protected void onPostExecute(Void response) {
         super.onPostExecute(response);
         Util.fEnd();
         relist();
         // A null stderr gives the executed toast. Any non-null value, even an empty string, gives
         // the error toast.
         if(errors==null) {
            Util.toastCust(fcontext.getString(R.string.executed),fcontext);
         }else{
            Util.toastCust(fcontext.getString(R.string.err_exec),fcontext);
         }
         // Only the output option sets out. It is cleared here after the dialog, or by the option
         // itself when root is refused.
         if(out){
            Dialogs.output(fcontext, commands, outputs, errors, false);
            out = false;
         }
      }
   }
}
