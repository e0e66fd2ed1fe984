/*
 * Holds one table's order card, which MasaAdapter reads to draw it. The adapter subtracts the
 * seconds elapsed since siparisSaati from pisirmeSuresi to get the time left. It adds fixed
 * offsets to the size and dimension fields, and checks maxPosGeciciDetay with marsSayisi against
 * its tapped lists to decide whether to grey the card. Only id, masaNo, garson and
 * maxPosGeciciDetay have setters.
 */
package com.branoza.mutfakapp;

public class Masa {

    private long id;
    private String bolumAdi;
    private String masaNo;
    /**
     * Counted in seconds, since MasaAdapter subtracts elapsed seconds from it: a value of 900 with
     * the order placed 300 s ago leaves 600.
     */
    private long pisirmeSuresi;
    /**
     * Must match yyyy-MM-dd HH:mm:ss for MasaAdapter to measure the elapsed time.
     */
    private String siparisSaati;
    private String garson;
    private long garsonId;
    private long masaId;
    /**
     * Pixel offsets: MasaAdapter lays the card out at this and masaYukseklik each plus 120, so 0
     * and 0 give a 120 by 120 card.
     */
    private int masaGenislik;
    private int masaYukseklik;
    /**
     * Text size offsets: MasaAdapter adds 10 to bolumAdSize, 12 to masaSize and kalanSureSize, and
     * 6 to kalanSureYaziSize and garsonSize.
     */
    private int bolumAdSize;
    private int masaSize;
    private int kalanSureYaziSize;
    private int kalanSureSize;
    private int garsonSize;
    /**
     * Looked up in MasaAdapter's tapped-table list and paired there with marsSayisi to decide the
     * grey background.
     */
    private long maxPosGeciciDetay;
    private int marsSayisi;

    public Masa(long id, String bolumAdi, String masaNo, long pisirmeSuresi, String siparisSaati, String garson,
                long garsonId, long masaId, int masaGenislik, int masaYukseklik, int bolumAdSize, int masaSize,
                int kalanSureYaziSize, int kalanSureSize, int garsonSize, long maxPosGeciciDetay, int marsSayisi) {
        this.id = id;
        this.bolumAdi = bolumAdi;
        this.masaNo = masaNo;
        this.pisirmeSuresi = pisirmeSuresi;
        this.siparisSaati = siparisSaati;
        this.garson = garson;
        this.garsonId = garsonId;
        this.masaId = masaId;
        this.masaGenislik = masaGenislik;
        this.masaYukseklik = masaYukseklik;
        this.bolumAdSize = bolumAdSize;
        this.masaSize = masaSize;
        this.kalanSureYaziSize = kalanSureYaziSize;
        this.kalanSureSize = kalanSureSize;
        this.garsonSize = garsonSize;
        this.maxPosGeciciDetay = maxPosGeciciDetay;
        this.marsSayisi = marsSayisi;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBolumAdi() {
        return bolumAdi;
    }

    public String getMasaNo() {
        return masaNo;
    }

    public void setMasaNo(String masaNo) {
        this.masaNo = masaNo;
    }

    public long getPisirmeSuresi() {
        return pisirmeSuresi;
    }

    public String getSiparisSaati() {
        return siparisSaati;
    }

    public String getGarson() {
        return garson;
    }

    public void setGarson(String garson) {
        this.garson = garson;
    }

    public long getGarsonId() {
        return garsonId;
    }

    public long getMasaId() {
        return masaId;
    }

    public int getMasaGenislik() {
        return masaGenislik;
    }

    public int getMasaYukseklik() {
        return masaYukseklik;
    }

    public int getBolumAdSize() {
        return bolumAdSize;
    }

    public int getMasaSize() {
        return masaSize;
    }

    public int getKalanSureYaziSize() {
        return kalanSureYaziSize;
    }

    public int getKalanSureSize() {
        return kalanSureSize;
    }

    public int getGarsonSize() {
        return garsonSize;
    }

    public long getMaxPosGeciciDetay() {
        return maxPosGeciciDetay;
    }

    public int getMarsSayisi() {
        return marsSayisi;
    }

    public void setMaxPosGeciciDetay(long maxPosGeciciDetay) {
        this.maxPosGeciciDetay = maxPosGeciciDetay;
    }
}
