// Stand-in for play-services-vision's Detector (reading a code needs a camera and Google Play
// services on a device). It hands the detections it is given to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> itens;

        public Detections(SparseArray<T> itens) {
            this.itens = itens;
        }

        public SparseArray<T> getDetectedItems() {
            return itens;
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    void entregar(SparseArray<T> itens) {
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(itens));
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
