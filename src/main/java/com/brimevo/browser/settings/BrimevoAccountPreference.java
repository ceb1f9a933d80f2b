/*
 * Settings row that shows either a sign-in block or the signed-in account's name and round avatar.
 * onCreateView inflates the layout, keeps the child views in fields, wires the sign-in and
 * sign-out clicks and calls build, which picks the block to show from whether an account exists.
 * The account name is cached under "AccountText" in the "account_prefs" preferences and the raw
 * avatar bytes in a file in the app data directory, so after the first load build reads these
 * instead of asking AccountGeneral again. mAvatarBitmap keeps the decoded avatar in memory between
 * builds, and sign-out clears the name and that bitmap before rebuilding.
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

public class BrimevoAccountPreference extends Preference {

    private View mAccountBlockEnter;
    private View mAccountBlock;
    private View mProgressView;
    private RoundedImageView mAccountImageView;
    private TextView mAccountUserName;
    private View mAccountLogoutButton;

    /**
     * Decoded avatar reused by later builds; it is assigned in onPostExecute on the main thread
     * and cleared on sign-out.
     */
    private Bitmap mAvatarBitmap;

    /**
     * May be null, in which case a tap on the sign-in block does nothing.
     */
    private OnClickListener mListener;

    public interface OnClickListener {
        void onLoginClick();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrimevoAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BrimevoAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrimevoAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrimevoAccountPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View result = LayoutInflater.from(getContext())
                .inflate(R.layout.preference_acount, parent, false);

        mAccountBlockEnter = result.findViewById(R.id.account_block_enter);
        mAccountBlock = result.findViewById(R.id.account_block);
        mProgressView = result.findViewById(R.id.account_progress_bar);
        mAccountLogoutButton = result.findViewById(R.id.account_logout_button);
        mAccountImageView = (RoundedImageView) result.findViewById(R.id.account_image_view);
        mAccountUserName = (TextView) result.findViewById(R.id.account_user_name);

        mAccountBlockEnter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener != null) {
                    mListener.onLoginClick();
                }
            }
        });

        mAccountLogoutButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Drops the account, the cached name and the in-memory avatar; the avatar file
                // stays on disk, but build reads it only once a name is cached again.
                AccountGeneral.removeAccount(getContext());
                resetAccountText();
                mAvatarBitmap = null;
                mAccountImageView.setImageBitmap(null);

                // The no-argument Handler posts to the looper of the clicking thread, so build
                // runs there 200 ms later rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        build();
                    }
                }, 200);
            }
        });

        build();

        return result;
    }

    /**
     * Safe to call before the view exists; when an account exists it shows the cached name at
     * once, or fetches name and avatar on a background thread when none is cached yet.
     */
    public void build() {
        boolean isLoggedIn = AccountGeneral.isAccountExist(getContext());

        // The views are only bound in onCreateView, so until then build changes nothing.
        if (mAccountBlockEnter != null) {
            mAccountBlockEnter.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
            mAccountBlock.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

            if (isLoggedIn) {
                // Final so the background task below can write the fetched name into it.
                final SharedPreferences prefs = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
                String name = prefs.getString("AccountText", "");

                // An empty name means nothing is cached yet, for example right after sign-in or
                // after sign-out cleared it.
                if (Utils.isStringEmpty(name)) {
                    setProgressVisibility(true);
                    new AsyncTask<Void, Void, Void>() {
                        private Bitmap mBitmap;
                        private Account mAccount;

                        @Override
                        protected Void doInBackground(Void... unused) {
                            try {
                                // If any step here throws, the later steps are skipped: when the
                                // avatar fails, mAccount is already set so the name is still
                                // shown, but it is not cached and the next build fetches again.
                                mAccount = AccountGeneral.defaultAccount(getContext());

                                byte[] imageArray = AccountGeneral.getAccountAvatar(getContext(), mAccount);
                                mBitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
                                String name = mAccount.name;

                                prefs.edit().putString("AccountText", name).apply();

                                saveAvatar(getContext(), imageArray);

                            } catch (Exception | OutOfMemoryError e) {
                                Utils.printStackTrace(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            // mAccount stays null when defaultAccount throws; the progress bar is
                            // hidden in every case.
                            if(mAccount != null) {
                                String name = mAccount.name;
                                mAccountUserName.setText(name);

                                if (mBitmap != null) {
                                    mAvatarBitmap = mBitmap;
                                    mAccountImageView.setImageBitmap(mBitmap);
                                }
                            }

                            setProgressVisibility(false);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mAccountUserName.setText(name);
                    // Only a cached name leads here, so the avatar file read below was written by
                    // an earlier fetch.
                    if (mAvatarBitmap == null) {
                        new AsyncTask<Void, Void, Void>() {
                            Bitmap mBitmap;

                            @Override
                            protected Void doInBackground(Void... unused) {
                                // BitmapFactory.decodeFile gives null when the file is missing or
                                // not an image, which leaves the image view as it is.
                                mBitmap = extractAvatar(getContext());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void unused) {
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
    }

    /**
     * Null-safe so it can be called before onCreateView.
     */
    public void setProgressVisibility(boolean state) {
        if (mProgressView != null) {
            mProgressView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    public OnClickListener getOnClickListener() {
        return mListener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Removing the key makes the next build take the fetch path again.
     */
    private void resetAccountText() {
        SharedPreferences prefs = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
        prefs.edit().remove("AccountText").apply();
    }

    private static String getAvatarFileName(Context context) {
        // The file sits directly under the app's data directory, for example dataDir +
        // "/account_avatar.data".
        return context.getApplicationInfo().dataDir + "/" + "account_avatar.data";
    }

    /**
     * Overwrites the file with the whole buffer; a null buffer writes nothing and write errors are
     * only logged.
     */
    private static void saveAvatar(Context context, byte[] buf) {
        if (buf != null) {
            try {
                FileOutputStream fw = new FileOutputStream(getAvatarFileName(context));
                try {
                    fw.write(buf, 0, buf.length);
                    fw.flush();
                } finally {
                    fw.close();
                }
            } catch (Exception | OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }
    }

    private static Bitmap extractAvatar(Context context) {
        Bitmap bitmap = null;
        try {
            String fileName = getAvatarFileName(context);
            bitmap = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError | Exception e) {
            Utils.printStackTrace(e);
        }

        return bitmap;
    }
}
