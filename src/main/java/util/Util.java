/*
 * Gathers static helpers used across the app: toast variants, a check for the pro key package, and
 * switching between progress views and lists on three fragments. It also creates folders and shows
 * a prompt that opens the pro key's store page. The Begin/End pairs work on static view fields of
 * BootCommand, FavCommand and BootScript. Those fragments must therefore have assigned their views
 * before the pairs are called.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytatec.bootshellcommand.R;

import fragments.BootCommand;
import fragments.BootScript;
import fragments.FavCommand;

import java.io.File;

public class Util {
	
	/**
	 * LOGCAT is used as the log tag in procheck.
	 */
	public static String command, LOGCAT;
	static Context context;

	
	public static void toast(String text, Context context)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastLong(String text, Context context)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	public static void toastCust(String text, Context context)
	{
		// Pads the text with a newline and spaces on each side, and places the toast at the
		// bottom, raised 100 pixels.
		Toast mytoast=Toast.makeText(context, "\n  "+text+" \n", Toast.LENGTH_LONG);
		mytoast.setGravity(Gravity.BOTTOM, 0, 100);
		mytoast.show();
	}
	
	public static boolean procheck(Context context){
		PackageManager pm = context.getPackageManager();
	    boolean pro = false;
		// checkSignatures gives SIGNATURE_MATCH only when both packages are installed and signed
		// with the same certificates; any other result, including a missing package, yields false.
		int sig = pm.checkSignatures("com.cytatec.bootshellcommand",
				"com.k2.bootshellprokey");
		
		if (sig == PackageManager.SIGNATURE_MATCH){
			Log.d(LOGCAT, "Pro version installed");
			pro = true;
		}
		else
			Log.d(LOGCAT, "Pro key not found");
		return pro;
	}
	/**
	 * Shows the progress text and spinner and hides the favourites list while it loads; fEnd
	 * reverses every one of these changes.
	 */
	public static void fBegin(){
		FavCommand.fProg_text.setVisibility(View.VISIBLE);
		FavCommand.fCom_text.setVisibility(View.VISIBLE);
		FavCommand.fProgress.setVisibility(View.VISIBLE);
		FavCommand.fComlist.setVisibility(View.GONE);
	}
	public static void fEnd(){
		FavCommand.fProg_text.setVisibility(View.GONE);
		FavCommand.fCom_text.setVisibility(View.GONE);
		FavCommand.fProgress.setVisibility(View.GONE);
		FavCommand.fComlist.setVisibility(View.VISIBLE);
		
	}
	/**
	 * The same toggle for the boot command fragment, paired with bEnd.
	 */
	public static void bBegin(){
		BootCommand.bProg_text.setVisibility(View.VISIBLE);
		BootCommand.bCom_text.setVisibility(View.VISIBLE);
		BootCommand.bProgress.setVisibility(View.VISIBLE);
		BootCommand.bComlist.setVisibility(View.GONE);
	}
	public static void bEnd(){
		BootCommand.bProg_text.setVisibility(View.GONE);
		BootCommand.bCom_text.setVisibility(View.GONE);
		BootCommand.bProgress.setVisibility(View.GONE);
		BootCommand.bComlist.setVisibility(View.VISIBLE);
		
	}
	/**
	 * The script fragment also hides its refresh control during loading, so sEnd must restore both
	 * the list and the refresh control.
	 */
	public static void sBegin(){
		BootScript.sProg_text.setVisibility(View.VISIBLE);
		BootScript.sCom_text.setVisibility(View.VISIBLE);
		BootScript.sProgress.setVisibility(View.VISIBLE);
		BootScript.sFilelist.setVisibility(View.GONE);
		BootScript.sRefresh.setVisibility(View.GONE);
	}
	public static void sEnd(){
		BootScript.sProg_text.setVisibility(View.GONE);
		BootScript.sCom_text.setVisibility(View.GONE);
		BootScript.sProgress.setVisibility(View.GONE);
		BootScript.sFilelist.setVisibility(View.VISIBLE);
		BootScript.sRefresh.setVisibility(View.VISIBLE);
		
	}
	
	public static void mkdir(String file){
		// mkdirs also creates missing parents; the exists check skips the call when the path is
		// already there.
		if (!new File(file).exists()) {
            new File(file).mkdirs();
        }
	}
	public static void proPrompt(final Context context){
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView proText = new TextView(context);
		proText.setText("\n " +context.getString(R.string.proText)+ "\n");

		proText.setTextColor(Color.WHITE);
		proText.setTextSize(18);
		layout.addView(proText);

		
		alert.setPositiveButton(context.getString(R.string.probut1),
			    new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int whichButton) {
			        	// The button opens the store page for this package through ACTION_VIEW,
			        	// letting the system choose the app that handles it.
			        	final String proPackage = "com.k2.bootshellprokey";
	                    Uri uri = Uri
	                            .parse("https://play.google.com/store/apps/details?id="
	                                    + proPackage);
	                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                    context.startActivity(intent);
			        }
			    });
		// Cancel does nothing beyond the dialog's own dismissal.
		alert.setNegativeButton(android.R.string.cancel,
							    new DialogInterface.OnClickListener() {
							        @Override
									public void onClick(DialogInterface dialog, int whichButton) {
							        }
							    });
		alert.setView(layout);
		alert.show();
	}

}
