/*
 * Runs the main screen shown to a logged-in professional: an Activity that hosts a bundled HTML
 * page in a WebView, chosen by the build's client name, whose script calls back into Java through
 * WebAppInterface to navigate, read counts and switch the professional between online ("OL") and
 * offline ("OF"). onCreate reads the local SQLite file motoboyM.db and preferences to compute
 * counts and flags, which are pushed into the page only when the page reports it has loaded. Each
 * online or offline switch combines a blocking server post (reLogar, verificaOSProf), an update of
 * the local motoboy status, a preference write, a JavaScript button refresh and starting or
 * stopping background services. checkPermissionsBackgroundLocation runs on create, on resume and
 * after going online, and can force the professional offline and redirect to MainActivity through
 * the shared returnIntent field.
 */
package com.draverel.motoboy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draverel.broadcast.OuvirLigacoes;
import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.controller.ControleAtualizarBancoEntrega;
import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.controller.ControleDadosMotoboy;
import com.draverel.controller.ControleStartarApp;
import com.draverel.dao.BancoEndereco;
import com.draverel.dao.BancoEntrega;
import com.draverel.dao.BancoLigacoes;
import com.draverel.dao.BancoMensagem;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.LogDB;
import com.draverel.maps.Gps;
import com.draverel.maps.Mapa;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.megaboys.CheckPermission;
import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.NotificationUtil;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.megaboys.TokenFirebase;
import com.draverel.megaboys.Util;
import com.draverel.mensagemInformativa.MensagemInformativa;
import com.draverel.model.Logs;
import com.draverel.socketes.SocketService;
import com.draverel.solicitacaoServico.CorridaMototaxi;
import com.draverel.solicitacaoServico.SolicitacaoNova;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;

/**
 * Besides hosting the page, the Activity is a LocationListener: onLocationChanged stores
 * coordinates into la and lo, which latitudes() and longitudes() return.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BuscarMensagem extends Activity implements LocationListener {
    private static final String TAG = "APP_MAPP";
    private static final String TAG_DEBUG = "WEBVIEW";
    private SharedPreferences sharedPreferences;
    private static final String TAG_SBIND = "SBIND";
    /**
     * Set to this in onCreate before anything reads it; toasts, dialogs, the page helper and the
     * upload threads all take their Context from here.
     */
    public Context contexto;
    private String versaoApp;
    /**
     * Response text slot on the Activity; none of the methods shown read or write it.
     */
    String resposta = null;
    Button btStatusApp, btListarEntregas, btAlterarStatus, btBuscar, btMapa, btExibirMensagem,
            btMensagens, btMototaxi, btMototaxiSolicitacao, btAvivarApp;
    EditText edtIdMotoboy;
    WebView webView;
    RadioButton online, offline;
    TextView txtvidusuario;
    ProgressDialog progresDialogo;
    /**
     * Text coordinates filled by recuperarPosicaoGeografica; the double fields la and lo below are
     * filled by posicaoGeografica and onLocationChanged.
     */
    String latitud, longitud;
    double la, lo;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /**
     * Checked only on Android Q and later, inside checkPermissionsBackgroundLocation; any entry
     * not granted sends the user to PermissaoActivity with request code 55.
     */
    private String[] permissionsQ = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    /**
     * Set true in onCreate when the matching count is above zero; menu() reads these flags to
     * decide between opening a list screen and showing "Nenhum registro".
     */
    boolean entregas = false;
    boolean entregasMototaxi = false;
    static final int REQUEST_IMAGE_CAPTUREB = 1;
    String idMotoboy;
    /**
     * Filled by checkPermissionsBackgroundLocation with a MainActivity intent carrying
     * "retornoPemissao" and "tipoPermissao" extras; it is never reset, so callers start it
     * whenever a check fails and it is non-null, even when an earlier check set it.
     */
    Intent returnIntent = null;
    /**
     * Copied from the launching intent; the value "S" means the screen was opened right after a
     * login (logando) or a new registration (cadastroNovo), which triggers the configuration
     * download in onCreate.
     */
    String logando = "";
    String cadastroNovo = "";
    /**
     * Value of the "idMotoboy" intent extra, null when the caller did not pass one;
     * statusMotoboyAlterar sends it to the server as the id.
     */
    String dadosRecebidos;
    /**
     * Row counts taken once in onCreate; they only change when the Activity is created again, for
     * example through the "voltarLogado" menu option.
     */
    int quantEntregas, quantEntregasMototaxi, quantidadeSolicitacaoNova;
    /**
     * Static, so it outlives this instance; holds the id read from the motoboy table and, after a
     * new registration, also the HTML success text sent to the page as the welcome message.
     */
    public static String IDMOTOBOYBANCO = "";
    /**
     * Pattern used by dataAtual to log the current time.
     */
    SimpleDateFormat dateFormat_hora = new SimpleDateFormat("HH:mm:ss");

    private OuvirLigacoes ouvirLigacoes;

    /**
     * Java-to-page bridge built on the same WebView; every javascript: call in this class goes
     * through javaFnCall on it.
     */
    private JsHandler jsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the motoboy table first and logs its rows; the returned id is fetched again later
        // through buscarIdMotoboy.
        buscarDadosProf();

        // This local wrapper shadows the SharedPreferences field for the rest of onCreate, so
        // every RecuperaPreferencias and GravaPreferenciasImeiCelular call below goes through the
        // app's own helper, not the Android interface.
        com.draverel.megaboys.SharedPreferences sharedPreferences = new com.draverel.megaboys.SharedPreferences(BuscarMensagem.this);
        contexto = this;

        Log.v("APP_MAPP2", " Activity BuscarMensagem ");

        // When the stored status is already "OL", the background service is started again so
        // reopening this screen keeps it running; any other status, including offline, leaves it
        // alone.
        String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
        Log.i(TAG, "status motoboy buscarMensagem = " + status);
        if (status.equals("OL")) {
            starServicoFundo();
        }

        ConfiguracaoCliente con = new ConfiguracaoCliente();
        versaoApp = con.getVersaoApp();

        // Records one log row on the first start after install or a data clear, detected by an
        // empty "fistApp" preference.
        isFistApp(buscarIdMotoboy());

        // A failed permission check sends the user to MainActivity with the reason in the extras;
        // finish() only schedules the close, so the rest of onCreate still runs afterwards.
        if (checkPermissionsBackgroundLocation() == false) {
            if (returnIntent != null) {
                startActivity(returnIntent);
                finish();
            }
        }

        // Token and runtime-permission checks run before the layout is set.
        TokenFirebase tokenFirebase = new TokenFirebase(BuscarMensagem.this);
        tokenFirebase.verificaTokenFirebase();

        CheckPermission permission = new CheckPermission(this);
        permission.verificationPermissionActivity();

        setContentView(R.layout.dados_webview);

        ConfiguracaoCliente config = new ConfiguracaoCliente();
        String nomeCliente = config.getNomeCliente();
        String usarConfig = sharedPreferences.RecuperaPreferencias("usarConfig");
        String tituloApp = sharedPreferences.RecuperaPreferencias("nomeapp");
        Log.d("cf", "tituloApp = " + tituloApp);
        // The custom title is used only when "usarConfig" is non-empty and "nomeapp" holds a real
        // value, that is neither empty nor the text "nomeapp" itself.
        if (!"".equals(usarConfig) && !"nomeapp".equals(tituloApp) && !"".equals(tituloApp)) {
            setTitle(tituloApp);
        }
        // For this one client name the action bar gets the configured color, an HTML title and a
        // custom view inflated from the same layout; other clients keep the default bar.
        if ("motoboyuberboy".equals(nomeCliente)) {

            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.getCorActionBar())));

            actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">UBERBOY</font> <p style=\"font-size: 12px;\" >para profissionais</p>"));
            View view = getLayoutInflater().inflate(R.layout.dados_webview, null);
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        contexto = this;
        Log.d("bm", "BUSCAR MENSAGEM");
        webView = findViewById(R.id.webViewDados);
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches Java only through the object bound under the name
        // "chaveColetarEntrega", so every page action (sair, menu, alteraStatusProf and the rest)
        // lands in WebAppInterface.
        webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");
        jsHandler = new JsHandler(this, webView);

        // Copies page console output into logcat under the WEBVIEW tag, with line number and
        // source, so script errors in the bundled page can be traced.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG_DEBUG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });
        Log.i("bm", "nomeCliente = " + nomeCliente);

        // Selects the bundled HTML page by the build's client name; a name not listed here falls
        // through to a generic page, one for Lollipop and newer, another for older devices, and
        // two names share the same page.
        if ("meleva".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoMeleva.html");
        } else if ("espiao".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoEspiao.html");
        } else if ("guinchoreboque".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoGuinchos.html");
        } else if ("entregasrastreadas".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogado.html");
        } else if ("pedrapido".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoMeleva.html");
        } else if ("netfrets".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoNetfrets.html");
        } else if ("carretourbano".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoCarretourbano.html");
        } else if ("mexsolog22".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoMexsolog.html");
        } else if ("central2000-8888".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoCentral2000.html");
        } else if ("rondamototaxiss".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadorondamototaxi.html");
        } else if ("motoboyuberboy".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoUberboy.html");
        } else if ("fastmensageiros".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoFast.html");
        } else if ("fretaco".equals(nomeCliente)) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoFretaco.html");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoNetfretsNew.html");
        } else {
            webView.loadUrl("file:///android_asset/www/usuarioLogadoAndroid4.html");
        }
        BancoEntrega bancoEntrega = new BancoEntrega(contexto);
        bancoEntrega.selectTodosCamposTabelaEntrega();

        PegarLocalizacao pegarLocalizacao = new PegarLocalizacao(BuscarMensagem.this);
        // Location lookup is started as soon as the page is requested.
        pegarLocalizacao.pegarLaLo();

        // On Android M and newer, preference "bateria" records whether the app is exempt from
        // battery optimizations: "C" when exempt, "E" when not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();

            Log.i(TAG, "Metodo onCreate " + Build.VERSION.SDK_INT);
            Log.i(TAG, "Metodo onCreate " + Build.VERSION_CODES.M);
            Log.i(TAG, "Metodo onCreate " + packageName);

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName) == true) {
                sharedPreferences.GravaPreferenciasImeiCelular("bateria", "C");
            } else {
                sharedPreferences.GravaPreferenciasImeiCelular("bateria", "E");
                MensagemToast objMenssager = new MensagemToast(contexto);
            }

        }

        // With GPS off the user only gets two warnings here; the check that forces the
        // professional offline for this lives in checkPermissionsBackgroundLocation.
        Gps gps = new Gps(contexto);
        if (!gps.gpsStatus()) {
            MensagemToast objToast = new MensagemToast(contexto);
            objToast.toastLongo("Favor ligar seu GPS");
            objToast.toastLongo("Com GPS desligado não poderá pegar serviço");
        }

        // idMotoboy first takes the id from the motoboy table; IDMOTOBOYBANCO keeps this table
        // value for the welcome message even though idMotoboy is replaced by the intent extra
        // further down.
        idMotoboy = buscarIdMotoboy();
        IDMOTOBOYBANCO = idMotoboy;
        Log.d("img", "idMotoboy banco = " + IDMOTOBOYBANCO);
        Log.d("bm", "idMotoboy banco = " + idMotoboy);

        IntentFilter intentFilter = new IntentFilter();
        Log.i("ac", "criar intent ");
        Intent sendIntent = new Intent();
        // Broadcasts an Intent with no action, component or extras set.
        sendBroadcast(sendIntent);

        // Extras read from the caller: "cadastroNovo", "logando", "msgFoto" (shown as a long toast
        // when present) and, further down, "idMotoboy".
        final Intent dadosPesquisa = getIntent();
        Log.d("cm", "dentro buscar mensagem dados recebidos = " + dadosPesquisa);
        cadastroNovo = dadosPesquisa.getStringExtra("cadastroNovo");
        logando = dadosPesquisa.getStringExtra("logando");
        String msgFoto = dadosPesquisa.getStringExtra("msgFoto");
        Log.d("img", "foto " + msgFoto);
        if (msgFoto != null) {
            Log.i("img", "foto 2 " + msgFoto);
            MensagemToast mens = new MensagemToast(contexto);
            mens.toastLongo(msgFoto);
        }
        Log.d("cf", "cadastro novo = " + cadastroNovo);
        if ("S".equals(cadastroNovo)) {
            Log.d("cf", "houve um cadastro novo ");
        }
        Log.d("cf", "logando = " + logando);
        if ("S".equals(logando)) {
            Log.d("cf", "logando... ");
        }

        // After a login or a new registration the app configuration and the professional's code
        // are fetched from the server; plain reopening of the screen skips both.
        if ("S".equals(logando) || "S".equals(cadastroNovo)) {
            Log.d("cf", "logando, ou cadastrando buscar config app ");
            ControleConfiguracaoApp controleConfiguracao = new ControleConfiguracaoApp(BuscarMensagem.this);
            controleConfiguracao.buscarConfigAppServidor();
            controleConfiguracao.buscarCodigoProfissional();
        }

        Log.d("buscar mensgaem ", " vai buscar quantidades entregas buscarmensagem ");
        String versaoBanco = sharedPreferences.RecuperaPreferencias("bancoEntrega");
        Log.d("cm", "preferencia banco entrega = " + versaoBanco);
        // Migration gate: when the stored "bancoEntrega" marker differs from the constant, the
        // entrega and endereco tables are rebuilt and the marker saved, so later starts skip the
        // rebuild until the constant changes.
        if (!"atuali24092020".equals(versaoBanco)) {
            Log.d("cf", "deletar banco e criar novamente  ");
            ControleAtualizarBancoEntrega cont = new ControleAtualizarBancoEntrega(BuscarMensagem.this);
            cont.atualizarBancoEntrega();
            cont.atualizarBancoEndereco();
            sharedPreferences.GravaPreferenciasImeiCelular("bancoEntrega", "atuali24092020");
        } else {
            Log.d("cm", "já foi povoado preferencia bancoEntrega = " + versaoBanco);
        }

        // Table setup for endereco, mensagem and ligacoes runs on every start of this screen,
        // after the possible rebuild above.
        BancoEndereco bancoEndereco = new BancoEndereco(BuscarMensagem.this);
        bancoEndereco.criarBancoEndereco();

        BancoMensagem bancoMensagem = new BancoMensagem(BuscarMensagem.this);
        bancoMensagem.criarBancoMensagem();

        BancoLigacoes bancoLigacoes = new BancoLigacoes(BuscarMensagem.this);
        bancoLigacoes.criarBancoLigacao();

        ControllerEntrega cont = new ControllerEntrega(BuscarMensagem.this);
        // Counts rows whose statusApp is null, 'E' or 'A' and whose mototaxi is not 'S'; a null
        // mototaxi also drops the row, since NULL <> 'S' is not true in SQL. Example: rows with
        // statusApp null, 'E' and 'M', all with mototaxi 'N', give 2 and set entregas.
        String condicao = " (statusApp is null or statusApp = 'E' or statusApp ='A') and mototaxi <> 'S' ";
        quantEntregas = cont.buscarQuantEntregas(condicao);
        // This narrower count is only logged.
        String condicaoSemStatusApp = "statusApp is null and mototaxi <> 'S' ";
        int quantEntregasSemStatusApp = cont.buscarQuantEntregas(condicaoSemStatusApp);
        Log.d("ss", "quantidadeEntregas = " + quantEntregas + " quantEntregas2 " + quantEntregasSemStatusApp);
        if (quantEntregas > 0) {
            Log.d("ss ", "tem entrega = " + entregas);
            entregas = true;
        } else {
            Log.d("ss", " não tem nenhuma entrega= " + entregas);
        }

        // Rows with statusApp 'M' are counted whatever their mototaxi value; a positive count
        // enables the "mototaxi" menu option.
        String condicaoMototaxi = " statusApp = 'M' ";
        quantEntregasMototaxi = cont.buscarQuantEntregas(condicaoMototaxi);
        Log.d("ss", "entregas mototaxi = " + quantEntregasMototaxi);
        if (quantEntregasMototaxi > 0) {
            entregasMototaxi = true;
        }

        quantidadeSolicitacaoNova = 0;
        // Rows with statusApp 'N'; this count gates the "chamados" menu option and is passed to
        // the page for button labels.
        String condicaoSolicitacaoNova = " statusApp = 'N' ";
        quantidadeSolicitacaoNova = cont.buscarQuantEntregas(condicaoSolicitacaoNova);
        Log.d("ss", " mototaxi solicitação nova = " + quantidadeSolicitacaoNova);

        if (dadosPesquisa != null) {
            // From here on idMotoboy holds the intent extra instead of the table id, and is null
            // when the caller did not pass "idMotoboy"; mensagemExibirTermoApp receives this
            // value.
            dadosRecebidos = dadosPesquisa.getStringExtra("idMotoboy");
            Log.d("bm", "dados recebidos = " + dadosRecebidos);
            Log.d("bm", "idMotoboy banco = " + buscarIdMotoboy());
            this.idMotoboy = dadosRecebidos;
        }
        // permitAll lifts every main-thread restriction, including network access; the synchronous
        // OkHttp posts in reLogar and verificaOSProf run on the main thread when started from
        // dialog clicks such as dialogConfirmarLogout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Installed on the WebView in onCreate; limits which URLs the page may navigate to and sends
     * the user to MainActivity when a load fails.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("WEBVIEW", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado BuscaMensagem ");
            Log.i("WEBVIEW", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Host " + Uri.parse(url).getHost() + " D " + new Url().getHost());
            Log.i("WEBVIEW", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Scheme " + Uri.parse(url).getScheme());

            // The host must be the trusted host or one of its subdomains. Matching https URLs are
            // loaded explicitly, once; everything else is kept out of this WebView, which exposes
            // the JavaScript bridge.
            String host = Uri.parse(url).getHost();
            // The dot before the suffix keeps look-alike hosts out. Example with a trusted host of
            // example.com: "example.com" and "api.example.com" pass, "myexample.com" does not, and
            // a URL without a host gives null and is refused.
            boolean hostConfiavel = host != null && (host.equals(new Url().getHost()) || host.endsWith("." + new Url().getHost()));
            if (!hostConfiavel) {
                Log.i("WEBVIEW", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado -FALSE ");
            }

            if (hostConfiavel && "https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                Log.i("WEBVIEW", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado -TRUE ");
                view.loadUrl(url);
                return true;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Whatever the error code, the page is replaced by about:blank and MainActivity is opened;
         * the cases differ only in their log text, and this Activity is not finished, so it stays
         * in the back stack.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser inicializado : errorCode" + errorCode);
            view.loadUrl("about:blank");

            switch (errorCode) {
                case WebViewClient.ERROR_TIMEOUT:
                    Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Conexão expirou) : errorCode" + errorCode);
                    Intent intentTimeout = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intentTimeout);
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou) : errorCode" + errorCode);
                    Intent intentHostLookup = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intentHostLookup);
                    break;
                case WebViewClient.ERROR_CONNECT:
                    Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor) : errorCode" + errorCode);
                    Intent intentConnect = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intentConnect);
                    break;
                default:
                    Intent intentPadrao = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intentPadrao);
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same permission check as in onCreate runs every time the screen returns to the
        // foreground, so changes the user made in system settings take effect on return.
        if (checkPermissionsBackgroundLocation() == false) {
            if (returnIntent != null) {
                startActivity(returnIntent);
                finish();
            }
        }
    }

    /**
     * Returns true unless, on Android Q or newer with preference "ativo" equal to "s" and local
     * status "OL", something required is missing: notifications off for the app, a listed channel
     * disabled, background location not granted, GPS off or camera not granted. Each failure calls
     * alterarStatusParaOffline("OF"), so a check with several failures triggers several offline
     * attempts, each with its own server posts.
     */
    private boolean checkPermissionsBackgroundLocation() {
        Log.i("permission", " checkPermissionsBackgroundLocation ");
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mensagemNotificacao = "";
            List<String> list = new ArrayList<>();
            // Only channels whose names are in this list make the check fail when disabled; any
            // other disabled channel is ignored here.
            list.add("Serviço");
            list.add("Mensagem de informação");
            list.add("SERVIÇO LOCALIZAÇÃO");
            list.add("Cotação");

            String seUsuarioAtivo = Util.getSharedPreferences("ativo", "N", BuscarMensagem.this);
            String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
            Log.d("statusProf", "checkPermissionsBackgroundLocation() - status prof  status = " + " " + status);
            if (seUsuarioAtivo.equals("s") && status.equals("OL")) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (!notificationManager.areNotificationsEnabled()) {
                    ret = false;
                    mensagemNotificacao = "Favor ativar todas permissões de notificação";
                    alterarStatusParaOffline("OF");
                }

                String canaisDesativados = "";
                for (NotificationChannel chanel : notificationManager.getNotificationChannels()) {
                    Log.i("permission", " checkNotification " + chanel.getName());
                    Log.i("permission", " getImportance " + chanel.getImportance());

                    if (chanel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        Log.i("permission", " checkNotification " + chanel.getName() + " :: " + "FALSE");
                        if (list.contains(chanel.getName())) {
                            // Names are joined so the first one stands alone and each later one
                            // gets "/" before and " - " after. Example: "Serviço" then "Cotação"
                            // disabled gives "Serviço/Cotação - ", upper-cased in the message.
                            if (canaisDesativados.equals("")) {
                                canaisDesativados += chanel.getName();
                            } else {
                                canaisDesativados += "/" + chanel.getName() + " - ";
                            }
                            ret = false;
                            alterarStatusParaOffline("OF");
                            Log.i("permission", " mensagemDialogo1 " + canaisDesativados);
                        }
                    } else if (chanel.getName().equals("SERVIÇO LOCALIZAÇÃO")) {
                        if (chanel.getImportance() > NotificationManager.IMPORTANCE_LOW) {
                            alterarStatusParaOffline("OF");
                            dialogoPermissaoNotificationChanelLocationService();
                        }
                    }
                }

                // Message priority: names of disabled channels first, then the app-wide
                // notification message set above, otherwise a generic text asking to reinstall and
                // grant everything.
                if (ret == false) {
                    if (!canaisDesativados.equals("")) {
                        mensagemNotificacao = "As notificações \"" + canaisDesativados.toUpperCase() + "\" estão desativadas, por favor, ative-as novamente para prosseguir.";
                    } else if (mensagemNotificacao.equals("")) {
                        mensagemNotificacao = "Tem alguma permissão que o aplicativo precisa que não está ativada. Se não souber qual, favor desinstalar e instalar novamente  e conceder todas as permissões necessárias";
                    }
                    returnIntent = new Intent(getBaseContext(), MainActivity.class);
                    returnIntent.putExtra("retornoPemissao", mensagemNotificacao);
                    returnIntent.putExtra("tipoPermissao", "Notificacao");
                    Log.i("permission", " mensagemDialogo2 " + mensagemNotificacao);
                } else {
                    List<String> permissionsList = new ArrayList<>();

                    // Missing background location opens PermissaoActivity for a result (code 55,
                    // handled in onActivityResult); this path does not set returnIntent.
                    for (String per : permissionsQ) {
                        if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                            permissionsList.add(per);
                            Log.i("APP_MAPP", "checkPermissions " + per);
                        }
                    }
                    if (!permissionsList.isEmpty()) {
                        alterarStatusParaOffline("OF");
                        ret = false;
                        Intent localizacaoBackGround = new Intent(BuscarMensagem.this, PermissaoActivity.class);
                        startActivityForResult(localizacaoBackGround, 55);
                    }

                    // GPS and camera are checked one after the other; when both fail, the camera
                    // intent assigned last replaces the GPS one in returnIntent.
                    Gps gerenciadorGps = new Gps(contexto);
                    if (!gerenciadorGps.gpsStatus()) {
                        ret = false;
                        alterarStatusParaOffline("OF");
                        returnIntent = new Intent(getBaseContext(), MainActivity.class);
                        returnIntent.putExtra("retornoPemissao", "Favor ligar o GPS para fica online.");
                        returnIntent.putExtra("tipoPermissao", "GPS");
                        Log.i("permission", " mensagemDialogo2 " + "Favor ligar o GPS para fica online.");
                    }

                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ret = false;
                        alterarStatusParaOffline("OF");
                        returnIntent = new Intent(getBaseContext(), MainActivity.class);
                        returnIntent.putExtra("retornoPemissao", "Favor habilitar câmera para fica online.");
                        returnIntent.putExtra("tipoPermissao", "camera");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Non-cancelable dialog: OK is the only way out and opens the app's settings page through
     * setting().
     */
    private void dialogoPermissaoNotificationChanelLocationService() {
        String mensagem = getString(R.string.titulo_aletar_localizacao);
        String comando = getString(R.string.descricao_aletar_localizacao);

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(mensagem)
                .setMessage(comando)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setting(getApplicationContext());
                    }
                });
        AlertDialog alert = alerta.create();
        alert.show();
    }

    /**
     * Opens the system details page for this package. When started from the application context,
     * as the dialog above does, FLAG_ACTIVITY_NEW_TASK is needed because a non-Activity context
     * cannot start an Activity without it on Android P and newer.
     */
    public void setting(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * "Sim" opens the app's notification settings for a result with code 45, and onActivityResult
     * checks again on return; the extra name differs below and from Android O. "Nao" tries to go
     * offline and, when the status is still "OL" afterwards, meaning the offline attempt failed,
     * returns to MainActivity and closes this screen.
     */
    private void dialogoPermissaoNotification(String mensagemDialogo) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setIcon(R.mipmap.ic_launcher);
        alerta.setTitle(R.string.app_name);
        alerta.setMessage(mensagemDialogo);

        alerta.setPositiveButton("Sim", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else {
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }

                startActivityForResult(intent, 45);
            }
        });

        alerta.setNegativeButton("Nao", new OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int k) {

                Log.d("statusProf", "dialogoPermissaoNotification() - alterar status prof  status alterarStatusParaOffline('OF') ");
                alterarStatusParaOffline("OF");

                String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
                if (status.equals("OL")) {
                    Intent i = new Intent(BuscarMensagem.this, MainActivity.class);
                    BuscarMensagem.this.startActivity(i);
                    BuscarMensagem.this.finish();
                }
            }
        });
        alerta.create();
        alerta.show();
    }

    /**
     * Same flow as dialogoPermissaoNotification, except "Sim" asks for fine location at runtime
     * under request code 200.
     */
    private void dialogoPermissaoLocalizacao(String mensagemDialogo) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setIcon(R.mipmap.ic_launcher);
        alerta.setTitle(R.string.app_name);
        alerta.setMessage(mensagemDialogo);

        alerta.setPositiveButton("Sim", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 200;
                ActivityCompat.requestPermissions(BuscarMensagem.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        });

        alerta.setNegativeButton("Nao", new OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int k) {

                alterarStatusParaOffline("OF");

                String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
                if (status.equals("OL")) {
                    Intent i = new Intent(BuscarMensagem.this, MainActivity.class);
                    BuscarMensagem.this.startActivity(i);
                    BuscarMensagem.this.finish();
                }
            }
        });
        alerta.create();
        alerta.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 45 is the return from the notification settings opened by
        // dialogoPermissaoNotification.
        if (requestCode == 45) {
            boolean isCheck = true;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                isCheck = false;
            }
            // Stricter than checkPermissionsBackgroundLocation: here any disabled channel fails
            // the check, not only the listed ones.
            for (NotificationChannel chanel : notificationManager.getNotificationChannels()) {
                Log.i("permission", " checkNotification " + chanel.getName());
                if (chanel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    Log.i("permission", " checkNotification " + chanel.getName() + " :: " + "FALSE");
                    isCheck = false;
                }
            }

            if (isCheck == false) {
                Log.d("statusProf", "onActivityResult() *--45 isCheck* - alterar status prof  status alterarStatusParaOffline('OF') ");
                alterarStatusParaOffline("OF");

            } else {
                // Stopping first makes the bind below start BuscarServico fresh.
                stopService(new Intent(BuscarMensagem.this, BuscarServico.class));
                // The connection callback is delivered on the main thread after this method
                // returns, so the status it reads already reflects alterarStatusParaOffline("OL")
                // below; if going online failed the status is not "OL" and the service is only
                // bound and released.
                ServiceConnection sc = new ServiceConnection() {
                    public void onServiceConnected(ComponentName className,
                                                   IBinder binder) {

                        BuscarServico servico = ((BuscarServico.LocalBinder) binder).getService();

                        String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.v(TAG_SBIND, "Servico Start Android >= 8 Class :" + this.getClass().getName());
                            if (!"OF".equals(status)) {
                                BuscarMensagem.this.startForegroundService(new Intent(getApplicationContext(), BuscarServico.class));
                                Notification notification = new NotificationUtils(getApplicationContext())
                                        .createNotificationService();
                                // The foreground notification uses id 102, the same as in
                                // starServicoFundo; unbinding after the start leaves the service
                                // running because it was started, not only bound.
                                servico.startForeground(102, notification);
                            }
                        } else {
                            if (!"OF".equals(status)) {
                                Log.v(TAG_SBIND, "Servico Start Android < 8 Class :" + this.getClass().getName());
                                startService(new Intent(getApplicationContext(), BuscarServico.class));
                            }
                        }
                        unbindService(this);
                    }

                    public void onServiceDisconnected(ComponentName className) {
                        Log.v(TAG_SBIND, "O serviço está desconectado .. Class :" + this.getClass().getName());
                    }

                    @Override
                    public void onNullBinding(ComponentName name) {
                        Log.v(TAG_SBIND, "O vínculo era nulo. Class :" + this.getClass().getName());
                    }

                    @Override
                    public void onBindingDied(ComponentName name) {
                        Log.v(TAG_SBIND, "Vinculação morreu. Class : " + this.getClass().getName());
                    }
                };

                // A failing bind is only logged; the status change to "OL" below runs either way.
                try {
                    bindService(new Intent(getApplicationContext(), BuscarServico.class), sc, Context.BIND_AUTO_CREATE);
                } catch (RuntimeException e) {
                    Log.v(TAG_SBIND, " Exception Bind  :" + this.getClass().getName());
                }
                alterarStatusParaOffline("OL");
            }
        } else if (requestCode == 55) {
            Log.i(TAG, "requestCode == 55 ");
            // Code 55 is the return from PermissaoActivity; a cancel takes the professional
            // offline, while RESULT_OK is only logged.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("statusProf", "onActivityResult() *Activity.RESULT_CANCELE - requestCode == 55* - alterar status prof  status alterarStatusParaOffline('OF') ");
                Log.i(TAG, "requestCode == 55 Activity.RESULT_CANCELED ");
                alterarStatusParaOffline("OF");
            }
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "requestCode == 55 Activity.RESULT_OK) ");
            }
        }
    }

    /**
     * The default value is the key itself, so a missing "corTexto" returns the string "corTexto";
     * the field is set back to null after each read.
     */
    public String RecuperaPreferenciasAux(String recupera) {
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        String valor = sharedPreferences.getString(recupera, recupera);
        sharedPreferences = null;
        return valor;
    }

    /**
     * Sends the photo on a new thread and returns "" at once, before the upload ends. The upload
     * URL gets the token as a "token" query parameter; the page is told the outcome through
     * atualizaTelaAposTirarFoto, while an empty reply or an exception leaves the page without any
     * call.
     */
    public String httpClienteEnviaImagemServidorUsuarioLogado(final ArrayList nameValuePairs) {
        Log.d("img", " vai buscar url main ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("img", "run ---- thread ");
                try {
                    String urlUpload = new Url().getUploadFoto();
                    String urlComToken = urlUpload + "?token=" + Util.tokenPost(contexto);
                    Log.i("img", "url = " + urlUpload);
                    Log.i("img", "RECEBE IMG 1");
                    String respostaRetornada = ConexaoHttpClient.executaHttpPost(urlComToken, nameValuePairs).toString();
                    Log.i("img", "resposta = " + respostaRetornada);
                    String respostaServidor = respostaRetornada.trim();
                    if (!"".equals(respostaServidor)) {
                        int pos = respostaServidor.indexOf("PNG");
                        Log.i("img", "resposta 1 dar sequencia pos = " + pos);
                        // Success needs "PNG" somewhere after the first character. Example:
                        // "foto_12.PNG" gives index 8 and success; "PNG" at index 0, or a reply
                        // without it, gives the 'Erro' call.
                        if (pos > 0) {
                            Log.i("img", "nome da imagem caminho =  " + respostaServidor);
                            jsHandler.javaFnCall("javascript:atualizaTelaAposTirarFoto();");
                        } else {
                            Log.i("img", "resposta = " + respostaServidor + " houve erro ao salvar foto");
                            jsHandler.javaFnCall("javascript:atualizaTelaAposTirarFoto('Erro');");
                        }
                    }
                } catch (Exception e) {
                    Log.i("img", "run ---- erro " + e);
                }
            }
        }).start();
        return "";
    }

    /**
     * Same flow and reply test as the list-based overload, but the body is an OkHttp RequestBody
     * sent through ConexaoOkHttpClient.
     */
    public String httpClienteEnviaImagemServidorUsuarioLogado(final RequestBody formBody) {
        Log.d("img", " vai buscar url main ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("img", "run ---- thread ");
                try {
                    String urlUpload = new Url().getUploadFoto();
                    String urlComToken = urlUpload + "?token=" + Util.tokenPost(contexto);
                    Log.i("img", "RECEBE IMG 5");
                    Log.i("img", "url = " + urlUpload);
                    String respostaRetornada = ConexaoOkHttpClient.executaHttpPost(urlComToken, formBody).toString();
                    Log.i("img", "resposta = " + respostaRetornada);
                    String respostaServidor = respostaRetornada.trim();
                    if (!"".equals(respostaServidor)) {
                        int pos = respostaServidor.indexOf("PNG");
                        Log.i("img", "resposta 1 dar sequencia pos = " + pos);
                        if (pos > 0) {
                            Log.i("img", "nome da imagem caminho =  " + respostaServidor);
                            jsHandler.javaFnCall("javascript:atualizaTelaAposTirarFoto();");
                        } else {
                            Log.i("img", "resposta = " + respostaServidor + " houve erro ao salvar foto");
                            jsHandler.javaFnCall("javascript:atualizaTelaAposTirarFoto('Erro');");
                        }
                    }
                } catch (Exception e) {
                    Log.i("img", "run ---- erro " + e);
                }
            }
        }).start();
        return "";
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Closes this screen after a farewell toast; the local status is not changed.
         */
        @JavascriptInterface
        public void sair() {
            Log.i("lg", "apertou botão sair");
            MensagemToast objToast = new MensagemToast(mContext);
            objToast.toastLongo("Até breve...");
            finish();
        }
        @JavascriptInterface
        public void fotoDocs() {
            Log.i("img", "cadastrou identificador = ");
            Log.i("img", "statar  ");
            startActivity(new Intent(getBaseContext(), FotosDocumentos.class));
            Log.i("img", "ok  ");
            finish();
        }

        /**
         * Dispatches on the option string from the page; an unknown value does nothing. Most
         * branches finish this screen so the target replaces it, while "mensagem" and "entregas"
         * keep it in the back stack, and "taxi", "statusApp", "startar" and "tirarFoto" stay on
         * this screen.
         */
        @JavascriptInterface
        public void menu(String opcao) {
            Log.i("img", "apertou menu tipo = " + opcao);
            Log.i("bm", "apertou menu tipo = " + opcao);

            if ("mensagem".equals(opcao)) {
                Intent intent = new Intent(getBaseContext(), MensagemInformativa.class);
                startActivity(intent);
            } else if ("chamados".equals(opcao)) {
                // The counts and flags tested here are the values computed in onCreate, not a
                // fresh query.
                if (quantidadeSolicitacaoNova > 0) {
                    Intent intent = new Intent(getBaseContext(), SolicitacaoNova.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(BuscarMensagem.this, "Nenhum registro  ", Toast.LENGTH_SHORT).show();
                }
            } else if ("mototaxi".equals(opcao)) {
                if (entregasMototaxi) {
                    Log.i("sn", "corridaMototaxi vai abrir ");
                    Intent intent = new Intent(getBaseContext(), CorridaMototaxi.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(BuscarMensagem.this, "Nenhum registro  ", Toast.LENGTH_SHORT).show();
                }
            } else if ("taxi".equals(opcao)) {
                Toast.makeText(BuscarMensagem.this, "Nenhum registro   ", Toast.LENGTH_SHORT).show();
            } else if ("entregas".equals(opcao)) {
                if (entregas) {
                    Log.d("entregas ", "tem entrega = " + entregas);
                    Intent intent = new Intent(getBaseContext(), ListarEntregas.class);
                    startActivity(intent);
                } else {
                    Log.d("entregas ", " não tem nenhuma entrega= " + entregas);
                    Toast.makeText(BuscarMensagem.this, "Nenhum registro   ", Toast.LENGTH_SHORT).show();
                }
            } else if ("mapa".equals(opcao)) {
                Intent intent = new Intent(getBaseContext(), Mapa.class);
                startActivity(intent);
                finish();

            } else if ("mapaSemServico".equals(opcao)) {
                Intent intent = new Intent(getBaseContext(), ActivityAceitaServicoProf.class);
                startActivity(intent);
                finish();
            } else if ("indicar".equals(opcao)) {
                // FLAG_ACTIVITY_NEW_TASK is added for this target only.
                Intent intent = new Intent(getBaseContext(), IndicacaoActiviy.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if ("statusApp".equals(opcao)) {
                // Shows the hora column of the last validarService row; an empty table makes the
                // toast read "null".
                try {
                    Log.d("hora ", "vai buscar ultimaHora ");
                    String ultimaHora = buscarUltimaHoraServicoRodou();
                    Log.d("hora ", " ultima hora retorno = " + ultimaHora);

                    Toast.makeText(BuscarMensagem.this, "Seu aplicativo rodou as : " + ultimaHora, Toast.LENGTH_LONG).show();

                } catch (ParseException ex) {
                    Log.d("buscar ", " ultimaHora quando foi buscar ocorreu algum erro ");
                    Logger.getLogger(BuscarMensagem.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if ("startar".equals(opcao)) {
                // Result codes: "SI" means no internet, "OK" means started, anything else shows a
                // generic error.
                ControleStartarApp buscaServico = new ControleStartarApp(mContext);
                String resultado = buscaServico.startarAppParado();
                MensagemToast mens = new MensagemToast(mContext);
                if ("SI".equals(resultado)) {
                    mens.toastLongo("Sem internet");
                } else if ("OK".equals(resultado)) {
                    mens.toastLongo("Aplicativo startado");
                } else {
                    mens.toastLongo("Desculpe houve algum erro");
                }
            } else if ("relatorios".equals(opcao)) {
                Log.i("bm", "entrou no relatorios = " + opcao);
                Url url = new Url();
                Log.i("cm", "OPAA ENTROU AQUI 1");
                startActivity(new Intent(getBaseContext(), RelatorioActivity.class));
                finish();
            } else if ("tirarFoto".equals(opcao)) {
                Log.i("img", "entrou no tirarFoto = " + opcao);
            } else if ("tirarFotoMinha".equals(opcao)) {
                Log.i("img", "entrou no tirarFoto = " + opcao);
                startActivity(new Intent(getBaseContext(), FotoProfissional.class));
                finish();
            } else if ("tirarFotoMinhaAbrirCamera".equals(opcao)) {
                Log.i("img", "entrou no tirarFoto = " + opcao);
                Intent it = new Intent(BuscarMensagem.this, FotoProfissional.class);
                it.putExtra("abrirCamera", "Sim");
                startActivity(it);
                finish();
            } else if ("voltarLogado".equals(opcao)) {
                // Finishing and then starting a new instance reruns onCreate, which recomputes
                // every count and reloads the page.
                Log.i("img", "entrou no voltarLogado = " + opcao);
                finish();
                startActivity(new Intent(getBaseContext(), BuscarMensagem.class));

            } else if ("docsProf".equals(opcao)) {
                Log.i("img", "entrou menu Enviar Documentos = " + opcao);
                finish();
                startActivity(new Intent(getBaseContext(), FotosDocumentos.class));
            } else if ("somNotificacao".equals(opcao)) {
                Log.i("se", "entrou para definir Som de Notificação = " + opcao);
                finish();
                startActivity(new Intent(getBaseContext(), ConfigSomNotificaoActivity.class));
            } else if ("privacidade".equals(opcao)) {
                Log.i("se", "entrou Politica Privacidade = " + opcao);
                finish();
                startActivity(new Intent(getBaseContext(), PrivacidadeActivity.class));
            }

        }

        /**
         * Takes the local-only offline path: no server call, the SocketService is stopped and this
         * screen is closed.
         */
        @JavascriptInterface
        public void ficarOff() {
            Log.i("bm", " apertou ficar off ");
            alterarStatusParaOffline();

        }
        /**
         * Asks for confirmation before going offline through the server-checked path.
         */
        @JavascriptInterface
        public void btnLogout() {
            Log.i("bm", " apertou btnLogout ");
            dialogConfirmarLogout();
        }

        /**
         * "OL" takes the online branch; any other value, not only "OF", takes the offline branch.
         */
        @JavascriptInterface
        public void alteraStatusProf(String status){
            Log.v(TAG," Status  " + status);
            alterarStatusParaOffline(status);
        }

        /**
         * Called by the page once its script has loaded, since the javascript: calls below need
         * the page functions to exist. Fills the welcome text, button labels, hides publicity when
         * "pubMapp" is "N", applies colors, the optional extra menu and the status button.
         */
        @JavascriptInterface
        public void metodoOuveSeCarregouPagina(String log) {
            Log.i("bm", " buscar mensagem saber se pagina carregou = " + log);
            BuscarMensagemHtml html = new BuscarMensagemHtml(contexto, jsHandler);
            Log.i("cm", "carregou buscarMensagem cadastroNovo =" + cadastroNovo);
            if ("S".equals(cadastroNovo)) {
                IDMOTOBOYBANCO = IDMOTOBOYBANCO + "<br /><br />Seu cadastro foi realizado com sucesso";
            }
            html.enviarHtmlMsgBoasVidas(IDMOTOBOYBANCO, webView);
            html.nomeiaBotao(quantidadeSolicitacaoNova, quantEntregasMototaxi, quantEntregas, webView);
            String publicidade = new com.draverel.megaboys.SharedPreferences(contexto).RecuperaPreferencias("pubMapp");
            if ("N".equals(publicidade)) {
                jsHandler.javaFnCall("javascript:ocultaPublMapp('S');");
            }
            String corTexto = RecuperaPreferenciasAux("corTexto");
            String corFundo = RecuperaPreferenciasAux("corFundo");

            // The chained javascript: calls run as one script. The colors are inserted raw from
            // preferences, and a missing preference yields the key name (for example "corFundo")
            // as the color value.
            String script = "javascript:alteraCorFundoDiv('divFundoTopo','" + corFundo + "');" +
                    "javascript:alteraCorFundoDiv('divFooter','" + corFundo + "');" +
                    "javascript:alteraCorTexto('corTextoEnt0','" + corTexto + "');" +
                    "javascript:alteraCorTexto('corTextoEnt1','" + corTexto + "');" +
                    "javascript:alteraCorTexto('corTextoEntR','" + corTexto + "');" +
                    "javascript:alteraCorTexto('corTextoEnt','" + corTexto + "');" +
                    "javascript:alteraCorTexto('menuPrinc','" + corTexto + "');" +
                    "javascript:alteraCorTexto('h1home','" + corTexto + "');" +
                    "javascript:alteraCorTexto('divBt1','" + corTexto + "');" +
                    "javascript:alteraCorFundoDiv('divBt1','" + corFundo + "');" +
                    "javascript:alteraCorTexto('divBt2','" + corTexto + "');" +
                    "javascript:alteraCorFundoDiv('divBt2','" + corFundo + "');" +
                    "javascript:alteraCorTexto('divBt3','" + corTexto + "');" +
                    "javascript:alteraCorFundoDiv('divBt3','" + corFundo + "');" +
                    "javascript:alteraCorTexto('divBt4','" + corTexto + "');" +
                    "javascript:alteraCorFundoDiv('divBt4','" + corFundo + "');" +
                    "javascript:alteraCorTexto('divBt5','" + corTexto + "');" +
                    "javascript:alteraCorFundoDiv('divBt5','" + corFundo + "');" +
                    "javascript:alteraCorMenuPrincipalBtn('" + corTexto + "');";
            jsHandler.javaFnCall(script);

            // The extra Bt5 option appears only when "menuAceitaSemProf" is "S"; its label
            // defaults to "Puxar serviço".
            String menuAceitaSemProf = Util.getSharedPreferences("menuAceitaSemProf", "N", BuscarMensagem.this.getApplicationContext());
            String nomeMenuSemProf = Util.getSharedPreferences("nomeMenuSemProf", "Puxar serviço", BuscarMensagem.this.getApplicationContext());
            if (menuAceitaSemProf.equals("S")) {
                String script2 = "javascript:ativaAceitarServSemProf('Bt5','" + nomeMenuSemProf + "');";
                jsHandler.javaFnCall(script2);
            }

            // The status button mirrors the local status: "OL" shows online, every other value
            // shows offline.
            String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
            if (status.equals("OL")) {
                Log.d("bm", "status prof = " + status + " vai habilitar botão OL 1");
                if (jsHandler != null) {
                    Log.d("bm", "status prof = " + status + " vai habilitar botão OL 2");
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('OL');");
                    Log.d("bm", "status prof = " + status + " vai habilitar botão OL 3");
                }
            } else {
                Log.d("bm", "status prof = " + status + " vai habilitar botão OF");
                if (jsHandler != null) {
                    Log.d("bm", "status prof = " + status + " vai habilitar botão OF");
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('OF');");
                    Log.d("bm", "status prof = " + status + " vai habilitar botão OF");
                }

            }


        }

        /**
         * Writes "N" only when "logout" is missing or empty in PREFS_PRIVATE; an existing value
         * such as "S" is left as it is.
         */
        @JavascriptInterface
        public void createLogoutSharedpreferences() {
            Log.i(TAG, " BuscarMensagem - createLogoutSharepreference() ");
            SharedPreferences sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
            String logout = sharedPreferences.getString("logout", "");
            if (logout.equals("")) {
                Log.i(TAG, " BuscarMensagem - Não tem logout criando logout valor N ");
                Util.setSharedPreferences("logout", "N", BuscarMensagem.this.getApplicationContext());
            }
        }

        /**
         * Tells the page whether the device runs Android M or newer: "sim" if so, otherwise "nao".
         */
        @JavascriptInterface
        public String jsVersaoAndroid() {
            String versaoAndroid = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                versaoAndroid = "sim";
            } else
                versaoAndroid = "nao";
            return versaoAndroid;
        }

    }

    /**
     * WebViewClient that, on a load error, shows a slow-connection toast and opens MainActivity
     * through the Context it was built with; other URLs get the default handling.
     */
    private static class WebViewClientBuscarMensagem extends WebViewClient {
        Context cont;

        public WebViewClientBuscarMensagem(Context contx) {

            this.cont = contx;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            MensagemToast objTast = new MensagemToast(cont);
            objTast.toastLongo("Sua internet pode está muito lenta");
            cont.startActivity(new Intent(cont, MainActivity.class));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Delegates to buscarHoraServiceSegundoPlano and only adds a log line.
     */
    private String buscarUltimaHoraServicoRodou() throws ParseException {
        String ultimaHora = buscarHoraServiceSegundoPlano();
        Log.d("hora ", " ultimaHora = " + ultimaHora);
        return ultimaHora;
    }


    /**
     * Returns the hora column of the last validarService row in motoboyM.db; null when the table
     * is empty or any error occurs, and the database is closed in finally on every path.
     */
    public String buscarHoraServiceSegundoPlano() {
        String status = null;
        String hora = null;
        SQLiteDatabase db = null;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT * FROM validarService", null);
            while (cursor.moveToNext()) {
                status = cursor.getString(cursor.getColumnIndex("status"));
                hora = cursor.getString(cursor.getColumnIndex("hora"));
                Log.d(" status / hora = ", status + hora);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) db.close();
        }
        return hora;
    }

    /**
     * Logs the current time formatted with dateFormat_hora.
     */
    public void dataAtual() {
        Log.d("buscar mensgaem ", "data atual chegou");
        Date data_atual = new Date();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTime(data_atual);
        Date data_atual2 = c.getTime();
        String data_formatada = dateFormat_hora.format(data_atual2);
        Log.d("buscar mensgaem ", "data atual = " + data_formatada);
    }

    /**
     * True when the solicitacao table has at least one row with status 'A'; false when there is
     * none or on any error, which is only logged.
     */
    public boolean verificarSeTemSolicitacaoServicoParaResponder() {
        Log.d("buscar mensgaem ", "verificar se tem solicitação ");
        SQLiteDatabase db;
        String sql;
        boolean temSolicitacao = false;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            String status = "A";
            sql = "SELECT idServico FROM solicitacao where status = '" + status + "' ";
            Cursor cursor = db.rawQuery(sql, null);
            Log.i("SS", "sql = " + sql);
            while (cursor.moveToNext()) {
                temSolicitacao = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("buscar mensgaem ", "erro " + e);
        }

        return temSolicitacao;
    }

    /**
     * condicao is inserted as a raw SQL condition. For example, "statusApp = 'E'" counts rows
     * with that status and mototaxi exactly 'N'. Returns 0 on any error.
     */
    public int buscarQuantServicosStatus(String condicao) {
        SQLiteDatabase db;
        String sql;
        String idServico = null;
        int quantidade = 0;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            sql = "SELECT idServico FROM entrega where " + condicao + " and mototaxi = 'N' ";
            Log.d("LE", " retorno = " + sql);
            Cursor cursor = db.rawQuery(sql, null);
            // The count is the number of cursor rows; a row whose mototaxi is NULL fails the
            // "mototaxi = 'N'" test and is not counted.
            while (cursor.moveToNext()) {
                idServico = cursor.getString(cursor.getColumnIndex("idServico"));
                quantidade++;
                Log.d("LE", " retorno = " + quantidade);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return quantidade;
    }

    /**
     * Counts rows with mototaxi 'S' whose statusApp is null or anything but 'AC'. Example:
     * statusApp values null, 'M' and 'AC' give 2. Returns 0 when the query fails.
     */
    public int buscarQuantServicosMototaxi(String s) {
        SQLiteDatabase db;
        int quantidade = 0;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            String sqlMototaxi = "SELECT statusApp FROM entrega where mototaxi = 'S' and (statusApp is null or statusApp <> 'AC')  ";
            Log.d("LE", " sql " + sqlMototaxi);
            Cursor cursor = db.rawQuery(sqlMototaxi, null);
            while (cursor.moveToNext()) {
                String statusApp = cursor.getString(cursor.getColumnIndex("statusApp"));
                quantidade++;
                Log.d("LE", " retorno = " + quantidade + " id = " + statusApp);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("LE", " ERRO = " + e);
        }
        return quantidade;
    }

    /**
     * "Sim" sits on the negative button and runs the local-only offline path; "Não" on the neutral
     * button just closes the dialog.
     */
    public void mensagemAlterarStatus() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this, R.style.caixaDialogo);
        alerta.setTitle("Ficar Offline");
        alerta.setMessage("Confirma ficar Offline ?");
        alerta.setNeutralButton("Não", null);
        alerta.setNegativeButton("Sim", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("statusProf", "mensagemAlterarStatus() - alterarStatusParaOffline() ");
                alterarStatusParaOffline();
            }
        });
        alerta.show();
    }

    /**
     * Offline without asking the server: writes 'OF' locally, sets preferences "logout" and
     * "alterouStatusTelaBuscarMensagem" to "S", stops SocketService and closes this screen.
     */
    public void alterarStatusParaOffline() {
        Log.d("statusProf", "alterarStatusParaOffline()  ");
        String status = "OF";
        Log.v("retorno", " = ");
        Log.d("statusProf", "alterarStatusParaOffline()  " + status);
        alterarStatusMototoboy(dadosRecebidos, status);
        Util.setSharedPreferences("logout", "S", BuscarMensagem.this);
        Log.d("statusProf", "alterarStatusParaOffline() logout = S ");
        Util.setSharedPreferences("alterouStatusTelaBuscarMensagem", "S", BuscarMensagem.this);
        Intent intent = new Intent(BuscarMensagem.this, SocketService.class);
        stopService(intent);
        finish();
    }

    /**
     * Returns true only when the requested change was confirmed. For "OL", reLogar must succeed;
     * then the local status, the "statusProf" preference and the page button change, the
     * background service starts and permissions are checked again, which can push the professional
     * straight back offline while this call still returns true. Any other value is refused while
     * verificaOSProf reports an open job or the logout post fails, and the page button is set back
     * to OL.
     */
    public boolean alterarStatusParaOffline(String status) {
        Log.d("se", " apertou botao off online status = " + status);
        Log.d("statusProf", " apertou botao off online status = " + status);
        MensagemToast objMensagem = new MensagemToast(contexto);

        if ("OL".equals(status)) {
            boolean retornoLogin = reLogar();
            if (retornoLogin == true) {
                Log.d("statusProf", "alterarStatusParaOffline OL = reLogar ");

                alterarStatusMototoboy(status);

                Util.setSharedPreferences("statusProf", status, BuscarMensagem.this);

                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + status + "');");
                }

                starServicoFundo();//startar servico

                objMensagem.toastLongo("Agora você está online!");
                // When the re-check fails it has already called this method with "OF"; the
                // redirect below then leaves the screen.
                if (checkPermissionsBackgroundLocation() == false) {
                    if (returnIntent != null) {
                        startActivity(returnIntent);
                        finish();
                    }
                }
                return true;
            } else {
                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OF" + "');");
                }
            }
        } else {
            // The server must confirm there is no open job before the logout post is even sent.
            boolean ver = verificaOSProf();
            if (ver == true) {
                boolean logout = reLogar(buscarIdMotoboy());
                if (logout == true) {
                    alterarStatusMototoboy(status);

                    Intent intent = new Intent(BuscarMensagem.this, SocketService.class);
                    stopService(intent);

                    Util.setSharedPreferences("statusProf", status, BuscarMensagem.this);

                    if (jsHandler != null) {
                        jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + status + "');");
                    }

                    objMensagem.toastLongo("Agora você está offline!");
                    return true;

                } else {

                    if (jsHandler != null) {
                        jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OL" + "');");
                    }

                    objMensagem.toastLongo("Desculpa ocorreu um erro, favor sair e entrar novamente.2");
                }
            } else {

                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OL" + "');");
                }

            }
        }
        return false;
    }

    /**
     * Same online and offline flow as alterarStatusParaOffline(String), without the permission
     * re-check after going online.
     */
    public boolean alterarStatusParaOfflinePermissao(String status) {
        Log.d("statusProf", " alterarStatusParaOfflinePermissao  status = " + status);
        MensagemToast objMensagem = new MensagemToast(contexto);

        if ("OL".equals(status)) {
            boolean retornoLogin = reLogar();
            if (retornoLogin == true) {
                Log.d("statusProf", "alterarStatusParaOffline OL = reLogar ");

                alterarStatusMototoboy(status);

                Util.setSharedPreferences("statusProf", status, BuscarMensagem.this);

                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + status + "');");
                }

                starServicoFundo();//startar servico

                objMensagem.toastLongo("Agora você está online!");
                return true;

            } else {
                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OF" + "');");
                }
            }
        } else {
            boolean ver = verificaOSProf();
            if (ver == true) {
                boolean logout = reLogar(buscarIdMotoboy());
                if (logout == true) {
                    alterarStatusMototoboy(status);

                    Intent intent = new Intent(BuscarMensagem.this, SocketService.class);
                    stopService(intent);

                    Util.setSharedPreferences("statusProf", status, BuscarMensagem.this);

                    if (jsHandler != null) {
                        jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + status + "');");
                    }

                    objMensagem.toastLongo("Agora você está offline!");
                    return true;
                } else {
                    if (jsHandler != null) {
                        jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OL" + "');");
                    }

                    objMensagem.toastLongo("Desculpa ocorreu um erro, favor sair e entrar novamente.2");
                }
            } else {
                if (jsHandler != null) {
                    jsHandler.javaFnCall("javascript:habilitarBtnStatus2021('" + "OL" + "');");
                }
            }

        }

        return false;
    }

    /**
     * Binds with BIND_AUTO_CREATE only to reach the service instance, then starts it (as a
     * foreground service on Android O and newer) and unbinds. The explicit start comes before
     * unbindService so the service keeps running once the last binding is gone.
     */
    private void starServicoFundo() {
        ServiceConnection sc = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {

                BuscarServico servico = ((BuscarServico.LocalBinder) binder).getService();
                String statusProf = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();
                Log.d("statusProf", "onServiceConnected  stutusProf=" + statusProf);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.v(TAG_SBIND, "Servico Start Android >= 8 Class :" + this.getClass().getName());
                    BuscarMensagem.this.startForegroundService(new Intent(getApplicationContext(), BuscarServico.class));
                    Notification notification = new NotificationUtils(getApplicationContext())
                            .createNotificationService();
                    servico.startForeground(102, notification);
                } else {
                    Log.v(TAG_SBIND, "Servico Start Android < 8 Class :" + this.getClass().getName());
                    startService(new Intent(getApplicationContext(), BuscarServico.class));
                }
                unbindService(this);

            }

            public void onServiceDisconnected(ComponentName className) {
                Log.v(TAG_SBIND, "O serviço está desconectado .. Class :" + this.getClass().getName());
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.v(TAG_SBIND, "O vínculo era nulo. Class :" + this.getClass().getName());
            }

            @Override
            public void onBindingDied(ComponentName name) {
                Log.v(TAG_SBIND, "Vinculação morreu. Class : " + this.getClass().getName());
            }
        };

        try {
            bindService(new Intent(getApplicationContext(), BuscarServico.class), sc, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.v(TAG_SBIND, " Exception Bind  :" + this.getClass().getName());
        }
    }

    /**
     * True means the professional may go offline. The reply is read as "code;message": Example
     * "1;Em execução" shows the message, any other code with text after the semicolon shows a
     * generic error, and "1;" (a single field) also shows the error; all three return false. A
     * reply without a semicolon after the first character, such as "0" or "", returns true, and
     * any exception returns false.
     */
    private boolean verificaOSProf() {
        try {
            String urlMain = new Url().getUrlPostVerificaOS();
            String idProf = buscarIdMotoboy();

            RequestBody formBody = new FormBody.Builder()
                    .add("idProf", idProf)
                    .build();

            String respostaRetornada = ConexaoOkHttpClient.executaHttpPost(urlMain, formBody, 10000);
            Log.d("statusProf", "executaHttpPost  respostaRetornada=" + respostaRetornada);
            String response = respostaRetornada.toString();

            String codigoRetorno = "";
            String msgRetorno = "";
            MensagemToast objMenssager = new MensagemToast(contexto);
            int pos = response.indexOf(";");

            Log.d("statusProf", "pos: " + pos);
            if (pos > 0) {
                if (response != null && !"".equals(response)) {
                    String[] split = response.split(";");
                    if (split.length > 1) {
                        Log.d("statusProf", "0: " + split[0]);
                        Log.d("statusProf", "1: " + split[1]);
                        codigoRetorno = split[0];
                        msgRetorno = split[1];

                        if (codigoRetorno.equals("1")) {//tem servico em execucao
                            Log.d("statusProf", " tem serviço em execução, dá a mensagem " + msgRetorno);
                            objMenssager.toastLongo(msgRetorno);
                            return false;//tem servico em execucao nao pode ficar off

                        } else {
                            objMenssager.toastLongo("Desculpe ocorreu um erro, tente novamente.");
                            return false;
                        }
                    } else {
                        Log.d("statusProf", "0: " + split[0]);

                        if ("1".equals(split[0])) {
                            objMenssager.toastLongo("Desculpe ocorreu um erro, tente novamente.");
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Login post used to come back online: credentials from preferences, a fixed gcm value, status
     * "OL", the device IMEI and the app version, with null values sent as "".
     */
    private boolean reLogar() {
        try {
            String urlMain = new Url().getUrlPostLogar();
            String usuario = Util.getSharedPreferences("login", "", BuscarMensagem.this);
            String senha = Util.getSharedPreferences("senha", "", BuscarMensagem.this);
            String gcm = "12334";
            String status = "OL";
            String imei = Util.getImei(BuscarMensagem.this);

            RequestBody formBody = new FormBody.Builder()
                    .add("login", usuario == null ? "" : usuario)
                    .add("senha", senha == null ? "" : senha)
                    .add("gcm", gcm)
                    .add("status", status)
                    .add("imei", imei == null ? "" : imei)
                    .add("versao", versaoApp)
                    .build();

            String respostaRetornada = ConexaoOkHttpClient.executaHttpPost(urlMain, formBody, 10000);
            Log.d("statusProf", "executaHttpPost  respostaRetornada recebida");
            // Whitespace is removed and the first character dropped before splitting. Example:
            // "1ok;42;abc" becomes "ok;42;abc", giving message "ok", id "42" and token "abc". The
            // parse reads three fields, so a reply with fewer raises an exception and returns
            // false.
            String respostaCompleta = respostaRetornada.toString().replaceAll("\\s+", "");
            String response = respostaCompleta.substring(1, respostaCompleta.length());

            String idMotoboyServidor = "";
            String mensagemServico = "";
            String tokenProf = "";
            int pos = response.indexOf(";");
            Log.d("statusProf", "reponse pos = " + pos);
            if (pos > 0) {
                if (response != null && !"".equals(response)) {
                    String[] split = response.split(";");

                    Log.d("statusProf", "0: " + split[0]);
                    Log.d("statusProf", "1: " + split[1]);
                    Log.d("statusProf", "2: ***");
                    idMotoboyServidor = split[1];
                    mensagemServico = split[0];
                    tokenProf = split[2];
                }
                // Only a non-empty token replaces the stored "tokenAut".
                if (!"".equals(tokenProf)) {
                    Util.setSharedPreferences("tokenAut", tokenProf, BuscarMensagem.this);
                }
                Log.v("statusProf", "RESPONSE RELOGAR tokenProf :: " + ("".equals(tokenProf) ? "" : "***"));
                return true;
            } else {
                Log.v("statusProf", "RESPONSE RELOGAR false :: ");

                // Without a semicolon, the first character of the full reply is the code: "4"
                // schedules the terms dialog through a Handler, anything else shows an error
                // toast, and both return false.
                String codigoRetorno = respostaCompleta.substring(0, 1);
                if (codigoRetorno.equals("4")) {
                    Log.v("statusProf", "idMOtoboy  = " + response + " retorno = " + codigoRetorno);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //aceitar termo;
                            mensagemExibirTermoApp(idMotoboy);
                        }
                    });
                } else {
                    MensagemToast objToast = new MensagemToast(contexto);
                    objToast.toastLongo("Desculpa ocorreu um erro, favor sair e entrar novamente.");
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Non-cancelable; OK opens TermoAppActivity with the given id and "BuscarMensagem" as the
     * calling view.
     */
    public void mensagemExibirTermoApp(String idMotoboyString) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BuscarMensagem.this);
        dialog.setTitle("Termos e condições")
                .setMessage("Para utilizar o aplicativo, você precisa ler e concordar com os termos e condições de uso. ")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BuscarMensagem.this, TermoAppActivity.class);
                        intent.putExtra("idMotoboy", idMotoboyString);
                        intent.putExtra("view", "BuscarMensagem");
                        startActivity(intent);
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Logout post: sends flag "logout2021-OF" with the professional id. Example: "0;vazio" returns
     * false silently, "0;Texto" shows "Texto" and returns false, "1;x" returns true, and a reply
     * without a semicolon after the first character returns false.
     */
    private boolean reLogar(String idMotoboy) {
        try {
            String urlMain = new Url().getUrlPostLogar();
            String usuario = Util.getSharedPreferences("login", "", BuscarMensagem.this);
            String senha = Util.getSharedPreferences("senha", "", BuscarMensagem.this);
            String imei = Util.getImei(BuscarMensagem.this);

            RequestBody formBody = new FormBody.Builder()
                    .add("logout2021-OF", "S")
                    .add("idProf", idMotoboy)
                    .build();

            String respostaRetornada = ConexaoOkHttpClient.executaHttpPost(urlMain, formBody, 10000);
            Log.d("statusProf", "executaHttpPost  respostaRetornada=" + respostaRetornada);
            String response = respostaRetornada.toString();
            String codigoRetorno = "";
            String msgRetorno = "";

            int pos = response.indexOf(";");
            Log.d("statusProf", "reponse pos = " + pos);
            if (pos > 0) {
                if (response != null && !"".equals(response)) {
                    String[] split = response.split(";");
                    //0 codigo retorno
                    //1 msg retorno

                    Log.d("statusProf", "0: " + split[0]);
                    Log.d("statusProf", "1: " + split[1]);
                    codigoRetorno = split[0];
                    msgRetorno = split[1];


                    if (codigoRetorno.equals("0")) {
                        if (!msgRetorno.equals("vazio")) {
                            MensagemToast objMenssager = new MensagemToast(contexto);
                            objMenssager.toastLongo(msgRetorno);
                        }
                        return false;
                    }
                }
                Log.v("statusProf", "RESPONSE RELOGAR tokenProf :: " + "");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns the id of the last motoboy row; null when the table is empty and "0" when the query
     * fails. Passwords are masked in the log.
     */
    public String buscarDadosProf() {
        Log.d("bm", "vai buscar dados prof");
        SQLiteDatabase db;
        String status = null;
        String id = null;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT * FROM motoboy ", null);
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("id"));
                String login = cursor.getString(cursor.getColumnIndex("login"));
                String senha = cursor.getString(cursor.getColumnIndex("senha"));
                status = cursor.getString(cursor.getColumnIndex("status"));
                Log.d("bm", "Dados Prof Banco -> id :" + id + " - login : " + login + " senha : ***" + " status " + status);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            id = "0";
        }
        return id;
    }

    /**
     * Same lookup as buscarDadosProf without logging the other columns; the database is closed in
     * finally even after an error.
     */
    public String buscarIdMotoboy() {
        SQLiteDatabase db = null;
        String id = null;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT * FROM motoboy ", null);
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("id"));
                Log.d("bm", "idMotoboy banco = " + id);
            }
            cursor.close();
        } catch (Exception e) {
            id = "0";
        } finally {
            if (db != null) db.close();
        }
        return id;
    }

    /**
     * Shows a blocking progress dialog while setting the status of every sts row in servico.db;
     * returns true on success, and a SQLException dismisses the dialog and returns false.
     */
    public boolean alterarStatusServicoBanco(String status) {
        SQLiteDatabase db;
        boolean retorno = false;
        progresDialogo = ProgressDialog.show(this, "Aguarde", "Processando...", false, false);
        try {
            db = openOrCreateDatabase("servico.db", MODE_PRIVATE, null);
            db.execSQL("UPDATE sts SET status = ?", new Object[]{status});
            db.close();
            progresDialogo.dismiss();
            Log.d("alterar", "allterou com sucesso status serviço");
            retorno = true;
        } catch (SQLException e) {
            progresDialogo.dismiss();
            Log.d("alterar", "não allterou");
        }
        return retorno;
    }

    public void ListarEntregas_Click(View vw) {

    }

    public void baixaEntrega_Click(View v) {

    }

    public void cancelarEntrega_Click(View v) {
    }

    /**
     * Posts four test notifications that open ReceberServico. valor is Math.round of a number in
     * [0,1) plus one, so each id is 1 or 2; example: random 0.7 rounds to 1, valor 2. The id also
     * serves as the PendingIntent request code, so FLAG_UPDATE_CURRENT makes repeated ids reuse
     * one PendingIntent with the latest extras.
     */
    public void envia1() {
        for (int i = 0; i <= 3; i++) {
            int valor = (int) Math.round(Math.random()) + 1;

            String mensagempush = "mensagem 1 .. " + valor;
            String mensagemAlerta = "Temos serviço para você " + valor;

            long[] vibrate = new long[3];
            vibrate[0] = 250;
            vibrate[1] = 100;
            vibrate[2] = 500;

            int notificationId = valor;

            Intent intent = new Intent(getApplicationContext(), ReceberServico.class);
            intent.putExtra("mensagem", mensagempush);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addParentStack(intent.getComponent());
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent;
            // Android S and newer require an explicit mutability flag on every PendingIntent,
            // hence FLAG_IMMUTABLE there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationUtil.create(getApplicationContext(), resultPendingIntent, "Solicitação", mensagemAlerta, vibrate, notificationId);

        }
    }

    /**
     * Reads the last known fix of the best provider and shows it in a dialog. getBestProvider with
     * enabledOnly false may name a provider that is turned off; a SecurityException from missing
     * location permission is only logged.
     */
    public void posicaoGeografica() {
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria mCriteria = new Criteria();
        String mBestProvider = locationManager.getBestProvider(mCriteria, false);
        try {
            Location mLocation = locationManager.getLastKnownLocation(mBestProvider);
            la = mLocation.getLatitude();
            lo = mLocation.getLongitude();
            mensagemExibir("latitude", String.valueOf(la) + (" e ") + String.valueOf(lo));
        } catch (SecurityException e) {
            Log.d("pg", "Error " + e.getMessage());
        }
    }

    /**
     * Last coordinates stored by posicaoGeografica or onLocationChanged; 0.0 until one of them has
     * run.
     */
    public double latitudes() {
        return la;
    }

    public double longitudes() {
        return lo;
    }

    /**
     * Stores the text coordinates from PosicaoGeografica in latitud and longitud and shows them in
     * a dialog.
     */
    public void recuperarPosicaoGeografica() {
        PosicaoGeografica posicaoGeografica = new PosicaoGeografica();
        latitud = posicaoGeografica.latitude();
        longitud = posicaoGeografica.longitude();
        mensagemExibir("latitude", latitud + " e " + longitud);
    }

    @Override
    public void onLocationChanged(Location location) {
        la = location.getLatitude();
        lo = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Simple alert with the given title and text and an OK button that closes it.
     */
    public void mensagemExibir(String titulo, String comando) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(titulo);
        alerta.setMessage(comando);

        alerta.setNeutralButton("OK", null);
        alerta.show();

        alerta.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


    }

    /**
     * True when the mobile network is present and connected, otherwise when Wi-Fi is connected;
     * mobile is checked first.
     */
    public boolean statusConexao() {
        boolean conect = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
            conect = true;
        } else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            conect = true;
        } else {
            conect = false;
        }
        return conect;
    }

    /**
     * Posts the id from dadosRecebidos and the status, each sent as "" when null; the reply is not
     * examined, so only an exception (shown as a toast) makes it return false.
     */
    public Boolean statusMotoboyAlterar(String status) {
        String urlString = new Url().getUrlPostStatusMotoboyAlterar();

        ArrayList nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("id", dadosRecebidos));
        nameValuePairs.add(new BasicNameValuePair("status", status));

        RequestBody formBody = new FormBody.Builder()
                .add("id", dadosRecebidos == null ? "" : dadosRecebidos)
                .add("status", status == null ? "" : status)
                .build();

        boolean retorno = true;
        try {
            ConexaoOkHttpClient.executaHttpPost(urlString, formBody).toString().replaceAll("\\s+", "");
        } catch (Exception e) {
            Toast.makeText(BuscarMensagem.this, "Erro.: " + e, Toast.LENGTH_LONG).show();
            retorno = false;
        }
        return retorno;

    }

    /**
     * Opens MainActivity without finishing this screen.
     */
    public void redirecionarPrincipal() {
        Intent i = new Intent(BuscarMensagem.this, MainActivity.class);
        BuscarMensagem.this.startActivity(i);
    }

    /**
     * Writes 'OF' into the status column of every motoboy row; a SQLException is only logged.
     */
    public void alterarStatusMototoboy(String id, String status) {
        SQLiteDatabase db;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            db.execSQL("UPDATE motoboy SET status ='OF' ");
            db.close();
            Log.d("alterar", "allterou com sucesso");
        } catch (SQLException e) {
            Log.d("alterar", "não allterou");
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes repeated calls harmless; any error is logged and the table
     * is left as it was.
     */
    public void criarBancoMensagem() {
        Log.d("gcm*****", " criar banco Mensagem ");
        SQLiteDatabase db;
        try {
            //faz referencia ao banco de dados no smartphone
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Log.d("gcm*****", " criar banco mensagem 2 ");
            //monta a Criação da Tabela de banco de dados
            String sql = "CREATE TABLE IF NOT EXISTS [mensagem](" +
                    "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "idMensagem varchar(50)," +
                    "descricao text," +
                    "status varchar(2)," +
                    "confirmadoServidor varchar(2)," +
                    "perguntaCliente varchar(30)," +
                    "horaMotoboyViu varchar(10)" +
                    ");";
            //cria a tabela no banco de dados
            db.execSQL(sql);
            Log.d("gcm*****", " banco criado ");
            db.close();
        } catch (Exception e) {
            Log.e("gcm*****", "erro banco " + e);
        }
    }

    /**
     * Bound update of the status column on every motoboy row; on success it also sets
     * "alterouStatusTelaBuscarMensagem" to "S" and returns true, while a SQLException returns
     * false.
     */
    private boolean alterarStatusMototoboy(String status) {
        boolean alterou = false;
        SQLiteDatabase db;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            db.execSQL("UPDATE motoboy SET status = ?", new Object[]{status});
            db.close();
            Log.d("alterar", "allterou com sucesso");
            Log.d("statusProf", "alterarStatusMototoboy(status)  " + status);
            Util.setSharedPreferences("alterouStatusTelaBuscarMensagem", "S", BuscarMensagem.this);
            alterou = true;
        } catch (SQLException e) {
            Log.d("alterar", "não allterou");
        }

        return alterou;
    }


    /**
     * True when at least one entrega row has the given status; false when none match or the query
     * fails.
     */
    public boolean buscarServicosAbertos(String status) {
        SQLiteDatabase db;
        String servico = null;
        boolean retorno = false;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            String sql = "SELECT idServico FROM entrega where status = ? ";
            Log.d("LE", " retorno = " + sql);
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(status)});
            while (cursor.moveToNext()) {
                servico = cursor.getString(cursor.getColumnIndex("idServico"));
                Log.d("LE", " retorno = " + retorno);
                retorno = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return retorno;
    }

    /**
     * Status of the last motoboy row; null when the table is empty and "0" when the query fails.
     */
    private String getStatusProf() {
        SQLiteDatabase db;
        String status = null;
        try {
            db = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT status FROM motoboy ", null);
            while (cursor.moveToNext()) {
                status = cursor.getString(cursor.getColumnIndex("status"));
                Log.d("Main", "status do motoboy " + status);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            status = "0";
        }
        return status;
    }

    /**
     * Reads a different file, bancoMotoboy.db, and returns idServico of the single row LIMIT 1
     * yields; 0 when the table is empty or the query fails.
     */
    private int getServicoApp() {
        SQLiteDatabase db;
        int ultimoRegistro = 0;
        try {
            db = openOrCreateDatabase("bancoMotoboy.db", MODE_PRIVATE, null);
            Cursor cursor = db.rawQuery("SELECT * FROM entrega LIMIT 1 ", null);
            while (cursor.moveToNext()) {
                ultimoRegistro = cursor.getInt(cursor.getColumnIndex("idServico"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return ultimoRegistro;
    }

    /**
     * Confirmation dialog for going offline. Colors come from preferences with defaults; KitKat
     * and older use the caixaDialogo style and black text. "Sim" takes the server-checked offline
     * path, and only a confirmed change sets the logout preferences and closes this screen.
     */
    private void dialogConfirmarLogout() {
        String corTexto = Util.getSharedPreferences("corTexto", "#4a4242", BuscarMensagem.this);
        String corFundo = Util.getSharedPreferences("corFundo", "#ffffff", BuscarMensagem.this);

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alerta = new AlertDialog.Builder(this, R.style.caixaDialogo);
            corTexto = "#000000";
        }
        alerta.setTitle("Confirmação");
        alerta.setMessage(Html.fromHtml("<font color='" + corTexto + "'>Deseja realmente ficar offline?</font>"));

        alerta.setNegativeButton("Não", null);
        alerta.setPositiveButton("Sim", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean statusOffline = alterarStatusParaOffline("OF");
                if (statusOffline == true) {
                    Util.setSharedPreferences("logout", "S", getApplicationContext());
                    Util.setSharedPreferences("alterouStatusTelaBuscarMensagem", "S", getApplicationContext());
                    finish();
                }
            }
        });
        // Styling happens after show() because the window, title view and buttons exist only once
        // the dialog is shown; any failure in this block, such as an invalid color string, skips
        // the remaining styling silently.
        try {
            AlertDialog dialog = alerta.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundo)));

            // The title TextView is found through the platform's internal "alertTitle" id; if the
            // lookup finds nothing, setTextColor throws and the catch below ends the styling.
            int alertTitleId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = dialog.getWindow().getDecorView().findViewById(alertTitleId);
            alertTitle.setTextColor(Color.parseColor(corTexto));

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(corTexto));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(corTexto));
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while preference "fistApp" is empty: saves a "primeiroAcesso" log row with the id,
     * the "ativo" flag, the local status and the current time, then sets "fistApp" to "N" so it is
     * not repeated.
     */
    private void isFistApp(String idMotoboy) {
        String fistApp = Util.getSharedPreferences("fistApp", "", BuscarMensagem.this);
        if (fistApp.equals("")) {
            String statusMotoboy = Util.getSharedPreferences("ativo", "N", BuscarMensagem.this);
            String status = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();

            SimpleDateFormat simpleDate = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");

            String formatoData = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(formatoData);
            Date date = new Date();

            Logs logs = new Logs();
            logs.setIdServico("");
            logs.setIdMotoboy(idMotoboy);
            logs.setLog("Limpou dados do app.");
            logs.setData(sdf.format(date));
            logs.setAtivo(statusMotoboy);
            logs.setStatus(status);
            logs.setMenu("primeiroAcesso");

            new LogDB(BuscarMensagem.this).save(logs);

            Util.setSharedPreferences("fistApp", "N", BuscarMensagem.this);
        }
    }

}
