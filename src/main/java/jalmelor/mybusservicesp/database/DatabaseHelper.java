/*
 * Keeps a local SQLite table of favourite lines, each row holding a line id, a line and two
 * direction strings. insertFavourite adds a row, isFavourite counts rows with a given id, and
 * deleteFavourite removes them. getFavourites reads every row into parallel lists that share an
 * index per row. Each call opens the database through SQLiteOpenHelper, which creates the table on
 * first use.
 */
package jalmelor.mybusservicesp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "MeuBusao.db";
    public static final String TABLE_NAME = "FavouriteLines";
    public static final String COL_1 = "LineId";
    public static final String COL_2 = "Line";
    public static final String COL_3 = "Direction1";
    public static final String COL_4 = "Direction2";
    public static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so inserting the same LineId twice stores two
        // rows. isFavourite still reports true, and deleteFavourite removes both.
        String sql = "create table FavouriteLines(LineId TEXT, Line TEXT, Direction1 TEXT, Direction2 TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertFavourite(String lineId, String line, String direction1, String direction2) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO FavouriteLines VALUES(?,?,?,?);";
            // String.valueOf turns a null argument into the literal text "null" in the stored row.
            db.execSQL(sql, new Object[]{String.valueOf(lineId), String.valueOf(line),
                    String.valueOf(direction1), String.valueOf(direction2)});
        } catch (Exception e){
            Log.e("ErroFavoritos","insertFavourite: Erro inserir favoritos");
        }
    }

    public boolean isFavourite(String lineId){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select count(*) from FavouriteLines WHERE LineId = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lineId)});
        // count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid
        // even when no row matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count>0;
    }

    // Returns five parallel lists: card placeholders, direction2, line, lineId, direction1
    public ArrayList<ArrayList<String>> getFavourites(){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select LineId,Line, Direction1, Direction2 from FavouriteLines";
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        ArrayList<ArrayList<String>> favourites = new ArrayList<>();
        ArrayList<String> card = new ArrayList<>();
        ArrayList<String> direction2 = new ArrayList<>();
        ArrayList<String> line = new ArrayList<>();
        ArrayList<String> lineId = new ArrayList<>();
        ArrayList<String> direction1 = new ArrayList<>();

        // The first row is read here because moveToFirst already positioned on it, and the loop's
        // moveToNext starts from the second. On an empty table all five lists stay empty.
        if(!cursor.isAfterLast()){
            // One empty placeholder per row keeps this list the same length as the data lists.
            card.add("");
            direction2.add(cursor.getString(3));
            lineId.add(cursor.getString(0));
            direction1.add(cursor.getString(2));
            line.add(cursor.getString(1));
        }
        while(cursor.moveToNext()){
            card.add("");
            direction2.add(cursor.getString(3));
            lineId.add(cursor.getString(0));
            direction1.add(cursor.getString(2));
            line.add(cursor.getString(1));
        }
        cursor.close();
        favourites.add(card);
        favourites.add(direction2);
        favourites.add(line);
        favourites.add(lineId);
        favourites.add(direction1);
        return favourites;
    }

    public void deleteFavourite(String lineID){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM FavouriteLines WHERE LineId = ?";
        db.execSQL(sql, new Object[]{String.valueOf(lineID)});
    }
}
