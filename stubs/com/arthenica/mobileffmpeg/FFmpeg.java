/*
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg is not served): it hands the same
 * arguments to Debian's ffmpeg binary in a child process and delivers the statistics and the result
 * on the main looper, with ffmpeg's exit code as the return code.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final AtomicLong lastExecutionId = new AtomicLong(3000);
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = lastExecutionId.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final int rc = run(arguments, main);
            main.post(() -> callback.apply(executionId, rc));
        }).start();
        return executionId;
    }

    private static int run(String[] arguments, Handler main) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // ffmpeg ends its progress lines with '\r' and its other lines with '\n'
            Reader err = new InputStreamReader(process.getErrorStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                report(line.toString(), main);
                line.setLength(0);
            }
            report(line.toString(), main);
            return process.waitFor();
        } catch (IOException e) {
            Log.e("mobile-ffmpeg", "ffmpeg could not be run", e);
            return 1;
        } catch (InterruptedException e) {
            return Config.RETURN_CODE_CANCEL;
        }
    }

    /**
     * Statistics here come only from stderr lines holding time=, carrying just that time in
     * milliseconds, with the fraction padded or cut to three digits (00:01:02.5 gives 62500);
     * mobile-ffmpeg also reports frame, fps, size, bitrate and speed.
     */
    private static void report(String line, Handler main) {
        if (line.isEmpty()) return;
        Matcher m = TIME.matcher(line);
        final StatisticsCallback callback = Config.statisticsCallback;
        if (!m.find()) {
            Log.i("mobile-ffmpeg", line);
        } else if (callback != null) {
            String fraction = (m.group(4) + "00").substring(0, 3);
            final Statistics statistics = new Statistics((int) (((Long.parseLong(m.group(1)) * 60
                    + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                    + Integer.parseInt(fraction)));
            main.post(() -> callback.apply(statistics));
        }
    }
}
