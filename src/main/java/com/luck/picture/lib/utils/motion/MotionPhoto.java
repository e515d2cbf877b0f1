/*
 * Finds and extracts the video embedded in a photo file by searching the whole file for a fixed
 * MP4 header pattern. The file is read into one in-memory buffer on first need and reused
 * afterwards. The match position is taken as the start of the video, which is assumed to run to
 * the end of the file. getMotionVideoIndex and isMotionPhoto load the buffer themselves, as does
 * getMotionVideoFile; getMotionVideo called on its own with a supplied index expects one of those
 * to have loaded the buffer first.
 */
package com.luck.picture.lib.utils.motion;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class MotionPhoto {
    private final String filePath;
    private byte[] buffer;
    private boolean bufferLoaded = false;
    public MotionPhoto(String photoUrl) {
        filePath = photoUrl;
    }
    /**
     * Boyer-Moore search using only the bad-character rule; returns the index where the first
     * match starts, or -1.
     */
    private int boyerMooreSearch(byte[] text, byte[] pattern) {
        int[] last = new int[256];
        Arrays.fill(last, -1);
        for (int i = 0; i < pattern.length; i++) {
            // Records the last position of each byte value in the pattern, masking with 0xFF so
            // negative Java bytes map into 0..255.
            last[pattern[i] & 0xFF] = i;
        }
        int textLength = text.length;
        int patternLength = pattern.length;
        int i = patternLength - 1;
        int j = patternLength - 1;
        // Compare from the end of the pattern; on mismatch shift by the bad-character rule
        while (i < textLength) {
            if (text[i] == pattern[j]) {
                // After matching backwards down to pattern index 0, i points at the first byte of
                // the match.
                if (j == 0) {
                    // found
                    return i;
                }
                i--;
                j--;
            } else {
                // Shift example: with the 16-byte pattern, j = 15 and a text byte that is absent
                // from the pattern (last = -1), the shift is 16 - min(15, 0) = 16, skipping the
                // whole window.
                i += patternLength - Math.min(j, last[text[i] & 0xFF] + 1);
                j = patternLength - 1;
            }
        }
        return -1;
    }

    private void loadBuffer() throws IOException {
        // The flag keeps later calls from rereading the file; the buffer reflects the file as it
        // was on first load.
        if (!bufferLoaded) {
            File file = new File(filePath);
            // Files.readAllBytes needs API 26 (O); older versions read the file through a stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                buffer = Files.readAllBytes(file.toPath());
            else try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // The length is cast to int, so the buffer size is bounded by int range.
                buffer = new byte[(int) file.length()];
                in.readFully(buffer);
            }
            bufferLoaded = true;
        }
    }

    public byte[] getMotionVideo(VideoIndex videoIndex) throws IOException {
        if (videoIndex == null)
            videoIndex = getMotionVideoIndex();
        if (videoIndex == null)
            throw new IOException("Unable to find video index");
        // End is exclusive; with the index from getMotionVideoIndex this copies from the header
        // match through the last byte.
        return Arrays.copyOfRange(buffer, videoIndex.getStart(), videoIndex.getEnd());
    }

    public File getMotionVideoFile(File output, String filename, VideoIndex videoIndex) throws IOException {
        loadBuffer();
        if (!output.exists()) {
            output.mkdirs();
        }
        // A null index triggers a fresh search; if none is found an IOException is thrown before
        // any output file is created.
        byte[] videoArray = getMotionVideo(videoIndex);
        File videoOutput = new File(output, filename);

        try (FileOutputStream fos = new FileOutputStream(videoOutput)) {
            fos.write(videoArray);
        }

        return videoOutput;
    }

    public VideoIndex getMotionVideoIndex() throws IOException {
        loadBuffer();
        int patternIndex = boyerMooreSearch(buffer, MotionPhotoConstants.mp4HeaderPattern);
        if (patternIndex != -1) {
            // The video is taken to extend to the end of the file, with no length field read.
            return new VideoIndex(patternIndex, buffer.length);
        } else {
            return null;
        }
    }

    public boolean isMotionPhoto() {
        try {
            loadBuffer();
            return getMotionVideoIndex() != null;
        } catch (IOException e) {
            return false;
        }
    }
}
