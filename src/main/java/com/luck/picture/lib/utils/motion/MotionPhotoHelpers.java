/*
 * Derives the embedded video's byte range from a photo's XMP metadata instead of scanning the
 * bytes for a header. XMPExtractor flattens the XMP attributes into a map. The first offset key
 * found is read as the video's length counted back from the end of the buffer.
 */
package com.luck.picture.lib.utils.motion;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

public class MotionPhotoHelpers {
    private static final Logger logger = Logger.getLogger(MotionPhotoHelpers.class.getName());
    public static VideoIndex extractVideoIndexFromXMP(byte[] buffer) {
        try {
            Map<String, Object> xmpValues = XMPExtractor.extract(buffer);
            int bufferLength = buffer.length;

            // The first matching key in list order wins, so when Item:Length is accepted it takes
            // precedence over GCamera:MicroVideoOffset.
            for (String key : MotionPhotoConstants.fileOffsetKeys) {
                if (xmpValues.containsKey(key)) {
                    int offset = Integer.parseInt(Objects.requireNonNull(xmpValues.get(key)).toString());
                    if (key.equals(MotionPhotoConstants.itemLengthOffsetKey)) {
                        // Example: buffer 1000 bytes, Item:Length 100 gives 200 < 1000, so without
                        // motion-photo tags this key is skipped and the next one is tried.
                        if (offset + offset < bufferLength && !hasMotionPhotoTags(xmpValues)) {
                            logger.warning("Found " + MotionPhotoConstants.itemLengthOffsetKey + " but video length looks invalid");
                            continue;
                        }
                    }
                    // The value is a length counted back from the end; for a 1000-byte file and
                    // offset 300 the video is bytes 700 to 1000.
                    return new VideoIndex(bufferLength - offset, bufferLength);
                }
            }
        } catch (Exception e) {
            // Missing XMP, unparsable numbers and parser failures all end here and return null.
            logger.severe(e.toString());
        }
        return null;
    }

    public static boolean hasMotionPhotoTags(Map<String, Object> values) {
        if (values.containsKey(MotionPhotoConstants.gCameraMotionPhoto)) {
            return true;
        } else if (values.containsKey(MotionPhotoConstants.itemMimeType)) {
            // Only a mime value starting with "video", such as video/mp4, counts as a motion-photo
            // tag.
            return Objects.requireNonNull(values.get(MotionPhotoConstants.itemMimeType)).toString().startsWith("video");
        }
        return false;
    }
}
