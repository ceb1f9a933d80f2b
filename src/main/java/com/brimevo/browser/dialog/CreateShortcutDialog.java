/*
 * Shows a dialog that puts a launcher shortcut for a web page on the home screen, and holds the
 * helpers that fetch the page HTML, pick an icon URL from it, download and shrink that icon, or
 * draw a lettered fallback icon. show() builds the dialog and starts a background task that calls
 * loadFavicon and, when no name was given, getPageTitle; both reach the page through
 * getPageContent. The loaded bitmap reaches the OK handler only through the static mIcon, which
 * show() clears and claims with a fresh owner token on each call. createShortcut then broadcasts
 * the launcher's install-shortcut intent with that icon, or with the app's launcher drawable.
 */
package com.brimevo.browser.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.R;
import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateShortcutDialog {

    /**
     * Icon handed to createShortcut when OK is pressed; it stays null until the current dialog's
     * background load finishes, and a null icon makes createShortcut use the app's launcher
     * drawable.
     */
    private static Bitmap mIcon;

    /**
     * Marks the most recently shown dialog; only its background load may set mIcon.
     */
    private static Object mIconOwner;

    /**
     * Background colours for the drawn fallback icon; getBkgndColor picks one from a hash of the
     * symbol, so the same symbol always gets the same colour.
     */
    private static final int mBkgndColors[] = new int[] {
        -11677215,
        -5011201,
        -6381922,
        -37312,
        -6982195,
        -416219,
        -16725933
    };

    /**
     * The dialog appears at once, and the icon (plus the title when name is empty) arrives later
     * from the background task. The dialog view is inflated without a parent, which is what the
     * lint suppression covers.
     */
    @SuppressLint("InflateParams")
    public static void show(final Context context, final String name, final String url) {
        // A new token and a cleared mIcon mean that a task still running for an earlier dialog
        // fails the owner check in onPostExecute, so its bitmap cannot end up in this dialog's
        // shortcut.
        mIcon = null;
        final Object iconOwner = new Object();
        mIconOwner = iconOwner;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.shortcut_dialog_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_create_shortcut, null);
        alertDialogBuilder.setView(view);
        final EditText editText = (EditText)view.findViewById(R.id.edit_text);
        final ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        editText.setText(name);
        alertDialogBuilder.setPositiveButton(R.string.shortcut_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // mIcon is read at click time, so pressing OK before the icon loads creates
                    // the shortcut with the default launcher icon.
                    createShortcut(context, editText.getText().toString(), url, mIcon);
                    String hint = context.getText(R.string.shortcut_dialog_hint).toString();
                    // The {$DOMAIN} placeholder in the hint is replaced by the domain that
                    // Utils.getTopLevelDomain takes from the page URL.
                    hint = hint.replace("{$DOMAIN}", Utils.getTopLevelDomain(url));
                    Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Cancel, null);

        // Runs on the thread pool executor, so the network work does not queue behind other
        // AsyncTasks on the default serial executor. mTitle and mBitmap are written in the
        // background and read in onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            private String mTitle;
            private Bitmap mBitmap;

            @Override
            protected Void doInBackground(Void... params) {
                // loadFavicon falls back to a drawn letter icon, so mBitmap is null only when
                // drawing that icon fails too.
                mBitmap = loadFavicon(context, url);

                if (Utils.isStringEmpty(name)) {
                    // The page is fetched for its title only when the caller gave no name; a
                    // failed fetch or a missing title gives "".
                    mTitle = getPageTitle(url);
                } else {
                    mTitle = name;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // When no bitmap came back, the progress bar keeps spinning and mIcon stays null.
                if (mBitmap != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    imageView.setImageBitmap(mBitmap);
                    if (mIconOwner == iconOwner) {
                        mIcon = mBitmap;
                    }
                }
                // The fetched title fills the name only while it is still empty.
                if (Utils.isStringEmpty(name) && editText.getText().length() == 0) {
                    editText.setText(mTitle);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // show() returns at this point; the icon and the title are filled in later through
        // onPostExecute.
        alertDialogBuilder.show();
    }

    /**
     * The shortcut opens MainActivity with the page URL as its data, in a new task, and clears any
     * activities above an existing MainActivity instance.
     */
    private static void createShortcut(Context context, String name,  String url, Bitmap icon) {
        context = context.getApplicationContext();
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setData(Uri.parse(url));

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // With no loaded icon, the shortcut refers to the app's launcher drawable by resource
        // instead of carrying a bitmap.
        if (icon == null) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        // Launcher install-shortcut action sent as a broadcast; a launcher that handles it adds
        // the icon.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addIntent);
    }

    /**
     * Tries the icon the page itself declares first. When that is missing or has a zero side, it
     * draws a 48dp square showing the first symbol AppUtils takes from the URL.
     */
    private static Bitmap loadFavicon(Context context, String url) {
        Bitmap result = getBigFavicon(context, url);
        if (result == null || result.getWidth() <= 0 || result.getHeight() <= 0) {
            result = createFavicon(context, Utils.DPtoPixels(context, 48), Utils.DPtoPixels(context, 48),
                    AppUtils.getFirstSymbolFromUrl(url));
        }
        return result;
    }

    /**
     * Makes two network requests, one for the page HTML and one for the chosen icon; it returns
     * null when either gives nothing usable.
     */
    public static Bitmap getBigFavicon(Context context, String url) {
        String iconUrl = getIconUrl(url);
        return getBigFaviconFromContent(context, iconUrl);
    }

    public static String getIconUrl(String url) {
        String text = getPageContent(url);
        return getIconUrl(url, text);
    }

    /**
     * Order of preference: the touch-icon link tag, then an itemprop="image" tag, then a fixed
     * icon address for URLs that AppUtils.isVk accepts, then a link rel="image_src" tag. Each
     * parser returns "" when it finds nothing, so the result is "" when none of them matches.
     */
    public static String getIconUrl(String url, String text) {
        String iconUrl;

        iconUrl = getAppleTouchIconUrl(text, url);
        if (Utils.isStringEmpty(iconUrl)) {
            iconUrl = getItempropImageUrl(text, url);

            if (Utils.isStringEmpty(iconUrl)) {
                if (AppUtils.isVk(url)) {
                    iconUrl = "https://vk.com/images/safari_120.png";
                }
            }

            if (Utils.isStringEmpty(iconUrl)) {
                iconUrl = getImageSrcUrl(text, url);
            }
        }

        return iconUrl;
    }

    /**
     * The url parameter is the icon address here. An empty one skips the network entirely and
     * returns null.
     */
    public static Bitmap getBigFaviconFromContent(Context context, String url) {
        Bitmap icon = null;
        URLConnection connection = null;
        try {
            if (!Utils.isStringEmpty(url)) {
                URL u = new URL(url);

                connection = u.openConnection();
                // 5 s to connect and 10 s to read, so a slow icon host holds the background task
                // only for a bounded time.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.connect();

                InputStream is = connection.getInputStream();
                try {
                    icon = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

                // The full-size image is decoded first and shrunk afterwards.
                icon = downsizeIconIfNeed(context, icon);
            }

        } catch (Throwable e) {
            Utils.printStackTrace(e);
        } finally {
            // Only HTTP(S) connections get a disconnect call; other URL schemes do not.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        // A failed decode gives null, and a bitmap with a zero side also counts as no icon.
        if (icon != null && icon.getWidth() > 0 && icon.getHeight() > 0) {
            return icon;
        }

        return null;
    }

    /**
     * Returns the icon unchanged when both sides are below home_page_icon_max_size. Otherwise it
     * crops the centred square of side min(w, h) and scales it by maxSize divided by the longer
     * side.
     */
    public static Bitmap downsizeIconIfNeed(Context context, Bitmap icon) {
        if (icon == null) {
            return null;
        }

        float maxSize = context.getResources().getDimension(R.dimen.home_page_icon_max_size);
        int w = icon.getWidth();
        int h = icon.getHeight();
        if (w < maxSize && h < maxSize) {
            return icon;
        }

        // Guards the divisions below. This case is reached only when one side is zero and the
        // other is at least maxSize.
        if (w == 0 || h == 0) {
            return icon;
        }

        float wRatio;
        float hRatio;
        // Both ratios work out to side * maxSize / longer side, so wRatio / w and hRatio / h are
        // the same factor and the aspect ratio is kept.
        if (w >= h) {
            wRatio = maxSize;
            hRatio = h * maxSize / w;
        } else {
            wRatio = w * maxSize / h;
            hRatio = maxSize;
        }

        // If cropping or scaling throws, the original unscaled icon is returned.
        try {
            Matrix m = new Matrix();
            m.postScale(wRatio / w, hRatio / h);

            // crop the centered square and scale it down
            final int minSize = Math.min(w, h);
            // Example: w=400, h=200, maxSize=100 gives a scale of 0.25 on both axes; the 200x200
            // square starts at x=100, y=0, and the result is 50x50.
            icon = Bitmap.createBitmap(icon, (w - minSize) / 2, (h - minSize) / 2, minSize, minSize, m, true);

        } catch (Throwable e) {
        }

        return icon;
    }

    private static String getPageContent(String url) {
        return getPageContent(url, true);
    }

    /**
     * Redirects (301/302) are followed by hand, because HttpURLConnection won't follow redirects
     * that switch protocol. The loop runs until a non-redirect response arrives or a URL repeats. Returns null on a
     * redirect when allowRedirect is false, and "" on any failure, including error statuses whose
     * stream throws.
     */
    public static String getPageContent(String url, boolean allowRedirect) {
        String result = "";
        Set<String> visited = new HashSet<String>();
        try {
            for (;;) {
                // visited ends a redirect cycle: when a Location leads back to a URL already
                // requested, the loop stops and result is still "".
                if (!visited.add(url)) {
                    break;
                }
                URL u = new URL(url);

                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                try {
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setDoInput(true);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        if (!allowRedirect) {
                            return null;
                        }

                        String newUrl = connection.getHeaderField("Location");
                        // A relative Location such as /login is resolved against the current URL,
                        // keeping its scheme and host.
                        url = new URL(new URL(url), newUrl).toExternalForm();
                    } else {
                        InputStream is = connection.getInputStream();

                        // Reads in 10 KB chunks until the stream reports no more bytes.
                        final byte[] b = new byte[10240];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            int len = 0;
                            while ((len = is.read(b)) > 0) {
                                baos.write(b, 0, len);
                            }
                        } finally {
                            is.close();
                        }

                        // Decoding as UTF-8 first lets the charset declarations below be searched
                        // as text.
                        result = new String(baos.toByteArray(), "UTF-8");

                        // The bytes are re-decoded only for these two exact declaration spellings;
                        // any other charset or spelling stays UTF-8.
                        if (result.contains("windows-1251")) {
                            if (result.contains("<meta charset=\"windows-1251\"")) {
                                result = new String(baos.toByteArray(), "windows-1251");
                            } else if (result.contains("content=\"text/html; charset=windows-1251\"")) {
                                result = new String(baos.toByteArray(), "windows-1251");
                            }
                        }

                        break;
                    }
                } finally {
                    // Runs on every path, including the early return null for a redirect.
                    connection.disconnect();
                }
            }
        } catch (Throwable e) {
            Utils.printStackTrace(e);
        }
        return result;
    }

    /**
     * Takes the tag around the first "apple-touch-icon" occurrence, from the nearest "<" before it
     * to the next ">". It reads a double- or single-quoted href, or a content value. A match or a
     * "<" at index 0 counts as not found, and the result is "".
     */
    private static String getAppleTouchIconUrl(String text, String url) {
        try {
            //parse <link rel="apple-touch-icon-precomposed" sizes="114x114" href="icon.png" />

            final int subIndex = text.indexOf("apple-touch-icon");
            if (subIndex > 0) {
                int startIndex = text.lastIndexOf("<", subIndex);
                int endIndex = text.indexOf(">", subIndex);
                if (startIndex > 0 && endIndex > 0) {
                    String sub = text.substring(startIndex, endIndex + 1);

                    // Group 3 is the value: 1 to 200 non-space characters between the quotes,
                    // after 1 to 200 characters of tag prefix. A value containing spaces, or an
                    // attribute that starts too deep in the tag, does not match.
                    final String[] patterns = {
                        "^(.{1,200})(href=\")(\\S{1,200})(\")(.*)",
                        "^(.{1,200})(href=')(\\S{1,200})(')(.*)",
                        "^(.{1,200})(content=\")(\\S{1,200})(\")(.*)"
                    };

                    for (final String patternStr : patterns) {
                        Pattern pattern = Pattern.compile(patternStr);
                        Matcher matcher = pattern.matcher(sub);
                        // The first pattern that matches wins; the later patterns are not tried.
                        if (matcher.find() && matcher.groupCount() >= 5) {
                            String iconUrl = matcher.group(3);

                            Uri uri = Uri.parse(url);
                            if (iconUrl.length() > 1 && iconUrl.startsWith("//")) {
                                iconUrl = uri.getScheme() + ":" + iconUrl;
                            } else if (iconUrl.length() > 1 && iconUrl.startsWith("/")) {
                                iconUrl = uri.getScheme() + "://" + uri.getHost() + iconUrl;
                            }

                            return iconUrl;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception during parsing, for example from null text, is logged and gives "".
            Utils.printStackTrace(e);
        }

        return "";
    }

    /**
     * Same extraction as the touch-icon parser, but the tag is found by findSubStringInHtmlTag on
     * itemprop="image", and only the content attribute is read.
     */
    private static String getItempropImageUrl(String text, String url) {
        try {
            String sub = findSubStringInHtmlTag(text, "itemprop=\"image\"");
            if (sub != null) {
                final String[] patterns = {
                    "^(.{1,200})(content=\")(\\S{1,200})(\")(.*)",
                    "^(.{1,200})(content=')(\\S{1,200})(')(.*)"
                };

                for (final String patternStr : patterns) {
                    Pattern pattern = Pattern.compile(patternStr);
                    Matcher matcher = pattern.matcher(sub);
                    if (matcher.find() && matcher.groupCount() >= 5) {
                        String iconUrl = matcher.group(3);

                        Uri uri = Uri.parse(url);
                        if (iconUrl.length() > 1 && iconUrl.startsWith("//")) {
                            iconUrl = uri.getScheme() + ":" + iconUrl;
                        } else if (iconUrl.length() > 1 && iconUrl.startsWith("/")) {
                            iconUrl = uri.getScheme() + "://" + uri.getHost() + iconUrl;
                        }

                        return iconUrl;
                    }
                }
            }

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return "";
    }

    /**
     * Same extraction, but on the tag containing link rel="image_src", reading only its href.
     */
    private static String getImageSrcUrl(String text, String url) {
        try {
            String sub = findSubStringInHtmlTag(text, "link rel=\"image_src\"");
            if (sub != null) {
                final String[] patterns = {
                    "^(.{1,200})(href=\")(\\S{1,200})(\")(.*)",
                    "^(.{1,200})(href=')(\\S{1,200})(')(.*)"
                };

                for (final String patternStr : patterns) {
                    Pattern pattern = Pattern.compile(patternStr);
                    Matcher matcher = pattern.matcher(sub);
                    if (matcher.find() && matcher.groupCount() >= 5) {
                        String iconUrl = matcher.group(3);

                        Uri uri = Uri.parse(url);
                        if (iconUrl.length() > 1 && iconUrl.startsWith("//")) {
                            iconUrl = uri.getScheme() + ":" + iconUrl;
                        } else if (iconUrl.length() > 1 && iconUrl.startsWith("/")) {
                            iconUrl = uri.getScheme() + "://" + uri.getHost() + iconUrl;
                        }

                        return iconUrl;
                    }
                }
            }

        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return "";
    }

    /**
     * Returns the whole tag around the first occurrence of subStr, from the nearest "<" before it
     * to the next ">". Later occurrences are never tried, and an index of 0 counts as absent,
     * giving null.
     */
    private static String findSubStringInHtmlTag(String text, String subStr) {
        final int subIndex = text.indexOf(subStr);
        if (subIndex > 0) {
            int startIndex = text.lastIndexOf("<", subIndex);
            int endIndex = text.indexOf(">", subIndex);
            if (startIndex > 0 && endIndex > 0) {
                return text.substring(startIndex, endIndex + 1);
            }
        }
        return null;
    }

    private static Bitmap createFavicon(Context context, int width, int height, String str) {
        Bitmap bitmap = null;
        try {
            Bitmap mask = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.square_mask);
            Rect maskRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());

            // ARGB_8888 keeps an alpha channel, which the DST_IN mask step below writes into.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The coloured square and symbol are drawn first. Drawing square_mask with DST_IN then
            // keeps those pixels only as far as the mask's alpha, scaled to width x height,
            // allows.
            drawSymbol(context, canvas, width, height, str);

            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, maskRect, new Rect(0,0, width, height), paint);
        } catch (Exception e) {

            Utils.printStackTrace(e);
            return null;

        } catch (OutOfMemoryError e) {

            Utils.printStackTrace(e);
            return null;
        }
        return bitmap;
    }

    /**
     * Example: a first MD5 byte of -3 becomes 253, and 253 % 7 = 1 picks the second colour. When
     * hashing gives no bytes, the first colour is used.
     */
    private static int getBkgndColor(String str) {
        byte[] md5bytes = Utils.md5byteArray(str);
        if (md5bytes != null && md5bytes.length > 0) {
            int v = md5bytes[0];
            // Turns the signed byte into 0..255 so the modulo index is never negative.
            if (v < 0) {
                v = 256 + v;
            }

            int index = v % mBkgndColors.length;
            return mBkgndColors[index];
        }

        return mBkgndColors[0];
    }

    private static void drawSymbol(Context context, Canvas canvas, int width, int height, String str) {
        final Paint bkgndPaint = new Paint();
        bkgndPaint.setColor(getBkgndColor(str));
        canvas.drawRect(0, 0, width, height, bkgndPaint);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(Utils.SPtoPixels(context, 26));
        paint.setTextAlign(Paint.Align.CENTER);
        int xPos = (canvas.getWidth() / 2);
        // Centres the text vertically: ascent is negative and descent positive, so subtracting
        // their average from the middle places the middle of the glyph box on the canvas centre.
        // Example: height 144, ascent -30, descent 8 gives yPos = 72 + 11 = 83.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(str, xPos, yPos, paint);
    }

    /**
     * Fetches the page again, separately from the icon lookup.
     */
    public static String getPageTitle(String url) {
        return getPageTitleFromContent(getPageContent(url));
    }

    /**
     * Takes the text between the first lowercase <title> without attributes and the next </title>,
     * turns it into plain text with Html.fromHtml (which decodes entities), and trims it. Example:
     * "<html><title> A &amp; B </title>" gives "A & B". A <title> at index 0 or a missing end tag
     * gives "".
     */
    public static String getPageTitleFromContent(String text) {
        int beginIndex = text.indexOf("<title>");
        if (beginIndex > 0) {
            beginIndex += "<title>".length();
            int endIndex = text.indexOf("</title>", beginIndex);
            if (beginIndex > 0 && endIndex > 0) {
                String title = text.substring(beginIndex, endIndex);
                title = Html.fromHtml(title).toString();
                return title.trim();
            }
        }
        return "";
    }

}
