// Stand-in for the photo_manager Flutter plugin's request-type helper (not served): the request type is a bit set,
// 1 image, 2 video, 4 audio.
package com.fluttercandies.photo_manager.core.utils;

public final class RequestTypeUtils {
  public static boolean containsImage(int type) {
    return (type & 1) == 1;
  }

  public static boolean containsVideo(int type) {
    return (type & 2) == 2;
  }

  public static boolean containsAudio(int type) {
    return (type & 4) == 4;
  }
}
