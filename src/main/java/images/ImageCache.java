package images;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Sets up the image cache that the dialogs' image loading (Glide) uses, once, at the start.
 */
public class ImageCache {

    private ImageCache() {
    }

    public static void init(Context context) {
        // The application context keeps the cache from holding an activity. The first Glide.get
        // builds Glide's single instance.
        Glide.get(context.getApplicationContext());
    }
}
