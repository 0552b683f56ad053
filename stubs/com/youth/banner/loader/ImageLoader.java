// Stand-in for the banner library's ImageLoader (com.youth.banner.loader): the app's subclass puts
// one image (a URL or other path) into a page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
