/*
 * Keeps the app's crossword grids in one SQLite table. On first open it creates the table and
 * fills it from asset list files. On any version change it renames the old table to a backup,
 * refills a fresh table from assets, then copies daily grids and saved progress back and drops the
 * backup. Callers read and change rows through getGridById, queryList, queryAsync, updateRow, the
 * two exists checks and archiveOldDailies. getGridById, updateRow, archiveOldDailies, the exists
 * checks and prepare hold the lock object while they get the database and run the statement, and
 * they read cursors after releasing it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrosswordDbHelper extends SQLiteOpenHelper {

    /**
     * Shared helper set by getInstance on its first call and returned on every later call.
     */
    public static CrosswordDbHelper instance;

    /**
     * Application context used to open asset files; keeping it instead of the passed context
     * avoids holding on to a screen.
     */
    public Context appContext;

    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next
     * open, which rebuilds the bundled grids from assets and carries saved progress over.
     */
    private static final int DATABASE_VERSION = 88;

    public static final String DATABASE_NAME = "db_crossword.db";

    public static final String TABLE_NAME_DATA = "tb_crossword";

    /**
     * Holds the previous data table during a version change; createTables fills it by renaming the
     * data table and restoreBackup drops it.
     */
    private static final String TABLE_NAME_BACKUP = "tb_crossword_upgrade";

    public static final String COLUMN_GRID_HASH = "grid_hash";

    public static final String COLUMN_LANGUAGE = "grid_language";

    public static final String COLUMN_DATE = "grid_date";

    public static final String COLUMN_TYPE = "grid_type";

    public static final String COLUMN_GRID_JSON = "grid_json";

    public static final String COLUMN_INT_PROGRESS = "int_progress";

    public static final String COLUMN_LONG_ELAPSED_TIME = "long_elapsed_time";

    public static final String COLUMN_PROGRESS = "progress";

    public static final String COLUMN_LAST_ACCESS = "last_access";

    public static final String COLUMN_IS_UNLOCKED = "is_unlocked";

    /**
     * Creates an instance associated with an application context
     *
     * @param context an application context
     */
    public CrosswordDbHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    /**
     * Whatever context is passed later, the helper built from the first call's application context
     * is returned.
     */
    public static CrosswordDbHelper getInstance(Context context) {

        // use the application context
        if (instance == null) {
            instance = new CrosswordDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens the database once, so a first install or a version change builds the grids now.
     */
    public static void prepare(Context context) {
        CrosswordDbHelper helper = getInstance(context);
        synchronized (helper.lock) {
            // getWritableDatabase runs onCreate, onUpgrade or onDowngrade when needed, so holding
            // the lock keeps the other locked calls waiting while the table is built or rebuilt.
            helper.getWritableDatabase();
        }
    }


    /**
     * createTables replaces the ___TABLE_NAME___ placeholder in this template. IF NOT EXISTS lets
     * the template run on a database that already has the table. is_unlocked defaults to 0 here,
     * but the column createTables adds to an old backup table has no default.
     */
    private static final String TABLE_CREATE =

            "CREATE TABLE IF NOT EXISTS ___TABLE_NAME___ ("

                    + "_id INTEGER primary key autoincrement,"
                    + "_id_custom INTEGER,"
                    + "grid_hash TEXT,"
                    + "grid_language TEXT,"
                    + "grid_date TEXT,"

                    + "grid_type TEXT,"

                    + "grid_pack_id INTEGER,"

                    + "grid_pack_name TEXT,"


                    + "grid_json TEXT,"
                    + "int_progress INTEGER,"
                    + "long_elapsed_time INTEGER,"
                    + "progress TEXT,"
                    + "last_access TEXT,"
                    + "is_unlocked INTEGER DEFAULT 0"
                    + ")" ;


    /**
     * Held only while getting the database handle and running a statement; cursors are read after
     * it is released.
     */
    public Object lock = new Object();


    /**
     * Returns null after printing the error if the asset cannot be opened. On success the caller
     * owns the reader and must close it, as populateDatabase does in its finally block.
     */
    public BufferedReader openAssetReader(Context context, String filePath) {

        BufferedReader reader = null;
        try {

            InputStream is = context.getAssets().open(filePath);
            reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return reader;
    }



    /**
     * pack reads list_pack.txt, daily reads list_daily.txt and themed reads list_theme.txt under
     * grids/<language>/, and any other type gives an empty array. A missing file reads as an empty
     * string, which splits into one empty line that populateDatabase skips as blank.
     */
    public String  [] getGridListLines(String type, String language ){

        String [] lines = null;
        String content = "";
        if ( "pack".equals(type)) {
            content = readAssetText(appContext, String.format("grids/%s/list_pack.txt", language));
            lines = content.split("\n");
        }

        else if ( "daily".equals(type)) {
            content = readAssetText(appContext, String.format("grids/%s/list_daily.txt", language));
            lines = content.split("\n");

        }

        else if ( "themed".equals(type)) {
            content = readAssetText(appContext, String.format("grids/%s/list_theme.txt", language));
            lines = content.split("\n");
        }

        if ( lines == null) {
            lines = new String[]{};
        }

        return lines ;
    }




    /**
     * Reads every list line for each non-daily type and language, and every grid file those lines
     * name, into memory. It then inserts all the rows in one transaction. A list line must be
     * fileName|packSize|packName, with a numeric packSize and a packName that is a format string
     * taking the pack number.
     */
    public final void populateDatabase(SQLiteDatabase db) {
        Log.d("llll", "populateDataBase");

        List<GridRow> grids = new ArrayList<>();
        Map<String, Integer> langGridId = new HashMap<>();
        Log.d("llll", "isEmulator: "+ AppHelper.isRunningOnEmulator());

        // pack ids of the bundled grids start here and keep growing across all files
        int packId = 10;

        for (String type: AppPreferences.GRID_TYPES) {

            // Daily and daily reward rows are never built here; on a version change restoreBackup
            // copies them from the backup table instead.
            if ( type.equals("daily") || type.equals("daily_reward")  ) continue;

            for (String language: AppPreferences.GRID_LANGUAGES) {

                String [] lines = getGridListLines(type, language);


                for (String line:   lines) {

                    if (line == null || line.trim().equals("")) continue;

                    String [] cols = line.split("\\|");
                    String fileName = cols[0];
                    // Each list line needs at least three |-separated parts and a whole number in
                    // the second, or parsing throws out of this method.
                    int pack_size = Integer.parseInt(cols[1]);
                    String pack_name = cols[2];
                    // Each list line with a positive pack size starts a new pack id. Example: with
                    // packId at 10, a line of size 20 with 45 grids moves it to 11. Grids 1-20 get
                    // id 11 and pack number 1, grids 21-40 get 12 and 2, and grids 41-45 get 13
                    // and 3. With size 0 the id never moves, so the file's grids share the current
                    // id and a name formatted with 1.
                    if ( pack_size > 0 ) {
                        packId++;
                    }

                    // A grid file that cannot be opened is skipped, but its list line has already
                    // advanced packId.
                    BufferedReader reader =  openAssetReader(appContext, fileName);

                    if ( reader  != null) {

                        try {
                            // fileLineCount counts non-blank grid lines only, because blank lines
                            // continue before the increment.
                            int fileLineCount = 1;
                            int packNumber = 1;

                            String lineReader;

                            while (true  ) {
                                lineReader = reader.readLine();
                                if (lineReader == null) break;
                                if ( lineReader.trim().equals("")) continue;

                                // Splitting into at most three parts keeps any commas inside the
                                // json; each non-blank grid line needs customId,hash,json.
                                String[] gridCols = lineReader.split(",", 3);


                                String customId = gridCols[0];


                                String hash = gridCols[1];

                                String json = gridCols[2];
                                GridRow row = new GridRow();

                                row.hash = hash;
                                row.customId = customId;
                                row.language = language;
                                // Every bundled grid gets this same date text. archiveOldDailies
                                // only touches daily types, so its date tests never reach these
                                // rows.
                                row.date = "9999_";
                                row.type = type;
                                row.packId = packId;


                                row.packName = String.format(pack_name,  packNumber);
                                row.json = json ;
                                row.progress = 0;
                                row.elapsedTime = 0;
                                grids.add(row);

                                if (pack_size > 0 && fileLineCount % pack_size == 0 ) {

                                    packNumber++;
                                    packId++;

                                }

                                fileLineCount++;

                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        finally {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }

        }


        // Ten columns in the order of the bind indexes below; progress, last_access and
        // is_unlocked keep their column defaults of null, null and 0.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(TABLE_NAME_DATA);
        sql.append("(");
        sql.append("grid_hash");
        sql.append(",");
        sql.append("_id_custom");
        sql.append(",");
        sql.append("grid_language");
        sql.append(",");
        sql.append("grid_date");
        sql.append(",");
        sql.append("grid_type");
        sql.append(",");
        sql.append("grid_pack_id");
        sql.append(",");
        sql.append("grid_pack_name");
        sql.append(",");
        sql.append("grid_json");
        sql.append(",");
        sql.append("int_progress");
        sql.append(",");
        sql.append("long_elapsed_time");
        sql.append(")");
        sql.append(" VALUES (?,?,?,?,?,?,?,?,?,?);");

        SQLiteStatement statement = db.compileStatement(sql.toString());

        // One explicit transaction around all the inserts, committed by setTransactionSuccessful
        // followed by endTransaction, instead of one implicit transaction per row.
        db.beginTransaction();

        for (GridRow row: grids) {


            // The statement is compiled once; clearBindings drops the previous row's values before
            // the next row is bound.
            statement.clearBindings();
            statement.bindString(1, row.hash);;
            statement.bindString(2, row.customId);;
            statement.bindString(3, row.language);
            statement.bindString(4, row.date);
            statement.bindString(5, row.type);
            statement.bindLong(6, row.packId);
            statement.bindString(7, row.packName);
            statement.bindString(8, row.json);
            statement.bindLong(9, row.progress);
            statement.bindLong(10, row.elapsedTime);

            statement.execute();
        }


        db.setTransactionSuccessful();
        db.endTransaction();
    }



    /**
     * In-memory form of one row to insert. Its fields map to the bind indexes in populateDatabase
     * and insertGrids, and populateDatabase sets progress and elapsedTime to 0.
     */
    static public class GridRow {
        public String hash;
        public String customId;
        public String language;
        public String date;
        public String type;
        public int packId;
        public String packName;
        public String json;
        public int progress;
        public int elapsedTime;

    }

    /**
     * One grid as getGridById reads it: the decoded json, the percent done, the saved answers and
     * the time played.
     */
    static public class GridProgress {
        public String gridJson;
        public int intProgress;
        public String progress;
        public long elapsedTime;
    }


    /**
     *
     * @param table table name
     * @param projection columns name
     * @param selection selection columns
     * @param selectionArgs values of selection columns
     */
    @SuppressLint("Range")
    public void queryAsync(String table, String[] projection, String selection, String[] selectionArgs,
                                   String groupBy, String having, String sortOrder, String limit,
                                   AsyncQuery.AsyncQueryCallback callback  ) {

         (new AsyncQuery(this, table,  projection,  selection,  selectionArgs,
                 groupBy,  having,  sortOrder,  limit,  callback)).execute();

    }


    /**
     * Never returns null: when no row has the _id, the result is an empty GridProgress with null
     * strings and zero numbers. The id is an int, so joining it into the selection keeps the query
     * well formed. The stored json goes through decodeGridJson before it is returned.
     */
    @SuppressLint("Range")
    public GridProgress getGridById(int grid_id) {
        GridProgress gridProgress = new GridProgress();
        String tableName = TABLE_NAME_DATA;
        String[] projection = {"_id", COLUMN_GRID_JSON, COLUMN_INT_PROGRESS, COLUMN_PROGRESS, COLUMN_LONG_ELAPSED_TIME};
        String selection = "_id=" + grid_id;
        Cursor cursor;

        synchronized (lock) {
            SQLiteDatabase db = super.getReadableDatabase();

                cursor = db.query(
                    tableName,
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    null,
                    null
            );

        }

        if (cursor != null && cursor.moveToFirst()) {
            gridProgress = new GridProgress();
            gridProgress.gridJson =   decodeGridJson(cursor.getString(cursor.getColumnIndex(COLUMN_GRID_JSON))) ;
            gridProgress.intProgress = cursor.getInt(cursor.getColumnIndex(COLUMN_INT_PROGRESS));
            gridProgress.progress =  cursor.getString(cursor.getColumnIndex(COLUMN_PROGRESS));
            gridProgress.elapsedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LONG_ELAPSED_TIME));
        }
        if (cursor != null) {
            cursor.close();
        }
        return gridProgress;
    }

    /**
     * Builds the same AsyncQuery that queryAsync uses, with a null callback, and returns what its
     * runSync call gives.
     */
    @SuppressLint("Range")
    public List<Map<String, String>> queryList(String tableName, String[] projection, String where,
                                               String[] whereArgs, String groupBy,
                                               String having, String sortOrder, String limit) {
        return (new AsyncQuery(this, tableName, projection, where,
                whereArgs, groupBy, having, sortOrder, limit, null)).runSync();
    }


    /**
     * Moves the current data table to the backup table and creates an empty data table.
     */
    public final void backupOnVersionChange(SQLiteDatabase db,  int oldVersion, int newVersion)     {

       // oldVersion and newVersion are unused; createTables does the whole move, renaming the data
       // table to the backup and creating a fresh empty one.
       Log.d("llll", "updagradeOrDowngradeBackup");
        createTables(db);
    }


    /**
     * Copies the daily grids from the backup table, drops the invalid ones,
     * restores the progress of the other grids and drops the backup table.
     */
    @SuppressLint("Range")
    public final void restoreBackup(SQLiteDatabase db, boolean resetProgress)  {

        Log.d("llll", "updagradeOrDowngradeBackupRecover");
        String [] columns = {
                "_id",
                "_id_custom",
                "grid_hash",
                "grid_language",
                "grid_type",
                "grid_json",
                "int_progress",
                "long_elapsed_time",
                "progress",
                "is_unlocked"
        };


        // daily and daily rewards
        db.execSQL("INSERT INTO tb_crossword (_id_custom,grid_hash,grid_language,grid_date,grid_type,grid_pack_id,grid_pack_name,grid_json,int_progress,long_elapsed_time,progress,last_access,is_unlocked) SELECT _id_custom,grid_hash,grid_language,grid_date,grid_type,grid_pack_id,grid_pack_name,grid_json,int_progress,long_elapsed_time,progress,last_access,is_unlocked FROM tb_crossword_upgrade where (grid_type='daily') or (grid_type='daily_reward'); ");
        // After this delete the backup holds only non-daily rows, so the progress loop below never
        // touches the daily rows just copied.
        db.execSQL(" DELETE FROM tb_crossword_upgrade where (grid_type='daily') or (grid_type='daily_reward');"
        );

            Log.d("llll", "updagradeOrDowngradeBackupRecover 1");

            // Checks every daily row now in the data table. A null json is treated as empty, then
            // decoded and parsed as a DailyPuzzle. Rows that fail to parse or whose isValid is
            // false are deleted by _id.
            Cursor data = db.query(TABLE_NAME_DATA, columns, "grid_type=? or grid_type=? ", new String[]{"daily", "daily_reward"}, null, null, null, null);
            if (data != null)  {
            Log.d("llll", "updagradeOrDowngradeBackupRecover 3 checkDaily");
            while (data.moveToNext()) {
                String tempJson = data.getString(data.getColumnIndex(COLUMN_GRID_JSON));
                if ( tempJson == null ) { tempJson = ""; }
                String decodedJson =   decodeGridJson(tempJson);
                DailyPuzzle dailyPuzzle = null;

                try {
                    dailyPuzzle = new Gson().fromJson(decodedJson, DailyPuzzle.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ( dailyPuzzle == null || !dailyPuzzle.isValid() )  {
                    int _id = data.getInt(data.getColumnIndex("_id"));
                    Log.d("llll", "updagradeOrDowngradeBackupRecover 3 checkDaily deleting id "  );
                    db.delete(TABLE_NAME_DATA, "_id=?", new String[]{"" + _id});
                }

            }
            data.close();
        }



        // Copies int progress, elapsed time and saved answers from each remaining backup row onto
        // data rows with the same hash, language and type. A backup row with no match updates
        // nothing, and a data row with no backup keeps the 0 progress populateDatabase gave it.
        data = db.query(CrosswordDbHelper.TABLE_NAME_BACKUP, columns ,  null, null, null,null, null, null);


            Log.d("llll", "updagradeOrDowngradeBackupRecover 2");

        if (data != null)  {
            Log.d("llll", "updagradeOrDowngradeBackupRecover 3");
            ContentValues values = null;

            while (data.moveToNext()) {
                values = new ContentValues();
                values.put(CrosswordDbHelper.COLUMN_INT_PROGRESS, data.getInt(data.getColumnIndex(CrosswordDbHelper.COLUMN_INT_PROGRESS)));
                values.put(CrosswordDbHelper.COLUMN_LONG_ELAPSED_TIME, data.getInt(data.getColumnIndex(CrosswordDbHelper.COLUMN_LONG_ELAPSED_TIME)));
                values.put(CrosswordDbHelper.COLUMN_PROGRESS, data.getString(data.getColumnIndex(CrosswordDbHelper.COLUMN_PROGRESS)));

                // When resetProgress is true the type argument is daily, so a backup row only
                // updates daily rows with its hash and language; both callers pass false.
                db.update(CrosswordDbHelper.TABLE_NAME_DATA, values , "grid_hash=? and grid_language=? and grid_type=?", new String[]{data.getString(data.getColumnIndex(CrosswordDbHelper.COLUMN_GRID_HASH)), data.getString(data.getColumnIndex(CrosswordDbHelper.COLUMN_LANGUAGE)), (resetProgress? "daily" : data.getString(data.getColumnIndex(CrosswordDbHelper.COLUMN_TYPE)))}) ;
            }

            data.close();

        }

        Log.d("llll", "updagradeOrDowngradeBackupRecover 4");
        // Dropping the backup here lets the next version change rename the data table again;
        // createTables also drops any backup left over.
        db.execSQL("DROP TABLE " + TABLE_NAME_BACKUP);


        Log.d("llll", "updagradeOrDowngradeBackupRecover 7");


    }




    /**
     * Returns the number of rows changed. CONFLICT_NONE adds no OR clause, so a constraint
     * violation fails as a plain UPDATE would.
     */
    public  int updateRow(String table, ContentValues values, String selection,
                          String[] selectionArgs) {
        synchronized (lock) {
            return super.getWritableDatabase().updateWithOnConflict(table, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_NONE);

        }
    }


    /**
     * Inserts rows like populateDatabase does, but on the database returned by getWritableDatabase
     * and with nine bound values. long_elapsed_time is not in the column list, so new rows get
     * null there.
     */
    public void insertGrids(List<GridRow> grids) {
        String sql = "INSERT " +
                "INTO " + TABLE_NAME_DATA

                + "("
                + "grid_hash" + ","
                + "_id_custom" + ","
                + "grid_language" + ","
                + "grid_date" + ","

                + "grid_type" + ","

                + "grid_pack_id" + ","
                + "grid_pack_name" + ","

                + "grid_json" + ","

                + "int_progress"

                + ")" + " VALUES (?,?,?,?,?,?,?,?,?);";


        SQLiteDatabase db = super.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();

        for (GridRow row: grids) {

            statement.clearBindings();
            statement.bindString(1, row.hash);;
            statement.bindString(2, row.customId);;
            statement.bindString(3, row.language);
            statement.bindString(4, row.date);
            statement.bindString(5, row.type);
            statement.bindLong(6, row.packId);
            statement.bindString(7, row.packName);
            statement.bindString(8, row.json);
            statement.bindLong(9, row.progress);
            statement.execute();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }


    /**
     * The order matters. The backup is dropped first so the rename cannot collide, and the data
     * table is created if missing so there is always one to rename. The renamed table then gets
     * any missing last_access and is_unlocked columns, which restoreBackup selects, and a fresh
     * data table is created last. On a first install the new empty table is renamed too, leaving
     * an empty backup that the next call drops.
     */
    public final void createTables(SQLiteDatabase db) {
        Log.d("llll", "createTables");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BACKUP);

        String sql = TABLE_CREATE.replace("___TABLE_NAME___", TABLE_NAME_DATA);
        db.execSQL(sql);

        db.execSQL("ALTER TABLE  " + TABLE_NAME_DATA + " RENAME TO " + TABLE_NAME_BACKUP);

        if (!hasColumn(db, TABLE_NAME_BACKUP, COLUMN_LAST_ACCESS)) {
            AppHelper.debugLog("llll",  "createTables  adding %s", COLUMN_LAST_ACCESS);
            db.execSQL("ALTER TABLE " + TABLE_NAME_BACKUP + " ADD COLUMN " + COLUMN_LAST_ACCESS + " TEXT");
            AppHelper.debugLog("llll",  "createTables  added %s", COLUMN_LAST_ACCESS);
        }

        if (!hasColumn(db, TABLE_NAME_BACKUP, COLUMN_IS_UNLOCKED)) {
            AppHelper.debugLog("llll",  "createTables  adding %s", COLUMN_IS_UNLOCKED);
            db.execSQL("ALTER TABLE " + TABLE_NAME_BACKUP + " ADD COLUMN " + COLUMN_IS_UNLOCKED + " INTEGER");
            AppHelper.debugLog("llll",  "createTables  added %s", COLUMN_IS_UNLOCKED);
        }


        sql = TABLE_CREATE.replace("___TABLE_NAME___", TABLE_NAME_DATA);
        db.execSQL(sql);
    }

    @Override
    public synchronized void close() {

    }


    /**
     * Deletes the daily, daily archive and daily reward grids of a language dated
     * before a date, and moves the daily grids up to another date to the archive.
     * @param language language
     * @param archiveIfOlderThan remove daily/daily_reward/daily_archive grids older than date
     * @param archiveUpToDate archive daily grids dated up to this date
     */
    public void archiveOldDailies(String language, String archiveIfOlderThan, String archiveUpToDate) {

        // Dates compare as text, so callers need a date format whose text order matches time
        // order. The delete is limited to the given language, but the update below has no language
        // test and archives daily rows of every language.
        String sql = "delete from " + TABLE_NAME_DATA
                + " where grid_language = ?"
                + " and  (grid_type = 'daily' or grid_type = 'daily_archive' or grid_type = 'daily_reward'  ) "
                + " and " + "grid_date < ?; ";

Log.d("ddddd", sql);
        synchronized (lock) {
            super.getWritableDatabase().execSQL(sql, new Object[]{language, archiveIfOlderThan});
        }

        sql = "update " + TABLE_NAME_DATA
                + " set "
                + "grid_type= 'daily_archive', "
                + "      grid_pack_id= '3'  "
                + " where grid_type = 'daily' "
                + " and   grid_date <= ?; ";

Log.d("ddddd", sql);
        synchronized (lock) {
            super.getWritableDatabase().execSQL(sql, new Object[]{archiveUpToDate});
        }
    }


    /**
     * Binds all three values; String.valueOf turns a null argument into the text null, which then
     * only matches that literal text. With LIMIT 1 the count is always 0 or 1.
     */
    public boolean gridExists(String type, String language, String date) {

        StringBuilder sql = new StringBuilder();
        sql.append("select 1 from ");
        sql.append(TABLE_NAME_DATA);
        sql.append(" where ");
        sql.append(CrosswordDbHelper.COLUMN_TYPE);
        sql.append(" = ? and ");
        sql.append(CrosswordDbHelper.COLUMN_LANGUAGE);
        sql.append(" = ? and ");
        sql.append(CrosswordDbHelper.COLUMN_DATE);
        sql.append(" = ? ");
        sql.append(" LIMIT 1");

        Cursor cursor;
        synchronized (lock) {
            SQLiteDatabase db = super.getReadableDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(type), String.valueOf(language), String.valueOf(date)});
        }
        int count = cursor.getCount();

        cursor.close();

        return (count > 0);

    }

    /**
     * Same check as gridExists, with the grid hash as a fourth condition.
     */
    public boolean gridHashExists(String type, String language, String date, String hash) {

        StringBuilder sql = new StringBuilder();
        sql.append("select 1 from ");
        sql.append(TABLE_NAME_DATA);
        sql.append(" where ");
        sql.append(CrosswordDbHelper.COLUMN_TYPE);
        sql.append(" = ? and ");
        sql.append(CrosswordDbHelper.COLUMN_LANGUAGE);
        sql.append(" = ? and ");
        sql.append(CrosswordDbHelper.COLUMN_DATE);
        sql.append(" = ? and ");
        sql.append(CrosswordDbHelper.COLUMN_GRID_HASH);
        sql.append(" = ?");
        sql.append(" LIMIT 1");


        Cursor cursor ;
        synchronized (lock) {
            SQLiteDatabase db = super.getReadableDatabase();
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(type), String.valueOf(language), String.valueOf(date), String.valueOf(hash)});
        }
        int count = cursor.getCount();

        cursor.close();

        return (count > 0);


    }


    /**
     * SQLiteOpenHelper calls this when the database file has no version yet; createTables leaves
     * an empty data table for populateDatabase to fill.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("llll", "onCreate");

        createTables(db);

        populateDatabase(db);

    }


    /**
     * Runs the same steps as onUpgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("llll", "onUpgrade");

        try {
            backupOnVersionChange(db, oldVersion, newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        populateDatabase(db);


        try {

            restoreBackup(db, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Renames the old table to the backup, inserts all bundled grids into a fresh table, then
     * restores dailies and progress. populateDatabase must run before restoreBackup, because
     * progress is copied only onto rows that already exist. Failures in the backup or restore step
     * are printed and ignored, while a failure in populateDatabase propagates out of the database
     * open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("llll", "onUpgrade");

        try {

            backupOnVersionChange(db, oldVersion, newVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }


        populateDatabase(db);

        try {

            restoreBackup(db, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {

        Cursor dbCursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (dbCursor != null) {
            while (dbCursor.moveToNext()) {
                @SuppressLint("Range") String columnName_i = dbCursor.getString(dbCursor.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(columnName_i)) {
                    dbCursor.close();
                    return true;
                }
            }
            dbCursor.close();
        }
        return false;
    }

    /**
     * Text that starts with { is returned unchanged. Otherwise decodeLayerOne is tried on the
     * input; if its result still does not start with {, decodeLayerTwo is tried on the original
     * input, not on the first result. A decoder that throws leaves the text as it was, and a null
     * input makes both startsWith calls throw, so null is returned.
     */
    public String decodeGridJson(String gridJson) {

        String jsonContent = gridJson ;

        try {
            if (!jsonContent.startsWith("{")) {
                jsonContent = AdUnitIdProvider.decodeLayerOne(gridJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!jsonContent.startsWith("{")) {
                jsonContent = AdUnitIdProvider.decodeLayerTwo(gridJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonContent ;

    }

    /**
     * Adds a newline after every line, the last one included; String.split drops the trailing
     * empty piece, so getGridListLines gets no extra line. On an IOException it returns the text
     * read so far, or an empty string if the asset never opened.
     */
    public String readAssetText(Context context, String filePath) {

        BufferedReader reader = null;
        StringBuffer content = new StringBuffer();
        try {
            InputStream is = context.getAssets().open(filePath);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String lineReader;

            while ( (lineReader = reader.readLine()) != null ) {
                content.append(lineReader);
                content.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }
}
