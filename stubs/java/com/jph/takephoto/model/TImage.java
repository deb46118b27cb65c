// Stand-in for the TakePhoto library's TImage (com.jph.takephoto.model), only the members
// MPhotoPlugin reads and TakePhotoImpl fills.
package com.jph.takephoto.model;

/**
 * 一张图片：原图路径，压缩后路径（未压缩时为 null）
 */
public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
