/*
 * Runs one SQLite query with the arguments of SQLiteDatabase.query and copies every row into a map
 * from column name to text before closing the cursor. runSync does the work; doInBackground just
 * calls it, and onPostExecute passes the result to the callback, if there is one. As an AsyncTask,
 * an instance can be executed only once, while runSync may be called again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One query on the crossword database, its rows as column name to text. execute() runs it on a
 * background thread and hands the rows to the callback on the main thread; runSync() runs it on the
 * calling thread.
 */
public class AsyncQuery extends AsyncTask<Void, Void, List<Map<String, String>>> {

    public static abstract class AsyncQueryCallback {
        public Context context;

        public abstract void onResult(List<Map<String, String>> rows);
    }

    private final CrosswordDbHelper helper;
    private final String table;
    private final String[] columns;
    private final String selection;
    private final String[] args;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    private final String limit;
    private final AsyncQueryCallback callback;

    public AsyncQuery(CrosswordDbHelper helper, String table, String[] columns, String selection, String[] args,
                      String groupBy, String having, String orderBy, String limit, AsyncQueryCallback callback) {
        this.helper = helper;
        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.args = args;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
        this.callback = callback;
    }

    public List<Map<String, String>> runSync() {
        List<Map<String, String>> rows = new ArrayList<>();
        // Holding the helper's lock keeps this read from overlapping other code that locks the
        // same object.
        synchronized (helper.lock) {
            Cursor cursor = helper.getReadableDatabase().query(table, columns, selection, args, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as text; a NULL column gives a null value under its
                    // name.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
            cursor.close();
        }
        return rows;
    }

    @Override
    protected List<Map<String, String>> doInBackground(Void... params) {
        return runSync();
    }

    @Override
    protected void onPostExecute(List<Map<String, String>> rows) {
        // With no callback the query still runs and its rows are dropped.
        if (callback != null) {
            callback.onResult(rows);
        }
    }
}
