/*
 * Holds one list row: name, subeAd label and nakit amount, plus visa, which stays 0 unless
 * assigned after construction.
 */
package com.tr.melvono.eyotek.Kasa;

public class KasaChildListItem {
    public String name;

    public String subeAd;
    public double nakit;
    public double visa;

    public KasaChildListItem(String subeAd, String name, double nakit) {

        this.subeAd = subeAd;
        this.name = name;
        this.nakit = nakit;


    }


}
