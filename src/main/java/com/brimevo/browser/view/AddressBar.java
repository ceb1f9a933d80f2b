/*
 * Single-line URL entry field that reports two user intents through listeners: submitting the text
 * and dismissing the keyboard. A submit comes from either the keyboard's Go action or an Enter key
 * release seen before the input method. A Back key release reports closing. Both listeners are
 * optional and are checked for null before each call.
 */
package com.brimevo.browser.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calvotor.common_lib.utils.Utils;

public class AddressBar extends EditText {
    private String mUrl;
    private OnOkClickListener mOnOkClickListener;
    private OnCloseKeyboardListener mOnCloseKeyboardListener;

    public AddressBar(Context context) {
        super(context);
        init();
    }

    public AddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor so the field behaves the same whether it is created in code or
     * inflated from XML. IME_FLAG_NO_FULLSCREEN keeps the keyboard from taking over the screen in
     * landscape.
     */
    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go is consumed even when no listener is set. Other actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (mOnOkClickListener != null) {
                        mOnOkClickListener.click(AddressBar.this);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void setSelection(int start) {
        // Positions outside the current text are logged instead of crashing the caller.
        try {
            super.setSelection(start);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    /**
     * The URL is stored and shown as given. The field stays editable, so its text can later differ
     * from mUrl.
     */
    public void setUrl(String url) {
        mUrl = url;

        setText(mUrl);
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        mOnOkClickListener = listener;
    }

    public void setOnCloseKeyboardListener(OnCloseKeyboardListener listener) {
        mOnCloseKeyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The superclass result is returned unchanged, so listeners are notified without
        // swallowing the key. Only ACTION_UP triggers them, which gives one call per press.
        boolean result = super.onKeyPreIme(keyCode, event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mOnCloseKeyboardListener != null) {
                    mOnCloseKeyboardListener.close(this);
                }
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mOnOkClickListener != null) {
                    mOnOkClickListener.click(this);
                }
            }
        }

        return result;
    }

    public interface OnOkClickListener {
        void click(AddressBar addressBar);
    }

    public interface OnCloseKeyboardListener {
        void close(AddressBar addressBar);
    }
}
