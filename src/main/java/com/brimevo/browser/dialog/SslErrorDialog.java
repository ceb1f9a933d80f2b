/*
 * Decides how a WebView proceeds after an SSL error and remembers which hosts have had one. show
 * first records the URL's host in a static set that isUrlSslError reads. It then proceeds without
 * asking when an SslErrorModel is stored under the URL-plus-certificate key. Otherwise it asks the
 * user. Accepting stores that key and proceeds, while the negative button, back or an outside tap
 * cancels the request.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.SslErrorModel;
import com.brimevo.browser.utils.AddressBarUtils;
import com.calvotor.common_lib.database.Model;

import java.util.HashSet;

public class SslErrorDialog {

    /**
     * Holds host names from AddressBarUtils.getHost. The set is created on first use and kept only
     * in memory for the life of the process.
     */
    private static HashSet<String> mSslErrorHosts;

    public static void show(final Context context, final WebView webView, final SslErrorHandler handler, SslError error) {
        final String url = error.getUrl();
        // an acceptance holds for this URL with this certificate only
        final String accepted = url + "\n" + getCertificateId(error.getCertificate());

        // The host is recorded before the stored-acceptance check, so hosts whose errors are
        // passed silently still count for isUrlSslError.
        addSslErrorUrl(url);
        if (Model.getModelById(context, SslErrorModel.class, accepted) != null) {
            handler.proceed();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ssl_error_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_ssl_error, null);
        builder.setView(view);

        TextView textView = (TextView) view.findViewById(R.id.text_view);
        String message = context.getText(R.string.ssl_error_message).toString();
        // The message resource uses "|" as its placeholder, and every occurrence becomes the URL.
        message = message.replace("|", url);
        textView.setText(message);

        builder.setIcon(R.drawable.ssl_error);
        builder.setPositiveButton(R.string.ssl_error_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SslErrorModel model = new SslErrorModel();
                model.setUrl(accepted);
                Model.updateOrInsertModelInDb(model, context);
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                // Leaves the page whose load was refused.
                webView.goBack();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // The WebView waits until proceed or cancel is called, so closing the dialog
                // without a button must also cancel.
                handler.cancel();
            }
        });
        dialog.show();
        // getButton returns the button only once the dialog has been shown, so the colour is set
        // after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF0000);
    }

    /**
     * The certificate's DER bytes in Base64 where it carries them, else its names.
     */
    private static String getCertificateId(SslCertificate certificate) {
        byte[] der = SslCertificate.saveState(certificate).getByteArray("x509-certificate");
        // NO_WRAP keeps the Base64 text free of line breaks, so the certificate part adds none to
        // the stored key.
        return der != null ? Base64.encodeToString(der, Base64.NO_WRAP) : certificate.toString();
    }

    private static void addSslErrorUrl(String url) {
        String host = AddressBarUtils.getHost(url);

        if (mSslErrorHosts == null)
            mSslErrorHosts = new HashSet<>();

        if (mSslErrorHosts.contains(host))
            return;

        mSslErrorHosts.add(host);
    }

    public static boolean isUrlSslError(String url) {
        // Returns false before any SSL error has been seen in this process.
        if (mSslErrorHosts == null)
            return false;

        String host = AddressBarUtils.getHost(url);
        return mSslErrorHosts.contains(host);
    }
}
