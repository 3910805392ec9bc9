/*
 * Tests how Util reads the per-category app config and decides whether a service runs as a route,
 * against service 101 from EntregasLocais.servico101. The @Before method prepares the device and
 * writes that service with category RG before each test. tipoServico rewrites the category of the
 * stored entrega row, so one test can compare answers for category RG and category N on the same
 * data.
 */
package com.draverel.megaboys;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.draverel.dao.DeletarGenerico;
import com.draverel.dao.UpdateGenerico;
import com.draverel.motoboy.Apoio;
import com.draverel.motoboy.EntregasLocais;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-category config of a service and the route test that decides the reasons screen. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private Application app;

    @Before
    public void servico101() {
        app = Apoio.prepararAparelho();
        // Category RG here is the key the config JSON below uses under "categorias", so service
        // 101's lookups resolve into that object.
        EntregasLocais.servico101(null, "RG");   // deliveries 2 and 3
    }

    private void tipoServico(String tipo) {
        // Sets tipoServico on the entrega row of service 101, the column the category lookup and
        // the route check read.
        new UpdateGenerico(app).update("tipoServico = '" + tipo + "'", "entrega", "idServico = '101'");
    }

    @Test
    public void configDaCategoriaDoServicoOuVazio() {
        // With no msgConfigApp preference stored yet, the lookup gives an empty string rather than
        // failing.
        assertEquals("", Util.configAppProfissionalPorCategoria(app, "", "bce", "101"));

        // Service 101 has category RG, so its lookups read the object under categorias.RG. A text
        // value comes back as itself, and an array comes back as its JSON text.
        Util.setSharedPreferences("msgConfigApp",
                "{\"raioChegadaPonto\":\"300\",\"categorias\":{\"RG\":{\"bce\":\"S\",\"motivos\":[{\"id\":\"1\"}]}}}", app);
        assertEquals("S", Util.configAppProfissionalPorCategoria(app, "", "bce", "101"));
        assertEquals("[{\"id\":\"1\"}]", Util.configAppProfissionalPorCategoria(app, "", "motivos", "101"));
        // A key absent from the category's object also gives "".
        assertEquals("", Util.configAppProfissionalPorCategoria(app, "", "npco", "101"));
        // Category N has no entry under categorias, so even bce, which RG has, now reads as "".
        tipoServico("N");
        assertEquals("", Util.configAppProfissionalPorCategoria(app, "", "bce", "101"));
    }

    @Test
    public void rotaQuandoRGOuMaisDeUmaEntrega() {
        Util util = new Util();
        // Under category N the answer comes from the number of deliveries: with addresses 2 and 3
        // both delivering it is "S".
        tipoServico("N");
        assertEquals("S", util.validaSeServicoNormalOURotas("101", app));

        // Removing address 3 leaves a single delivery, so a category-N service reads as normal
        // ("N").
        new DeletarGenerico(app).deletar("idServico = '101' AND idEndereco = '3'", "endereco");
        assertEquals("N", util.validaSeServicoNormalOURotas("101", app));

        // With category RG the answer is "S" even with one delivery left.
        tipoServico("RG");
        assertEquals("S", util.validaSeServicoNormalOURotas("101", app));
    }
}
