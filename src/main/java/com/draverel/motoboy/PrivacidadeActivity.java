/*
 * Shows a privacy-policy page in a WebView, loaded over https from the path that Url supplies, and
 * gives the page a JavaScript bridge for closing the screen, switching screens and going offline.
 * The action bar takes its colors from shared preferences, and both its title and its home button
 * reopen MainActivity. MyBrowser keeps navigation inside the WebView only for https URLs on Url's
 * host or its subdomains. On any load error it blanks the page, shows a toast and starts
 * MainActivity.
 */
package com.draverel.motoboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draverel.controller.ControleFicarOff;
import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;
import com.draverel.mensagemInformativa.MensagemInformativa;
import com.draverel.socketes.SocketService;

public class PrivacidadeActivity extends AppCompatActivity {
	
	/**
	 * One tag shared by the log calls in onCreate and MyBrowser, so one logcat filter shows this
	 * screen's page loading.
	 */
	private static final String TAG = "APP_MAPP2";
    private WebView webView;
    private JsHandler jsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_privacidade);

        createActionBar();
		
		Log.v(TAG, " Activity PrivacidadeActivity ");

        webView = this.findViewById(R.id.webViewPrivacidade);
		// Set before loadUrl so that redirects and links followed from the loaded page pass
		// through MyBrowser's host and scheme check.
		webView.setWebViewClient(new MyBrowser());
		webView.getSettings().setJavaScriptEnabled(true);
		
		final Activity activity = this;
        // Page script calls these as window.chaveColetarEntrega.sair() and so on; only the methods
        // annotated with @JavascriptInterface can be reached from the page.
        webView.addJavascriptInterface(new WebAppInterface(activity), "chaveColetarEntrega");
        jsHandler = new JsHandler(activity, webView);

        // Returning true marks each console message as handled, so page console output appears
        // only under the "TT2" log tag.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("TT2", cm.message() );
                return true;
            }
        });
		
		Url url = new Url();
		String path = url.getUrlPoliticaPrivacidade();

		Log.v(TAG, " Activity PrivacidadeActivity URL " + path);

		// The path from Url carries no scheme, and prefixing https matches the only scheme
		// MyBrowser lets the WebView keep loading.
		webView.loadUrl("https://" + path);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i( "ce" , "MenuItem ==  " + item.getItemId());
        // Only the home button is handled here. It replaces this screen with a new MainActivity
        // rather than going back, and every other item falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.startActivity( new Intent(this.getBaseContext(), MainActivity.class ) );
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Colors are hex strings from shared preferences, defaulting to dark grey text on white. Any
     * exception in this method, such as Color.parseColor rejecting a stored string, is caught and
     * ignored, leaving the bar styled only up to the failing step.
     */
    private void createActionBar(){
        try {
            String corTexto = Util.getSharedPreferences("corTexto", "#4a4242", this);
            String corFundo = Util.getSharedPreferences("corFundo", "#ffffff", this);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundo)));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The stock back arrow is tinted with the text color using SRC_ATOP, so it keeps
                // its shape and takes the title's color.
                Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
                upArrow.setColorFilter(Color.parseColor(corTexto), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }

            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);  // disabling the automatically displayed app title
                actionBar.setDisplayShowCustomEnabled(true); // enabling it to display a custom view

                // Inflate your custom layout
                LayoutInflater inflater = getLayoutInflater();
                View customNav = inflater.inflate(R.layout.actionbar_title, null);

                TextView titulo = customNav.findViewById(R.id.actionbarTitle);
                titulo.setTextColor(Color.parseColor(corTexto));
                // Tapping the title does the same as the home button: it opens MainActivity and
                // closes this screen.
                titulo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                        finish();
                    }
                });

                actionBar.setCustomView(customNav);
            }
        }catch (Exception e){
        }
    }

    /**
     * Bridge object handed to the WebView. Its methods call startActivity, stopService and finish
     * on the enclosing activity, and mContext is that same activity, used for toasts and the
     * status controller.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sair() {
            Log.i("lg", "apertou botão sair" );
            new MensagemToast( mContext ).toastLongo( "Até breve..." );
            // Closes this screen without opening another one, unlike the menu actions.
            finish();
        }


        @JavascriptInterface
        public void menu( String tipoMenu ) {
            Log.i("bm", "apertou menu tipo = " + tipoMenu );

            // "mensagem" opens MensagemInformativa and keeps this screen underneath. "voltar" and
            // "voltarLogado" both open BuscarMensagem and close this screen. Any other value, null
            // included, does nothing.
            if ( "mensagem".equals( tipoMenu ) ) {
                startActivity(new Intent(getBaseContext(), MensagemInformativa.class));
            } else if ("voltar".equals(tipoMenu)) {
                startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
                finish();
            } else if ( "voltarLogado".equals(tipoMenu) ){
                startActivity(new Intent(getBaseContext(), BuscarMensagem.class));
                finish();
            }
        }

        @JavascriptInterface
        public void ficarOff() {
            Log.i("bm", " apertou ficar off " );
            ControleFicarOff controleFicarOff = new ControleFicarOff( mContext );

            // Only when the status change to "OF" reports success is SocketService stopped and the
            // screen closed. On failure the user sees an error toast and stays here.
            if ( controleFicarOff.alterarStatusMototoboy( BuscarMensagem.IDMOTOBOYBANCO, "OF" ) ) {
                new MensagemToast( mContext ).toastLongo( "Agora você está offline!" );
                stopService( new Intent( mContext, SocketService.class ) );
                finish();
            } else {
                new MensagemToast( mContext ).toastLongo( "Desculpe houve algum erro" );
            }
        }

    }

    class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            Log.i( TAG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado ListaEntregas " + url );
            Log.i( TAG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Host " + Uri.parse(url).getHost() +" D " + new Url().getHost() );
            Log.i( TAG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Scheme " +Uri.parse(url).getScheme() );
            try {
                // Loading stays in the WebView for https URLs whose host is the configured host or
                // one of its subdomains. Any other URL, one with no host included, is not loaded in
                // this WebView, which exposes the JavaScript bridge.
                String host = Uri.parse(url).getHost();
                if (host != null && (host.equals( new Url().getHost() ) || host.endsWith( "." + new Url().getHost() ))
                        && "https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    return false;
                }
            }catch ( Exception e ){
            }
            // Reached for rejected URLs and also when parsing or the host lookup throws, so a
            // failure cancels the load.
            return true;
        }
        @Override
        public void onPageFinished( WebView view, String url ) {
            super.onPageFinished( view, url );
            Log.i( TAG, "Metodo onPageFinished - MyBrowser inicializado" );
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {

            Log.i(TAG, "Metodo onReceivedError - MyBrowser inicializado : errorCode" + errorCode);

            // Blanking first replaces the WebView's built-in error page before the user is sent
            // away.
            view.loadUrl("about:blank");

            // The branches differ only in their log and toast text, and every error code opens
            // MainActivity. The application context needs FLAG_ACTIVITY_NEW_TASK to start an
            // activity, and this activity itself is not finished here.
            if (errorCode == WebViewClient.ERROR_TIMEOUT) {

                Log.i(TAG, "Metodo onReceivedError - MyBrowser (Conexão expirou) : errorCode" + errorCode);

                MensagemToast toast = new MensagemToast(getApplicationContext());

                toast.toastLongo("Conexão expirou.");

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            } else if (errorCode == WebViewClient.ERROR_CONNECT) {


                Log.i(TAG, "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor) : errorCode" + errorCode);

                MensagemToast toast = new MensagemToast(getApplicationContext());

                toast.toastLongo("Falhou ao conectar com o servidor.");

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {


                Log.i(TAG, "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou) : errorCode" + errorCode);

                MensagemToast toast = new MensagemToast(getApplicationContext());

                toast.toastLongo("Servidor ou o nome do proxy de pesquisa falhou.");

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            } else {

                MensagemToast toast = new MensagemToast(getApplicationContext());

                toast.toastLongo("Sua internet pode está muito lenta.");

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            }

        }
    }

}
