/*
 * Tests the settings screen against the app's local SQLite database, read and written through
 * PsqliteData and Table. The three static helpers are also used by MutfakTest: ilkAcilis runs the
 * first start and returns the settings screen that MainActivity opened, ayarlariAc does the second
 * half for a MainActivity the caller already holds, and tikla presses a button found by its label.
 */
package com.branoza.mutfakapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import pekerteknoloji.com.psqlite.PsqliteData;
import pekerteknoloji.com.psqlite.Table;

@RunWith(RobolectricTestRunner.class)
public class AyarlarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The first start, as a new user sees it: MainActivity makes AYARLAR and opens the settings. */
    static Ayarlar ilkAcilis() {
        return ayarlariAc(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The settings screen that the given first-start MainActivity opened for its result. */
    static Ayarlar ayarlariAc(MainActivity main) {
        // getNextStartedActivityForResult is null when MainActivity started nothing for a result,
        // so this line fails before the class check.
        Intent acilan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Ayarlar.class.getName(), acilan.getComponent().getClassName());
        // Built with the very intent MainActivity sent, so the settings screen sees what a real
        // start passes it.
        return Robolectric.buildActivity(Ayarlar.class, acilan).setup().get();
    }

    /** Taps the view that shows the given text, as a user taps a button that has no id. */
    static void tikla(Activity activity, int yazi) {
        ArrayList<View> bulunan = new ArrayList<>();
        // findViewsWithText matches case-insensitively on text that contains the label, and get(0)
        // takes the first hit in view-tree order, so a longer label holding the same words could
        // be hit first.
        activity.getWindow().getDecorView().findViewsWithText(bulunan, activity.getString(yazi), View.FIND_VIEWS_WITH_TEXT);
        bulunan.get(0).performClick();
    }

    @Test
    public void ilkAcilisAyarlarTablosunuKurarVeAyarlariAcar() {
        ilkAcilis();
        assertTrue(new Table(context).isTableCreated("AYARLAR"));
    }

    @Test
    public void ayarlarKayitliDegerleriGosterirOnizlemeyiBoyutlarVeFormuKaydeder() {
        // The first start creates AYARLAR; it is finished so that the insert below gives the one
        // row the next screen loads.
        ilkAcilis().finish();
        PsqliteData.execSQL(context, "INSERT INTO AYARLAR(SERVER_ADRESI,DATABASE,USERNAME,PASSWORD,MUTFAK_ADI,MUTFAK_KODU,"
                + "YAZDIR_BUTONU,MUTFAK_ADINI_GOSTER,SADECE_MUTFAGA_YAZDIRILANLARI_GETIR,SATIR_SAYISI,MASA_GENISLIK,"
                + "MASA_YUKSEKLIK,BOLUM_SIZE,MASA_SIZE,KALAN_SURE_YAZI_SIZE,KALAN_SURE_SIZE,GARSON_SIZE,URUN_SIZE,ALT_URUN_SIZE) "
                + "VALUES('sunucu:1433','POS','sa','gizli','Izgara','3,4',1,0,1,7,40,40,1,2,3,4,5,6,8)");
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();

        assertEquals("sunucu:1433", ((EditText) ayarlar.findViewById(R.id.serverNameT)).getText().toString());
        assertEquals("3,4", ((EditText) ayarlar.findViewById(R.id.yaziciT)).getText().toString());
        assertTrue(((CheckBox) ayarlar.findViewById(R.id.yazdirButonu)).isChecked());
        assertEquals(8, ((SeekBar) ayarlar.findViewById(R.id.skUrunNotlar)).getProgress());
        // MASA_GENISLIK 40 shows as 160 and, below, a seek value of 10 as 130: both pairs fit a
        // preview size of value plus 120.
        assertEquals(160, ayarlar.findViewById(R.id.anaLyt).getLayoutParams().width);
        ((SeekBar) ayarlar.findViewById(R.id.skMasaBoyut)).setProgress(10);
        assertEquals(130, ayarlar.findViewById(R.id.anaLyt).getLayoutParams().height);

        ((EditText) ayarlar.findViewById(R.id.satirSayisiT)).setText("");
        ((EditText) ayarlar.findViewById(R.id.mutfakAdiT)).setText("Tatlı");
        tikla(ayarlar, R.string.kaydet);

        assertTrue(ayarlar.isFinishing());
        assertEquals(5, PsqliteData.getint(context, "SELECT SATIR_SAYISI FROM AYARLAR"));
        assertEquals(10, PsqliteData.getint(context, "SELECT MASA_YUKSEKLIK FROM AYARLAR"));
        assertEquals(8, PsqliteData.getint(context, "SELECT ALT_URUN_SIZE FROM AYARLAR"));
        assertEquals("Tatlı", PsqliteData.getString(context, "SELECT MUTFAK_ADI FROM AYARLAR"));
        // Saving keeps AYARLAR at a single row rather than adding a second.
        assertEquals(1, PsqliteData.getint(context, "SELECT count(*) FROM AYARLAR"));
    }

    @Test
    public void agYokkenBaglantiTestiBaglantiYokDer() {
        Ayarlar ayarlar = ilkAcilis();
        // A null active network makes the connection check report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tikla(ayarlar, R.string.baglantiKontrol);
        assertEquals(context.getString(R.string.baglantiyok), ShadowToast.getTextOfLatestToast());
    }
}
