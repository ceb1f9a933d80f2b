/*
 * Renders suggestion rows and routes their clicks. setData replaces the backing list, reversing it
 * when the address bar is not at the top. getView inflates or reuses a row and binds a ViewHolder
 * that is stored as the tag of both the row and its right image, so each click listener can reach
 * the row's current SuggestModel. Row clicks open file-search screens for the special modes;
 * otherwise they report an analytics event and pass the url, or the text when there is no url, to
 * the item listener. The right image passes the text to its own listener.
 */
package com.brimevo.browser.suggest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.activity.TorrentSearchResultActivity;
import com.brimevo.browser.adapter.CustomListAdapter;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.preferences.SettingsActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

/**
 * Shows suggestion rows. searchMode MODE_SEARCH_TORRENT and MODE_SEARCH_SERIALS draw the torrent
 * and serials search entries, and -1 draws a normal suggestion.
 */
public class SuggestListAdapter extends CustomListAdapter {
	private Context mContext;
	private ArrayList<SuggestModel> mModels = new ArrayList<>();
	OnItemClickListener mItemClickListener;
	OnRightButtonClickListener mRightButtonClickListener;

	public SuggestListAdapter(Context context) {
		mContext = context;
	}

	@Override public int getCount() {
		return mModels.size();
	}

	@Override public Object getItem(int position) {
		return mModels.get(position);
	}

	/**
	 * Ids are just positions, so they change whenever setData reorders or replaces the list.
	 */
	@Override public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return mModels.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_suggest, parent, false);
			holder = new ViewHolder();
			holder.leftImage = convertView.findViewById(R.id.left_image);
			holder.rightImage = convertView.findViewById(R.id.right_image);
			holder.textView = convertView.findViewById(R.id.text_view);
			holder.textView2 = convertView.findViewById(R.id.text_view2);
			// The holder is tagged on the right image because rightButtonClick receives that view,
			// not the row.
			holder.rightImage.setTag(holder);

			convertView.setTag(holder);
			convertView.setOnClickListener(itemClick);
			holder.rightImage.setOnClickListener(rightButtonClick);
			// The icon is picked only at inflation, so a reused row keeps the icon chosen when it
			// was first created.
			holder.rightImage.setImageResource(SettingsActivity.isAddressBarAtTop(mContext) ? R.drawable.url_right_icon : R.drawable.url_right_icon2);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SuggestModel model = (SuggestModel) getItem(position);
		// Reused views keep their holder, so the model must be reassigned on every bind or clicks
		// would act on an older row's data.
		holder.model = model;

		// setup text
		switch (model.searchMode) {
			case TorrentSearchActivity.MODE_SEARCH_TORRENT: {
				if (Utils.isStringEmpty(model.text)) {
					holder.textView.setText(mContext.getString(R.string.torrent_search_icon_title));
				} else {
					holder.textView.setText(mContext.getString(R.string.suggest_torrent_search, model.text));
				}
				holder.rightImage.setVisibility(View.GONE);
				break;
			}
			case TorrentSearchActivity.MODE_SEARCH_SERIALS: {
				if (Utils.isStringEmpty(model.text)) {
					holder.textView.setText(mContext.getString(R.string.serials_search_icon_title));
				} else {
					holder.textView.setText(model.text + " - " + mContext.getString(R.string.serials_search_icon_title));
				}
				holder.rightImage.setVisibility(View.GONE);
				break;
			}
			default:
				// Must be set back to VISIBLE because a reused row may have been hidden by a
				// special-mode entry.
				holder.rightImage.setVisibility(View.VISIBLE);
				holder.textView.setText(model.text);
				break;
		}

		String hint = model.hint;
		if (Utils.isStringEmpty(hint)) {
			holder.textView2.setVisibility(View.GONE);
		} else {
			holder.textView2.setVisibility(View.VISIBLE);
			// With no url the hint uses the fixed color literal; otherwise it uses the menu item
			// color resource.
			holder.textView2.setTextColor(Utils.isStringEmpty(model.url) ?
					0xff909090 : ContextCompat.getColor(mContext, R.color.menu_item_color));
			holder.textView2.setText(hint);
		}

		// setup left icon
		switch (model.searchMode) {
			case TorrentSearchActivity.MODE_SEARCH_TORRENT:
				holder.leftImage.setImageResource(R.drawable.suggest_file_search);
				break;
			case TorrentSearchActivity.MODE_SEARCH_SERIALS:
				holder.leftImage.setImageResource(R.drawable.suggest_file_search);
				break;
			default:
				// Favorite status is queried on each bind, so a url's icon reflects the current
				// favorites whenever the row is drawn.
				if (Utils.isStringEmpty(model.url)) {
					holder.leftImage.setImageResource(R.drawable.suggest_search);
				} else {
					boolean isFavorite = FavoriteModel.isFavorite(mContext, model.url);
					if (isFavorite) {
						holder.leftImage.setImageResource(R.drawable.suggest_favorite);
					} else {
						holder.leftImage.setImageResource(R.drawable.suggest_url);
					}
				}
		}
		return convertView;
	}

	private View.OnClickListener itemClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			SuggestModel model = ((ViewHolder) v.getTag()).model;
			// The url falls back to the text. For modes MODE_SEARCH_TORRENT and MODE_SEARCH_SERIALS
			// this becomes the query, and if it is empty the search screen opens instead. Those
			// modes need an Activity context, otherwise the click is ignored.
			String url = Utils.isStringEmpty(model.url) ? model.text : model.url;
			final Context context = v.getContext();
			switch (model.searchMode) {
				case TorrentSearchActivity.MODE_SEARCH_TORRENT:
					if (context instanceof Activity) {
						if (Utils.isStringEmpty(url)) {
							TorrentSearchActivity.show((Activity) context, TorrentSearchActivity.MODE_SEARCH_TORRENT);
						} else {
							TorrentSearchResultActivity.show((Activity) context, url, TorrentSearchActivity.MODE_SEARCH_TORRENT);
						}
					}
					break;
				case TorrentSearchActivity.MODE_SEARCH_SERIALS:
					if (context instanceof Activity) {
						if (Utils.isStringEmpty(url)) {
							TorrentSearchActivity.show((Activity) context, TorrentSearchActivity.MODE_SEARCH_SERIALS);
						} else {
							TorrentSearchResultActivity.show((Activity) context, url, TorrentSearchActivity.MODE_SEARCH_SERIALS);
						}
					}
					break;
				default:
					// Analytics are sent only when an item listener is set; the model type selects
					// the label, and NONE gives an empty label.
					if (mItemClickListener != null) {
						switch (model.type) {
							case HISTORY:
								BrimevoApplication.analyticsUserEvent("suggest_click", "history");
								break;
							case TOP:
								BrimevoApplication.analyticsUserEvent("suggest_click", "top");
								break;
							default:
								BrimevoApplication.analyticsUserEvent("suggest_click", "");
						}
						mItemClickListener.onClick(url);
					}
					break;
			}
		}
	};

	private View.OnClickListener rightButtonClick = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (mRightButtonClickListener != null) {
				SuggestModel model = ((ViewHolder) v.getTag()).model;
				// Sends the text rather than the url, unlike a row click.
				mRightButtonClickListener.onClick(model.text);
			}
		}
	};

	/**
	 * A null list gives an empty adapter. With the bar at the top the caller's list instance is
	 * kept as is, so later changes to it show after the next notify; otherwise a reversed copy is
	 * made, so [a, b, c] is shown as [c, b, a].
	 */
	public void setData(Context context, ArrayList<SuggestModel> models) {
		if (models == null) {
			mModels = new ArrayList<>();
		} else if (SettingsActivity.isAddressBarAtTop(context)) {
			mModels = models;
		} else {
			mModels = new ArrayList<>(models.size());
			for (int i = models.size() - 1; i >= 0; i--) {
				mModels.add(models.get(i));
			}
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView leftImage;
		ImageView rightImage;
		TextView textView;
		TextView textView2;
		SuggestModel model;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onClick(String text);
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
		mRightButtonClickListener = listener;
	}

	public interface OnRightButtonClickListener {
		void onClick(String text);
	}

	/**
	 * A mutable holder filled by the suggestion task. The task sets type only to HISTORY or TOP
	 * for local matches, and network entries keep NONE.
	 */
	public static class SuggestModel {
		public String text;
		public String hint;
		public String url;
		/**
		 * The default -1 marks a normal suggestion, and MODE_SEARCH_TORRENT or MODE_SEARCH_SERIALS
		 * select the special search entries.
		 */
		public int searchMode = -1;
		public Type type = Type.NONE;
	}

	/**
	 * Only the click handler reads Type, to choose the analytics label.
	 */
	public enum Type {
		NONE, TOP, HISTORY
	}
}
