/*
 * Creates new, unattached TextViews and divider Views with fixed styling, for the caller to fill
 * with text and add to a layout.
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.motoboy.R;

public class Texteviews {
    Context contexto;

    public Texteviews(Context contexto) {
        this.contexto = contexto;
    }

    /**
     * Centred horizontally, styled by R.style.subTitulo.
     */
    public TextView retornaTitulo() {
        TextView tv = new TextView(contexto);
        tv.setTextAppearance(contexto, R.style.subTitulo);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        return tv;

    }


    public TextView retornaDados() {
        TextView tv = new TextView(contexto);
        tv.setTextAppearance(contexto, R.style.label);

        return tv;

    }

    /**
     * Phone text in blue, centred both ways; no click handling is attached here.
     */
    public TextView retornaTel() {
        TextView tv = new TextView(contexto);
        tv.setTextColor(Color.BLUE);
        tv.setGravity(Gravity.CENTER);
        return tv;

    }


    /**
     * Full-width divider whose height altura is in pixels, as ViewGroup.LayoutParams expects,
     * filled with dark grey rgb(51, 51, 51).
     */
    public View retornaLinha(int altura) {

        View v = new View(contexto);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, altura);
        v.setLayoutParams(lp);
        v.setBackgroundColor(Color.rgb(51, 51, 51));
        return v;

    }
}
