/*
 * An extra tab that adds a button it creates itself to the shared container in init and removes it
 * again in remove. Its layout id is 0.
 */
package com.brimevo.browser.extra_tab;

import android.view.ViewGroup;
import android.widget.Button;

import com.brimevo.browser.view.BrimevoWebView;

public class RecentTab extends ExtraTab {

    private Button mButton;

    @Override
    public void init(ViewGroup container, BrimevoWebView webView)  {
        super.init(container, webView);

        mButton = new Button(mContext);
        mButton.setText("qweASDqwe");
        mContainer.addView(mButton);
    }

    @Override
    public void remove(BrimevoWebView webView)  {
        super.remove(webView);
        // The button was added to mContainer by this class, so this class removes it after the
        // base teardown.
        mContainer.removeView(mButton);
    }

    @Override
    protected int getLayoutId()  {
        return 0;
    }

}
