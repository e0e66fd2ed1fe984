/*
 * Holds a table card's remaining-time TextView and the seconds still left for it; MasaAdapter
 * creates one only when that value is above zero.
 */
package com.branoza.mutfakapp;

import android.widget.TextView;

public class MasaSaniye {

    private TextView textView;
    private long pisirmeSuresi;

    public MasaSaniye(TextView textView, long pisirmeSuresi) {
        this.textView = textView;
        this.pisirmeSuresi = pisirmeSuresi;
    }

    public TextView getTextView() {
        return textView;
    }

    public long getPisirmeSuresi() {
        return pisirmeSuresi;
    }

    public void setPisirmeSuresi (long pisirmeSuresi) {
        this.pisirmeSuresi = pisirmeSuresi;
    }

}
