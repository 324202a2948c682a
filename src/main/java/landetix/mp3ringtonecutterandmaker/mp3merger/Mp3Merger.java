/*
 * Turns the shared song list into a multi-select list. createAdapter gives MergeListAdapter this
 * activity and one shared checkedItems map. selected changes only through addSong and removeSong,
 * and Next sends it as a serializable extra once it holds at least two songs.
 */
package landetix.mp3ringtonecutterandmaker.mp3merger;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.merge.MergeListAdapter;
import app.merge.Song;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

/**
 * The device's songs with a checkbox each; Next goes on to Mp3MergerPreview with the checked songs
 * in the order they were checked.
 */
public class Mp3Merger extends SplitSongActivity {

    /**
     * An ArrayList is Serializable, so it can travel as an extra as long as each Song can too.
     * Mp3MergerPreview reads it back with getSerializableExtra.
     */
    private final ArrayList<Song> selected = new ArrayList<Song>();
    /**
     * The same instance is handed to every adapter createAdapter builds, so the checked states
     * outlive a new adapter.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showButton(this, "Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two songs the preview isn't opened.
                if (selected.size() < 2) {
                    Toast.makeText(Mp3Merger.this, "Select at least two songs", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Mp3Merger.this, Mp3MergerPreview.class);
                intent.putExtra("songs", selected);
                startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(ArrayList<Song> songs) {
        MergeListAdapter adapter = new MergeListAdapter(songs, this);
        adapter.setCheckedItems(checkedItems);
        return adapter;
    }

    public ArrayList<Song> getSelected() {
        return selected;
    }

    public void addSong(Song song) {
        // Appending keeps the order songs were added in. Nothing stops a duplicate, so a song
        // added twice appears twice.
        selected.add(song);
    }

    public void removeSong(Song song) {
        // Drops the first equal entry, if there is one.
        selected.remove(song);
    }
}
