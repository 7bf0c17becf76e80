/*
 * Stores boot commands and favourite commands in two SQLite tables of the same shape
 * (autoincrement id, name, command text) and maps their rows to and from Boot and Fav objects.
 * SQLiteOpenHelper calls onCreate to make both tables the first time the database is opened.
 * onUpgrade drops and recreates them, so raising the version discards every stored command. Each
 * CRUD method gets the database itself through getReadableDatabase or getWritableDatabase, so
 * callers need no open step. The Boot and Fav halves mirror each other method for method.
 */
package dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dbModel.Boot;
import dbModel.Fav;

import java.util.ArrayList;
import java.util.List;

/**
 * BootCommand reaches a shared instance of this helper through MainActivity.db.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "commandBase";
    // Table Names
    private static final String TABLE_BOOT = "bootCom";
    private static final String TABLE_FAV = "favCom";
    // Boot Table - column names
    private static final String KEY_BOOTID = "boot_id";
    private static final String KEY_BOOTNAME = "boot_name";
    private static final String KEY_BOOTCOMMAND = "boot_command";
    // Fav Table - column names
    private static final String KEY_FAVID = "fav_id";
    private static final String KEY_FAVNAME = "fav_name";
    private static final String KEY_FAVCOMMAND = "fav_command";
    // Table Create Statements
    // Boot commands table create statement
    private static final String CREATE_TABLE_BOOT = "CREATE TABLE " + TABLE_BOOT + "("
            + KEY_BOOTID + " INTEGER PRIMARY KEY autoincrement ," + KEY_BOOTNAME + " TEXT,"
            + KEY_BOOTCOMMAND + " TEXT" + ")";
    // Fav commands table create statement
    private static final String CREATE_TABLE_FAV = "CREATE TABLE " + TABLE_FAV + "("
            + KEY_FAVID + " INTEGER PRIMARY KEY autoincrement ," + KEY_FAVNAME + " TEXT,"
            + KEY_FAVCOMMAND + " TEXT" + ")";

    /**
     * Used as the log tag by the step-by-step trace in createBoot.
     */
    public String LOGCAT = null;
    /**
     * Tag for the SQL text that getBoot and getFav log before running it.
     */
    private static final String LOG = DatabaseHelper.class.getName();

    public DatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursors, and DATABASE_VERSION decides whether
        // onUpgrade runs when the file is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_BOOT);
        // Runs only when the database file is first created, so both tables start empty.
        db.execSQL(CREATE_TABLE_FAV);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables before onCreate means any version change loses every saved boot and
        // favourite command, because no data is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);

        onCreate(db);
    }

    //Boot table CRUD function
    public long createBoot(Boot boot) {

        Log.d(LOGCAT,"first");
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d(LOGCAT,"db writable");
        ContentValues values = new ContentValues();
        Log.d(LOGCAT,"contentvalues");
        values.put(KEY_BOOTNAME, boot.getBoot_name());
        Log.d(LOGCAT,"name value put");
        values.put(KEY_BOOTCOMMAND, boot.getBoot_command());
        Log.d(LOGCAT,"command value put");
        // insert returns the new autoincrement row id, or -1 if the insert fails. Only the name
        // and command are put, so any id already set on the Boot is ignored.
        long boot_id = db.insert(TABLE_BOOT, null, values);
        Log.d(LOGCAT,"inserted in table");
        return boot_id;
    }

    public Boot getBoot(long boot_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        // The id is concatenated into the SQL text; because it is a long, it can only add digits
        // and a sign.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOT + " WHERE " + KEY_BOOTID + " = " + boot_id;
        Log.e(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        // The caller must pass an id that exists in bootCom. The column reads below come from the
        // first row without checking whether one was found.
        if (c != null)
            c.moveToFirst();
        Boot boot = new Boot();
        // getColumnIndex finds each column by name, so the column order returned by SELECT * does
        // not matter.
        boot.setBoot_id(c.getInt(c.getColumnIndex(KEY_BOOTID)));
        boot.setBoot_name(c.getString(c.getColumnIndex(KEY_BOOTNAME)));
        boot.setBoot_command(c.getString(c.getColumnIndex(KEY_BOOTCOMMAND)));
        c.close();
        return boot;

    }

    public ArrayList<Boot> getAllBoots() {
        // An empty table skips the loop, so the caller gets an empty list, never null.
        ArrayList<Boot> boots = new ArrayList<Boot>();
        String selectQuery = "SELECT  * FROM " + TABLE_BOOT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Boot boot = new Boot();
                boot.setBoot_id(c.getInt(c.getColumnIndex(KEY_BOOTID)));
                boot.setBoot_name((c.getString(c.getColumnIndex(KEY_BOOTNAME))));
                boot.setBoot_command(c.getString(c.getColumnIndex(KEY_BOOTCOMMAND)));
                boots.add(boot);
            } while (c.moveToNext());
        }
        c.close();
        return boots;
    }

    public int getBootCount() {
        // Counts by fetching every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_BOOT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int updateBoot(Boot boot) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOTNAME, boot.getBoot_name());
        values.put(KEY_BOOTCOMMAND, boot.getBoot_command());

        // Matches on the Boot's own id and returns how many rows changed, so 0 means no row had
        // that id.
        return db.update(TABLE_BOOT, values, KEY_BOOTID + " = ?",
                new String[]{String.valueOf(boot.getBoot_id())});
    }

    /**
     * Works like updateBoot but targets the row given by id and ignores the Boot's id field. This
     * lets a Boot built only from a name and a command overwrite an existing row.
     */
    public int updateBootCustom(Boot boot, long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BOOTNAME, boot.getBoot_name());
        values.put(KEY_BOOTCOMMAND, boot.getBoot_command());

        return db.update(TABLE_BOOT, values, KEY_BOOTID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteBoot(long boot_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not in the table removes nothing and reports nothing.
        db.delete(TABLE_BOOT, KEY_BOOTID + " = ?",
                new String[]{String.valueOf(boot_id)});
    }

    //Fav table CRUD function
    public long createFav(Fav fav) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FAVNAME, fav.getFav_name());
        values.put(KEY_FAVCOMMAND, fav.getFav_command());

        // Like createBoot, this returns the new row id, or -1 when the insert fails.
        long fav_id = db.insert(TABLE_FAV, null, values);

        return fav_id;
    }

    public Fav getFav(long fav_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_FAV + " WHERE " + KEY_FAVID + " = " + fav_id;
        Log.e(LOG, selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);
        // The id passed in must exist in favCom, because the reads below use the first row
        // unchecked.
        if (c != null)
            c.moveToFirst();
        Fav fav = new Fav();
        fav.setFav_id(c.getInt(c.getColumnIndex(KEY_FAVID)));
        fav.setFav_name(c.getString(c.getColumnIndex(KEY_FAVNAME)));
        fav.setFav_command(c.getString(c.getColumnIndex(KEY_FAVCOMMAND)));
        c.close();
        return fav;

    }

    public List<Fav> getAllFavs() {
        // Returns an empty list when favCom has no rows.
        List<Fav> favs = new ArrayList<Fav>();
        String selectQuery = "SELECT  * FROM " + TABLE_FAV;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Fav fav = new Fav();
                fav.setFav_id(c.getInt(c.getColumnIndex(KEY_FAVID)));
                fav.setFav_name((c.getString(c.getColumnIndex(KEY_FAVNAME))));
                fav.setFav_command(c.getString(c.getColumnIndex(KEY_FAVCOMMAND)));
                favs.add(fav);
            } while (c.moveToNext());
        }
        c.close();
        return favs;
    }

    public int getFavCount() {
        String countQuery = "SELECT  * FROM " + TABLE_FAV;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int updateFav(Fav fav) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FAVNAME, fav.getFav_name());
        values.put(KEY_FAVCOMMAND, fav.getFav_command());
        // Returns the number of rows changed; 0 means no row matched the Fav's id.
        return db.update(TABLE_FAV, values, KEY_FAVID + " = ?",
                new String[]{String.valueOf(fav.getFav_id())});
    }

    /**
     * Targets the row given by id rather than the Fav's own id field.
     */
    public int updateFavCustom(Fav fav, long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FAVNAME, fav.getFav_name());
        values.put(KEY_FAVCOMMAND, fav.getFav_command());
        return db.update(TABLE_FAV, values, KEY_FAVID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteFav(long fav_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAV, KEY_FAVID + " = ?",
                new String[]{String.valueOf(fav_id)});
    }

    public void closeDB() {
        // Fetches the helper's connection only to close it. The next CRUD call opens it again
        // through getReadableDatabase or getWritableDatabase.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
