/*
 * Receives the ordered songs as a serializable extra and lists them with PreviewListAdapter. Merge
 * asks SaveDialog for a name. On result code 1, onActivityResult joins the file names into a
 * single ffmpeg concat input and runs it with stream copy, keeping the order in which the songs
 * arrived.
 */
package landetix.mp3ringtonecutterandmaker.mp3merger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.merge.PreviewListAdapter;
import app.merge.Song;
import landetix.mp3ringtonecutterandmaker.Alert;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.SaveDialog;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

/**
 * Shows the songs chosen on Mp3Merger in order; Merge asks for a name and joins them into
 * Music/Song Cutter/MP3Merger/&lt;name&gt;.mp3.
 */
public class Mp3MergerPreview extends AppCompatActivity {

    private ArrayList<Song> songs;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the song-list layout for its recycler view and for the button that showButton
        // fills.
        setContentView(R.layout.activity_split_song_adfree);
        getSupportActionBar().setTitle("Merge");
        // The extra comes back untyped, so this cast is unchecked, which is why the warning is
        // suppressed on onCreate.
        songs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PreviewListAdapter(songs, this));
        SplitSongActivity.showButton(this, "Merge", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Mp3MergerPreview.this, SaveDialog.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // The names are joined with "|" after "concat:", for example "concat:/a.mp3|/b.mp3".
            // ffmpeg's concat protocol reads the files one after another as a single stream.
            StringBuilder input = new StringBuilder("concat:");
            for (int i = 0; i < songs.size(); i++) {
                input.append(i == 0 ? "" : "|").append(songs.get(i).getFileName());
            }
            // ".mp3" is added to the entered name. "-c copy" writes the joined stream without
            // re-encoding it.
            Alert.runFfmpeg(this, "MP3Merger", data.getStringExtra("filename") + ".mp3", "Merging audio...",
                    "-i", input.toString(), "-c", "copy");
        }
    }
}
