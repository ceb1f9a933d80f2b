package com.brimevo.browser;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import com.obsatec.android.service.BrimevoDownloadService;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, the Android host here (README "Starting the program"):
 * mvn test -Dtest=Launcher [-Durl=...]. It does the host's part only and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Activity activity = launch(System.getProperty("url"));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Installs the manifest's providers and starts the launcher activity, with a URL as a VIEW intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch(String url) throws Exception {
        installProviders();
        bindServices();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(intent.getComponent());
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        loadPages(activity);
        return activity;
    }

    private static final java.util.Map<WebView, String> LOADED = new java.util.WeakHashMap<>();

    public static void installProviders() throws Exception {
        // as on a device, starting an activity that nothing handles throws ActivityNotFoundException
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // a new process has no database helper and no cached torrent rows yet (the statics would keep the last test's)
        for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{
                com.calvotor.common_lib.database.DbHelper.class.getDeclaredField("databaseOpenHelper"),
                com.brimevo.browser.model.TorrentModel.class.getDeclaredField("mAllModels")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(com.brimevo.browser.model.DbProvider.class, "com.brimevo.browser.model.DbProvider");
        Robolectric.setupContentProvider(com.brimevo.sync.SyncDataProvider.class, "com.brimevo.sync.provider");
    }

    private static ServiceController<BrimevoDownloadService> sDownloadService;

    /** As a device does: a bind reaches the service's binder, a start reaches onStartCommand. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        sDownloadService = Robolectric.buildService(BrimevoDownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrimevoDownloadService.class),
                sDownloadService.get().onBind(new Intent()));
    }

    private static void startServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (BrimevoDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                sDownloadService.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * The web engine's part: each WebView's last loadUrl completes (start and finish callbacks).
     * (Robolectric's performSuccessfulPageLoadClientCallbacks only acts on later loads, so they are called here.)
     */
    public static void loadPages(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            startServices();
            loadPages(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void loadPages(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = keepPageUrl(webView);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            if (url != null && client != null && !url.equals(LOADED.put(webView, url))) {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
                keepPageUrl(webView);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A javascript: URL runs in the page, whose URL stays (Robolectric's WebView records it as the URL). */
    private static String keepPageUrl(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || !url.startsWith("javascript:")) {
            return url;
        }
        url = LOADED.get(view);
        try {
            for (String name : new String[]{"originalUrl", "lastUrl"}) {
                java.lang.reflect.Field field = org.robolectric.shadows.ShadowWebView.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(shadowOf(view), url);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }
}
