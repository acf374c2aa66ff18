/*
 * Exposes the SQLite database "http_client_cache" as a content provider with three tables. Each
 * table is reached by a content URI under a prefix made from the app's package name. initUris must
 * run before any access, because it both builds the URIs and registers them with the matcher.
 * Every operation maps the URI to a table name and passes its arguments straight to
 * SQLiteDatabase.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class Provider extends ContentProvider {
    public static class InnerSQLiteOpenHelper extends SQLiteOpenHelper {

        public InnerSQLiteOpenHelper(Context context) {
            super(context, "http_client_cache", null, 1);
        }

        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL(CacheContract.CacheEntry.CREATE_TABLE);
            // param and header rows hold name/value pairs, each tied to a request through
            // request_id.
            db.execSQL("CREATE TABLE param (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE header (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }

    /**
     * Holds no routes until initUris registers them.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri requestUri;
    public static Uri paramUri;
    public static Uri headerUri;

    public static void initUris(Context context) {
        // Building the authority from the package name keeps the URIs distinct for each app that
        // embeds this provider.
        String prefix = context.getApplicationContext().getPackageName() + ".com.ximalaya.ting.httpclient";

        requestUri = Uri.parse("content://" + prefix + "/request");
        paramUri = Uri.parse("content://" + prefix + "/param");
        headerUri = Uri.parse("content://" + prefix + "/header");

        uriMatcher.addURI(prefix, "request", 0);
        uriMatcher.addURI(prefix, "param", 1);
        uriMatcher.addURI(prefix, "header", 2);
    }

    public SQLiteDatabase database;

    public final String getTableName(Uri uri) {
        // Codes 0, 1 and 2 are the ones registered in initUris.
        switch (uriMatcher.match(uri)) {
            case 0: {
                return "request";
            }

            case 1: {
                return "param";
            }

            case 2: {
                return "header";
            }

            default: {
                // An unregistered URI, or any URI before initUris has run, has no table name.
                return null;
            }
        }
    }

    @Override
    public boolean onCreate() {
        // The database is opened and kept for the provider's whole life.
        database = new InnerSQLiteOpenHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // Grouping and having are never applied; the last argument is used as the sort order.
        return database.query(getTableName(uri), strings, s, strings1, null, null, s1);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id = database.insert(getTableName(uri), null, contentValues);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
        // -1.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return database.delete(getTableName(uri), s, strings);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return database.update(getTableName(uri), contentValues, s, strings);
    }
}
