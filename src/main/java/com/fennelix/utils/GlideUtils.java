/*
 * Loads images with Glide into ImageViews, either from a string source or from an in-memory
 * Bitmap. Each load uses the same placeholder resource while loading and on error, and applies a
 * center crop. The circular variants pass a BitmapImageViewTarget whose setResource sends each
 * decoded bitmap through one of the two private drawable builders and then marks the result
 * circular. The border builder first paints the bitmap onto a larger grey-filled square. Where a
 * progress bar is given, a request listener hides it on both success and failure. Every public
 * method does nothing when the ImageView is null.
 */
package com.fennelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.fennelix.R;
import com.fennelix.log.LogFactory;

import java.io.ByteArrayOutputStream;

public class GlideUtils {

    LogFactory.Log log = LogFactory.getLog(GlideUtils.class);

    /**
     * Uses DiskCacheStrategy.ALL, so Glide keeps both the source and the transformed result on
     * disk.
     */
    public static void showGlideImage(Context context, ImageView imageView, String stringImage, int placeImages, boolean skipCache,
                                      final ProgressBar detailProfileImageProgressBar) {
        if (imageView != null) {
            Glide.with(context)
                    .load(stringImage)
                    .asBitmap()
                    .placeholder(placeImages)
                    .centerCrop()
                    .error(placeImages)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, Bitmap>() {
                        // The progress bar is hidden on failure as well, so it never stays visible
                        // after a failed load.
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            if (detailProfileImageProgressBar != null)
                                detailProfileImageProgressBar.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its usual handling, so the
                            // error placeholder is still set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            if (detailProfileImageProgressBar != null)
                                detailProfileImageProgressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the bitmap into the ImageView.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Delegates with skipCache false and no progress bar, so the source is cached on disk and the
     * memory cache is used.
     */
    public static void showRoundedGlideImage(Context context, ImageView imageView, String stringImage, int placeImages) {

        showRoundedGlideImageWithProgress(context, imageView, stringImage, placeImages, false, null);
    }

    public static void showRoundedGlideImageWithProgress(final Context context, final ImageView imageView, String stringImage, int placeImages,
                                                         boolean skipCache, final ProgressBar progressBar) {
        if (imageView != null) {
            // When skipCache is true, the disk cache is set to NONE and the memory cache is
            // skipped, so the image is fetched again on every call. When it is false, only the
            // source is cached on disk and memory caching stays on.
            Glide.with(context)
                    .load(stringImage)
                    .asBitmap()
                    .placeholder(placeImages)
                    .centerCrop()
                    .error(placeImages)
                    .diskCacheStrategy(skipCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(skipCache)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new BitmapImageViewTarget(imageView) {
                        // Overriding setResource replaces the default bitmap assignment, so the
                        // view receives the circular drawable instead of the raw decoded bitmap.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = createRoundedBitmapDrawable(context, resource);
                            // setCircular replaces the corner radius set in the builder with half
                            // of the drawable's smaller side.
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    public static void showRoundedGlideImageWithGreyBorder(final Context context, final ImageView imageView, String stringImage, int placeImages,
                                                           boolean skipCache, final ProgressBar progressBar) {

        if (imageView != null) {
            // When skipCache is true, this loader selects DiskCacheStrategy.ALL while still
            // skipping the memory cache. When it is false, only the source is cached on disk.
            Glide.with(context)
                    .load(stringImage)
                    .asBitmap()
                    .placeholder(placeImages)
                    .centerCrop()
                    .error(placeImages)
                    .diskCacheStrategy(skipCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(skipCache)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Uses the border builder, so the circle shows a grey ring around the
                            // image.
                            RoundedBitmapDrawable circularBitmapDrawable = createRoundedBitmapDrawableWithBorder(context, resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * bitmap must be non-null whenever imageView is, because it is compressed before Glide sees
     * it.
     */
    public static void showRoundedGlideImageUsingBitmap(final Context context, final ImageView imageView, Bitmap bitmap, int placeImages,
                                                             boolean skipCache, ProgressBar progressBar) {
        if (imageView != null) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect and the bytes decode back to
            // the same pixels. Glide then loads the byte array as its model.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] profilePicBitmapArray = bytes.toByteArray();
            Glide.with(context)
                    .load(profilePicBitmapArray)
                    .asBitmap()
                    .placeholder(placeImages)
                    .centerCrop()
                    .error(placeImages)
                    .diskCacheStrategy(skipCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.SOURCE)
                    .skipMemoryCache(skipCache)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = createRoundedBitmapDrawable(context, resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * Builds a square bitmap whose side is the source's smaller dimension plus twice
     * borderWidthHalf, fills it grey, and draws the source centred on it. It then strokes a grey
     * circle at the edge. Once the caller makes the drawable circular, the image sits inside a
     * grey ring 5 px wide.
     */
    private static RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For a 200x300 source this gives 100, but the caller's setCircular later replaces it with
        // 105, half of the 210 side.
        int radius = Math.min(width, height) / 2;
        int borderWidthHalf = 5;
        // For a 200x300 source, both sides come to 200 + 2*5 = 210.
        int bitmapWidth = Math.min(width, height) + 2 * borderWidthHalf;
        int bitmapHeight = Math.min(width, height) + 2 * borderWidthHalf;

        Bitmap outputBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(ContextCompat.getColor(context, R.color.grey_lighter));
        // These offsets centre the source. For 200x300, x = (210-200)/2 = 5 and y = (210-300)/2 =
        // -45, so 45 px are cut from the top and bottom while a 5 px grey strip stays at each
        // side.
        int centreX = (bitmapWidth - width) / 2;
        int centreY = (bitmapHeight - height) / 2;
        canvas.drawBitmap(bitmap, centreX, centreY, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 10 px stroke straddles the radius of bitmapWidth/2, so only its inner 5 px fall
        // inside the bitmap, which matches borderWidthHalf.
        paint.setStrokeWidth(10);
        paint.setColor(context.getResources().getColor(R.color.grey_lighter));

        // Both centre coordinates use the width, which works because the bitmap is square.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, bitmapWidth / 2, paint);

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), outputBitmap);
        // corner radius
        roundedBitmapDrawable.setCornerRadius(radius);
        // Enable anti-aliasing
        roundedBitmapDrawable.setAntiAlias(true);

        return roundedBitmapDrawable;
    }

    /**
     * Wraps the bitmap at its own size, with a radius of half the smaller side (100 for 200x300).
     * Both callers then call setCircular on the result.
     */
    private static RoundedBitmapDrawable createRoundedBitmapDrawable(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = Math.min(width, height) / 2;

        // Initialize a new instance of RoundedBitmapDrawable
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // corner radius
        roundedBitmapDrawable.setCornerRadius(radius);
        // Enable anti-aliasing
        roundedBitmapDrawable.setAntiAlias(true);

        // Return the RoundedBitmapDrawable
        return roundedBitmapDrawable;
    }

}
