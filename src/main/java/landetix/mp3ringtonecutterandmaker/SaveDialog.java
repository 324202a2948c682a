/*
 * Small dialog-styled screen that asks for a ringtone file name. Cancel closes it with no result.
 * Save checks that the name is not empty, hides the keyboard and returns the name to the caller
 * under "filename" with result code 1.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SaveDialog extends AppCompatActivity {

    Button cancelButton, saveButton;
    EditText fileNameInput;

    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.savecutterfile);

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        fileNameInput = findViewById(R.id.savefile);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);

        fileNameInput.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // An empty name shows a toast and keeps the dialog open, so the caller never
                // receives an empty name.
                if ((fileNameInput != null && fileNameInput.getText() != null) && (fileNameInput.getText().length() == 0)) {
                    Toast.makeText(SaveDialog.this, "Enter Ringtone Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Hiding the keyboard can fail, for example when getCurrentFocus returns null;
                    // the exception is only logged and the save still goes on.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reuses the launching intent as the result, so any extras the caller sent come
                // back along with "filename".
                Intent i = getIntent();
                i.putExtra("filename", fileNameInput.getText().toString());
                setResult(1, i);
                finish();
            }
        });
    }

}
