/*
 * A full-screen address and search entry opens over the caller's address bar, suggests completions
 * as the user types, and returns the chosen text or a built URL as its activity result. The static
 * show overloads store the caller's address-bar margins in static fields and start the activity
 * for a result with no transition. onCreate reads the search type and initial text from the intent
 * or the saved state, picks a layout, and wires the list, the address bar and the right-hand
 * button. An entry animation drives setAnimation, and mAnimatorListener then focuses the bar,
 * forces the keyboard and makes the first suggestion request. After that, each edit goes through
 * textChange, which starts a SuggestAsyncTask only when none is pending; readyData either shows
 * its results or restarts the task for newer text.
 */
package com.brimevo.browser.suggest;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.brimevo.browser.MainActivity;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AddressBarUtils;
import com.brimevo.browser.utils.SearchEngine;
import com.brimevo.browser.view.AddressBar;
import com.brimevo.browser.view.AddressBarStatic;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class SuggestActivity extends AppActivity {

    /**
     * These are the values of the searchType extra. Only SEARCH_URL starts with the user's saved
     * search engine; the others start with SearchEngine.file. The WO_ANIMATION types use the plain
     * layout and the margin animation instead of the torrent fade.
     */
    private static final int SEARCH_URL = 0;
    private static final int SEARCH_TORRENT = 1;
    private static final int SEARCH_TORRENT_WO_ANIMATION = 2;
    private static final int SEARCH_SERIALS = 3;
    private static final int SEARCH_SERIALS_WO_ANIMATION = 4;

    /**
     * These are the caller's address-bar margins inside its parent, kept static so show can pass
     * them to the new instance without extras. setAnimation scales them by mAnim, so they are the
     * bar's position at mAnim 1 and become zero at 0.
     */
    private static int initLeft, initTop, initRight, initBottom;

    private SuggestListAdapter mUrlListAdapter;
    private AddressBar mAddressBar;
    private ImageView mClearButton;
    private ListView mListView;
    /**
     * This holds the pending suggestion request; it is non-null from creation until readyData
     * accepts results that match the current text.
     */
    SuggestAsyncTask mSuggestTask;
    private int mSearchType = SuggestActivity.SEARCH_URL;
    /**
     * At 1 the bar sits at the caller's position, the list is collapsed and the button is
     * invisible; at 0 the entry is full screen.
     */
    private float mAnim = 1;
    /**
     * Text shown when the activity opens; suggestion requests for exactly this text are sent with
     * empty text instead.
     */
    private String mInitUrl;
    private SearchEngine mSearchEngine = SearchEngine.none;

    /**
     * Margins are measured from the parent's edges; for example, a parent width of 1080, a bar
     * left of 16 and a bar width of 900 give initRight = 1080 - 16 - 900 = 164.
     */
    public static void show(Activity activity, TopBar topBar) {
        if (activity == null)
            return;

        BrimevoApplication.setFabVisible(false);

        AddressBarStatic addressBarStatic = topBar.getAddressBar();
        final View parent = (View) addressBarStatic.getParent();
        SuggestActivity.initLeft = addressBarStatic.getLeft();
        SuggestActivity.initTop = addressBarStatic.getTop();
        SuggestActivity.initRight = parent.getWidth() - SuggestActivity.initLeft - addressBarStatic.getWidth();
        SuggestActivity.initBottom = parent.getHeight() - SuggestActivity.initTop - addressBarStatic.getHeight();

        Intent intent = new Intent(activity, SuggestActivity.class);
        // The homepage scheme URL is replaced by an empty string, so the bar opens blank on the
        // start page.
        String url = Utils.decodePunycodeUrl(BrimevoApplication.getCurrentUrl());
        if (Utils.isStringsEquals(url, "brimevo://homepage"))
            url = "";
        intent.putExtra("initUrl", url);
        // With SOFT_INPUT_ADJUST_NOTHING the caller's window is neither resized nor panned when
        // the keyboard opens above it.
        if (activity instanceof MainActivity)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        activity.startActivityForResult(intent, ActivityResult.SuggestActivity);
        // The zero transition leaves the in-activity animation as the only visible motion.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens without a top bar to measure, for torrent or serials searches.
     */
    public static void show(Activity activity, final String url, int type) {
        if (activity == null)
            return;

        // With all margins zero, the margin animation moves nothing; only the list scale and the
        // button alpha change.
        initLeft = 0;
        initTop = 0;
        initRight = 0;
        initBottom = 0;

        Intent intent = new Intent(activity, SuggestActivity.class);

        // Type MODE_SEARCH_TORRENT maps to torrent and MODE_SEARCH_SERIALS to serials, matching
        // getSearchMode. A null url selects the animated variant. Any other type leaves searchType
        // unset, so onCreate falls back to SEARCH_URL.
        switch (type) {
            case TorrentSearchActivity.MODE_SEARCH_TORRENT:
                intent.putExtra("searchType", url == null ? SuggestActivity.SEARCH_TORRENT : SuggestActivity.SEARCH_TORRENT_WO_ANIMATION);
                break;
            case TorrentSearchActivity.MODE_SEARCH_SERIALS:
                intent.putExtra("searchType", url == null ? SuggestActivity.SEARCH_SERIALS : SuggestActivity.SEARCH_SERIALS_WO_ANIMATION);
                break;
        }
        if (url != null)
            intent.putExtra("initUrl", url);
        activity.startActivityForResult(intent, ActivityResult.SuggestActivity);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the extras, and a recreation reads the same keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mSearchType = getIntent().getIntExtra("searchType", SEARCH_URL);
            mInitUrl = getIntent().getStringExtra("initUrl");
        } else {
            mSearchType = savedInstanceState.getInt("searchType", SEARCH_URL);
            mInitUrl = savedInstanceState.getString("initUrl");
        }
        // SEARCH_URL uses the engine from settings; other types start with SearchEngine.file,
        // which finish(String) returns as raw text.
        if(mSearchType == SEARCH_URL)
            mSearchEngine = SettingsActivity.getSearchEngine(this);
        else
            mSearchEngine = SearchEngine.file;

        switch (mSearchType) {
            case SEARCH_TORRENT_WO_ANIMATION:
            case SEARCH_SERIALS_WO_ANIMATION:
                // Torrent and serials types pass false here, while the URL type passes the current
                // tab's incognito state.
                SchemeSelectDialog.setStatusBarColor(this, false);
                setContentView(R.layout.activity_suggest);
                break;
            case SEARCH_TORRENT:
            case SEARCH_SERIALS:
                SchemeSelectDialog.setStatusBarColor(this, false);
                setContentView(R.layout.activity_suggest_torrent);
                break;
            default:
                SchemeSelectDialog.setStatusBarColor(this, BrimevoApplication.isCurrentTabIncognito());
                // The layout follows the address-bar position setting, top or bottom.
                setContentView(SettingsActivity.isAddressBarAtTop(this) ?
                        R.layout.activity_suggest :
                        R.layout.activity_suggest2);
        }

        mUrlListAdapter = new SuggestListAdapter(this);
        mUrlListAdapter.setOnItemClickListener(new SuggestListAdapter.OnItemClickListener() {
            @Override
            public void onClick(String url) {
                SuggestActivity.this.finish(url);
            }
        });
        mUrlListAdapter.setOnRightButtonClickListener(new SuggestListAdapter.OnRightButtonClickListener() {
            @Override
            public void onClick(final String text) {
                // Copies the suggestion into the bar for further editing and puts the cursor at
                // its end instead of finishing.
                mAddressBar.setUrl(text);
                mAddressBar.setSelection(text.length());
            }
        });

        mListView = findViewById(R.id.list_view);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mUrlListAdapter);
        // A click on the list view itself closes the activity without setting a result.
        mListView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SuggestActivity.this.finish();
            }
        });

        mAddressBar = findViewById(R.id.address_bar);
        // The text is set before the watcher is attached, so it does not trigger textChange; the
        // first request comes from mAnimatorListener.
        mAddressBar.setUrl(mInitUrl);
        mAddressBar.addTextChangedListener(mTextWatcher);
        mAddressBar.setOnOkClickListener(new AddressBar.OnOkClickListener() {
            @Override
            public void click(final AddressBar addressBar) {
                finish(mAddressBar.getText().toString());
            }
        });
        // Closing the keyboard cancels the whole activity, with no result.
        mAddressBar.setOnCloseKeyboardListener(new AddressBar.OnCloseKeyboardListener() {
            @Override
            public void close(final AddressBar addressBar) {
                SuggestActivity.this.finish();
            }
        });

        mClearButton = findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The button has two jobs: speech input when the bar is empty, and the engine
                // picker otherwise, matching the icon chosen by setSearchIcon.
                if (Utils.isStringEmpty(mAddressBar.getText().toString()))
                    speechRecognize();
                else
                    showSearchPopup();
            }
        });

        // On recreation the animation is skipped and the end steps run at once; the listener never
        // reads its Animator argument, so null is fine.
        if (savedInstanceState == null)
            initialAnimation();
        else
            mAnimatorListener.onAnimationEnd(null);
    }
    /**
     * SEARCH_TORRENT fades the screen in over 400 ms, while every other type animates the margins
     * from the caller's bar over 200 ms.
     */
    private void initialAnimation() {
        if (mSearchType == SEARCH_TORRENT) {
            // FloatAnimation runs from 0 to 1: the root and text layout fade in as the search
            // block fades out.
            FloatAnimation anim = new FloatAnimation(0, 1) {
                View rootView;
                View centerLayout;
                View searchBlock;
                View actionBarLayout;
                View shadowImageView;
                View textLayout;

                @Override
                protected void animatorInit(ObjectAnimator valueAnimator) {
                    valueAnimator.setDuration(400);
                    rootView = findViewById(R.id.root_layout);
                    centerLayout = findViewById(R.id.center_layout);
                    searchBlock = findViewById(R.id.search_block);
                    actionBarLayout = findViewById(R.id.action_bar_layout);
                    shadowImageView = findViewById(R.id.shadow_image_view);
                    textLayout = findViewById(R.id.text_layout);
                    centerLayout.setVisibility(View.VISIBLE);
                    actionBarLayout.setAlpha(0f);
                    rootView.setAlpha(0f);
                    shadowImageView.setAlpha(0f);
                }

                @Override
                public void setAnimation(float anim) {
                    super.setAnimation(anim);
                    rootView.setAlpha(anim);
                    centerLayout.setTranslationY(this.setAnimationValue(anim, 0, -centerLayout.getTop()));
                    textLayout.setAlpha(anim);
                    searchBlock.setAlpha(1 - anim);
                }

                @Override
                protected void onAnimationEnd() {
                    // The shared end steps run first; then the center layout is hidden, the action
                    // bar appears and the shadow fades in.
                    mAnimatorListener.onAnimationEnd(null);
                    centerLayout.setVisibility(View.GONE);
                    actionBarLayout.setAlpha(1f);
                    shadowImageView.animate().alpha(1).start();
                }
            };
            anim.start();
        } else {
            // The bar is set to the caller's position before the first frame. ObjectAnimator calls
            // setAnimation through the property name "Animation", reading the start value 1
            // through getAnimation, and animates it to 0.
            setAnimation(1);
            ObjectAnimator inAnim = ObjectAnimator.ofFloat(this, "Animation", 0);
            inAnim.setDuration(200);
            inAnim.setInterpolator(new DecelerateInterpolator());
            inAnim.addListener(mAnimatorListener);
            inAnim.start();
        }
    }

    /**
     * Saving activity state
     *
     * @param outState Bundle for saving data
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in onCreate, or a recreated activity falls back to
        // SEARCH_URL.
        outState.putInt("searchType", mSearchType);
        if (mInitUrl != null)
            outState.putString("initUrl", mInitUrl);
    }

    /**
     * Every close path goes through here, so no exit animation ever plays.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public float getAnimation() {
        return mAnim;
    }

    /**
     * Margins scale linearly: with initLeft 16, f 0.5 gives a left margin of 8 and f 0 gives 0.
     * The list scales from its top edge, hidden at f 1 and full at f 0.
     */
    public void setAnimation(float f) {
        mAnim = f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAddressBar.getLayoutParams();
        layoutParams.setMargins(Math.round(initLeft * f), Math.round(initTop * f), Math.round(initRight * f), Math.round(initBottom * f));
        mAddressBar.setLayoutParams(layoutParams);
        mListView.setPivotY(0);
        mListView.setScaleY(1 - f);
        mClearButton.setAlpha(1 - f);
    }

    private SimpleAnimatorListener mAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Once the bar is full width, it is anchored left of the button so the two do not
            // overlap.
            mClearButton.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAddressBar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.clear_button);
            mAddressBar.setLayoutParams(layoutParams);
            // The bar becomes focusable only here, so the select-all and focus request below can
            // take effect.
            mAddressBar.setFocusableInTouchMode(true);
            mAddressBar.setFocusable(true);
            mAddressBar.selectAll();
            mAddressBar.requestFocus();

            // After 100 ms the window's input state is set to always visible and the keyboard is
            // force-toggled, so it shows even if the focus request alone did not open it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SuggestActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
            // Makes the first suggestion request for the initial text.
            textChange();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            textChange();
        }
    };

    /**
     * Empty text clears the list at once; only the URL type then still asks for suggestions for
     * the empty text. A new task starts only when none is pending, so fast typing does not start
     * one task per keystroke; readyData catches up with later text.
     */
    private void textChange() {
        setSearchIcon();

        String text = mAddressBar.getText().toString();
        if (Utils.isStringEmpty(text)) {
            mUrlListAdapter.setData(SuggestActivity.this, null);
            if (mSearchType == SEARCH_URL && mSuggestTask == null)
                createSuggestAsyncTask(text);
        } else if (mSuggestTask == null)
            createSuggestAsyncTask(text);
    }

    /**
     * An empty bar or a null engine gives the speech icon; otherwise the icon is the current
     * engine's.
     */
    private void setSearchIcon() {
        int id;
        if (Utils.isStringEmpty(mAddressBar.getText().toString()) || mSearchEngine == null)
            id = R.drawable.url_speech;
        else
            id = mSearchEngine.getDrawableId();
        mClearButton.setImageDrawable(ContextCompat.getDrawable(this, id));
    }

    private void showSearchPopup() {
        PopupMenu popupMenu = new PopupMenu(this, mClearButton);
        // These are the engines offered; the current one is shown in bold, and the trailing spaces
        // widen each title.
        SearchEngine[] searchEngines = new SearchEngine[] {SearchEngine.mailru, SearchEngine.google, SearchEngine.yandex,
                SearchEngine.bing, SearchEngine.duckDuckGo, SearchEngine.wiki};
        for(final SearchEngine searchEngine : searchEngines) {
            SpannableString spannable = new SpannableString(searchEngine.getTitle(this) + "     ");
            if(searchEngine == mSearchEngine)
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);

            MenuItem menuItem = popupMenu.getMenu().add(spannable);
            menuItem.setIcon(searchEngine.getMenuDrawableId());
            // Picking an engine saves it to settings, logs an analytics event and reruns
            // textChange, which updates the icon and asks for suggestions if no task is pending.
            menuItem.setOnMenuItemClickListener(item -> {
                mSearchEngine = searchEngine;
                setSearchIcon();
                SettingsActivity.setSearchEngine(this, mSearchEngine);
                BrimevoApplication.analyticsUserEvent("search_engine2", mSearchEngine.toString());
                textChange();
                return true;
            });
        }
        Utils.setPopupMenuShowIcon(popupMenu);
        popupMenu.show();
    }

    private SuggestAsyncTask.OnReadyDataListener readyData = new SuggestAsyncTask.OnReadyDataListener() {
        @Override
        public void readyData(ArrayList<SuggestListAdapter.SuggestModel> models) {

            // Results that arrive after the task reference was cleared are ignored.
            if (SuggestActivity.this.mSuggestTask == null)
                return;

            String text = mAddressBar.getText().toString();
            // createSuggestAsyncTask sent empty text for the initial URL, so the task is
            // relabelled to match. For example, with mInitUrl "abc", bar text "abc" and task text
            // "", the text becomes "abc" and the check below passes.
            if (Utils.isStringsEquals(mInitUrl, text) && Utils.isStringEmpty(mSuggestTask.getText()))
                mSuggestTask.setText(text);

            // Results are kept only if they answer the text now in the bar, or the bar is empty
            // for a non-URL type; otherwise they are dropped and a task for the current text is
            // started.
            if (Utils.isStringsEquals(text, mSuggestTask.getText()) || (Utils.isStringEmpty(text) && mSearchType != SEARCH_URL)) {
                if (!Utils.isStringEmpty(text)) {
                    // Non-URL types keep only models whose url is empty.
                    if (mSearchType != SEARCH_URL) {
                        ArrayList<SuggestListAdapter.SuggestModel> newList = new ArrayList<>();
                        for (SuggestListAdapter.SuggestModel model : models)
                            if (Utils.isStringEmpty(model.url))
                                newList.add(model);
                        models = newList;
                    }
                    SuggestActivity.this.mUrlListAdapter.setData(SuggestActivity.this, models);
                } else if (models.size() > 0 && mSearchType == SEARCH_URL) {
                    SuggestActivity.this.mUrlListAdapter.setData(SuggestActivity.this, models);
                }
                // Clearing the reference lets the next edit start a fresh task.
                SuggestActivity.this.mSuggestTask = null;
            } else
                createSuggestAsyncTask(text);
        }
    };

    /**
     * This reverses the mapping in show; SEARCH_URL yields -1.
     */
    private int getSearchMode() {
        switch (mSearchType) {
            case SEARCH_TORRENT:
            case SEARCH_TORRENT_WO_ANIMATION:
                return TorrentSearchActivity.MODE_SEARCH_TORRENT;
            case SEARCH_SERIALS:
            case SEARCH_SERIALS_WO_ANIMATION:
                return TorrentSearchActivity.MODE_SEARCH_SERIALS;
        }
        return -1;
    }

    /**
     * When the bar still shows the initial URL, the request is made with empty text, so opening
     * shows the same suggestions as an empty bar.
     */
    private void createSuggestAsyncTask(String text) {
        if (Utils.isStringsEquals(mInitUrl, text))
            text = "";

        mSuggestTask = new SuggestAsyncTask(this, text, readyData, getSearchMode());
    }

    /**
     * The URL type, or any engine other than file, marks the result as a search: the file engine
     * with the URL type uses the fixed search endpoint with URL-encoded text, and other engines go
     * through AddressBarUtils.buildURL. A non-URL type still on the file engine returns the raw
     * text without IS_RESULT_SEARCH.
     */
    private void finish(final String result) {
        Intent intent = new Intent();
        if(mSearchType == SEARCH_URL || mSearchEngine != SearchEngine.file) {
            if (mSearchEngine == SearchEngine.file) {
                intent.putExtra("RESULT_STRING", "https://msearch.obsatec.com/?text=" + Utils.urlEncode(result));
                intent.putExtra("IS_RESULT_SEARCH", true);
            } else {
                intent.putExtra("RESULT_STRING", AddressBarUtils.buildURL(this, result, mSearchEngine));
                intent.putExtra("IS_RESULT_SEARCH", true);
            }
        } else
            intent.putExtra("RESULT_STRING", result);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void speechRecognize() {
        // Failures such as having no speech recognizer installed are caught and logged, and the
        // bar stays unchanged.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Request code 0 keeps this result apart from the request code
            // ActivityResult.SuggestActivity used by show.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first recognition result is put into the bar; setText fires mTextWatcher, which
        // refreshes the icon and suggestions.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            final ArrayList<String> spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (spokenText.size() > 0)
                mAddressBar.setText(spokenText.get(0));
        }
    }
}
