// Stand-in for play-services-vision's Barcode: one code read by the camera stand-in.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public final String rawValue;
    public final String displayValue;

    public Barcode(String valor) {
        this.rawValue = valor;
        this.displayValue = valor;
    }
}
