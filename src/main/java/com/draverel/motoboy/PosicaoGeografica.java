package com.draverel.motoboy;

import com.draverel.maps.PegarLocalizacaoProvedor;

/**
 * The last known position as text, taken from PegarLocalizacaoProvedor.
 */
public class PosicaoGeografica {

    public String latitude() {
        return String.valueOf(PegarLocalizacaoProvedor.LA);
    }

    public String longitude() {
        return String.valueOf(PegarLocalizacaoProvedor.LO);
    }
}
