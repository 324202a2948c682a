/*
 * Backs a RecyclerView with a song list held by reference: onCreateViewHolder inflates one row per
 * holder, onBindViewHolder writes the title and artist and starts a Glide load of the album art,
 * and each holder's click listener passes the song at its current position to the activity's
 * openSong.
 */
package landetix.mp3ringtonecutterandmaker.split;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.merge.Song;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.TextView;

/**
 * The device's songs, one row each with title, artist and album art. A tap hands the song to the
 * activity's openSong.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    /**
     * The caller's own list, not a copy, so getItemCount and clicks see whatever it holds later.
     */
    private final ArrayList<Song> songs;
    private final SplitSongActivity activity;

    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, artistView;
        ImageView iconView;

        SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.albumname);
            artistView = itemView.findViewById(R.id.artistname);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, not when it was bound, so a
                    // recycled holder opens the song it shows now.
                    activity.openSong(songs.get(getAdapterPosition()));
                }
            });
        }
    }

    public SongAdapter(ArrayList<Song> songs, SplitSongActivity activity) {
        this.songs = songs;
        this.activity = activity;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.musicviewmergepreview, parent, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.titleView.setText(songs.get(position).getTitleName());
        holder.artistView.setText(songs.get(position).getArtist());
        // An exception thrown while starting the image load is printed and dropped, so binding
        // still ends with both texts set.
        try {
            Glide.with(activity).load(songs.get(position).getAlbumUri()).apply(new RequestOptions().centerCrop()).into(holder.iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
