package com.calvotor.common_lib.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Класс-обертка для TextWatcher
 * All callbacks are no-ops, so subclasses override only the ones they need.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
