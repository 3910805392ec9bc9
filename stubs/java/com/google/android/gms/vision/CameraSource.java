// Stand-in for play-services-vision's CameraSource (there is no camera here). Once started, it hands
// its detector the code placed before it: placeCode(..) is what a code held up to the camera stands for.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSource {
    private static final List<CameraSource> ligadas = new ArrayList<>();
    private static String codigoDiante;
    private final Detector<Barcode> detector;

    private CameraSource(Detector<Barcode> detector) {
        this.detector = detector;
    }

    /** Holds a code before the camera (null takes it away); every started camera reads it. */
    public static void placeCode(String codigo) {
        List<CameraSource> copia;
        synchronized (ligadas) {
            codigoDiante = codigo;
            copia = new ArrayList<>(ligadas);
        }
        for (CameraSource camera : copia) {
            camera.ler();
        }
    }

    private void ler() {
        String codigo;
        synchronized (ligadas) {
            codigo = codigoDiante;
        }
        if (codigo != null) {
            SparseArray<Barcode> itens = new SparseArray<>();
            itens.put(0, new Barcode(codigo));
            detector.entregar(itens);
        }
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (ligadas) {
            if (!ligadas.contains(this)) {
                ligadas.add(this);
            }
        }
        ler();
        return this;
    }

    public void stop() {
        synchronized (ligadas) {
            ligadas.remove(this);
        }
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<Barcode> detector;

        @SuppressWarnings("unchecked")
        public Builder(Context context, Detector<?> detector) {
            this.detector = (Detector<Barcode>) detector;
        }

        public Builder setRequestedPreviewSize(int largura, int altura) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean ligado) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
