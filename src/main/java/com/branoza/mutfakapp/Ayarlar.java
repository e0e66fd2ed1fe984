/*
 * Lets the user view and edit the kitchen display settings kept as one row in the local AYARLAR
 * table. onCreate binds the views, copies the stored row into text fields, checkboxes and seek
 * bars, then attaches seek bar listeners that resize a sample ticket layout as a live preview.
 * Saving copies the connection fields into the static Sabitler fields, then deletes every AYARLAR
 * row and inserts one new row, so reading back only needs the first row. In this file the seek
 * bars store raw progress, and the listeners add a fixed offset to it when resizing the preview.
 */
package com.branoza.mutfakapp;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pekerteknoloji.com.psqlite.Psqlite;
import pekerteknoloji.com.psqlite.PsqliteData;

public class Ayarlar extends AppCompatActivity {

    /**
     * Connection and kitchen text fields; kaydet trims all of them except satirSayisiT before
     * storing.
     */
    EditText serverNameT,kullaniciAdiT,sifreT,databaseT,mutfakAdiT,yaziciT,satirSayisiT;
    CheckBox mutfakAdiniGoster,yazdirButonu,sadeceYazdirilanariGetir;
    /**
     * Sample ticket views that exist here only to preview the chosen sizes.
     */
    TextView bolumAd,masaNo,kalanSureYazisi,kalanSure,garson,miktar,urunAdi,altUrun;
    LinearLayout anaLyt;
    /**
     * Each seek bar's progress is stored unchanged in its size column; the listeners add an
     * offset, so progress 0 still gives a visible preview.
     */
    SeekBar skMasaBoyut,skBolumAdi,skMasaAdi,skKalanSureYazi,skKalanSure, skGarson, skUrunAdi, skUrunNotlar;

    int anaLytWidht,anaLytHeight;
    float bolumAdSize, masaAdSize, kalanSureYaziSize, kalanSureSize, garsonSize, urunAdiSize, altUrunSize;

    boolean boyutAlindiMasa=false,boyutAlindiBolum=false,boyutAlindiMasaAd=false,boyutAlindiKalanSureYazi=false,boyutAlindiKalanSure=false,boyutAlindiGarson=false,boyutAlindiUrun=false,boyutAlindiAltUrun=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayarlar);
        getSupportActionBar().hide();
        // init must run first, because ayarlariGetir and addListenner both use the view fields it
        // fills, and those are null until it runs.
        init();
        ayarlariGetir();
        addListenner();
    }

    /**
     * Binds every view field once; an id missing from activity_ayarlar would leave a field null
     * and make its first use throw.
     */
    private void init(){
        serverNameT = findViewById(R.id.serverNameT);
        kullaniciAdiT= findViewById(R.id.kullaniciAdiT);
        sifreT= findViewById(R.id.sifreT);
        databaseT = findViewById(R.id.databaseT);
        mutfakAdiT = findViewById(R.id.mutfakAdiT);
        yaziciT = findViewById(R.id.yaziciT);
        satirSayisiT = findViewById(R.id.satirSayisiT);
        skMasaBoyut = findViewById(R.id.skMasaBoyut);
        skBolumAdi = findViewById(R.id.skBolumAdi);
        skMasaAdi = findViewById(R.id.skMasaAdi);
        skKalanSureYazi = findViewById(R.id.skKalanSureYazi);
        skKalanSure= findViewById(R.id.skKalanSure);
        skGarson = findViewById(R.id.skGarson);
        skUrunAdi = findViewById(R.id.skUrunAdi);
        skUrunNotlar = findViewById(R.id.skUrunNotlar);
        anaLyt = findViewById(R.id.anaLyt);
        bolumAd = findViewById(R.id.bolumAd);
        masaNo = findViewById(R.id.masaNo);
        kalanSureYazisi = findViewById(R.id.kalanSureYazisi);
        kalanSure = findViewById(R.id.kalansure);
        garson = findViewById(R.id.garson);
        miktar = findViewById(R.id.miktar);
        urunAdi = findViewById(R.id.urunAdi);
        altUrun = findViewById(R.id.altUrun);
        yazdirButonu = findViewById(R.id.yazdirButonu);
        mutfakAdiniGoster = findViewById(R.id.mutfakAdiniGoster);
        sadeceYazdirilanariGetir = findViewById(R.id.sadeceYazdirilanariGetir);
    }
/**
 * Every listener acts only in onProgressChanged and ignores fromUser, so both dragging and the
 * setProgress calls posted by ayarlariGetir resize the preview.
 */
private void addListenner(){
    skMasaBoyut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            anaLyt.getHeight();
            // Square preview box: side is progress + 120
            anaLyt.setLayoutParams(new LinearLayout.LayoutParams(progress+120,progress+120));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skBolumAdi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
             // setTextSize(float) takes scaled pixels (sp); progress 0 gives 10sp, and a stored
             // BOLUM_SIZE of 14 gives 24sp.
             bolumAd.setTextSize(progress+10);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skMasaAdi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 12: progress 8 shows the table number at 20sp.
            masaNo.setTextSize(progress+12);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skKalanSureYazi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 6: progress 0 gives 6sp, the smallest preview text on this screen.
            kalanSureYazisi.setTextSize(progress+6);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skKalanSure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 12, the same as the table number, so equal progress gives equal sizes for the
            // two.
            kalanSure.setTextSize(progress+12);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skGarson.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 6: a stored GARSON_SIZE of 10 previews at 16sp.
            garson.setTextSize(progress+6);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skUrunAdi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Product name and quantity share one seek bar and one offset, so they always stay the
            // same size; progress 4 sets both to 16sp.
            urunAdi.setTextSize(progress+12);
            miktar.setTextSize(progress+12);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
    skUrunNotlar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Offset 8: progress 6 previews the notes at 14sp.
            altUrun.setTextSize(progress+8);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    });
}
    /**
     * Reads only the first AYARLAR row. With no row, every field, checkbox and seek bar keeps its
     * layout default. Checkboxes are only ever set checked here, never cleared, so a stored 0
     * leaves the layout's initial state. Any exception thrown while copying is printed and ends
     * the copy at that point, and values already set stay on screen.
     */
    private void ayarlariGetir(){

        Psqlite psqlite = new Psqlite(this);
        psqlite.connect();
        Cursor cursor = psqlite.dtb.rawQuery("SELECT * FROM AYARLAR",null);
        // Declared final so the posted Runnable can read them; they are assigned only when a row
        // exists, which is also the only case that posts it.
        final int masaGenislik,bolumSize,masaSize,kalanSureYaziSize,kalanSureSize,garsonSize,urunSize,altUrunSize;
        int mutfakAdiniGosterDeger=0,yazdirButonuDeger=0,sadeceYazdirilanDeger=0;

        try {

            if (cursor.getCount()>0){
                cursor.moveToFirst();
                serverNameT.setText(cursor.getString(cursor.getColumnIndex("SERVER_ADRESI")));
                kullaniciAdiT.setText(cursor.getString(cursor.getColumnIndex("USERNAME")));
                sifreT.setText(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                databaseT.setText(cursor.getString(cursor.getColumnIndex("DATABASE")));
                satirSayisiT.setText(cursor.getString(cursor.getColumnIndex("SATIR_SAYISI")));
                mutfakAdiT.setText(cursor.getString(cursor.getColumnIndex("MUTFAK_ADI")));
                yaziciT.setText(cursor.getString(cursor.getColumnIndex("MUTFAK_KODU")));

                // Flags are stored as integers and only 1 counts as checked, matching the 0 or 1
                // that kaydet writes.
                mutfakAdiniGosterDeger = cursor.getInt(cursor.getColumnIndex("MUTFAK_ADINI_GOSTER"));
                yazdirButonuDeger = cursor.getInt(cursor.getColumnIndex("YAZDIR_BUTONU"));
                sadeceYazdirilanDeger = cursor.getInt(cursor.getColumnIndex("SADECE_MUTFAGA_YAZDIRILANLARI_GETIR"));
                if (mutfakAdiniGosterDeger==1){
                    mutfakAdiniGoster.setChecked(true);
                }
                if(yazdirButonuDeger==1){
                    yazdirButonu.setChecked(true);
                }
                if(sadeceYazdirilanDeger==1){
                    sadeceYazdirilanariGetir.setChecked(true);
                }
                masaGenislik = cursor.getInt(cursor.getColumnIndex("MASA_GENISLIK"));
                bolumSize =  cursor.getInt(cursor.getColumnIndex("BOLUM_SIZE"));
                masaSize =  cursor.getInt(cursor.getColumnIndex("MASA_SIZE"));
                kalanSureYaziSize =  cursor.getInt(cursor.getColumnIndex("KALAN_SURE_YAZI_SIZE"));
                kalanSureSize =  cursor.getInt(cursor.getColumnIndex("KALAN_SURE_SIZE"));
                garsonSize =  cursor.getInt(cursor.getColumnIndex("GARSON_SIZE"));
                urunSize =  cursor.getInt(cursor.getColumnIndex("URUN_SIZE"));
                altUrunSize =  cursor.getInt(cursor.getColumnIndex("ALT_URUN_SIZE"));

                // A Handler made with no arguments posts to the calling thread's looper, here the
                // main thread, so the seek bars are changed on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each setProgress fires the listener set in addListenner, so the preview
                        // sizes follow the stored values. This runs once onCreate is over, so
                        // addListenner has already been called, and before the user can tap save.
                        skMasaBoyut.setProgress(masaGenislik);
                        skBolumAdi.setProgress(bolumSize);
                        skMasaAdi.setProgress(masaSize);
                        skKalanSureYazi.setProgress(kalanSureYaziSize);
                        skKalanSure.setProgress(kalanSureSize);
                        skGarson.setProgress(garsonSize);
                        skUrunAdi.setProgress(urunSize);
                        skUrunNotlar.setProgress(altUrunSize);
                    }
                },0);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Closed after the try block, so the cursor and connection are released whether or not the
        // copy threw.
        cursor.close();
        psqlite.disconnect();
       }

    /**
     * Collects the form into Sabitler and the AYARLAR table. The row count is not trimmed and
     * falls back to 5 only when the field is empty. Checkbox states become 1 or 0. Both
     * MASA_GENISLIK and MASA_YUKSEKLIK take the single skMasaBoyut progress, which keeps the
     * preview box square.
     */
    private void kaydet(){
        Sabitler.SERVER = serverNameT.getText().toString().trim();
        Sabitler.USERNAME = kullaniciAdiT.getText().toString().trim();
        Sabitler.PASSWORD = sifreT.getText().toString().trim();
        Sabitler.DBNAME = databaseT.getText().toString().trim();
        Sabitler.MUTFAK = mutfakAdiT.getText().toString().trim();
        Sabitler.YAZICI = yaziciT.getText().toString().trim();
        String satirSayisiDeger = satirSayisiT.getText().toString();
        int mutfakAdiniGosterVal = 0,yazdirButonuVal = 0,sadeceYazdirilanVal= 0;
        if (satirSayisiDeger.length() == 0){
            satirSayisiDeger="5";
        }
        if(mutfakAdiniGoster.isChecked()){
            mutfakAdiniGosterVal = 1;
        }
        if (yazdirButonu.isChecked()){
            yazdirButonuVal=1;
        }
        if (sadeceYazdirilanariGetir.isChecked()){
            sadeceYazdirilanVal=1;
        }
        // Removing every row before the insert keeps the table at one row, which is what
        // ayarlariGetir reads back with moveToFirst.
        PsqliteData.execSQL(Ayarlar.this,"DELETE FROM AYARLAR");
        // Single quotes are doubled so text values stay inside their SQL literals
        PsqliteData.execSQL(Ayarlar.this,"INSERT INTO AYARLAR(SERVER_ADRESI,DATABASE,USERNAME,PASSWORD,MUTFAK_ADI,MUTFAK_KODU,YAZDIR_BUTONU,MUTFAK_ADINI_GOSTER,SADECE_MUTFAGA_YAZDIRILANLARI_GETIR,SATIR_SAYISI,MASA_GENISLIK,MASA_YUKSEKLIK,BOLUM_SIZE,MASA_SIZE,KALAN_SURE_YAZI_SIZE,KALAN_SURE_SIZE,GARSON_SIZE,URUN_SIZE,ALT_URUN_SIZE) VALUES('"+Sabitler.SERVER.replace("'","''")+"','"+Sabitler.DBNAME.replace("'","''")+"','"+Sabitler.USERNAME.replace("'","''")+"','"+Sabitler.PASSWORD.replace("'","''")+"','"+Sabitler.MUTFAK.replace("'","''")+"','"+Sabitler.YAZICI.replace("'","''")+"',"+yazdirButonuVal+","+mutfakAdiniGosterVal+","+sadeceYazdirilanVal+","+satirSayisiDeger+","+skMasaBoyut.getProgress()+","+skMasaBoyut.getProgress()+","+skBolumAdi.getProgress()+","+skMasaAdi.getProgress()+","+skKalanSureYazi.getProgress()+","+skKalanSure.getProgress()+","+skGarson.getProgress()+","+skUrunAdi.getProgress()+","+skUrunNotlar.getProgress()+")");
    }
    /**
     * Saves before testing, so Sabitler and the table already hold what is on screen when
     * Datalayer is built. A missing network and a failed connection show the same baglantiyok
     * message; only a successful isConnection shows baglantiVar. The public (View) signature is
     * the form android:onClick needs.
     */
    public void baglantiKontrolClick(View view){

        kaydet();
        if (Enums.internetBaglantisiVarmi(this)) {
            Datalayer datalayer = new Datalayer(this);
            if (datalayer.isConnection()) {
                Toast.makeText(getApplicationContext(), getString(R.string.baglantiVar), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.baglantiyok), Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.baglantiyok), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Saves and then closes the screen; nothing typed is checked first, so every value is written
     * as entered.
     */
    public void kaydetClick(View view){
        kaydet();
        finish();
    }
}
