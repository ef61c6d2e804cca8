/*
 * Stand-in for the outside library's BZFile (com.beyondz.mercz.merchandising.system.library),
 * which cannot be had: only the member the app calls, written from its caller
 * (AppManager.loadTextStringFromFile reading the database script).
 */
package com.beyondz.mercz.merchandising.system.library;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class BZFile {

    /**
     * Opens a data file shipped with the app (its assets), or returns null when there is none.
     */
    public static InputStream openDataResourceInputStream(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }
    }
}
