// Stand-in for EasyPhotos (not served here): one picked image, copied to a local file.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    /** Absolute path of the image file. */
    public String c;

    public Photo(String name, Uri uri, String path) {
        this.name = name;
        this.uri = uri;
        this.c = path;
    }
}
