package com.draverel.motoboy;

/**
 * Server page with the courier's reports (menu "relatorios").
 */
public class RelatorioActivity extends PaginaServidorActivity {

    public RelatorioActivity() {
        super("relatorios");
    }

    @Override
    protected String enderecoPagina() {
        return new Url().getRelatorios();
    }
}
