package com.branoza.mutfakapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the table cards. The two tapped lists are parallel: entry i of tiklananMasalarMars
 * belongs to entry i of tiklananMasalar.
 */
public class MasaAdapter extends BaseAdapter{

    private Activity activity;
    private List<Masa> liste;
    private List<Long> tiklananMasalar;
    private List<Long> tiklananMasalarMars;

    public MasaAdapter (Activity activity, List<Masa> liste, List<Long> tiklananMasalar, List<Long> tiklananMasalarMars) {
        this.activity = activity;
        this.liste = liste;
        this.tiklananMasalar = tiklananMasalar;
        this.tiklananMasalarMars = tiklananMasalarMars;
    }

    @Override
    public int getCount() {
        return liste.size();
    }

    @Override
    public Object getItem(int position) {
        return liste.get(position);
    }

    @Override
    public long getItemId(int position) {
        return liste.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = activity.getLayoutInflater().inflate(R.layout.masa, null);

        Masa masa = liste.get(position);

        TextView bolumad = view.findViewById(R.id.bolumAd);
        TextView masano = view.findViewById(R.id.masaNo);
        TextView kalansure = view.findViewById(R.id.kalansure);
        TextView garson = view.findViewById(R.id.garsonAd);
        View lyt = view.findViewById(R.id.anaLyt);
        // For example, masaGenislik 30 and masaYukseklik 0 give a card of 150 x 120 px.
        lyt.setLayoutParams(new LinearLayout.LayoutParams(masa.getMasaGenislik() + 120, masa.getMasaYukseklik() + 120));

        bolumad.setTextSize(masa.getBolumAdSize() + 10);
        masano.setTextSize(masa.getMasaSize() + 12);
        kalansure.setTextSize(masa.getKalanSureSize() + 12);
        garson.setTextSize(masa.getGarsonSize() + 6);

        TextView kalanSureYazi = view.findViewById(R.id.kalanSureYazi);
        kalanSureYazi.setTextSize(masa.getKalanSureYaziSize() + 6);

        garson.setText(masa.getGarson());
        // Remaining seconds. For example, pisirmeSuresi 900 with the order placed 600 s ago leaves
        // 300.
        long tamamlanmasiNeKadarSonra = masa.getPisirmeSuresi() - siparisNeZamanVerildi(masa.getSiparisSaati());
        kalansure.setText(Enums.saatFormatla(tamamlanmasiNeKadarSonra));

        // At zero or overdue, show 00:00 in red instead of a negative time. Otherwise the card's
        // MasaSaniye is handed on, and MainActivity counts it down each second.
        if (tamamlanmasiNeKadarSonra <= 0) {
            kalansure.setText("00:00");
            kalansure.setTextColor(Color.RED);
        } else
            Enums.masaSaniye.add(new MasaSaniye(kalansure, tamamlanmasiNeKadarSonra));

        // lastIndexOf takes the latest tap. The card is grey only while the mars count of that tap
        // equals the current marsSayisi, so a changed count shows it normal until it is tapped again.
        if (tiklananMasalar.contains(masa.getMaxPosGeciciDetay())) {
            if (tiklananMasalarMars.get(tiklananMasalar.lastIndexOf(masa.getMaxPosGeciciDetay())) == masa.getMarsSayisi())
                view.findViewById(R.id.secondLyt).setBackgroundColor(Color.parseColor("#D3D3D3"));
        }

        bolumad.setText(masa.getBolumAdi());
        masano.setText(masa.getMasaNo());

        return view;
    }

    /**
     * Seconds from siparisSaati until now. If a parse fails, the Date made at the start is kept, so
     * the result is about 0 and no error is raised.
     */
    private long siparisNeZamanVerildi(String siparisSaati) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date1 = new Date();
        Date date2 = new Date();
        long seconds = 0;

        try {
            date1 = df.parse(gununTarihiSaatli());
            date2 = df.parse(siparisSaati);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date1 != null && date2 != null) {
            // Integer division drops the leftover milliseconds.
            seconds = (date1.getTime() - date2.getTime()) / 1000;
            return seconds;
        } else {
            return 0;
        }
    }

    /**
     * Current time in the default locale and time zone, as text for siparisNeZamanVerildi to
     * parse.
     */
    private String gununTarihiSaatli() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd H:mm:ss", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }
}
