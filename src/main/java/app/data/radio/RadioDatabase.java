/*
 * Reads a prebuilt SQLite database of countries and cities. copyDatabase copies it from a raw
 * resource into the app's database folder, and the helper opens that file by the same name.
 * onCreate and onUpgrade are empty, so the tables come only from the copied file. The constructor
 * picks which name column the queries read and sort by, and getCountries puts the matching country
 * first.
 */
package app.data.radio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnotro.worldradio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RadioDatabase extends SQLiteOpenHelper {
    public Context context;
    public String countryCode;
    /**
     * Column holding the display names; the constructor switches it to "RU" for some country
     * codes.
     */
    public String nameColumn = "EN";

    public RadioDatabase(Context context, String countryCode) {
        super(context, "rad.sq", null, 1);
        this.context = context;
        this.countryCode = countryCode;
        // Whole-string match: "ru" switches but "rus" does not.
        if(countryCode.matches("(ru|by|kg|kz|md|ua)")) 
        	nameColumn = "RU";
        
        // Both "uk" and "gb" become "uk", the code compared in getCountries.
        if(countryCode.matches("(uk|gb)")) 
        	this.countryCode = "uk";
    }

    /**
     * Must run before the first getReadableDatabase: otherwise the helper creates an empty file by
     * that name, no copy follows because the file exists, and queries find no tables.
     */
    public static void copyDatabase(Context context)  throws IOException {
        // Only the parent folder of this path is used, so the folder exists before the copy.
        File dirs = context.getDatabasePath("ra").getParentFile();
        if (!dirs.exists())
            dirs.mkdirs();

        File dbFile = context.getDatabasePath("rad.sq").getAbsoluteFile();

        // An existing file is kept as is, so the copy happens only while the file is missing.
        if (!dbFile.exists()) {

            InputStream myInput = context.getResources().openRawResource(R.raw.nw);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dbFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // Copies 1 KB chunks until read returns -1 at end of stream.
                while ((length = myInput.read(buffer))>0){
                    out.write(buffer, 0, length);
                }
                //Close the streams
                myInput.close();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so that the next start copies again.
                dbFile.delete();
                throw e;
            } finally {
                // Closes again in case the body threw before its own close; closing an already
                // closed stream has no effect.
                try {
                    if (myInput != null)
                        myInput.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        }
    }

    /**
     * Schema is never created here; the tables come from the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public ArrayList<CountryItem> getCountries() {
        ArrayList<CountryItem> list = new ArrayList<CountryItem>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The column name is one of two fixed values, not outside text.
        Cursor cur = db.rawQuery("SELECT * FROM country ORDER BY "+nameColumn+" ASC", null);

        if (cur.moveToFirst()) {
            do {
                int id = cur.getInt(cur.getColumnIndex("id"));
                int size = cur.getInt(cur.getColumnIndex("size"));
                String name = cur.getString(cur.getColumnIndex(nameColumn));
                // Uppercases the first letter; an empty name would throw
                // StringIndexOutOfBoundsException.
                name = name.substring(0,1).toUpperCase()+name.substring(1);

                list.add(new CountryItem(id,name,cur.getString(cur.getColumnIndex("code")),size));
            } while (cur.moveToNext());
        }

        // Moves the first country whose code equals countryCode to index 0: with codes [at, de,
        // uk] and "uk", the list becomes [uk, at, de].
        for(int i=0;i<list.size();i++) {
             if(list.get(i).code.equals(countryCode)) {
                 CountryItem curr = list.get(i);
                 list.remove(i);
                 list.add(0,curr);
                 break;
             }
        }
        cur.close();
        return list;
    }

    /**
     * Refills the caller's list in place: an "all cities" entry with id -1 and the given size
     * comes first, then the matching cities.
     */
    public void loadCities(int countryId, int regionId, int size, ArrayList<CityItem> list) {
        System.out.println("getCitysByRegion:country:"+countryId + " region:" +regionId);

        list.clear();
        list.add(new CityItem(-1, countryId, regionId, context.getResources().getString(R.string.all_cities), size));

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT * FROM city WHERE region="+regionId+" ORDER BY "+nameColumn+" ASC";
        // Region -1 selects every city of the country.
        if(regionId == -1)
            query = "SELECT * FROM city WHERE country="+countryId+" ORDER BY "+nameColumn+" ASC";

        Cursor cur = db.rawQuery(query,null);
        if (cur.moveToFirst()) {
            // Column positions are looked up once, before iterating the rows.
            int idId = cur.getColumnIndex("id");
            int idSize = cur.getColumnIndex("size");
            int idName = cur.getColumnIndex(nameColumn);
            int idCountry = cur.getColumnIndex("country");
            int idRegion = cur.getColumnIndex("region");
            do {
                int id = cur.getInt(idId);
                int tsize = cur.getInt(idSize);

                String tname = cur.getString(idName);
                list.add(new CityItem(id,cur.getInt(idCountry),cur.getInt(idRegion),tname,tsize));
            } while (cur.moveToNext());
        }
        cur.close();
    }
}
