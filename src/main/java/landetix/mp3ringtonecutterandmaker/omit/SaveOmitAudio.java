/*
 * Shows a small titleless dialog that asks for a file name and turns it into a target path under
 * the shared Music/Song Cutter/Omit folder. It rejects an empty name and a name whose file already
 * exists, and in both cases stays open with a toast. On acceptance it puts the path and bare name
 * on the launching intent and returns it with result code 1, which the omit screen checks before
 * cutting.
 */
package landetix.mp3ringtonecutterandmaker.omit;

import android.content.Context;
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

public class SaveOmitAudio extends AppCompatActivity {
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

        typeface = Typeface.createFromAsset(this.getAssets(), "Muli-SemiBold.ttf");

        fileNameInput = this.findViewById(R.id.savefile);
        cancelButton = this.findViewById(R.id.cancel);
        saveButton = this.findViewById(R.id.save);
        titleView = this.findViewById(R.id.namering);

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
                // Only a zero-length name is rejected; a name of spaces passes.
                if (fileNameInput != null && fileNameInput.getText() != null && fileNameInput.getText().length() == 0) {
                    Toast.makeText(SaveOmitAudio.this, "Enter file name", Toast.LENGTH_SHORT).show();
                } else {


                    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;

                    if (!baseDir.endsWith("/")) {
                        baseDir = baseDir + "/";
                    }


                    try {

                        // Creates the target folder so the output has a parent to be written into;
                        // a failure is only logged.
                        String albumDir = baseDir+"Song Cutter/Omit/";
                        File file = new File(albumDir);
                        file.mkdirs();


                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // The fileext extra already carries its leading dot, so "ring" with ".mp3"
                    // gives "ring.mp3".
                    String fName = fileNameInput.getText().toString() +getIntent().getStringExtra("fileext");

                    File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/Song Cutter/Omit/" + fName);

                    if (outFile.exists()) {
                        Toast.makeText(SaveOmitAudio.this, "File exist with same name", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) SaveOmitAudio.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can be null, in which case the catch skips hiding
                            // the keyboard.
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // The launching intent is reused as the result data; the bare name becomes
                        // the output's title tag.
                        Intent intent = getIntent();
                        intent.putExtra("filepath", outFile.getAbsolutePath().toString());
                        intent.putExtra("filename", fileNameInput.getText().toString());
                        setResult(1, intent);
                        finish();

                    }

                }
            }
        });
    }
}
