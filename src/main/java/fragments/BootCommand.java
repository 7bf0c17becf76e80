/*
 * Lists the saved boot commands, offers actions for a tapped entry and runs the chosen command
 * through su on a background task. Almost all state is static and shared: the views, three
 * parallel lists of names, ids and commands, the selected entry and the last run's output. Because
 * of that, the dialog callbacks and the AsyncTask reach this state without holding the fragment.
 * refresh appends rows from MainActivity.db to the lists, and relist clears them first. Both need
 * onCreateView to have set the static views and context. A tap sets bName, bId and bCommand, which
 * optionsDialog, runCommand and the edit dialog then read.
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

import dbModel.Boot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.CMDProcessor;
import util.Dialogs;
import util.Util;

public class BootCommand extends Fragment {
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static TextView bProg_text;
    public static TextView bCom_text;
    /**
     * These three lists run in parallel: index i in each describes the same row and matches
     * position i in the ListView, so they are always filled and cleared together.
     */
    private static ArrayList<String> bNamelist = new ArrayList<>();
    private static ArrayList<String> bIdlist = new ArrayList<>();
    private static ArrayList<String> bCommandlist = new ArrayList<>();
    public static ProgressBar bProgress;
    public static ListView bComlist;
    private static String bName;
    private static String bIdname;
    /**
     * Holds the command of the tapped entry. After refresh it holds the last row's command, and
     * runCommand reads it on the worker thread.
     */
    private static String bCommand;
    private static long bId;
    /**
     * Name and command text shown by the details action.
     */
    private static String bMessage;
    private static Context bContext;
    /**
     * stderr of the last run; onPostExecute treats null as success.
     */
    private static String errors;
    private static String outputs;
    private static String commands;
    private static ArrayAdapter bAdapter;
    /**
     * Set by the output action so onPostExecute also opens the output dialog; cleared after every
     * run.
     */
    private static boolean out = false;
    /**
     * A weak reference, so this static field does not keep a finished task alive. It still lets a
     * recreated view detect a run in progress.
     */
    private static WeakReference<MyAsyncTask> asyncTaskWeakRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept static so the static helpers, dialogs and task can use it.
        bContext = getActivity();

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_bootcommand, container, false);
        bProg_text = (TextView) rootView.findViewById(R.id.bProg_text);
        bCom_text = (TextView) rootView.findViewById(R.id.bCom_text);
        bComlist = (ListView) rootView.findViewById(R.id.bootcom);
        bProgress = (ProgressBar) rootView.findViewById(R.id.bSpinnerProgress);

        // If a command is still running when the view is recreated, for example after a rotation,
        // the list is left alone and the running command is shown again.
        if (isAsyncTaskPendingOrRunning()) {
            Util.bBegin();
            bCom_text.setText(bCommand);
        } else {
            Util.bEnd();
            // refresh runs first so that bAdapter exists before relist calls clear on it. relist
            // then empties the static lists and loads them again, which stops rows from doubling
            // across view recreations.
            refresh(bContext);
            relist();
        }
        return rootView;
    }

    public static void refresh(Context context) {
        // With no rows, the empty-state message is shown. relist hides it again before each
        // reload.
        int no = MainActivity.db.getBootCount();
        if (no <= 0) {
            bCom_text.setVisibility(View.VISIBLE);
            bCom_text.setText(bContext.getString(R.string.nocommand1) + "\n \n"
                    + bContext.getString(R.string.nocommand2));
        }

        List<Boot> allBootList = MainActivity.db.getAllBoots();
        // Appends to the static lists without clearing them; relist is what clears them.
        for (Boot boot : allBootList) {
            bName = (boot.getBoot_name());
            bNamelist.add(bName);

            bId = boot.getBoot_id();
            String s = String.valueOf(bId);
            bIdlist.add(s);

            bCommand = (boot.getBoot_command());
            bCommandlist.add(bCommand);
        }

        // The adapter wraps bNamelist itself, so the ListView shows what that list holds.
        bAdapter = new ArrayAdapter(context,
                android.R.layout.simple_list_item_1, bNamelist);
        bComlist.setVisibility(View.VISIBLE);
        bComlist.setAdapter(bAdapter);

        bComlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                // arg2 is the tapped position, which indexes all three parallel lists the same
                // way.
                bName = bNamelist.get(arg2);
                bIdname = bIdlist.get(arg2);
                bCommand = bCommandlist.get(arg2);
                // Ids are kept as strings in bIdlist and parsed back to long for the database and
                // edit calls.
                bId = Long.valueOf(bIdname);
                bMessage = bContext.getString(R.string.name) + ": " + bName
                        + "\n" + bContext.getString(R.string.com) + ": "
                        + bCommand;

                //Creates the dialog on item click
                optionsDialog();
            }
        });

    }

    private static void optionsDialog() {

        // The order of these items fixes the which values handled below: 0 details, 1 run, 2 run
        // with output, 3 edit, 4 delete.
        final CharSequence[] items = {bContext.getString(R.string.detail),
                bContext.getString(R.string.exec)+" " + bContext.getString(R.string.com),
                bContext.getString(R.string.output),
                bContext.getString(R.string.edit),
                bContext.getString(R.string.delete)+" " + bContext.getString(R.string.com)};
        AlertDialog.Builder optionsList = new AlertDialog.Builder(
                bContext);

        optionsList.setTitle(bName)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Dialogs.detailAlert(bContext, bName,
                                        bMessage);
                                break;

                            case 1:
                                CMDProcessor cmd = new CMDProcessor();
                                // Starts the task only when canSU returns true; otherwise
                                // rootAlert is shown.
                                if (cmd.canSU()) {

                                    startNewAsyncTask();
                                } else {
                                    Dialogs.rootAlert(bContext);
                                }
                                break;
                            case 2:
                                // The output action is gated by Util.procheck. out is set before
                                // the task starts and reset if su is unavailable, so a later plain
                                // run does not open the output dialog.
                                if (Util.procheck(bContext)) {
                                    out = true;
                                    CMDProcessor cmd2 = new CMDProcessor();
                                    if (cmd2.canSU()) {

                                        startNewAsyncTask();
                                    } else {
                                        out = false;
                                        Dialogs.rootAlert(bContext);
                                    }
                                } else {
                                    Util.proPrompt(bContext);
                                }
                                break;


                            case 3:
                                // Hands CommandEdit the tapped entry's name, command and database
                                // id, with the boot flag set to true.
                                Bundle args = new Bundle();
                                args.putBoolean("boot", true);
                                args.putString("commandName", bName);
                                args.putString("command", bCommand);
                                args.putLong("dbId", bId);
                                CommandEdit commandEdit = new CommandEdit();
                                // Keeps the dialog fragment across configuration changes such as
                                // rotation.
                                commandEdit.setRetainInstance(true);
                                commandEdit.setArguments(args);
                                commandEdit
                                        .show(MainActivity.fm, "Dialog Fragment");
                                break;
                            case 4:
                                Dialogs.deleteAlert(bContext, bName, bId, true);
                                break;
                            default:
                                Util.toastCust("wtf", bContext);
                        }
                    }
                });

        optionsList.setIcon(R.drawable.ic_action_phone);
        optionsList.show();

    }

    //Runs the command
    private static void startNewAsyncTask() {
        // Passes a null fragment, since everything the task touches is static.
        MyAsyncTask asyncTask = new MyAsyncTask(null);
        // Only this weak reference is kept, and isAsyncTaskPendingOrRunning reads it.
        asyncTaskWeakRef = new WeakReference<>(asyncTask);
        asyncTask.execute();
    }

    //ListView relister
    public static void relist() {
        // Empties the three parallel lists together and detaches the adapter, then refresh builds
        // a new adapter from the reloaded lists.
        bCom_text.setVisibility(View.GONE);
        bNamelist.clear();
        bCommandlist.clear();
        bIdlist.clear();
        bComlist.setAdapter(null);
        bAdapter.clear();
        bAdapter.notifyDataSetChanged();
        refresh(bContext);
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // Returns true only while the last started task still exists and has not reached FINISHED;
        // a task that was garbage-collected counts as not running.
        return asyncTaskWeakRef != null &&
                asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BootCommand> fragmentWeakRef;

        private MyAsyncTask(BootCommand bootcommand) {
            this.fragmentWeakRef = new WeakReference<BootCommand>(bootcommand);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and shows which command is executing.
            bCom_text.setText(bCommand);
            Util.bBegin();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on a worker thread, where runCommand blocks until the su command finishes.
         */
        protected Void doInBackground(Void... params) {

            runCommand();
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            Util.bEnd();
            // Back on the UI thread, this reloads the list from the database after the run.
            relist();
            // Any non-null stderr text, even a warning, is reported with the error toast.
            if (errors == null)
                Util.toastCust(bContext.getString(R.string.executed), bContext);
            else {
                Util.toastCust(bContext.getString(R.string.err_exec), bContext);
            }
            // The output dialog opens only for the output action. out is then cleared in every
            // case, so the next run is a plain one.
            if (out) {
                Dialogs.output(bContext, commands, outputs, errors, false);
            }
            out = false;
        }
    }

    public static void runCommand() {

        CMDProcessor cmd = new CMDProcessor();
        // runWaitFor blocks until the command ends. Its stdout and stderr are stored with the
        // command text so the output dialog can show which command produced them.
        CMDProcessor.CommandResult cmdex = cmd.su.runWaitFor(bCommand);
        outputs = cmdex.stdout;
        errors = cmdex.stderr;
        commands = bCommand;
    }
}
