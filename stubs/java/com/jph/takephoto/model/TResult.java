// Stand-in for the TakePhoto library's TResult (com.jph.takephoto.model), only the members
// MPhotoPlugin reads.
package com.jph.takephoto.model;

import java.util.ArrayList;
import java.util.List;

public class TResult {
    private final List<TImage> images;

    private TResult(List<TImage> images) {
        this.images = images;
    }

    public static TResult of(List<TImage> images) {
        return new TResult(images);
    }

    public static TResult empty() {
        return new TResult(new ArrayList<TImage>());
    }

    public List<TImage> getImages() {
        return images;
    }
}
