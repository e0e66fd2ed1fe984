/*
 * Runs a full-screen, keep-screen-on kitchen screen that lists open orders from a remote database
 * as a grid of tables and lists the pending items of the table that was tapped. On startup
 * tabloKontrol prepares the local SQLite tables; on a first run it opens the settings screen and
 * the rest of the startup waits for onActivityResult or kaydetClick. Otherwise settings and
 * company flags are read, listeners are attached, the grid is loaded and two main-looper timers
 * start. One timer counts cooking times down each second; the other reloads the grid every ten
 * seconds. Ready notices and notes are written through Datalayer, and marked items drop out of
 * later queries.
 */
package com.branoza.mutfakapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pekerteknoloji.com.psqlite.Psqlite;
import pekerteknoloji.com.psqlite.PsqliteData;
import pekerteknoloji.com.psqlite.PsqliteDataType;
import pekerteknoloji.com.psqlite.Table;
import pekerteknoloji.com.psqlite.TableColumn;

public class MainActivity extends AppCompatActivity {
    /**
     * Items of the selected table; icerikGetir refills it with a placeholder Urun(-1,15,12) at
     * index 0 ahead of the database rows.
     */
    ArrayList<Urun> urunler = new ArrayList<Urun>();

    GridView masaGrd = null;
    ListView urunListesi = null;
    TextView masaAdi = null;
    TextView tarih=null;
    TextView garson=null;
    ImageView status=null;
    CheckBox yazdirButonu;
    CheckBox mutfakAdiniGoster;
    CheckBox sadeceYazdirilanariGetir;
    EditText serverNameT;
    EditText kullaniciAdiT;
    EditText sifreT;
    EditText databaseT;
    EditText mutfakAdiT;
    EditText yaziciT;
    EditText satirSayisiT;


    /**
     * Read from FIRMASABITLERI.MARS; when true, item names get one of two prefixes, and the grid
     * may be limited to details with MARS>0.
     */
    Boolean isMarsVarmi=false;
    /**
     * When MARS is on and this is false, masalariGetir keeps only details with MARS>0; when true,
     * every detail is kept.
     */
    Boolean marstaTumUrunlerGeliyormu=false;

    /**
     * Comes from FIRMASABITLERI.MFT; while false, lisansKontrol shows a blocking dialog.
     */
    boolean mft =false;
    /**
     * Number of grid columns, replaced by AYARLAR.SATIR_SAYISI in parametreKontrol.
     */
    int satirSayisi=5;



    /**
     * handler drives the one-second countdown and handlerGuncelle the ten-second reload; both are
     * created in sayimiBaslat and stopped in onDestroy.
     */
    Handler handler, handlerGuncelle;
    ToneGenerator toneGenerator=null;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ekranAyarlari();


        // False only on a first run, when the settings table had to be created and the settings
        // screen was opened; the steps below then run later from onActivityResult or kaydetClick.
        if(tabloKontrol()) {


            init();

            // Must run before lisansKontrol, because it reaches firmaSabitleriniOku, which sets
            // mft and Sabitler.baglantiVar for the license check.
            parametreKontrol();

            lisansKontrol();
            addListenner();
            masalariGetir();
            sayimiBaslat();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables re-post themselves, so removing their callbacks is what stops them
        // running after the activity is gone.
        if (handler != null) handler.removeCallbacks(runnable);
        if (handlerGuncelle != null) handlerGuncelle.removeCallbacks(runnableGuncelle);
        if (toneGenerator != null) toneGenerator.release();
    }

    /**
     * A non-cancelable dialog that ends the activity from either button. Its title tells apart an
     * unlicensed state from a failed connection, since mft stays false whenever the company row
     * could not be read.
     */
    private void lisansKontrol() {
        if (!mft) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            if(Sabitler.baglantiVar)
            builder.setTitle(getString(R.string.lisansYok));
            else
                builder.setTitle(getString(R.string.lisansKontrolEdilemedi));

            builder.setCancelable(false);

            builder.setNegativeButton(getString(R.string.ayarlar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(MainActivity.this, Ayarlar.class));
                            finish();
                        }
                    });

            builder.setPositiveButton(getString(R.string.tamam),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
            builder.create().show();
        }

    }


    /**
     * Hides the action bar, keeps the display awake and makes the window full screen.
     */
    private void ekranAyarlari() {
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void init() {
        masaGrd=findViewById(R.id.masaGrd);
        urunListesi= findViewById(R.id.urunListesi);
        status = findViewById(R.id.status);
        masaAdi = findViewById(R.id.masaAdi);
        tarih=findViewById(R.id.tarih);
        garson = findViewById(R.id.garson);
    }

    /**
     * Reads the local single-row AYARLAR settings. YAZDIR_BUTONU equal to 1 collapses the print
     * button to zero size; any other value gives it half the layout weight. MUTFAK_ADINI_GOSTER
     * equal to 1 appends the kitchen name to the title. An exception at any step skips the rest,
     * including firmaSabitleriniOku.
     */
    private void parametreKontrol() {
        try {
            int yazdirButonu= PsqliteData.getint(MainActivity.this, "SELECT YAZDIR_BUTONU FROM AYARLAR");
            int mutfakAdiGoster= PsqliteData.getint(MainActivity.this, "SELECT MUTFAK_ADINI_GOSTER FROM AYARLAR");
            satirSayisi= PsqliteData.getint(MainActivity.this, "SELECT SATIR_SAYISI FROM AYARLAR");
            masaGrd.setNumColumns(satirSayisi);

            if (yazdirButonu == 1) {
                findViewById(R.id.yazdirBtn).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                findViewById(R.id.yazdirBtn).setVisibility(View.INVISIBLE);

            } else {
                findViewById(R.id.yazdirBtn).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
                findViewById(R.id.yazdirBtn).setVisibility(View.VISIBLE);
                ((ViewGroup.MarginLayoutParams) findViewById(R.id.yazdirBtn).getLayoutParams()).leftMargin = 1;
            }
            if (mutfakAdiGoster == 1) {
                ((TextView) findViewById(R.id.mutfakBaslik)).setText(getString(R.string.title) + " - " + PsqliteData.getString(MainActivity.this, "SELECT MUTFAK_ADI FROM AYARLAR"));
            } else {
                ((TextView) findViewById(R.id.mutfakBaslik)).setText(getString(R.string.title));
            }
            firmaSabitleriniOku();
        }
        catch(Exception er){er.printStackTrace();}
    }

    /**
     * Reads the first FIRMASABITLERI row from the remote database and sets the status icon and
     * Sabitler.baglantiVar. A null result or any exception marks the screen offline and leaves the
     * flags unchanged. rs is closed in finally even when it is still null.
     */
    private void firmaSabitleriniOku() {
        Datalayer dataLayer = new Datalayer(MainActivity.this);
        ResultSet rs=null;
        try {
            rs=dataLayer.getResulset("SELECT MFT,MARS,MARS_TA_MUTFAGA_TUMU_URUNLERI_GONDER FROM FIRMASABITLERI");
            if(rs!=null) {
                status.setImageResource(R.drawable.online);
                Sabitler.baglantiVar=true;
                rs.next();
                isMarsVarmi= rs.getBoolean(rs.findColumn("MARS"));
                marstaTumUrunlerGeliyormu=rs.getBoolean(rs.findColumn("MARS_TA_MUTFAGA_TUMU_URUNLERI_GONDER"));
                mft=rs.getBoolean(rs.findColumn("MFT"));
            }
            else {
                status.setImageResource(R.drawable.offline);
                Sabitler.baglantiVar=false;
            }

        } catch (Exception e) {
            status.setImageResource(R.drawable.offline);
            Sabitler.baglantiVar=false;
        }
        finally {
            Enums.resultsetKapat(rs);
        }
    }

    /**
     * A short tap selects a table, a long press opens the note dialog, and a tap on an item
     * toggles its selection.
     */
    private void addListenner() {
        masaGrd.setOnItemClickListener(masaClick);
        masaGrd.setOnItemLongClickListener(masaLongClick);
        urunListesi.setOnItemClickListener(urunClick);
    }

    /**
     * The first reload comes after 10 s and the first countdown tick after 1 s. Each runnable
     * re-posts itself, and both run on the main looper because they change views.
     */
    private void sayimiBaslat() {
        handlerGuncelle=new Handler(Looper.getMainLooper());
        handlerGuncelle.postDelayed(runnableGuncelle,10000);
        handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable,1000);
    }

    /**
     * The table whose items are shown. It is set by a tap or a long press, cleared by
     * icerikTemizle, and read by the notice builders, hazirClick and yazdirClicked.
     */
    Masa masa=null;

    /**
     * Stores the table's latest detail id and its mars count in TIKLANAN_MASALAR before loading
     * its items. masalariGetir checks that pair: a table saved as (120,2) stays silent until a new
     * detail or a different mars count appears.
     */
    AdapterView.OnItemClickListener masaClick= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            masa=(Masa)parent.getItemAtPosition(index);
            PsqliteData.execSQL(MainActivity.this,"INSERT INTO TIKLANAN_MASALAR(ID,MARS_SAYISI) VALUES("+masa.getMaxPosGeciciDetay()+","+masa.getMarsSayisi()+")");
            icerikGetir();
        }
    };

    /**
     * Kept in a field so onActivityResult can put the speech result into the open note dialog.
     */
    private EditText editTextNotGirisi=null;

    /**
     * Opens a note dialog at the top of the screen that resizes for the keyboard. Evet saves a
     * note for the pressed table only when the text is not blank. Returning true consumes the long
     * press.
     */
    AdapterView.OnItemLongClickListener masaLongClick= new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {

            masa = (Masa) parent.getItemAtPosition(index);
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            final View promptView = inflater.inflate(R.layout.activity_not_girisi, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(promptView);
            builder.setCancelable(false);
            final AlertDialog alertDialog= builder.create();
            editTextNotGirisi = promptView.findViewById(R.id.editTextNotGirisi);
            promptView.findViewById(R.id.buttonSesKayit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sesKayitBaslat();
                }
            });
            promptView.findViewById(R.id.buttonEvet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editTextNotGirisi != null && editTextNotGirisi.getText().toString().trim().length() > 0) {
                        ArrayList<Map<String, String>> kayitlar = new ArrayList<>();
                        kayitlar.add(bildirimOlusturNot(editTextNotGirisi.getText().toString()));
                        Datalayer d = new Datalayer(MainActivity.this);
                        d.save(kayitlar);
                    }
                    alertDialog.dismiss();
                }
            });
            promptView.findViewById(R.id.buttonHayir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setGravity(Gravity.TOP);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            alertDialog.show();
            return true;
        }
    };

    /**
     * The selection made here decides whether hazirClick sends notices for the selected items or
     * for the whole table.
     */
    AdapterView.OnItemClickListener  urunClick= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

            Urun item=(Urun) parent.getItemAtPosition(index);
            item.setSecili(!item.isSecili());
            ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
        }
    };
    /**
     * Set when the confirmation dialog opens and read later by its Evet handler, so the handler
     * uses the choice that the dialog text showed.
     */
    boolean isSecilmisUrunVar=false;



    /**
     * Each second, every entry with a time above -1 shows its value and is decremented. Starting
     * from 2, the shown values are 2, 1 and 0; the value then reaches -1 and the text turns red.
     * The re-post sits outside the try, so the timer keeps going after an error.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
        try {
            for (int i = 0; i < Enums.masaSaniye.size(); i++) {
                if (Enums.masaSaniye.get(i).getPisirmeSuresi() > -1) {
                    Enums.masaSaniye.get(i).getTextView().setText(Enums.saatFormatla(Enums.masaSaniye.get(i).getPisirmeSuresi()));
                    Enums.masaSaniye.get(i).setPisirmeSuresi(Enums.masaSaniye.get(i).getPisirmeSuresi() - 1);
                    if (Enums.masaSaniye.get(i).getPisirmeSuresi() == -1) {
                        Enums.masaSaniye.get(i).getTextView().setTextColor(Color.RED);
                    }
                }

            }
            }
            catch (Exception er){er.printStackTrace();}
            // Drops one entry that has reached -1, so finished entries leave the list over the
            // next ticks.
            temizle();
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Reloads the grid every ten seconds and re-posts itself even if the reload throws.
     */
    private Runnable runnableGuncelle = new Runnable() {
        public void run() {
            try {
                masalariGetir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handlerGuncelle.postDelayed(runnableGuncelle, 10000);
        }
    };


    /**
     * Starts free-form Turkish speech recognition. Request code 49 is the one onActivityResult
     * looks for. If no activity can take the intent, the exception is shown as a toast.
     */
    public void sesKayitBaslat() {

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr");
            startActivityForResult(intent, 49);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.sesli_konusma_desteklenmiyor,
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Code 49 puts the first recognition result into the note field, with single quotes replaced
     * by spaces. Any other code comes from the settings screen: after a first run it runs the
     * startup steps onCreate skipped, except the license check; otherwise it only reloads the
     * settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  49) {

            if (editTextNotGirisi != null && data != null) {
                ArrayList<String> result = data
                        .getStringArrayListExtra
                                (RecognizerIntent.EXTRA_RESULTS);
                if (result != null) {
                    editTextNotGirisi.setText(result.get(0).replace("'", " "));
                }
            }
        }
        else   if (Sabitler.ilkKurulum) {
            Sabitler.ilkKurulum=false;
            init();

            parametreKontrol();

            addListenner();
            masalariGetir();
            sayimiBaslat();
        }
        else
            parametreKontrol();


    }

    /**
     * Reads item font sizes from AYARLAR, fills the header and queries the remote database for the
     * order's details. Only details not yet in POS_GECICI_MUTFAK and not the waiter-call barcode
     * are kept, newest first. Clicked item ids from TIKLANAN_URUN for this table go to
     * UrunAdapter.
     */
    private void icerikGetir() {
        ResultSet rs=null;
        try {
            Psqlite psqlite= new Psqlite(MainActivity.this);
            psqlite.connect();
            Cursor crs = psqlite.dtb.rawQuery("SELECT URUN_SIZE,ALT_URUN_SIZE FROM AYARLAR",null);
            int urunSize=0, altUrunSize=0;
            if(crs.getCount()>0) {
                crs.moveToFirst();
                urunSize=crs.getInt(crs.getColumnIndex("URUN_SIZE"));
                altUrunSize=crs.getInt(crs.getColumnIndex("ALT_URUN_SIZE"));
            }
            crs.close();
            psqlite.disconnect();

            masaAdi.setText(masa.getBolumAdi() + " / "
                    + masa.getMasaNo());
            tarih.setText("Tarih     : "
                    + Enums.tarihDuzeltSaatli(masa.getSiparisSaati()));
            garson.setText("Garson : " + masa.getGarson());

            Datalayer dataLayer = new Datalayer(MainActivity.this);
            String sql1 =
                    "SELECT G.ID, G.MIKTAR, ";

                    // With a FIYAT_CARPANI of 2 and product name N, the shown name is "2 X N"; a
                    // multiplier of 1 shows just N. With MARS on, one of two prefixes marks
                    // details with MARS>0.
                    if(isMarsVarmi)
                        sql1+=  " CONCAT(CASE WHEN G.MARS>0 THEN '<>' ELSE '||' END ,CASE WHEN G.FIYAT_CARPANI=1 THEN S.AD ELSE CONCAT(G.FIYAT_CARPANI,' X ',S.AD) END) AD,";
                    else
                        sql1+=  " CASE WHEN G.FIYAT_CARPANI=1 THEN S.AD ELSE CONCAT(G.FIYAT_CARPANI,' X ',S.AD) END AD,";
                    // Each FOR XML PATH('') subquery joins the extras or companion products of a
                    // detail into one string with '~' after each name, and ISNULL turns "none"
                    // into an empty string.
                    sql1+=" G.YAZICI, G.BARKOD, ISNULL((SELECT AD + '~' FROM POS_GECICI_DETAY_URUN_EKLERI " +
                    " WHERE POS_GECICI_DETAY=G.ID FOR XML PATH('')),'') as EKLER, " +
                    " ISNULL((SELECT STK.AD + '~' FROM POS_GECICI_DETAY_BIRLIKTE_SATILANLAR " +
                    " PBRL,STOK_BIRLIKTE_SATILANLAR BRL,STOK STK WHERE PBRL.IND=BRL.ID AND BRL.STOK_ID=STK.ID AND " +
                    "PBRL.POS_GECICI_DETAY=G.ID FOR XML PATH('')),'') AS BIRLIKTESATILANLAR " +
                    " FROM POS_GECICI_DETAY G  " +
                    "INNER JOIN STOK S ON S.ID=G.STOK  " +
                    "LEFT JOIN POS_GECICI_MUTFAK MF ON MF.ID=G.ID  " +
                    "WHERE POS_GECICI=" + masa.getId() + " AND MF.ID IS NULL AND " +
                    " G.BARKOD<>(SELECT POS_GARSONIYE_URUNU FROM FIRMASABITLERI)";


                // When the local setting is 1, only details flagged as printed are shown.
                if(PsqliteData.getint(MainActivity.this, "SELECT SADECE_MUTFAGA_YAZDIRILANLARI_GETIR FROM AYARLAR")==1)
                    sql1+=" AND G.YAZILDI=1 ";

                String mutfakKodu= PsqliteData.getString(MainActivity.this, "SELECT MUTFAK_KODU FROM AYARLAR");
                // The code is put into IN(...) as written, so it is a comma-separated list: "3,5"
                // gives G.YAZICI IN(3,5). Any of the three printer columns may match.
                if(mutfakKodu.trim().length()>0) {
                    sql1+=" AND (G.YAZICI IN("+mutfakKodu+") OR G.YAZICI_2 IN("+mutfakKodu+") OR G.YAZICI_3 IN("+mutfakKodu+"))";
                }
                sql1+=" ORDER BY G.ID DESC";

                rs=dataLayer.getResulset(sql1);
            if(rs!=null) {
                // The list is replaced only when the query returned a result, so a null result
                // leaves the previous items.
                urunler.clear();
                urunler.add(new Urun(-1,15,12));
                while (rs.next()) {
                    urunler.add(new Urun(rs.getLong("ID"),
                            rs.getString("AD"),
                            rs.getBigDecimal("MIKTAR"),
                            rs.getString("EKLER"), rs.getString("BIRLIKTESATILANLAR"), urunSize, altUrunSize));
                }
            }
         }
        catch (Exception er){er.printStackTrace();}
        finally {
            Enums.resultsetKapat(rs);
        }


        ArrayList<Long> tiklananUrunler= new ArrayList<Long>();
        if(masa!=null)
            tiklananUrunler= PsqliteData.ArrayListDoldurLong(this,"SELECT ID FROM TIKLANAN_URUN WHERE MASA=" + masa.getId());
        UrunAdapter adapter= new UrunAdapter(this, urunler,tiklananUrunler,masa.getId());
        urunListesi.setAdapter(adapter);
    }

    /**
     * When offline, only a message is shown. Otherwise a confirmation dialog opens, with text for
     * selected items or for the whole table. Confirming writes ready notices and POS_GECICI_MUTFAK
     * rows. Those rows make the LEFT JOIN filters in icerikGetir and masalariGetir drop the items.
     * The grid is then reloaded and the item list emptied.
     */
    public void hazirClick(View v) {

        if (Sabitler.baglantiVar) {
            if (masa != null) {

                Datalayer dataLayer = new Datalayer(MainActivity.this);
                try {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this);


                    // Any selected item switches the notice to per-item mode.
                    isSecilmisUrunVar =false;


                    for (Urun item : urunler)
                        if (item.isSecili()) {
                            isSecilmisUrunVar =true;
                            break;
                        }


                    LayoutInflater inflater = LayoutInflater.from(this);
                    final View promptView = inflater.inflate(R.layout.onay_penceresi, null);
                    builder.setView(promptView);

                    builder.setCancelable(false);
                    if (isSecilmisUrunVar)
                        ((TextView)promptView.findViewById(R.id.message)).setText(R.string.secilenUrunlerIcinHazirBilgisiGondermekIstediginizeEminMisiniz);

                    else
                        ((TextView)promptView.findViewById(R.id.message)).setText(R.string.tumUrunlerIcinHazirBilgisiGondermekIstediginizeEminMisiniz);

                    final AlertDialog alertDialog=builder.create();

                    promptView.findViewById(R.id.buttonEvet).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                ArrayList<Map<String, String>> kayitlar = new ArrayList<>();
                                // The statement list is static and shared, so it is emptied before
                                // this round's inserts are queued.
                                Datalayer.ekSorgular.clear();
                                if (isSecilmisUrunVar) {

                                    // The index advances only when nothing was removed, because
                                    // removing an item shifts the next one into position i.
                                    for (int i=0 ;i<urunler.size() ;) {
                                        Urun item=urunler.get(i);
                                    if (item.isSecili()) {
                                        kayitlar.add(bildirimOlustur(item.getUrunad()));
                                        Datalayer.ekSorgular.add("INSERT INTO POS_GECICI_MUTFAK(ID, TARIH) VALUES (" + item.getId() + ",'" + Enums.gununTarihiSaatli() + "')");
                                        dataLayer.save(kayitlar);
                                        urunler.remove(item);
                                        if(urunler.size()==0)
                                            icerikTemizle();
                                    }
                                    else
                                        i++;
                                    }

                                } else {
                                    // A single "all done" notice is sent. Items with an id above
                                    // zero are marked, which skips the -1 placeholder at index 0.
                                    kayitlar.add(bildirimOlustur(""));
                                    for (Urun item : urunler) {
                                        if (item.getId() > 0) {
                                            Datalayer.ekSorgular.add("INSERT INTO POS_GECICI_MUTFAK(ID,TARIH) VALUES(" + item.getId() + ",'" + Enums.gununTarihiSaatli() + "')");
                                        }
                                    }
                                    dataLayer.save(kayitlar);
                                    icerikTemizle();
                                }
                                masalariGetir();
                                urunler.clear();
                                UrunAdapter adapter = new UrunAdapter(MainActivity.this,  urunler, null,0);
                                urunListesi.setAdapter(adapter);
                                alertDialog.dismiss();
                            }
                            catch (Exception er) {
                                er.printStackTrace();
                            }
                        }
                    });

                    promptView.findViewById(R.id.buttonHayir).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setMessage("Bağlantı Yok. Ayarlarınızı kontrol ediniz.");
            builder.setPositiveButton("Tamam",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }


                    });

            builder.create().show();
        }
    }

    /**
     * Builds one row for POS_GECICI_GARSON_CAGIR, named by the TABLO key, for the selected table's
     * waiter. A non-blank item name gives a per-item ready message; a blank one gives the
     * all-orders-complete message. masa must not be null.
     */
    private Map<String, String> bildirimOlustur(String urunad) {
        Map<String, String> kayit = new HashMap<>();

        kayit.put("ID", "0");
        kayit.put("GARSON", String.valueOf(masa.getGarsonId()));
        if(urunad.trim().length()>0)
        kayit.put("MUTFAK", Sabitler.MUTFAK+"; "+masa.getBolumAdi() + "/" + masa.getMasaNo() + " masasının "+urunad+" siparişi hazır.");
        else
            kayit.put("MUTFAK", Sabitler.MUTFAK+"; "+masa.getBolumAdi() + "/" + masa.getMasaNo() + " masasının siparişleri tamamlandı.");

        kayit.put("PC_ID", "0");
        kayit.put("DURUM", "0");
        kayit.put("IS", "S");
        kayit.put("TABLO", "POS_GECICI_GARSON_CAGIR");
        return kayit;
    }
    /**
     * Same row shape as bildirimOlustur, but MUTFAK holds the kitchen name and the note text. The
     * key is left out for a blank note, which the long-press dialog never sends.
     */
    private Map<String, String> bildirimOlusturNot(String notad) {
        Map<String, String> kayit = new HashMap<>();

        kayit.put("ID", "0");
        kayit.put("GARSON", String.valueOf(masa.getGarsonId()));
        if(notad.trim().length()>0)
            kayit.put("MUTFAK", Sabitler.MUTFAK+"; "+notad);
         kayit.put("PC_ID", "0");
        kayit.put("DURUM", "0");
        kayit.put("IS", "S");
        kayit.put("TABLO", "POS_GECICI_GARSON_CAGIR");
        return kayit;
    }

    /**
     * Clears the selection and puts the header back to its default labels.
     */
    private void icerikTemizle() {

        urunler.clear();
        masa=null;
        masaAdi.setText("");
        tarih.setText(getString(R.string.tarih));
        garson.setText(getString(R.string.garson));


    }

    /**
     * Creates the local tables that are missing. An existing TIKLANAN_MASALAR gets its MARS_SAYISI
     * column through addTableColumn. A missing AYARLAR means a first run: it is created,
     * ilkKurulum is set, settings open and false is returned. Otherwise the click records are
     * cleared each launch, so every table sounds as new after a start.
     */
    private boolean tabloKontrol() {
        Table tblConnection= new Table(this);

        if(! tblConnection.isTableCreated("TIKLANAN_MASALAR")) {
            ArrayList<TableColumn> tblStructTiklanan = new ArrayList<>();
            tblStructTiklanan.add(new TableColumn("ID", PsqliteDataType.INTEGER, ""));
            tblStructTiklanan.add(new TableColumn("MARS_SAYISI", PsqliteDataType.INTEGER, ""));
            tblConnection.createTable("TIKLANAN_MASALAR", tblStructTiklanan, false);

        }
        else
        tblConnection.addTableColumn("TIKLANAN_MASALAR", new TableColumn("MARS_SAYISI", PsqliteDataType.INTEGER, ""));

        if(! tblConnection.isTableCreated("TIKLANAN_URUN")) {
            ArrayList<TableColumn> tblStructTiklanan = new ArrayList<>();
            tblStructTiklanan.add(new TableColumn("ID", PsqliteDataType.INTEGER, ""));
            tblStructTiklanan.add(new TableColumn("MASA", PsqliteDataType.INTEGER, ""));
            tblConnection.createTable("TIKLANAN_URUN", tblStructTiklanan, false);
        }

        if(! tblConnection.isTableCreated("AYARLAR")) {
            ArrayList<TableColumn> tblStructAYARLAR = new ArrayList<>();
            tblStructAYARLAR.add(new TableColumn("ID", PsqliteDataType.INTEGER, PsqliteDataType.PRIMARY));
            tblStructAYARLAR.add(new TableColumn("SERVER_ADRESI", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("DATABASE", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("USERNAME", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("PASSWORD", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("MUTFAK_ADI", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("MUTFAK_KODU", PsqliteDataType.TEXT, ""));
            tblStructAYARLAR.add(new TableColumn("YAZDIR_BUTONU", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("MUTFAK_ADINI_GOSTER", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("SADECE_MUTFAGA_YAZDIRILANLARI_GETIR", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("SATIR_SAYISI", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("MASA_GENISLIK", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("MASA_YUKSEKLIK", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("BOLUM_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("MASA_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("KALAN_SURE_YAZI_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("KALAN_SURE_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("GARSON_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("URUN_SIZE", PsqliteDataType.INTEGER, ""));
            tblStructAYARLAR.add(new TableColumn("ALT_URUN_SIZE", PsqliteDataType.INTEGER, ""));

            tblConnection.createTable("AYARLAR", tblStructAYARLAR, false);
            Sabitler.ilkKurulum=true;
            settingClicked(null);

            return false;
        }

        PsqliteData.execSQL(this, "DELETE FROM TIKLANAN_MASALAR");//MASANIN TIKLANMIŞ OLDUĞUNU BİLDİREN KAYITLARI SİLER.
        PsqliteData.execSQL(this, "DELETE FROM TIKLANAN_URUN");//ÜRÜNÜN TIKLANMIŞ OLDUĞUNU BİLDİREN KAYITLARI SİLER.
        return true;
    }


    /**
     * Loads today's orders that still have unmarked details and groups them per order: the longest
     * cooking time, the latest detail time and id, and the summed mars count. Layout sizes come
     * from AYARLAR. The grid is rebuilt, and one tone plays if any order's (latest detail, mars
     * count) pair is missing from TIKLANAN_MASALAR.
     */
    private void masalariGetir() {
        ResultSet rs=null;
        try {
            // PISIRME_SURESI is multiplied by 60, and the countdown takes one off per second: 12
            // becomes 720, shown for twelve minutes.
            String sql ="SELECT P.ID,B.AD AS BOLUM, M.AD AS MASA, MAX(60 * ISNULL(S.PISIRME_SURESI,0)) AS PISIRME_SURESI, "  +
                    " MAX(PD.SAAT) AS SAAT, C.AD AS GARSON, P.PERSONEL, M.ID AS MASA_ID, MAX(PD.ID) AS POS_GECICI_DETAY, ISNULL(SUM(MARS_SAYISI),0) MARS_SAYISI " +
                    " FROM POS_GECICI P " +
                    " INNER JOIN POS_MASA M ON M.ID=P.MASA INNER JOIN POS_MASA B ON B.ID=M.USTID " +
                    " INNER JOIN POS_GECICI_DETAY PD ON PD.POS_GECICI=P.ID " +
                    " INNER JOIN STOK S ON S.ID=PD.STOK " +
                    " INNER JOIN CARI C ON C.ID=P.PERSONEL " +
                    " LEFT JOIN  POS_GECICI_MUTFAK MF ON MF.ID=PD.ID " +
                    " WHERE CAST(P.TARIH AS DATE)=CAST(GETDATE() AS DATE) " +
                    " AND MF.ID IS NULL " +
                    " AND PD.BARKOD <> (SELECT POS_GARSONIYE_URUNU FROM FIRMASABITLERI)";
            if(PsqliteData.getint(MainActivity.this, "SELECT SADECE_MUTFAGA_YAZDIRILANLARI_GETIR FROM AYARLAR")==1)
                sql+=" AND PD.YAZILDI=1 ";

            // With MARS on and not every product going to the kitchen, only details with MARS>0
            // count.
            if(isMarsVarmi) {
                if (!marstaTumUrunlerGeliyormu)
                sql += " AND PD.MARS>0 ";
            }

            int masaGenislik=0, masaYukseklik=0, bolumSize=0, masaSize=0, kalanSureYaziSize=0, kalanSureSize=0, garsonSize=0;
            Psqlite psqlite=null;
            String mutfakKodu="";
            Cursor crs=null;
            psqlite= new Psqlite(MainActivity.this);
            psqlite.connect();
            crs = psqlite.dtb.rawQuery("SELECT MUTFAK_KODU,MASA_GENISLIK,MASA_YUKSEKLIK,BOLUM_SIZE,MASA_SIZE,KALAN_SURE_YAZI_SIZE,KALAN_SURE_SIZE,GARSON_SIZE FROM AYARLAR",null);
            if(crs.getCount()>0) {
                crs.moveToFirst();
                mutfakKodu=crs.getString(crs.getColumnIndex("MUTFAK_KODU"));
                // Same comma-separated printer filter as in icerikGetir, added only when a kitchen
                // code is set.
                if(mutfakKodu.trim().length()>0) {
                    sql += " AND (PD.YAZICI IN("+mutfakKodu+") OR PD.YAZICI_2 IN("+mutfakKodu+") OR PD.YAZICI_3 IN("+mutfakKodu+"))";
                }
                masaGenislik=crs.getInt(crs.getColumnIndex("MASA_GENISLIK"));
                masaYukseklik=crs.getInt(crs.getColumnIndex("MASA_YUKSEKLIK"));
                bolumSize=crs.getInt(crs.getColumnIndex("BOLUM_SIZE"));
                masaSize=crs.getInt(crs.getColumnIndex("MASA_SIZE"));
                kalanSureYaziSize=crs.getInt(crs.getColumnIndex("KALAN_SURE_YAZI_SIZE"));
                kalanSureSize=crs.getInt(crs.getColumnIndex("KALAN_SURE_SIZE"));
                garsonSize=crs.getInt(crs.getColumnIndex("GARSON_SIZE"));
            }
            crs.close();
            psqlite.disconnect();

            // MF.ID is always null after the IS NULL filter, so grouping by it does not split any
            // order.
            sql +=  " GROUP BY P.ID, B.AD, M.AD, MF.ID, C.AD, P.PERSONEL, M.ID " +
                    " ORDER BY POS_GECICI_DETAY DESC";

            Datalayer dataLayer = new Datalayer(MainActivity.this);
            ArrayList<Masa> listele= new ArrayList<Masa>();
            rs=dataLayer.getResulset(sql);
            ArrayList<Long> tiklananMasalar= PsqliteData.ArrayListDoldurLong(this, "SELECT ID FROM TIKLANAN_MASALAR");
            ArrayList<Long> tiklananMasalarMars= PsqliteData.ArrayListDoldurLong(this, "SELECT MARS_SAYISI FROM TIKLANAN_MASALAR");
            boolean yeniVarmi=false;
            if(rs!=null) {
                status.setImageResource(R.drawable.online);
                Sabitler.baglantiVar=true;
                // The countdown list is emptied before the rows are rebuilt.
                Enums.masaSaniye.clear();
                while (rs.next()) {

                    listele.add(new Masa(rs.getLong("ID"),
                            rs.getString("BOLUM"),
                            rs.getString("MASA"),
                            rs.getLong("PISIRME_SURESI"),
                            rs.getString("SAAT"),
                            rs.getString("GARSON"),
                            rs.getLong("PERSONEL"),
                            rs.getLong("MASA_ID"), masaGenislik, masaYukseklik, bolumSize, masaSize, kalanSureYaziSize, kalanSureSize, garsonSize,
                            rs.getLong("POS_GECICI_DETAY"),
                            rs.getInt("MARS_SAYISI")));

                    if (!PsqliteData.isVarmi(this, "SELECT ID FROM TIKLANAN_MASALAR  WHERE ID=" + rs.getLong("POS_GECICI_DETAY")+" AND MARS_SAYISI="+rs.getInt("MARS_SAYISI")))
                        yeniVarmi = true;


                }

                MasaAdapter adapter = new MasaAdapter(this, listele, tiklananMasalar, tiklananMasalarMars);
                masaGrd.setAdapter(adapter);
                if (yeniVarmi)
                    yeniUrunSesiCal();
            }
            else {
                status.setImageResource(R.drawable.offline);
                Sabitler.baglantiVar=false;
            }
        } catch (Exception e) {
            // A failed reload also clears the selected table and its header.
            status.setImageResource(R.drawable.offline);
            icerikTemizle();
            Sabitler.baglantiVar=false;
        }
        finally {
            Enums.resultsetKapat(rs);
        }
    }

    /**
     * The generator is created on first use and reused; onDestroy releases it. Each call plays a
     * one-second tone.
     */
    private void yeniUrunSesiCal() {
        try {
            if(toneGenerator == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                toneGenerator = new ToneGenerator(-1, 200);
            else
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 200);
            }
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
        }
        catch (Exception er){er.printStackTrace();}
    }

    /**
     * Removes only the first entry at -1 and stops, since removal would shift the indexes of the
     * loop. It runs every second, so the rest follow on later ticks.
     */
    private void temizle() {

        for(int i=0 ;i<Enums.masaSaniye.size() ;i++){
            if(Enums.masaSaniye.get(i).getPisirmeSuresi() == -1) {
                Enums.masaSaniye.remove(i);
                break;
            }
        }
    }


    /**
     * Request code 0 sends the result to the settings branch of onActivityResult. tabloKontrol
     * also calls this, with a null view.
     */
    public void settingClicked(View item) {
        startActivityForResult(new Intent(this,Ayarlar.class), 0);
    }

    /**
     * Inserts a print request with the table id and the order id; the order id fills both M_PS and
     * YENIMI. A toast reports whether saveRow succeeded.
     */
    public void yazdirClicked(View view) {

        try {
            if (masa != null) {
                String sql = "INSERT INTO POS_YAZ_KONTROL(M,M_PS,YENIMI) VALUES(" + masa.getMasaId() + "," + masa.getId() + "," + masa.getId() + ")";
                Datalayer dataLayer = new Datalayer(this);
                if(dataLayer.saveRow(MainActivity.this, sql))
                    Toast.makeText(this, "Yazıcıya başarıyla gönderildi.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "İşlem başarısız.", Toast.LENGTH_LONG).show();
            }
        }
     catch (Exception er){
            Toast.makeText(this, "İşlem başarısız.", Toast.LENGTH_LONG).show();
     }
    }

    /**
     * Read by kaydetClick, which clears promptView and dismisses alertGloabal.
     */
    View promptView=null;
    AlertDialog alertGloabal=null;

    /**
     * Copies the form values into the Sabitler fields and replaces all AYARLAR rows with one new
     * row, since readers here take the first row. An empty row count becomes 5. Columns not
     * listed, such as the size settings, are not set by this insert.
     */
    private void ayarlariKaydet() {
            Sabitler.SERVER = serverNameT.getText().toString().trim();
            Sabitler.USERNAME = kullaniciAdiT.getText().toString().trim();
            Sabitler.PASSWORD = sifreT.getText().toString().trim();
            Sabitler.DBNAME = databaseT.getText().toString().trim();
            Sabitler.MUTFAK = mutfakAdiT.getText().toString().trim();
            Sabitler.YAZICI = yaziciT.getText().toString().trim();
            String satirsayisi=satirSayisiT.getText().toString();
            if(satirsayisi.length()==0)
                satirsayisi="5";
            int durum1 = mutfakAdiniGoster.isChecked() ? 1 : 0;
            int durum = yazdirButonu.isChecked() ? 1 : 0;
            int durum2 = sadeceYazdirilanariGetir.isChecked() ? 1 : 0;

            PsqliteData.execSQL(MainActivity.this, "DELETE FROM AYARLAR");

            // Metin değerlerindeki tek tırnaklar SQL için kaçışlanır
            PsqliteData.execSQL(MainActivity.this, "INSERT INTO AYARLAR(SERVER_ADRESI,DATABASE,USERNAME,PASSWORD,MUTFAK_ADI,MUTFAK_KODU,YAZDIR_BUTONU,MUTFAK_ADINI_GOSTER,SADECE_MUTFAGA_YAZDIRILANLARI_GETIR,SATIR_SAYISI) VALUES(" +
                    "'" + Sabitler.SERVER.replace("'", "''") + "'," +
                    "'" + Sabitler.DBNAME.replace("'", "''") + "'," +
                    "'" + Sabitler.USERNAME.replace("'", "''") + "'," +
                    "'" + Sabitler.PASSWORD.replace("'", "''") + "'," +
                    "'" + Sabitler.MUTFAK.replace("'", "''")  + "'," +
                    "'" + Sabitler.YAZICI.replace("'", "''")  + "'," +
                    "" + durum +  "," +
                    "" + durum1 + "," +
                    "" + durum2  + "," +
                    "" + satirsayisi + ")");

    }

    /**
     * Saves first so the check uses the values just entered. A database check runs only when the
     * device reports a network connection.
     */
    public void baglantiKontrolClick(View v) {
        ayarlariKaydet();
        if(Enums.internetBaglantisiVarmi(this)) {
            if(new Datalayer(MainActivity.this).isConnection()){
                Toast.makeText(getApplicationContext(),getString(R.string.baglantiVar),Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(getApplicationContext(),getString(R.string.baglantiyok),Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getApplicationContext(),getString(R.string.baglantiyok),Toast.LENGTH_LONG).show();
    }

    /**
     * Saves, closes the dialog and runs the same branch as onActivityResult: the full startup
     * after a first run, or else only a settings reload.
     */
    public void kaydetClick(View v) {
        ayarlariKaydet();
        promptView=null;
        alertGloabal.dismiss();
        if(Sabitler.ilkKurulum){
            init();
            parametreKontrol();
            addListenner();
            masalariGetir();
            sayimiBaslat();
        }
        else
            parametreKontrol();
    }
}
