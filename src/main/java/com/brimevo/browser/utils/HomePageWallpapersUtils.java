/*
 * Keeps one home-page wallpaper image as a file in the app's files directory, and a decoded,
 * downscaled copy of it in the static mBitmap. Both setWallpaper variants first write the new
 * image to a uniquely named temp file on a background thread. Then, on the main thread, they
 * delete the old wallpaper file and rename the temp file over it; resetWallpaper deletes it
 * instead. Each successful rename or delete calls wallpaperChanged, which decodes the file off the
 * main thread, publishes the bitmap and notifies every registered listener. getBitmap starts the
 * first decode lazily, and the stream variant can also derive two theme colors from the image.
 */
package com.brimevo.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import androidx.palette.graphics.Palette;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.calvotor.common_lib.utils.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class HomePageWallpapersUtils {
    private static final String FILE_NAME = "hp_wallpaper.jpg";
    /**
     * Last decoded wallpaper, or null when there is no file, decoding failed, or no decode has
     * finished yet; it is only replaced in wallpaperChanged's onPostExecute.
     */
    private static Bitmap mBitmap;
    /**
     * Tri-state flag: null means no decode was ever started, true means a decode is running, and
     * false means at least one decode has finished; getBitmap relies on the null state.
     */
    private static Boolean isWallpaperReading;
    /**
     * Listeners stay registered until removeListener is called, and they are notified in insertion
     * order from the main thread.
     */
    private static ArrayList<OnChangeListener> mListeners = new ArrayList<OnChangeListener>();

    public interface OnChangeListener {
        void onWallpaperChange(boolean isWallpaper);
    }

    /**
     * Listeners are notified only when a file was actually deleted, so calling this with no
     * wallpaper set does nothing; after a delete the decode finds no file and listeners receive
     * false.
     */
    public static void resetWallpaper(Context context) {
        if (new File(context.getFilesDir(), FILE_NAME).delete())
            wallpaperChanged(context);
    }

    /**
     * Downloads the image at url in the background and installs it as the wallpaper; a failed
     * download clears the current wallpaper rather than keeping it.
     */
    public static void setWallpaper(final Context context, final String url) {
        new AsyncTask<Void, Void, Void>() {
            private File mTempFile;

            @Override
            protected Void doInBackground(Void... params) {
                String program_url = com.calvotor.common_lib.utils.Utils.normalizeUrl(url);
                if (program_url.startsWith("//"))
                    program_url = "http:" + program_url;
                // A unique temp name keeps a half-written download from ever sitting at FILE_NAME,
                // where a decode could read it.
                mTempFile = new File(context.getFilesDir(), com.calvotor.common_lib.utils.Utils.createUUID());
                // A false result is treated as failure, and removing the temp file is what
                // onPostExecute uses to tell failure from success.
                if (!com.calvotor.common_lib.utils.Utils.downloadFileToFile(program_url, mTempFile))
                    mTempFile.delete();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mTempFile.exists()) {
                    File wallpaperFile = new File(context.getFilesDir(), FILE_NAME);
                    // The old file must be gone before renameTo, and listeners are notified only
                    // if both the delete (when needed) and the rename succeed.
                    if (!wallpaperFile.exists() || wallpaperFile.delete()) {
                        if (mTempFile.renameTo(wallpaperFile))
                            wallpaperChanged(context);
                    }
                } else {
                    // The download failed, so any existing wallpaper is removed and listeners are
                    // told there is none.
                    resetWallpaper(context);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tolerates null and swallows IOException, so it can run in finally blocks whether or not a
     * stream was opened or already closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns 0 for a missing swatch; any real swatch gets its alpha forced to 0xff, so a result
     * is never 0 and 0 can serve as the "no color" marker.
     */
    private static int getColorFromSwatch(Palette.Swatch swatch) {
        if (swatch == null)
            return 0;
        // Example: rgb 0x00336699 becomes 0xFF336699.
        return swatch.getRgb() | 0xff000000;
    }

    /**
     * Copies the stream to a temp file and, depending on the flags, installs it as the wallpaper
     * (setImage) and/or derives theme colors from it (setApp); the stream is always closed by this
     * method.
     */
    static void setWallpaper(final Context context, final InputStream inputStream, final boolean setImage, final boolean setApp) {
        new AsyncTask<Void, Void, Void>() {
            private File mTempFile;
            private int mColor = 0;
            private int mColorStatusBar = 0;
            private boolean mCopied = false;

            // Fallback color when Palette yields no suitable swatch: filtering the bitmap down to
            // a single pixel blends it into one color, and the alpha is forced to opaque.
            private int getDominantColor(Bitmap bitmap) {
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                final int color = newBitmap.getPixel(0, 0) | 0xff000000;
                newBitmap.recycle();
                return color;
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream outputStream = null;
                try {
                    mTempFile = new File(context.getFilesDir(), com.calvotor.common_lib.utils.Utils.createUUID());
                    outputStream = new FileOutputStream(mTempFile);

                    byte[] buffer = new byte[1024];
                    int bytes;
                    // Copies in 1 KB chunks until read returns no more bytes.
                    while ((bytes = inputStream.read(buffer)) > 0)
                        outputStream.write(buffer, 0, bytes);

                    inputStream.close();
                    outputStream.close();
                    // Set only after both closes succeed; if anything before this throws, the
                    // finally block deletes the partial temp file.
                    mCopied = true;

                    // If decoding or Palette throws here, the copy is kept but mColor stays 0, so
                    // onPostExecute still installs the image but skips the theme change.
                    if (setApp) {
                        Bitmap bitmap = BitmapFactory.decodeFile(mTempFile.getPath());
                        Palette palette = Palette.from(bitmap).generate();
                        // The main color prefers the dark vibrant swatch, then the vibrant swatch,
                        // then the blended single-pixel color.
                        Palette.Swatch swatch = palette.getDarkVibrantSwatch();
                        if (swatch == null)
                            swatch = palette.getVibrantSwatch();
                        mColor = swatch != null ? getColorFromSwatch(swatch) : getDominantColor(bitmap);

                        swatch = palette.getDarkMutedSwatch();
                        if (swatch == null)
                            swatch = palette.getMutedSwatch();
                        // The status-bar color uses the same fallback chain, but with the dark
                        // muted swatch and then the muted swatch.
                        mColorStatusBar = swatch != null ? getColorFromSwatch(swatch) : getDominantColor(bitmap);
                    }
                } catch (Throwable e) {
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    // A temp file remains only when the copy completed.
                    if (!mCopied && mTempFile != null)
                        mTempFile.delete();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A missing temp file means the copy failed.
                if (mTempFile.exists()) {
                    if (setImage) {
                        File wallpaperFile = new File(context.getFilesDir(), FILE_NAME);
                        // Same replace order as the URL variant: the old file is removed first,
                        // and listeners fire only after a successful rename.
                        if (!wallpaperFile.exists() || wallpaperFile.delete()) {
                            if (mTempFile.renameTo(wallpaperFile))
                                wallpaperChanged(context);
                        }
                    }
                    // mColor is nonzero only when the color step completed, because swatch colors
                    // and the single-pixel fallback both carry an opaque alpha.
                    if (setApp && mColor != 0) {
                        // The colors are handed to SchemeSelectDialog.setVkTheme before TopBar and
                        // the main activity are asked to change theme.
                        SchemeSelectDialog.setVkTheme(context, mColor, mColorStatusBar);
                        TopBar.changeTheme(BrimevoApplication.getMainActivity());
                        BrimevoApplication.getMainActivity().changeTheme();
                    }
                    // After a successful rename the temp path no longer exists; when only setApp
                    // was requested, this removes the copy that was used just for colors.
                    mTempFile.delete();
                } else if (setImage) {
                    // With setImage, a failed copy also clears the current wallpaper.
                    resetWallpaper(context);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes FILE_NAME in the background, sized relative to the display, then publishes the
     * bitmap and notifies listeners on the main thread.
     */
    private static void wallpaperChanged(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            private Bitmap newBitmap;

            @Override
            protected void onPreExecute() {
                // Runs on the calling thread before the background work starts, so getBitmap sees
                // the decode as started right away.
                isWallpaperReading = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    File wallpaperFile = new File(context.getFilesDir(), FILE_NAME);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions; a missing or undecodable file
                    // gives -1, so scale becomes 0 and the second pass returns null.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(wallpaperFile.toString(), options);

                    int screenSize = com.calvotor.common_lib.utils.Utils.getDisplayMax(context);
                    // Integer division: a 4000 px long side on a display whose Utils.getDisplayMax
                    // value is 1920 gives 2, and any image with a shorter long side gives 0, which
                    // keeps full size.
                    int scale = Math.max(options.outWidth, options.outHeight) / screenSize;

                    int inSampleSize = 1;
                    if (scale >= 1) {
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        // Above 300 dpi the factor is doubled. In the 4000/1920 example, a 420 dpi
                        // screen decodes at 1/4 size (1000 px), while a lower-density screen
                        // decodes at 1/2.
                        inSampleSize = displayMetrics.densityDpi > 300 ? scale * 2 : scale;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    // Any throwable in this block leaves newBitmap null, so listeners are told
                    // there is no wallpaper.
                    newBitmap = BitmapFactory.decodeFile(wallpaperFile.toString(), options);
                } catch (Throwable e) {
                    com.calvotor.common_lib.utils.Utils.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mBitmap = newBitmap;
                isWallpaperReading = false;
                // Each listener receives true only when a bitmap was decoded.
                for (OnChangeListener listener : mListeners)
                    listener.onWallpaperChange(mBitmap != null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns whatever is cached right now. Only the first call, while isWallpaperReading is still
     * null, starts a decode, and that call returns null; later results arrive through the
     * listeners.
     */
    public static Bitmap getBitmap(Context context) {
        if (mBitmap == null && isWallpaperReading == null)
            wallpaperChanged(context);
        return mBitmap;
    }

    /**
     * Reflects the decoded bitmap, not the file, so this is false until the first decode finishes.
     */
    public static boolean isWallpaper() {
        return mBitmap != null;
    }

    public static void addListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    public static void removeListener(OnChangeListener listener) {
        mListeners.remove(listener);
    }
}
