package com.draverel.motoboy;

import org.junit.After;
import org.junit.Before;

import servidor.ServidorEmpresa;

/** A test against the server stand-in: started for each test by Apoio.iniciarServidor, stopped after it. */
public abstract class TesteComServidor {

    protected ServidorEmpresa servidor;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = Apoio.iniciarServidor();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }
}
