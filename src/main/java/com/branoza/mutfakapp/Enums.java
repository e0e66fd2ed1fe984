/*
 * Static helpers used across the app: closing a result set together with its statement and
 * connection, formatting a number, a count of seconds and a timestamp string, and checking whether
 * a network is connected. masaSaniye is a static list shared by every caller.
 */
package com.branoza.mutfakapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Enums {
   public static ArrayList<MasaSaniye> masaSaniye = new ArrayList<>();

    /**
     * Closes the statement, then the result set, then the connection taken from the statement;
     * this is how the connections opened by Datalayer.getResulset are released. Errors are printed
     * and swallowed.
     */
    public static void resultsetKapat(ResultSet resultset)
    {
        if (resultset != null) {
            try {
                Statement statement = resultset.getStatement();
                Connection baglanti = statement != null ? statement.getConnection() : null;
                if (statement != null) {
                    statement.close();
                }
                resultset.close();
                if (baglanti != null) baglanti.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The try sits inside the loop, so a failure closing one result set does not stop the others.
     * Java picks the single-argument overload when exactly one ResultSet is passed.
     */
    public static void resultsetKapat(ResultSet... resultsets)
    {
        for (ResultSet resultset : resultsets) {
            try {
                if (resultset != null) {
                    Statement statement = resultset.getStatement();
                    Connection baglanti = statement != null ? statement.getConnection() : null;
                    if (statement != null) {
                        statement.close();
                    }
                    resultset.close();
                    if (baglanti != null) baglanti.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Rounds half-up to exactly one decimal with English separators: 1234.56 gives "1,234.6" and
    * 0.05 gives "0.1". If format throws, "0.0" is returned.
    */
   public static  String Formatla(BigDecimal sayi){
        String sayi1="0.0";
       NumberFormat formatter = DecimalFormat.getInstance(Locale.ENGLISH);
       formatter.setRoundingMode(RoundingMode.HALF_UP);
       formatter.setMinimumFractionDigits(1);
       formatter.setMaximumFractionDigits(1);

       try {
           sayi1=  formatter.format(sayi);

       }catch (Exception ignored){

       }
       return sayi1;
   }


   /**
    * Pads both parts to two digits, and minutes are not capped at 60: 125 gives "02:05", while
    * 3725 gives "62:05".
    */
   public static String saatFormatla (long toplamSaniye) {

        long minutes, seconds;
        minutes = toplamSaniye /60;
        seconds = toplamSaniye % 60;
        String dakika =String.valueOf(minutes);
        String saniye =String.valueOf(seconds);
        if (dakika.length()==1) dakika="0"+dakika;
        if (saniye.length()==1) saniye="0"+saniye;
        return  dakika+":"+saniye;
    }

    /**
     * Reads fixed character positions, so the input must be at least 16 characters long or
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String tarihDuzeltSaatli(String tarih){ //yyyy-MM-dd HH:mm formatından dd.MM.yyyy / HH:mm formatına çevirir
        String saat,gun,ay,yil;
        gun=tarih.substring(8,10);
        ay=tarih.substring(5,7);
        yil=tarih.substring(0,4);
        saat=tarih.substring(11,16);
        return gun+"."+ay+"."+yil+" / "+saat;
    }

    public static  String gununTarihiSaatli(){

        Calendar c = Calendar.getInstance();
        // With "yyy" the year is still printed in full, and H is not padded, so hour 9 prints as
        // "9:05:00".
        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd H:mm:ss");
        return  df.format(c.getTime());
}

    public static boolean internetBaglantisiVarmi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Returns true only when an active network exists and reports itself connected, and false
        // when no ConnectivityManager is available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
