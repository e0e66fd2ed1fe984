/*
 * Runs the kitchen screen against a fresh SqlServerStandIn server per test, seeded in the @Before
 * method and closed in the @After one. Tests seed and check the server's tables directly through
 * sql and tek, which go through h2(), while the app reaches the same data over its own connection.
 * Most tests open the kitchen through mutfakKontrol, which saves the first-start form and then
 * builds a new MainActivity; ilkKurulumMutfagi instead keeps the first MainActivity and hands it
 * the settings result. Time moves only through bekle, which advances the main looper clock, and
 * masalar forces a layout so the grid creates its cards.
 */
package com.branoza.mutfakapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;

import pekerteknoloji.com.psqlite.PsqliteData;

import standin.SqlServerStandIn;

/** The jobs that reach the POS database, against the SQL Server stand-in with data each test inserts. */
@RunWith(RobolectricTestRunner.class)
public class MutfakTest {

    private SqlServerStandIn sunucu;

    @Before
    public void sunucuyuBaslat() throws Exception {
        sunucu = SqlServerStandIn.start(0, "POS");
        // In the seed, order 1000 ties Masa 1 to waiter 5 (Ali) and 1001 ties Masa 2 to waiter 6
        // (Veli); order 1002 is dated the day before. The third STOK column acts as minutes to
        // prepare: Köfte ordered 300 s ago with 15 minutes gives 900 − 300 = 600 s, that is 10:00.
        // Detail 1 gets Pilav through link 200 and the extras Acılı and Soğansız.
        sql("INSERT INTO CARI VALUES (5, 'Ali'), (6, 'Veli')",
                "INSERT INTO POS_MASA VALUES (1, 'Salon', NULL), (11, 'Masa 1', 1), (12, 'Masa 2', 1), (13, 'Masa 3', 1)",
                "INSERT INTO STOK VALUES (100, 'Köfte', 15), (101, 'Ayran', 0), (102, 'Pilav', 10)",
                "INSERT INTO STOK_BIRLIKTE_SATILANLAR VALUES (200, 102)",
                "INSERT INTO POS_GECICI VALUES (1000, 11, 5, GETDATE()), (1001, 12, 6, GETDATE()),"
                        + " (1002, 13, 6, DATEADD(DAY, -1, GETDATE()))",
                "INSERT INTO POS_GECICI_DETAY VALUES"
                        + " (1, 1000, 100, 2, 1, DATEADD(SECOND, -300, GETDATE()), 'K1', 0, 0, 3, NULL, NULL, 1),"
                        + " (2, 1000, 101, 1, 1, DATEADD(SECOND, -300, GETDATE()), 'A1', 0, 0, 4, NULL, NULL, 0),"
                        + " (3, 1001, 100, 1, 0.5, DATEADD(SECOND, -120, GETDATE()), 'K1', 0, 0, 3, NULL, NULL, 1),"
                        + " (4, 1002, 100, 1, 1, DATEADD(DAY, -1, GETDATE()), 'K1', 0, 0, 3, NULL, NULL, 1)",
                "INSERT INTO POS_GECICI_DETAY_URUN_EKLERI VALUES (1, 1, 'Acılı'), (2, 1, 'Soğansız')",
                "INSERT INTO POS_GECICI_DETAY_BIRLIKTE_SATILANLAR VALUES (1, 1, 200)");
    }

    @After
    public void sunucuyuDurdur() throws Exception {
        sunucu.close();
    }

    /**
     * Runs each statement in order on one connection and then closes it; a failing statement
     * throws and the rest are not run.
     */
    private void sql(String... komutlar) throws Exception {
        try (Connection baglanti = sunucu.h2(); Statement komut = baglanti.createStatement()) {
            for (String sql : komutlar) komut.execute(sql);
        }
    }

    private String tek(String sorgu) throws Exception {
        try (Connection baglanti = sunucu.h2(); ResultSet rs = baglanti.createStatement().executeQuery(sorgu)) {
            // First column of the first row as text, or null when the query gives no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The settings form as a new user fills it on the first start, with the stand-in's address. */
    private Ayarlar ayarlariDoldur(Ayarlar ayarlar) {
        ((EditText) ayarlar.findViewById(R.id.serverNameT)).setText("127.0.0.1:" + sunucu.port());
        ((EditText) ayarlar.findViewById(R.id.databaseT)).setText("POS");
        ((EditText) ayarlar.findViewById(R.id.kullaniciAdiT)).setText("sa");
        ((EditText) ayarlar.findViewById(R.id.sifreT)).setText("gizli");
        ((EditText) ayarlar.findViewById(R.id.mutfakAdiT)).setText("Sıcak");
        ((EditText) ayarlar.findViewById(R.id.satirSayisiT)).setText("4");
        ((SeekBar) ayarlar.findViewById(R.id.skMasaBoyut)).setProgress(30);
        // The values set above show up later: 4 rows gives a 4-column grid, seek 30 a card width
        // of 150, and Sıcak the prefix of every message sent to waiters.
        return ayarlar;
    }

    /** First start and settings saved, then the kitchen screen as every later start opens it. */
    private ActivityController<MainActivity> mutfakKontrol() {
        // The MainActivity that ilkAcilis builds is left as it is; only the settings it saves
        // carry over to the new one below.
        AyarlarTest.tikla(ayarlariDoldur(AyarlarTest.ilkAcilis()), R.string.kaydet);
        // The controller is returned so a test can drive the lifecycle further, as the licence
        // test does with destroy.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity mutfak() {
        return mutfakKontrol().get();
    }

    /** The first start: settings filled and saved, and the kitchen screen that their result opens. */
    private MainActivity ilkKurulumMutfagi() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ayarlar ayarlar = ayarlariDoldur(AyarlarTest.ayarlariAc(main));
        AyarlarTest.tikla(ayarlar, R.string.kaydet);
        // The result is RESULT_CANCELED with no data, yet the tests below find the new settings
        // applied, so main does not depend on RESULT_OK.
        shadowOf(main).receiveResult(ayarlar.getIntent(), android.app.Activity.RESULT_CANCELED, null);
        return main;
    }

    /** Once a job is done, the app holds no connection to the server open. */
    private void baglantiKalmaz() throws Exception {
        // Polls in real time for up to 100 × 20 ms = 2 s before asserting, giving a connection
        // that is closed after the job returns time to go.
        for (int i = 0; i < 100 && sunucu.openConnections() > 0; i++) Thread.sleep(20);
        assertEquals(0, sunucu.openConnections());
    }

    private static void bekle(int saniye) {
        // idleFor moves Robolectric's main looper clock forward and runs the tasks due by then,
        // without real waiting; bekle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(saniye));
    }

    private static GridView masalar(MainActivity main) {
        GridView grid = main.findViewById(R.id.masaGrd);
        // A GridView creates its child cards only in layout, so it is measured and laid out at a
        // fixed 1000 × 1000; getChildAt then finds only cards that fit in that area.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    private static String yazi(View kart, int id) {
        return ((TextView) kart.findViewById(id)).getText().toString();
    }

    private static int zemin(View view) {
        // Gives 0 when the background is not a plain color, for example null.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    /** The remaining time that a card shows ("mm:ss"), in seconds. */
    private static int saniye(TextView kalan) {
        // For "09:58" this gives 9 × 60 + 58 = 598; text without a colon throws.
        String[] parca = kalan.getText().toString().split(":");
        return Integer.parseInt(parca[0]) * 60 + Integer.parseInt(parca[1]);
    }

    private static void masayaDokun(MainActivity main, int sira) {
        GridView grid = masalar(main);
        // performItemClick hands the card, its position and id to the grid's item click listener,
        // as a tap would.
        grid.performItemClick(grid.getChildAt(sira), sira, grid.getItemIdAtPosition(sira));
    }

    private static int durumSimgesi(MainActivity main) {
        // Reads which drawable resource the status icon was loaded from, to compare with
        // R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void baglantiTestiSunucuyaUlasincaBaglantiVarUlasamayincaYokDer() throws Exception {
        Ayarlar ayarlar = ayarlariDoldur(AyarlarTest.ilkAcilis());
        AyarlarTest.tikla(ayarlar, R.string.baglantiKontrol);
        // With the form pointing at the running server the check succeeds; the same screen then
        // reports failure once the server is closed.
        assertEquals(ayarlar.getString(R.string.baglantiVar), ShadowToast.getTextOfLatestToast());

        sunucu.close();
        AyarlarTest.tikla(ayarlar, R.string.baglantiKontrol);
        assertEquals(ayarlar.getString(R.string.baglantiyok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lisansYokkenLisansYokPenceresiAyarlarVeTamamIleAcilir() throws Exception {
        ActivityController<MainActivity> kontrol = mutfakKontrol();
        MainActivity main = kontrol.get();
        // With the seed data, the kitchen screen opens a dialog titled lisansYok whose negative
        // button leads to the settings.
        AlertDialog pencere = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pencere.isShowing());
        assertEquals(main.getString(R.string.lisansYok), yazi(pencere.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(main.getString(R.string.ayarlar), pencere.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        pencere.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work of the positive button, which finishes main.
        bekle(0);
        assertTrue(main.isFinishing());

        kontrol.pause().stop().destroy();
        sunucu.close();
        bekle(10);
        // The server is closed after main is destroyed, and after 10 s the icon still shows
        // online, unlike the test where main stays alive; the status is no longer updated after
        // destroy.
        assertEquals(R.drawable.online, durumSimgesi(main));
    }

    @Test
    public void masalarBugununAcikSiparisleriniAyarlardakiDuzendeGosterir() throws Exception {
        MainActivity main = mutfak();
        GridView grid = masalar(main);
        // Two cards: order 1002 is dated the day before and is left out.
        assertEquals(2, grid.getCount());
        assertEquals(4, grid.getNumColumns());
        // Card 1 is Masa 1 and card 0 is Masa 2, as the other tests read them too.
        View kart = grid.getChildAt(1);
        assertEquals("Salon", yazi(kart, R.id.bolumAd));
        assertEquals("Masa 1", yazi(kart, R.id.masaNo));
        assertEquals("Ali", yazi(kart, R.id.garsonAd));
        // Köfte has 15 minutes and was ordered 300 s ago, so the card shows 10:00, or 09:xx once a
        // second has passed.
        assertTrue(yazi(kart, R.id.kalansure).matches("(09|10):\\d\\d"));
        assertEquals(150, kart.findViewById(R.id.anaLyt).getLayoutParams().width);
        assertEquals(R.drawable.online, durumSimgesi(main));
        // One tone is played for the loaded orders.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        baglantiKalmaz();
    }

    @Test
    public void dokunulanMasaGrilesirSunucuKapanincaDurumCevrimdisiOlur() throws Exception {
        MainActivity main = ilkKurulumMutfagi();
        masayaDokun(main, 1);
        bekle(10);
        // After the refresh the touched card turns #D3D3D3 and the other card stays white.
        assertEquals(Color.parseColor("#D3D3D3"), zemin(masalar(main).getChildAt(1).findViewById(R.id.secondLyt)));
        assertEquals(Color.WHITE, zemin(masalar(main).getChildAt(0).findViewById(R.id.secondLyt)));

        sunucu.close();
        bekle(10);
        // Closing the server turns the status icon offline at the next check within 10 s.
        assertEquals(R.drawable.offline, durumSimgesi(main));
    }

    private static ListView urunler(MainActivity main) {
        return main.findViewById(R.id.urunListesi);
    }

    private static View urunSatiri(MainActivity main, int sira) {
        ListView liste = urunler(main);
        // getView with no recycled view builds a fresh row, so rows can be read without laying out
        // the ListView.
        return liste.getAdapter().getView(sira, null, liste);
    }

    @Test
    public void masayaDokununcaBasligiVeEkleriyleUrunleriGelirFiltrelerUygulanir() {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        assertEquals("Salon / Masa 1", yazi(main.getWindow().getDecorView(), R.id.masaAdi));
        assertTrue(yazi(main.getWindow().getDecorView(), R.id.tarih).matches("Tarih     : \\d\\d\\.\\d\\d\\.\\d{4} / \\d\\d:\\d\\d"));
        assertEquals("Garson : Ali", yazi(main.getWindow().getDecorView(), R.id.garson));
        // Three rows: product rows start at position 1, Ayran then Köfte, with position 0 present
        // in every case.
        assertEquals(3, urunler(main).getCount());
        assertEquals("Ayran", yazi(urunSatiri(main, 1), R.id.urunAdi));
        View kofte = urunSatiri(main, 2);
        // Quantity 2 is shown as a decimal, 2.0.
        assertEquals("2.0", yazi(kofte, R.id.miktar));
        assertEquals("Köfte", yazi(kofte, R.id.urunAdi));
        // Pilav comes from the sold-together link of detail 1 (200 → stock 102), followed by the
        // two extras.
        assertEquals("Pilav\nAcılı\nSoğansız", yazi(kofte, R.id.altUrun));

        // The filter is read from the local AYARLAR when the card is touched again; Ayran, whose
        // last column is 0 in the seed, drops out.
        PsqliteData.execSQL(main, "UPDATE AYARLAR SET SADECE_MUTFAGA_YAZDIRILANLARI_GETIR=1");
        masayaDokun(main, 1);
        assertEquals(2, urunler(main).getCount());
        assertEquals("Köfte", yazi(urunSatiri(main, 1), R.id.urunAdi));

        // With only code 4 kept, Ayran (4) remains and Köfte (3) drops out.
        PsqliteData.execSQL(main, "UPDATE AYARLAR SET SADECE_MUTFAGA_YAZDIRILANLARI_GETIR=0, MUTFAK_KODU='4'");
        masayaDokun(main, 1);
        assertEquals(2, urunler(main).getCount());
        assertEquals("Ayran", yazi(urunSatiri(main, 1), R.id.urunAdi));
    }

    @Test
    public void urunDokunuslaSecilirVeSecimiKalkar() {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        int vurgu = main.getColor(R.color.colorAccent);
        // Position 2 is the Köfte row and id 1 its detail ID; a second tap on it clears the
        // accent.
        urunler(main).performItemClick(null, 2, 1);
        assertEquals(vurgu, zemin(urunSatiri(main, 2).findViewById(R.id.satirLyt)));
        urunler(main).performItemClick(null, 2, 1);
        assertNotEquals(vurgu, zemin(urunSatiri(main, 2).findViewById(R.id.satirLyt)));
        urunSatiri(main, 2);
        // The local TIKLANAN_URUN table ends the tap, the untap and the rebuilt row with exactly
        // one row.
        assertEquals(1, PsqliteData.getint(main, "SELECT count(*) FROM TIKLANAN_URUN"));
    }

    private static void onayla(int mesaj) {
        Dialog pencere = ShadowDialog.getLatestDialog();
        // The confirm dialog uses the app's own R.id.message, unlike the platform alert in the
        // no-connection test, which uses android.R.id.message.
        assertEquals(pencere.getContext().getString(mesaj), yazi(pencere.getWindow().getDecorView(), R.id.message));
        pencere.findViewById(R.id.buttonEvet).performClick();
    }

    @Test
    public void hazirSecilenUrunlerIcinBildirimGonderirSecimYoksaMasayiTamamlar() throws Exception {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        // Selects Ayran (detail 2) then Köfte (detail 1), so hazir asks about the selected
        // products.
        urunler(main).performItemClick(null, 1, 2);
        urunler(main).performItemClick(null, 2, 1);
        AyarlarTest.tikla(main, R.string.hazir);
        onayla(R.string.secilenUrunlerIcinHazirBilgisiGondermekIstediginizeEminMisiniz);
        // One waiter call per selected product, each sent to the order's waiter, 5 here.
        assertEquals("2", tek("SELECT COUNT(*) FROM POS_GECICI_GARSON_CAGIR"));
        assertEquals("Sıcak; Salon/Masa 1 masasının Köfte siparişi hazır.",
                tek("SELECT MUTFAK FROM POS_GECICI_GARSON_CAGIR WHERE MUTFAK LIKE '%Köfte%' AND GARSON=5"));
        // Both detail IDs are written to POS_GECICI_MUTFAK, and Masa 1 leaves the screen.
        assertEquals("1,2", tek("SELECT LISTAGG(ID, ',') WITHIN GROUP (ORDER BY ID) FROM POS_GECICI_MUTFAK"));
        assertEquals(0, urunler(main).getCount());
        assertEquals(1, masalar(main).getCount());
        baglantiKalmaz();

        // Card 0 is now Masa 2; with nothing selected, hazir asks about all products and the
        // message says the orders are complete.
        masayaDokun(main, 0);
        AyarlarTest.tikla(main, R.string.hazir);
        onayla(R.string.tumUrunlerIcinHazirBilgisiGondermekIstediginizeEminMisiniz);
        assertEquals("Sıcak; Salon/Masa 2 masasının siparişleri tamamlandı.",
                tek("SELECT MUTFAK FROM POS_GECICI_GARSON_CAGIR WHERE GARSON=6"));
        // Detail 3 of order 1001 is added, and the grid is left empty.
        assertEquals("1,2,3", tek("SELECT LISTAGG(ID, ',') WITHIN GROUP (ORDER BY ID) FROM POS_GECICI_MUTFAK"));
        assertEquals(0, masalar(main).getCount());
    }

    @Test
    public void baglantiYokkenHazirBaglantiYokDer() throws Exception {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        sunucu.close();
        // The refresh within 10 s finds the server gone, after which hazir shows the platform
        // alert instead of the confirm dialog.
        bekle(10);
        AyarlarTest.tikla(main, R.string.hazir);
        Dialog pencere = ShadowDialog.getLatestDialog();
        assertEquals("Bağlantı Yok. Ayarlarınızı kontrol ediniz.", yazi(pencere.getWindow().getDecorView(), android.R.id.message));
    }

    /** A long press on the first card, as the grid hands it to the app, and the note dialog it opens. */
    private static Dialog notPenceresi(MainActivity main) {
        GridView grid = masalar(main);
        // Calls the grid's long-click listener directly, on card 0, which is Masa 2 with waiter 6.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void uzunBasmaNotuGarsonaGonderirSesliNotAlaniDoldurur() throws Exception {
        MainActivity main = mutfak();
        Dialog pencere = notPenceresi(main);
        pencere.findViewById(R.id.buttonSesKayit).performClick();
        // The voice button starts speech recognition for a result; its text is fed back as
        // RESULT_OK.
        Intent ses = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ses.getAction());
        ArrayList<String> sonuc = new ArrayList<>();
        sonuc.add("tatlıyı 'hemen' getir");
        shadowOf(main).receiveResult(ses, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, sonuc));
        // Each single quote becomes a space, so "tatlıyı 'hemen' getir" gives two double spaces.
        assertEquals("tatlıyı  hemen  getir", ((EditText) pencere.findViewById(R.id.editTextNotGirisi)).getText().toString());
        pencere.findViewById(R.id.buttonEvet).performClick();
        assertEquals("Sıcak; tatlıyı  hemen  getir", tek("SELECT MUTFAK FROM POS_GECICI_GARSON_CAGIR WHERE GARSON=6"));

        // A second long press confirmed with an empty note adds no row, so the count stays at one.
        notPenceresi(main).findViewById(R.id.buttonEvet).performClick();
        assertEquals("1", tek("SELECT COUNT(*) FROM POS_GECICI_GARSON_CAGIR"));
    }

    @Test
    public void yazdirYazdirmaIstegiBirakirSunucuYoksaBasarisizDer() throws Exception {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        AyarlarTest.tikla(main, R.string.yazdir);
        // A print writes one POS_YAZ_KONTROL row for table 11 and order 1000.
        assertEquals("Yazıcıya başarıyla gönderildi.", ShadowToast.getTextOfLatestToast());
        assertEquals("11-1000-1000", tek("SELECT CONCAT(M, '-', M_PS, '-', YENIMI) FROM POS_YAZ_KONTROL"));
        baglantiKalmaz();
        sunucu.close();
        AyarlarTest.tikla(main, R.string.yazdir);
        // With the server closed, the next print fails at once, with no refresh wait needed.
        assertEquals("İşlem başarısız.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ayarlardanDonunceEkranYeniAyarlaraUyarSayacTekKezIsler() {
        MainActivity main = ilkKurulumMutfagi();
        AyarlarTest.tikla(main, R.string.ayarlar);
        // The settings button opens Ayarlar for a result; the screen is built from that intent and
        // saved like the first start.
        Intent acilan = shadowOf(main).getNextStartedActivityForResult().intent;
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class, acilan).setup().get();
        ((EditText) ayarlar.findViewById(R.id.satirSayisiT)).setText("2");
        ((CheckBox) ayarlar.findViewById(R.id.yazdirButonu)).setChecked(true);
        ((CheckBox) ayarlar.findViewById(R.id.mutfakAdiniGoster)).setChecked(true);
        AyarlarTest.tikla(ayarlar, R.string.kaydet);
        shadowOf(main).receiveResult(acilan, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(2, masalar(main).getNumColumns());
        // The saved values apply on return: 2 columns, the print button hidden with the
        // yazdirButonu box checked, and the title with the kitchen name.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.yazdirBtn).getVisibility());
        assertEquals("MUTFAK - Sıcak", yazi(main.getWindow().getDecorView(), R.id.mutfakBaslik));

        TextView kalan = masalar(main).getChildAt(0).findViewById(R.id.kalansure);
        int once = saniye(kalan);
        bekle(3);
        // Three seconds of looper time take off exactly 2, so one countdown is running and
        // returning from the settings did not add a second.
        assertEquals(once - 2, saniye(kalan));
    }

    @Test
    public void kalanSureHerSaniyeAzalirSifirdaKirmiziOlur() throws Exception {
        MainActivity main = mutfak();
        // 897 s ago with 15 minutes leaves 900 − 897 = 3 s, less the real time that passes before
        // the refresh reads it, hence 1 to 3.
        sql("UPDATE POS_GECICI_DETAY SET SAAT = DATEADD(SECOND, -897, GETDATE()) WHERE ID = 3");
        bekle(10);
        TextView kalan = masalar(main).getChildAt(0).findViewById(R.id.kalansure);
        assertTrue(kalan.getText().toString().matches("00:0[1-3]"));
        bekle(9);
        // The countdown stops at 00:00 rather than going negative, and turns the text red.
        assertEquals("00:00", kalan.getText().toString());
        assertEquals(Color.RED, kalan.getCurrentTextColor());
    }

    @Test
    public void marsSayisiDegisenMasaYenidenDokununcaGrilesir() throws Exception {
        MainActivity main = mutfak();
        masayaDokun(main, 1);
        sql("UPDATE POS_GECICI_DETAY SET MARS_SAYISI = 1 WHERE ID = 2");
        bekle(10);
        // A changed MARS_SAYISI on a product of Masa 1 turns its grey card white again at the next
        // refresh, until it is touched again.
        assertEquals(Color.WHITE, zemin(masalar(main).getChildAt(1).findViewById(R.id.secondLyt)));
        masayaDokun(main, 1);
        bekle(10);
        assertEquals(Color.parseColor("#D3D3D3"), zemin(masalar(main).getChildAt(1).findViewById(R.id.secondLyt)));
    }

    @Test
    public void sunucuyaUlasilamayincaLisansKontrolEdilemediDer() throws Exception {
        sunucu.close();
        MainActivity main = mutfak();
        Dialog pencere = ShadowDialog.getLatestDialog();
        // With the server closed before start, the licence check fails with its own dialog and the
        // icon is offline.
        assertEquals(main.getString(R.string.lisansKontrolEdilemedi), yazi(pencere.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(R.drawable.offline, durumSimgesi(main));
    }

    @Test
    public void uzunNotSutunBoyundaBastanKesilir() throws Exception {
        MainActivity main = mutfak();
        Dialog pencere = notPenceresi(main);
        String not = "Acele: " + "x".repeat(300);
        ((EditText) pencere.findViewById(R.id.editTextNotGirisi)).setText(not);
        pencere.findViewById(R.id.buttonEvet).performClick();
        // The saved text is the first 250 characters of "Sıcak; " plus the note: the 7 + 7 prefix
        // characters leave 236 of the x's.
        assertEquals(("Sıcak; " + not).substring(0, 250), tek("SELECT MUTFAK FROM POS_GECICI_GARSON_CAGIR"));
    }
}
