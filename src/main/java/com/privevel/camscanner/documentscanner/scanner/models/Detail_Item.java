package com.privevel.camscanner.documentscanner.scanner.models;

import java.io.Serializable;

/**
 * One page of a document: the absolute path of its image. A null path stands for the add-page
 * tile. Serializable because page lists travel in Intents.
 */
public class Detail_Item implements Serializable {
    private String path;

    public Detail_Item(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
