/*
 * Constants for the games table: a content authority with base and table URIs built from it, the
 * directory and item MIME types, and the column names. Dbhelp uses the names to create the table,
 * and the two list fragments use them to query and update it.
 */
package textr.tures.add.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DbCols {
    public static final String CONTENT_AUTHORITY = "textr.tures.add";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String GAMES = "games";


    private DbCols() {
    }

    public static final class Colums implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, GAMES);

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + GAMES;

        public static final String CURSOR_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + GAMES;

        public static final String TABLE_NAME = "games";
        public static final String POSITION = "position";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String FILENAME = "filename";
        /**
         * The constant name and its column string differ. The stored value is a file name under
         * the svet asset folder, which sort opens for the large image.
         */
        public static final String IMAGES = "svet";
        public static final String ISFAVORITE = "isFavorite";

    }

}
