/*
 * Maps one bookmark folder to a row of the folder table, with its parent folder id, title and sort
 * order, and keeps extra in-memory state for list selection and sync. Folders form a tree through
 * the parent column, and parent 0 marks a top-level folder. The static helpers walk that tree by
 * loading rows by id or by parent, to measure depth or to delete a folder together with everything
 * below it. For upload, createTree first loads each folder's child folders and bookmarks into the
 * two child lists, and syncTree then commits the folders top-down, giving each child the id the
 * server returned for its parent.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.os.Parcel;

import com.brimevo.browser.R;
import com.brimevo.sync.SyncDataContract;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

import beltedor.BookmarkSpecifics;
import beltedor.EntitySpecifics;
import beltedor.SyncEntity;

public class FavoriteGroupModel extends Model{
    private static final String TABLE = "favorite_group_table";
    public static final int MAX_LEVEL = 5;

    /**
     * The order of these fields fixes the indexes used by the accessors below: 0 is the id, 1 the
     * parent, 2 the title and 3 the sort order.
     */
    public final static ModelField[] holders = new ModelField[]{
            new ModelField("_id", Types.INT),
            new ModelField("parent", Types.INT),
            new ModelField("title", Types.STRING),
            new ModelField("sortorder", Types.INT),
    };

    //Used For Sync
    public ArrayList<FavoriteGroupModel> childrenGroups = null;
    /**
     * Both child lists stay null until createTree fills them, and syncTree skips a null list, so a
     * folder synced without createTree uploads only itself.
     */
    public ArrayList<FavoriteModel> childrenFavorites = null;
    public String syncParentServerId;


    /**
     * Selection state and tag are plain fields outside holders, so they are not among the columns
     * getFields reports.
     */
    private boolean mIsChecked;
    private Object mTag;

    @Override
    public String getTable() {
        return TABLE;
    }

    public FavoriteGroupModel() {}

    public FavoriteGroupModel(Parcel in) {
        super(in);
    }

    /**
     * Builds a local folder from a sync entity. It throws for the root tag compared first and for
     * deleted entities, so the caller must catch the exception and skip that entity.
     */
    public FavoriteGroupModel(Context context, SyncEntity syncEntity) throws Exception {
        if (Utils.isStringsEquals(syncEntity.serverDefinedUniqueTag, "google_chrome_bookmarks") ||
                syncEntity.deleted) {
            throw new Exception("No Need To Create");
        } else {
            // Integer.decode also accepts hex and octal forms, so "0x1F" becomes 31 and "010"
            // becomes 8; a non-numeric id throws NumberFormatException out of the constructor.
            setId(Integer.decode(syncEntity.idString));
            setParent(Integer.decode(syncEntity.parentIdString));

            // The title comes from the first source that applies: a non-empty bookmark title, then
            // a localized name for one of the three known tags, then the entity's own name.
            if (syncEntity.specifics != null && syncEntity.specifics.bookmark != null && !Utils.isStringEmpty(syncEntity.specifics.bookmark.title)) {
                setTitle(syncEntity.specifics.bookmark.title);
            } else if (Utils.isStringsEquals(syncEntity.serverDefinedUniqueTag, "synced_bookmarks")) {
                setTitle(context.getString(R.string.favorite_root_group));
            } else if (Utils.isStringsEquals(syncEntity.serverDefinedUniqueTag, "bookmark_bar")) {
                setTitle(context.getString(R.string.favorite_bookmark_bar));
            } else if (Utils.isStringsEquals(syncEntity.serverDefinedUniqueTag, "other_bookmarks")) {
                setTitle(context.getString(R.string.favorite_other_bookmarks));
            } else {
                setTitle(syncEntity.name);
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
        // A null title is stored as an empty string, so getTitle returns null only when no title
        // was ever set.
        if(title == null) {
            title = "";
        }
        values[2] = title;
    }

    public int getSortorder() {
        return getIntField(3);
    }

    public void setSortorder(int sortorder) {
        values[3] = sortorder;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    /**
     * Counts ancestors by following parent ids until it reaches 0 or a missing row. For example,
     * "Информатика3" under "Информатика2" under "Учеба" gives 2: one step to reach "Информатика2",
     * a second to reach "Учеба", and then it stops at parent 0. An unknown id gives 0.
     */
    public static int getModelLevel(Context context, int idModel) {
        int count = 0;
        FavoriteGroupModel model = getModelById(context, FavoriteGroupModel.class, Integer.toString(idModel));

        while(model != null && model.getParent() > 0) {
            model = getModelById(context, FavoriteGroupModel.class, Integer.toString(model.getParent()));
            count++;
        }
        return count;
    }

    public static int getParentId(Context context, int idModel) {
        FavoriteGroupModel model = getModelById(context, FavoriteGroupModel.class, Integer.toString(idModel));
        // Returns 0 for a missing row, the same value used for top-level folders.
        return model == null ? 0 : model.getParent();
    }

    /**
     * Depth-first delete: child folders are removed first by recursion, then the bookmarks
     * directly inside this folder, and the folder row last. This way no remaining row points at a
     * parent that is already gone.
     */
    public static void delete(Context context, FavoriteGroupModel model) {
        ArrayList<FavoriteGroupModel> childsGroups = getModelsByQuery(context, FavoriteGroupModel.class, "parent=?", new String[]{Integer.toString(model.getId())});
        for (FavoriteGroupModel childsGroup : childsGroups) {
            delete(context, childsGroup);
        }
        ArrayList<FavoriteModel> childsFavorite = getModelsByQuery(context, FavoriteModel.class, "parent=?", new String[]{Integer.toString(model.getId())});
        for (FavoriteModel childFavorite : childsFavorite) {
            Model.deleteModel(context, childFavorite);
        }
        Model.deleteModel(context, model);
    }
//=============================================================================================
// DEBUG
//=============================================================================================

    private static int debugCreateModel(Context context, String title, int parent) {
        return debugCreateModel(context, title, parent, 0);
    }

    /**
     * Returns the id of the stored row, so the caller can use it as the parent of the next folders
     * it creates.
     */
    private static int debugCreateModel(Context context, String title, int parent, int sortorder) {
        FavoriteGroupModel model = new FavoriteGroupModel();
        model.setTitle(title);
        model.setParent(parent);
        model.setSortorder(sortorder);
        updateOrInsertModelInDb(model, context);
        return model.getId();
    }

    public static void debugCreateModels(Context context) {
        // Sets the isBookmarksSynced flag in the SYNC preferences to false before the sample
        // folders are written.
        context.getSharedPreferences("SYNC", 0).edit().putBoolean("isBookmarksSynced", false).apply();

        int idArticles = debugCreateModel(context, "Статьи", 0);
        debugCreateModel(context, "Статьи1", idArticles);
        debugCreateModel(context, "Статьи2", idArticles);

        debugCreateModel(context, "Развлечения", 0);

        int idUcheba = debugCreateModel(context, "Учеба", 0);
        debugCreateModel(context, "Информатика", idUcheba);
        // The inner call runs first and creates "Информатика2" under "Учеба". idInformatika3 is
        // the id of "Информатика3" below it, so its children sit at level 3.
        int idInformatika3 = debugCreateModel(context, "Информатика3", debugCreateModel(context, "Информатика2", idUcheba));
        debugCreateModel(context, "Информатика5", idUcheba);

        debugCreateModel(context, "Доставка еды", 0);

        debugCreateModel(context, "subИнформатика", idInformatika3);
        debugCreateModel(context, "subИнформатика2", idInformatika3);
        debugCreateModel(context, "subИнформатика3", idInformatika3, 1);
        debugCreateModel(context, "subИнформатика4", idInformatika3);
        debugCreateModel(context, "subИнформатика5", idInformatika3);
        debugCreateModel(context, "subИнформатика6", idInformatika3);
        debugCreateModel(context, "subИнформатика7", idInformatika3);
        debugCreateModel(context, "subИнформатика8", idInformatika3);
        debugCreateModel(context, "subИнформатика9", idInformatika3);
        debugCreateModel(context, "subИнформатика10", idInformatika3);
        debugCreateModel(context, "subИнформатика11", idInformatika3);
        debugCreateModel(context, "subИнформатика12", idInformatika3);
        debugCreateModel(context, "subИнформатика13", idInformatika3);
        debugCreateModel(context, "subИнформатика14", idInformatika3);
        debugCreateModel(context, "subИнформатика15", idInformatika3);
        debugCreateModel(context, "subИнформатика16", idInformatika3);
        debugCreateModel(context, "subИнформатика17", idInformatika3);
        debugCreateModel(context, "subИнформатика18", idInformatika3);
        debugCreateModel(context, "subИнформатика19", idInformatika3);
    }

//=============================================================================================
// BRIMEVO SYNC LIB COPY
//=============================================================================================

    public void createTree(Context context){
        // Loads the direct child folders and bookmarks by parent id and then recurses into each
        // child folder, so the whole subtree is held in memory before syncTree runs.
        this.childrenGroups = getModelsByQuery(context, FavoriteGroupModel.class, "parent=?", new String[]{Integer.toString(getId())});
        this.childrenFavorites = getModelsByQuery(context, FavoriteModel.class, "parent=?", new String[]{Integer.toString(getId())});
        for (FavoriteGroupModel fgm : this.childrenGroups) {
            fgm.createTree(context);
        }
    }

    /**
     * Commits this folder as a single folder entity under its current parent. It then reads the
     * server id that the commit wrote back into data.idString, and the children need this id as
     * their parent before they can be synced.
     */
    public void syncTree(Context context){
        //Act on data
        ArrayList<SyncEntity> dataList = new ArrayList<>(1);
        SyncEntity data = new SyncEntity();
        data.folder = true;
        data.parentIdString = Integer.toString(getParent());

        data.specifics = new EntitySpecifics();
        BookmarkSpecifics bkm = new BookmarkSpecifics();
        data.specifics.bookmark = bkm;

        bkm.title = getTitle();
        dataList.add(data);

        //Commit
        SyncDataContract.blockingCommitBookmarks(context, dataList, Integer.toString(getParent()));

        //Get server id
        int thisParentId = Integer.decode(data.idString);

        //Iterate over child folders
        if (this.childrenGroups != null) {
            // setParent changes only the in-memory children here; nothing in this method saves the
            // new parent to the local table.
            for (FavoriteGroupModel fgm : this.childrenGroups) {
                fgm.setParent(thisParentId);
                fgm.syncTree(context);
            }
        }

        //Iterate over child favorites
        if (this.childrenFavorites != null) {
            for (FavoriteModel fm : this.childrenFavorites) {
                fm.setParent(thisParentId);
                fm.syncTree(context);
            }
        }
    }
}
