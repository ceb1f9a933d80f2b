/*
 * Maps one bookmark to a row of the bookmark table, holding its parent folder id, title, sort
 * order, URL and favicon bitmap. Besides the row mapping, it can look up whether a URL is
 * bookmarked and build a bookmark from a sync entity. It also moves all local folders and
 * bookmarks to the sync account: it finds a server folder to hold them, commits the local tree
 * top-down and then clears both local tables. Each bookmark is uploaded with its own blocking
 * commit under its current parent id.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import com.brimevo.browser.BrimevoSyncLib;
import com.brimevo.sync.AccountGeneral;
import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import beltedor.BookmarkSpecifics;
import beltedor.EntitySpecifics;
import beltedor.SyncEntity;

public class FavoriteModel extends Model{
    private static final String TABLE = "favorite_table";

    /**
     * The favicon is stored as a blob at index 5 and is read and written as a Bitmap through the
     * base class helpers. Indexes 0 to 3 follow the same order as the folder table.
     */
    public final static ModelField[] holders = new ModelField[]{
            new ModelField("_id", Types.INT),
            new ModelField("parent", Types.INT),
            new ModelField("title", Types.STRING),
            new ModelField("sortorder", Types.INT),
            new ModelField("url", Types.STRING),
            new ModelField("favorite", Types.BLOB),
    };

    //Used For Sync
    public String syncParentServerId;

    @Override
    public String getTable() {
        return TABLE;
    }

    public FavoriteModel() {}

    public FavoriteModel(Parcel in) {
        super(in);
    }

    /**
     * Throws for deleted entities so the caller can skip them. The ids go through Integer.decode,
     * so a non-numeric id throws NumberFormatException.
     */
    public FavoriteModel(SyncEntity syncEntity) throws Exception{
        if (syncEntity.deleted) {
            throw new Exception("No Need To Create");
        } else {
            setId(Integer.decode(syncEntity.idString));
            setParent(Integer.decode(syncEntity.parentIdString));

            BookmarkSpecifics bkm = syncEntity.specifics.bookmark;

            setTitle(bkm.title);
            setUrl(bkm.url);

            // A favicon that cannot be decoded leaves the field unset. The failure is only logged,
            // and this covers a null favicon array, whose length access throws inside the try, as
            // well as running out of memory while decoding.
            try{
                setFavorite(BitmapFactory.decodeByteArray(bkm.favicon, 0, bkm.favicon.length));
            } catch(Exception e) {
                Utils.printStackTrace(e);
            } catch(OutOfMemoryError e) {
                Utils.printStackTrace(e);
            }
        }
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public int getParent() {
        return getIntField(1);
    }

    public void setParent(int parent) {
        values[1] = parent;
    }

    public String getTitle() {
        return ((String)values[2]);
    }

    public void setTitle(String title) {
        // Unlike the folder model, a null title is stored as is.
        values[2] = title;
    }

    public int getSortorder() {
        return getIntField(3);
    }

    public void setSortorder(int sortorder) {
        values[3] = sortorder;
    }

    public String getUrl() {
        return ((String)values[4]);
    }

    public void setUrl(String url) {
        values[4] = url;
    }

    public Bitmap getFavorite() {
        return getBitmapField(5);
    }

    public void setFavorite(Bitmap favorite) {
        setBitmapField(5, favorite);
    }

    /**
     * Does an exact, case-sensitive match on the url column, and any matching row counts. A null
     * URL returns false without a query.
     */
    public static boolean isFavorite(Context context, String url) {
        if(url == null) {
            return false;
        }
        return getModelsByQuery(context, FavoriteModel.class, "url=?", new String[]{url}).size() > 0;
    }

    /**
     * Compares the raw favicon bytes. Two nulls are equal, one null against an array is not, and a
     * value that is not a byte array makes the cast throw, which gives false.
     */
    private boolean equalsFavorite(FavoriteModel model) {
        if(values[5] == null && model.values[5] == null) {
            return true;
        }
        try {
            return Arrays.equals((byte[])values[5],  (byte[])model.values[5]);
        } catch (Exception e) {
            return false;
        }
    }

//=============================================================================================
// DEBUG
//=============================================================================================

    public static void debugCreateModels(Context context) {
        // Both tables are cleared before the folders are created, so the bookmarks added below go
        // only into the new sample folders.
        deleteAllModelsFromDB(context, FavoriteModel.class);
        deleteAllModelsFromDB(context, FavoriteGroupModel.class);

        FavoriteGroupModel.debugCreateModels(context);

        ArrayList<Model> models = new ArrayList<>();
        for(FavoriteGroupModel folder : getAllModelsFromDB(context, FavoriteGroupModel.class)) {
            // Adds four bookmarks to every folder: the first has a fixed URL and title, and the
            // other three get a UUID suffix so that no two rows share a URL. All rows are written
            // in one batch at the end.
            for(int i = 0; i < 4; i++) {
                FavoriteModel favorite = new FavoriteModel();
                if(i==0) {
                    favorite.setUrl("http:\\lenta.ru");
                    favorite.setTitle("LENTA");
                } else {
                    favorite.setUrl("url-" + folder.getTitle() + com.calvotor.common_lib.utils.Utils.createUUID());
                    favorite.setTitle("title-" + folder.getTitle() + com.calvotor.common_lib.utils.Utils.createUUID());
                }
                favorite.setParent(folder.getId());
                models.add(favorite);
            }
        }
        updateOrInsertModelsInDb(models, context);
    }

//=============================================================================================
// BRIMEVO SYNC LIB COPY
//=============================================================================================

    public static void copy2BrimevoSyncLib(Context context) {
        //Проверяем что у юзера завелся аккаунт синхронизации
        //Проверяем что у него есть данные для миграции
        if (AccountGeneral.isAccountExistAndReady(context) && (Model.getModelsCount(context, FavoriteModel.class) > 0 || Model.getModelsCount(context, FavoriteGroupModel.class) > 0)) {

            //Получаем все папки рутовые
            ArrayList<FavoriteGroupModel> rootGroups = Model.getModelsByQuery(context, FavoriteGroupModel.class, "parent=?", new String[]{"0"});

            //Получаем Server Id, в который мы пихаем данные
            int rootMobileParent = getMobileRootParentId(context);

            //Стекаем всю папку
            for (FavoriteGroupModel fgm : rootGroups) {
                // Each top-level folder needs its subtree loaded before it is re-parented onto the
                // server folder and committed. syncTree only walks the child lists that createTree
                // filled in.
                if (fgm != null) {
                    fgm.createTree(context);
                    fgm.setParent(rootMobileParent);
                    fgm.syncTree(context);
                }
            }

            //Аналогично закидываем всё, что в корне
            ArrayList<FavoriteModel> rootFavorites = Model.getModelsByQuery(context, FavoriteModel.class, "parent=?", new String[]{"0"});
            // Bookmarks with parent 0 sit outside every folder, so they are committed separately,
            // straight under the same server folder.
            for (FavoriteModel fm : rootFavorites) {
                fm.setParent(rootMobileParent);
                fm.syncTree(context);
            }

            //Delete all local removed
            Model.deleteAllModelsFromDB(context, FavoriteModel.class);
            // Both local tables are emptied only after every commit call has returned, so the
            // local data is gone once it has been copied.
            Model.deleteAllModelsFromDB(context, FavoriteGroupModel.class);
        }
    }

    /**
     * Picks the server folder that will hold the local bookmarks. It first looks for a folder
     * tagged synced_bookmarks, then takes the first folder in list order, and returns 0 when the
     * list has no folders.
     */
    public static int getMobileRootParentId(Context context) {
        final ArrayList<SyncEntity> bookmarksList = BrimevoSyncLib.getFavoritesFolder(context);

        //Ищем синхронизированную папку
        for (SyncEntity bkm : bookmarksList) {
            if (bkm.folder && Utils.isStringsEquals(bkm.serverDefinedUniqueTag, "synced_bookmarks")) {
                return Integer.decode(bkm.idString);
            }
        }

        //Если не нашли ищем хоть какую-нибудь папку
        for (SyncEntity bkm : bookmarksList) {
            if (bkm.folder) {
                return Integer.decode(bkm.idString);
            }
        }

        //Не нашли говорим, что бы это рутовый
        return 0;
    }

    /**
     * Uses the same search as getMobileRootParentId, but the first pass looks for the root tag
     * instead.
     */
    public static int getRootParentId(Context context) {
        final ArrayList<SyncEntity> bookmarksList = BrimevoSyncLib.getFavoritesFolder(context);

        //Ищем корневую папку
        for (SyncEntity bkm : bookmarksList) {
            if (bkm.folder && Utils.isStringsEquals(bkm.serverDefinedUniqueTag, "google_chrome_bookmarks")) {
                return Integer.decode(bkm.idString);
            }
        }

        //Если не нашли ищем хоть какую-нибудь папку
        for (SyncEntity bkm : bookmarksList) {
            if (bkm.folder) {
                return Integer.decode(bkm.idString);
            }
        }

        //Не нашли говорим, что бы это рутовый
        return 0;
    }

    /**
     * Sends this bookmark as one non-folder entity under its current parent id, carrying the
     * title, the URL and, when a bitmap is set, the favicon bytes.
     */
    public void syncTree(Context context) {
        ArrayList<SyncEntity> dataList = new ArrayList<>(1);
        SyncEntity data = new SyncEntity();
        data.folder = false;
        data.parentIdString = Integer.toString(getParent());

        data.specifics = new EntitySpecifics();
        BookmarkSpecifics bkm = new BookmarkSpecifics();
        data.specifics.bookmark = bkm;

        bkm.title = getTitle();
        bkm.url = getUrl();

        final Bitmap fav = getFavorite();
        if (fav != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            fav.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bkm.favicon = stream.toByteArray();
        }

        dataList.add(data);

        //Commit
        SyncDataContract.blockingCommitBookmarks(context, dataList, Integer.toString(getParent()));
    }
}
