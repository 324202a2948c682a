/* Stand-in for mobile-ffmpeg's StatisticsCallback (not served): progress while ffmpeg runs. */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
