/* Stand-in for mobile-ffmpeg's Statistics (not served): how far ffmpeg got, in milliseconds. */
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
