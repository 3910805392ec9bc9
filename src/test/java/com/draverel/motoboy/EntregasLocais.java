package com.draverel.motoboy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.dao.BancoEndereco;
import com.draverel.dao.BancoEntrega;
import com.draverel.dao.ControllerEntrega;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of the pickup and delivery screens share: service 101 of dados.txt stored in
 * bancoMotoboy.db through the app's own dao classes, as the poll stores it, those screens opened
 * on it, the courier's position, and reading back the local rows the background service later sends.
 */
public final class EntregasLocais {

    /** Where the pickup of service 101 is (dados.txt). */
    public static final double LA_COLETA = -23.5505, LO_COLETA = -46.6333;
    /** Where its delivery 2 is. */
    public static final double LA_ENTREGA = -23.5614, LO_ENTREGA = -46.6559;

    private EntregasLocais() {
    }

    /**
     * Service 101 of courier 7: pickup 1 (Rua das Flores), deliveries 2 (Avenida Paulista) and 3
     * (the return). statusApp null = still to collect, "A" = only to settle, "E" = collected: the
     * courier arrived at the pickup and collected it, through the app's ControllerEntrega.
     */
    public static void servico101(String statusApp, String tipoServico) {
        Context app = RuntimeEnvironment.getApplication();
        BancoEntrega bancoEntrega = new BancoEntrega(app);
        bancoEntrega.criarBancoEntrega();
        ServicoXml servico = new ServicoXml();
        servico.setId("101");
        servico.setDescricao("Documentos para o escritório central");
        servico.setValor("25,00");
        servico.setCotacao("fechado");
        servico.setStatus("A");
        servico.setMototaxi("N");
        servico.setTipoServico(tipoServico);
        servico.setStatusApp("E".equals(statusApp) ? null : statusApp);
        bancoEntrega.insereEntregaNoBanco(servico);

        new BancoEndereco(app).criarBancoEndereco();
        endereco("1", "C", "Rua das Flores", "120", "Centro", "Portaria", "-23.5505", "-46.6333");
        endereco("2", "E", "Avenida Paulista", "1000", "Bela Vista", "Recepção", "-23.5614", "-46.6559");
        endereco("3", "E", "Rua Augusta", "500", "Consolação", "retorno ao remetente", "-23.5530", "-46.6570");
        if ("E".equals(statusApp)) {
            ControllerEntrega controller = new ControllerEntrega(app);
            controller.chegouEndereco("101", "1", String.valueOf(LA_COLETA), String.valueOf(LO_COLETA));
            controller.coletarEntregaExibirBotaoCheguei("101", "1", "Portaria", String.valueOf(LA_COLETA), String.valueOf(LO_COLETA));
        }
    }

    private static void endereco(String idEndereco, String tipo, String rua, String numero, String bairro,
                                 String responsavel, String la, String lo) {
        ServicoEnderecoXml e = new ServicoEnderecoXml();
        e.setIdServico("101");
        e.setIdEndereco(idEndereco);
        e.setTipo(tipo);
        e.setRua(rua);
        e.setNumero(numero);
        e.setBairro(bairro);
        e.setCidade("São Paulo");
        e.setComplemento("0");
        e.setResponsavel(responsavel);
        e.setLa(la);
        e.setLo(lo);
        new BancoEndereco(RuntimeEnvironment.getApplication()).insereEnderecoBanco(e);
    }

    /** Service 101 to collect, the pickup screen open and the courier at latitude la. */
    public static ColetarEntrega abrirColeta(String tipoServico, double la) {
        servico101(null, tipoServico);
        ColetarEntrega tela = Robolectric.buildActivity(ColetarEntrega.class).setup().get();
        posicao(la, LO_COLETA);
        return tela;
    }

    /**
     * Service 101 with statusApp ("E" collected, "A" only to settle), the delivery screen open and
     * the courier at delivery 2.
     */
    public static EntregarEntrega abrirEntrega(String statusApp) {
        servico101(statusApp, "N");
        EntregarEntrega tela = Robolectric.buildActivity(EntregarEntrega.class).setup().get();
        posicao(LA_ENTREGA, LO_ENTREGA);
        return tela;
    }

    private static Location local(double la, double lo) {
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(la);
        local.setLongitude(lo);
        local.setTime(System.currentTimeMillis());
        return local;
    }

    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS is on and reports this position to the screens that follow it. */
    public static void posicao(double la, double lo) {
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps()).simulateLocation(local(la, lo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GPS's last fix is this position, as the background service reads it. */
    public static void ultimaPosicao(double la, double lo) {
        shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, local(la, lo));
    }

    /** One column of the first matching row of bancoMotoboy.db, or null. */
    public static String campo(String coluna, String tabela, String where) {
        String[] linha = Apoio.linha("SELECT " + coluna + " FROM " + tabela + " WHERE " + where);
        return linha == null ? null : linha[0];
    }

    /** A column of an address of service 101. */
    public static String doEndereco(String coluna, String idEndereco) {
        return campo(coluna, "endereco", "idServico = '101' AND idEndereco = '" + idEndereco + "'");
    }

    public static int contar(String tabela, String where) {
        return Integer.parseInt(campo("count(*)", tabela, where));
    }
}
