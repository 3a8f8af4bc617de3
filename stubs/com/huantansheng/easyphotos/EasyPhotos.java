// Stand-in for EasyPhotos: picks gallery images and copies them to the cache dir.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.provider.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.*;
import java.util.*;

public final class EasyPhotos {
    private EasyPhotos() { }

    // The gallery shows the images itself: the camera, image engine, puzzle and original-size options are unused.
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean showCamera, ImageEngine engine) {
        return new AlbumBuilder(activity);
    }

    public static final class AlbumBuilder {
        private final FragmentActivity activity;
        private int count = 1;

        AlbumBuilder(FragmentActivity activity) { this.activity = activity; }

        /**
         * The authority is ignored here. EasyPhotos uses it to share the file the camera writes,
         * and the camera is never opened here.
         */
        public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) { return this; }

        /** Most images handed to the callback. */
        public AlbumBuilder setCount(int count) {
            this.count = Math.max(count, 1);
            return this;
        }

        public AlbumBuilder setPuzzleMenu(boolean showPuzzleMenu) { return this; }

        public AlbumBuilder setOriginalMenu(boolean originalChecked, boolean originalUsable, String unusableHint) { return this; }

        /** Opens the gallery; the callback gets the copies when the user has picked at least one image. */
        public void start(SelectCallback callback) {
            PickFragment fragment = new PickFragment();
            fragment.maxCount = count;
            fragment.callback = callback;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, PickFragment.TAG).commitNow();
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            fragment.startActivityForResult(intent, PickFragment.REQUEST_PICK);
        }
    }

    public static class PickFragment extends Fragment {
        static final String TAG = "EasyPhotos.PickFragment";
        static final int REQUEST_PICK = 101;

        int maxCount = 1;
        SelectCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) return;
            Context context = requireContext();
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || data == null || callback == null) return;
            List<Uri> picked = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            ArrayList<Photo> photos = new ArrayList<>();
            // The system picker sets no upper limit, so picks beyond maxCount are dropped here,
            // whereas the EasyPhotos album stops the user at the count.
            for (int i = 0; i < picked.size() && photos.size() < maxCount; i++) {
                try {
                    photos.add(copy(context, picked.get(i), i));
                } catch (IOException ignored) {
                    // an image that cannot be read is left out
                }
            }
            if (!photos.isEmpty()) callback.onResult(photos, false);
        }

        private static Photo copy(Context context, Uri source, int index) throws IOException {
            ContentResolver resolver = context.getContentResolver();
            String name = displayName(resolver, source);
            if (name == null) name = "IMG_" + index + ".jpg";
            File dir = new File(context.getCacheDir(), "easyphotos");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File file = new File(dir, System.currentTimeMillis() + "_" + index + "_" + name);
            try (InputStream in = resolver.openInputStream(source)) {
                if (in == null) throw new IOException("cannot read " + source);
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
            return new Photo(Uri.fromFile(file), file.getAbsolutePath());
        }

        private static String displayName(ContentResolver resolver, Uri uri) {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getLastPathSegment();
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
    }
}
