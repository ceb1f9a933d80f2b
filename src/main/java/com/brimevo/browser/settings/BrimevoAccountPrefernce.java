/*
 * Shows the signed-in account in a settings preference: with no account it shows a login block
 * whose click is passed to the registered OnClickListener, otherwise it shows the account name and
 * avatar. build picks which block is visible and fills it, reading the name from the "AccountText"
 * key in "account_prefs" and the avatar from a file in the app data directory. Only when the
 * stored name is empty does it fetch both from AccountGeneral on a background task and store them
 * for later builds. onCreateView inflates the layout, wires login and logout, then calls build;
 * logout clears the stored name and the in-memory avatar, then rebuilds.
 */
package com.brimevo.browser.settings;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.RoundedImageView;

import java.io.FileOutputStream;

public class BrimevoAccountPrefernce extends Preference {

    private View mAccountBlockEnter;
    private RoundedImageView mAccountImageView;
    private TextView mAccountUserName;
    private View mAccountBlock;
    private View mProgressView;
    /**
     * In-memory copy of the avatar, reused by build so the avatar file is decoded only while this
     * is null; logout sets it back to null.
     */
    private Bitmap mAvatarBitmap;
    private View mAccountLogoutButton;

    /**
     * Does nothing until onCreateView has set the views, since every view field is null before
     * then; it may be called again at any time to refresh from the current account state.
     */
    public void build() {
        boolean isAccountExist = AccountGeneral.isAccountExist(getContext());
        if(mAccountBlockEnter != null) {
            mAccountBlockEnter.setVisibility(isAccountExist ? View.GONE : View.VISIBLE);
            mAccountBlock.setVisibility(isAccountExist ? View.VISIBLE : View.GONE);
            if(isAccountExist) {
                final SharedPreferences preferences = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
                String userName = preferences.getString("AccountText", "");
                // An empty stored name means nothing is cached yet, as right after logout cleared
                // the key, so name and avatar are loaded from the account while the progress view
                // shows.
                if (Utils.isStringEmpty(userName)) {
                    setProgressVisibility(true);
                    new AsyncTask<Void, Void, Void>() {
                        private Account mAccount;
                        private Bitmap mBitmap;
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The steps run in order inside one try, so if one throws the rest are
                            // skipped: an exception while reading the avatar leaves the name
                            // uncached, but onPostExecute still shows the name if mAccount was
                            // obtained.
                            try {
                                mAccount = AccountGeneral.defaultAccount(getContext());
                                // Get the account avatar and create a bitmap
                                final byte[] imageArray = AccountGeneral.getAccountAvatar(getContext(), mAccount);
                                mBitmap = BitmapFactory.decodeByteArray(imageArray, 0,
                                        imageArray.length);
                                // Caching the name makes the next build take the cheaper branch
                                // that reads the name from preferences and the avatar from the
                                // saved file.
                                preferences.edit().putString("AccountText", mAccount.name).apply();
                                saveAvatar(getContext(), imageArray);
                            } catch (Exception | OutOfMemoryError e) {
                                Utils.printStackTrace(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (mAccount != null) {
                                mAccountUserName.setText(mAccount.name);
                                if (mBitmap != null) {
                                    mAvatarBitmap = mBitmap;
                                    mAccountImageView.setImageBitmap(mBitmap);
                                }
                            }
                            // Runs whether or not loading succeeded, so the progress view does not
                            // stay visible after the task ends.
                            setProgressVisibility(false);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    mAccountUserName.setText(userName);
                    // The name is cached but no bitmap is held in memory, as with a fresh object,
                    // so the saved avatar file is decoded off the main thread.
                    if(mAvatarBitmap == null) {
                        new AsyncTask<Void, Void, Void>(){
                            Bitmap mBitmap;
                            @Override
                            protected Void doInBackground(Void... params) {
                                mBitmap = extractAvatar(getContext());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // A null result, from a missing or undecodable file, leaves the
                                // image view showing whatever it showed before.
                                if(mBitmap != null) {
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
    }

    public void setProgressVisibility(boolean value) {
        // Null-checked because it may be called before the layout is inflated.
        if(mProgressView != null) mProgressView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrimevoAccountPrefernce(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BrimevoAccountPrefernce(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrimevoAccountPrefernce(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrimevoAccountPrefernce(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view fields always point at the views of the most recent inflation; the build call
        // at the end fills them with the current account state.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.preference_acount, parent, false);
        mAccountBlockEnter = view.findViewById(R.id.account_block_enter);
        mAccountBlock = view.findViewById(R.id.account_block);
        mProgressView = view.findViewById(R.id.account_progress_bar);
        mAccountLogoutButton = view.findViewById(R.id.account_logout_button);
        mAccountImageView = (RoundedImageView) view.findViewById(R.id.account_image_view);
        mAccountUserName = (TextView)view.findViewById(R.id.account_user_name);

        mAccountBlockEnter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The login itself is left to the listener; nothing happens if none is set.
                if(mListener != null) mListener.onLoginClick();
            }
        });
        mAccountLogoutButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Clearing the cached name matters: without it the next build would take the
                // cached branch and still show the removed account's name.
                AccountGeneral.removeAccount(getContext());
                resetAccountText();
                mAvatarBitmap = null;
                mAccountImageView.setImageBitmap(null);
                // The Handler is bound to the looper of the thread handling the click, so build
                // runs there 200 ms later and, if the account no longer exists, switches back to
                // the login block.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        build();
                    }
                }, 200);
            }
        });
        build();
        return view;
    }

    private OnClickListener mListener;

    public OnClickListener getOnClickListener() {
        return mListener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }


    private void resetAccountText() {
        SharedPreferences preferences = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
        preferences.edit().remove("AccountText").apply();
    }


    private static String getAvatarFileName(Context context) {
        // One fixed path in the app's private data directory, so there is a single saved avatar,
        // overwritten on each save.
        return context.getApplicationInfo().dataDir + "/account_avatar.data";
    }

    /**
     * A null array writes nothing; any write or close failure is only logged, so a failed save
     * just means a later build finds no usable file.
     */
    private static void saveAvatar(Context context, byte[] imageArray) {
        if(imageArray != null) {
            try {
                FileOutputStream outputStream = new FileOutputStream(getAvatarFileName(context));
                try {
                    outputStream.write(imageArray, 0, imageArray.length);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }
    }

    /**
     * Returns null when the file is missing, unreadable or too large to decode into memory.
     */
    public static Bitmap extractAvatar(Context context) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(getAvatarFileName(context));
        } catch (OutOfMemoryError | Exception e) {
            Utils.printStackTrace(e);
        }
        return bmp;
    }

    /**
     * Separate from Preference's own click handling; only the login block calls it.
     */
    public interface OnClickListener {
        void onLoginClick();
    }
}
