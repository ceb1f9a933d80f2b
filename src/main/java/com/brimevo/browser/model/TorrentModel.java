/*
 * Describes a saved torrent record stored in the table "torrent_table" and keeps a lazily loaded,
 * shared list of every such record. Each accessor reads or writes one slot of the inherited values
 * array, and the slot index matches the position of its column in holders. getAllModels fills the
 * cached list on first use. change() clears it, and the delete helpers call change() whenever rows
 * were removed, so the next read reloads from the database. All cache access is serialized on
 * mSyncObject.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class TorrentModel extends Model
{
    /**
     * Cached result of getAllModelsFromDB; null means "not loaded yet". Every caller gets this
     * same list object until change() resets it.
     */
    private static ArrayList<TorrentModel> mAllModels = null;
    private static final Object mSyncObject = new Object();

    /**
     * The order here fixes the values indices used by the accessors: 0 _id, 1 save_path, 2 title,
     * 3 size, 4 hash.
     */
    public static final Model.ModelField[] holders = {
            new ModelField("_id", Types.INT),
            new ModelField("save_path", Types.STRING),
            new ModelField("title", Types.STRING, true),
            new ModelField("size", Types.LONG),
            new ModelField("hash", Types.STRING, true),
    };

    public TorrentModel(MediaGetTorrentContainer mediaGetTorrent)
    {
        setSavePath(mediaGetTorrent.SavePath);
        // Magnet links take their title from Name, and other torrents take it from ContentName.
        setTitle(mediaGetTorrent.isMagnetLink
                ? mediaGetTorrent.Name
                : mediaGetTorrent.ContentName);

        setSize(mediaGetTorrent.ActualTotalSize);
        // The hash column is filled from the container's magnetLink field, so deleteTorrentByHash
        // matches against that string.
        setHash(mediaGetTorrent.magnetLink);
    }

    public TorrentModel() {}

    public TorrentModel(Parcel in)
    {
        super(in);
    }

    @Override
    public String getTable()
    {
        return "torrent_table";
    }

    @Override
    public ModelField[] getFields()
    {
        return holders;
    }

    ///////////////////////////////////////////////////////////////////
    //                       Getters & Setters                       //
    ///////////////////////////////////////////////////////////////////
    public String getSavePath()
    {
        return (String) values[1];
    }

    public void setSavePath(String savePath)
    {
        values[1] = savePath;
    }

    public String getTitle()
    {
        return (String) values[2];
    }

    public void setTitle(String title)
    {
        values[2] = title;
    }

    public long getSize()
    {
        // Read through Utils.obj2long because the slot is typed Object.
        return Utils.obj2long(values[3]);
    }

    public void setSize(long size)
    {
        values[3] = size;
    }

    public String getHash()
    {
        return (String) values[4];
    }

    public void setHash(String hash)
    {
        values[4] = hash;
    }

    ///////////////////////////////////////////////////////////////////
    //                           Utils                               //
    ///////////////////////////////////////////////////////////////////
    public static ArrayList<TorrentModel> getAllModels(Context context)
    {
        // The check and the load run under one lock, so concurrent first calls load the list only
        // once.
        synchronized(mSyncObject)
        {
            if (mAllModels == null)
                mAllModels = getAllModelsFromDB(context, TorrentModel.class);
            return mAllModels;
        }
    }

    public static void change()
    {
        synchronized(mSyncObject)
        {
            // Only drops the cache; the list is rebuilt on the next getAllModels call.
            mAllModels = null;
        }
    }

    public static boolean deleteTorrentByHash(Context context, String hash)
    {
        // Becomes true only if at least one row matched, and the cache is invalidated only in that
        // case.
        boolean result = deleteModelsByQuery(context, TorrentModel.class, "hash=?", new String[] { hash }) > 0;
        if (result)
            change();
        return result;
    }

    public static boolean deleteTorrentByTitle(Context context, String title)
    {
        boolean result = deleteModelsByQuery(context, TorrentModel.class, "title=?", new String[] { title }) > 0;
        if (result)
            change();
        return result;
    }

    ///////////////////////////////////////////////////////////////////
    //                          Tools                                //
    ///////////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<TorrentModel> CREATOR = new Parcelable.Creator<TorrentModel>()
    {
        @Override
        public TorrentModel createFromParcel(Parcel in)
        {
            return new TorrentModel(in);
        }

        @Override
        public TorrentModel[] newArray(int size)
        {
            return new TorrentModel[size];
        }
    };
}
