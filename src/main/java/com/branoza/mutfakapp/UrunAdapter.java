/*
 * Renders each Urun as a row. An id of -1 gives an underlined header built from string resources.
 * Any other id gives the quantity, the name, and the '~'-split birlikteSatilanlar followed by
 * ekler beneath. Row colour comes from isSecili first, then from membership in tiklananUrunler.
 */
package com.branoza.mutfakapp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pekerteknoloji.com.psqlite.PsqliteData;

/**
 * Builds the product rows for one table. masaId is written to TIKLANAN_URUN together with each
 * untapped row, once.
 */
public class UrunAdapter extends BaseAdapter {

    private Activity activity;
    private List<Urun> liste;
    /**
     * Ids of products already tapped; a row whose id is here is drawn grey and is not written to
     * TIKLANAN_URUN.
     */
    private List<Long> tiklananUrunler;
    /**
     * Stored with each new TIKLANAN_URUN row and used in its lookup.
     */
    private long masaId;
    private int selectedPosition = -1;

    public UrunAdapter(Activity activity, List<Urun> liste, List<Long> tiklananUrunler, long masaId) {
        this.activity = activity;
        this.liste = liste;
        this.tiklananUrunler = tiklananUrunler;
        this.masaId = masaId;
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

        view = activity.getLayoutInflater().inflate(R.layout.urunsatir, null);

        Urun urun = liste.get(position);

        TextView miktar = view.findViewById(R.id.miktar);
        TextView urunAdi = view.findViewById(R.id.urunAdi);
        TextView altUrun = view.findViewById(R.id.altUrun);
        // Cleared first because the header branch never sets it.
        altUrun.setText("");

        if (urun.getId() == -1) {
            miktar.setText(activity.getString(R.string.miktar));
            // setPaintFlags replaces all paint flags with the underline flag alone; the header
            // keeps the layout's text sizes.
            miktar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            urunAdi.setText(activity.getString(R.string.urunAdi));
            urunAdi.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        if (urun.getId() != -1) {
            miktar.setText(Enums.Formatla(urun.getMiktar()));
            urunAdi.setText(urun.getUrunad());

            //butun ekleri yani alt urunleri alt alta satirlara yazalim
            StringBuilder altUrunler = new StringBuilder();

            if (urun.getBirlikteSatilanlar().trim().length() > 0) {
                // Each part is appended after a newline: "a~b" gives "\na\nb", and the ekler parts
                // follow in the same way.
                String[] birlikteler = urun.getBirlikteSatilanlar().split("~");

                for (String birlikte : birlikteler) {
                    altUrunler.append("\n").append(birlikte);
                }
            }

            if (urun.getEkler().trim().length() > 0) {
                String[] ekler = urun.getEkler().split("~");

                for (String ek : ekler) {
                    altUrunler.append("\n").append(ek);
                }
            }

            // trim drops the newline added before the first part, and an empty builder gives an
            // empty sub-line.
            altUrun.setText(altUrunler.toString().trim());

            urunAdi.setTextSize(urun.getUrunAdiSize() + 12);
            // The quantity is sized from urunAdiSize as well, so it matches the name.
            miktar.setTextSize(urun.getUrunAdiSize() + 12);
            altUrun.setTextSize(urun.getUrunNotSize() + 8);

            //secili urun vurgulanir, daha once tiklandiysa isaretlenmis olmasi icin rengini gri yapiyoruz
            if (urun.isSecili()) {
                // Context.getColor(int) exists only from API 23; older devices get a literal
                // colour instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    view.findViewById(R.id.satirLyt).setBackgroundColor(activity.getColor(R.color.colorAccent));
                else
                    view.findViewById(R.id.satirLyt).setBackgroundColor(Color.parseColor("#FF4081"));
            } else {
                // Reached only for an unselected row, so selection wins over the tapped grey.
                if (tiklananUrunler.contains(urun.getId())) {
                    view.findViewById(R.id.satirLyt).setBackgroundColor(Color.parseColor("#D3D3D3"));
                } else {
                    // A row that is neither selected nor in tiklananUrunler is written with this
                    // masaId the first time it is drawn; a redraw finds it there and adds no copy.
                    if (!PsqliteData.isVarmi(activity, "SELECT ID FROM TIKLANAN_URUN WHERE ID=? AND MASA=?", String.valueOf(urun.getId()), String.valueOf(masaId)))
                        PsqliteData.execSQL(activity, "INSERT INTO TIKLANAN_URUN(ID, MASA) VALUES(" + urun.getId() + ", " + masaId + ")");
                }
            }
        }

        return view;
    }
}
