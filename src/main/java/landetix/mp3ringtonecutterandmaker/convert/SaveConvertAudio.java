/*
 * Asks for a file name and returns where the converted audio should be written. Save joins the
 * name with the caller's "fileext" extra into a path in the "Song Cutter/Convert" directory under
 * the external Music folder. It refuses empty names and existing files, then hands the path and
 * bare name back with result code 1, which ConvertFinalActivity.onActivityResult checks.
 */
package landetix.mp3ringtonecutterandmaker.convert;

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

public class SaveConvertAudio extends AppCompatActivity {
    EditText fileNameInput;

    private Typeface typeface;
    Button cancelButton, saveButton;
    private TextView titleView;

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
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a name made of spaces passes.
                if (fileNameInput != null && fileNameInput.getText() != null && fileNameInput.getText().length() == 0) {
                    Toast.makeText(SaveConvertAudio.this, "Enter file name", Toast.LENGTH_SHORT).show();
                } else {

                    String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;
                    if (!outputPath.endsWith("/")) {
                        outputPath = outputPath + "/";
                    }
                    // Creates the target directory first; a false return from mkdirs, as when the
                    // directory already exists, is not treated as an error.
                    try {
                        File convertDir = new File(outputPath + "Song Cutter/Convert/");
                        convertDir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // E.g. "ring" with the extra ".mp3" becomes ring.mp3 in the Convert directory.
                    String fileName =fileNameInput.getText().toString() + getIntent().getStringExtra("fileext");
                    File destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/" +  Environment.DIRECTORY_MUSIC  +"/Song Cutter/Convert/" + fileName);
                    // An existing file is never overwritten; the user has to pick another name.
                    if (destFile.exists()) {
                        Toast.makeText(SaveConvertAudio.this, "File exist with same name", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                            // getCurrentFocus may return null; the resulting exception is only
                            // logged and saving continues.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The launching intent is reused as the result, so its "fileext" extra
                        // travels back too; "filename" carries no extension.
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("filepath", destFile.getAbsolutePath().toString());
                        returnIntent.putExtra("filename", fileNameInput.getText().toString());
                        setResult(1, returnIntent);
                        finish();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult reports a cancelled result, which the caller
                // ignores.
                finish();
            }
        });
    }
}
