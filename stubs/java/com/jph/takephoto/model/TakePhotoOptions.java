// Stand-in for the TakePhoto library's TakePhotoOptions (com.jph.takephoto.model), only the
// members BaseActivity calls.
package com.jph.takephoto.model;

/**
 * withOwnGallery：相册选择使用可限定张数的选图页（Android 13 起系统照片选择器），否则用系统文件选择
 */
public class TakePhotoOptions {
    private boolean withOwnGallery;

    public boolean isWithOwnGallery() {
        return withOwnGallery;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            options.withOwnGallery = withOwnGallery;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
