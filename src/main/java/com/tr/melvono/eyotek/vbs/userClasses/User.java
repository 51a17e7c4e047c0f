/*
 * Plain holder of one account's values. Most are fixed by the constructor, while server, sinif and
 * firmaKod can be changed later through setters.
 */
package com.tr.melvono.eyotek.vbs.userClasses;

/**
 * An account of the school's server: the active account of the device, or the pupil a staff member views.
 * The password is the numeric key the server hands out at login (sent as userKey), not the typed password.
 */
public class User {

    private String username;
    private String name;
    private int password;
    private String surname;
    private int userNo;
    private String userType;
    private int sube;
    private int sezon;
    private String server;
    private String devre;
    private int sinif;
    private int firmaKod;

    /**
     * Argument order differs from field order only in password coming before surname; StaffUser
     * passes them in this order. sinif and firmaKod are not taken here and stay 0 until their
     * setters run.
     */
    public User(String username, String name, int password, String surname, int userNo, String userType,
                int sube, int sezon, String server, String devre) {
        this.username = username;
        this.name = name;
        this.password = password;
        this.surname = surname;
        this.userNo = userNo;
        this.userType = userType;
        this.sube = sube;
        this.sezon = sezon;
        this.server = server;
        this.devre = devre;
    }

    public String getUsername() { return username; }

    public String getName() { return name; }

    public int getPassword() { return password; }

    public String getSurname() { return surname; }

    public int getUserNo() { return userNo; }

    public String getUserType() { return userType; }

    public int getSube() { return sube; }

    public int getSezon() { return sezon; }

    public String getServer() { return server; }

    public void setServer(String server) { this.server = server; }

    public String getDevre() { return devre; }

    public int getSinif() { return sinif; }

    public void setSinif(int sinif) { this.sinif = sinif; }

    public int getFirmaKod() { return firmaKod; }

    public void setFirmaKod(int firmaKod) { this.firmaKod = firmaKod; }
}
