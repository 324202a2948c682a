/*
 * Serves as the result screen and also holds the ffmpeg runner that the cutter, mixer and merger
 * screens share. runFfmpeg adds the output path as the final argument and keeps a modal progress
 * dialog up until ffmpeg's callback. The callback then either reopens this activity with "Success"
 * or shows a toast.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.Arrays;

/**
 * Dialog-style screen that shows the text of its "alert" extra; OK closes it.
 */
public class Alert extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because requesting it
        // after the content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);
        ((TextView) findViewById(R.id.alerttext)).setText(getIntent().getStringExtra("alert"));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs ffmpeg with the arguments, writing Music/Song Cutter/&lt;tool&gt;/&lt;fileName&gt;, behind a
     * progress dialog titled message; success opens this screen with "Success", any other result
     * shows the "Error occured" toast.
     */
    public static void runFfmpeg(final Activity activity, String tool, String fileName, String message, String... arguments) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/Song Cutter/" + tool);
        // Creates any missing parent folders; an existing folder is left as it is.
        dir.mkdirs();
        // The copy has one extra slot, which is filled with the output path because ffmpeg takes
        // the output file last. For example, {"-i", "a.mp3", "-c", "copy"} becomes five entries
        // that end in ".../Song Cutter/MP3Merger/x.mp3".
        String[] command = Arrays.copyOf(arguments, arguments.length + 1);
        command[arguments.length] = new File(dir, fileName).getAbsolutePath();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // The dialog can't be dismissed by the user, so it stays up until the callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // The dialog is dismissed first, whatever the outcome.
                progressDialog.dismiss();
                // Any return code other than success, including a cancelled run, takes the toast
                // branch.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Intent intent = new Intent(activity, Alert.class);
                    intent.putExtra("alert", "Success");
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
