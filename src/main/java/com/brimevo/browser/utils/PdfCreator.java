package com.brimevo.browser.utils;

import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import com.calvotor.common_lib.utils.Utils;

/**
 * Saves the page of a WebView as a PDF through the system print dialog, where the user picks
 * "Save as PDF" and the file's place. Needs Android 4.4; older versions do nothing.
 */
public class PdfCreator {

    /**
     * The WebView must belong to an Activity, since the print dialog is shown over it. The job is
     * named after the page title.
     */
    public static void webView2pdf(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        try {
            String jobName = webView.getTitle();
            if (Utils.isStringEmpty(jobName)) {
                jobName = "page";
            }

            PrintDocumentAdapter adapter;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                adapter = webView.createPrintDocumentAdapter(jobName);
            } else {
                adapter = webView.createPrintDocumentAdapter();
            }

            PrintManager printManager = (PrintManager) webView.getContext().getSystemService(Context.PRINT_SERVICE);
            printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
}
