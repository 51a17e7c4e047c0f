/*
 * Holds one written-exam row for the expandable list: its type label, grade, teacher and the type
 * code that picks the label colour.
 */
package com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn;

public class WrittenNotesChildClass {
    public String type;
    public int grade;
    public String hoca;
    public int donem;
    public String typeKod;

    public WrittenNotesChildClass(String type, int grade, String hoca, String typeKod) {
        this.type = type;
        this.grade = grade;
        this.hoca = hoca;
        this.typeKod = typeKod;
    }

}
