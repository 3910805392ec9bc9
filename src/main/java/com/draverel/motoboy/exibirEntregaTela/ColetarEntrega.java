/*
 * Shows the courier's pending pickups in a WebView page loaded from app assets, and reacts to that
 * page's buttons through a JavaScript bridge. inicializarActivity builds one HTML block for each
 * service whose statusApp is null. The page-load callback and onCreate meet through a flag, so
 * carregarDadosTela injects that HTML only once both sides are ready. Bridge handlers read the
 * cached position into la and lo, try a provider reading again when latitude is 0.0, and ask
 * ControleConfiguracaoApp whether the position allows the action. They then open a themed dialog
 * or another activity. Dialog colours come from the saved corTexto and corFundo preferences.
 */
package com.draverel.motoboy.exibirEntregaTela;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draverel.buscarEntrega.ServicoEnderecoXml;
import com.draverel.buscarEntrega.ServicoXml;
import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.configuracao.ComQuemEstaColetando;
import com.draverel.configuracao.NomeBotao;
import com.draverel.controller.ControleConfiguracaoApp;
import com.draverel.controller.ControleEnderecoEntrega;
import com.draverel.controller.ControleEnviarCancelamento;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.DeletarGenerico;
import com.draverel.dao.ServicoEnderecoProtocoloDB;
import com.draverel.maps.Gps;
import com.draverel.maps.Mapa;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.GoogleLocation;
import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.LocationGPS;
import com.draverel.megaboys.LocationGoogleGPS;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.SharedPreferences;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.ActivityDocFiscais;
import com.draverel.motoboy.ActivityMotivoCheguei;
import com.draverel.motoboy.BuscarMensagem;
import com.draverel.motoboy.FotoProtocolo;
import com.draverel.motoboy.ListarEntregas;
import com.draverel.motoboy.QRCodeActivity;
import com.draverel.motoboy.R;
import com.draverel.motoboy.Url;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared by the lifecycle callbacks, the bridge object and the dialog listeners.
 * Bridge handlers write la, lo and contexto, and the dialog helpers store ids that their button
 * listeners read later.
 */
public class ColetarEntrega extends AppCompatActivity {

    /**
     * Receives the local page, the bridge object and the JavaScript sent through jsHandler,
     * execJavaScript and execWebUrl.
     */
    WebView webView;
    /**
     * Null until a bridge handler that copies mContext into it runs: protocoloFoto, assinatura,
     * coletarEntrega or chegouEndereco. recebeOkAssinaturaSalva, onReceivedError and the dialog
     * listeners read it without assigning it.
     */
    Context contexto;

    Button btVoltar;

    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /**
     * HTML of every pending service, concatenated in query order. If the query returns no rows it
     * stays null, and the concatenation in carregarDadosTela then writes the text null into the
     * JavaScript call, because Java string concatenation renders null that way.
     */
    String dadosEntrega;
    /**
     * idServico and idEndereco are set by the confirmation dialog helpers just before a dialog is
     * shown. The Sim listener of mensagemSemExibirConfirmacao reads these fields, so opening
     * another helper before the user answers replaces the ids that listener will use.
     */
    String idServico;
    String idEndereco;

    private static final String TAG = "ce";
    private static final int ACTIVITY_QRCODE = 15;
    private static final String TAG_DEBUG = "WEBVIEW";

    private GoogleLocation googleLocation;                  //  Google Fused
    /**
     * Assigned only when Play services were available in onCreate. locationGPS is the alternative,
     * so at most one of the two trackers is created and started.
     */
    private LocationGoogleGPS locationGoogleGPS;            //  Google GPS
    /**
     * Handshake flag between inicializarActivity and metodoOuveSeCarregouPagina. The first side to
     * arrive sets it to S, and the second side sees S and calls carregarDadosTela. Both sides read
     * and change it while holding the activity's monitor.
     */
    String saberSePodeMostrarDadosTela = "";

    private LocationManager locationManager;
    private LocationGPS locationGPS;
    private boolean enabled;
    /**
     * Wraps webView to run page functions and load URLs. It is created in inicializarActivity, so
     * carregarDadosTela and the signature flows depend on that method having run first.
     */
    private JsHandler jsHandler;

    /**
     * Taken from the intent extra. When the address has no arrival time yet, carregarDadosTela
     * hands it to the page's chegouEndereco function. It stays empty when the activity starts
     * without extras.
     */
    private String idServicoEndereco = "";

    /**
     * Boxed coordinates of the last position taken by a bridge handler. They are null until a
     * handler runs, and String.valueOf then yields the text null for the extras and requests that
     * carry them.
     */
    Double lo;
    Double la;

    /**
     * Kept as a field rather than a local because the spinner adapter's overridden methods read it
     * after mensagemConfirmarCancelarServico returns. That method also reassigns it to black on
     * older platforms.
     */
    private String corTexto;

    /**
     * Portrait is fixed before the layout is set. Location tracking starts only when the
     * permission check passes, but inicializarActivity runs either way, so the page and its data
     * load even without location permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation locked, rotating the device does not recreate the activity, so the
        // page load and data handshake are not repeated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dados_entrega);

        // Without permission neither tracker is created. The null checks in onPause, onResume and
        // onDestroy then skip both, and handlers rely only on the static PegarLocalizacao and
        // PegarLocalizacaoProvedor values.
        if (Util.checkPermissionsLocation(this)) {

            Log.i("cf", " PermissionsLocation TRUE");
            createActionBar();

            Log.v("APP_MAPP2", " Activity ColetarEntrega ");

            // With Play services the Google-based tracker is used, otherwise the plain GPS one.
            // Only one field is assigned, which is why each lifecycle callback tests both for
            // null.
            if (Util.checkPlayServices(this))
            {
                Log.i("cf", " checkPlayServices TRUE");
                locationGoogleGPS = new LocationGoogleGPS(this);
                locationGoogleGPS.start();
            }
            else
            {
                Log.i("cf", " checkPlayServices FALSE ");
                locationGPS = new LocationGPS(this);
                locationGPS.start();
            }
        }  else  Log.i("cf"," PermissionsLocation FALSE ");


        inicializarActivity();

    }
    /**
     * Set in inicializarActivity when the opened address has no arrival time. carregarDadosTela
     * then asks the page to prompt for arrival.
     */
    private boolean confirmarChegouEndereco  = false;


    /**
     * Applies the saved colours to the action bar, tints the back arrow and replaces the title
     * with a custom view. The whole body sits in a try with an empty catch. A colour string that
     * Color.parseColor rejects, or an absent view, stops the styling midway without any message.
     */
    private void createActionBar(){
        try {
            // Defaults apply when the preferences were never saved. Both values must be strings
            // that Color.parseColor accepts.
            String corTextoSalva = Util.getSharedPreferences("corTexto","#4a4242", this);
            String corFundoSalva = Util.getSharedPreferences("corFundo", "#ffffff", this);
            ActionBar actionBar = getSupportActionBar();

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));
            // The tinted up indicator is set only from Lollipop on; older versions keep the
            // default arrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable up = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
                //if your team color is really light you might want to use .DARKEN here
                up.setColorFilter(Color.parseColor(corTextoSalva), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(up);
            }
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                //inflate your custom view
                View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_title, null);

                TextView textView = actionBarView.findViewById(R.id.actionbarTitle);

                textView.setTextColor(Color.parseColor(corTextoSalva));
                // Tapping the custom title behaves like the home arrow in onOptionsItemSelected:
                // it opens ListarEntregas and finishes this screen.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getBaseContext(), ListarEntregas.class));
                        finish();
                    }
                });

                actionBar.setCustomView(actionBarView);
            }
        } catch (Exception e)
        { }
    }

    /**
     * Reads the intent extras and handles the notification extras. It then configures the WebView
     * and bridge, starts loading the page and builds dadosEntrega from the local database. It ends
     * with its half of the load handshake. The page loads asynchronously, so the database work
     * here overlaps with it.
     */
    private void inicializarActivity() {
        Bundle extras = getIntent().getExtras();
        int contador = 0;
        if(extras != null) {
            // getString with a default keeps the field non-null when the extra is absent.
            this.idServicoEndereco = extras.getString("idServicoEndereco", "");
            String idEndereco =  extras.getString("idEndereco", "");
            if(idServicoEndereco != "") {
                ControllerEntrega controllerEntrega = new ControllerEntrega(this);
                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so idEndereco 12 becomes the clause idEndereco = '12'. The next lines read
                // element 0, so the query is expected to return at least one row.
                List<ServicoEnderecoXml> resultadoEndereco =   controllerEntrega.buscarEndereco(" idEndereco = "+ DatabaseUtils.sqlEscapeString(idEndereco));
                Log.i(TAG, "ColetarEntrega result == "+resultadoEndereco.get(0).getHoraChegou());
                // No arrival time means arrival at this address has not been confirmed yet, so the
                // page will be asked to prompt for it.
                if (resultadoEndereco.get(0).getHoraChegou() == null) this.confirmarChegouEndereco = true;
            }
        }
        Log.d(TAG, "ColetarEntrega coletar chegou ");
        // dados vindos da notificação
        Intent intent = getIntent();
        // mensagem_servico is present only when the screen is opened from a notification. In that
        // case the notification whose id is in notificarionId is cancelled, and the urgency extra
        // chooses which dialog to show.
        String dados = intent.getStringExtra("mensagem_servico");
        Log.d("li", " ColetarEntrega dados recebidos =  "+ dados);
        if (dados != null) {
            Log.d("li", "ColetarEntrega cancelar notificação ");
            NotificationFactory notificationFactory =
                    new NotificationFactory(getApplicationContext());

            // getInt returns 0 when the notificarionId key is absent, and that 0 is what gets
            // cancelled.
            notificationFactory.cancel(getIntent().getExtras().getInt("notificarionId"));
            Log.i("li", "ColetarEntrega cancelou id = " +getIntent().getExtras().getInt("notificarionId") );

            String urgente = intent.getStringExtra("mensagem_urgente");
            Log.d("li", "ColetarEntrega entrega urgente = " + urgente);
            Log.d("li", " ColetarEntrega entrega urgente =  " + urgente);
            // S shows a fixed urgent-delivery warning, and alerta shows the notification text as a
            // reminder. Any other value, including null, shows no dialog.
            if("S".equals(urgente)){
                this.mensagemExibirOk("Atenção!", "" + "\n\nEntrega urgente");
            } else if ("alerta".equals(urgente)) {
                this.mensagemExibirOk("Lembrete", dados);
            }
        }
        Log.d(TAG, "ColetarEntrega coletar chegou 3");
        webView = findViewById(R.id.webViewEntrega);
        // MyBrowser decides which link navigations this WebView follows. JavaScript must be
        // enabled for the page scripts and the bridge to work.
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface under the name chaveColetarEntrega. Only its methods
        // annotated with JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");
        // Forwards the page's console output to logcat, with line number and source, so page
        // script errors can be read there.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.v("we2", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }
        });

        // Created after the WebView is configured and before any data is injected, because
        // carregarDadosTela sends its calls through it.
        jsHandler = new JsHandler(this, webView);

        // loadUrl returns immediately and the page becomes ready later. That is why data injection
        // waits for the handshake below instead of running here.
        webView.loadUrl("file:///android_asset/www/cadastrar.html");
        Log.d(TAG,"ColetarEntrega coletar chegou 4");
        //  configurando os dados
        //  armazenar varios pacotes de entregas
        //banco
        ControllerEntrega controllerEntrega = new ControllerEntrega(this);
        // Rows whose statusApp is null are services not yet being executed. Each one becomes an
        // HTML block built by CriaLayout in coletar mode.
        List<ServicoXml> resultado = controllerEntrega.buscarDadosEntrega("statusApp is null");// entrega ainda não está sendo executado
        for(ServicoXml servico : resultado) {
            Log.i(TAG, "ColetarEntrega buscou dados da entrega id = "+servico.getId());
            CriaLayout criaLayout = new CriaLayout(this);
            String htmlServico = criaLayout.exibeEntregaTela(servico, "coletar");
            Log.d(TAG,"ColetarEntrega aux = "+htmlServico);
            Log.v("layout" ,"ColetarEntrega aux = "+htmlServico);
            // contador separates the first block from later ones. With two services A and B,
            // dadosEntrega is first htmlA and then htmlA followed by htmlB.
            if(contador >0){
                dadosEntrega = dadosEntrega + htmlServico;
                Log.d(TAG,"ColetarEntrega tem mais entrega acrescentando ");

            }else  {
                dadosEntrega = htmlServico;
                Log.d(TAG,"ColetarEntrega tem somente uma "+ dadosEntrega);
            }
            contador++;
        }
        Log.d(TAG, "ColetarEntrega dadosEntrega = "+ dadosEntrega);

        Log.i(TAG, "ColetarEntrega saber se pode exibir na tela oncreate = "+saberSePodeMostrarDadosTela );
        // Locks the same monitor as metodoOuveSeCarregouPagina, since this is the activity here.
        // If the page reports first, it sets the flag to S and this branch calls
        // carregarDadosTela. If this code runs first, it sets S and the page's later call injects
        // the data. Either way, injection happens once, after both the page and dadosEntrega
        // exist.
        synchronized (this) {
            if ("S".equals(saberSePodeMostrarDadosTela)) {
                Log.i(TAG, "ColetarEntrega carregou pelo onCreate ");
                carregarDadosTela();
            }else{
                Log.i(TAG, "ColetarEntrega aguardar o ouvinte ");
                saberSePodeMostrarDadosTela = "S";
            }
        }

    }
    /**
     * Stops whichever tracker was started; the null checks cover the one that was never created.
     */
    @Override
    protected void onDestroy () {
        super.onDestroy();

        if (locationGoogleGPS != null) locationGoogleGPS.stop();
        if (locationGPS != null) locationGPS.stop();
    }
    @Override
    protected void onPause () {
        // Stopping here and restarting in onResume keeps the tracker running only while this
        // screen is in the foreground.
        super.onPause();

        if (locationGoogleGPS != null) locationGoogleGPS.stop();
        if (locationGPS != null) locationGPS.stop();
    }

    @Override
    protected void onResume () {
        super.onResume();

        // start runs on every resume, including right after onCreate already started the tracker.
        if (locationGoogleGPS != null)
            locationGoogleGPS.start();
        if (locationGPS != null)
            locationGPS.start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "MenuItem ==  "+ item.getItemId());
        // The home arrow opens the delivery list and finishes this screen. super is still called
        // afterwards, and its return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            // action home button is pressed
            startActivity(new Intent(getBaseContext(), ListarEntregas.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to the UI thread because WebView calls must run there, and bridge handlers are invoked
     * off it. From KitKat on, the script is evaluated and its result discarded; earlier versions
     * load it as a URL. Callers therefore pass a string that starts with javascript: so it works
     * on both paths.
     */
    public void execJavaScript(final String javaScript){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    /** Evaluate JavaScript */
                    webView.evaluateJavascript(javaScript, null);
                }
                else {
                    webView.loadUrl(javaScript);
                }
            }
        });

    }

    /**
     * Loads any URL on the UI thread. shouldOverrideUrlLoading is not consulted for URLs the app
     * loads itself, so MyBrowser's rule does not filter these.
     */
    public void execWebUrl(final String url){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

    }

    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado ColetarEntrega ");
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Host " + Uri.parse(url).getHost() + " D " + new Url().getHost());
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Scheme " + Uri.parse(url).getScheme());
            String host = Uri.parse(url).getHost();
            if (host != null && (host.equals(new Url().getHost()) || host.endsWith("." + new Url().getHost()))
                    && ("https".equalsIgnoreCase(Uri.parse(url).getScheme()))) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Any other page stays out of this WebView, which exposes the JavaScript bridge.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG_DEBUG, "Metodo onPageFinished - MyBrowser inicializado");
        }

        /**
         * Clears the page and shows a message for connection, host lookup and timeout errors, or a
         * generic one otherwise. In every case it then opens BuscarMensagem. This screen is not
         * finished and stays behind it.
         */
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "Metodo onReceivedError - MyBrowser inicializado : errorCode"+errorCode);
            // about:blank replaces the browser's own error page before the message appears.
            view.loadUrl("about:blank");
            switch(errorCode) {
                case ERROR_CONNECT:   // failed to connect to the server
                    Log.i(TAG, "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor) : errorCode"+errorCode);
                    toast("Falhou ao conectar com o servidor.)");
                    startActivity(new Intent( contexto.getApplicationContext(), BuscarMensagem.class));
                    break;
                case ERROR_HOST_LOOKUP:  // server or proxy hostname lookup failed
                    Log.i(TAG, "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou) : errorCode"+errorCode);
                    toast("Servidor ou o nome do proxy de pesquisa falhou.");
                    startActivity(new Intent( contexto.getApplicationContext(), BuscarMensagem.class));
                    break;
                case ERROR_TIMEOUT:     // connection timed out
                    Log.i(TAG, "Metodo onReceivedError - MyBrowser (Conexão expirou) : errorCode"+errorCode);
                    toast("Conexão expirou. ");
                    startActivity(new Intent( contexto.getApplicationContext(), BuscarMensagem.class));
                    break;
                default:              // generic error
                    toast("Desculpe ocorreu algum erro");
                    startActivity(new Intent( contexto.getApplicationContext(), BuscarMensagem.class));
                    break;
            }
        }
    }

    /**
     * Bridge object whose annotated methods the page calls. The action handlers receive the
     * service id and the address id joined by an underscore in a single string.
     */
    public class WebAppInterface {
        Context mContext;

        /**  Instaciar o objeto       */

        WebAppInterface(Context c) {
            // mContext is the activity itself. Several handlers copy it into contexto before using
            // it.
            mContext = c;
        }

        /**
         * Called after a signature is saved. It records the pickup with the note Assinado tela and
         * the la/lo last stored by a handler. On success it shows the configured success text and
         * returns to the list; when the controller reports failure it shows an error dialog
         * instead.
         */
        @JavascriptInterface
        public void recebeOkAssinaturaSalva(String imagemSalva, String idServico, String idEndereco ){
            // Trimming removes any surrounding whitespace the page sent before the ids are stored
            // and shown.
            idServico = idServico.trim();
            idEndereco = idEndereco.trim();
            Log.i(TAG, "imagem salva com sucesso = "+ imagemSalva + " idS = "+idServico + " idE "+idEndereco);

            ControllerEntrega control = new ControllerEntrega(contexto);
            String la = String.valueOf(ColetarEntrega.this.la);
            String lo = String.valueOf(ColetarEntrega.this.lo);
            String obs = "Assinado tela";
            try {
                // URL encoding turns the space into a plus, so the stored note is Assinado+tela.
                // UTF-8 is a standard charset, so the catch only logs.
                obs = URLEncoder.encode(obs, "utf-8");

            } catch (UnsupportedEncodingException e) {
                Log.i(TAG, "erro = " + e);
            }
            Log.i(TAG, "obs = " + obs + " lo = " + lo + " la " + la );

            boolean resposta = false;
            //passar insforações botaoChegueiEndereco
            if("S".equals( new BotaoChegueiEndereco(contexto).getBotaoChegueiEndereco())){
                resposta = control.coletarEntregaExibirBotaoCheguei(idServico, idEndereco, obs, la, lo);
            } else {
                resposta = control.coletarEntrega(idServico, idEndereco, obs, la, lo);
            }
            if (resposta) {
                String rotuloSucessoColeta="";
                String txtSucessoColeta =Util.getSharedPreferences("txtSucessoColeta","", getApplicationContext());
                // Success text precedence: a non-empty per-category txtsc value wins, then the
                // txtSucessoColeta preference, then a default sentence. For example, with txtsc
                // empty and the preference set to Coleta ok, service 42 gets the toast Serviço :
                // 42 Coleta ok.
                rotuloSucessoColeta = Util.configAppProfissionalPorCategoria(contexto, "", "txtsc", idServico);
                Log.d("CONFIG_APP", "3 rotuloSucessoColeta ::: "+rotuloSucessoColeta+" | txtSucessoColeta :: "+txtSucessoColeta);
                if(!"".equals(rotuloSucessoColeta)) txtSucessoColeta = rotuloSucessoColeta;
                if(!"".equals(txtSucessoColeta)){
                    toast("Serviço : "+ idServico + " " + txtSucessoColeta);
                }else{
                    toast("Entrega " + idServico + " coletada com sucesso!");
                }

                Intent objetivoEntregas = new Intent(getBaseContext(), ListarEntregas.class);
                startActivity(objetivoEntregas);
                finish();
            } else {
                mensagemExibirOk("Erro", "Desculpe houve algum erro, favor repetir");
            }
        }

        /**
         * Protocol photo button. Once the GPS and location checks pass, it opens FotoProtocolo
         * with the ids, the note Protocolo, the coordinates and identificador C, and finishes this
         * screen. When the location test answers Not, the camera opens only through the warning
         * dialog's OK button.
         */
        @JavascriptInterface
        public void protocoloFoto(String ids)
        {
            Log.i(TAG, "apertou botão protocolo = " + ids);
            Log.i("tipoServicoo", "Apertou o btn Foto protocolo (coletar)");
            String[] resultado;
            final String delimitador = "_";
            // Splits on the underscore: 123_45 gives idServico 123 and idEndereco 45. Input
            // without an underscore has no element 1, so reading it throws.
            resultado = ids.split(delimitador);
            Log.i(TAG, "idServico = " + resultado[0]);
            Log.i(TAG, "idEndereco = " + resultado[1]);

            String idServico = resultado[0];
            String idEndereco = resultado[1];
            contexto = mContext;
            ControleEnderecoEntrega controleEnderecoEntrega = new ControleEnderecoEntrega(contexto);
            controleEnderecoEntrega.buscarEnderecoPeloId(resultado[1], resultado[0]);

            Gps gps = new Gps (contexto);
            // With GPS off, the only effect is the toast asking to turn it on.
            if ( gps.gpsStatus() ) {

                // The static reading is tried first, and latitude 0.0 is treated as no position,
                // so the provider reading is tried once. If that is also 0.0, the user is asked to
                // wait and localizacaoValida becomes N. That skips the location test and leaves
                // podeExibir at N.
                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                String podeExibir = "N";
                String localizacaoValida;
// la =0.0 e lo =0.0, tenta pegar novamente, pois não são esses valores que queremos
                if(la == 0.0) {
                    PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                    pegarLocalizacaoProvedor.pegarLaLoProvedor();

                    la = PegarLocalizacaoProvedor.LA;
                    lo = PegarLocalizacaoProvedor.LO;

                    //verifica se ainda é a posição
                    if(la == 0.0){
                        // não pode ir, pois n tem um la e lo correto
                       toast("Favor aguardar o gps atualizar");
                        localizacaoValida ="N";
                    } else{
                        localizacaoValida = "S";
                    }

                } else{
                    localizacaoValida = "S";
                }
//testar chamada no metodo
                if(localizacaoValida == "S"){
                    ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(contexto);

                    String[] resultadoTeste = {"","",""};
                    String tipoServico = "finalizar";
                    // The test returns a three-element array: element 0 is the message and element
                    // 2 the verdict. N blocks the action and shows the message with a map option.
                    // Not allows the action but routes it through a warning dialog. Any other
                    // value lets it proceed directly.
                    resultadoTeste = controleConfiguracaoApp.testarConfiguracaoComLocalizacaoUsuario(resultado[1], resultado[0], tipoServico);
                    Log.d("cf", "mensagem de retorno = " +resultadoTeste[0] +" ret2 "+ resultadoTeste[2] );
                    if("N".equals(resultadoTeste[2])){
                        // impedir não pode finalizar
                        Log.d("cf", "não pode proseguir, impedido");
                        mensagemExibirOk("Ops", resultadoTeste[0], idServico, idEndereco);
                    } else{
                        String podeExibirMsgConfirmacao = "N";
                        // Repeats the zero check with another provider reading. Only a non-zero
                        // latitude lets podeExibirMsgConfirmacao become S.
                        if(la == 0.0){
                            PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                            pegarLocalizacaoProvedor.pegarLaLoProvedor();

                            la = PegarLocalizacaoProvedor.LA;
                            lo = PegarLocalizacaoProvedor.LO;

                            //verifica se ainda é a posição
                            if(la == 0.0){
                                // não pode ir, pois n tem um la e lo correto
                                toast("Favor aguardar o gps atualizar");
                                Log.i("tipoServicoo", "Atualizar GPS..");
                                podeExibirMsgConfirmacao = "N";
                            } else{
                                Log.i("tipoServicoo", "Exibe msg Confirmação...");
                                podeExibirMsgConfirmacao = "S";

                            }

                        } else{
                            Log.i("tipoServicoo", "Exibe msg Confirmação....");
                            Log.d("cf", "Pode proseguir...");
                            podeExibirMsgConfirmacao = "S";
                        }
                        // With Not, podeExibir stays N, so the direct camera launch below is
                        // skipped and mensagemExibirOkCamProtocolo offers it instead.
                        if("Not".equals(resultadoTeste[2])){
                            // pode continuar, mas avisando que está fora do raio
                            Log.i("tipoServicoo", "Exibe msg ops...");
                            Log.d("cf", "pode mas notificar, porque está fora do raio permitido");
                            mensagemExibirOkCamProtocolo("Ops", resultadoTeste[0],resultado[0], resultado[1]);

                        }else {
                            podeExibir = podeExibirMsgConfirmacao;
                        }
                    }
                } else {
                    podeExibir = localizacaoValida;
                }

                Log.i("tipoServicoo", "VAI ENTRAR:: " + podeExibir);
                if ("S".equals(podeExibir)) {

                    // The camera permission is only checked, not requested. When it is not
                    // granted, the user gets a toast and nothing opens.
                    if (verificaPermissaoCamera()) {
                        toast("Abrindo a câmera...");
                        String la = String.valueOf(ColetarEntrega.this.la);
                        String lo = String.valueOf(ColetarEntrega.this.lo);

                        Intent intent = new Intent(ColetarEntrega.this, FotoProtocolo.class);
                        intent.putExtra("idServico", idServico);
                        intent.putExtra("idEndereco",  idEndereco);
                        intent.putExtra("obs", "Protocolo");
                        intent.putExtra("la",la);
                        intent.putExtra("lo",lo);
                        intent.putExtra("identificador","C");

                        // Finishing removes this screen, so leaving FotoProtocolo does not come
                        // back to it.
                        startActivity(intent);
                        // ir para tela de vizualar foto
                        finish();
                    } else {
                        toast("Sua câmera esta desativada, favor habilitá novamente.");
                    }

                }
            }else {
                toast("Precisa ligar o gps");
            }
        }

        /**   Botão  btConfirmarCancelar */
        @JavascriptInterface
        public void btnConfirmarCancelar(String idServico_idEndereco)
        {
            // The combined idServico_idEndereco text is passed on as it is. The cancel dialog uses
            // that whole string as the service id, both in the server request and in the local
            // delete.
            mensagemConfirmarCancelarServico(idServico_idEndereco);
        }

        /**
         * Signature button. With GPS on and the location test passed, it builds the signature URL
         * and loads it through jsHandler. With Not, the warning dialog's OK does the same.
         */
        @JavascriptInterface
        public void assinatura(String ids)
        {
            Log.i(TAG, "apertou botão assinatura = " + ids);
            String[] resultado;
            final String delimitador = "_"; //. e outros caracteres especiais devem ser escapados em uma aspa dupla

            // Same split as protocoloFoto: 7_3 gives service 7 and address 3.
            resultado = ids.split(delimitador);
            Log.i("tipoServicoo", "Apertou o btn assinatura (coletar)");
            Log.i(TAG, "idServico = " + resultado[0]);
            Log.i(TAG, "idEndereco = " + resultado[1]);
            String idServico = resultado[0];
            String idEndereco = resultado[1];

            contexto = mContext;
            ControleEnderecoEntrega controleEnderecoEntrega = new ControleEnderecoEntrega(contexto);
            controleEnderecoEntrega.buscarEnderecoPeloId(resultado[1], resultado[0]);
            Gps gps = new Gps (contexto);
            if ( gps.gpsStatus() ) {

                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                String podeExibir = "N";
                String localizacaoValida;

// la =0.0 e lo =0.0, tenta pegar novamente, pois não são esses valores que queremos
                if(la == 0.0) {
                    PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                    pegarLocalizacaoProvedor.pegarLaLoProvedor();

                    la = PegarLocalizacaoProvedor.LA;
                    lo = PegarLocalizacaoProvedor.LO;

                    //verifica se ainda é a posição
                    if(la == 0.0){
                        // não pode ir, pois n tem um la e lo correto
                        toast("Favor aguardar o gps atualizar");
                        localizacaoValida ="N";
                    } else{
                        localizacaoValida = "S";
                    }

                } else{
                    localizacaoValida = "S";
                }

                if ("S".equals(localizacaoValida) ){
                    ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(contexto);

                    String[] resultadoTeste = {"","",""};
                    String tipoServico = "finalizar";
                    resultadoTeste = controleConfiguracaoApp.testarConfiguracaoComLocalizacaoUsuario(resultado[1], resultado[0], tipoServico);
                    Log.d("cf", "mensagem de retorno =" + resultadoTeste.toString());
                    Log.d("cf", "mensagem de retorno = " +resultadoTeste[0] +" ret2 "+ resultadoTeste[2] );
                    if("N".equals(resultadoTeste[2])){
                        // impedir não pode finalizar
                        Log.d("cf", "não pode proseguir, impedido");
                        mensagemExibirOk("Ops", resultadoTeste[0], idServico, idEndereco);
                    } else {
                        String podeExibirMsgConfirmacao = "N";
                        if(la == 0.0){
                            PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                            pegarLocalizacaoProvedor.pegarLaLoProvedor();

                            la = PegarLocalizacaoProvedor.LA;
                            lo = PegarLocalizacaoProvedor.LO;

                            //verifica se ainda é a posição
                            if(la == 0.0){
                                // não pode ir, pois n tem um la e lo correto
                                toast("Favor aguardar o gps atualizar");
                                Log.i("tipoServicoo", "Atualizar GPS..");
                                podeExibirMsgConfirmacao = "N";
                            } else{
                                Log.i("tipoServicoo", "Exibe msg Confirmação...");

                                podeExibirMsgConfirmacao = "S";

                            }

                        } else{
                            Log.i("tipoServicoo", "Exibe msg Confirmação....");
                            Log.d("cf", "Pode proseguir...");
                            podeExibirMsgConfirmacao = "S";
                        }
                        if("Not".equals(resultadoTeste[2])){
                            // pode continuar, mas avisando que está fora do raio
                            Log.i("tipoServicoo", "Exibe msg ops...");
                            Log.d("cf", "pode mas notificar, porque está fora do raio permitido");
                            mensagemExibirOkCamAssinatura("Ops", resultadoTeste[0], resultado[0], resultado[1]);

                        }else{
                            podeExibir = podeExibirMsgConfirmacao;
                        }
                    }
                } else {
                    podeExibir = localizacaoValida;
                }

                if ("S".equals(podeExibir) ){
                    // Two long toasts are queued, so the second shows after the first disappears.
                    toast("Aguarde...");
                    toast("Abrindo editor...");

                    Url url = new Url();
                    String servidor = url.getAssinatura();

                    Util util = new Util();
                    String tokenprecionados = util.token(contexto);
                    Log.i("ee", "PASSOUUU AQUI 2");
                    Log.i("ee", "url assinatura= "+ servidor);

                    // With base URL B and ids 7_3 the result is B?idServico=7&idEndereco=3
                    // followed directly by the token text. Any separator before the token
                    // therefore has to come from util.token.
                    servidor = servidor + "?idServico=" +  resultado[0]+"&idEndereco=" + resultado[1] + tokenprecionados;

                    Log.i("ee", "url assinatura= "+ servidor);
                    jsHandler.javaUrlCall(servidor);
                }
            } else {
                toast("Precisa ligar o gps");
            }

        }

        /**
         * QR code button. It applies the same location gating, then opens QRCodeActivity with
         * integer ids, the note QR Code, the coordinates and identificador C, and finishes this
         * screen. The ids are parsed before any check, so a non-numeric part throws
         * NumberFormatException before GPS is even tested.
         */
        @JavascriptInterface
        public void fotoQRCode(String ids){
            Log.i("qr", "apertou botão fotoQRCode = " + ids);
            Log.i("tipoServicoo", "Apertou o btn cod. qrcode (coletar)");
            String[] resultado;
            final String delimitador = "_"; //. e outros caracteres especiais devem ser escapados em uma aspa dupla
            resultado = ids.split(delimitador);
            Log.i("qr", "idServico = " + resultado[0]);
            Log.i("qr", "idEndereco = " + resultado[1]);
            int idServico= Integer.parseInt(resultado[0]);
            int idEndereco = Integer.parseInt(resultado[1]);
            String idServicoTexto = resultado[0];
            String idEnderecoTexto = resultado[1];
            new ControleEnderecoEntrega(getApplicationContext()).buscarEnderecoPeloId(resultado[1], resultado[0]);
            Gps gps = new Gps (getApplicationContext());
            if ( gps.gpsStatus() ) {

                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                String podeExibir = "N";
                String localizacaoValida;

// la =0.0 e lo =0.0, tenta pegar novamente, pois não são esses valores que queremos
                if(la == 0.0) {
                    PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(getApplicationContext());
                    pegarLocalizacaoProvedor.pegarLaLoProvedor();

                    la = PegarLocalizacaoProvedor.LA;
                    lo = PegarLocalizacaoProvedor.LO;

                    //verifica se ainda é a posição
                    if(la == 0.0){
                        // não pode ir, pois n tem um la e lo correto
                        toast("Favor aguardar o gps atualizar");
                        localizacaoValida ="N";
                    } else{
                        localizacaoValida = "S";
                    }

                } else{
                    localizacaoValida = "S";
                }
//testar chamada no metodo
                if(localizacaoValida == "S"){
                    ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(getApplicationContext());

                    String[] resultadoTeste = {"","",""};
                    String tipoServico = "finalizar";
                    resultadoTeste = controleConfiguracaoApp.testarConfiguracaoComLocalizacaoUsuario(resultado[1], resultado[0], tipoServico);
                    Log.d("cf", "mensagem de retorno =" + resultadoTeste.toString());
                    Log.d("qr", "mensagem de retorno = " +resultadoTeste[0] +" ret2 "+ resultadoTeste[2] );
                    if("N".equals(resultadoTeste[2])){
                        // impedir não pode finalizar
                        Log.d("qr", "não pode proseguir, impedido");
                        mensagemExibirOk("Ops", resultadoTeste[0], idServicoTexto, idEnderecoTexto);
                    } else {
                        Log.d("qr", "Pode proseguir...");
                        String podeExibirMsgConfirmacao = "N";
                        if(la == 0.0){
                            PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                            pegarLocalizacaoProvedor.pegarLaLoProvedor();

                            la = PegarLocalizacaoProvedor.LA;
                            lo = PegarLocalizacaoProvedor.LO;

                            //verifica se ainda é a posição
                            if(la == 0.0){
                                // não pode ir, pois n tem um la e lo correto
                                toast("Favor aguardar o gps atualizar");
                                Log.i("tipoServicoo", "Atualizar GPS..");
                                podeExibirMsgConfirmacao = "N";
                            } else{
                                Log.i("tipoServicoo", "Exibe msg Confirmação...");

                                podeExibirMsgConfirmacao = "S";

                            }

                        } else{
                            Log.i("tipoServicoo", "Exibe msg Confirmação....");
                            Log.d("cf", "Pode proseguir...");
                            podeExibirMsgConfirmacao = "S";
                        }
                        // With Not, the scan goes through mensagemExibirOkCodBarras, whose OK
                        // button parses the ids from text again.
                        if("Not".equals(resultadoTeste[2])){
                            // pode continuar, mas avisando que está fora do raio
                            Log.i("tipoServicoo", "Exibe msg ops...");
                            Log.d("cf", "pode mas notificar, porque está fora do raio permitido");
                            mensagemExibirOkCodBarras("Ops", resultadoTeste[0], resultado[0], resultado[1]);

                        }else{
                            podeExibir = podeExibirMsgConfirmacao;
                        }
                    }
                } else {
                    podeExibir = localizacaoValida;
                }
                Log.d("qr","podeExibirQRCode "+podeExibir);
                if ("S".equals(podeExibir) ){
//manda o id servico e id endereço, e manda como a informaçao de retorno a obs

                    toast("Abrindo a leitor QR Code...");
                    String la = String.valueOf(ColetarEntrega.this.la);
                    String lo = String.valueOf(ColetarEntrega.this.lo);
                    Intent qrCode = new Intent(getApplicationContext(), QRCodeActivity.class);

                    Bundle bundle = new Bundle();
                    // QRCodeActivity receives the ids as ints, while FotoProtocolo receives them
                    // as strings.
                    bundle.putInt("idEndereco", idEndereco);
                    bundle.putInt("idServico", idServico);
                    bundle.putString("obs", "QR Code");
                    bundle.putString("la", la);
                    bundle.putString("lo", lo);
                    bundle.putString("identificador","C");
                    qrCode.putExtras(bundle);

                    startActivity(qrCode);
                    finish();

                }
            } else {
                toast("Precisa ligar o gps");
            }
        }
        /**
         * Finish-pickup button. If the service's category has pickup reasons configured and
         * validaSeServicoNormalOURotas reports S, it opens ActivityMotivoCheguei with the reasons
         * and ids. Otherwise it runs the GPS and location checks and shows the name-entry
         * confirmation from mensagemSemExibirConfirmacao.
         */
        @JavascriptInterface
        public void coletarEntrega(String ids) {
            Log.i("tipoServicoo", "Apertou o btn finalizar endereco (coleta)");
            Log.i("ce", "apertou botão coletar = " + ids);
            String[] resultado;
            final String delimitador = "_"; //. e outros caracteres especiais devem ser escapados em uma aspa dupla
            resultado = ids.split(delimitador);
            Log.i("ce", "idServico = " + resultado[0]);
            Log.i("ce", "idEndereco = " + resultado[1]);
            String idServico = resultado[0];
            String idEndereco = resultado[1];
            contexto = mContext;
            /**
             * Motivo rota
             * */
            Boolean coletarEntrega = true;
            //BUSCAR CONFIG PRIMEIRO
            Util util = new Util();
            // motivos holds a JSON list for the service's category. An empty string and [] both
            // mean no reasons, and an empty parsed list also keeps the normal flow.
            String jsonMotivos = util.configAppProfissionalPorCategoria(contexto, "", "motivos", idServico);
            Log.d("CONFIG_APP", " jsonMotivos "+ jsonMotivos);

            if(!"".equals(jsonMotivos) && !"[]".equals(jsonMotivos)){
                ArrayList motivos = util.motivos(jsonMotivos);
                Log.d("CONFIG_APP", "MOTIVOS RETORNO :: "+ motivos);
                if(!motivos.isEmpty()){
                    // se não for cancelar e finalizar então é rotas
                    if("S".equals(util.validaSeServicoNormalOURotas(idServico, contexto))){
                        coletarEntrega = false;
                    }
                }
            }
            Log.d("CONFIG_APP", " validador "+ coletarEntrega);
            ControleEnderecoEntrega controleEnderecoEntrega = new ControleEnderecoEntrega(contexto);
            String ruaNumero = controleEnderecoEntrega.buscarEnderecoPeloId(resultado[1], resultado[0]);
            // The dialog title comes from the NomeBotao setting and is replaced by the
            // per-category btnfs label when that label is non-empty.
            String tituloCaixaDialogo = new NomeBotao(contexto).getBotaoColetar();
            String rotuloBotao = "";
            rotuloBotao = Util.configAppProfissionalPorCategoria(contexto, "", "btnfs", idServico);
            if(!"".equals(rotuloBotao)) tituloCaixaDialogo = rotuloBotao;

            if((coletarEntrega)) {
                Gps gps = new Gps(contexto);

                if (gps.gpsStatus()) {

                    la = PegarLocalizacao.LA;
                    lo = PegarLocalizacao.LO;

                    String podeExibir = "N";
// la =0.0 e lo =0.0, tenta pegar novamente, pois não são esses valores que queremos
                    if(la == 0.0) {
                        PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                        pegarLocalizacaoProvedor.pegarLaLoProvedor();

                        la = PegarLocalizacaoProvedor.LA;
                        lo = PegarLocalizacaoProvedor.LO;

                        //verifica se ainda é a posição
                        if(la == 0.0){
                            // não pode ir, pois n tem um la e lo correto
                            toast("Favor aguardar o gps atualizar");
                            podeExibir ="N";
                        } else{
                            podeExibir = "S";

                        }

                    } else{
                        podeExibir = "S";
                    }

//testar chamada no metodo
                    if(podeExibir == "S"){
                        ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(contexto);

                        String[] resultadoTeste = {"","",""};
                        String tipoServico = "finalizar";
                        resultadoTeste = controleConfiguracaoApp.testarConfiguracaoComLocalizacaoUsuario(resultado[1], resultado[0], tipoServico);
                        Log.d("cf", "mensagem de retorno =" + resultadoTeste.toString());
                        Log.d("cf", "mensagem de retorno = " +resultadoTeste[0] +" ret2 "+ resultadoTeste[2] );
                        if("N".equals(resultadoTeste[2])){
                            // impedir não pode finalizar
                            Log.d("cf", "não pode proseguir, impedido");
                            mensagemExibirOk("Ops", resultadoTeste[0], idServico, idEndereco);
                        } else {
                            // The confirmation dialog opens as soon as a non-zero latitude is
                            // available, before the Not check below.
                            if(la == 0.0){
                                PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                                pegarLocalizacaoProvedor.pegarLaLoProvedor();

                                la = PegarLocalizacaoProvedor.LA;
                                lo = PegarLocalizacaoProvedor.LO;

                                //verifica se ainda é a posição
                                if(la == 0.0){
                                    // não pode ir, pois n tem um la e lo correto
                                    toast("Favor aguardar o gps atualizar");
                                } else{
                                    //se for diferente e pegou o provedor
                                    mensagemSemExibirConfirmacao(tituloCaixaDialogo, ruaNumero + "\n Confirma?", resultado[0], resultado[1]);
                                }

                            } else{
                                Log.d("cf", "Pode proseguir...");
                                mensagemSemExibirConfirmacao(tituloCaixaDialogo, ruaNumero + "\n Confirma?", resultado[0], resultado[1]);
                            }
                            // With Not, both dialogs are shown: the confirmation first and the
                            // warning with a map option after it. The warning sits on top and the
                            // confirmation stays available underneath.
                            if("Not".equals(resultadoTeste[2])){
                                // pode continuar, mas avisando que está fora do raio
                                Log.d("cf", "pode mas notificar, porque está fora do raio permitido");
                                mensagemExibirOk("Ops", resultadoTeste[0], resultado[0], resultado[1]);

                            }
                        }
                    }
                } else {
                    toast("Precisa ligar o gps");
                }
            } else{
                // The reasons screen also gets the original ids string, and fromActivity marks
                // this screen as the caller.
                Intent taskActivity = new Intent(ColetarEntrega.this, ActivityMotivoCheguei.class);
                taskActivity.putExtra("idServico", idServico);
                taskActivity.putExtra("tituloCaixaDialogo",  tituloCaixaDialogo);
                taskActivity.putExtra("endLabel", ruaNumero);
                taskActivity.putExtra("motivos",jsonMotivos);
                taskActivity.putExtra("fromActivity","ColetarEntrega");
                taskActivity.putExtra("idServico_idEndereco",ids);
                startActivity(taskActivity);
            }


        }

        /**
         * Arrival button. With GPS on, it runs the location test with type cheguei before any
         * zero-latitude retry, then asks for arrival confirmation. N blocks with the message and a
         * map option. Not shows the confirmation and also the warning. If latitude is 0.0 and the
         * provider retry also gives 0.0, only the wait toast appears.
         */
        @JavascriptInterface
        public void chegouEndereco(String ids) {
            Log.i("ce", "apertou botão chegou = " + ids);
            String[] resultado;
            final String delimitador = "_"; //. e outros caracteres especiais devem ser escapados em uma aspa dupla
            resultado = ids.split(delimitador);
            Log.i("ce", "idServico = " + resultado[0]);
            Log.i("ce", "idEndereco = " + resultado[1]);

            contexto = mContext;
            ControleEnderecoEntrega controleEnderecoEntrega = new ControleEnderecoEntrega(contexto);
            // ruaNumero is the address text shown in the confirmation dialog.
            String ruaNumero = controleEnderecoEntrega.buscarEnderecoPeloId(resultado[1], resultado[0]);
            Log.i("ce", "ruaNumero = " + ruaNumero);

            Gps gps = new Gps(contexto);

            if (gps.gpsStatus()) {

                la = PegarLocalizacao.LA;
                lo = PegarLocalizacao.LO;
                Log.i("cf", "coletarEntrega =  " + la + " lo " + lo);
                Log.i("msg", "la e lo  " + la + " lo " + lo);
                ControleConfiguracaoApp controleConfiguracaoApp = new ControleConfiguracaoApp(contexto);
                String tipoServico = "cheguei";
                String[] resultadoTeste = {"", "", ""};
                Log.d("cf", " parametros  testarConfiguracaoComLocalizacaoUsuario() resultado[1]  " + resultado[1] + "  resultado[0]  " + resultado[0]);
                String idServico = resultado[0];// tabela endereco
                String idEndereco = resultado[1];// tabela endereco
                Log.i("tipoServicoo", " Vai validar Cheguei Coleta");
                resultadoTeste = controleConfiguracaoApp.testarConfiguracaoComLocalizacaoUsuario(resultado[1], resultado[0], tipoServico);
                Log.d("cf", "mensagem de retorno =" + resultadoTeste.toString());
                Log.d("cf", "mensagem de retorno = " + resultadoTeste[0] + " ret2 " + resultadoTeste[2]);
                if ("N".equals(resultadoTeste[2])) {
                    // impedir não pode finalizar
                    Log.d("cf", "não pode proseguir, impedido");

                    mensagemExibirOk("Ops", resultadoTeste[0], idServico, idEndereco);
                } else {
                    Log.d("cf", "Pode proseguir...");
                    if (la == 0.0) {
                        PegarLocalizacaoProvedor pegarLocalizacaoProvedor = new PegarLocalizacaoProvedor(contexto);
                        pegarLocalizacaoProvedor.pegarLaLoProvedor();

                        la = PegarLocalizacaoProvedor.LA;
                        lo = PegarLocalizacaoProvedor.LO;

                        //verifica se ainda é a posição
                        if (la == 0.0) {
                            // não pode ir, pois n tem um la e lo correto
                            toast("Favor aguardar o gps atualizar");
                        } else {
                            //se for diferente e pegou o provedor
                            mensagemSemExibirConfirmacaoChegouEndereco("Confirma", ruaNumero + " ", resultado[0], resultado[1]);
                        }

                    } else {
                        // A position available from the start gives the title Confirma que chegou;
                        // a position found only by the retry gives Confirma.
                        mensagemSemExibirConfirmacaoChegouEndereco("Confirma que chegou", ruaNumero + " ", resultado[0], resultado[1]);
                    }
                    if ("Not".equals(resultadoTeste[2])) {
                        // pode continuar, mas avisando que está fora do raio
                        Log.d("cf", "pode mas notificar, porque está fora do raio permitido");
                        mensagemExibirOk("Ops", resultadoTeste[0], idServico, idEndereco);

                    }

                }
            } else {
                toast("Precisa ligar o gps");
            }


        }

        /**
         * ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
         * string is parsed as given, so the page has to send a full tel: URI.
         */
        @JavascriptInterface
        public void abrirTel(String tel)
        {
            Log.i("ce", "apertou o botão abrir telefone numero = "+tel);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
            startActivity(intent);
        }

        /**
         * Builds a geo URI with 0,0 and the address as query, for example geo:0,0?q=Rua%20A%2010,
         * and lets the user pick the map app through a chooser with an empty title. The address is
         * appended as received, so it has to arrive already encoded.
         */
        @JavascriptInterface
        public void abrirMaps(String endereco)
        {

            Log.i("mp", "apertou o botão acao = "+endereco + " ponto ");
            String url = "geo:0,0?q=" + endereco;
            Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(intent, ""));
        }
        /**
         * Page-side half of the handshake in inicializarActivity. It locks the same activity
         * monitor, so only one of the two sides can see S and call carregarDadosTela.
         */
        @JavascriptInterface
        public void metodoOuveSeCarregouPagina(String ids){
            Log.i("ce", "saber se pode exibir na tela ouvinte = "+saberSePodeMostrarDadosTela );
            synchronized (ColetarEntrega.this) {
                if ("S".equals(saberSePodeMostrarDadosTela)) {
                    Log.i("ce", "carregou pelo ouvinte ");
                    carregarDadosTela();
                }else{
                    Log.i("ce", "aguardar o onCreate ");
                    saberSePodeMostrarDadosTela = "S";
                }
            }
        }

        /**
         * Parses the form JSON. If param_nome is absent or the text is not JSON, the exception is
         * logged and nothing else happens. On success it sends the whole text back to the page's
         * metodoWebView inside single quotes and toasts the name.
         */
        @JavascriptInterface
        public void metodoActivity(String dadosFormulario){
            Log.i(TAG, "dados do formulario "+dadosFormulario);
            try {
                JSONObject jObject = new JSONObject(dadosFormulario);
                String param_nome = jObject.getString("param_nome");
                // The form text goes back unchanged; the toast shows only the param_nome value.
                jsHandler.javaFnCall("javascript:metodoWebView('"+dadosFormulario+"');");
                toast("nome recebido = "+param_nome);
            } catch (Exception e) {
             Log.e("ce", "erro "+ e.getMessage());
            }
        }
        /**
         * Opens ActivityDocFiscais for the given service id and marks this screen as the caller.
         * No location check applies here.
         */
        @JavascriptInterface
        public void metodoActivityDocFiscais(String idServico){
            Intent docFiscais = new Intent(ColetarEntrega.this, ActivityDocFiscais.class);

            docFiscais.putExtra("idServico", idServico);
            docFiscais.putExtra("fromActivity","ColetarEntrega");
            startActivity(docFiscais);
        }
    }

    /* fim do ouvinte */



    public static void setCursorColor(View view, String color) {
        // Colours the text cursor by reflecting into TextView internals. It reads the cursor
        // resource id from mCursorDrawableRes, loads and tints that drawable, and stores it in
        // both slots of the editor's mCursorDrawable array. Any absent field or refused access is
        // swallowed, leaving the default cursor.
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(view);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(view);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableResId);
            drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tints the EditText background line with SRC_ATOP. On API levels above JELLY_BEAN it also
     * applies the cursor colour; older versions only get the deprecated setBackgroundDrawable.
     */
    private void alteraLinhaEditText(View editText, String corTexto) {
        Drawable drawable = editText.getBackground(); // get current EditText drawable
        drawable.setColorFilter(Color.parseColor(corTexto), PorterDuff.Mode.SRC_ATOP); // change the drawable color
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(drawable); // set the new drawable to EditText
            setCursorColor(editText, corTexto);
        }else {
            editText.setBackgroundDrawable(drawable); // use setBackgroundDrawable because setBackground required API 16
        }
    }

    /**
     * Builds and shows the cancel dialog: a spinner of reasons read from preferences, a close
     * button and a Confirmar button. Confirmar sends the chosen reason through
     * ControleEnviarCancelamento and, on success, deletes the service locally and returns to the
     * list. The label list and the JSON list are parallel, so one spinner position indexes both.
     */
    private void mensagemConfirmarCancelarServico(String idServico)
    {
        List<String> stringArrayList = new ArrayList<String>();
        List<JSONObject> stringArrayListJSONObject = new ArrayList<JSONObject>();
        // Position 0 holds Selecione in the labels and an empty JSONObject in the options, which
        // keeps both lists the same length.
        stringArrayList.add("Selecione");

        JSONObject json = new JSONObject();
        stringArrayListJSONObject.add(json);

        String ativarModuloConfigCancelar =Util.getSharedPreferences("ativarModuloConfigCancelar","N", this);
        String tituloAppCanc          =Util.getSharedPreferences("tituloAppCanc","Escolha o motivo que deseja cancelar o serviço.", this);
        // The module counts as enabled when the setting contains an s in either case anywhere: S
        // and sim enable it, N does not.
        Pattern pattern = Pattern.compile("s",  Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ativarModuloConfigCancelar);

        if (matcher.find()) {
            String opcoesCancelamento  =Util.getSharedPreferences("opCancelamento","{}", this);

            try {

                JSONObject jsonObj = new JSONObject(opcoesCancelamento);
                // opCancelamento is an object of objects, each with txt for the label plus the
                // fields read on confirm. For the default {}, names() returns null, the loop
                // throws, and the empty catch leaves only the first entry. A malformed entry also
                // stops the loop and keeps the entries read so far.
                for(int i=0; i < jsonObj.names().length(); i++){

                    json = jsonObj.getJSONObject(jsonObj.names().getString(i));
                    stringArrayList.add(json.get("txt").toString());
                    stringArrayListJSONObject.add(json);

                }
            }catch (Exception e)
            {

            }

        }


        corTexto =Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundo           =Util.getSharedPreferences("corFundo","#ffffff", this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stringArrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);


        AlertDialog.Builder builder = new AlertDialog.Builder(ColetarEntrega.this);
        // The empty branch keeps the default builder from Lollipop on. Older versions use the
        // caixaDialogo style and force black text.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

        }else{
            builder = new AlertDialog.Builder(ColetarEntrega.this, R.style.caixaDialogo);
            corTexto = "#000000";
        }

        // Overrides both the closed view and the dropdown rows, so every row uses the saved text
        // and background colours.
        ArrayAdapter<String> dataAdapterColor = new ArrayAdapter<String>(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                stringArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //When spinner is 'closed':
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.parseColor(corTexto));
                v.setBackgroundColor(Color.parseColor(corFundo));

                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                //When spinner is showing options to choose:
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTextColor(Color.parseColor(corTexto));
                v.setBackgroundColor(Color.parseColor(corFundo));

                return v;
            }
        };

        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.custom_layout_confirma_cancelar,null );


        builder.setView(view);


        final Spinner spinner = view.findViewById(R.id.spinner_opcao_cancelamento);


        spinner.getBackground()
                .setColorFilter(Color.parseColor(corTexto), PorterDuff.Mode.SRC_ATOP);
        spinner.setAdapter(dataAdapterColor);

        spinner.setSelection(0,true);
        TextView selectedTextView = (TextView) spinner.getSelectedView();
        selectedTextView.setTextColor(Color.parseColor(corTexto));
        final List<JSONObject> finalStringArrayListJSONObject = stringArrayListJSONObject;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                String result = (String) parent.getItemAtPosition(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setTitle(tituloAppCanc);

        // Fechar dismisses without any action. The confirm action sits in the negative button slot
        // under the label Confirmar.
        builder.setNeutralButton("Fechar", null);
        builder.setNegativeButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try{
                    // The label is read from the selected view, so it is the text currently shown
                    // in the spinner.
                    Integer indexValue =spinner.getSelectedItemPosition();
                    String result = ((TextView)spinner.getSelectedView()).getText().toString();
                    Log.i(TAG, " indexValue  "+indexValue + " result "+result);
                    JSONObject opcao = finalStringArrayListJSONObject.get(indexValue);
                    // Position 0 gets an object with defineComportamento Selecione, which only
                    // shows the choose-an-option toast. The empty JSONObject at index 0 is
                    // therefore never read for its fields.
                    if (indexValue == 0) opcao = new JSONObject().put("defineComportamento", "Selecione").put("alertaPainel", "");
                    String defineComportamento = opcao.get("defineComportamento").toString();
                    String alertaPainel = opcao.get("alertaPainel").toString();

                    String idProfissional =Util.getSharedPreferences("id","", ColetarEntrega.this);

                    Log.i(TAG, " indexValue  "+indexValue + " defineComportamento "+ opcao.get("defineComportamento").toString());
                    Log.i(TAG, " indexValue  "+indexValue + " alertaPainel "+ opcao.get("alertaPainel").toString());

                    if(defineComportamento.equals("Selecione")){
                        Toast.makeText( getApplicationContext(),"Favor selecione uma opção.",Toast.LENGTH_LONG).show();

                    }else{
                        // Sends the service id, the professional id from preferences, the
                        // behaviour code, the visible label and the panel alert. A true result
                        // deletes the local rows and returns to the list; false only shows an
                        // error toast.
                        Boolean resultado = (new ControleEnviarCancelamento(ColetarEntrega.this)).enviarServidoCancelamento(idServico, idProfissional ,defineComportamento, result, alertaPainel);
                        if(resultado){
                            Toast.makeText( getApplicationContext(),"Cancelado com sucesso.",Toast.LENGTH_LONG).show();
                            removerServicoBanco(idServico);
                            Intent objetivoEntregas = new Intent(getBaseContext(), ListarEntregas.class);
                            startActivity(objetivoEntregas);
                            finish();
                        }else{
                            Toast.makeText( getApplicationContext(),"Desculpa, ocorreu um erro tente novamente.",Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException jsonException)
                {
                    Log.i( TAG, " JSONException  " +jsonException.getMessage() );
                }
                catch (Exception e)
                {
                    Log.i( TAG, " Exception  " +e.getMessage() );
                    Toast.makeText( getApplicationContext(),"Desculpa, ocorreu um erro tente novamente.",Toast.LENGTH_LONG).show();
                }

            } });

        // Styling runs after show because the window, title and buttons exist only then. The title
        // is found through the platform id alertTitle. If any lookup fails, the exception is
        // printed and the dialog keeps its default styling from that point on.
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundo)));
            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);

            tv.setTextColor(Color.parseColor(corTexto));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTexto));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            bbutton.setTextColor(Color.parseColor(corTexto));
        } catch (Exception e)
        { e.printStackTrace(); }



    }
    /**
     * Deletes the service from the endereco, entrega and servicoEnderecoProtocolo tables with the
     * same escaped clause; idServico 42 gives idServico = '42'.
     */
    private void removerServicoBanco(String idServico){

        DeletarGenerico deletarGenericoControle = new DeletarGenerico(this);
        String consulta = "  idServico = "+DatabaseUtils.sqlEscapeString(idServico);
        deletarGenericoControle.deletar(consulta, " endereco ");
        deletarGenericoControle.deletar(consulta, " entrega ");
        deletarGenericoControle.deletar(consulta, " servicoEnderecoProtocolo ");
    }

    public void toast(String msg)
    {
        // Uses the application context so the toast does not depend on this activity; every
        // message here is shown with LENGTH_LONG.
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Injects the page data. It must run only after the page has loaded and dadosEntrega is built,
     * which the handshake arranges. Values are placed inside single-quoted JavaScript literals as
     * they are.
     */
    public void carregarDadosTela(){
        SharedPreferences shared = new SharedPreferences(this);
        String corTextoSalva =Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva =Util.getSharedPreferences("corFundo","#ffffff", this);



        String ajuda = "Para você executar";
        jsHandler.javaFnCall("javascript:msgTopoPagina('"+ajuda+"');");

        // metodoWebViewLaLo receives the combined HTML, then the saved background colour, then the
        // text colour.
        jsHandler.javaFnCall("javascript:metodoWebViewLaLo('"+dadosEntrega+"','"+corFundoSalva+"','"+corTextoSalva+"');");

        // The arrival prompt for idServicoEndereco is sent only after the list data, so the page
        // already has the services drawn.
        if(confirmarChegouEndereco) jsHandler.javaFnCall("javascript:chegouEndereco('"+idServicoEndereco+"');");
    }

    /**
     * Pickup confirmation with a name field. The ids are stored in the activity fields that the
     * Sim listener reads. The listener enforces the required-name rules, URL-encodes the name and
     * records the pickup. On success it removes the service's protocol row and returns to the
     * list.
     */
    public void mensagemSemExibirConfirmacao(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        this.idServico = idServico;
        this.idEndereco = idEndereco;
        String corTextoSalva = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva = Util.getSharedPreferences("corFundo", "#ffffff", this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Up to KitKat the caixaDialogo style is used and the text forced to black; newer versions
        // keep the saved colour.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this, R.style.caixaDialogo);
            corTextoSalva = "#000000";
        }

        builder.setTitle(titulo);
        // The message is wrapped in a font tag for colour and rendered by Html.fromHtml, so any
        // markup inside the message is interpreted too.
        builder.setMessage(Html.fromHtml("<font color='" + corTextoSalva + "'>" + mensagem + "</font>"));
        final EditText input = new EditText(this);
        input.setHint("Informe Nome da pessoa");
        input.setHintTextColor(Color.parseColor(corTextoSalva));
        alteraLinhaEditText(input, corTextoSalva);
        input.setTextColor(Color.parseColor(corTextoSalva));
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
        builder.setView(input);

        builder.setNeutralButton("Não", null);
        builder.setNegativeButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                String obs = input.getText().toString();
                Log.d(TAG, "  obs = "+ obs);

                // nome de quem está entregando a coleta pode ser obrigatório
                String obsObrigatorio;
                // Name rule: O from ComQuemEstaColetando makes the name required (S), and a
                // non-empty npco value for the category replaces that. An empty field turns S into
                // I, which blocks the pickup with a toast. For example, O with npco empty and an
                // empty field gives S, then I, and no pickup; any typed name passes.
                if ("O".equals(new ComQuemEstaColetando().nomePessoaColetandoObrigatorio(contexto))) {
                    obsObrigatorio = "S";
                } else {
                    obsObrigatorio = "";
                }
                String validadorNomePessoa = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "npco", ColetarEntrega.this.idServico);
                Log.d("CONFIG_APP", " validadorNomePessoa " + validadorNomePessoa + " || obsObrigatorio :: " + obsObrigatorio);
                if (!"".equals(validadorNomePessoa)) obsObrigatorio = validadorNomePessoa;
                Log.i(TAG, "obsobrigatorio = " + obsObrigatorio);
                if ("".equals(obs)) {
                    Log.i(TAG, "entou no vazio = " + obs);
                    if ("S".equals(obsObrigatorio)) obsObrigatorio = "I";
                }

                if ("I".equals(obsObrigatorio)) {
                    toast("Precisa informar com quem esta coletando");
                } else {
                    // An empty optional name is sent as 0. A typed name is URL-encoded, so two
                    // words arrive joined by a plus.
                    String obsCodificada = "0";

                    if (obs == null) {
                        obs = "0";
                    }

                    if (!"".equals(obs)) obsCodificada = obs;

                    try {
                        obsCodificada = URLEncoder.encode(obsCodificada, "utf-8");

                    } catch (UnsupportedEncodingException e) {
                        Log.i(TAG, "erro = " + e);
                    }
                    Log.i(TAG, "erro = " + obsCodificada);

                    ControllerEntrega control = new ControllerEntrega(contexto);
                    String la = String.valueOf(ColetarEntrega.this.la);
                    String lo = String.valueOf(ColetarEntrega.this.lo);
                    boolean resposta;
                    if ("S".equals(new BotaoChegueiEndereco(contexto).getBotaoChegueiEndereco())) {
                        resposta = control.coletarEntregaExibirBotaoCheguei(ColetarEntrega.this.idServico, ColetarEntrega.this.idEndereco, obsCodificada, la, lo);
                    } else {
                        resposta = control.coletarEntrega(ColetarEntrega.this.idServico, ColetarEntrega.this.idEndereco, obsCodificada, la, lo);
                    }
                    if (resposta) {
                        // On success the service's protocol record is removed first. The success
                        // toast then follows the same order as the signature flow: txtsc, then the
                        // preference, then the default.
                        new ServicoEnderecoProtocoloDB(ColetarEntrega.this).remove(ColetarEntrega.this.idServico, ColetarEntrega.this.idEndereco);
                        String rotuloSucessoColeta="";
                        String txtSucessoColeta =Util.getSharedPreferences("txtSucessoColeta","", getApplicationContext());
                        rotuloSucessoColeta = Util.configAppProfissionalPorCategoria(contexto, "", "txtsc", ColetarEntrega.this.idServico);
                        Log.d("CONFIG_APP", "2 rotuloSucessoColeta ::: "+rotuloSucessoColeta+" | txtSucessoColeta :: "+txtSucessoColeta);
                        if(!"".equals(rotuloSucessoColeta)) txtSucessoColeta = rotuloSucessoColeta;
                        if(!"".equals(txtSucessoColeta)){
                            toast("Serviço : "+ ColetarEntrega.this.idServico + " " + txtSucessoColeta);
                        }else{
                            toast("Entrega " + ColetarEntrega.this.idServico + " coletada com sucesso!");
                        }

                        Intent objetivoEntregas = new Intent(getBaseContext(), ListarEntregas.class);
                        startActivity(objetivoEntregas);
                        finish();
                    } else {
                        mensagemExibirOk("Erro", "Desculpe houve algum erro, favor repetir");
                    }
                }
            }
        });


        // Same post-show styling as the other dialogs; failures are swallowed silently.
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        } catch (Exception e) {
            // variable is null
        }

    }


    /**
     * Variant of the pickup confirmation: it uses the caixaDialogo style on every version and has
     * no required-name check, no arrival-button variant and no protocol removal. The Coletar
     * listener uses the final parameters rather than the fields.
     */
    public void mensagemExibirConfirmacao(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        this.idServico = idServico;
        this.idEndereco = idEndereco;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.caixaDialogo);

        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
        builder.setView(input);
        //Texto botão negativo
        builder.setNeutralButton("Fechar", null);
        builder.setNegativeButton("Coletar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                String obs = input.getText().toString();
                Log.d(TAG, "  obs = "+ obs);
                /* codificar o obs com URlencoder */
                String obsCodificada = "0";

                // Empty or null input becomes 0, which URL encoding leaves unchanged.
                if (obs == null || ("".equals(obs))) {
                    obs = "0";
                }

                if (!"".equals(obs)) obsCodificada = obs;

                try {
                    obsCodificada = URLEncoder.encode(obsCodificada, "utf-8");

                } catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "erro = " + e);
                }

                ControllerEntrega control = new ControllerEntrega(contexto);
                String la = String.valueOf(ColetarEntrega.this.la);
                String lo = String.valueOf(ColetarEntrega.this.lo);
                if (control.coletarEntrega(idServico, idEndereco, obsCodificada, la, lo)) {
                    String rotuloSucessoColeta="";
                    String txtSucessoColeta =Util.getSharedPreferences("txtSucessoColeta","", getApplicationContext());
                    rotuloSucessoColeta = Util.configAppProfissionalPorCategoria(contexto, "", "txtsc", idServico);
                    Log.d("CONFIG_APP", "1 rotuloSucessoColeta ::: "+rotuloSucessoColeta+" | txtSucessoColeta :: "+txtSucessoColeta);
                    if(!"".equals(rotuloSucessoColeta)) txtSucessoColeta = rotuloSucessoColeta;
                    if(!"".equals(txtSucessoColeta)){
                        toast("Serviço : "+ idServico + " " + txtSucessoColeta);
                    }else{
                        toast("Entrega " + idServico + " coletada com sucesso!");
                    }

                    Intent objetivoEntregas = new Intent(getBaseContext(), ListarEntregas.class);
                    startActivity(objetivoEntregas);
                    finish();
                } else {
                    mensagemExibirOk("Erro", "Desculpe houve algum erro, favor repetir");
                }
            }
        });


        try {
            builder.show();
        } catch (Exception e) {

            // variable is null
        }
    }
    /**
     * Arrival confirmation: Sim records the arrival with the current coordinates and shows the
     * txtcs text, the txtChegueiSucesso preference or a default. It then restarts this screen with
     * an Intent that carries no extras, so the restarted screen leaves confirmarChegouEndereco
     * false and does not prompt for arrival again.
     */
    public void mensagemSemExibirConfirmacaoChegouEndereco(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        this.idServico = idServico;
        this.idEndereco = idEndereco;
        String corTextoSalva = Util.getSharedPreferences("corTexto", "#4a4242", this);
        String corFundoSalva = Util.getSharedPreferences("corFundo", "#ffffff", this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The empty branch keeps the default builder from Lollipop on; older versions get the
        // caixaDialogo style and black text.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

        } else {
            builder = new AlertDialog.Builder(this, R.style.caixaDialogo);
            corTextoSalva = "#000000";
        }

        builder.setTitle(titulo);

        builder.setMessage(Html.fromHtml("<font color='" + corTextoSalva + "'>" + mensagem + "</font>"));
        builder.setNeutralButton("Fechar", null);
        builder.setNegativeButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ControllerEntrega control = new ControllerEntrega(contexto);

                String la = String.valueOf(ColetarEntrega.this.la);
                String lo = String.valueOf(ColetarEntrega.this.lo);
                if (control.chegouEndereco(idServico, idEndereco, la, lo)) {
                    String rotuloSucessoColeta="";
                    String txtChegueiSucesso =Util.getSharedPreferences("txtChegueiSucesso","", getApplicationContext());
                    // A non-empty per-category txtcs value overrides the txtChegueiSucesso
                    // preference, which in turn overrides the default sentence.
                    rotuloSucessoColeta = Util.configAppProfissionalPorCategoria(contexto, "", "txtcs", idServico);
                    Log.d("CONFIG_APP", "3 rotuloSucessoColeta ::: "+rotuloSucessoColeta+" | txtSucessoColeta :: "+txtChegueiSucesso);
                    if(!"".equals(rotuloSucessoColeta)) txtChegueiSucesso = rotuloSucessoColeta;
                    if(!"".equals(txtChegueiSucesso)){
                        toast("Serviço : "+ idServico + " " + txtChegueiSucesso);
                    }else{
                        toast("Entrega " + idServico + " informou que chegou com sucesso!");
                    }
                    Intent objetivoEntregas = new Intent(getBaseContext(), ColetarEntrega.class);
                    startActivity(objetivoEntregas);
                    finish();
                } else {
                    mensagemExibirOk("Erro", "Desculpe houve algum erro, favor repetir");
                }
            }
        });

        try {
            AlertDialog dialog = builder.create();
            dialog.show();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));


        } catch (Exception e) {
            e.printStackTrace();
            // variable is null
        }

    }
    /**
     * Plain message dialog with a single OK button. It is themed after show, and styling failures
     * are ignored.
     */
    public void mensagemExibirOk(String titulo, String mensagem)
    {
        String corTextoSalva  = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva  = Util.getSharedPreferences("corFundo", "#ffffff", this);// basta trocar aqui que o plano de fundo fica azul, verde,....
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titulo);

        // Add the buttons
        builder.setMessage(Html.fromHtml("<font color='"+corTextoSalva+"'>" + mensagem + "</font>"));
        builder.setNeutralButton("OK", null);


        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button bbutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        } catch (Exception e) {
            // variable is null
        }




    }

    /**
     * Message dialog whose Ver no mapa button opens Mapa with the ids as string extras; OK only
     * dismisses. Handlers use it for N verdicts and, in coletarEntrega and chegouEndereco, for Not
     * warnings.
     */
    public void mensagemExibirOk(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        String corTextoSalva  = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva  = Util.getSharedPreferences("corFundo", "#ffffff", this);// basta trocar aqui que o plano de fundo fica azul, verde,....
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(titulo);

        // Add the buttons
        builder.setMessage(Html.fromHtml("<font color='"+corTextoSalva+"'>" + mensagem + "</font>"));

        builder.setNegativeButton("Ver no mapa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle extras = new Bundle();

                extras.putString("idServico", idServico);
                extras.putString("idEndereco", idEndereco);
//$Intent vai abrir a activity
                Intent ir = new Intent(getBaseContext(), Mapa.class);
                ir.putExtras(extras);
                startActivity(ir);

            }
        });
        //Texto botão positivo
        builder.setPositiveButton("OK", null);

        try
        {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        }
        catch (Exception e)
        {
            // variable is null
        }
    }
    /**
     * Out-of-radius warning for the protocol photo. The map button works as in mensagemExibirOk,
     * and OK repeats protocoloFoto's camera launch with the same extras and permission check.
     */
    public void mensagemExibirOkCamProtocolo(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        String corTextoSalva  = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva  = Util.getSharedPreferences("corFundo", "#ffffff", this);// basta trocar aqui que o plano de fundo fica azul, verde,....
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titulo);

        // Add the buttons
        builder.setMessage(Html.fromHtml("<font color='"+corTextoSalva+"'>" + mensagem + "</font>"));
        //Texto botão negativo

        builder.setNegativeButton("Ver no mapa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle extras = new Bundle();

                extras.putString("idServico", idServico);
                extras.putString("idEndereco", idEndereco);
                //$Intent vai abrir a activity
                Intent ir = new Intent(getBaseContext(), Mapa.class);
                ir.putExtras(extras);
                startActivity(ir);

            }
        });
        //Texto botão positivo
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (verificaPermissaoCamera()) {
                    toast("Abrindo a câmera...");
                    String la = String.valueOf(ColetarEntrega.this.la);
                    String lo = String.valueOf(ColetarEntrega.this.lo);

                    Intent intent = new Intent(ColetarEntrega.this, FotoProtocolo.class);
                    intent.putExtra("idServico", idServico);
                    intent.putExtra("idEndereco",  idEndereco);
                    intent.putExtra("obs", "Protocolo");
                    intent.putExtra("la",la);
                    intent.putExtra("lo",lo);
                    intent.putExtra("identificador","C");

                    startActivity(intent);
                    // ir para tela de vizualar foto
                    finish();
                } else {
                    toast("Sua câmera esta desativada, favor habilitá novamente.");
                }
            }});

        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        } catch (Exception e) {
            // variable is null
        }
    }
    /**
     * Out-of-radius warning for the signature. OK builds the same signature URL as assinatura from
     * the ids passed here and loads it through jsHandler.
     */
    public void mensagemExibirOkCamAssinatura(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        String corTextoSalva  = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva  = Util.getSharedPreferences("corFundo", "#ffffff", this);// basta trocar aqui que o plano de fundo fica azul, verde,....
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titulo);

        // Add the buttons
        builder.setMessage(Html.fromHtml("<font color='"+corTextoSalva+"'>" + mensagem + "</font>"));
        //Texto botão negativo

        builder.setNegativeButton("Ver no mapa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle extras = new Bundle();

                extras.putString("idServico", idServico);
                extras.putString("idEndereco", idEndereco);
                //$Intent vai abrir a activity
                Intent ir = new Intent(getBaseContext(), Mapa.class);
                ir.putExtras(extras);
                startActivity(ir);

            }
        });
        //Texto botão positivo
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toast("Aguarde...");
                toast("Abrindo editor...");

                Url url = new Url();
                String servidor = url.getAssinatura();

                Util util = new Util();
                String tokenprecionados = util.token(contexto);
                Log.i("ee", "PASSOUUU AQUI 2");
                Log.i("ee", "url assinatura= "+ servidor);

                servidor = servidor + "?idServico=" +  idServico+"&idEndereco=" + idEndereco + tokenprecionados;
                Log.i("ee", "url assinatura= "+ servidor);
                jsHandler.javaUrlCall(servidor);
            }});

        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        } catch (Exception e) {
            // variable is null
        }
    }
    /**
     * Out-of-radius warning for the QR code. OK parses the ids to int for QRCodeActivity, so
     * non-numeric ids throw at that point, and then finishes this screen.
     */
    public void mensagemExibirOkCodBarras(String titulo, String mensagem, final String idServico, final String idEndereco)
    {
        String corTextoSalva  = Util.getSharedPreferences("corTexto","#4a4242", this);
        String corFundoSalva  = Util.getSharedPreferences("corFundo", "#ffffff", this);// basta trocar aqui que o plano de fundo fica azul, verde,....
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titulo);

        // Add the buttons
        builder.setMessage(Html.fromHtml("<font color='"+corTextoSalva+"'>" + mensagem + "</font>"));
        //Texto botão negativo

        builder.setNegativeButton("Ver no mapa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle extras = new Bundle();

                extras.putString("idServico", idServico);
                extras.putString("idEndereco", idEndereco);
                //$Intent vai abrir a activity
                Intent ir = new Intent(getBaseContext(), Mapa.class);
                ir.putExtras(extras);
                startActivity(ir);

            }
        });
        //Texto botão positivo
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toast("Abrindo a leitor QR Code...");
                String la = String.valueOf(ColetarEntrega.this.la);
                String lo = String.valueOf(ColetarEntrega.this.lo);
                Intent qrCode = new Intent(getApplicationContext(), QRCodeActivity.class);

                Bundle bundle = new Bundle();

                bundle.putInt("idEndereco", Integer.parseInt(idEndereco));
                bundle.putInt("idServico", Integer.parseInt(idServico));
                bundle.putString("obs", "QR Code");
                bundle.putString("la", la);
                bundle.putString("lo", lo);
                bundle .putString("identificador","C");
                qrCode.putExtras(bundle);

                startActivity(qrCode);
                finish();

            }});

        try {
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoSalva)));

            final int textViewId = dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView tv = dialog.getWindow().getDecorView().findViewById(textViewId);
            tv.setTextColor(Color.parseColor(corTextoSalva));

            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor(corTextoSalva));
            Button bbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            bbutton.setTextColor(Color.parseColor(corTextoSalva));

        } catch (Exception e) {
            // variable is null
        }
    }

    /**
     *  Permissão camera
     *
     * */

    private boolean verificaPermissaoCamera() {
        // Below Marshmallow, permissions are granted at install time, so the method returns true.
        // From Marshmallow on it checks the current grant and requests nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }

}
