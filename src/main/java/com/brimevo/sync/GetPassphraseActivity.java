package com.brimevo.sync;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Opened from the passphrase notification when synced data is locked by a custom passphrase:
 * hands the passphrase the user types to the sync provider, which derives the key from it, and
 * starts a sync.
 */
public class GetPassphraseActivity extends Activity {

    private EditText passphraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_passphrase);
        setTitle(R.string.sync_title);
        passphraseView = (EditText) findViewById(R.id.passphrase);

        findViewById(R.id.ok_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onPassphraseEntered();
                    }
                });
        findViewById(R.id.cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void onPassphraseEntered() {
        String passphrase = passphraseView.getText().toString();
        if (TextUtils.isEmpty(passphrase)) {
            return;
        }
        getContentResolver().call(SyncDataContract.CONTENT_URI,
                SyncDataContract.onPassphraseUpdated, passphrase, null);
        AccountGeneral.startSync(this);
        finish();
    }
}
