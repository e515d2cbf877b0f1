/*
 * Declares three int constants, PHOTO, VIDEO and BOTH, with values 1, 2 and 3.
 */
package com.luck.picture.lib.config;

public class SelectCameraMode {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int BOTH = 3;
}
