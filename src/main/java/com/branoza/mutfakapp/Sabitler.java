/*
 * Keeps app-wide settings in static fields. conString fills the four connection fields from the
 * first row of the local AYARLAR table and builds a jTDS SQL Server URL from them.
 */
package com.branoza.mutfakapp;

import android.content.Context;
import android.database.Cursor;

import pekerteknoloji.com.psqlite.Psqlite;

public class Sabitler {

    public static String SERVER, DBNAME, USERNAME, PASSWORD;
    public static String MUTFAK = "Genel Mutfak ";
    public static String YAZICI = "1";
    public static boolean ilkKurulum;
    public static boolean baglantiVar = true;

    public String conString (Context context){
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        Cursor cursor = psqlite.dtb.rawQuery("SELECT SERVER_ADRESI,DATABASE,USERNAME,PASSWORD FROM AYARLAR", null);

        // With no rows in AYARLAR the four static fields keep their earlier values, which are null
        // until first set, and null appears in the URL as "null".
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            SERVER = cursor.getString(cursor.getColumnIndex("SERVER_ADRESI"));
            DBNAME = cursor.getString(cursor.getColumnIndex("DATABASE"));
            USERNAME = cursor.getString(cursor.getColumnIndex("USERNAME"));
            PASSWORD = cursor.getString(cursor.getColumnIndex("PASSWORD"));
        }
        cursor.close();
        psqlite.disconnect();

        return "jdbc:jtds:sqlserver://" + SERVER +
                ";databaseName=" + DBNAME + ";user=" + USERNAME + ";password=" + PASSWORD;
    }



}
