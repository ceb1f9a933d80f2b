/*
 * Onboarding page that shows the privacy text as HTML and records consent. Any link in the text
 * opens the privacy policy dialog and passes whether the link equals one fixed privacy address.
 * The button stores a consent flag in the MainActivity preferences and finishes the hosting
 * activity.
 */
package com.brimevo.browser.start_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brimevo.browser.R;
import com.brimevo.browser.dialog.PrivacyPolicyDialog;
import com.calvotor.common_lib.frame.Frame;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.WebTextView;

public class StartActivityPrivacyFrame extends Frame {
    public void instantiate(@NonNull ViewGroup root, @Nullable Bundle savedInstanceState) {
        super.instantiate(root, savedInstanceState);

        WebTextView b = (WebTextView) mRoot.findViewById(R.id.web_text_view);
        // The string resource is XML-escaped, so it is unescaped before it is handed over as HTML.
        b.setHtml(Utils.unescapeXmlString(getString(R.string.privacy_html)));
        b.setOnLinkClickListener(new WebTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(WebTextView b, String link) {
                PrivacyPolicyDialog.show(getContext(), "http://browser.example/privacy".equals(link));
            }
        });
        findViewById(R.id.button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // apply writes asynchronously, so the finish that follows does not wait on
                // storage.
                getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putBoolean("isPrivacyPolicy0", true).apply();
                Context c = getContext();
                if (c != null && c instanceof Activity)
                    ((Activity) c).finish();
            }
        });
    }

    protected int getLayout() {
        return R.layout.frame_privacy_start_activity;
    }
}
