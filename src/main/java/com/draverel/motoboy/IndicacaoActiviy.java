package com.draverel.motoboy;

/**
 * Server page where the courier refers someone (menu "indicar").
 */
public class IndicacaoActiviy extends PaginaServidorActivity {

    public IndicacaoActiviy() {
        super("indicacao");
    }

    @Override
    protected String enderecoPagina() {
        return new Url().getDominio() + "/indicacao.php";
    }
}
