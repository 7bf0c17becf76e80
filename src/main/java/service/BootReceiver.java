/*
 * Reacts to the system boot broadcast by starting BootCommandExecutionService, which does the
 * actual work; the receiver runs nothing itself.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for BOOT_COMPLETED in the manifest: starts the service that runs the boot commands
 * and scripts.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BootCommandExecutionService.class));
	}
}
