/*
 * Delivery screen activity. If location permission is granted, onCreate starts a location tracker,
 * then renders every deliverable service through CriaLayout and loads cadastrar.html into a
 * WebView. The finished page load and the built HTML meet through saberSePodeMostrarDadosTela:
 * whichever arrives second calls carregarDadosTela. Page buttons reach WebAppInterface. Most of
 * them go through executarNoEndereco, which checks GPS and the configured distance rule on the UI
 * thread before running the action. A successful action leaves the screen, opening ListarEntregas
 * or a capture activity, or restarting this one. la and lo hold the position that these actions
 * write into records and extras.
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.controller.ControleAcertarEntrega;
import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.controller.ControleEnderecoEntrega;
import com.draverel.controller.ControleEnviarCancelamento;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DeletarGenerico;
import com.draverel.maps.Gps;
import com.draverel.maps.Mapa;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.LocationGPS;
import com.draverel.megaboys.LocationGoogleGPS;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.FotoProtocolo;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.QRCodeActivity;
import com.draverel.motoboy.R;
import com.draverel.motoboy.Url;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Tela de entrega, gêmea de ColetarEntrega: lista em cadastrar.html os endereços de entrega dos
 * serviços já coletados (statusApp 'E') e os que só esperam o acerto ('A'), e atende os botões
 * da página: cheguei, entregar, assinatura, QR Code, foto do protocolo, acerto e cancelamento.
 */
public class EntregarEntrega extends AppCompatActivity {

    private static final String TAG = "ee";

    WebView webView;
    private JsHandler jsHandler;
    private LocationGoogleGPS locationGoogleGPS;
    private LocationGPS locationGPS;

    /**
     * The concatenated HTML of all services, filled in inicializarActivity and sent to the page as
     * one JS string argument.
     */
    String dadosEntrega = "";
    /**
     * Stays "" until the first of two events: the data is built, or the page reports that it has
     * loaded. The second event finds "S" and shows the data.
     */
    String saberSePodeMostrarDadosTela = "";
    /**
     * The "idServico_idEndereco" pair from a notification. It is handed to the page's
     * chegouEndereco so the page can prompt the arrival confirmation.
     */
    private String idServicoEndereco = "";
    /**
     * Set only when the notified address has no arrival time recorded yet.
     */
    private boolean confirmarChegouEndereco = false;

    /**
     * 0.0 means no position is known. executarNoEndereco fills these values before each action,
     * and they are recorded as strings.
     */
    Double la = 0.0;
    Double lo = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dados_entrega);

        // The action bar styling and the location trackers depend on the permission, but
        // inicializarActivity always runs, so the list appears either way.
        if (Util.checkPermissionsLocation(this)) {
            createActionBar();
            if (Util.checkPlayServices(this)) {
                locationGoogleGPS = new LocationGoogleGPS(this);
                locationGoogleGPS.start();
            } else {
                locationGPS = new LocationGPS(this);
                locationGPS.start();
            }
        }

        inicializarActivity();
    }

    /**
     * The bar and title colors come from the "corFundo" and "corTexto" preferences. Any failure
     * here, such as an unparseable color string, is only logged, and the screen still opens.
     */
    private void createActionBar() {
        try {
            String corTextoSalva = Util.getSharedPreferences("corTexto", "#4a4242", this);
            String corFundoSalva = Util.getSharedPreferences("corFundo", "#ffffff", this);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));
            Drawable up = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            up.setColorFilter(Color.parseColor(corTextoSalva), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(up);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            TextView textView = actionBarView.findViewById(R.id.actionbarTitle);
            textView.setText("Entregas");
            textView.setTextColor(Color.parseColor(corTextoSalva));
            actionBar.setCustomView(actionBarView);
        } catch (Exception e) {
            Log.e(TAG, "actionBar " + e.getMessage());
        }
    }

    private void inicializarActivity() {
        Bundle extras = getIntent().getExtras();
        // Only a start carrying "mensagem_servico" is treated as coming from the arrival
        // notification.
        if (extras != null && extras.getString("mensagem_servico") != null) {
            // notificação de chegada (ProfChegueiAutomatico): pede o "cheguei" em "idServico_idEndereco"
            new NotificationFactory(getApplicationContext()).cancel(extras.getInt("notificarionId"));
            idServicoEndereco = extras.getString("idServicoEndereco", "");
            String idEndereco = extras.getString("idEndereco", "");
            if (!"".equals(idServicoEndereco)) {
                // The lookup is by idEndereco alone. Arrival is prompted only when a row exists
                // and has no horaChegou.
                List<ServicoEnderecoXml> endereco = new ControllerEntrega(this).buscarEndereco(" idEndereco = " + DatabaseUtils.sqlEscapeString(idEndereco));
                if (!endereco.isEmpty() && endereco.get(0).getHoraChegou() == null) {
                    confirmarChegouEndereco = true;
                }
            }
        }

        webView = findViewById(R.id.webViewEntrega);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls the WebAppInterface methods through the JS object name
        // "chaveColetarEntrega".
        webView.addJavascriptInterface(new WebAppInterface(), "chaveColetarEntrega");
        jsHandler = new JsHandler(this, webView);
        // loadUrl returns before the page is ready. The page later reports that it has loaded
        // through metodoOuveSeCarregouPagina.
        webView.loadUrl("file:///android_asset/www/cadastrar.html");

        StringBuilder dados = new StringBuilder();
        // coletados ('E'), só acerto ('A') e os sem coleta pendente que ainda não saíram do null
        List<ServicoXml> servicos = new ControllerEntrega(this).buscarDadosEntrega("statusApp = 'E' or statusApp = 'A' or (statusApp is null"
                + " and idServico not in (select idServico from endereco where tipo = 'C' and horaColetado is null))");
        for (ServicoXml servico : servicos) {
            // Each service is rendered in "entregar" mode, so only pending delivery addresses get
            // buttons.
            dados.append(new CriaLayout(this).exibeEntregaTela(servico, "entregar"));
        }
        dadosEntrega = dados.toString();
        Log.d(TAG, "servicos para entregar = " + servicos.size());

        // If the page has already reported that it loaded, the data is shown now. Otherwise the
        // flag is left for the page callback.
        if ("S".equals(saberSePodeMostrarDadosTela)) {
            carregarDadosTela();
        } else {
            saberSePodeMostrarDadosTela = "S";
        }
    }

    /**
     * Must run only after both the page and dadosEntrega are ready. dadosEntrega goes in as a
     * single-quoted JS argument, which is why CriaLayout removes quotes and line breaks from it.
     */
    public void carregarDadosTela() {
        String corTextoSalva = Util.getSharedPreferences("corTexto", "#4a4242", this);
        String corFundoSalva = Util.getSharedPreferences("corFundo", "#ffffff", this);
        jsHandler.javaFnCall("javascript:msgTopoPagina('Para você entregar');");
        jsHandler.javaFnCall("javascript:metodoWebViewLaLo('" + dadosEntrega + "','" + corFundoSalva + "','" + corTextoSalva + "');");
        // The arrival prompt from a notification is triggered only after the list is on the page.
        if (confirmarChegouEndereco) {
            jsHandler.javaFnCall("javascript:chegouEndereco('" + idServicoEndereco + "');");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only one of the two trackers is ever created, so each stop is null-guarded.
        if (locationGoogleGPS != null) locationGoogleGPS.stop();
        if (locationGPS != null) locationGPS.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking stops while the screen is hidden and restarts in onResume.
        if (locationGoogleGPS != null) locationGoogleGPS.stop();
        if (locationGPS != null) locationGPS.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationGoogleGPS != null) locationGoogleGPS.start();
        if (locationGPS != null) locationGPS.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to ListarEntregas and finishes this activity, instead of simply
        // returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            irListarEntregas();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * WebView calls these methods on its own bridge thread, not on the UI thread. That is why
     * dialogs and UI work are posted with runOnUiThread or go through executarNoEndereco.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void metodoOuveSeCarregouPagina(String s) {
            // The argument from the page is ignored; only the call itself matters.
            if ("S".equals(saberSePodeMostrarDadosTela)) {
                carregarDadosTela();
            } else {
                saberSePodeMostrarDadosTela = "S";
            }
        }

        /** A página já pediu "Confirma que chegou?" antes de chamar. */
        @JavascriptInterface
        public void chegouEndereco(String ids) {
            // "12_34" gives id[0] = "12" (service) and id[1] = "34" (address). "cheguei" selects
            // the arrival rule in the configuration check.
            final String[] id = ids.split("_");
            executarNoEndereco(id[0], id[1], "cheguei", new Runnable() {
                @Override
                public void run() {
                    // la and lo were just refreshed by executarNoEndereco.
                    boolean ok = new ControllerEntrega(EntregarEntrega.this).chegouEndereco(id[0], id[1], String.valueOf(la), String.valueOf(lo));
                    if (ok) {
                        toast("Serviço " + id[0] + " informou que chegou com sucesso!");
                        // Restarting this activity rebuilds the list, so the address shows its
                        // state after arrival.
                        startActivity(new Intent(getBaseContext(), EntregarEntrega.class));
                        finish();
                    } else {
                        mensagem("Erro", "Desculpe houve algum erro, favor repetir");
                    }
                }
            });
        }

        @JavascriptInterface
        public void entregarEndereco(String ids) {
            final String[] id = ids.split("_");
            executarNoEndereco(id[0], id[1], "finalizar", new Runnable() {
                @Override
                public void run() {
                    // The delivery is recorded only after the recipient's name is confirmed in the
                    // dialog.
                    pedirNomeRecebedor(id[0], id[1]);
                }
            });
        }

        @JavascriptInterface
        public void assinatura(String ids) {
            final String[] id = ids.split("_");
            executarNoEndereco(id[0], id[1], "finalizar", new Runnable() {
                @Override
                public void run() {
                    toast("Abrindo editor...");
                    // The signature page is opened with the service and address ids as query
                    // parameters, followed by Util.token. When the signature is saved, that page
                    // calls recebeOkAssinaturaSalva.
                    String servidor = new Url().getAssinatura() + "?idServico=" + id[0] + "&idEndereco=" + id[1] + Util.token(EntregarEntrega.this);
                    jsHandler.javaUrlCall(servidor);
                }
            });
        }

        /** Chamado pela página de assinatura do servidor, aberta nesta mesma WebView. */
        @JavascriptInterface
        public void recebeOkAssinaturaSalva(String imagemSalva, final String idServico, final String idEndereco) {
            Log.i(TAG, "assinatura salva = " + imagemSalva + " idS = " + idServico + " idE " + idEndereco);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ids are trimmed before use, and the recipient is recorded as "Assinado
                    // tela".
                    concluirEntrega(idServico.trim(), idEndereco.trim(), "Assinado tela");
                }
            });
        }

        @JavascriptInterface
        public void fotoQRCode(String ids) {
            final String[] id = ids.split("_");
            executarNoEndereco(id[0], id[1], "finalizar", new Runnable() {
                @Override
                public void run() {
                    toast("Abrindo a leitor QR Code...");
                    Bundle bundle = new Bundle();
                    // QRCodeActivity receives the ids as ints, while FotoProtocolo receives them
                    // as strings. "E" marks the delivery flow in both.
                    bundle.putInt("idServico", Integer.parseInt(id[0]));
                    bundle.putInt("idEndereco", Integer.parseInt(id[1]));
                    bundle.putString("obs", "QR Code");
                    bundle.putString("la", String.valueOf(la));
                    bundle.putString("lo", String.valueOf(lo));
                    bundle.putString("identificador", "E");
                    Intent qrCode = new Intent(getApplicationContext(), QRCodeActivity.class);
                    qrCode.putExtras(bundle);
                    startActivity(qrCode);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void protocoloFoto(String ids) {
            final String[] id = ids.split("_");
            executarNoEndereco(id[0], id[1], "finalizar", new Runnable() {
                @Override
                public void run() {
                    // Camera permission is only checked here, not requested. Without it the user
                    // just sees a toast.
                    if (ContextCompat.checkSelfPermission(EntregarEntrega.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        toast("Sua câmera esta desativada, favor habilitá novamente.");
                        return;
                    }
                    toast("Abrindo a câmera...");
                    Intent intent = new Intent(EntregarEntrega.this, FotoProtocolo.class);
                    intent.putExtra("idServico", id[0]);
                    intent.putExtra("idEndereco", id[1]);
                    intent.putExtra("obs", "Protocolo");
                    intent.putExtra("la", String.valueOf(la));
                    intent.putExtra("lo", String.valueOf(lo));
                    intent.putExtra("identificador", "E");
                    startActivity(intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void acertarEntrega(final String idServico) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The acerto needs no GPS check, so it skips executarNoEndereco.
                    confirmarAcerto(idServico);
                }
            });
        }

        /** A função cancelarEntrega da página chama aqui com o idServico puro. */
        @JavascriptInterface
        public void btnConfirmarCancelar(final String idServico) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    escolherMotivoCancelamento(idServico);
                }
            });
        }

        @JavascriptInterface
        public void abrirTel(String tel) {
            // The value is parsed as a URI as is, so the page must send a full URI such as
            // "tel:…".
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
        }

        @JavascriptInterface
        public void abrirMaps(String endereco) {
            // "geo:0,0?q=" makes the maps app search for the address text. The chooser lets the
            // user pick which app opens it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(endereco)));
            startActivity(Intent.createChooser(intent, ""));
        }
    }

    /**
     * Roda a ação no endereço depois de conferir o GPS, a posição (PegarLocalizacao, depois o
     * provedor) e o raio configurado: "N" bloqueia, "Not" avisa e segue no OK.
     */
    private void executarNoEndereco(final String idServico, final String idEndereco, final String tipoServico, final Runnable acao) {
        // Every check and the action itself run on the UI thread. Each failed check shows a toast
        // and stops without running the action.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!new Gps(EntregarEntrega.this).gpsStatus()) {
                    toast("Precisa ligar o gps");
                    return;
                }
                // The last fix from PegarLocalizacao is tried first. If la is still 0.0, the
                // provider is asked directly. Only la is tested, so a position with la 0.0 counts
                // as missing.
                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                if (la == 0.0) {
                    new PegarLocalizacaoProvedor(EntregarEntrega.this).pegarLaLoProvedor();
                    la = PegarLocalizacaoProvedor.LA;
                    lo = PegarLocalizacaoProvedor.LO;
                }
                if (la == 0.0) {
                    toast("Favor aguardar o gps atualizar");
                    return;
                }
                // Only two positions of the returned array are used: [0] is the HTML message shown
                // to the user, and [2] is the verdict.
                String[] teste = new ControleConfiguracaoApp(EntregarEntrega.this)
                        .testarConfiguracaoComLocalizacaoUsuario(idEndereco, idServico, tipoServico);
                // "N" shows the message with no way to continue. "Not" continues when OK is
                // pressed. Any other verdict runs the action at once.
                if ("N".equals(teste[2])) {
                    mensagemVerNoMapa("Ops", teste[0], idServico, idEndereco, null);
                } else if ("Not".equals(teste[2])) {
                    mensagemVerNoMapa("Ops", teste[0], idServico, idEndereco, acao);
                } else {
                    acao.run();
                }
            }
        });
    }

    /**
     * The "Sim" confirmation sits on the negative button and "Não" on the neutral one. An empty
     * name is stored as "0".
     */
    private void pedirNomeRecebedor(final String idServico, final String idEndereco) {
        String ruaNumero = new ControleEnderecoEntrega(this).buscarEnderecoPeloId(idEndereco, idServico);
        final EditText input = new EditText(this);
        input.setHint("Nome de quem recebeu");
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(this)
                .setTitle("Entregar")
                .setMessage(ruaNumero + "\n Confirma?")
                .setView(input)
                .setNeutralButton("Não", null)
                .setNegativeButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nome = input.getText().toString().trim();
                        concluirEntrega(idServico, idEndereco, "".equals(nome) ? "0" : nome);
                    }
                })
                .show();
    }

    /**
     * Both the name dialog and the signature callback finish here, using the la and lo from the
     * last check.
     */
    private void concluirEntrega(String idServico, String idEndereco, String entreguePara) {
        boolean ok = new ControllerEntrega(this).entregarEntregaEndereco(idServico, idEndereco, entreguePara, String.valueOf(la), String.valueOf(lo));
        if (ok) {
            toast("Entrega " + idServico + " finalizada com sucesso!");
            irListarEntregas();
        } else {
            mensagem("Erro", "Desculpe houve algum erro, favor repetir");
        }
    }

    /**
     * Acerto do serviço: marca os endereços que não são "só entregar" (opcao <> 'S') e deixa
     * nota 'A' para o envio ao servidor. Quando o endereço tem código, ele é pedido e cada erro
     * soma uma tentativa.
     */
    private void confirmarAcerto(final String idServico) {
        // For example, if address 1 is marked "só entregar" and address 2 is not, only 2 is
        // settled. If both are marked, the fallback settles 1 and 2.
        final ControleAcertarEntrega controleAcertar = new ControleAcertarEntrega(this);
        List<ServicoEnderecoXml> enderecos = new ControllerEntrega(this).buscarEndereco("idServico = " + DatabaseUtils.sqlEscapeString(idServico));
        final List<String> idsAcertar = new ArrayList<>();
        for (ServicoEnderecoXml se : enderecos) {
            if (!"S".equals(controleAcertar.verificaSeEnderecoSoEntregar(se.getIdEndereco()))) {
                idsAcertar.add(se.getIdEndereco());
            }
        }
        if (idsAcertar.isEmpty()) {
            for (ServicoEnderecoXml se : enderecos) {
                idsAcertar.add(se.getIdEndereco());
            }
        }
        String codigo = null;
        String idEnderecoCodigo = null;
        // Only the first address with a code other than empty or "0" sets the expected code, and
        // its attempts counter is the one incremented on a mismatch.
        for (String idEndereco : idsAcertar) {
            String codigoEndereco = controleAcertar.buscaCodigoEndereco(idEndereco, idServico);
            if (codigoEndereco != null && !"".equals(codigoEndereco.trim()) && !"0".equals(codigoEndereco.trim())) {
                codigo = codigoEndereco.trim();
                idEnderecoCodigo = idEndereco;
                break;
            }
        }
        final String codigoEsperado = codigo;
        final String idEnderecoTentativa = idEnderecoCodigo;

        final EditText input = new EditText(this);
        input.setHint("Código");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Informar acertei")
                .setMessage("Confirma o acerto do serviço " + idServico + "?")
                .setNeutralButton("Não", null)
                .setNegativeButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A wrong code adds one attempt on that address and closes the dialog
                        // without settling anything.
                        if (codigoEsperado != null && !codigoEsperado.equals(input.getText().toString().trim())) {
                            String tentativas = controleAcertar.nTentativasSomarUma(idServico, idEnderecoTentativa);
                            mensagem("Ops", "Código não confere. Tentativa " + tentativas);
                            return;
                        }
                        // With no addresses, ok stays false and the error is shown. Calling
                        // acertarEndereco before && ok means every address is tried, even after
                        // one fails.
                        boolean ok = !idsAcertar.isEmpty();
                        for (String idEndereco : idsAcertar) {
                            ok = controleAcertar.acertarEndereco(idServico, idEndereco) && ok;
                        }
                        // The service is marked 'A' only when every address was settled.
                        if (ok && controleAcertar.acertarEntrega(idServico, "A")) {
                            toast("Acerto do serviço " + idServico + " informado!");
                            irListarEntregas();
                        } else {
                            mensagem("Erro", "Desculpe houve algum erro, favor repetir");
                        }
                    }
                });
        // The code field appears only when some address has a code, so without one, "Sim" settles
        // directly.
        if (codigoEsperado != null) {
            builder.setView(input);
        }
        builder.show();
    }

    /** Motivos vindos das preferências "opCancelamento", como em ColetarEntrega. */
    private void escolherMotivoCancelamento(final String idServico) {
        // opcoes and textos are filled in the same order, so the list index that is tapped selects
        // the matching option object.
        final List<JSONObject> opcoes = new ArrayList<>();
        final List<String> textos = new ArrayList<>();
        String ativarModulo = Util.getSharedPreferences("ativarModuloConfigCancelar", "N", this);
        if (Pattern.compile("s", Pattern.CASE_INSENSITIVE).matcher(ativarModulo).find()) {
            try {
                // Each entry is an object with "txt" for the label; "defineComportamento" and
                // "alertaPainel" are read when it is sent. With the default "{}", names() is null,
                // the exception is logged and the list stays empty.
                JSONObject jsonObj = new JSONObject(Util.getSharedPreferences("opCancelamento", "{}", this));
                for (int i = 0; i < jsonObj.names().length(); i++) {
                    JSONObject opcao = jsonObj.getJSONObject(jsonObj.names().getString(i));
                    opcoes.add(opcao);
                    textos.add(opcao.getString("txt"));
                }
            } catch (Exception e) {
                Log.e(TAG, "opCancelamento " + e.getMessage());
            }
        }
        String titulo = Util.getSharedPreferences("tituloAppCanc", "Escolha o motivo que deseja cancelar o serviço.", this);
        // If the module is off or parsing failed, the dialog shows only the title and "Fechar".
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setItems(textos.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enviarCancelamento(idServico, opcoes.get(which), textos.get(which));
                    }
                })
                .setNeutralButton("Fechar", null)
                .show();
    }

    private void enviarCancelamento(final String idServico, final JSONObject opcao, final String texto) {
        toast("Aguarde...");
        // The server call runs off the UI thread, and its result is handled back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean enviado = false;
                try {
                    // The professional id comes from the "id" preference, with "" as the default.
                    String idProfissional = Util.getSharedPreferences("id", "", EntregarEntrega.this);
                    enviado = new ControleEnviarCancelamento(EntregarEntrega.this).enviarServidoCancelamento(idServico, idProfissional,
                            opcao.getString("defineComportamento"), texto, opcao.getString("alertaPainel"));
                } catch (Exception e) {
                    Log.e(TAG, "cancelamento " + e.getMessage());
                }
                final boolean cancelado = enviado;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelado) {
                            toast("Cancelado com sucesso.");
                            // Only after the server confirms are the service's local rows removed
                            // from the endereco, entrega and servicoEnderecoProtocolo tables.
                            DeletarGenerico deletarGenerico = new DeletarGenerico(EntregarEntrega.this);
                            String consulta = "  idServico = " + DatabaseUtils.sqlEscapeString(idServico);
                            deletarGenerico.deletar(consulta, " endereco ");
                            deletarGenerico.deletar(consulta, " entrega ");
                            deletarGenerico.deletar(consulta, " servicoEnderecoProtocolo ");
                            irListarEntregas();
                        } else {
                            toast("Desculpa, ocorreu um erro tente novamente.");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The text is rendered from HTML. "Ver no mapa" opens Mapa for the address without running the
     * action; OK runs continuar when one was given.
     */
    private void mensagemVerNoMapa(String titulo, String texto, final String idServico, final String idEndereco, final Runnable continuar) {
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(Html.fromHtml(texto))
                .setNegativeButton("Ver no mapa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mapa = new Intent(getBaseContext(), Mapa.class);
                        mapa.putExtra("idServico", idServico);
                        mapa.putExtra("idEndereco", idEndereco);
                        startActivity(mapa);
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (continuar != null) continuar.run();
                    }
                })
                .show();
    }

    private void mensagem(String titulo, String texto) {
        new AlertDialog.Builder(this).setTitle(titulo).setMessage(texto).setNeutralButton("OK", null).show();
    }

    /**
     * finish keeps Back from returning to this list after an action.
     */
    private void irListarEntregas() {
        startActivity(new Intent(getBaseContext(), ListarEntregas.class));
        finish();
    }

    /**
     * Uses the application context, so the toast still shows after this activity finishes.
     */
    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
