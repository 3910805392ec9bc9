package com.draverel.motoboy;

/**
 * Server page where the courier takes services without a professional assigned (menu "mapaSemServico").
 */
public class ActivityAceitaServicoProf extends PaginaServidorActivity {

    public ActivityAceitaServicoProf() {
        super("aceitaServico");
    }

    @Override
    protected String enderecoPagina() {
        return new Url().getDominio() + "/aceitaServicoProf.php";
    }
}
