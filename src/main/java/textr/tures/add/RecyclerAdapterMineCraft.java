/*
 * Shows a list of RecycleModel entries, each with a name, a description, an image read from the
 * app's assets and a favourite heart. Rows are built from item_recycleradapter, and each
 * HolderMinecraft passes taps, by position, to the OnNoteListener given to the constructor.
 */
package textr.tures.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;

public class RecyclerAdapterMineCraft extends RecyclerView.Adapter<HolderMinecraft> {

    Context context;
    /**
     * The list is kept as given, so later changes to it show only after the adapter is notified.
     */
    ArrayList<RecycleModel> models;
    OnNoteListener onNoteListener;

    public RecyclerAdapterMineCraft(Context context, ArrayList<RecycleModel> list,OnNoteListener onNoteListener) {
        this.context = context;
        this.models = list;
        this.onNoteListener = onNoteListener;

    }

    public static class RecycleModel{

        private String name;
        private String description;
        /**
         * A file name inside the assets folder "svet"; for example, "a.png" is read from
         * svet/a.png.
         */
        private String imageMinecraft;
        /**
         * 0 means not a favourite, and any other value shows the active heart.
         */
        private int isFavorite;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImageMinecraft() {
            return imageMinecraft;
        }

        public void setImageMinecraft(String imageMinecraft) {
            this.imageMinecraft = imageMinecraft;
        }

        public int getIsFavorite() {
            return isFavorite;
        }

        public void setIsFavorite(int isFavorite) {
            this.isFavorite = isFavorite;
        }
    }

    @NonNull
    @Override
    public HolderMinecraft onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the parent so it gets layout params, but not attached, since RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycleradapter, viewGroup, false);

        return new HolderMinecraft(view,onNoteListener);
    }

    @Override
    public void onBindViewHolder(HolderMinecraft holderMinecraft, int position) {


        try {
            holderMinecraft.name.setText(models.get(position).getName());
            holderMinecraft.description.setText(models.get(position).getDescription());
            InputStream stream = context.getAssets().open("svet/"+models.get(position).getImageMinecraft());
            holderMinecraft.imageMineCraft.setImageDrawable(Drawable.createFromStream(stream,null));
            stream.close();

            // Both heart drawables are looked up by name in the package textr.tures.add at bind
            // time, not through R constants.
            if(models.get(position).getIsFavorite() == 0)
                holderMinecraft.imageHeart.setImageResource(context.getResources().
                        getIdentifier("add_to_fav_notactive","drawable","textr.tures.add"));
            else
                holderMinecraft.imageHeart.setImageResource(context.getResources().
                        getIdentifier("add_to_fav_active", "drawable", "textr.tures.add"));

        }catch (Exception e){
            // A missing asset or any other failure is only logged; the steps after it are skipped,
            // so that row keeps whatever its views showed before.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return models.size();
    }



}
