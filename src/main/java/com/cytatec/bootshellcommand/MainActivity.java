/*
 * Hosts the main screen: a three-page pager of boot commands, favourite commands and scripts, plus
 * an options menu. The menu opens the add dialogs, exports, backs up, restores, shows help and
 * toggles two boot settings. onCreate fills the static database helper and the framework fragment
 * manager before the layout is inflated, because tabs and dialogs use those statics instead of
 * their own references. The two checkable items mirror the SharedPreferences keys bootCheck and
 * scriptCheck: they are read when the menu is built and written when tapped.
 */
package com.cytatec.bootshellcommand;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import DialogFragments.AddCommands;
import DialogFragments.AddScript;

import dbhelper.DatabaseHelper;

import fragments.BootCommand;
import fragments.BootScript;
import fragments.FavCommand;

import util.CommandBackup;
import util.Dialogs;

/**
 * The start: three tabs (boot commands, favourites, scripts) and the menu. The tabs and dialogs
 * reach the database and the fragment manager through the static fields.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Shared by every tab and dialog. Each onCreate replaces it with a new helper, so a recreated
	 * activity hands them a fresh one.
	 */
	public static DatabaseHelper db;
	/**
	 * This is the platform FragmentManager, not the support one the pager uses. The add dialogs
	 * are shown through it under the tag Dialog Fragment.
	 */
	public static android.app.FragmentManager fm;
	/** The new script's file name, set by AddScript and read by NewScript. */
	public static String newname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the tabs are created, since they read the database as they start.
		db = new DatabaseHelper(this);
		fm = getFragmentManager();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The tabs keep their views in static fields, so all three are kept alive.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both keys default to false, so on a fresh install both items show unchecked.
		menu.findItem(R.id.action_boot_check).setChecked(prefs.getBoolean("bootCheck", false));
		menu.findItem(R.id.action_script_check).setChecked(prefs.getBoolean("scriptCheck", false));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add) {
			AddCommands.newInstance().show(fm, "Dialog Fragment");
		} else if (id == R.id.action_script) {
			AddScript.newInstance().show(fm, "Dialog Fragment");
		} else if (id == R.id.action_export) {
			Dialogs.export(this);
		} else if (id == R.id.action_backup) {
			CommandBackup.backup(this);
		} else if (id == R.id.action_restore) {
			Dialogs.restoreAlert(this);
		} else if (id == R.id.action_help) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (id == R.id.action_boot_check || id == R.id.action_script_check) {
			// BootCommandExecutionService reads these two at boot.
			item.setChecked(!item.isChecked());
			// apply writes to disk in the background, but the in-memory value changes at once, so
			// a following getBoolean already sees it.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(id == R.id.action_boot_check ? "bootCheck" : "scriptCheck", item.isChecked())
					.apply();
		} else {
			// Ids not handled above, such as the settings parent item, go to the framework's
			// default handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds the tab fragments by position. FragmentPagerAdapter calls getItem only when a page is
	 * first needed and reuses that fragment afterwards.
	 */
	class SectionsPagerAdapter extends FragmentPagerAdapter {

		SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new BootCommand();
			case 1:
				return new FavCommand();
			// Any position past 1 yields the scripts tab. getCount keeps positions within 0 to 2.
			default:
				return new BootScript();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.title_section1);
			case 1:
				return getString(R.string.title_section2);
			default:
				return getString(R.string.title_section3);
			}
		}
	}
}
