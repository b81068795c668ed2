/*
 * Serves test videos to the app's media queries from an in-memory SQLite table. register creates
 * the provider under the media authority, addVideo inserts rows directly, and query runs the
 * caller's projection, selection, arguments and sort order against that one table. Inserts,
 * updates and deletes through the provider change nothing and return null or 0.
 */
package com.midevex.slowmotionvideomaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the platform's media provider, which Robolectric lacks: a SQLite table of videos,
 * its columns in the platform's order, that runs each query as it is given.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreStandIn register() {
        // Robolectric instantiates the provider and calls onCreate, so db exists before addVideo
        // is used.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    public void addVideo(String path, String bucket, long dateTaken, Integer duration) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        // The bucket id is the name's hash, so videos that share a bucket name share an id.
        values.put("bucket_id", bucket.hashCode());
        values.put("bucket_display_name", bucket);
        values.put("datetaken", dateTaken);
        // A null Integer stores a null duration.
        values.put("duration", duration);
        db.insert("video", null, values);
    }

    @Override
    public boolean onCreate() {
        // With a null path, create opens an in-memory database that lives only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("video");
        // The uri is ignored, so every media uri reads the same video table, with no grouping or
        // having clause.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
