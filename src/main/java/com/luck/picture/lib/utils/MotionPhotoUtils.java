/*
 * Decides whether a photo file is a vendor motion photo, choosing the check from the lowercased
 * device brand. On vivo/iQOO devices it looks for a sibling MP4 file and then for motion-photo
 * markers in the XMP that ExifInterface returns. On Xiaomi/Redmi/OPPO/OnePlus devices it looks
 * only for vendor markers in that XMP string. Every other brand falls back to a raw byte scan of
 * the file's last 50 bytes for the ASCII text LIVE_. Each path returns false rather than throwing
 * when the file cannot be read or has no marker.
 */
package com.luck.picture.lib.utils;

import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 厂商动态照片（MotionPhoto）检测工具类
 * <p>
 * 按品牌选择检测方式：
 * - vivo/iQOO：同名 MP4 视频文件，或 XMP 中的 Motion Photo 标记
 * - 小米/红米/OPPO/一加：XMP 中包含 OpCamera/MiCamera/MicroVideo 标记
 * - 其他品牌：检测文件尾部是否包含 LIVE_ 标记
 */
public class MotionPhotoUtils {

    // ==================== 底层文件读取 ====================

    /**
     * 检测文件尾部字节中是否包含 LIVE_ 标记
     *
     * @param filePath 文件路径
     * @param byteCount 需要读取的字节数
     * @return 是否为动态照片
     */
    public static boolean checkFileEndBytes(String filePath, int byteCount) {
        try {
            File file = new File(filePath);
            // A missing file reports length 0, so it also returns false here, as does any file
            // shorter than the requested tail.
            if (file.length() < byteCount) {
                System.out.println("文件大小小于读取的字节数");
                return false;
            }

            try (FileInputStream fis = new FileInputStream(file)) {
                // Positions the stream at the tail; for a 1000-byte file and byteCount 50 it skips
                // 950 bytes and reads the last 50.
                fis.skip(file.length() - byteCount);
                byte[] buffer = new byte[byteCount];
                fis.read(buffer);

                byte[] target = "LIVE_".getBytes(StandardCharsets.US_ASCII);

                // Naive search over every start offset; with a 50-byte buffer and the 5-byte
                // target, the last start checked is 45, so a match can end exactly at the last
                // byte.
                for (int i = 0; i <= buffer.length - target.length; i++) {
                    boolean found = true;
                    for (int j = 0; j < target.length; j++) {
                        if (buffer[i + j] != target[j]) {
                            found = false;
                            break;
                        }
                    }
                    if (found) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ==================== 厂商适配的动态照片检测 ====================

    /**
     * vivo/iQOO 平台 Motion Photo XMP 检测
     * 检查 XMP 中常见的 Motion Photo 标记
     */
    private static boolean hasVivoMotionPhotoXmp(String xmp) {
        // A photo with no XMP at all gets no vivo marker match, leaving the sibling-file check as
        // the only route to true.
        if (xmp == null || xmp.isEmpty()) return false;
        if (xmp.contains("GCamera:MotionPhoto=\"1\"")) return true;
        if (xmp.contains("GCamera:MicroVideo=\"1\"")) return true;
        if (xmp.contains("GCamera:MicroVideoOffset")) return true;
        if (xmp.contains("Item:Semantic=\"MotionPhoto\"")) return true;
        if (xmp.contains("Item:Mime=\"video/mp4\"")) return true;
        // Requires both strings, so a container directory without an MP4 entry, or an MP4 mime
        // elsewhere without a directory, does not match this rule.
        if (xmp.contains("Container:Directory") && xmp.contains("video/mp4")) return true;
        return false;
    }

    /**
     * 检测照片是否为动态照片（Live Photo）
     * 根据不同的厂商使用相应的检测方法
     * <p>
     * 检测逻辑：
     * 1. 根据 Build.BRAND 判断厂商，使用专用检测方法
     * 2. vivo/iQOO：依次尝试 同名视频文件 → XMP检测
     * 3. 小米/OPPO：检测 Xmp 中的 OpCamera、MiCamera 或 MicroVideo 标记
     * 4. 其他厂商：检查文件尾部是否包含 LIVE_ 标记
     * </p>
     *
     * @param photoUrl 照片文件路径
     * @return true 表示是动态照片
     */
    public static Boolean isMotionPhoto(String photoUrl) {
        // Brand matching is substring-based on this lowercased value, and an empty brand skips all
        // checks.
        String currentBrand = Build.BRAND.toLowerCase();
        if (currentBrand.isEmpty()) {
            return false;
        }

        try {
            // ===== vivo/iQOO 格式判断 =====
            if (isVivo(currentBrand)) {
                return isVivoLivePhoto(photoUrl);
            }
            // ===== 小米/OPPO 格式判断 =====
            if (isXiaoMiOrOppo(currentBrand)) {
                return isXiaoMiOrOppoLivePhoto(photoUrl);
            }
            // ===== 其他厂商，检测文件尾部 =====
            return checkFileEndBytes(photoUrl, 50);
        } catch (Exception e) {
            // Catches runtime failures too, so callers always get true or false and never an
            // exception.
            return false;
        }
    }

    /**
     * 判断是否为 vivo/iQOO 品牌
     */
    private static boolean isVivo(String currentBrand) {
        return currentBrand.contains("vivo") || currentBrand.contains("iqoo");
    }

    public static boolean isVivoLivePhoto(String path) {
        if (path == null) return false;
        String lower = path.toLowerCase();
        // The extension check ignores case, so IMG_1.JPG passes, while a .heic file is rejected
        // before any file access.
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) {
            return false;
        }
        int lastDot = path.lastIndexOf('.');
        // A dot at index 0, as in ".jpg", leaves no base name to build a sibling path from.
        if (lastDot <= 0) return false;
        String base = path.substring(0, lastDot);
        // For /DCIM/IMG_1.jpg this probes /DCIM/IMG_1.mp4 and /DCIM/IMG_1.MP4; either existing is
        // enough.
        if (new File(base + ".mp4").exists() || new File(base + ".MP4").exists()) {
            return true;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String xmp = exif.getAttribute("Xmp");
            if (hasVivoMotionPhotoXmp(xmp)) {
                return true;
            }
        } catch (IOException e) { }
        return false;
    }

    /**
     * 判断是否为小米/OPPO 品牌
     * 小米/OPPO格式使用相同的检测方式
     */
    private static boolean isXiaoMiOrOppo(String currentBrand) {
        // Substring matching means any brand string containing one of these words, such as "redmi"
        // inside a longer value, selects the XMP check.
        return currentBrand.contains("xiaomi") || currentBrand.contains("redmi")
                || currentBrand.contains("oppo") || currentBrand.contains("oneplus");
    }

    /**
     * 根据XMP判断照片是否为小米/OPPO格式的动态照片。
     */
    public static Boolean isXiaoMiOrOppoLivePhoto(String photoUrl) {
        try {
            ExifInterface exifInterface = new ExifInterface(photoUrl);
            String xmp = exifInterface.getAttribute("Xmp");
            if (xmp == null) {
                return false;
            } else {
                // Any one of the three markers is enough, and the check is case-sensitive.
                return xmp.contains("OpCamera") || xmp.contains("MiCamera") || xmp.contains("GCamera:MicroVideo=\"1\"");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
