/*
 * Shows a list of saved file paths as rows that display only the file name. The adapter keeps the
 * caller's list itself rather than a copy, so getItemCount, onBindViewHolder and the click handler
 * all read the same entries. A tap starts FileOptions for a result from the MyMusic activity.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import landetix.mp3ringtonecutterandmaker.FileOptions;
import landetix.mp3ringtonecutterandmaker.MyMusic;
import landetix.mp3ringtonecutterandmaker.R;

/**
 * One row per saved file, showing its name. A tap asks FileOptions what to do with the file; the
 * answer comes back to MyMusic.onActivityResult.
 */
public class SavedFilesAdapter extends RecyclerView.Adapter<SavedFilesAdapter.FileViewHolder> {

    /**
     * Kept by reference, so any change the caller makes to this list shows up in the row count,
     * the bound names and the path sent on a tap.
     */
    private final ArrayList<String> filePaths;
    private final MyMusic activity;

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        FileViewHolder(View itemView) {
            super(itemView);
            // The inflated row must itself be a TextView, or this cast throws.
            nameView = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, not captured when it is bound,
                    // because a holder is reused for different rows as the list scrolls.
                    String path = filePaths.get(getAdapterPosition());
                    Intent intent = new Intent(activity, FileOptions.class);
                    // The same full path goes under three keys. FileOptions returns its own
                    // intent, so MyMusic gets these extras back next to "id".
                    intent.putExtra("displayname", path);
                    intent.putExtra("path", path);
                    intent.putExtra("filepath", path);
                    intent.putExtra("name", new File(path).getName());
                    activity.startActivityForResult(intent, 1);
                }
            });
        }
    }

    public SavedFilesAdapter(ArrayList<String> filePaths, MyMusic activity) {
        this.filePaths = filePaths;
        this.activity = activity;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_file_row, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Only the last path segment is shown; for example, a path ending in "/Ringtones/a.mp3"
        // shows "a.mp3".
        holder.nameView.setText(new File(filePaths.get(position)).getName());
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }
}
