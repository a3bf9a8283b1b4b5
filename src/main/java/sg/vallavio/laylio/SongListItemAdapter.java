/*
 * Binds a list of song entries to RecyclerView rows whose layout and child view ids are supplied
 * by the caller rather than fixed. onCreateViewHolder inflates the given layout, and the holder
 * looks up the four child views once by those ids. onBindViewHolder then fills them per position
 * with a translucent number box, a Picasso-loaded image, the title, the artist and a 1-based
 * number. setItems swaps the contents in place and redraws every row.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListItemAdapter extends RecyclerView.Adapter<SongListItemAdapter.SongItemViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, not copied, so setItems clears and refills that same
     * list object.
     */
    private final List<SongListItem> items;
    private final int songNumberId;
    private final int titleViewId;
    private final int artistViewId;
    private final int mainLayoutId;
    private final int imageViewId;

    public SongListItemAdapter(Context ctx, List<SongListItem> songListItems, int itemLayoutResId, int numberingId, int titleResId, int artistResId, int imageResId){
        context=ctx;
        items=songListItems;
        mainLayoutId=itemLayoutResId;
        titleViewId =titleResId;
        artistViewId =artistResId;
        imageViewId=imageResId;
        songNumberId = numberingId;
    }



    @Override
    public SongItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false lets the row pick up the parent's
        // layout params while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(mainLayoutId, viewGroup, false);
        return new SongItemViewHolder(itemView);
    }

    @Override
    public synchronized void onBindViewHolder(SongItemViewHolder viewHolder, final int position) {
        // colour the number box as a transluscent black
        viewHolder.getSongNumber().setBackgroundColor(context.getResources().getColor(R.color.BlackTransluscent));

        //First check if there is a song item specific URL, and use it, if none, use station specific one
        String imgUri = items.get(position).getImageString();
        // A song-specific image wins; the row falls back to the default image string only when
        // that one is null.
        if(imgUri==null){imgUri = items.get(position).getDefaultImageString();}
        Picasso.with(context).load(imgUri)
                .placeholder(R.drawable.generic_img_image).fit().centerCrop()
                .into(viewHolder.getImage());

        viewHolder.getTitle().setText(items.get(position).getTitle());
        viewHolder.getArtist().setText(items.get(position).getArtist());
        // Integer addition runs before string concatenation, so position 0 shows "1." and position
        // 9 shows "10.".
        viewHolder.getSongNumber().setText(position + 1 + ".");
    }

    @Override
    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized void setItems(List<SongListItem> newItems){
        // The list is replaced in place so the reference held since construction stays valid;
        // notifyDataSetChanged then rebinds all rows.
        items.clear();
        items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    /**
     * Inner rather than static so its constructor can read the adapter's view id fields.
     */
    public class SongItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView title;
        private TextView artist;
        private TextView songNumber;
        public SongItemViewHolder(View v){
            super(v);
            songNumber=(TextView) v.findViewById(songNumberId);
            title=(TextView) v.findViewById(titleViewId);
            artist=(TextView) v.findViewById(artistViewId);
            image=(ImageView) v.findViewById(imageViewId);
        }

        public TextView getArtist() {

            return artist;
        }
        public TextView getTitle() {
            return title;
        }
        public ImageView getImage() {

            return image;
        }
        public TextView getSongNumber() {
            return songNumber;
        }
    }

}
