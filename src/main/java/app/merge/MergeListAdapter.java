/*
 * Backs a RecyclerView in which the user ticks songs to merge. Each row's checkbox listener
 * records ticks in a SparseBooleanArray keyed by adapter position, and mirrors them into the
 * Mp3Merger with addSong and removeSong. onBindViewHolder restores each checkbox from that same
 * array, so setCheckedItems must run before any row is bound or ticked. The Mp3Merger also serves
 * as the Context for toasts and Glide.
 */
package app.merge;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.TextView;
import landetix.mp3ringtonecutterandmaker.mp3merger.Mp3Merger;

import com.bumptech.glide.request.RequestOptions;

public class MergeListAdapter extends RecyclerView.Adapter<MergeListAdapter.MergeViewHolder> {
    private Context context;
    private Mp3Merger merger;
    /**
     * Stores only ticked positions, each as true. Unticking deletes the key, so get falls back to
     * false.
     */
    private SparseBooleanArray checkedItems;
    int scrollPosition = 0;
    private ArrayList<Song> songs;
    int pendingCount = 0;


    public class MergeViewHolder extends RecyclerView.ViewHolder {
        public TextView albumNameView;
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView artistNameView;
        public TextView formatView;

        public MergeViewHolder(View itemView) {
            super(itemView);
            albumNameView = itemView.findViewById(R.id.albumname);
            artistNameView = itemView.findViewById(R.id.artistname);
            formatView = itemView.findViewById(R.id.format);
            checkBox = itemView.findViewById(R.id.checkbox);
            iconView = itemView.findViewById(R.id.icon);
            // Fires for taps and for every setChecked call, including the one in the bind and the
            // reverts below. The checkedItems guards turn those repeat calls into no-ops, so one
            // row never adds or removes its song twice.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // At most five songs can be selected for merging; only mp3 files are accepted.
                    if (isChecked && !checkedItems.get(getAdapterPosition()) && merger.getSelected() != null && merger.getSelected().size() == 5) {
                        // The limit counts the merger's selection and exempts rows already stored,
                        // so rebinding a ticked row at five selections keeps it ticked. This
                        // revert re-enters the listener with false for a position that was never
                        // stored, which changes nothing.
                        checkBox.setChecked(false);
                        Toast.makeText(merger, "Maximum limit is 5", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isChecked) {
                            if (!checkedItems.get(getAdapterPosition())) {

                                // Accepts mp3 in any letter case, so MP3 passes but .mp3 does not.
                                if (songs.get(getAdapterPosition()).getFileExt().equalsIgnoreCase("mp3")) {
                                    checkedItems.put(getAdapterPosition(), true);
                                    if (merger != null) {
                                        merger.addSong(songs.get(getAdapterPosition()));
                                    }
                                } else {
                                    checkBox.setChecked(false);
                                    try {
                                        Toast.makeText(merger, "File format not supported", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Only stored positions call removeSong, so the uncheck caused by a
                            // rejected or over-limit tick leaves the merger alone.
                            if (checkedItems.get(getAdapterPosition())) {
                                checkedItems.delete(getAdapterPosition());
                                if (merger != null) {
                                    merger.removeSong(songs.get(getAdapterPosition()));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public MergeListAdapter(ArrayList<Song> songs, Mp3Merger merger) {
        this.songs = songs;
        this.merger = merger;
    }

    /**
     * Shares the caller's array, so ticks made in the list show up there, and entries already in
     * it appear ticked on the next bind.
     */
    public void setCheckedItems(SparseBooleanArray checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public SparseBooleanArray getCheckedItems() {
        return checkedItems;
    }

    @Override
    public void onBindViewHolder(MergeViewHolder holder, int position) {
        holder.albumNameView.setText(songs.get(position).getTitleName());
        holder.artistNameView.setText(songs.get(position).getArtist());
        holder.formatView.setText(songs.get(position).getFileExt());
        try {
            // A failure while starting the album-art load is only logged, so the checkbox below
            // still gets bound.
            Glide.with(merger).load(songs.get(position).getAlbumUri()).apply(new RequestOptions().centerCrop()).into(holder.iconView);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Positions absent from the array default to false. The listener call this triggers
        // matches the stored state and so does nothing.
        holder.checkBox.setChecked(checkedItems.get(position, false));

    }

    @Override
    public MergeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(this.context).inflate(R.layout.musicviewmerge, parent, false);
        return new MergeViewHolder(view);

    }


}
