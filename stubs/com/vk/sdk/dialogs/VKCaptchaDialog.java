package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

/**
 * Stand-in for the social network's SDK: the captcha prompt. Called members only. The stand-in
 * has no captcha image to show, so it shows the error's message on the activity on top.
 */
public class VKCaptchaDialog {
    private final VKError mCaptchaError;

    public VKCaptchaDialog(VKError captchaError) {
        mCaptchaError = captchaError;
    }

    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(mCaptchaError.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
