/*
 * Opens the bundled "mrbullet.db" asset database at version 1, and forces any upgrade to replace
 * the stored copy with the asset.
 */
package com.fendano.mrbullet;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class AssetsDBHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "mrbullet.db";
    private static final int DATABASE_VERSION = 1;

    public AssetsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.setForcedUpgrade();
    }

}
