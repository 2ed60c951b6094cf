package com.privevel.camscanner.documentscanner.scanner.models;

/**
 * One document on the Scanner tab: the name of its folder under files/PdfScanner.
 */
public class Scenner_Item {
    private String name;
    private String date;

    public Scenner_Item(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }
}
