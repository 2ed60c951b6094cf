/*
 * Orders files by the integer left in each name once Utils.SCANNER_NAME is removed, largest first,
 * so a remainder of 12 sorts before 5. It never returns 0, and a remainder that is not an integer
 * throws NumberFormatException.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import java.io.File;
import java.util.Comparator;

public class Compare_Pdf implements Comparator<File> {
    @Override

    public int compare(File f1, File f2) {
        int number2 = Integer.parseInt(f2.getName().replace(Utils.SCANNER_NAME, ""));
        int number1 = Integer.parseInt(f1.getName().replace(Utils.SCANNER_NAME, ""));
        if (number2 > number1) return 1;
        return -1;
    }
}
