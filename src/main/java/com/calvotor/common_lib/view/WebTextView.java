package com.calvotor.common_lib.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView showing a piece of HTML. A tap on one of its links goes to the OnLinkClickListener
 * with the link's href, instead of opening it.
 */
public class WebTextView extends TextView {

    public interface OnLinkClickListener {
        void onLinkClick(WebTextView textView, String href);
    }

    private OnLinkClickListener mOnLinkClickListener;

    public WebTextView(Context context) {
        super(context);
        init();
    }

    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    /**
     * Each link of the HTML is replaced by a span that reports its href. Taps before a listener is
     * set do nothing.
     */
    @SuppressWarnings("deprecation")
    public void setHtml(String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String href = span.getURL();
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mOnLinkClickListener != null) {
                        mOnLinkClickListener.onLinkClick(WebTextView.this, href);
                    }
                }
            }, start, end, flags);
        }
        setText(builder);
    }
}
