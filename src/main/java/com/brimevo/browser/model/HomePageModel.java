/*
 * Defines one persisted home-page tile whose column values sit in a positional array laid out by
 * holders; the typed getters and setters read and write that array by fixed index. init runs once
 * per process: it fills an empty table from getDefaultModels or loads the stored rows, makes sure
 * the search tile exists, then calls HomePageModelUtils.getPageModels. Icons are stored as a small
 * index that the static maps translate to and from drawable resources. createComparator gives the
 * display order across pages.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import com.brimevo.browser.R;
import com.brimevo.browser.utils.HomePageModelUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class HomePageModel extends Model {

	private static final String TABLE = "home_page_table4";
	
	/**
	 * The position of each field here is the index the accessors use, for example values[16] is
	 * favorite_res_index, so inserting or reordering a field shifts every accessor below it.
	 */
	public static final ModelField holders[] = {
			new ModelField("_id",Types.INT),
			new ModelField("title", Types.STRING),
			new ModelField("url", Types.STRING),
			new ModelField("sort_order", Types.INT),
			new ModelField("favorite", Types.BLOB),
			new ModelField("is_extra", Types.BOOLEAN),
			new ModelField("is_deleted", Types.BOOLEAN),
			new ModelField("server_order", Types.INT),
			new ModelField("is_server", Types.BOOLEAN),
			new ModelField("rotator_id", Types.STRING),
			new ModelField("rotator_freq", Types.INT),
			new ModelField("rotator_ts", Types.DATE),
			new ModelField("rotator_last_frame", Types.INT),
			new ModelField("type",Types.STRING),
			new ModelField("handle_order",Types.INT),
			new ModelField("page_index",Types.INT),
			new ModelField("favorite_res_index",Types.INT),
			};
	
	/**
	 * Rebuilds instances through the Parcel constructor, which hands the parcel to Model.
	 */
	public static final Parcelable.Creator<HomePageModel> CREATOR = new Parcelable.Creator<HomePageModel>() {

		@Override
		public HomePageModel createFromParcel(Parcel source) {
			return new HomePageModel(source);
		}

		@Override
		public HomePageModel[] newArray(int size) {
			return new HomePageModel[size];
		}
	};
	/**
	 * Two-way lookup between the stored icon index and the drawable resource id, filled once by
	 * the static block; a missing key reads back as 0.
	 */
	private static SparseIntArray mIndexToDrawable = new SparseIntArray();
	private static SparseIntArray mDrawableToIndex = new SparseIntArray();
    /**
     * Cache of the image read from field 4, so repeated getFavorite calls do not read it again.
     */
    private Bitmap mFavoriteBitmap = null;
	
	public HomePageModel(){
		super();
	}
	
	public HomePageModel(Parcel p){
		super(p);
	}
	
	@Override
	public ModelField[] getFields() {
		return holders;
	}
	
	@Override
	public String getTable() {
		return TABLE;
	}
	
	public String getTitle(){
		return (String) values[1];
	}
	
	public void setTitle(String title){
		values[1] = title;
	}
	
	public String getUrl(){
		return (String) values[2];
	}
	
	public void setUrl(String url){
		values[2] = url;
	}
	
	public int getSortOrder(){
		return getIntField(3);
	}
	
	public void setSortOrder(int order){
		values[3] = order;
	}
	
	public Bitmap getFavorite(){
        // A null result is not remembered as loaded, so the field is read again on the next call.
        if (mFavoriteBitmap == null) {
            mFavoriteBitmap = getBitmapField(4);
        }
		return mFavoriteBitmap;
	}
	
	public void setFavorite(Bitmap image){
        // Clears the cache first so the next getFavorite reads the newly stored image.
        mFavoriteBitmap = null;
		setBitmapField(4, image);
	}
	
	public boolean isExtra(){
		return getBoolField(5);
	}
	
	public void setIsExtra(boolean isExtra){
		values[5] = isExtra;
	}
	
	public boolean isDeleted(){
		return getBoolField(6);
	}
	
	public void setIsDeleted(boolean isDeleted){
		values[6] = isDeleted;
	}
	
	public int getServerOrder(){
		return getIntField(7);
	}
	
	public void setServerOrder(int order){
		values[7] = order;
	}
	
	public boolean isServer(){
		return getBoolField(8);
	}
	
	public void setIsServer(boolean isServer){
		values[8] = isServer;
	}

	public String getRotatorId(){
		return (String) values[9];
	}
	
	public void setRotatorId(String sId){
		values[9] = sId;
	}

	public int getRotatorFreq(){
		return getIntField(10);
	}
	
	public void setRotatorFreq(int freq){
		values[10] = freq;
	}
	
	public Date getRotatorTS(){
		return (Date) values[11];
	}
	
	public void setRotatorTS(Date ts){
		values[11] = ts;
	}

	public int getRotatorLastFrame(){
		return getIntField(12);
	}
	
	public void setRotatorLastFrame(int lastFrame){
		values[12] = lastFrame;
	}
	
	public String getType(){
		return (String) values[13];
	}
	
	public void setType(String type){
		values[13] = type;
	}
	
	public int getHandleOrder(){
		return getIntField(14);
	}
	
	public void setHandleOrder(int order){
		values[14] = order;
	}

	public int getPageIndex(){
		return getIntField(15);
	}

	public void setPageIndex(int index){
		values[15] = index;
	}
	
	/**
	 * Shared counter that createModel post-decrements; getDefaultModels resets it to 0, so
	 * defaults get 0, -1, -2 and so on in creation order.
	 */
	private static int mSortOrder = 0;
	
	/**
	 * Set before any work, so a second init call returns at once even if the first one did not
	 * finish.
	 */
	private static boolean isInit = false;
	
	static {
		// pairs of stored favorite index and drawable resource
		int[] all = {0, 0, 2130837678, R.drawable.home_page_instagram
                       , 2130837687, R.drawable.home_page_youtube
                       , 2130837685, R.drawable.home_page_search
                       , 2130837686, R.drawable.home_page_vk
                       , 2130837680, R.drawable.home_page_periscope
                       , 2130837694, R.drawable.home_page_twitter
                       , 2, R.drawable.home_page_evolution
                       , 2130837665, R.drawable.home_page00
                       , 2130837666, R.drawable.home_page04
                       , 2130837667, R.drawable.home_page05
                       , 2130837668, R.drawable.home_page06
                       , 2130837669, R.drawable.home_page07
                       , 3, R.drawable.home_page_search
                       , 4, R.drawable.home_page_lostfilm
                       , 5, R.drawable.home_page_igromania};

		// Walks the table two entries at a time, so it must have an even length. When a resource
		// appears twice, the later put wins in mDrawableToIndex: home_page_search is paired with
		// two keys, and setDrawableResId stores 3 for it because that pair comes last.
		for (int i = 0; i < all.length; i += 2) {
			mIndexToDrawable.put(all[i], all[i + 1]);
			mDrawableToIndex.put(all[i + 1], all[i]);
		}
	}
	
	public int getDrawableResId(){
        String url = getUrl();
        // Known URLs pick their icon before the stored index is consulted. A null URL makes the
        // string switch throw NullPointerException.
        switch (url) {
            case "brimevo://torrent_search":
                return R.drawable.home_page_search;
            case "http://twitter.com":
                return R.drawable.home_page_twitter;
            case "http://google.com":
                return R.drawable.home_page00;
            case "http://youtube.com":
                return R.drawable.home_page_youtube;
            default:
                if (url.startsWith("https://vk.com")){
                    return R.drawable.home_page_vk;
                } else if (url.startsWith("https://www.instagram.com")) {
                    return R.drawable.home_page_instagram;
                } else if (url.startsWith("https://www.youtube.com")) {
                    return R.drawable.home_page_youtube;
                } else if (url.startsWith("https://twitter.com")) {
                    return R.drawable.home_page_twitter;
                } else if (url.startsWith("https://www.periscope.tv")) {
                    return R.drawable.home_page_periscope;
                }
                // Unmatched URLs use the stored index; an index absent from the map yields 0.
                return mIndexToDrawable.get(Utils.obj2int(values[16]));
        }
	}

	public void setDrawableResId(int resId){
		// A resource id absent from the map stores 0, which maps back to 0 in getDrawableResId.
		values[16] = mDrawableToIndex.get(resId);
	}
	
	/**
	 * Shortcut that places the tile on page 0.
	 */
	private static HomePageModel createModel(Context context, String title, String url, int drawableResId, boolean isExtra){
		return createModel(context, title, url, drawableResId, isExtra, 0);
	}
	
	private static HomePageModel createModel(Context context, String title, String url, int drawableResId, boolean isExtra, int pageIndex){
		HomePageModel model = new HomePageModel();
		model.setTitle(title);
		model.setUrl(url);
		model.setIsExtra(isExtra);
		// Each new model gets a lower value than the one before. The comparator sorts this field
		// in descending order, so earlier-created tiles come first on ties.
		model.setSortOrder(mSortOrder--);
		model.setPageIndex(pageIndex);
		model.setDrawableResId(drawableResId);
		// Every created tile starts as a server tile; getDefaultModels clears the flag for its
		// locale-dependent extras.
		model.setIsServer(true);
		return model;
	}
	
	public static ArrayList<HomePageModel> getDefaultModels(Context context){

		// Restarts numbering so that repeated calls produce the same sort orders.
		mSortOrder = 0;
		
		ArrayList<HomePageModel> result = new ArrayList<>();
		
		result.add(createModel(context, "Google", "https://www.google.com", R.drawable.home_page00, false));
		
		result.add(createModel(context, "Youtube", "https://www.youtube.com", R.drawable.home_page_youtube, false));
		
		result.add(createModel(context, "Twitter", "https://twitter.com", R.drawable.home_page_twitter, false));
		
		result.add(createModel(context, "Вконтакте", "http://vk.com", R.drawable.home_page_vk, false));
		
		result.add(createModel(context, "Яндекс", "http://www.yandex.ru/?clid=YANDEX_CLID", R.drawable.home_page04, false));
		
		result.add(createModel(context, "Facebook", "http://facebook.com", R.drawable.home_page05, false));
		
		result.add(createModel(context, "last.fm", "http://www.last.fm", R.drawable.home_page06, false));
		
		result.add(createModel(context, "ask.fm", "http://www.ask.fm", R.drawable.home_page07, false));
		
		// Extra tiles go on page 1 only under a Russian locale.
		if (Utils.isRussianLocale()){
			int startExtraIndex = result.size();

			result.add(createModel(context, "Kate Clapp", "https://www.instagram.com/kateclapp/", R.drawable.home_page_instagram, false, 1));
			result.add(createModel(context, "Елена Шейдлина", "https://www.instagram.com/sheidlina", R.drawable.home_page_instagram, false, 1));
			result.add(createModel(context, "НАСТЯ ИВЛЕЕВА", "https://www.instagram.com/_agentgirl_", R.drawable.home_page_instagram, false, 1));
			result.add(createModel(context, "boredoneguy", "https://www.instagram.com/boredoneguy", R.drawable.home_page_instagram, false, 1));
			result.add(createModel(context, "Murad Osmann", "https://www.instagram.com/muradosmann", R.drawable.home_page_instagram, false, 1));
			result.add(createModel(context, "Maria Way ", "https://www.instagram.com/maria__way ", R.drawable.home_page_instagram, false, 1));

			result.add(createModel(context, "meduzaproject", "https://twitter.com/meduzaproject", R.drawable.home_page_twitter, false, 1));

			result.add(createModel(context, "БАСТА", "https://www.periscope.tv/bastaakanoggano", R.drawable.home_page_periscope, false, 1));
			result.add(createModel(context, "National Geographic", "https://www.periscope.tv/natgeo", R.drawable.home_page_periscope, false, 1));
			result.add(createModel(context, "Schwarzenegger", "https://www.periscope.tv/schwarzenegger", R.drawable.home_page_periscope, false, 1));

			result.add(createModel(context, "Enjoykin", "https://www.youtube.com/user/Enjoykin", R.drawable.home_page_youtube, false, 1));
			result.add(createModel(context, "Sasha Spilberg", "https://www.youtube.com/user/SaySasha", R.drawable.home_page_youtube, false, 1));

			result.add(createModel(context, "Павел Дуров", "https://vk.com/durov", R.drawable.home_page_vk, false, 1));
			result.add(createModel(context, "Иван Рудской", "https://vk.com/ee_one", R.drawable.home_page_vk, false, 1));

			// Clears isServer only for the entries added after startExtraIndex, so the comparator
			// places them ahead of server tiles that tie on page and handle order.
			for (int i = result.size() - 1; i >= startExtraIndex; i--) {
				result.get(i).setIsServer(false);
			}
		}
		
		return result;
	}
	
	public static void addTorrentSearchModel(Context context, ArrayList<HomePageModel> models){
		for (HomePageModel model : models) {
			// An existing tile with the same URL stops the method, so repeated init runs never add
			// a second search tile.
			if (Utils.isStringsEquals(model.getUrl(), "brimevo://torrent_search")){
				return;
			}
		}
		// createModel still consumes a value from mSortOrder, but the next lines overwrite that
		// sort order.
		HomePageModel model = createModel(context, context.getString(R.string.home_page_search) , "brimevo://torrent_search", R.drawable.home_page_search, true);
		// Placed at the front of the caller's list, and given Integer.MAX_VALUE so the descending
		// sort-order step ranks it first among tiles that tie on everything else.
		models.add(0, model);
		model.setSortOrder(Integer.MAX_VALUE);
		model.setServerOrder(0);
		model.setHandleOrder(0);
		// Written to the database at once, unlike the caller's list, which is only changed in
		// memory.
		Model.updateOrInsertModelInDb(model, context);
	}
	
	public static void addSerialsSearchModel(Context context, ArrayList<HomePageModel> models){

	}
	
	public static void init(Context context){
		if (isInit) return;
		isInit = true;
		
        ArrayList<HomePageModel> models;
        // Defaults are written only when the table holds no rows, so the tiles a user has edited
        // are never reseeded.
        if (Model.getModelsCount(context, HomePageModel.class) == 0){
        	models = getDefaultModels(context);
        	for (HomePageModel model: models){
                Model.updateOrInsertModelInDb(model, context);
            }
        } else {
        	models = Model.getAllModelsFromDB(context, HomePageModel.class);
        }
        // Runs on both branches, so databases that existed before the search tile was introduced
        // also receive it.
        addTorrentSearchModel(context, models);
		addSerialsSearchModel(context, models);
		HomePageModelUtils.getPageModels(context);
	}

	public static int getCurrentSortOrder(Context context){
		// Persistent counter that starts at 1; each call returns the current value and stores the
		// next, so the first call returns 1 and the second returns 2. apply writes asynchronously.
		SharedPreferences pref = context.getSharedPreferences("HomePageModel", Context.MODE_PRIVATE);
        int currentSortOrder = pref.getInt("currentSortOrder",1);
        pref.edit().putInt("currentSortOrder", currentSortOrder + 1).apply();
        return currentSortOrder;
	}
	
	public static Comparator<HomePageModel> createComparator(){
		return new Comparator<HomePageModel>() {

			@Override
			public int compare(HomePageModel lhs, HomePageModel rhs) {
				// Order of keys: page index, then handle order, then the server flag, then sort
				// order. Two server tiles are compared by server order. In a mixed pair the
				// non-server tile comes first: lhs non-server against rhs server returns -1.
				int compare = Utils.compareInt(lhs.getPageIndex(), rhs.getPageIndex());
				if (compare != 0) return compare;
				compare = Utils.compareInt(lhs.getHandleOrder(), rhs.getHandleOrder());
				if (compare != 0) return compare;
				
				if (lhs.isServer() && rhs.isServer()){
					compare = Utils.compareInt(lhs.getServerOrder(), rhs.getServerOrder());
					if (compare != 0) return compare;
				} else {					
					if (lhs.isServer() && !rhs.isServer()) return 1;
					if (!lhs.isServer() && rhs.isServer()) return -1;
				}
				
				// The arguments are swapped to sort in descending order, so sortOrder 0 comes
				// before -1.
				compare = Utils.compareInt(rhs.getSortOrder(), lhs.getSortOrder());
				return compare;
			}
		};
	}
}
