/*
 * An extra tab whose only customization is its layout resource.
 */
package com.brimevo.browser.extra_tab;

import com.brimevo.browser.R;

public class IncognitoTab extends ExtraTab {

    @Override
    protected int getLayoutId()  {
        return R.layout.extra_incognito;
    }

}
