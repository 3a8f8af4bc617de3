// Stand-in for EasyPhotos: one picked image, copied to a local file.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Only the uri and path are kept here. The EasyPhotos Photo also carries the name, size and
 * dimensions.
 */
public class Photo {
    public Uri uri;
    public String path; // absolute path of the image file

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }
}
