/*
 * Holds one product line of an order for UrunAdapter, which shows miktar and urunad and lists the
 * parts of birlikteSatilanlar and then ekler on separate lines. An id of -1 makes UrunAdapter draw
 * the row as a column header instead. isSecili takes precedence over the tapped grey colour.
 */
package com.branoza.mutfakapp;

import java.math.BigDecimal;

public class Urun {

    private boolean isSecili = false;
    private long id;
    private String urunad;
    private BigDecimal miktar;
    /**
     * Holds '~'-separated parts, so "a~b" becomes two lines under the product.
     */
    private String ekler;
    private String birlikteSatilanlar;
    /**
     * Text size offsets: UrunAdapter adds 12 to this for both the name and the quantity, and 8 to
     * urunNotSize.
     */
    private int urunAdiSize;
    private int urunNotSize;

    /**
     * Leaves urunad, miktar, ekler and birlikteSatilanlar null, so it fits only the id -1 header
     * row; UrunAdapter calls trim on both lists for any other id.
     */
    public Urun(long id, int urunAdiSize, int urunNotSize) {
        this.id = id;
        this.urunAdiSize = urunAdiSize;
        this.urunNotSize = urunNotSize;
    }

    public Urun(long id, String urunad, BigDecimal miktar, String ekler, String birlikteSatilanlar, int urunAdiSize, int urunNotSize) {
        this.id = id;
        this.urunad = urunad;
        this.miktar = miktar;
        this.ekler = ekler;
        this.birlikteSatilanlar = birlikteSatilanlar;
        this.urunAdiSize = urunAdiSize;
        this.urunNotSize = urunNotSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrunad() {
        return urunad;
    }

    public void setUrunad(String urunad) {
        this.urunad = urunad;
    }

    public BigDecimal getMiktar() {
        return miktar;
    }

    public void setMiktar(BigDecimal miktar) {
        this.miktar = miktar;
    }

    public String getEkler() {
        return ekler;
    }

    public void setEkler(String ekler) {
        this.ekler = ekler;
    }

    public String getBirlikteSatilanlar() {
        return birlikteSatilanlar;
    }

    public void setBirlikteSatilanlar(String birlikteSatilanlar) {
        this.birlikteSatilanlar = birlikteSatilanlar;
    }

    public int getUrunAdiSize() {
        return urunAdiSize;
    }

    public void setUrunAdiSize(int urunAdiSize) {
        this.urunAdiSize = urunAdiSize;
    }

    public int getUrunNotSize() {
        return urunNotSize;
    }

    public void setUrunNotSize (int urunNotSize) {
        this.urunNotSize = urunNotSize;
    }

    public boolean isSecili() {
        return isSecili;
    }

    public void setSecili(boolean secili) {
        isSecili = secili;
    }
}
