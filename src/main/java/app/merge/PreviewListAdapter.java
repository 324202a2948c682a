/*
 * Shows a read-only list of songs, one row per Song with its title, artist and centre-cropped
 * album art. PreviewViewHolder looks up the three views once when a row is inflated.
 * onBindViewHolder then fills them from the song at that position, using the Mp3MergerPreview as
 * Glide's context.
 */
package app.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.TextView;
import landetix.mp3ringtonecutterandmaker.mp3merger.Mp3MergerPreview;

import com.bumptech.glide.request.RequestOptions;

public class PreviewListAdapter extends RecyclerView.Adapter<PreviewListAdapter.PreviewViewHolder> {
    private Context context;
    private Mp3MergerPreview merger;
    private ArrayList<Song> songs;


    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        public TextView albumNameView;
        public ImageView iconView;
        public TextView artistNameView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            albumNameView = itemView.findViewById(R.id.albumname);
            artistNameView = itemView.findViewById(R.id.artistname);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Keeps the list by reference, so later changes to it appear in getItemCount and in binds once
     * the adapter is notified.
     */
    public PreviewListAdapter(ArrayList<Song> songs, Mp3MergerPreview merger) {
        this.songs = songs;
        this.merger = merger;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, final int position) {
        holder.albumNameView.setText(songs.get(position).getTitleName());
        holder.artistNameView.setText(songs.get(position).getArtist());
        try {
            // Any exception while starting the image load is logged and skipped, and the text set
            // above stays in place.
            Glide.with(merger).load(songs.get(position).getAlbumUri()).apply(new RequestOptions().centerCrop()).into(holder.iconView);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // The row is inflated without attaching it to parent, because RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.musicviewmergepreview, parent, false);
        return new PreviewViewHolder(view);
    }
}
