/*
 * Keeps serialized events in one SQLite table used as a first-in, first-out queue, through a
 * single process-wide instance. query reads the oldest rows up to a limit, and delete removes that
 * many oldest rows. Reading n rows and then deleting n therefore drains the queue in insertion
 * order, as long as no rows are added in between.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of serialized trace events (one JSON text per row), read and removed oldest first.
 */
public class EventDb extends SQLiteOpenHelper {
    private static EventDb instance;

    private EventDb(Context context) {
        super(context, "xm_trace_event.db", null, 1);
    }

    public static synchronized EventDb getInstance(Context context) {
        // Holds the application context, so the singleton never keeps an activity alive.
        if (instance == null) instance = new EventDb(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> query(int limit) {
        List<String> list = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so ascending id is insertion order; SQLite treats a
        // negative limit as no limit.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM events ORDER BY id LIMIT ?",
                new String[]{String.valueOf(limit)})) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list;
    }

    /** Removes the [count] oldest rows; answers whether any row was removed. */
    public boolean delete(int count) {
        return getWritableDatabase().delete("events", "id IN (SELECT id FROM events ORDER BY id LIMIT ?)",
                new String[]{String.valueOf(count)}) > 0;
    }

    public void clear() {
        getWritableDatabase().delete("events", null, null);
    }
}
