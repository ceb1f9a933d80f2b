/*
 * Holds one catalog item as a database Model row whose columns are addressed by position: holders
 * defines the column list, and every getter and setter reads or writes values at a fixed index. An
 * item is built from one of two XML layouts, from a JSON object of type "serial", or restored from
 * a Parcel through CREATOR. addData can later merge a screenshots list into the images column.
 * init clears the base class's IS_AUTOINCREMENT flag, leaving ids to setId.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brimevo.browser.utils.XmlUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppModel extends Model {
    private static final String TABLE = "AppModel";

    public AppModel() {}

    public AppModel(Parcel in) {
        super(in);
    }

    /**
     * Only appIndex 0 has a layout, and any other index throws RuntimeException. This layout reads
     * camelCase tags, runs the poster URL through Utils.normalizeUrl and sets tabIndex to -1.
     */
    public AppModel(Element source, int appIndex) {
        switch (appIndex) {
            case 0:
                setId(XmlUtils.element2int(source,"id"));
                setTitle(XmlUtils.element2string(source,"name"));
                setDesc(XmlUtils.element2string(source,"desc"));
                setPosterUrl(Utils.normalizeUrl(XmlUtils.element2string(source,"posterUrl")));
                setDirectUrl(XmlUtils.element2string(source,"torrentUrl"));
                setRating(XmlUtils.element2double(source,"gpRating"));
                setInstalls(XmlUtils.element2string(source,"downloads"));
                setSizeStr(XmlUtils.element2string(source,"size"));
                setTabIndex(-1);
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Reads the snake_case tag layout, and appId fills both id and serverId. Unlike the index-0
     * layout, it also reads a category and stores the poster URL without normalizing it.
     */
    public AppModel(Element source, String appId) {
        setId(appId);
        setServerId(appId);
        setTitle(XmlUtils.element2string(source,"title"));
        setDesc(XmlUtils.element2string(source,"description"));
        setCategory(XmlUtils.element2string(source,"category"));
        setPosterUrl(XmlUtils.element2string(source,"poster"));
        setDirectUrl(XmlUtils.element2string(source,"torrent_url"));
        setRating(XmlUtils.element2double(source,"gp_rating"));
        setInstalls(XmlUtils.element2string(source,"downloads"));
        setSizeStr(XmlUtils.element2string(source,"size"));
        setTabIndex(-1);
    }

    /**
     * Accepts only objects whose type is exactly "serial" and throws RuntimeException for any
     * other type.
     */
    public AppModel(JSONObject source, String appId) {
        String type = Utils.json2string(source,"type");
        if (Utils.isStringsEquals("serial", type)) {
            setId(appId);
            setServerId(appId);
            // Picks title_ru under a Russian locale and title_en under any other locale.
            setTitle(Utils.json2string(source,Utils.isRussianLocale() ? "title_ru":"title_en"));
            setToken(Utils.json2string(source,"token"));
            setSeasons(Utils.json2int(source,"seasons_count"));
            setEpisodes(Utils.json2int(source,"episodes_count"));
            // Joins two id fields from the JSON into one query string; for example, ids 42 and 7
            // give "…_id=42&translator_id=7".
            setInfoRequest("kinopoisk_id=" + Utils.json2string(source,"kinopoisk_id") + "&translator_id=" + Utils.json2string(source,"translator_id"));
            setTabIndex(-1);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Column order defines positions in values, and each accessor below hard-codes its index, so
     * reordering or inserting a column here requires the matching accessor indexes to change.
     * apkSize (8) is the int column that getSize reads, while sizeStr (11) holds the text size
     * that the constructors fill.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.STRING),//0
            new ModelField("title", Types.STRING),//1
            new ModelField("desc", Types.STRING),//2
            new ModelField("category", Types.STRING),//3
            new ModelField("posterUrl", Types.STRING),//4
            new ModelField("directUrl", Types.STRING),//5
            new ModelField("rating", Types.DOUBLE),//6
            new ModelField("installs", Types.STRING),//7
            new ModelField("apkSize", Types.INT),//8
            new ModelField("tabIndex", Types.INT, true),//9
            new ModelField("images", Types.STRING),//10
            new ModelField("sizeStr", Types.STRING),//11
            new ModelField("isGame", Types.BOOLEAN),//12
            new ModelField("serverId", Types.STRING),//13
            new ModelField("token", Types.STRING),//14
            new ModelField("seasons", Types.INT),//15
            new ModelField("episodes", Types.INT),//16
            new ModelField("info_request", Types.STRING),//17
    };

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>() {
        public AppModel createFromParcel(Parcel source) {
            return new AppModel(source);
        }

        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };

    @Override
    public void init() {
        super.init();
        IS_AUTOINCREMENT = false;
    }

    public String getIds() {
        return Utils.obj2string(values[0]);
    }

    public void setId(String id) {
        values[0] = id;
    }

    public String getTitle() {
        return Utils.obj2string(values[1]);
    }

    public void setTitle(String title) {
        values[1] = title;
    }

    public String getDesc() {
        return Utils.obj2string(values[2]);
    }

    public void setDesc(String desc) {
        values[2] = desc;
    }

    public String getCategory(){
        return Utils.obj2string(values[3]);
    }

    public void setCategory(String category) {
        values[3] = category;
    }

    public String getPosterUrl() {
        return Utils.obj2string(values[4]);
    }

    public void setPosterUrl(String posterUrl) {
        values[4] = posterUrl;
    }

    public String getDirectUrl() {
        return Utils.obj2string(values[5]);
    }

    public void setDirectUrl(String directUrl) {
        values[5] = directUrl;
    }

    public double getRating() {
        return Utils.obj2double(values[6]);
    }

    public void setRating(double rating) {
        values[6] = rating;
    }

    public String getInstalls() {
        return Utils.obj2string(values[7]);
    }

    public void setInstalls(String installs) {
        values[7] = installs;
    }

    public int getSize() {
        return Utils.obj2int(values[8]);
    }

    public void setSize(int size) {
        values[8] = size;
    }

    public int getTabIndex() {
        return Utils.obj2int(values[9]);
    }

    public void setTabIndex(int tabIndex) {
        values[9] = tabIndex;
    }

    /**
     * Parses the images column on every call; any parse failure yields a new empty array instead
     * of an exception.
     */
    public JSONArray getImages() {
        try {
            return new JSONArray(Utils.obj2string(values[10]));
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    public void setImages(String images) {
        values[10] = images;
    }

    public String getSizeStr() {
        return Utils.obj2string(values[11]);
    }

    public void setSizeStr(String size) {
        values[11] = size;
    }

    public boolean isGame() {
        return Utils.obj2bool(values[12]);
    }

    public void setIsGame(boolean isGame) {
        values[12] = isGame;
    }

    public String getServerId() {
        return Utils.obj2string(values[13]);
    }

    public void setServerId(String serverId) {
        values[13] = serverId;
    }

    public String getToken() {
        return Utils.obj2string(values[14]);
    }

    public void setToken(String token) {
        values[14] = token;
    }

    public int getSeasons() {
        return Utils.obj2int(values[15]);
    }

    public void setSeasons(int seasons) {
        values[15] = seasons;
    }

    public int getEpisodes() {
        return Utils.obj2int(values[16]);
    }

    public void setEpisodes(int episodes) {
        values[16] = episodes;
    }

    public String getInfoRequest() {
        return Utils.obj2string(values[17]);
    }

    public void setInfoRequest(String infoRequest) {
        values[17] = infoRequest;
    }

    /**
     * Returns the first image entry, or an empty string when the array has no entries.
     */
    public String getFirstImage() {
        JSONArray array = getImages();
        try {
            return array.getString(0);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats to one decimal in the device's default locale: a rating of 4.26 prints "4.3", or
     * "4,3" where the locale uses a decimal comma.
     */
    public String getRatingPrintable() {
        return String.format(Locale.getDefault(), "%.1f", getRating());
    }

    /**
     * context is unused; the text from sizeStr is returned unchanged.
     */
    public String getSizePrintable(Context context) {
        return getSizeStr();
    }

    /**
     * Scans the direct children for screenshots elements and replaces images with the text of the
     * first child node of each screenshot element inside. A later screenshots element overwrites
     * an earlier one.
     */
    public void addData(Element data) {
        for (int i = 0; i < data.getChildNodes().getLength(); i++) {
            // The try covers one top-level child. If any screenshot element has no child node, the
            // null item throws, setImages is skipped for that element, and the previous images
            // stay.
            try {
                Node node = data.getChildNodes().item(i);

                if (node instanceof Element) {
                    Element appInfo = (Element) node;
                    if (Utils.isStringsEquals(appInfo.getNodeName(), "screenshots")) {
                        JSONArray images = new JSONArray();
                        for (int j = 0; j < appInfo.getChildNodes().getLength(); j++) {
                            if (appInfo.getChildNodes().item(j) instanceof Element) {
                                Element screen = (Element) appInfo.getChildNodes().item(j);
                                if (Utils.isStringsEquals(screen.getNodeName(), "screenshot")) {
                                    images.put(screen.getChildNodes().item(0).getNodeValue());
                                }
                            }
                        }
                        setImages(images.toString());
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
