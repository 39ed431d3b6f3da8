/*
 * Static helpers that load images by name from the app's assets or drawable resources, falling
 * back to the launcher background drawable when an asset cannot be opened.
 */
package com.dalrelio.hairstyles.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dalrelio.hairstyles.R;

import java.io.IOException;
import java.io.InputStream;

public class Common {

    public static Drawable loadDrawableImageFromAsset(Context context, String filePath) {
        // The .png extension is added here, so callers pass the asset path without it; the bitmap
        // loader below expects the full file name.
        try (InputStream ims = context.getAssets().open(filePath + ".png")) {
            return Drawable.createFromStream(ims, null);
        } catch (IOException ex) {
            return context.getResources().getDrawable(R.drawable.ic_launcher_background);
        }
    }

    public static int loadResourseImageFromDrawable(Context context, String filePath) {

        // Returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(filePath, "drawable", context.getPackageName());
    }

    public static Bitmap loadBitmapImageFromAsset(Context context, String filePath)

    {
        try (InputStream ims = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(ims);
        } catch (IOException ex) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);
        }
    }

}
