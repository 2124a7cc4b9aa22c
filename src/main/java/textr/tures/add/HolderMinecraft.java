/*
 * Holds the views of one list row and turns taps on its logo and heart images into callbacks that
 * carry the row's adapter position. The adapter fills the fields in onBindViewHolder, and the
 * listener passed in receives onNoteClick for the logo and onHeartClick for the heart.
 */
package textr.tures.add;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HolderMinecraft extends RecyclerView.ViewHolder implements OnNoteListener{
   TextView name;
   TextView description;
   ImageView imageMineCraft;
   ImageView imageHeart;
   Context context;


   OnNoteListener onNoteListener;

    public HolderMinecraft(@NonNull View itemView, OnNoteListener onNoteListener) {
        super(itemView);

        this.name = itemView.findViewById(R.id.name);
        this.description = itemView.findViewById(R.id.description);
        this.imageMineCraft = itemView.findViewById(R.id.current_game_logo);
        this.imageHeart = itemView.findViewById(R.id.add_to_favorites);
        this.context = itemView.getContext();

        imageMineCraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNoteListener != null) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or is
                    // not yet laid out, and such taps are dropped rather than reported with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onNoteListener.onNoteClick(position);
                    }
                }
            }
        });

        imageHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNoteListener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onNoteListener.onHeartClick(position);
                    }
                }
            }
        });
    }

    @Override
    public void onNoteClick(int position) {
        // Ignores the given position and reports the holder's current adapter position to the
        // wrapped listener, which must be non-null here, unlike in the click handlers.
        onNoteListener.onNoteClick(getAdapterPosition());
    }

    @Override
    public void onHeartClick(int position) {

    }
}
