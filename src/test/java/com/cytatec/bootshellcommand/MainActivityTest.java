/*
 * Starts MainActivity from the package's launch intent, as the launcher would, with one favourite
 * stored beforehand. It then checks the three tab titles, what each tab shows on first start and
 * that the settings item holds a submenu.
 */
package com.cytatec.bootshellcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import dbModel.Fav;
import dbhelper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does. */
public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensThreeTabsWithWhatIsStored() {
        new DatabaseHelper(context).createFav(new Fav("uptime", "uptime"));
        // The launch intent comes from the manifest's launcher entry, so the check below also
        // confirms which activity it names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume, so the pager's fragments and their views exist
        // after idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Boot Commands", pager.getAdapter().getPageTitle(0));
        assertEquals("Favourite Commands", pager.getAdapter().getPageTitle(1));
        assertEquals("Scripts", pager.getAdapter().getPageTitle(2));
        // Empty boot tab: its hint; favourites: the stored row; scripts without the key: noPro.
        assertTrue(((TextView) activity.findViewById(R.id.bCom_text)).getText().toString()
                .startsWith(context.getString(R.string.nocommand1)));
        ListView favs = activity.findViewById(R.id.favcom);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("uptime", favs.getAdapter().getItem(0));
        assertEquals(context.getString(R.string.noPro), ((TextView) activity.findViewById(R.id.sCom_text)).getText().toString());
        // clickMenu also passes the settings item to onOptionsItemSelected, which hands it to the
        // framework's default handling.
        assertTrue(clickMenu(activity, R.id.action_settings).hasSubMenu());
    }
}
