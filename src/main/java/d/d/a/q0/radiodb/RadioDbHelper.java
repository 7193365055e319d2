/*
 * Stores played-track history and favorite stations in one local SQLite file, creating both tables
 * the first time the file is opened. The history loaders and loadFavorites each clear the caller's
 * list and refill it from a query ordered by id descending. Favorites are also mirrored in a
 * caller-owned list of radio_ids: loadFavorites fills it, and toggleFavorite reads it to choose
 * between delete and insert, then updates it. That list therefore has to be loaded before
 * toggling, or the delete path is never taken.
 */
package d.d.a.q0.radiodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.radio.MediaItem;
import app.data.radio.Station;

import java.util.ArrayList;

public class RadioDbHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "data.sq";

    // database version
    private static final int DATABASE_VERSION = 1;
    
  //Table with played tracks history
  String radioHistory = "CREATE TABLE radio_history ( " +
          "id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE," +
          "it INTEGER, "+
          "radio_id INTEGER, "+
          "artist TEXT," +
          "year TEXT," +
          "md5 TEXT, " +
          "title TEXT," +
          "r_artist TEXT," +
          "r_title TEXT, " +
          "time TEXT," +
          "trackId TEXT, " +
          "album TEXT," +
          "previewUrl TEXT ," +
          "smcover TEXT," +
          "atime TEXT)";


    /**
     * The schema puts no unique constraint on radio_id; only toggleFavorite's checks keep each
     * station from appearing more than once.
     */
    String favorite = "CREATE TABLE favorite ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
            "radio_id INTEGER, "+
            "title TEXT,"+
            "stream TEXT,"+
            "tags TEXT, " +
            "likes INTEGER," +
            "dlikes INTEGER)";

    public RadioDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Write-ahead logging lets reads go on while a write is in progress.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so both tables are created
        // together in that single call.
        db.execSQL(radioHistory);
        db.execSQL(favorite);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    //Load history
    public void loadHistoryForRadio(int  id,ArrayList<MediaItem> output){
        // Clearing first means the list holds only this query's rows, and ends up empty when the
        // station has no history.
        output.clear();
        // id is an int, so the concatenation can only insert digits; the limit keeps the newest
        // 150 rows for this station, newest first.
        String selectQuery = "SELECT * FROM radio_history WHERE radio_id="+id+" ORDER BY id DESC " +
                " LIMIT 150";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                MediaItem track;
                String r_artist =cursor.getString(cursor.getColumnIndex("r_artist"));
                String r_title =cursor.getString(cursor.getColumnIndex("r_title"));
                String rtime =cursor.getString(cursor.getColumnIndex("time"));
                // A row with it equal to 1 carries full track details (cover, album, year,
                // preview); any other value builds the item from r_artist, r_title and time only.
                if (cursor.getInt(cursor.getColumnIndex("it"))==1){
                    track = new MediaItem(cursor.getString(cursor.getColumnIndex("artist")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            r_artist,r_title,rtime,cursor.getString(cursor.getColumnIndex("smcover")),cursor.getString(cursor.getColumnIndex("atime")),
                            cursor.getString(cursor.getColumnIndex("album")),cursor.getString(cursor.getColumnIndex("year")),cursor.getString(cursor.getColumnIndex("previewUrl")));
                } else track = new MediaItem(r_artist,r_title,rtime);
                output.add(track);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //Load history
    public void loadHistory(ArrayList<MediaItem> output){
        output.clear();
        // Same mapping as loadHistoryForRadio, but over every station's rows at once.
        String selectQuery = "SELECT * FROM radio_history ORDER BY id DESC " +
                "LIMIT 150";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                MediaItem track;
                String r_artist =cursor.getString(cursor.getColumnIndex("r_artist"));
                String r_title =cursor.getString(cursor.getColumnIndex("r_title"));
                String rtime =cursor.getString(cursor.getColumnIndex("time"));
                if (cursor.getInt(cursor.getColumnIndex("it"))==1){
                    track = new MediaItem(cursor.getString(cursor.getColumnIndex("artist")),
                            cursor.getString(cursor.getColumnIndex("title")),
                            r_artist,r_title,rtime,cursor.getString(cursor.getColumnIndex("smcover")),cursor.getString(cursor.getColumnIndex("atime")),
                            cursor.getString(cursor.getColumnIndex("album")),cursor.getString(cursor.getColumnIndex("year")),cursor.getString(cursor.getColumnIndex("previewUrl")));
                } else track = new MediaItem(r_artist,r_title,rtime);
                output.add(track);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    //Load favorites
    public void loadFavorites(ArrayList<Station> output, ArrayList<Integer> ids){
        output.clear();
        // Both lists are filled in the same loop iteration, so ids at position i is the radio_id
        // of the station at position i.
        ids.clear();
        String selectQuery = "SELECT * FROM favorite ORDER BY id DESC ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("radio_id"));
                ids.add(id);
                // The three zeros and the true flag are fixed values; only stream, title, tags,
                // likes and dlikes come from the row.
                output.add(new Station(id,0,0,0,cursor.getString(cursor.getColumnIndex("stream")),cursor.getString(cursor.getColumnIndex("title")),cursor.getString(cursor.getColumnIndex("tags")),true,cursor.getInt(cursor.getColumnIndex("likes")),cursor.getInt(cursor.getColumnIndex("dlikes")) ));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //Add or remove favorite station
    public void toggleFavorite(Station station, ArrayList<Integer> ids){

        // ids is kept as the in-memory list of favorite radio_ids, keyed by station.id. If
        // the id is listed, every row with that radio_id is deleted.
        SQLiteDatabase db = this.getReadableDatabase();
        // The readable handle serves the lookup query; the writable one serves the delete and
        // insert.
        SQLiteDatabase db2 = this.getWritableDatabase();

        if (ids.contains(station.id)) {
            // Every row with this radio_id is removed, not just one.
            db2.delete("favorite", "radio_id = ? ",new String[]{String.valueOf(station.id)});
            // indexOf returns an int, so this calls remove by position rather than remove by
            // value; contains above guarantees the index is not -1.
            ids.remove(ids.indexOf(station.id));
            return;
        }

        // Reached only when the id is not listed; if the table already has a row for this station,
        // nothing is inserted and ids is left unchanged.
        Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE radio_id="+station.id, null);

        if (!cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("radio_id", station.id);
            values.put("stream", station.stream);
            values.put("title", station.name);
            // The station's name and genre are saved in the title and tags columns that
            // loadFavorites reads back.
            values.put("tags", station.genre);
            values.put("likes", station.likes);
            values.put("dlikes", station.dislikes);
            db2.insert("favorite", null, values);
            ids.add(station.id);
        }
        // Only this path opens a cursor; the delete path returns before any query runs.
        cursor.close();
    }
}
