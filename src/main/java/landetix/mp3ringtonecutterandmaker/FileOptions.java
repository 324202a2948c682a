package landetix.mp3ringtonecutterandmaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog-style choice for one saved file. The choice goes back with result code 1 as "id": 1 play,
 * 2 set as ringtone, 3 delete, 4 edit, along with the extras the caller put.
 */
public class FileOptions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_options);
        int[] buttons = {R.id.play, R.id.setringtone, R.id.delete, R.id.edit};
        for (int i = 0; i < buttons.length; i++) {
            final int id = i + 1;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.putExtra("id", id);
                    setResult(1, intent);
                    finish();
                }
            });
        }
    }
}
