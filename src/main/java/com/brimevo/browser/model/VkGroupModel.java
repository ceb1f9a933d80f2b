/*
 * Maps one row of vk_group_table to a Model, with accessors indexed by the column order in
 * holders. It also builds an unsaved group from one item of a VK API response.
 */
package com.brimevo.browser.model;

import android.os.Parcel;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.Map;

public class VkGroupModel extends Model {
    private static final String TABLE = "vk_group_table";

    /**
     * Accessor indexes follow this order, so name is 1 and screen_name is 5.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.INT),
            new ModelField("name", Types.STRING),
            new ModelField("vk_id", Types.STRING),
            new ModelField("sortorder", Types.INT),
            new ModelField("photo", Types.STRING),
            new ModelField("screen_name", Types.STRING),
    };

    public VkGroupModel() {
    }

    public VkGroupModel(Parcel in) {
        super(in);
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    public String getName() {
        return (String) values[1];
    }

    public void setName(String name) {
        values[1] = name;
    }

    public String getVkId() {
        return (String) values[2];
    }

    public void setVkId(String vkId) {
        values[2] = vkId;
    }

    public int getSortorder() {
        return getIntField(3);
    }

    public void setSortorder(int sortorder) {
        values[3] = sortorder;
    }

    public String getPhoto() {
        return (String) values[4];
    }

    public void setPhoto(String photo) {
        values[4] = photo;
    }

    public String getScreenName() {
        return (String) values[5];
    }

    public void setScreenName(String screenName) {
        values[5] = screenName;
    }

    /// конструктор из json ответа от vk
    public VkGroupModel(Object item){
        // item must be a Map, and any other type throws ClassCastException. Each field is read by
        // key through Utils.map2string, so the response key "id" fills vk_id and "photo_50" fills
        // photo.
        Map map = (Map) item;
        setVkId(Utils.map2string(map, "id"));
        setName(Utils.map2string(map, "name"));
        setPhoto(Utils.map2string(map, "photo_50"));
        setScreenName(Utils.map2string(map, "screen_name"));
        // Every group built from a response gets the fixed sortorder 10000. This constructor never
        // sets _id.
        setSortorder(10000);
    }
}
