/*
 * Configures the shared database provider base through static fields set at class load: schema
 * version 1, the provider authority, the database file name, and the list of model classes it
 * manages.
 */
package com.brimevo.browser.model;

import com.calvotor.common_lib.database.CommonDbProvider;

import java.util.Arrays;

@SuppressWarnings("unused")
public class DbProvider extends CommonDbProvider {
    static {
        DATABASE_VERSION = 1;
        AUTHORITY = "com.brimevo.browser.model.DbProvider";
        DATABASE_NAME = "brimevo.db";
        //noinspection unchecked
        MODELS_CLASSES = Arrays.asList(new Class[]{
                SslErrorModel.class,
                HistoryModel.class,
                HomePageModel.class,
                RotatorModel.class,
                VkGroupModel.class,
                FavoriteModel.class,
                FavoriteGroupModel.class,
                KeyStoreModel.class,
                PopupBlockModel.class,
                MostVisitedModel.class,
                TorrentModel.class
        });
    }
}
