package com.luck.picture.lib.utils.motion;

/**
 * Where the embedded video lies in a motion photo's bytes: start inclusive, end exclusive.
 */
public class VideoIndex {
    private final int start;
    private final int end;

    public VideoIndex(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
