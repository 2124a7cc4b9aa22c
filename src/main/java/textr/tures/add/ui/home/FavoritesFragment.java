/*
 * Second page of the pager: it lists only the favourite rows of the games table and lets the user
 * open one in sort or drop it from favourites. setList rebuilds models and rowPositions from a
 * full query of the table. The receiver rebuilds them again whenever HomeFragment broadcasts
 * notify_data_fav. onHeartClick clears the flag, removes the item and broadcasts notify_data_home
 * so the home page reloads. The database is opened and the receiver registered in onCreateView,
 * and the receiver is unregistered in onDestroyView.
 */
package textr.tures.add.ui.home;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import textr.tures.add.OnNoteListener;
import textr.tures.add.R;
import textr.tures.add.RecyclerAdapterMineCraft;
import textr.tures.add.RecyclerAdapterMineCraft.RecycleModel;
import textr.tures.add.database.DbCols;
import textr.tures.add.database.Dbhelp;
import textr.tures.add.sort;

/**
 * Lists only rows with isFavorite = 1. rowPositions is kept parallel to models, one entry per list
 * item.
 */
public class FavoritesFragment extends Fragment implements OnNoteListener {

    /**
     * Set in onCreateView and replaced by onHeartClick, which closes its new helper. The db field
     * keeps the connection opened in onCreateView.
     */
    private Dbhelp dbHelper;
    private SQLiteDatabase db;
    /**
     * Cursor over the whole table from the last setList, closed and replaced on the next call.
     */
    private Cursor cursor;
    private ArrayList<RecycleModel> models = new ArrayList<>();
    private RecyclerAdapterMineCraft myAdapterMinecraft;
    private RecyclerView mRecyclerViewMinecraft;
    // row positions in the table of the favourite entries shown in the list
    private ArrayList<Integer> rowPositions = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        mRecyclerViewMinecraft = view.findViewById(R.id.recycler_list_all_recycler_view_all);
        mRecyclerViewMinecraft.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given this same models list, so clearing, refilling and notifying it is
        // enough to update the view.
        myAdapterMinecraft = new RecyclerAdapterMineCraft(getContext(), models, this);
        mRecyclerViewMinecraft.setAdapter(myAdapterMinecraft);
        dbHelper = new Dbhelp(getActivity());
        db = dbHelper.getWritableDatabase();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("notify_data_fav"));
        // models and rowPositions are fields, so a view rebuilt for the same fragment would
        // otherwise append duplicate items.
        rowPositions.clear();
        models.clear();
        setList();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Fires on each notify_data_fav broadcast, which HomeFragment sends after every heart tap, and
     * rebuilds both lists from the table.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                rowPositions.clear();
                models.clear();
                setList();
                myAdapterMinecraft.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onNoteClick(int position) {
        // Uses the same query arguments as setList, so the row indices stored in rowPositions
        // point at the same rows here.
        Cursor cursor = db.query(DbCols.Colums.TABLE_NAME, null, null, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(DbCols.Colums.NAME);
        int descriptionIndex = cursor.getColumnIndex(DbCols.Colums.DESCRIPTION);
        int svetIndex = cursor.getColumnIndex(DbCols.Colums.IMAGES);
        int filenameIndex = cursor.getColumnIndex(DbCols.Colums.FILENAME);
        // Maps the list index to a row. With favourites at rows 1 and 3, rowPositions is [1, 3], so
        // tapping item 1 opens row 3.
        cursor.moveToPosition(rowPositions.get(position));
        Intent intent = new Intent(getActivity(), sort.class);
        intent.putExtra("name", cursor.getString(nameIndex));
        intent.putExtra("description", cursor.getString(descriptionIndex));
        intent.putExtra("svet", cursor.getString(svetIndex));
        intent.putExtra("filename", cursor.getString(filenameIndex));
        // The values are copied into extras before startActivity, so closing the cursor afterwards
        // does not affect the new screen.
        startActivity(intent);
        cursor.close();
    }

    @Override
    public void onHeartClick(int position) {
        dbHelper = new Dbhelp(getContext());
        ContentValues cv = new ContentValues();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        cursor.moveToPosition(position);

        // The row is matched through its position column, so the right entry changes only when
        // that column equals the row's index in the full query.
        cv.put(DbCols.Colums.ISFAVORITE, 0);
        // The row index from rowPositions is used as the position column value.
        db.update(DbCols.Colums.TABLE_NAME, cv, "position = ?", new String[]{String.valueOf(rowPositions.get(position))});
        dbHelper.close();
        // models and rowPositions drop the same index so they stay aligned. The broadcast below
        // then makes the home list reload the flag.
        models.remove(position);
        rowPositions.remove(position);
        myAdapterMinecraft.notifyDataSetChanged();
        Intent intent = new Intent("notify_data_home");
        // Sent through LocalBroadcastManager, so only receivers inside this app process get it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void setList() {
        // Counts every row, favourite or not, so rowPositions holds row indices in the full query
        // rather than in this list.
        int row = 0;
        if (cursor != null) {
            cursor.close();
        }
        // No selection or order, so every row is read in the table's default order.
        cursor = db.query(DbCols.Colums.TABLE_NAME, null, null, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(DbCols.Colums.NAME);
        int descriptionIndex = cursor.getColumnIndex(DbCols.Colums.DESCRIPTION);
        int isFavorite = cursor.getColumnIndex(DbCols.Colums.ISFAVORITE);
        int svetIndex = cursor.getColumnIndex(DbCols.Colums.IMAGES);

        while (cursor.moveToNext()) {
            // Only a flag of exactly 1 is listed. The row counter below still advances for every
            // skipped row.
            if (cursor.getInt(isFavorite) == 1) {
                RecycleModel model = new RecycleModel();
                model.setName(cursor.getString(nameIndex));
                model.setDescription(cursor.getString(descriptionIndex));
                model.setIsFavorite(cursor.getInt(isFavorite));
                model.setImageMinecraft(cursor.getString(svetIndex));
                models.add(model);
                rowPositions.add(row);
            }
            row++;
        }

    }


}
