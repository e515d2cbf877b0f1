/*
 * Holds the XMP attribute names, XMP packet delimiters and the MP4 header byte pattern that the
 * motion-photo code searches for.
 */
package com.luck.picture.lib.utils.motion;

import java.util.Arrays;
import java.util.List;

public class MotionPhotoConstants {
    public static List<String> fileTypeKeys = Arrays.asList("GCamera:MotionPhoto", "GCamera:MicroVideo");
    public static final String gCameraMotionPhoto = "GCamera:MotionPhoto";
    public static String itemLengthOffsetKey = "Item:Length";
    public static String itemMimeType = "Item:Mime";
    /**
     * Order matters: MotionPhotoHelpers tries Item:Length first and falls back to
     * GCamera:MicroVideoOffset.
     */
    public static List<String> fileOffsetKeys = Arrays.asList(itemLengthOffsetKey, "GCamera:MicroVideoOffset");
    public static String fileSizeKey = "Item:Size";
    public static String motionPhoto = "MotionPhoto";
    /**
     * XMPExtractor cuts the text from this opening marker through the closing marker below, then
     * parses it.
     */
    public static String markerBegin = "<x:xmpmeta";
    public static String markerEnd = "</x:xmpmeta>";
    /**
     * MotionPhoto searches the file for these 16 bytes and treats the first match as the start of
     * the embedded video.
     */
    public static byte[] mp4HeaderPattern = new byte[]{0x00, 0x00, 0x00, 0x18, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34, 0x32, 0x00, 0x00, 0x00, 0x00};
}
