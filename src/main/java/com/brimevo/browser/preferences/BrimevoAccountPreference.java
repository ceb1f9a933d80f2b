/*
 * Shows the sync account entry on a settings screen. When no account exists it shows a login
 * block; when one does, it shows a block with the account name, the avatar and a logout button.
 * onBindViewHolder looks up the views and wires the clicks, then calls build(), which sets
 * visibility from whether an account exists and whether the sync library is enabled. The account
 * name is cached in the "account_prefs" SharedPreferences under "AccountText", and the avatar
 * bytes are cached in a file in the app data directory. build fetches both from the account on a
 * background thread only when the cached name is empty; otherwise it decodes the cached file, or
 * reuses the bitmap held in mAvatarBitmap.
 */
package com.brimevo.browser.preferences;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.AppSettings;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.RoundedImageView;

import java.io.FileOutputStream;

public class BrimevoAccountPreference extends Preference {
    /**
     * Receives login clicks; while it is null, tapping the login block does nothing.
     */
    private OnClickListener mListener;
    private View mAccountBlockEnter;
    private View mAccountBlock;
    private View mProgressView;
    private RoundedImageView mAccountImageView;
    private TextView mAccountUserName;
    /**
     * Last decoded avatar, kept across rebinds so build() can reuse it instead of decoding the
     * file again; logout sets it back to null.
     */
    private Bitmap mAvatarBitmap;

    public BrimevoAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public BrimevoAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BrimevoAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrimevoAccountPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor routes here, so the custom layout is used whichever inflation path created
     * the preference.
     */
    private void init() {
        setLayoutResource(R.layout.preference_acount);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mAccountBlockEnter = holder.findViewById(R.id.account_block_enter);
        mAccountBlock = holder.findViewById(R.id.account_block);
        mProgressView = holder.findViewById(R.id.account_progress_bar);
        View logoutButton = holder.findViewById(R.id.account_logout_button);
        mAccountImageView = (RoundedImageView) holder.findViewById(R.id.account_image_view);
        mAccountUserName = (TextView) holder.findViewById(R.id.account_user_name);

        mAccountBlockEnter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener != null)
                    mListener.onLoginClick();
            }
        });
        logoutButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Logout order: remove the account, drop the cached name so the next build fetches
                // it again, then clear the avatar from memory and from the view.
                AccountGeneral.removeAccount(getContext());
                resetAccountText();
                mAvatarBitmap = null;
                mAccountImageView.setImageBitmap(null);
                // The rebuild is posted 200 ms later on a Handler for the current thread, so
                // isAccountExist is queried after that delay rather than straight after
                // removeAccount returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        build();
                    }
                }, 200);
            }
        });
        build();
    }

    /**
     * Returns early until onBindViewHolder has run, because the view fields are still null then;
     * this lets callers invoke it at any time.
     */
    public void build() {
        final boolean exist = AccountGeneral.isAccountExist(getContext());
        if (mAccountBlockEnter == null)
            return;

        // With the sync library disabled, both blocks are hidden, yet the steps below still load
        // the name and avatar when an account exists.
        if (AppSettings.isSyncLibEnabled()) {
            mAccountBlockEnter.setVisibility(exist ? View.GONE : View.VISIBLE);
            mAccountBlock.setVisibility(exist ? View.VISIBLE : View.GONE);
        } else {
            mAccountBlockEnter.setVisibility(View.GONE);
            mAccountBlock.setVisibility(View.GONE);
        }

        if (exist) {
            final SharedPreferences sp = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
            final String accountText = sp.getString("AccountText", "");
            // An empty cached name means the account data has not been stored yet or was cleared
            // by logout, so progress is shown and the name and avatar bytes are loaded off the
            // main thread.
            if (Utils.isStringEmpty(accountText)) {
                setProgressVisibility(true);
                new AsyncTask<Void, Void, Void>() {
                    private Bitmap mBitmap;
                    private Account mAccount;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            mAccount = AccountGeneral.defaultAccount(getContext());
                            final byte[] avatarData = AccountGeneral.getAccountAvatar(getContext(), mAccount);
                            mBitmap = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
                            // The name is stored before the avatar file is written; from then on
                            // build takes the cached branch and reads the file.
                            sp.edit().putString("AccountText", mAccount.name).apply();
                            saveAvatar(getContext(), avatarData);
                        } catch (Exception | OutOfMemoryError e) {
                            Utils.printStackTrace(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the main thread; the progress bar is hidden in every case,
                        // failures included.
                        if (mAccount != null) {
                            mAccountUserName.setText(mAccount.name);
                            if (mBitmap != null) {
                                mAvatarBitmap = mBitmap;
                                mAccountImageView.setImageBitmap(mBitmap);
                            }
                        }
                        setProgressVisibility(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mAccountUserName.setText(accountText);
                // On the cached-name path, the avatar is decoded from the file once per preference
                // instance. decodeFile returns null when the file is missing, which leaves the
                // image empty.
                if (mAvatarBitmap == null) {
                    new AsyncTask<Void, Void, Void>() {
                        Bitmap mBitmap;

                        @Override
                        protected Void doInBackground(Void... params) {
                            mBitmap = extractAvatar(getContext());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (mBitmap != null) {
                                mAccountImageView.setImageBitmap(mBitmap);
                                mAvatarBitmap = mBitmap;
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mAccountImageView.setImageBitmap(mAvatarBitmap);
                }
            }
        }
    }

    /**
     * Null-safe, so it can be called before the first bind.
     */
    public void setProgressVisibility(boolean visible) {
        if (mProgressView != null)
            mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public OnClickListener getOnClickListener() {
        return mListener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    private void resetAccountText() {
        final SharedPreferences sp = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
        sp.edit().remove("AccountText").apply();
    }

    /**
     * Fixed path shared by saveAvatar and extractAvatar.
     */
    private static String getAvatarFileName(Context context) {
        return context.getApplicationInfo().dataDir + "/account_avatar.data";
    }

    /**
     * A null buffer writes nothing; otherwise the stream opened on the path replaces any earlier
     * file contents.
     */
    private static void saveAvatar(Context context, byte[] avatarDataBuffer) {
        if (avatarDataBuffer != null) {
            try (final FileOutputStream fos = new FileOutputStream(getAvatarFileName(context))) {
                fos.write(avatarDataBuffer, 0, avatarDataBuffer.length);
                fos.flush();
                fos.close();
            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Returns null when decoding yields nothing or throws; errors are logged.
     */
    private static Bitmap extractAvatar(Context context) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(getAvatarFileName(context));
        } catch (OutOfMemoryError | Exception e) {
            Utils.printStackTrace(e);
        }
        return bm;
    }

    public interface OnClickListener {
        void onLoginClick();
    }
}
