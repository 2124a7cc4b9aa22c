/*
 * First page of the pager: it lists every row of the games table, opens one in sort on tap and
 * toggles its favourite flag on a heart tap. setList refills models from a full query, so list
 * index and query index are the same. The receiver reloads the list when FavoritesFragment
 * broadcasts notify_data_home. onHeartClick flips the flag in the model and the table and
 * broadcasts notify_data_fav so the favourites page rebuilds.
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

public class HomeFragment extends Fragment implements OnNoteListener {
    private Dbhelp dbhelp;
    private SQLiteDatabase db;
    /**
     * Cursor from the last setList, closed before the next query replaces it.
     */
    private Cursor cursor;
    private RecyclerAdapterMineCraft recyclerAdapterMineCraft;
    private ArrayList<RecycleModel> models = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView recyclerViewMinecraft;
        recyclerViewMinecraft = view.findViewById(R.id.recycler_list_all_recycler_view_all);
        recyclerViewMinecraft.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerAdapterMineCraft = new RecyclerAdapterMineCraft(getContext(), models, this);
        recyclerViewMinecraft.setAdapter(recyclerAdapterMineCraft);
        dbhelp = new Dbhelp(getActivity());
        db = dbhelp.getWritableDatabase();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new
                IntentFilter("notify_data_home"));
        // models is a field, so a view rebuilt for the same fragment would otherwise append every
        // row again.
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
     * Fires when FavoritesFragment removes a favourite and reloads every flag from the table.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                models.clear();
                setList();
                recyclerAdapterMineCraft.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onNoteClick(int position) {
        // Same arguments as setList, so the list position is also the cursor position and needs no
        // mapping.
        Cursor cursor = db.query(DbCols.Colums.TABLE_NAME, null, null, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(DbCols.Colums.NAME);
        int descriptionIndex = cursor.getColumnIndex(DbCols.Colums.DESCRIPTION);
        int svetIndex = cursor.getColumnIndex(DbCols.Colums.IMAGES);
        int filenameIndex = cursor.getColumnIndex(DbCols.Colums.FILENAME);
        cursor.moveToPosition(position);
        Intent intent = new Intent(getActivity(), sort.class);
        intent.putExtra("name", cursor.getString(nameIndex));
        intent.putExtra("description", cursor.getString(descriptionIndex));
        intent.putExtra("svet", cursor.getString(svetIndex));
        intent.putExtra("filename", cursor.getString(filenameIndex));
        startActivity(intent);
        cursor.close();
    }

    @Override
    public void onHeartClick(int position) {
        dbhelp = new Dbhelp(getContext());
        ContentValues cv = new ContentValues();

        SQLiteDatabase db = dbhelp.getWritableDatabase();
        cursor.moveToPosition(position);

        // The new value comes from the model's copy: 0 becomes 1, and any other value becomes 0.
        if (models.get(position).getIsFavorite() == 0) {
            cv.put(DbCols.Colums.ISFAVORITE, 1);
            models.get(position).setIsFavorite(1);
        } else {
            cv.put(DbCols.Colums.ISFAVORITE, 0);
            models.get(position).setIsFavorite(0);
        }

        Intent intent = new Intent("notify_data_fav");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // Matches the row whose position column equals the list index, which is the tapped row
        // only while position values follow query order from 0.
        db.update(DbCols.Colums.TABLE_NAME, cv, "position = ?", new String[]{String.valueOf(position)});
        dbhelp.close();
        // Only the tapped item is rebound, and its model already holds the new flag.
        recyclerAdapterMineCraft.notifyItemChanged(position);
    }

    private void setList() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.query(DbCols.Colums.TABLE_NAME, null, null, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(DbCols.Colums.NAME);
        int descriptionIndex = cursor.getColumnIndex(DbCols.Colums.DESCRIPTION);
        int isFavorite = cursor.getColumnIndex(DbCols.Colums.ISFAVORITE);
        int svetIndex = cursor.getColumnIndex(DbCols.Colums.IMAGES);

        while (cursor.moveToNext()) {
            RecycleModel model = new RecycleModel();
            model.setName(cursor.getString(nameIndex));
            model.setDescription(cursor.getString(descriptionIndex));
            model.setIsFavorite(cursor.getInt(isFavorite));
            model.setImageMinecraft(cursor.getString(svetIndex));
            models.add(model);
        }
    }
}
