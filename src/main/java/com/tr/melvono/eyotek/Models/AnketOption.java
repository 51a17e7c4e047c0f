/*
 * Holds one answer choice of a survey question, linked to its question by soruId, with the
 * choice's code, text and answer-type code.
 */
package com.tr.melvono.eyotek.Models;

/**
 * Anket cevap secenegi icin model sinifi
 */

public class AnketOption {
    //Sorunun id kodu
    public int soruId;
    //Anket secenek kodu
    public int cevapKodu;
    //Cevap yazisi/icerik
    public String cevapText;
    //Cevap turu kodu
    public int cevapTuruKodu;

    /**
     * Constructor for Anket options.
     */
    public AnketOption(int soruId, int cevapKod, String cevapText, int cevapTuruKodu) {
        this.soruId = soruId;
        this.cevapKodu = cevapKod;
        this.cevapText = cevapText;
        this.cevapTuruKodu = cevapTuruKodu;
    }

    /**
     * Leaves every int field at 0 and cevapText null until they are assigned directly.
     */
    public AnketOption() {
    }

    @Override
    public String toString() {
        // cevapText is wrapped in single quotes, so a null text prints as cevapText='null'.
        return "AnketOption{" +
                "soruId=" + soruId +
                ", cevapKodu=" + cevapKodu +
                ", cevapText='" + cevapText + '\'' +
                ", cevapTuruKodu=" + cevapTuruKodu +
                '}';
    }

}
