/*
 * At boot, runs the user's enabled startup commands and, if the preference allows, the enabled
 * startup scripts through a root shell session, then posts a summary notification. launch must run
 * first: it stores the context that every later step reads, then starts the service with the
 * "boot_complete" action. onHandleIntent checks for root once, and that result decides whether
 * anything is executed. Both item counts are still recorded, so the notification can say that
 * enabled items were skipped when root was not available.
 */
package com.cytatec.bootshellcommand.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cytatec.bootshellcommand.R;
import com.cytatec.bootshellcommand.c.CommandDatabase;
import com.cytatec.bootshellcommand.f.StartupCommand;
import com.cytatec.bootshellcommand.f.StartupScript;
import com.cytatec.bootshellcommand.g.RootChecker;
import com.cytatec.bootshellcommand.g.ScriptLoader;
import com.cytatec.bootshellcommand.g.PrefsHelper;

import java.util.ArrayList;

public class BootService extends IntentService {
    /**
     * Static and assigned only in launch. The database, resources and preferences are all reached
     * through it, so the service depends on launch having run in the same process.
     */
    private static Context appContext;
    RootChecker shell;
    /**
     * -1 means "not counted". scriptCount keeps this value when scripts are disabled, and
     * notifyResult treats it the same as zero.
     */
    private int scriptCount = -1;
    private int commandCount = -1;
    boolean noSu = false;

    public BootService() {
        super("BootService");
    }

    private void runCommands() {
        ArrayList<StartupCommand> commands = new CommandDatabase(appContext).loadCommands();
        ArrayList<StartupCommand> filteredCommands = new ArrayList<>();

        for (StartupCommand cmd : commands) {
            if (cmd.isEnabled()) {
                filteredCommands.add(cmd);
            }
        }

        // Set before the root check so the count reflects enabled commands even when none of them
        // run.
        commandCount = filteredCommands.size();

        if (!noSu) {
            for (StartupCommand cmd : filteredCommands) {
                //-->Add Boot commands :
                shell.session.execute(cmd.getCommand());
                Log.d("BootService", "Executed = " + cmd.getName());
            }
        }
    }

    public static void launch(Context context) {
        Intent launchServiceIntent = new Intent(context, BootService.class);
        // onHandleIntent ignores any intent whose action is not this string.
        launchServiceIntent.setAction("boot_complete");
        appContext = context;
        context.startService(launchServiceIntent);
    }

    private void runScripts() {
        ArrayList<StartupScript> scripts = ScriptLoader.loadScripts();
        ArrayList<StartupScript> filteredScripts = new ArrayList<>();

        for (StartupScript script : scripts) {
            if (script.isEnabled()) {
                filteredScripts.add(script);
            }
        }

        // Counted before the root check, just as runCommands does.
        scriptCount = filteredScripts.size();

        if (!noSu) {
            for (StartupScript script : filteredScripts) {
                //--> run Boot scripts
                shell.session.execute("sh " + script.getPath());
                Log.d("BootService", "Executed = " + script.getName());
            }
        }
    }

    private void notifyResult() {
        // Example: with 2 enabled commands and scripts disabled, commandCount is 2 and scriptCount
        // is -1. The first branch below applies and produces the plural command text for 2.
        if ((commandCount >= 1) || (scriptCount >= 1)) {
            String notifyText = appContext.getString(R.string.no_su_at_boot);
            Resources res = appContext.getResources();

            // Without root, the text stays as the no-su-at-boot message even though items were
            // counted.
            if (!noSu) {
                if ((commandCount > 0) && (scriptCount < 1)) {
                    notifyText = res.getQuantityString(R.plurals.notify_at_boot_command, commandCount, commandCount);
                } else if ((scriptCount > 0) && (commandCount < 1)) {
                    notifyText = res.getQuantityString(R.plurals.notify_at_boot_script, scriptCount, scriptCount);
                } else if ((commandCount > 0) && (scriptCount > 0)) {
                    notifyText = String.format(appContext.getString(R.string.notify_at_boot_script_command), commandCount, scriptCount);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_boot_notification).setContentTitle(appContext.getString(R.string.app_name)).setContentText(notifyText);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(984, builder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent == null) {
            return;
        }

        if ("boot_complete".equals(intent.getAction())) {
            shell = new RootChecker();
            // Root access is checked once per intent, and that result gates both runCommands and
            // runScripts.
            noSu = !shell.hasRootAccess();

            runCommands();

            if (PrefsHelper.areScriptsEnabled(appContext)) {
                runScripts();
            }

            notifyResult();
        }
    }
}
