/*
 * Collects a file name for the reversed audio and returns it to the caller. On save, it rejects an
 * empty name or one that already exists in the "Song Cutter/Reverse/" folder under the external
 * Music directory. It then creates that folder and hands back the full path and bare name with
 * result code 1. Cancel closes the screen without setting a result.
 */
package landetix.mp3ringtonecutterandmaker.reverse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import landetix.mp3ringtonecutterandmaker.R;

public class SaveReverseAudio extends AppCompatActivity {

    EditText fileNameInput;
    Button cancelButton;
    Button saveButton;
    private TextView titleView;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.savecutterfile);
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        fileNameInput = findViewById(R.id.savefile);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        titleView = findViewById(R.id.namering);
        fileNameInput.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        fileNameInput.setHint("File name");
        titleView.setText("Save File");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty text field is rejected; a name made only of spaces passes.
                if (fileNameInput != null && fileNameInput.getText() != null && fileNameInput.getText().length() == 0) {
                    Toast.makeText(SaveReverseAudio.this, "Enter file name", Toast.LENGTH_SHORT).show();
                    return;
                }
                String outputDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC);
                if (!outputDir.endsWith("/"))
                    outputDir = outputDir + "/";
                try {
                    outputDir = outputDir + "Song Cutter/Reverse/";
                    File f = new File(outputDir);
                    // The return value of mkdirs is ignored, so a folder that cannot be created
                    // only shows up later, when ffmpeg writes the file.
                    f.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The "fileext" extra already carries its leading dot, so "song" plus ".mp3" gives
                // "song.mp3".
                String s = fileNameInput.getText().toString()+getIntent().getStringExtra("fileext");
                // Built from the same parts as outputDir, so the two must stay in sync.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/Song Cutter/Reverse/" + s);
                if (file.exists()) {
                    Toast.makeText(SaveReverseAudio.this, "File exist with same name", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null when no view has focus; the resulting
                    // exception is logged and saving continues.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The incoming intent is reused as the result, so the "fileext" extra travels back
                // along with "filepath" and "filename".
                Intent i = getIntent();
                i.putExtra("filepath", file.getAbsolutePath().toString());
                i.putExtra("filename", fileNameInput.getText().toString());
                // Result code 1 is the value ReverseFinalActivity checks before it starts the
                // conversion.
                setResult(1, i);
                finish();
            }
        });
    }

}
