/*
 * Application base class that installs ACRA crash reporting during attachBaseContext and publishes
 * the running instance statically in onCreate. It also offers static analytics helpers backed by a
 * lazily built tracker. ACRA creates AppReportSenderFactory, which returns an AppReportSender;
 * that sender posts each report as a multipart form to ACRA_URL. Subclasses supply the project
 * name, the toast text resource and the tracker XML id. An id of 0 turns analytics off.
 */
package com.calvotor.common_lib;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvotor.common_lib.utils.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class CommonApplication extends Application {
    private static CommonApplication sInstance;

    public static final String ACRA_URL = "https://crash-reports.example/android/report";

	public void onCreate() {
		super.onCreate();
        // getInstance returns null until this runs, so the static analytics helpers throw
        // NullPointerException if called earlier.
        sInstance = this;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is set up here, before onCreate, so crashes later in startup are already captured.
        acraInit();
    }

    public static CommonApplication getInstance() {
		return sInstance;
	}

	protected abstract String getAcraProjectName();

	protected abstract int getAcraResToastText();

	protected abstract int getGlobalTrackerXml();


    protected void acraInit() {
		// Any exception from ACRA setup is caught and dropped, and the app then runs without crash
		// reporting.
		try {
			ACRA.init(this, new ConfigurationBuilder(this)
                            .setResToastText(getAcraResToastText())
                            .setReportingInteractionMode(ReportingInteractionMode.TOAST)
                            .setReportSenderFactoryClasses(AppReportSenderFactory.class)
							.build()
			);
		} catch (Exception e) {
		}
	}

	/**
	 * ACRA is handed this class rather than an instance and creates it itself; being static lets
	 * that happen without an outer instance.
	 */
	public static class AppReportSenderFactory implements ReportSenderFactory {
		@Override
		public ReportSender create(Context context, ACRAConfiguration config) {
			return new AppReportSender();
		}
	}

	public static class AppReportSender implements ReportSender {
		@Override
		public void send(final Context context, final CrashReportData report) throws ReportSenderException {

			// Every Throwable from building or sending is swallowed, so this method never actually
			// throws ReportSenderException.
			try {
				// The boundary comes from Utils.md5 of the current millisecond time. The same
				// string must appear in the builder and in the Content-Type header for the server
				// to split the parts.
				String boundary = "----------" + Utils.md5("" + System.currentTimeMillis()) + "--";

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.RFC6532);
				builder.setBoundary(boundary);
				builder.addTextBody("plat", "ANDROID", ContentType.DEFAULT_TEXT);
				builder.addTextBody("ver", report.getProperty(ReportField.APP_VERSION_CODE), ContentType.DEFAULT_TEXT);
				builder.addTextBody("install-id", "000000", ContentType.DEFAULT_TEXT);
				Context applicationContext = context.getApplicationContext();
				// The "prod" field is sent only when the app's context is a CommonApplication
				// subclass.
				if(applicationContext instanceof CommonApplication){
					builder.addTextBody("prod", ((CommonApplication) applicationContext).getAcraProjectName(), ContentType.DEFAULT_TEXT);
				}
				StringBuilder customData = new StringBuilder();
				// Every field except the stack trace becomes "NAME {value}" followed by tab and
				// newline. For example, APP_VERSION_CODE 12 gives "APP_VERSION_CODE {12}\t\n". The
				// stack trace is sent on its own.
				for (ReportField f: report.keySet()) {
					if (f==ReportField.STACK_TRACE) continue;
					customData.append( f.name() + " {" + report.getProperty(f) + "}\t\n" );
				}
				builder.addTextBody("custom-data", customData.toString(), ContentType.DEFAULT_TEXT);
				builder.addTextBody("upload_file_minidump", report.getProperty(ReportField.STACK_TRACE), ContentType.DEFAULT_TEXT);
				URL url = new URL(ACRA_URL);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				try {
				con.setConnectTimeout(20000);
				con.setReadTimeout(25000);
				con.setRequestMethod("POST");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);

				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				OutputStream out = con.getOutputStream();
				try {
					builder.build().writeTo(out);
				} finally {
					// The body stream is closed before the response is read, which ends the
					// request body.
					out.close();
				}
				con.connect();
				// Reading the response code makes the request complete; the code itself is not
				// checked.
				con.getResponseCode();
				} finally {
					con.disconnect();
				}

			} catch (Throwable e) {
			}

		}
	}

    private Tracker mTracker = null;
	synchronized Tracker getTracker() {
        // The zero check runs on every call and nothing is cached in that case, so all helpers
        // become no-ops.
        if (getGlobalTrackerXml()==0) return null;
		if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getGlobalTrackerXml());
            // Any Throwable from enabling advertising id collection is ignored, and the tracker is
            // still returned.
            try {
                mTracker.enableAdvertisingIdCollection(true);
            } catch (Throwable err) {
            }
		}
		return mTracker;
	}

	public static void analyticsUserEvent(String action, String label) {
		// The static helpers reach the tracker through the singleton and skip sending when it is
		// null.
		Tracker tracker = CommonApplication.getInstance().getTracker();
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("user_event")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}
	public static void analyticsUserEvent(String action, String label, Long value) {
		Tracker tracker = CommonApplication.getInstance().getTracker();
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("user_event")
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
	}

	public static void analyticsScreenEvent(String screenName) {
		Tracker tracker = CommonApplication.getInstance().getTracker();
		if (tracker != null) {
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
