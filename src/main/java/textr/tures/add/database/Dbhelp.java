/*
 * Opens the on-device SQLite database named games and, on first open only, creates the single
 * games table from the DbCols names. The table has no primary key, so the fragments find a row
 * through its position column. onUpgrade is empty, so raising VERSION leaves the existing table
 * unchanged.
 */
package textr.tures.add.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dbhelp extends SQLiteOpenHelper {
    private final static String NAMEDB = "games";
    private final static int VERSION = 1;
    Context context;

    public Dbhelp(Context context) {
        super(context, NAMEDB, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + DbCols.Colums.TABLE_NAME + " ("
                + DbCols.Colums.POSITION + " INTEGER , "
                + DbCols.Colums.NAME + " TEXT , "
                + DbCols.Colums.DESCRIPTION + " TEXT , "
                + DbCols.Colums.FILENAME + " TEXT , "
                + DbCols.Colums.IMAGES + " TEXT , "
                + DbCols.Colums.ISFAVORITE + " INTEGER " + "); ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
