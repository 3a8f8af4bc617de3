// Stand-in for EasyPhotos: receives the picked photos.
package unnamed;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class gn0 {
    public abstract void a(ArrayList<Photo> photos, boolean isOriginal);
}
