/*
 * Checks that both Common asset loaders return a placeholder image, compared by its top-left
 * pixel, when the named asset is missing.
 */
package com.dalrelio.hairstyles.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void missingAssetGivesThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Common.loadBitmapImageFromAsset(context, "no-such-image.png");
        assertEquals(0xFF9E9E9E, bitmap.getPixel(0, 0));
        // The drawable loader takes a name with no extension, and the cast assumes it returns a
        // BitmapDrawable.
        Drawable drawable = Common.loadDrawableImageFromAsset(context, "no-such-image");
        assertEquals(0xFF9E9E9E, ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0));
    }
}
