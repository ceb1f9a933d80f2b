/*
 * Builds a flat, mixed list for a list view in which each entry is either a heading (a String or a
 * string resource Integer) or a row (an ArrayList of up to mColCount SiteModel cells). setData
 * groups history entries by printable host, keeping the latest visit date for each host, and sorts
 * the sites newest first. It then splits them into rows under a heading and appends default sites
 * for the locale, grouped by category under their own headings. getItemViewType marks rows as 1
 * and headings as 0. onInflate builds either a heading view or a row of mColCount cells, and
 * onBindViewHolder fills those cells. A cell click reads the SiteModel stored as the view's tag
 * and passes it to the listener.
 */
package com.brimevo.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.LoadImageUtils;
import com.brimevo.browser.view.SymbolIconView;
import com.calvotor.common_lib.adapter.CustomAdapter;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class TabloEditorAdapter extends CustomAdapter<TabloEditorAdapter.ViewHolder>
{
	private TabloEditorActivity.OnItemClickListener mItemClickListener;
	
	/**
	 * Cells per row. setData splits rows using the value at call time, and onInflate uses it to
	 * decide how many cell views a row gets; setColCount itself only triggers a refresh.
	 */
	private int mColCount = 4;
	/**
	 * Holds headings (String or Integer resource id) and rows (ArrayList of SiteModel), in display
	 * order.
	 */
	private ArrayList<Object> mDatas;
	
	public TabloEditorAdapter()
	{
		super();
		mDatas = new ArrayList<>();
	}
	
	public void setOnItemClickListener(TabloEditorActivity.OnItemClickListener listener)
	{
		mItemClickListener = listener;
	}
	
	@Override
	protected ViewHolder onCreateViewHolder()
	{
		return new ViewHolder();
	}
	
	@Override
	public int getCount()
	{
		return mDatas.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Two view types, matching the 0 and 1 that getItemViewType returns.
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Only row entries are ArrayLists; every String or Integer heading gets type 0.
		if (mDatas.get(position) instanceof ArrayList)
		{
			return 1;
		}
		return 0;
	}
	
	@Override
	protected View onInflate(ViewHolder holder, ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View root;
		if (viewType != 1)
		{
			root = inflater.inflate(R.layout.item_tablo_editor_separator, parent, false);
			holder.textView = (TextView) root.findViewById(R.id.text_view);
		} else
		{
			root = inflater.inflate(R.layout.item_tablo_editor, parent, false);
			// Clearing keeps the four lists aligned, so index i in each list refers to the same
			// cell.
			holder.views.clear();
			holder.symbolIconViews.clear();
			holder.imageViews.clear();
			holder.textViews.clear();
			for (int i = 0; i < mColCount; i++)
			{
				ViewGroup viewGroup = (ViewGroup) root;
				View view = inflater.inflate(R.layout.item_home_page, viewGroup, false);
				holder.views.add(view);
				holder.textViews.add((TextView) view.findViewById(R.id.text_view));
				holder.symbolIconViews.add((SymbolIconView) view.findViewById(R.id.symbolic_icon_view));
				holder.imageViews.add((ImageView) view.findViewById(R.id.image));
				// A weight of 1 on every cell makes the cells share the row's width equally. The
				// cast relies on the row layout's root being a LinearLayout.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
				layoutParams.weight = 1.0f;
				view.setLayoutParams(layoutParams);
				viewGroup.addView(view);
				view.setOnClickListener(new OnSingleClickListener()
				{
					@Override
					public void onSingleClick(View v)
					{
						if (mItemClickListener != null)
						{
							Object tag = v.getTag();
							// Empty cells are tagged null when bound, so a click on them does
							// nothing.
							if (tag == null)
							{
								return;
							}
							
							SiteModel model = (SiteModel) tag;
							mItemClickListener.itemClick(model.url, model.title, model.bitmap, model.bitmapResId);
						}
					}
				});
			}
		}
		return root;
	}
	
	@Override
	protected void onBindViewHolder(ViewHolder holder, int type, int position)
	{
		Object object = mDatas.get(position);
		if (type != 1)
		{
			// A heading is either literal text or a string resource id; an Integer goes to the
			// setText(int) resource overload.
			if (object instanceof String)
			{
				String text = (String) mDatas.get(position);
				holder.textView.setText(text);
			} else if (object instanceof Integer)
			{
				int id = (int) mDatas.get(position);
				holder.textView.setText(id);
			}
		} else
		{
			@SuppressWarnings("unchecked")
			ArrayList<SiteModel> models = (ArrayList<SiteModel>) object;
			for (int i = 0; i < mColCount; i++)
			{
				SiteModel model = null;
				String title = "";
				int bitmapResId = 0;
				Bitmap bitmap = null;
				String bitmapUrl = "";
				// The last row of a group can be shorter than mColCount. Its remaining cells get a
				// null model and an empty title, and they are made not clickable.
				if (i < models.size())
				{
					model = models.get(i);
					title = model.title;
					bitmap = model.bitmap;
					bitmapResId = model.bitmapResId;
					bitmapUrl = model.bitmapUrl;
				}
				if (i < holder.views.size())
				{
					View view = holder.views.get(i);
					view.setTag(model);
					view.setClickable(model != null);
				}
				if (i < holder.textViews.size())
				{
					TextView textView = holder.textViews.get(i);
					textView.setText(title);
				}
				if (i < holder.symbolIconViews.size() && i < holder.imageViews.size())
				{
					ImageView imageView = holder.imageViews.get(i);
					SymbolIconView symbolIconView = holder.symbolIconViews.get(i);
					// The image comes from the first source that is present, in this order: a URL
					// loaded through LoadImageUtils, a drawable resource, then a Bitmap. If none
					// is set, the symbol icon is shown with a caption instead.
					if (!Utils.isStringEmpty(bitmapUrl))
					{
						imageView.setVisibility(View.VISIBLE);
						symbolIconView.setVisibility(View.GONE);
						LoadImageUtils.loadImage(imageView, bitmapUrl);
					} else if (bitmapResId != 0)
					{
						imageView.setVisibility(View.VISIBLE);
						symbolIconView.setVisibility(View.GONE);
						imageView.setImageResource(bitmapResId);
					} else if (bitmap != null)
					{
						imageView.setVisibility(View.VISIBLE);
						symbolIconView.setVisibility(View.GONE);
						imageView.setImageBitmap(bitmap);
					} else
					{
						imageView.setVisibility(View.GONE);
						symbolIconView.setVisibility(View.VISIBLE);
						// The caption falls back to the site URL when the title is empty.
						if (Utils.isStringEmpty(title) && model != null)
						{
							title = model.url;
						}
						symbolIconView.setCaption(title);
					}
				}
			}
		}
	}
	
	public void setData(Context context, ArrayList<HistoryModel> items)

	{
		// Keyed by printable host, so many history entries from the same host collapse into one
		// site.
		HashMap<String, SiteModel> map = new HashMap<>();
		for (HistoryModel historyModel : items)
		{
			String site = historyModel.getUrl();
			try
			{
				// An entry whose URL cannot be parsed throws and is only logged, so it adds no
				// site.
				URL url = new URL(site);
				SiteModel currentSite = map.get(AppUtils.getPrintableHost(site));
				if (currentSite == null)
				{
					currentSite = new SiteModel();
					map.put(AppUtils.getPrintableHost(site), currentSite);
					currentSite.title = AppUtils.getPrintableHost(site);
					currentSite.url = url.getProtocol() + "://" + url.getHost();
					currentSite.bitmap = null;
					currentSite.bitmapResId = 0;
					currentSite.date = historyModel.getDate();
				} else
				{
					// A later visit from an already-known host only moves that site's date
					// forward.
					if (historyModel.getDate().after(currentSite.date))
					{
						currentSite.date = historyModel.getDate();
					}
				}
			} catch (Exception e)
			{
				Utils.printStackTrace(e);
			}
		}
		ArrayList<SiteModel> sites = new ArrayList<>(map.size());
		for (String key : map.keySet())
		{
			sites.add(map.get(key));
		}
		// Sorts in descending date order, so the most recently visited host comes first.
		Collections.sort(sites, new Comparator<SiteModel>()
		{
			@Override
			public int compare(SiteModel t1, SiteModel t2)
			{
				return t2.date.compareTo(t1.date);
			}
		});
		
		mDatas.clear();
		
		// The history heading is added only when at least one site was found.
		if (sites.size() > 0)
		{
			mDatas.add(R.string.home_page_last0);
		}
		
		// split sites into rows of mColCount items
		ArrayList<SiteModel> models = new ArrayList<>();
		// i is the 1-based slot for the next site in the current row, and the row is flushed once
		// i passes mColCount. Example: with mColCount 4, ten sites give rows of 4, 4 and 2.
		int i = 1;
		for (SiteModel site : sites)
		{
			if (i > mColCount)
			{
				mDatas.add(models);
				models = new ArrayList<>();
				i = 1;
			}
			models.add(site);
			i++;
		}
		// Flushes the last, partial row.
		if (models.size() > 0)
		{
			mDatas.add(models);
		}
		
		ArrayList<Object> defaultsList = getDefaultsList();
		models = new ArrayList<>();
		i = 1;
		for (Object obj : defaultsList)
		{
			if (obj instanceof SiteModel)
			{
				SiteModel model = (SiteModel) obj;
				if (i > mColCount)
				{
					mDatas.add(models);
					models = new ArrayList<>();
					i = 1;
				}
				models.add(model);
				i++;
			} else
			{
				// A heading flushes the row in progress and resets the counter, so each category
				// starts on its own row after its heading.
				if (models.size() > 0)
				{
					mDatas.add(models);
				}
				models = new ArrayList<>();
				mDatas.add(obj);
				i = 1;
			}
		}
		if (models.size() > 0)
		{
			mDatas.add(models);
		}
		
		notifyDataSetChanged();
	}
	
	public void setColCount(int colCount)
	{
		// Values of zero or below are clamped to one column.
		if (colCount <= 0)
		{
			colCount = 1;
		}
		if (colCount != mColCount)
		{
			mColCount = colCount;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The list depends on the locale. Each heading, a string resource id, is followed by the
	 * SiteModel entries of its category.
	 */
	private ArrayList<Object> getDefaultsList()
	{
		ArrayList<Object> list = new ArrayList<>();
		
		if (Utils.isRussianLocale())
		{
			list.add(R.string.home_page_video);
			addDefaultItem(list, "Kinogo", "http://kinogo.club/", "http://kinogo.club/templates/kinogo/images/logo.png");
			addDefaultItem(list, "LostFilm", "https://www.lostfilm.tv/", R.drawable.home_page_lostfilm);
			addDefaultItem(list, "Rutube", "https://rutube.ru/", "https://rutube.ru/static/img/rutube.png");
			addDefaultItem(list, "hdrezka.me", "http://hdrezka.me/", "http://hdrezka.me/apple-touch-icon-144.png");
			
			list.add(R.string.home_page_games);
			addDefaultItem(list, "Steam", "http://store.steampowered.com/",
						   "http://store.edgecast.steamstatic.com/public/shared/images/responsive/share_steam_logo.png");
			addDefaultItem(list, "GOG.com", "https://www.gog.com/", "https://www.gog.com/apple-touch-icon-120x120.png");
			addDefaultItem(list, "Игромания", "https://www.igromania.ru/", R.drawable.home_page_igromania);
			
			list.add(R.string.home_page_humor);
			addDefaultItem(list, "Pikabu", "http://pikabu.ru/", "http://cs.pikabu.ru/mobile/img/apple-touch-icon-60x60.png");
			addDefaultItem(list, "ЯПлакалъ", "http://www.yaplakal.com/",
						   "http://www.yaplakal.com/html/ico/apple-touch-icon-57x57.png");
			addDefaultItem(list, "Fishki.net", "http://fishki.net/", "http://fishki.net/images/fishki/logo.png");
			
			list.add(R.string.home_page_shops);
			addDefaultItem(list, "Avito", "https://www.avito.ru/",
						   "https://www.avito.st/s/common/touch-icons/common/apple-touch-icon-144x144-precomposed.png?149c515");
			addDefaultItem(list, "Яндекс.Маркет", "https://market.yandex.ru",
						   "https://yastatic.net/market-export/_/i/tiles/market-logo-196x196.png");
			
			list.add(R.string.home_page_knowledge);
			addDefaultItem(list, "Wikipedia", "https://www.wikipedia.org/",
						   "https://www.wikipedia.org/static/apple-touch/wikipedia.png");
			addDefaultItem(list, "Школьные Знания.com", "https://znanija.com/",
						   "https://styleguide.brainly.com/images/app-icons/znanija/57x57-a614972717.png");
			
			list.add(R.string.home_page_others);
			addDefaultItem(list, "ReadManga.me", "http://readmanga.me/",
						   "http://res.readmanga.me/static/apple-touch-icon-a401a05b79c2dad93553ebc3523ad5fe.png");
			addDefaultItem(list, "Яндекс.Новости", "https://news.yandex.ru",
						   "https://yastatic.net/iconostasis/_/yQCtGEt-7ANPiKV_1lEwzy6-_nQ.png");
		} else
		{
			list.add(R.string.home_page_video);
			addDefaultItem(list, "Netflix", "https://www.netflix.com",
						   "https://assets.nflxext.com/en_us/layout/ecweb/netflix-app-icon_152.jpg");
			addDefaultItem(list, "Vimeo", "https://vimeo.com/", "https://i.vimeocdn.com/favicon/main-touch_180");
			addDefaultItem(list, "Dailymotion", "http://www.dailymotion.com",
						   "http://static1.dmcdn.net/images/favicons/apple-touch-icon-120x120.png");
			
			list.add(R.string.home_page_music);
			addDefaultItem(list, "LastFm", "https://www.last.fm", R.drawable.home_page06);
			
			list.add(R.string.home_page_games);
			addDefaultItem(list, "Steam", "http://store.steampowered.com/",
						   "http://store.edgecast.steamstatic.com/public/shared/images/responsive/share_steam_logo.png");
			addDefaultItem(list, "IGN", "http://www.ign.com", "http://ru.ign.com/s/ign/social_logo.png");
			addDefaultItem(list, "Gamespot", "https://www.gamespot.com/",
						   "https://static4.gamespot.com/bundles/gamespotsite/images/touch-icon-iphone-precomposed.png");
			addDefaultItem(list, "GOG.com", "https://www.gog.com/", "https://www.gog.com/apple-touch-icon-120x120.png");
			
			list.add(R.string.home_page_humor);
			addDefaultItem(list, "9GAG", "https://9gag.com/", "https://images-cdn.9gag.com/img/9gag-fb-pic.png");
			addDefaultItem(list, "theCHIVE", "http://thechive.com/",
						   "https://s0.wp.com/wp-content/themes/vip/chivecommon-2014/assets/images/thechive/apple-icon-touch.png");
			addDefaultItem(list, "Cracked.com", "http://www.cracked.com/",
						   "http://ui.crackedcdn.com/apple-touch-icon-180x180-precomposed.png");
		}
		return list;
	}
	
	private void addDefaultItem(ArrayList<Object> list, String title, String url, String bitmapUrl)
	{
		// A URL image with no drawable resource.
		addDefaultItem(list, title, url, bitmapUrl, 0);
	}
	
	private void addDefaultItem(ArrayList<Object> list, String title, String url, int bitmapResId)
	{
		// A drawable resource image with an empty image URL.
		addDefaultItem(list, title, url, "", bitmapResId);
	}
	
	private void addDefaultItem(ArrayList<Object> list, String title, String url, String bitmapUrl, int bitmapResId)
	{
		SiteModel model = new SiteModel();
		model.title = title;
		model.url = url;
		model.bitmapUrl = bitmapUrl;
		model.bitmapResId = bitmapResId;
		list.add(model);
	}
	
	/**
	 * textView is used only by heading views. The four lists are used only by rows and hold one
	 * entry per cell.
	 */
	public class ViewHolder
	{
		TextView textView;
		ArrayList<View> views = new ArrayList<>();
		ArrayList<TextView> textViews = new ArrayList<>();
		ArrayList<ImageView> imageViews = new ArrayList<>();
		ArrayList<SymbolIconView> symbolIconViews = new ArrayList<>();
	}
	
	/**
	 * date is set only for sites built from history; default sites leave it null and are never
	 * sorted.
	 */
	@SuppressWarnings("WeakerAccess")
	private class SiteModel
	{
		Date date;
		String url;
		String title;
		String bitmapUrl;
		int bitmapResId;
		Bitmap bitmap;
	}
}
