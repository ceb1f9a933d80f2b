/*
 * Fetches suggestions for typed text on a background thread and hands them to a listener on the UI
 * thread. The constructor reads the configured search engine and starts the task at once on the
 * shared thread pool. doInBackground runs one engine-specific request that appends parsed entries
 * to mSuggestModels. For searchMode -1 it then puts at most one locally matched history or
 * most-visited entry at the front. onPostExecute may insert a file-search entry ahead of
 * everything before passing the same list to the listener. Network and parse failures are
 * swallowed, so the list can hold only local entries or be empty.
 */
package com.brimevo.browser.suggest;

import android.content.Context;
import android.os.AsyncTask;

import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.model.MostVisitedModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.brimevo.browser.suggest.SuggestListAdapter.SuggestModel;
import com.brimevo.browser.suggest.SuggestListAdapter.Type;
import com.brimevo.browser.utils.AddressBarUtils;
import com.brimevo.browser.utils.SearchEngine;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String WIN_CHROME_USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
	ArrayList<SuggestModel> mSuggestModels = new ArrayList<>();
	private Context mContext;
	private String mText;
	private int mSearchMode;
	private SearchEngine mSearchEngine;
	OnReadyDataListener mListener;

	public SuggestAsyncTask(Context context, String text, OnReadyDataListener listener, int searchMode) {
		mContext = context;
		mText = text;
		mListener = listener;
		mSearchEngine = SettingsActivity.getSearchEngine(context);
		mSearchMode = searchMode;
		// Starting here means every field must be assigned above this line, since doInBackground
		// may begin right away; an AsyncTask cannot be executed twice, so callers must not call
		// execute on this object again.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		switch (mSearchEngine) {
			case yandex:
				yandexRequest();
				break;
			case mailru:
				mailruRequest();
				break;
			default:
				googleRequest();
				break;
		}
		// History is searched first and most-visited only when history finds nothing; inserting at
		// index 0 puts the single local hit ahead of all network suggestions.
		if (mSearchMode == -1) {
			SuggestModel model = getSuggestModelFromHistory();
			if (model == null) {
				model = getSuggestModelFromTop();
			}
			if (model != null) {
				mSuggestModels.add(0, model);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// This runs on the UI thread after doInBackground, so for input "abc" the final order is:
		// file-search entry, then the local match if any, then network suggestions.
		if (SettingsActivity.isSuggestFileSearch(mContext)) {
			SuggestModel model = new SuggestModel();
			model.searchMode = TorrentSearchActivity.MODE_SEARCH_TORRENT;
			model.text = mText;
			mSuggestModels.add(0, model);
		}

		// With no listener the collected list is simply dropped.
		if (mListener != null) {
			mListener.readyData(mSuggestModels);
		}
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	/**
	 * Expects a JSON array whose element 1 is the suggestion list; each item is either a plain
	 * string (text only) or an array holding text at 1, hint at 2 and url at 4. Items of any other
	 * type are skipped. A missing later field stops filling that model, but the partly filled
	 * model is still added.
	 */
	private void yandexRequest() {
		try {
			// URLEncoder with UTF-8 escapes the query, for example "a b&c" becomes "a+b%26c".
			String url = "https://api.browser.yandex.ru/suggest/get?brandID=yandex&lang=ru&part=" + URLEncoder.encode(mText, "UTF-8");
			String json = Utils.requestGet(url, WIN_CHROME_USER_AGENT);
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() >= 2) {
				JSONArray array = jsonArray.getJSONArray(1);
				for (int i = 0; i < array.length(); i++) {
					Object o = array.get(i);
					SuggestModel model = new SuggestModel();
					if (o instanceof String) {
						model.text = (String) o;
					} else if (o instanceof JSONArray) {
						JSONArray suggestData = (JSONArray) o;
						try {
							model.text = suggestData.getString(1);
							model.hint = suggestData.getString(2);
							model.url = suggestData.getString(4);
						} catch (Exception e) {
						}
					} else {
						continue;
					}
					mSuggestModels.add(model);
				}
			}
		} catch (Throwable e) {
		}
	}

	private void yandexRequest2() {
		try {
			String url = "https://suggest.yandex.ru/suggest-ya.cgi?v=4&bemjson=1&fact=1&part=" + URLEncoder.encode(mText, "UTF-8");
			String json = Utils.requestGet(url, WIN_CHROME_USER_AGENT);
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() >= 2) {
				JSONArray wordsArray = jsonArray.getJSONArray(1);
				for (int i = 0; i < wordsArray.length(); i++) {
					JSONArray suggestArray = wordsArray.getJSONArray(i);
					if (suggestArray.length() >= 1) {
						SuggestModel editData = new SuggestModel();
						editData.text = suggestArray.getString(1);
						try {
							if (suggestArray.length() >= 2) {
								JSONObject jsonArray2 = suggestArray.getJSONObject(2);
								JSONArray bemjson = jsonArray2.getJSONArray("bemjson");
								if (bemjson.length() >= 2) {
									JSONObject bemjson1 = bemjson.getJSONObject(2);
									if (Utils.isStringsEquals(bemjson1.getString("elem"), "fact")) {
										editData.hint = bemjson1.getString("content");
									}
								}
								if (jsonArray2.has("url")) {
									editData.url = jsonArray2.getString("url");
								} else if (AddressBarUtils.isURL(mContext, editData.text)) {
									editData.url = editData.text;
								}
							}
						} catch (Exception e) {
							Utils.printStackTrace(e);
						}
						mSuggestModels.add(editData);
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Element 1 of the response must be an array of strings; each string becomes text, and url is
	 * set only when AddressBarUtils.isURL accepts it. A non-array body or missing element ends the
	 * request quietly through the catch.
	 */
	private void googleRequest() {
		try {
			String url = "https://clients1.google.com/complete/search?client=firefox&hl=en&output=toolbar&q=" + URLEncoder.encode(mText, "UTF-8");
			String json = Utils.requestGet(url);
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() >= 2) {
				JSONArray array = jsonArray.getJSONArray(1);
				for (int i = 0; i < array.length(); i++) {
					SuggestModel model = new SuggestModel();
					String s = array.getString(i);
					model.text = s;
					if (AddressBarUtils.isURL(mContext, s)) {
						model.url = s;
					}
					mSuggestModels.add(model);
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Parses the same shape as googleRequest: element 1 is a string array, and url is filled only
	 * for strings that pass isURL.
	 */
	private void mailruRequest() {
		try {
			String url = "https://suggests.go.mail.ru/chrome?q=" + URLEncoder.encode(mText, "UTF-8");
			String json = Utils.requestGet(url);
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() >= 2) {
				JSONArray array = jsonArray.getJSONArray(1);
				for (int i = 0; i < array.length(); i++) {
					SuggestModel model = new SuggestModel();
					String s = array.getString(i);
					model.text = s;
					if (AddressBarUtils.isURL(mContext, s)) {
						model.url = s;
					}
					mSuggestModels.add(model);
				}
			}
		} catch (Throwable e) {
		}
	}

	private SuggestModel getSuggestModelFromTop() {
		if (mText.length() < 3) {
			return null;
		}
		String lowerText = mText.toLowerCase();
		ArrayList<MostVisitedModel> models = Model.getModelsByQuery(mContext, MostVisitedModel.class, "", new String[]{}, "count DESC limit 50");
		for (MostVisitedModel model : models) {
			String title = Utils.fromHtml(model.getTitle()).toString();
			if (model.getUrl().toLowerCase().contains(lowerText) || title.toLowerCase().contains(lowerText)) {
				SuggestModel suggestModel = new SuggestModel();
				suggestModel.url = model.getUrl();
				suggestModel.text = Utils.isStringEmpty(title) ? model.getUrl() : title;
				suggestModel.type = Type.TOP;
				return suggestModel;
			}
		}
		return null;
	}

	private SuggestModel getSuggestModelFromHistory() {
		if (mText.length() < 3) {
			return null;
		}
		String lowerText = mText.toLowerCase();
		// Scans the 200 newest rows by date; the per-row catch skips any row whose title or url
		// handling throws, so one bad row does not end the search.
		ArrayList<HistoryModel> historyModels = Model.getModelsByQuery(mContext, HistoryModel.class, "", new String[]{}, "date DESC limit 200");
		for (HistoryModel model : historyModels) {
			try {
				String title = Utils.fromHtml(model.getTitle()).toString();
				if (model.getUrl().toLowerCase().contains(lowerText) || title.toLowerCase().contains(lowerText)) {
					SuggestModel suggestModel = new SuggestModel();
					suggestModel.url = model.getUrl();
					suggestModel.text = Utils.isStringEmpty(title) ? model.getUrl() : title;
					suggestModel.type = Type.HISTORY;
					return suggestModel;
				}
			} catch (Throwable e) {
			}
		}
		return null;
	}

	/**
	 * Called from onPostExecute on the UI thread with the task's own list instance.
	 */
	public interface OnReadyDataListener {
		void readyData(ArrayList<SuggestModel> models);
	}
}
