package com.branoza.mutfakapp;

import android.content.Context;
import android.database.Cursor;

import pekerteknoloji.com.psqlite.Psqlite;

/**
 * Static connection settings shared by the whole app.
 */
public class Sabitler {

    public static String SERVER, DBNAME, USERNAME, PASSWORD;
    public static String MUTFAK = "Genel Mutfak ";
    public static String YAZICI = "1";
    public static boolean ilkKurulum;
    public static boolean baglantiVar = true;

    /**
     * Reads the first AYARLAR row into the static fields and builds a jTDS SQL Server URL. With no
     * row, the fields keep their earlier values, and null ones appear as "null" in the URL.
     */
    public String conString (Context context){
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        Cursor dtb = psqlite.dtb.rawQuery("SELECT SERVER_ADRESI,DATABASE,USERNAME,PASSWORD FROM AYARLAR", null);

        if (dtb.getCount() > 0) {
            dtb.moveToFirst();

            SERVER = dtb.getString(dtb.getColumnIndex("SERVER_ADRESI"));
            DBNAME = dtb.getString(dtb.getColumnIndex("DATABASE"));
            USERNAME = dtb.getString(dtb.getColumnIndex("USERNAME"));
            PASSWORD = dtb.getString(dtb.getColumnIndex("PASSWORD"));
        }
        dtb.close();
        psqlite.disconnect();

        return "jdbc:jtds:sqlserver://" + SERVER +
                ";databaseName=" + DBNAME + ";user=" + USERNAME + ";password=" + PASSWORD;
    }



}
