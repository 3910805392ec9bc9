/*
 * Hosts the login screen: a WebView shows a local HTML page, and that page's JavaScript calls back
 * into Java through WebAppInterface, which is registered under the name "chaveColetarEntrega".
 * Startup checks runtime permissions first. It then requires the package name and the configured
 * domain to match before calling startApp, which loads the page and may go straight to the message
 * screen for a saved session. Login runs on a background thread. It parses a one-character status
 * code followed by semicolon-separated fields, then stores the identity in the "PREFS_PRIVATE"
 * preferences and in the SQLite table motoboy of motoboyM.db. A redirect method then opens
 * BuscarMensagem and finishes this activity. Java answers the page by building "javascript:"
 * strings for jsHandler, with arguments escaped by textoJs. The fields loginBanco, senhaBanco,
 * idMotoboyString, statusProfRetornoServidor, motoboyEstaLogando and saberSeCadastroNovo must be
 * set before the redirect and database methods read them.
 */
package com.draverel.motoboy;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.controller.ControleConfiguracaoGeral;
import com.draverel.controller.ControleDadosMotoboy;
import com.draverel.megaboys.GravaPreferencias;
import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.NotificationFactory;
import com.draverel.megaboys.NotificationUtils;
import com.draverel.megaboys.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each path that reaches a logged-in state ends with startActivity for BuscarMensagem followed by
 * finish(), so this activity is not left under the message screen.
 */
public class MainActivity extends Activity {

	//variaveis globais
	
	private static final String TAG = "APP_MAPP";
	/**
	 * Log tag used only by the ServiceConnection callbacks that bind BuscarServico.
	 */
	private static final String TAG_SBIND = "SBIND";
	/**
	 * Request code for camera captures; onActivityResult handles it only when resultCode is
	 * RESULT_OK.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Request code for gallery picks; onActivityResult handles it without checking resultCode.
	 */
	static final int GALLERY = 20;
	/**
	 * Request code for the two-stage location requests made by checkPermissionsBackgroundLocation;
	 * onRequestPermissionsResult handles it in the loop after its switch.
	 */
	static final int PERMISSAO_ACTIVITY = 156;

	public String IDMOTOBOYBANCO = "";

	private Context contexto;
	private JsHandler jsHandler =null;
	EditText edtLogin, edtSenha, edtIdMotoboy;
	/**
	 * idMotoboyString first holds everything after the status character of the login reply, then
	 * only the first semicolon field. statusProfRetornoServidor is the fourth field, and
	 * criarBanco uses it as the initial status of a new row.
	 */
	String idMotoboyString = null,erroLogin="", aguardaThreadExecutar ="F", statusProfRetornoServidor = "";
	WebView webView;
	private SharedPreferences  sharedPreferences;
	boolean gcmAtivo, statusRede;
	/**
	 * imeiTel is static and is filled by startApp; the login methods send it as the "imei" form
	 * field, or "" while it is null.
	 */
	public static String imeiTel = "", numeroCel = "";
	/**
	 * loginBanco and senhaBanco are the credentials of the current attempt. GravaPreferencias and
	 * alterarIdMototoboy read them from these fields, not from parameters, so they must be
	 * assigned first.
	 */
	String loginBanco, senhaBanco,versaoAplicativo, ativo="";
	ProgressDialog progresDialogo;
	private String errorMSgInternet;
   /**
    * Request code shared by checkPermissions and checkPermissionsNotLocation;
    * onRequestPermissionsResult turns a denied fine-location entry under this code into the
    * "GPS_APP" dialog.
    */
   private static final int MULTIPLE_PERMISSIONS = 10;
	/**
	 * Becomes "S" after a successful login. It makes the redirect add the "logando" extra, unless
	 * saberSeCadastroNovo is also "S", which wins.
	 */
	String motoboyEstaLogando = "";
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	/**
	 * One minute in milliseconds: 1 * 60 * 1000 = 60000.
	 */
	public static final long INTERVAL_ONE_MINUTES = 1 * 60 * 1000; // 1 minute  convert to milleseconds
	/**
	 * Set to "S" by the registration callbacks so the redirect sends the "cadastroNovo" extra
	 * instead of "logando".
	 */
	String saberSeCadastroNovo = "";
	/**
	 * strings responsaveis por armazenar o  id, label, nome da foto
	 * na hora que a camera for aberta eh a descricao da foto que vem do servidor
	 * que contem um hyperlink para abrir camera
	 * */
	String cadProfFotoId ="",cadProfFotoLabel = "",cadProfFotoNome = "";
	/**
	 * mensagem e tipo da permissao negada, recebidos pelo intent
	 * */
	String retornoPemissao="", tipoPermissao = "";
	/**
	 * retornoGlobal is written from the login threads and returned by logar and logar2021.
	 */
	Button  btLogar, btSair;
	boolean retornoGlobal;
	/**
	 * Requested by checkPermissions on Android 10 (API 29) and newer; it currently lists the same
	 * five permissions as the array below.
	 */
	private String[] permissionsQ = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};
	/**
	 * Requested by checkPermissions below API 29.
	 */
	private String[] permissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
	};

	/**
	 * The same set without fine location. It is requested when the user declines the GPS dialog,
	 * so camera, phone state and storage can still be granted.
	 */
	private String[] permissionsNotLocacion = {
         Manifest.permission.READ_PHONE_STATE,
         Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
	};

	File file;

   /**
    * Second stage of checkPermissionsBackgroundLocation, checked only once fine location is
    * already granted.
    */
   private String[] permissionsBackgroundLocation = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
   };

	/**
	 * First stage of checkPermissionsBackgroundLocation.
	 */
	private String[] permissionLocation = {
            Manifest.permission.ACCESS_FINE_LOCATION,
	};


	/**
	 * Reads an optional permission message from the launching intent, runs the permission checks
	 * for the Android version, and calls startApp only once the required permissions are held and
	 * validarDominio passes. When permissions are still missing, the request is in flight, and
	 * onRequestPermissionsResult calls startApp once the user answers.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);

		  Log.v("APP_MAPP2",   " Activity MainActivity ");
		  Log.v("permissao",   " Activity MainActivity ");

        Log.i("APP_MAPP", "Metodo onCreate Inicializado");

		 try {
				new NotificationFactory(getApplicationContext());
             // Another screen can relaunch this activity with "retornoPemissao" and
             // "tipoPermissao" extras. A non-empty message makes startApp show a permission dialog
             // instead of continuing to the login flow.
             Bundle extra = getIntent().getExtras();
             if ( extra != null) {
                     if (extra.getString("retornoPemissao") != null) {
                     retornoPemissao = extra.getString("retornoPemissao");
                 }
                 if (extra.getString("tipoPermissao") != null) {
                     tipoPermissao = extra.getString("tipoPermissao");
                 }
             }
         }
         catch (Exception e) {

         }
        Log.i("APP_MAPP", "Metodo onCreate Inicializado retornoPemissao = "+retornoPemissao);
        Log.i("APP_MAPP", "Metodo onCreate Inicializado tipoPermissao = "+tipoPermissao);

        // On API 29 and newer, location, including background location, is settled before the
        // other permissions are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             // Android Q , 29, and up get the background permission.
            if (checkPermissionsBackgroundLocation()) {
             if (checkPermissions()) {
                 // When the domain check fails, only a toast is shown and the WebView is never
                 // loaded, so the screen stays empty.
                 if(validarDominio()) {
                     startApp(true);
                 } else {
					 Toast.makeText(MainActivity.this, "Error de Dominio -  Favor verifica o pacote  ou as " +
						  "  Classes :  ConfiguracaoCliente, Url ", Toast.LENGTH_LONG).show();
				 }
             }
            } else {
                // A location dialog is already showing, so the page is loaded with pass=false,
                // which suppresses startApp's own permission dialogs and avoids stacking two of
                // them.
                startApp(false);
            }
        } else {
             // Android 28 , and below
             if (checkPermissions()) {
                 if(validarDominio()) {
                	startApp(true);
                 } else {
					 Toast.makeText(MainActivity.this, "Error de Dominio -  Favor verifica o pacote  ou as " +
						  "  Classes :  ConfiguracaoCliente, Url ", Toast.LENGTH_LONG).show();
				 }
             }
        }
	}



    /**
     * Opens the app's notification settings. API 26 and newer take the package through
     * Settings.EXTRA_APP_PACKAGE; older versions read the "app_package" and "app_uid" extras.
     */
    private void dialogoPermissaoNotification(String string) {

           AlertDialog.Builder dialog = new AlertDialog.Builder(this);
           dialog.setIcon(R.mipmap.ic_launcher);
           dialog.setTitle(R.string.app_name);
           dialog.setMessage(string);
           dialog.setPositiveButton("OK", new OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {

                   Intent intent = new Intent();
                       intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                   } else {
                       intent.putExtra("app_package", getPackageName());
                       intent.putExtra("app_uid", getApplicationInfo().uid);
                   }
                   // Request code 45 is not one of the codes onActivityResult handles, so
                   // returning from settings only reaches its final log branch.
                   startActivityForResult(intent,45);
               }
           });

           dialog.create();
           dialog.show();
       }


  /**
   * Opens the system location-source settings. Code 501, like 45, only reaches the log branch of
   * onActivityResult.
   */
  private void dialogoPermissaoLocalizacao(String string) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(string);
		dialog.setPositiveButton("OK", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent,501);
			}
		});

		dialog.create();
		dialog.show();
	}

	/**
	 * Asks whether to open this app's details page in system settings, where the user can grant
	 * the camera. "Nao" only closes the dialog.
	 */
	private void dialogoPermissaoCamera(String string) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(string);
		dialog.setPositiveButton("Sim", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				MainActivity.this.startActivity(intent);
			}
		});
		dialog.setNegativeButton("Nao", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});

		dialog.create();
		dialog.show();
	}

	/**
	 * Runtime permissions start at API 23 (M); below that, permissions are granted at install, so
	 * the check returns true.
	 */
	private boolean verificaPermissaoCamera() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}



	/**
	 * Two checks must both pass. First, getNomeCliente() must occur in the package name. Second,
	 * getDominio() must occur in both Url.getDominio() and Url.getHost(). All three matches are
	 * case-insensitive regular-expression searches, not literal comparisons, so a '.' in a
	 * configured value matches any character. For example, a client name "abc" finds a match in
	 * the package "com.x.ABC".
	 */
	private boolean validarDominio() {
  		String aux = getPackageName();
		ConfiguracaoCliente configuracaoCliente = new ConfiguracaoCliente();

		String nomeCliente = configuracaoCliente.getNomeCliente();
		String valStringPackage  = configuracaoCliente.getDominio();

		Pattern pattern = Pattern.compile(nomeCliente, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(aux);

		if(matcher.find()){
         pattern = Pattern.compile(valStringPackage, Pattern.CASE_INSENSITIVE);
			Url url = new Url();

			matcher = pattern.matcher(url.getDominio());
         boolean achouDominio = matcher.find();

			// find() searches for the pattern anywhere in the host, so a host merely containing
			// the domain also passes.
			if (achouDominio && pattern.matcher(url.getHost()).find()) {
					return true;
			} else {
					return false;
			} //   validar dominio
		} else {
			return false;
		}

	}

	/**
	 * Sets up the title and action bar, the WebView and its JavaScript bridge, and the device
	 * identifier. It then either skips the login page when a stored session applies, or shows a
	 * pending permission dialog. pass=false suppresses only those final permission dialogs. It can
	 * run several times: from onCreate and from each onRequestPermissionsResult.
	 */
	private void startApp(boolean pass) {
          ConfiguracaoCliente configGeralPacth = new ConfiguracaoCliente();

      String nomeCliente = configGeralPacth.getNomeCliente();
		// RecuperaPreferenciasAux returns the key itself when nothing is stored. A missing
		// "nomeapp" therefore reads back as "nomeapp", which the title condition below rejects.
		String usarConfig = RecuperaPreferenciasAux("usarConfig");
      String nomeApp = RecuperaPreferenciasAux("nomeapp");

		errorMSgInternet  = "App "+getResources().getString(R.string.app_name)+" requer conexão com a Internet";
		Log.i("APP_MAPP", "tituloApp = "+nomeApp);

		// The title is replaced only by a real stored name: non-empty and not the default that
		// echoes the key.
		if ( !"".equals(usarConfig) && !"nomeapp".equals(nomeApp) && !"".equals(nomeApp) ) {
			this.setTitle(nomeApp);
		}

		Log.i("APP_MAPP", "nomeCliente = "+nomeCliente);

		// For one specific client name, the action bar gets the colour from
		// ConfiguracaoCliente.getCorActionBar() and a two-part HTML title.
		if ("motoboyuberboy".equals(nomeCliente)) {
			Log.i("APP_MAPP", "nomeCliente = "+nomeCliente);
			String apppTitulo= "APP EXEMPLO";
			String apppTituloSubTitulo= "<p style=\"font-size: 12px;\" >para profissionais</p>";

			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(configGeralPacth.getCorActionBar()))
			);
			actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">"+apppTitulo+"</font> "+apppTituloSubTitulo));
			actionBar.setCustomView(getLayoutInflater().inflate(R.layout.dados_webview, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}

		webView = findViewById(R.id.webViewDados);
		// MyBrowser limits which URLs may open inside this WebView, because the page there can
		// call the Java bridge.
		webView.setWebViewClient(new MyBrowser());
		webView.getSettings().setJavaScriptEnabled(true);
		// The local login pages reach WebAppInterface through the JavaScript global
		// "chaveColetarEntrega"; renaming it breaks every call from the HTML.
		webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");

		// Forwards the page's console output to logcat with its line number and source, since the
		// WebView has no visible console.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				Log.d("APP_MAPP", cmsg.message() + " -- From line "
					  + cmsg.lineNumber() + " of "
					  + cmsg.sourceId());

				return super.onConsoleMessage(cmsg);
			}
		});

		// jsHandler must exist before any enviarHtml* or upload callback runs, because they all
		// push their results through it.
		jsHandler = new JsHandler(this,webView);

		versaoAplicativo = configGeralPacth.getVersaoApp();
		ControleConfiguracaoGeral controle  = new ControleConfiguracaoGeral(this);
		Log.i("APP_MAPP", "OK main, já tem config");

		// Picks the bundled login page by client name. Any name that matches none of the branches
		// gets the default page.
		if ("mexsolog222".equals(nomeCliente)) {
			webView.loadUrl("file:///android_asset/www/login"+nomeCliente+".html");
		} else {
			if ("motoboyuberboy".equals(nomeCliente)) {
				webView.loadUrl("file:///android_asset/www/loginuberboy.html");
			} else {
				if ("fastmensageiros".equals(nomeCliente)) {
					webView.loadUrl("file:///android_asset/www/loginfast.html");
				} else {
					if ("fretaco".equals(nomeCliente)) {
						webView.loadUrl("file:///android_asset/www/loginfretaco.html");
					} else {
						Log.i("APP_MAPP", "Else");
						webView.loadUrl("file:///android_asset/www/loginpadraocorpers.html");
					}
				}
			}
		}

		Log.i("APP_MAPP", "continuando main");

		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			numeroCel = "";
			// API 29 and newer read Settings.Secure.ANDROID_ID. Older versions read
			// TelephonyManager.getDeviceId(), which needs READ_PHONE_STATE and throws
			// SecurityException without it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android Q , 29, and up: usa o ANDROID_ID
				imeiTel = Settings.Secure.getString(getContentResolver(),
					 Settings.Secure.ANDROID_ID);
			} else {
				// Android 28 , and below
				imeiTel = tm.getDeviceId();
			}
			// Reached only when no exception occurred. On SecurityException, imeiTel keeps its
			// previous value ("" at first) and nothing is saved.
			GravaPreferenciasImeiCelular(imeiTel);
			Log.i("APP_MAPP", "numero  - imei " + numeroCel + " - " + imeiTel);

		} catch (SecurityException se) {

		}

		// Permits disk and network work on the current thread without StrictMode flagging it.
		// GINGERBREAD is API 9, so this applies on every current device.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		 String resultadoStatusProf = buscarStatusMotoboy();
       String versaoSalva = RecuperaPreferenciasAux("versApp");
		 Log.i("APP_MAPP", "aux =  " + versaoSalva + " va = " + versaoAplicativo);
       Log.i("cf", "versao do app" + versaoAplicativo + " aux " + versaoSalva);
       // On the first run the stored value is the default "versApp", so it never equals the app
       // version and this branch always runs once.
       if (versaoSalva.equals(versaoAplicativo)) {
			 Log.i("APP_MAPP", "dentro if ");
       } else {
			 Log.i("APP_MAPP", "no else ");
			 // Records the new version and blanks "usarConfig", so the configuration is fetched
			 // again and the page styling waits for it. The local status is also treated as "OF"
			 // here, although that value is only logged afterwards.
			 GravaPreferenciasAux("versApp", versaoAplicativo);
         GravaPreferenciasAux("usarConfig", "");
         Log.i("cf", "versao do app mudou buscar configurações do app novamente -----");

         resultadoStatusProf = "OF";
       }
		 Log.i("APP_MAPP", "recupera preferencia =  " + RecuperaPreferenciasAux("vsApp") + " versaoAplicativo " + versaoAplicativo);
		 Log.i("APP_MAPP", "status motoboy = " + resultadoStatusProf);

		 SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		 // "logout" is "" before any completed login, and becomes "N" after
		 // redirecionarBuscarMensagem2021 or a logout-aware redirect.
		 String resultadoLogout = prefs.getString("logout", "");

		 Log.i("APP_MAPP", "logout logout = " + resultadoLogout);
		 // Returns "0" when the query fails, for example when the motoboy table does not exist
		 // yet.
		 String idMotoboy = buscarIdMotoboy();
		 Log.i("APP_MAPP", "idMotoboy = " + idMotoboy);


		 // An empty retornoPemissao means no screen reported a missing permission, so the normal
		 // session check runs.
		 if (retornoPemissao.equals(""))
		 {
			 // A user who never passed through a completed login: if a stored id exists, the login
			 // page is skipped and the message screen opens directly.
			 if (resultadoLogout.equals(""))
			 {
				 if (!idMotoboy.equals("0")) {
					 redirecionarBuscarMensagem2021(idMotoboy);
				 }
				 Log.i("APP_MAPP", "Logica Marcos " + resultadoStatusProf);
			 } else
			 {
				 // With "logout" set, a session resumes only if saved login and password exist and
				 // the flag is still "N".
				 if (checkLoginSenha())
				 {
					 redirecionarBuscarMensagem2021(idMotoboy);
					 Log.i("APP_MAPP", "Logica Angelo" + resultadoStatusProf);
				 } else {
					 Log.i("APP_MAPP", "Usuario ainda nao logou  ");
				 }
			 }
		 } else//indica que as permissoes necessarias para o app funcionar nao foram
			 // liberadas
		 {
		 		// pass is false when a location dialog is already on screen; in that case none of
		 		// the dialogs below are shown.
		 		if (pass)
		 		{
					 // "GPS" opens location settings, "GPS_APP" comes from
					 // onRequestPermissionsResult, and "Notificacao" opens notification settings.
					 // Any other value, including "", leads to the camera check and shows its
					 // dialog only when the camera is not granted.
					 if (tipoPermissao.equals("GPS")) {
						 Log.i("permissao",   "IF GPS");
						 dialogoPermissaoLocalizacao(retornoPemissao);
					 } else if (tipoPermissao.equals("GPS_APP")) {
						 Log.i("permissao",   "IF GPS_APP");
						 dialogoPermissaoGps();
					 } else if (tipoPermissao.equals("Notificacao")) {
						 Log.i("permissao",   "IF Notificacao");
						 dialogoPermissaoNotification(retornoPemissao);
					 } else {
						 Log.i("permissao",   "IF verificaPermissaoCamera");
						 if (!verificaPermissaoCamera()) {
						 		dialogoPermissaoCamera(retornoPemissao);
						 }
					 }
				}
		 }
	}

	/**
	 * True only when both login and password are stored and "logout" is "N" or still "". For
	 * example, login "ana", a saved password and logout "S" give false.
	 */
	private boolean checkLoginSenha() {
		SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		String login = prefs.getString("login", "");
		String senha = prefs.getString("senha", "");
		String logout = prefs.getString("logout", "");

		Log.i("APP_MAPP", "Motoboy Login  = " + login);
		if (!login.equals("") && !senha.equals("") && (logout.equals("N") || logout.equals("")))
		{
			Log.i("APP_MAPP", "Motoboy Login  = " + login + " TRUE");
			return true;
		}
		Log.i("APP_MAPP", "Motoboy Login  = " + login + " FALSE");
		return false;
	}

	/**
	 * Treats both "S" and the never-set "" as logged out; "N" is the only value that gives false.
	 */
	private boolean isLogout() {
		SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		String logout = prefs.getString("logout", "");
		Log.i("APP_MAPP", "logout   = " + logout);
		if (logout.equals("S") || logout.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the status of the last row read, since the loop overwrites it each time. It returns
	 * null when the table has no rows and "0" when the query fails. The finally block closes the
	 * cursor and database in every case.
	 */
	private String getStatusProf() {
         //retorna o  status da tabela sqlite motoboy
         String status = null;
         SQLiteDatabase myBanco = null;
         Cursor c = null;
        try {

			myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
			c = myBanco.rawQuery("SELECT status FROM motoboy ", null);

			while (c.moveToNext()) {
				status = c.getString(c.getColumnIndex("status"));
				Log.d("Main", "status do motoboy " + status);
			}
        } catch (Exception erro) {
						  status = "0";
	} finally {
			if (c != null) c.close();
			if (myBanco != null) myBanco.close();
	}
	return status;
	 }

    /**
     * Runs in two stages. If fine location is missing, a non-cancellable dialog explains it and OK
     * requests only that permission. Only when fine location is held is background location
     * checked the same way, with its own text. This keeps to the platform rule on newer versions
     * that background location is requested after foreground location. Returns false whenever
     * either permission is missing; the answer arrives in onRequestPermissionsResult under
     * PERMISSAO_ACTIVITY.
     */
    private boolean checkPermissionsBackgroundLocation() {
		 int result;
		 List<String> listPermissionsNeeded = new ArrayList<String>();
		 Boolean ret = true;
		 for (String per : permissionLocation) {
			 result = ContextCompat.checkSelfPermission(this, per);
			 if (result != PackageManager.PERMISSION_GRANTED) {
				 listPermissionsNeeded.add(per);
				 Log.i("APP_MAPP","1 checkPermissions "+per);
				 ret = false;
			 }
		 }
		 if (!listPermissionsNeeded.isEmpty()) {
			 String titulo = getString(R.string.titulo_localizacao);
			 String descricao = getString(R.string.descricao_2);
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(titulo)
					 .setMessage(descricao)
					 .setCancelable(false)
					 .setPositiveButton("OK", new DialogInterface.OnClickListener()
					 {
						 public void onClick(DialogInterface dialog, int which)
						 {
							 // listPermissionsNeeded is captured by the listener and read only
							 // when OK is pressed, so it holds exactly the permissions found
							 // missing above.
							 ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),PERMISSAO_ACTIVITY );
						 }
					 });
			 AlertDialog alert = builder.create();
			 alert.show();
		 }
		 else {
			 for (String per : permissionsBackgroundLocation) {
				 result = ContextCompat.checkSelfPermission(this, per);
				 if (result != PackageManager.PERMISSION_GRANTED) {
					 listPermissionsNeeded.add(per);
					 Log.i("APP_MAPP","2 checkPermissions "+per);
					 ret = false;
				 }
			 }
			 if (!listPermissionsNeeded.isEmpty()) {
				 String titulo = getString(R.string.titulo_localizacao);
				 String descricao = getString(R.string.descricao_3);
				 AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 builder.setTitle(titulo)
						 .setMessage(descricao)
						 .setCancelable(false)
						 .setPositiveButton("OK", new DialogInterface.OnClickListener()
						 {
							 public void onClick(DialogInterface dialog, int which)
							 {
								 ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),PERMISSAO_ACTIVITY );
							 }
						 });
				 AlertDialog alert = builder.create();
				 alert.show();
			 }
		 }
		 return ret;
	 }

    /**
     * Collects every permission from the version's list that is not yet granted and requests them
     * all in one dialog. Returns false when a request was made, so the caller waits for
     * onRequestPermissionsResult instead of starting the app.
     */
    private boolean checkPermissions() {
		 Log.i("APP_MAPP","chamando função checkPermissions");
		 int result;
		 List<String> listPermissionsNeeded = new ArrayList<String>();
		 Boolean ret = true;
		 String[] per = permissions;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			 per = permissionsQ;
			 Log.i("APP_MAPP","Android 10 ");
		 }
			 for (String p : per) {
				 result = ContextCompat.checkSelfPermission(this, p);
				 if (result != PackageManager.PERMISSION_GRANTED) {
					 listPermissionsNeeded.add(p);
					 Log.i("APP_MAPP","3 checkPermissions "+p);
				 }
			 }
		 if (!listPermissionsNeeded.isEmpty()) {
			 ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
			 ret = false;
		 }
		 return ret;
	 }

    /**
     * Same as checkPermissions but without fine location. The GPS dialog's "Nao" button uses it so
     * the remaining permissions can still be granted.
     */
    private boolean checkPermissionsNotLocation() {
		 Log.i("APP_MAPP","chamando função checkPermissions");
		 int result;
		 List<String> listPermissionsNeeded = new ArrayList<String>();
		 Boolean ret = true;
			for (String p : permissionsNotLocacion) {
				result = ContextCompat.checkSelfPermission(this, p);
				if (result != PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(p);
				Log.i("APP_MAPP","3 checkPermissions "+p);
				}
			}
		 if (!listPermissionsNeeded.isEmpty()) {
			 ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
			 ret = false;
		 }
		 return ret;
	 }

    /**
     * Decides what startApp will show after the user answers. Denied fine location under either
     * request code sets the "GPS_APP" message. Granted fine location re-runs checkPermissions to
     * ask for the rest. Request codes other than the two handled ones call startApp(true) at once
     * and return. An empty result array, as when the dialog is dismissed, skips the loops and also
     * ends in startApp(true).
     */
    @Override
	 public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       Log.i("APP_MAPP","onRequestPermissionsResult  ");

       switch (requestCode) {
			 // Nothing to do in the switch; this code falls through to the loop below, which
			 // handles the fine-location result.
			 case PERMISSAO_ACTIVITY:
			 break;
			case MULTIPLE_PERMISSIONS:
				for (int i=0; i<permissions.length; i++) {
					String permission = permissions[i];
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							Log.i("APP_MAPP","Permission  "+permission);
						   // The permission name is compiled as a case-insensitive regular
						   // expression and searched in the reported name, so an exact name counts
						   // as a match.
						   if ( Pattern.compile(Manifest.permission.ACCESS_FINE_LOCATION, Pattern.CASE_INSENSITIVE).matcher(permission).find()) {
								retornoPemissao = "Este aplicativo precisa do GPS  ativado";
								tipoPermissao = "GPS_APP";
							}
						} else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							 Log.i("APP_MAPP","Nunca pergunte ");
						}
					}
				break;
			default:
				Log.i("permissao",   "PERMISSAO_ACTIVITY ");
				startApp(true);
				return;
			}
		 Log.i("APP_MAPP","PERMISSAO_ACTIVITY ");
		 for (int i=0; i<permissions.length; i++) {
		 			String permission = permissions[i];
				 int result = grantResults[i];
				 if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					 if(result == PackageManager.PERMISSION_DENIED) {
						 retornoPemissao = "Este aplicativo precisa do GPS  ativado";
						 tipoPermissao = "GPS_APP";
				 	 } else if (result == PackageManager.PERMISSION_GRANTED)   {
						 // May start a new request with MULTIPLE_PERMISSIONS for the remaining
						 // permissions; startApp still runs right after, before that answer comes
						 // back.
						 checkPermissions();
					 }
				 }
			}
		 Log.i("permissao",   "PERMISSAO_ACTIVITY ");

		 // With retornoPemissao set above, startApp(true) ends by showing dialogoPermissaoGps
		 // instead of going to the login flow.
		 startApp(true);
	 }


  /**
   * WebView may only be used on the UI thread, so the call is posted there. API 19 and newer use
   * evaluateJavascript without a result callback. Older versions need the text to start with
   * "javascript:", because it goes through loadUrl.
   */
  public void execJavaScript(final String javaScript){

        runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(javaScript,null);
                } else {
                    webView.loadUrl(javaScript);
                }
            }
        });
    }

    /**
     * Posted to the UI thread for the same reason as execJavaScript, so it can be called from the
     * bridge or worker threads.
     */
    public void execWebUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

     /**
      * Starts the camera app with an output location from FileContentProvider. The
      * REQUEST_IMAGE_CAPTURE branch of onActivityResult then reads novaImage.jpg from the app's
      * files directory. Devices without any camera get a toast. A SecurityException, for example
      * when the camera permission is missing, gets a generic error toast.
      */
     public void abrirCameraCadProf() {

            Log.i("APP_MAPP","entrou no abrir camera");

           PackageManager packageManager = getPackageManager();
         try {
             if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                 FileContentProvider fileContentProvider = new FileContentProvider();
                 Uri contentUri = fileContentProvider.getCONTENT_URI();
                 intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                 startActivityForResult(intent,REQUEST_IMAGE_CAPTURE);
                 Log.i("APP_MAPP", "MediaStore.ACTION_IMAGE_CAPTURE");
             } else {
                 Toast.makeText(getBaseContext(), "A Câmara não está disponível", Toast.LENGTH_LONG).show();
             }
         } catch (SecurityException ex) {
                Toast.makeText(this,
              "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
            }
     }

    /**
     * Handles the two photo sources the same way. The image file is base64-encoded into a form
     * with "image" and "fotoDocCadProf"="S", and FotoDocumentoCadastro uploads it with the id and
     * label the page supplied. Any other request code, or a cancelled camera, only reaches the
     * final log.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("APP_MAPP", "entrou no salvar foto "+requestCode );
        Log.i("APP_MAPP", "entrou no salvar foto GALLERY 20");
        Log.i("APP_MAPP", "entrou no salvar foto REQUEST_IMAGE_CAPTUREB 1");
        Log.i("APP_MAPP", " PERMISSAO_ACTIVITY 156");
        //REQUEST_IMAGE_CAPTURE 1 - camera
        //GALLERY 20 - selecionada da galeria

        String caminhoFotoImagem = "";
        if (requestCode == GALLERY) {
            try {
                // A cancelled pick leaves data null. The resulting NullPointerException is caught
                // below, which dismisses the progress dialog if it was shown and toasts an error.
                Uri contentURI = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                Handler mHandler = new Handler();
                progresDialogo = ProgressDialog.show(MainActivity.this, "Aguarde", "Enviando...",
                     false, false);

                // Turns the content Uri into a file path through the MediaStore DATA column; a
                // null path also ends in the NullPointerException handler.
                String path = getPath(contentURI);

                File file = new File(path);

                Log.i("APP_MAPP", "entrou result 1");

                Log.i("APP_MAPP", "entrou result 2");
                String encodedImageData = Util.encoderBase64(file,MainActivity.this);

                Log.i("APP_MAPP", "chegou 3 " + encodedImageData);

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                Log.i("APP_MAPP", "chegou 4");
                params.add(new BasicNameValuePair("image", encodedImageData));
                params.add(new BasicNameValuePair("fotoDocCadProf", "S"));

                /*********************************************************************/
                //OKHTTPCLIENT PARAMETROS
                RequestBody formBody = null;
                // FormBody.Builder.add does not accept a null value, so a failed encoding is sent
                // as an empty "image".
                if (encodedImageData == null )
                    encodedImageData = "";

                formBody = new FormBody.Builder()
                        .add("image", encodedImageData)
                     .add("fotoDocCadProf", "S")
                        .build();
                Log.i("APP_MAPP", "chegou 6");

                /*********************************************************************/

                Log.i("APP_MAPP", "chegou 7");
                // The uploader receives the open progress dialog, the WebView and the id/label
                // stored by cadastroProfissionalFoto or cadastroProfissionalFotoChoose. Those
                // callbacks must run before the camera or gallery opens.
                FotoDocumentoCadastro fotoDocumentoCadastro = new FotoDocumentoCadastro(getApplicationContext(), jsHandler);
                caminhoFotoImagem = fotoDocumentoCadastro.httpClienteEnviaImagemServidorUsuarioLogado(formBody, progresDialogo,
                                                                                                      cadProfFotoId, webView, cadProfFotoLabel);
                Log.i("APP_MAPP", "chegou 10 caminhoFoto "+caminhoFotoImagem+" nome "+cadProfFotoNome);
            } catch (NullPointerException ef) {
                if (progresDialogo != null)
                    progresDialogo.dismiss();
                Toast.makeText(this,
                     "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this,
                     "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            RequestBody formBody = null;
            Log.i("img", "entrou result");
            String encodedImageData  = "";
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            Handler mHandler = new Handler();
            progresDialogo = ProgressDialog.show(MainActivity.this, "Aguarde", "Enviando...",
                 false, false);

            // The camera app writes through the provider Uri. If the expected file is missing, the
            // dialog is closed and the upload is abandoned.
            File f = new File(getFilesDir(), "novaImage.jpg");
            if (!f.exists()) {
                progresDialogo.dismiss();
                Toast.makeText(getBaseContext(), "Erro durante a captura de imagem", Toast.LENGTH_LONG).show();
                return;
            }
            Log.i("APP_MAPP", "entrou result 1");

            Log.i("APP_MAPP", "entrou result 2");
            encodedImageData = Util.encoderBase64(f, MainActivity.this);

            Log.i("APP_MAPP", "chegou 3 " + encodedImageData);

            params = new ArrayList<NameValuePair>();
            Log.i("APP_MAPP", "chegou 4");
            params.add(new BasicNameValuePair("image", encodedImageData));
            params.add(new BasicNameValuePair("fotoDocCadProf", "S"));

                /*********************************************************************/
                //OKHTTPCLIENT PARAMETROS
            if (encodedImageData == null )
                encodedImageData = "";

            // Same form layout as the gallery branch, so the server cannot tell the two sources
            // apart.
            formBody = new FormBody.Builder()
                    .add("image", encodedImageData)
                    .add("fotoDocCadProf", "S")
                    .build();
            Log.i("APP_MAPP", "chegou 6");

            /*********************************************************************/

            Log.i("APP_MAPP", "chegou 7");
         FotoDocumentoCadastro fotoDocumentoCadastro = new FotoDocumentoCadastro(getApplicationContext(), jsHandler);
            caminhoFotoImagem = fotoDocumentoCadastro.httpClienteEnviaImagemServidorUsuarioLogado(formBody, progresDialogo,
                                                                                                  cadProfFotoId, webView, cadProfFotoLabel);
            Log.i("APP_MAPP", "chegou 10 caminhoFoto "+caminhoFotoImagem+" nome "+cadProfFotoNome);

        }
        else {
            Log.i("img", "Erro  compressImage  foto");
        }
    }



    /**
     * Decodes a JPEG file scaled to fit within 612x816 while keeping its aspect ratio, then
     * applies the EXIF rotation, and returns null on unexpected errors. Worked example for
     * 4000x3000: the int division 4000/3000 gives 1. That is above the 0.75 limit ratio, so width
     * is fitted: scale 612/4000 = 0.153, giving 612x459.
     */
    private Bitmap compressImage(File imagePath) {

        Bitmap scaledBitmap = null;
        try {
            Log.i("APP_MAPP", "entrou result 11");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no bitmap, so the full image is never loaded just to measure it.
            options.inJustDecodeBounds = true;

            Bitmap bm = BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;
            // Images already within 612x816 keep their size. Otherwise the side that overflows
            // relative to the 0.75 width/height limit is pinned to its maximum, and the other side
            // is scaled by the same factor.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }
            Log.i("APP_MAPP", "entrou result 12");
            // inSampleSize makes the decoder skip pixels, so the bitmap actually decoded is close
            // to the target and memory stays bounded.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
            Log.i("APP_MAPP", "entrou result 121");
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            Log.i("APP_MAPP", "entrou result 122");
            try {
                Log.i("APP_MAPP", "entrou result 123");
                // If decoding runs out of memory, bm keeps the null from the bounds-only pass. The
                // draw further down then throws, and the outer catch returns null.
                bm = BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            } catch (OutOfMemoryError exception) {
                Log.i("APP_MAPP", "entrou result 124"+exception.getMessage());

            }
            try {
                Log.i("APP_MAPP", "entrou result 125");
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                Log.i("APP_MAPP", "entrou result 125-");

            } catch (OutOfMemoryError exception) {
                Log.i("APP_MAPP", "entrou result 126" + exception.getMessage());
                return scaledBitmap;
            }
            Log.i("APP_MAPP", "entrou result 13");
            // After the real decode, outWidth and outHeight describe the sampled bitmap. These
            // ratios therefore stretch that bitmap to exactly actualWidth x actualHeight.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Log.i("APP_MAPP", "entrou result 14");
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is first centred on the target's middle; the scale matrix, pivoted on
            // that same middle, then resizes it to fill the canvas.
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            Log.i("APP_MAPP", "entrou result 15");

            ExifInterface exif;
            try {
                exif = new ExifInterface(imagePath.getAbsolutePath());
                // Only 90, 180 and 270 degree tags add a rotation. Any other or missing tag leaves
                // an identity matrix, so the bitmap is copied unrotated.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                Log.e(TAG, " Error " + e.getMessage());
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, " Error " + ex.getMessage());
        } catch (Exception exf) {
            return null;
        }

        return scaledBitmap;
    }


    /**
     * Picks a power-free sampling factor: the smaller of the rounded height and width ratios, then
     * raised until the decoded pixel count is at most twice the requested area. Example: 4000x3000
     * toward 612x459 gives round(6.54) = 7 for both ratios. 12,000,000 / 49 = 244,898 is within
     * the 561,816 cap, so 7 is returned.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.i("APP_MAPP", "entrou result 1212");
        // Images no larger than the target keep 1, meaning full resolution.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        Log.i("APP_MAPP", "entrou result 1213");
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        Log.i("APP_MAPP", "entrou result 1214");
        return inSampleSize;
    }





	 /**
	  * caminhoAux is only logged; the page always receives the same fixed text through its
	  * msgTopoPagina function.
	  */
	 public void enviaCaminhoImagemNoAtoCadastro(String caminhoAux) {
		  Log.i("APP_MAPP", "enviar caminho img tela dentro Main = " + caminhoAux);
		  String msgRet = "Aqui são listadas entregas que ainda não PEGOU para entregar";

		  String javaS = "javascript:msgTopoPagina('";
		  javaS += msgRet;
		  javaS += "');";

		  jsHandler.javaFnCall(javaS);
	 }


    /**
     * Uploads on a new thread and returns at once with the outer resposta, which is still "". The
     * inner variable of the same name is a separate local, so the result reaches the page only
     * through recebeCaminhoFotoJava.
     */
    public String httpClienteEnviaImagemServidorNoAtoCadastro(final ArrayList nameValuePairs) {
		  String resposta = "";

		  Log.d("APP_MAPP", " vai buscar url main ");

		  new Thread(new Runnable() {
			 public void run() {

				Log.i("APP_MAPP", "run ---- thread ");
				try {

				  Url url = new Url();
				  String urlWS = url.getUploadFoto();

				  Util util = new Util();
				  String token =  util.tokenPost(getApplicationContext());
				  // The token from Util.tokenPost is appended as a query parameter to the upload
				  // URL.
				  urlWS += "?token=" + token;
				  Log.i("APP_MAPP", "url = " + url.getUploadFoto());

				  Log.i("img", "RECEBE IMG 7");
				  String resposta = ConexaoHttpClient.executaHttpPost(urlWS, nameValuePairs);

				  Log.i("APP_MAPP", "resposta = " + resposta);
				  resposta = resposta.trim();
				  // An empty reply after trimming sends nothing to the page.
				  if (!"".equals(resposta)) {
					 // A reply with "PNG" after its first character counts as a stored image path.
					 // For example, "f1.PNG" has position 3 and is passed on. A reply starting
					 // with "PNG" has position 0 and is reported as "Erro".
					 int pos = resposta.indexOf("PNG");
					 Log.i("APP_MAPP", "resposta 1 dar sequencia pos = " + pos);
					 if (pos > 0) {
						Log.i("APP_MAPP", "nome da imagem caminho =  " + resposta);
						 String javaS = "javascript:recebeCaminhoFotoJava('";
						 javaS += textoJs(resposta);
						 javaS += "');";

						 jsHandler.javaFnCall(javaS);
					 } else {
						Log.i("APP_MAPP", "resposta = " + resposta + " houve erro ao salvar foto");
						 String javaS = "javascript:recebeCaminhoFotoJava('";
						 javaS += "Erro";
						 javaS += "');";

						 jsHandler.javaFnCall(javaS);
					 }
				  }
				} catch (Exception e) {
				  Log.i("APP_MAPP", "run ---- erro " + e);
				}
			 }
		  }).start();
		  return resposta;
	 }

	 /**
	  * Same flow as the list overload, but it posts a prebuilt OkHttp form through
	  * ConexaoOkHttpClient.
	  */
	 public String httpClienteEnviaImagemServidorNoAtoCadastro(final RequestBody formBody) {
		  String resposta = "";

		  Log.d("APP_MAPP", " vai buscar url main ");

		  new Thread(new Runnable() {
			 public void run() {

				Log.i("APP_MAPP", "run ---- thread ");
				try {

				  Url url = new Url();
				  String urlWS = url.getUploadFoto();

				  Util util = new Util();
				  String token =  util.tokenPost(getApplicationContext());
				  urlWS += "?token=" + token;
				  Log.i("APP_MAPP", "url = " + url.getUploadFoto());

				  Log.i("img", "RECEBE IMG 12");
				  String resposta = ConexaoOkHttpClient.executaHttpPost(urlWS, formBody);

				  Log.i("APP_MAPP", "resposta = " + resposta);
				  resposta = resposta.trim();
				  if (!"".equals(resposta)) {
					 int pos = resposta.indexOf("PNG");
					 Log.i("APP_MAPP", "resposta 1 dar sequencia pos = " + pos);
					 if (pos > 0) {
						Log.i("APP_MAPP", "nome da imagem caminho =  " + resposta);
						 String javaS = "javascript:recebeCaminhoFotoJava('";
						 javaS += textoJs(resposta);
						 javaS += "');";

						 jsHandler.javaFnCall(javaS);
					 } else {
						Log.i("APP_MAPP", "resposta = " + resposta + " houve erro ao salvar foto");
						 String javaS = "javascript:recebeCaminhoFotoJava('";
						 javaS += "Erro";
						 javaS += "');";

						 jsHandler.javaFnCall(javaS);
					 }
				  }
				} catch (Exception e) {
				  Log.i("APP_MAPP", "run ---- erro " + e);
				}
			 }
		  }).start();
		  return resposta;
	 }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
 /**
     * cria a tabela local de mensagens.
    */

	 public void criarBancoMensagem() {
          Log.d("gcm*****", " criar banco Mensagem ");
        try {

		    //cria banco local

		    SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            Log.d("gcm*****",  " criar banco mensagem 2 ");
			myBanco.execSQL("CREATE TABLE IF NOT EXISTS [mensagem](" +
				   "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "idMensagem varchar(50)," +
				   "descricao text," +
				   "status varchar(2)," +
				   "confirmadoServidor varchar(2)," +
				   "perguntaCliente varchar(30)," +
				   "horaMotoboyViu varchar(10));");
            Log.d("gcm*****",   " banco criado ");

            myBanco.close();
        } catch (Exception e) {

            Log.e("gcm*****", "erro banco "+e);
        }
	 }

	 /**
	  * Sets "parar" to "S" in every row of validarService.
	  */
	 private void pausarServicoExecutarLogin() {
		  alterarPararValidarService("S");
	 }

	 /**
	  * Sets "parar" to "N" in every row of validarService.
	  */
	 private void ativarServicoExecutarLogin() {
		  alterarPararValidarService("N");
	 }


	/**
	 * If validarService does not exist, the SQLiteException raised is a subclass of SQLException,
	 * so it is caught and false is returned.
	 */
	public boolean alterarPararValidarService(String parar) {
		Log.d("alterar", "vai alterar campo parar em validarService para = " + parar);

		boolean resultado = false;
		try {
			SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
			myBanco.execSQL("UPDATE validarService SET parar ='" + parar + "'");
			myBanco.close();
			Log.d("alterar", "allterou parar servico segundo plano sucesso");

			resultado = true;

		} catch (SQLException ex) {
			Log.d("alterar", "não allterou parar");
		}
		return resultado;
	}

    /**
     * buscar GCM se esta salva no sqlite Motoboy
	* */
    public String verificarGcmEstaSalvoBanco() {

        // Returns the regId of the last row in gcm, or null when there are no rows or the query
        // fails.
        String resultado = null;
        SQLiteDatabase myBanco = null;
        Cursor c = null;

        try {

            myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            c = myBanco.rawQuery("SELECT regId FROM gcm", null);

            while (c.moveToNext()) {
                resultado = c.getString(c.getColumnIndex("regId"));
                Log.d("Main", " regId = " + resultado);
            }
        } catch (Exception erro) {

        } finally {
            if (c != null) c.close();
            if (myBanco != null) myBanco.close();
        }

        return  resultado;
    	}

	/**
	 * Posts login, password, a fixed "gcm" value, imei and app version on a new thread, then
	 * dispatches on the first character of the reply. "1" stores the session and redirects, "0"
	 * means wrong credentials, "2" means logged in on another phone, and "4" opens the terms
	 * dialog. Any other code is only logged. Right after starting the thread, the login message
	 * area on the page is cleared with an empty message.
	 */
	public Boolean logar2021(String loginBanco,String senhaBanco) {
		final String login = loginBanco;
		final String senha = senhaBanco;

		this.loginBanco = login;
		this.senhaBanco = senha;

		// The Handler is bound to the looper of the calling thread; the failure branches post
		// their dialogs and toasts through it.
		final Handler mHandler = new Handler();
		progresDialogo = ProgressDialog.show(MainActivity.this, "Aguarde", "Processando...",
			 false, false);

		new Thread(){
			public void run() {

				try {
					Url url = new Url();
					String urlBuscar = url.getUrlPostLogar();

					ConfiguracaoCliente configuracaoCliente = new ConfiguracaoCliente();
					String versaoApp = configuracaoCliente.getVersaoApp();

            RequestBody formBody  = null;
					 formBody = new FormBody.Builder()
								.add("login", MainActivity.this.loginBanco != null ? MainActivity.this.loginBanco : "")
								.add("senha", MainActivity.this.senhaBanco != null ? MainActivity.this.senhaBanco : "")
								.add("gcm", "12334")
								.add("imei", imeiTel != null ? imeiTel : "")
								.add("versao", versaoApp)
								.build();
					Log.i("Main", "loginBanco  = " + MainActivity.this.loginBanco + " gcmRegId  = " + "" + "12334" + " imeiTel" + imeiTel + " versao" + versaoApp);

					try {
						String resposta = ConexaoOkHttpClient.executaHttpPost(urlBuscar, formBody);

						Log.i("Main", "resposta login = " + resposta);
						// All whitespace is removed before parsing. A reply "1 42;S;abc;OL"
						// becomes "142;S;abc;OL", with code "1" and remainder "42;S;abc;OL". An
						// empty reply makes substring throw, which lands in the catch below.
						resposta = resposta.replaceAll("\\s+", "");// limpar espaços

						idMotoboyString = resposta.substring(1, (resposta.length()));
						String res = resposta.substring(0, 1);
						Log.i("Main", "resposta = " + res + " idMotoboyString = " + idMotoboyString);
						String tokenProf = "";

						if (res.equals("1")) {
							int posSeparador = idMotoboyString.indexOf(";");
							// Expects id;ativo;token;status. Fewer than four fields throws
							// ArrayIndexOutOfBoundsException, which is handled as a failed login.
							// A remainder without ';' is kept whole as the id, with no token and
							// no status from the server.
							if ((posSeparador > 0) && (idMotoboyString != null) &&  !"".equals(idMotoboyString)) {
								String[] parts = idMotoboyString.split(";");
								String idProfissionalFilial = parts[0];

								Log.d("Main", "0: " + idProfissionalFilial);
								Log.d("Main", "1: " + parts[1]);
								Log.d("Main", "2: ***");
								Log.d("Main", "3: " + parts[3]);
								ativo = parts[1];
								idMotoboyString = parts[0];
								tokenProf = parts[2];
								statusProfRetornoServidor = parts[3];
								Util.setSharedPreferences("ativo", ativo, MainActivity.this);
							}

							// Saves id, login, the senhaBanco field and ativo. This must happen
							// before the redirect, which reads this state from preferences and the
							// database.
							GravaPreferencias(idMotoboyString, MainActivity.this.loginBanco);
							if (!tokenProf.equals("")) {
								Util.setSharedPreferences("tokenAut", tokenProf, MainActivity.this);
							}

							motoboyEstaLogando = "S";
							// Runs from this worker thread; the redirect creates or updates the
							// motoboy row, then opens BuscarMensagem and finishes this activity.
							redirecionarBuscarMensagem2021(idMotoboyString);

							retornoGlobal = true;
						} else if (res.equals("0")) {
							Log.d("Main", "resposta = 0 chegou ");

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progresDialogo.dismiss();
									Log.d("Main", " vai exibir mesagem de erro retorno 2 ");
									enviarHtmlRespostaLogin("Dados não confere");// mensagem de erro ao logar
									Toast.makeText(MainActivity.this,
										 "Dados não confere", Toast.LENGTH_LONG).show();
								}
							});
							progresDialogo.dismiss();
						} else  if (res.equals("2")) {
							Log.d("Main", "resposta = 2 chegou ");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progresDialogo.dismiss();
									Log.d("Main", " vai exibir mesagem de erro retorno 2 ");
									enviarHtmlRespostaLogin("Você não pode logar em dois celulares");
									mensagemExibir("Erro", "Você não pode logar em dois celulares");

									Toast.makeText(MainActivity.this,
										 "Não é permitido", Toast.LENGTH_LONG).show();
								}
							});
							progresDialogo.dismiss();
						}   else if (res.equals("4")) {
							Log.d("Main", "resposta = 4 chegou ");
							Log.d("Main", "idMotoboyString =  " + idMotoboyString);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progresDialogo.dismiss();
									// Code "4": the server wants the terms accepted first, so the
									// parsed id goes to TermoAppActivity instead of the message
									// screen.
									mensagemExibirTermoApp(idMotoboyString);
								}
							});
							progresDialogo.dismiss();
						}


					} catch (Exception exception) {
						// Any failure in the request or parsing ends here. Only the offline case
						// records "Internet não conectada" in erroLogin; both cases clear the page
						// message and close the progress dialog.
						if (statusConexao() == false) {
							erroLogin = "Internet não conectada";
							Log.d("Main", "erroLogin 1 =  " + erroLogin);
							enviarHtmlRespostaLogin("");
						} else {
							Log.i("erro", "erro = " + exception);
							enviarHtmlRespostaLogin("");
							Log.i("Main", "erroLogin erro = " + exception);
						}
						retornoGlobal =  false;
						progresDialogo.dismiss();
					}
				} catch (Exception e) {
					progresDialogo.dismiss();
				}
			}
		}.start();
		Log.d("Main", "verificar se esta salvo no google saiu da thread");
		enviarHtmlRespostaLogin("");
		return retornoGlobal;
	}

    /**
     * Older login flow with the same reply format but only three fields: id, ativo and token, with
     * no version and no server status. It handles code "3" with a fixed explanatory dialog, and
     * any other unknown code shows erroLogin. On success, it uses the logout-aware redirect once
     * "logout" has ever been set.
     */
    public Boolean logar(String loginBanco,String senhaBanco) {
		  final String login = loginBanco;
		  final String senha = senhaBanco;

		  this.loginBanco = login;
		  this.senhaBanco = senha;

		  final Handler mHandler = new Handler();
		  progresDialogo = ProgressDialog.show(MainActivity.this, "Aguarde", "Processando...",
				false, false);

		  Log.d("Main", "verificar se esta salvo no google entrar thread");

        new Thread(){
            public void run() {

                try {

					 String gcmRegId = null;
					 Log.d("Main", "gcmRegId = " + gcmRegId);
					 Log.d("Main", "verificar se esta salvo no banco = " + gcmRegId);
					 gcmRegId = "12334";
					 Log.d("Main", "verificar se esta salvo no banco = " + gcmRegId);

						  Url url = new Url();
						  Log.d("definir", "time definido");

						  String urlBuscar = url.getUrlPostLogar();

						  RequestBody formBody  = null;
						  formBody = new FormBody.Builder()
								.add("login", MainActivity.this.loginBanco != null ? MainActivity.this.loginBanco : "")
								.add("senha", MainActivity.this.senhaBanco != null ? MainActivity.this.senhaBanco : "")
								.add("gcm", gcmRegId)
								.add("imei", imeiTel != null ? imeiTel : "")
								.build();
						  Log.d("Main", "url = " +urlBuscar);
						  try {
						  String resposta = ConexaoOkHttpClient.executaHttpPost(urlBuscar, formBody);

						  Log.i("Main", "resposta login = " + resposta);
						  resposta = resposta.replaceAll("\\s+", "");// limpar espaços

						  idMotoboyString = resposta.substring(1, (resposta.length()));
						  String res = resposta.substring(0, 1);
						  Log.i("Main", "resposta = " + res + " idMotoboyString = " + idMotoboyString);
						  String tokenProf = "";

						  if (res.equals("1")) {
									int posSeparador;
									posSeparador = idMotoboyString.indexOf(";");
									Log.i("Main", "reponse pos = " +  posSeparador);
									// parts[2] is read as the token, so a reply with only two
									// fields throws and is handled as a failed login.
									if ((posSeparador > 0) && (idMotoboyString != null) &&  !"".equals(idMotoboyString)) {
										String[] parts = idMotoboyString.split(";");
										String part1 = parts[0];
										String part2 = parts[1];

										Log.d("Main", "0: " + part1);
										Log.d("Main", "1: " + part2);
										Log.d("Main", "2: ***");
										ativo = parts[1];
										idMotoboyString = parts[0];
										tokenProf = parts[2];
									}
								Log.i("Main", "idMotoboy =" + idMotoboyString + " ativo =" + ativo);
								GravaPreferencias(idMotoboyString, MainActivity.this.loginBanco);

								//salvando token
								if (!tokenProf.equals("")) {
									Util.setSharedPreferences("tokenAut",tokenProf, MainActivity.this);
								}


								Log.d("Main", "chegou no controle versao ");

								motoboyEstaLogando = "S";
								SharedPreferences prefs = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
								String vezes = prefs.getString("logout","");

								// An unset "logout" means a first login, so the plain redirect
								// runs; otherwise isLogout() decides whether the stored row is
								// overwritten.
								if (vezes.equals("")) {
									redirecionarBuscarMensagem(idMotoboyString);
								} else {
									redirecionarBuscarMensagem(idMotoboyString, isLogout());
								}

							retornoGlobal = true;
						} else if (res.equals("0")) {

								Log.d("Main", "resposta = 0 chegou ");

								mHandler.post(new Runnable() {
									 @Override
									 public void run() {
										 progresDialogo.dismiss();
										 Log.d("Main", " vai exibir mesagem de erro retorno 2 ");
										 enviarHtmlRespostaLogin("Dados não confere");// mensagem de erro ao logar
										 Toast.makeText(MainActivity.this,
												   "Dados não confere", Toast.LENGTH_LONG).show();
									 }
								});
								progresDialogo.dismiss();

						 } else  if (res.equals("2")) {

							  Log.d("Main", "resposta = 2 chegou ");
							  mHandler.post(new Runnable() {
									@Override
									public void run() {
										 progresDialogo.dismiss();
										 Log.d("Main", " vai exibir mesagem de erro retorno 2 ");
										 enviarHtmlRespostaLogin("Você não pode logar em dois celulares");
										 mensagemExibir("Erro", "Você não pode logar em dois celulares");

										 Toast.makeText(MainActivity.this,
												   "Não é permitido", Toast.LENGTH_LONG).show();
									}
							  });
							   progresDialogo.dismiss();
						 } else  if (res.equals("3")) {

							 Log.d("Main", "resposta = 3 chegou ");
							 mHandler.post(new Runnable() {
									@Override
									public void run() {
										 progresDialogo.dismiss();
										 Log.d("Main", " vai exibir mesagem de erro retorno 3 ");
										 enviarHtmlRespostaLogin("");
										 mensagemExibir("Erro", "Este aplicativo \u00e9 somente para motoboys que prestam servi\u00e7os diretos para a                        empresa Exemplo Transportes S.A.,\n para voc\u00ea us\u00e1-lo favor entrar em contato                        para verificar se existem vagas. \n Para pegar servi\u00e7o avulso favor baixar nosso outro                         aplicativo\n Exemplo Entregador\n Ele tem um escudo preto");
							 }
						 });
						 progresDialogo.dismiss();
					 } else  {
						  Log.d("Main", "handler post ");
						  mHandler.post(new Runnable() {
							  @Override
							  public void run() {
									progresDialogo.dismiss();
									Log.d("Main", "handler post dentro ");
									mensagemExibir("Erro", erroLogin);
									enviarHtmlRespostaLogin(erroLogin);

									Toast.makeText(MainActivity.this, "Favor verficar",
												  Toast.LENGTH_LONG).show();

							  }
						  });
						  progresDialogo.dismiss();
						  Log.d("Main", "erroLogin = " + erroLogin);
					 }


                } catch (Exception exception) {
                    if (statusConexao() == false) {
                        erroLogin = "Internet não conectada";
                        Log.d("Main", "erroLogin 1 =  " + erroLogin);
								enviarHtmlRespostaLogin("");
                    } else {
                        Log.i("erro", "erro = " + exception);
								enviarHtmlRespostaLogin("");
                        Log.i("Main", "erroLogin erro = " + exception);
                    }
                    retornoGlobal =  false;
                    progresDialogo.dismiss();
                }
                } catch (Exception e) {
                    progresDialogo.dismiss();
                }
            }
        }.start();
        Log.d("Main", "verificar se esta salvo no google saiu da thread");
		  enviarHtmlRespostaLogin("");
        return retornoGlobal;
    }

    /**
     * envia mensagem para tela login
     * quando o app estiver sendo usado pelo motobot
    */
    public void enviarHtmlRespostaLogin(String msg) {
        Log.d("lg", "enviarHtmlRespostaLogin() - envia html resposta login " + msg);
		  String javaS = "javascript:msgLogin('";
		  javaS += textoJs(msg);
        javaS += "');";
        jsHandler.javaFnCall(javaS);
	 }

	 static String textoJs(String valor) {
		  String texto = String.valueOf(valor);
		  StringBuilder sb = new StringBuilder(texto.length());
		  for (int i = 0; i < texto.length(); i++) {
			   char ch = texto.charAt(i);
			   if (Character.isLetterOrDigit(ch) || ch == ' ') {
					sb.append(ch);
			   } else {
					sb.append(String.format("\\u%04x", (int) ch));
			   }
		  }
		  return sb.toString();
	 }

	 /**
	  * Sends msg to the page's msgCadastro function, escaped by textoJs.
	  */
	 public void enviarHtmlRespostaCadastro(String msg) {
		  Log.d("lg", "enviarHtmlRespostaCadastro - envia html resposta login " + msg);
		  String javaS = "javascript:javascript:msgCadastro('";
		  javaS += textoJs(msg);
		  javaS += "');";
		  jsHandler.javaFnCall(javaS);
	 }

    /**
     * Pre-fills the page's login form with the saved credentials through enviaLoginSenha; each
     * value is escaped separately.
     */
    public void enviarHtmlLoginSenha(String login, String senha) {
        Log.d("lg", "envia html login e senha " + login);
        String javaS = "javascript:enviaLoginSenha('";
        javaS += textoJs(login);
        javaS += "','";
        javaS += textoJs(senha);
        javaS += "');";

        jsHandler.javaFnCall(javaS);
    }

    /**
     * The password stored is the senhaBanco field, not a parameter, so callers assign senhaBanco
     * first. status is always "A". commit() writes synchronously, so the values are on disk before
     * the redirect reads them.
     */
    public void  GravaPreferencias(String id, String login) {
        sharedPreferences =  getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("id",id);
        editor.putString("login", login);
        editor.putString("senha", senhaBanco);
        editor.putString("status","A");
		  editor.putString("ativo", ativo);
        editor.commit();
    }

    public void  GravaPreferenciasImeiCelular(String imei ) {
        sharedPreferences =  getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imei",imei);
        editor.commit();
    }

    /**
     * Missing keys come back as the "id" and "login" defaults. The login default is turned into ""
     * before being sent to the page, but idMotoboyString can end up holding the text "id".
     */
    public void RecuperaPreferencias() {
        sharedPreferences =  getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);
        idMotoboyString = sharedPreferences.getString("id", "id");
        String valorLogin = sharedPreferences.getString("login", "login");
        String valorSenha = sharedPreferences.getString("senha", "");

        if ("login".equals(valorLogin))
                valorLogin = "";

		  enviarHtmlLoginSenha(valorLogin,valorSenha);
        sharedPreferences = null;
	 }

    /**
     * OK only closes the dialog, while the button labelled "Yes" finishes the activity. Any
     * exception from show() is ignored.
     */
    public void  mensagemExibir(String titulo ,String texto) {
        Log.i("mensagem exibir", "titulo / texto = " + titulo + texto);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(titulo);
        alert.setMessage(texto);
        alert.setNeutralButton("OK",null);

        alert.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();

            }
        });

        try {
            alert.show();
        } catch (Exception erro) {

        }

    }
    /**
	  * Função exibe mensagem termos de serviço
	  * @param idMotoboyString id motoboy
	  */
	 public void  mensagemExibirTermoApp(final String idMotoboyString) {
		  AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  alert.setTitle("Termos e condições");
		  alert.setMessage("Para utilizar o aplicativo, você precisa ler e concordar com os termos e condições " +
				"de uso. ");
		  alert.setCancelable(false);
		  alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					 Intent intent = new Intent(MainActivity.this,TermoAppActivity.class);
					 intent.putExtra("idMotoboy",idMotoboyString);
				    intent.putExtra("view","MainActivity");
				    MainActivity.this.startActivity(intent);
				}
		  });
		  AlertDialog dialogoTermos = alert.create();
		  dialogoTermos.show();
	 }

    /**
     * Grava o profissional no banco local, inicia o servico BuscarServico
     * e abre a tela BuscarMensagem.
     * */

    public void redirecionarBuscarMensagem(String idMotoboy) {
		idMotoboyString = idMotoboy;
		ativarServicoExecutarLogin();

		String auxIdm = buscarIdMotoboy();
		Log.d("Main", "dentro metodo buscar mensagem");
		Log.i("APP_MAPP", "status motoboy +++= "+buscarStatusMotoboy());

		if ( !"0".equals(auxIdm)) {
			Log.d("APP_MAPP", "entrou no alterar ");
			alterarIdMototoboy(idMotoboyString);
		} else {
			criarBanco(idMotoboyString, loginBanco, senhaBanco);
			Log.d("APP_MAPP", "criou banco");
		}

		Log.i("APP_MAPP", "status motoboy +++= "+buscarStatusMotoboy());
		// Binding is used only to reach the BuscarServico instance. Once connected, the service is
		// started when the stored status is not "OF", and the connection is released at once.
		ServiceConnection sConn = new ServiceConnection() {
				 @Override
				 public void onBindingDied(ComponentName name) {
					 Log.v(TAG_SBIND, "Vinculação morreu. Class : " + getClass().getName());
				 }//onBindingDied

				 @Override
				 public void onNullBinding(ComponentName name) {
					Log.v(TAG_SBIND,  "O vínculo era nulo. Class :" + getClass().getName());
				 }//onNullBinding

				 @Override
				 public void onServiceConnected(ComponentName name, IBinder service) {
					 final BuscarServico.LocalBinder binder = (BuscarServico.LocalBinder) service;
					 final BuscarServico buscarServico = binder.getService();
					 String resultadoStatusProf = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();


					 // On API 26 and newer, a service started with startForegroundService must
					 // call startForeground soon after. The bound instance is used to do that with
					 // notification id 102.
					 if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						 Log.v(TAG_SBIND,  "Servico Start Android >= 8 Class :" + getClass().getName());
						 if (!"OF".equals(resultadoStatusProf)) {
							 MainActivity.this.startForegroundService(new Intent(getApplicationContext(), BuscarServico.class));
							 buscarServico.startForeground(102, new NotificationUtils(getApplicationContext()).createNotificationService());
						 }
					 } else {
							 if (!"OF".equals(resultadoStatusProf)) {
								 Log.v(TAG_SBIND,  "Servico Start Android < 8 Class :" + getClass().getName());
								 MainActivity.this.startService(new Intent(getApplicationContext(), BuscarServico.class));
							 }
					 }
					 MainActivity.this.unbindService(this);
				  }//onServiceConnected

				 @Override
				 public void onServiceDisconnected(ComponentName name) {
					 Log.v(TAG_SBIND, "O serviço está desconectado .. Class :" + getClass().getName());
				 }//onServiceDisconnected
		  };//ServiceConnection



		  try {
			  // BIND_AUTO_CREATE creates the service if needed so onServiceConnected can run; a
			  // RuntimeException from binding is only logged.
			  bindService( new Intent(getApplicationContext(), BuscarServico.class), sConn,Context.BIND_AUTO_CREATE);
		  }
		  catch (RuntimeException re) {
			 Log.v(TAG_SBIND,  " Exception Bind  :" + getClass().getName());
		  }



        // The four service settings are read through GravaPreferencias and written back under the
        // same keys in "PREFS_PRIVATE" with apply(), which saves asynchronously.
        GravaPreferencias gravaPreferencia = new GravaPreferencias(MainActivity.this);
        
        String sharedBuscaSM = gravaPreferencia.RecuperaPreferencias("buscarServicoMensagem");
        String sharedFirebase = gravaPreferencia.RecuperaPreferencias("firebase");
        int sharedNumero = gravaPreferencia.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
        int tempoRodarEntrega = gravaPreferencia.RecuperaPreferenciastempoRodarEntrega();

     	 Log.i("se", "main, shareds  sharedBuscaSM ="+sharedBuscaSM+" sharedFirebase= "+sharedFirebase+
     	       		" sharedNumero= "+sharedNumero+" tempoRodarEntrega= "+tempoRodarEntrega+" ");
     	 
        SharedPreferences.Editor prefs = getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE).edit();
        prefs.putString("buscarServicoMensagem",sharedBuscaSM);
        prefs.putString("firebase",sharedFirebase);
        prefs.putInt("numeroVezesBuscouMensagem",sharedNumero);
        prefs.putInt("tempoRodarEntrega",tempoRodarEntrega);
        prefs.apply();

        Intent i = new Intent(this, BuscarMensagem.class);
        Log.i("se", "intent idMotoboy = " + idMotoboyString);
        i.putExtra("idMotoboy", idMotoboyString);
			  // A new registration takes precedence over a login, so at most one of "cadastroNovo"
			  // or "logando" is sent.
			  if ("S".equals(saberSeCadastroNovo)) {
				  i.putExtra("cadastroNovo", "S");
			  } else if ("S".equals(motoboyEstaLogando)) {
					Log.i("se", "motoboy ta logando");
					i.putExtra("logando", "S");
			   }

        Log.i("se", "put Extra ");

        startActivity(i);
        finish();
	 }

	/**
	 * The login path after 2021. It rewrites the stored row only when the id differs, creates it
	 * if missing, and sets "logout" to "N". Unlike the other redirects, it neither binds the
	 * service nor changes validarService.
	 */
	public void redirecionarBuscarMensagem2021(String idMotoboyString) {
			final GravaPreferencias gravaPreferencia;

			this.idMotoboyString = idMotoboyString;

			String auxIdm = buscarIdMotoboy();
			Log.d("Main", "auxIdm = " + auxIdm + " idMo " + idMotoboyString);
			if (!"0".equals(auxIdm)) {
				Log.d("APP_MAPP", "entrou no alterar ");
				if (!idMotoboyString.equals(auxIdm) ) {
					 alterarIdMototoboy(this.idMotoboyString);
					 Log.d("APP_MAPP", "entrou no alterarIdMototoboy ");
				}
			} else {
				Log.d("Main", "criar banco 2021 LoginBanco " + loginBanco);
				criarBanco(this.idMotoboyString, loginBanco, senhaBanco);
				Log.d("APP_MAPP", "criou banco --- 2021 ");
			}
			Log.i("APP_MAPP", "status motoboy +++= " + buscarStatusMotoboy());
			// buscarDadosProf only logs the stored rows here; its return value is not used.
			buscarDadosProf();
			gravaPreferencia = new GravaPreferencias(MainActivity.this);

			String sharedBuscaSM = gravaPreferencia.RecuperaPreferencias("buscarServicoMensagem");
			String sharedFirebase = gravaPreferencia.RecuperaPreferencias("firebase");
			int sharedNumero = gravaPreferencia.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
			int tempoRodarEntrega = gravaPreferencia.RecuperaPreferenciastempoRodarEntrega();

			Log.i("se", "main, shareds  sharedBuscaSM =" + sharedBuscaSM + " sharedFirebase= " + sharedFirebase +
				 " sharedNumero= " + sharedNumero + " tempoRodarEntrega= " + tempoRodarEntrega + " ");

			SharedPreferences.Editor prefs = getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE).edit();
			prefs.putString("buscarServicoMensagem", sharedBuscaSM);
			prefs.putString("firebase", sharedFirebase);
			prefs.putInt("numeroVezesBuscouMensagem", sharedNumero);
			prefs.putInt("tempoRodarEntrega", tempoRodarEntrega);
			prefs.apply();

			Intent i = new Intent(this, BuscarMensagem.class);
			Log.i("se", "intent idMotoboy = " + idMotoboyString);
			i.putExtra("idMotoboy", idMotoboyString);
			if ("S".equals(saberSeCadastroNovo)) {
				i.putExtra("cadastroNovo", "S");
			} else if ("S".equals(motoboyEstaLogando)) {
				Log.i("se", "motoboy ta logando");
				i.putExtra("logando", "S");
			}
			Util.setSharedPreferences("logout","N", getApplicationContext());
			Log.i("se", "put Extra ");
			buscarDadosProf();
			startActivity(i);
			finish();
	}

    /**
     * Same as the one-argument redirect, except that an existing row is overwritten only when
     * isLogout is true, which also resets "logout" to "N". When isLogout is false, the stored row
     * is kept as it is.
     */
    public void  redirecionarBuscarMensagem(String idMotoboy, boolean isLogout) {
        idMotoboyString = idMotoboy;
        ativarServicoExecutarLogin();

        String auxIdm = buscarIdMotoboy();
        Log.d("Main", "dentro metodo buscar mensagem");
        Log.i("APP_MAPP", "status motoboy +++= "+buscarStatusMotoboy());

        if ( !"0".equals(auxIdm)) {
		  		Log.d("APP_MAPP", "entrou no alterar ");

              if (isLogout) {
               alterarIdMototoboy(idMotoboyString);
					Log.d("APP_MAPP", "entrou no alterarIdMototoboy ");
					Util.setSharedPreferences("logout","N",getApplicationContext());
				  }
      	 } else {
            criarBanco(idMotoboyString, loginBanco, senhaBanco);
            Log.d("APP_MAPP", "criou banco");
        }

        Log.i("APP_MAPP", "status motoboy +++= "+buscarStatusMotoboy());
        
        ServiceConnection sConn = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName name) {
               Log.v(TAG_SBIND, "Vinculação morreu. Class : " + getClass().getName());
            }//onBindingDied

            @Override
            public void onNullBinding(ComponentName name) {
                Log.v(TAG_SBIND,  "O vínculo era nulo. Class :" + getClass().getName());
					  }//onNullBinding

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final BuscarServico.LocalBinder binder = (BuscarServico.LocalBinder) service;
                final BuscarServico buscarServico = binder.getService();
                String resultadoStatusProf = new ControleDadosMotoboy(getApplicationContext()).buscaStatusMotoboy();


                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Log.v(TAG_SBIND, "Servico Start Android >= 8 Class :" + getClass().getName());
                    if (!"OF".equals(resultadoStatusProf)) {
                        MainActivity.this.startForegroundService(new Intent(getApplicationContext(), BuscarServico.class));
                        buscarServico.startForeground(102, new NotificationUtils(getApplicationContext()).createNotificationService());
                    }
                } else {
                    if (!"OF".equals(resultadoStatusProf)) {
                        Log.v(TAG_SBIND,  "Servico Start Android < 8 Class :" + getClass().getName());
                        MainActivity.this.startService(new Intent(getApplicationContext(), BuscarServico.class));
                    }
                }
                MainActivity.this.unbindService(this);
            }//onServiceConnected

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(TAG_SBIND, "O serviço está desconectado .. Class :" + getClass().getName());
            }//onServiceDisconnected
        };//ServiceConnection



        try {
            bindService( new Intent(getApplicationContext(), BuscarServico.class), sConn,Context.BIND_AUTO_CREATE);
        }
        catch (RuntimeException re) {
            Log.v(TAG_SBIND,  " Exception Bind  :" + getClass().getName());
        }



        GravaPreferencias gravaPreferencia = new GravaPreferencias(MainActivity.this);
        
        String sharedBuscaSM = gravaPreferencia.RecuperaPreferencias("buscarServicoMensagem");
        String sharedFirebase = gravaPreferencia.RecuperaPreferencias("firebase");
        int sharedNumero = gravaPreferencia.RecuperaPreferenciasIntnumeroVezesBuscouMensagem();
        int tempoRodarEntrega = gravaPreferencia.RecuperaPreferenciastempoRodarEntrega();

     	 Log.i("se", "main, shareds  sharedBuscaSM ="+sharedBuscaSM+" sharedFirebase= "+sharedFirebase+
     	       		" sharedNumero= "+sharedNumero+" tempoRodarEntrega= "+tempoRodarEntrega+" ");
     	 
        SharedPreferences.Editor prefs = getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE).edit();
        prefs.putString("buscarServicoMensagem",sharedBuscaSM);
        prefs.putString("firebase",sharedFirebase);
        prefs.putInt("numeroVezesBuscouMensagem",sharedNumero);
        prefs.putInt("tempoRodarEntrega",tempoRodarEntrega);
        prefs.apply();

        Intent i = new Intent(this, BuscarMensagem.class);
        Log.i("se", "intent idMotoboy = " + idMotoboyString);
        i.putExtra("idMotoboy", idMotoboyString);
			  if ("S".equals(saberSeCadastroNovo)) {
				  i.putExtra("cadastroNovo", "S");
					} else if ("S".equals(motoboyEstaLogando)) {
						Log.i("se", "motoboy ta logando");
						i.putExtra("logando", "S");
					}

        Log.i("se", "put Extra ");

        startActivity(i);
        finish();
		}

    /**
     * cria a tabela sqlite motoboy (id, login, senha, status, la, lo)
     * e insere o profissional quando o id for maior que zero
	*/

    public void criarBanco(String id , String login , String senha) {

        SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);//cria banco local
			  myBanco.execSQL("CREATE TABLE IF NOT EXISTS [motoboy](" +
								"[_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
								"id varchar(50), " +
								"login varchar(100), " +
								"senha varchar(100), " +
								"status varchar(2), " +
								"la varchar(50), " +
								"lo varchar(50));");

          // A non-numeric id, such as the "id" default from RecuperaPreferencias, makes parseInt
          // throw NumberFormatException, which this method does not catch.
          int idProfInt = Integer.parseInt(id);

          Log.i("se", "idProfInt " + idProfInt);

          if (idProfInt > 0) {

				 Log.i("se", "idProfInt " + idProfInt);

             if (!statusProfRetornoServidor.equals("")) {
					  Log.i("se", "INSERIU  statusProfRetornoServidor "+statusProfRetornoServidor+" login = "+ login+" id "+id);
                // Values are bound through placeholders, so quotes in login or password cannot
                // alter the statement.
                myBanco.execSQL("INSERT INTO motoboy(id,login,senha,status) VALUES(?,?,?,?)",
                      new Object[]{id, login, senha, statusProfRetornoServidor});
             } else {
					  Log.i("se", "INSERIU  status OFF ");
					  myBanco.execSQL("INSERT INTO motoboy(id,login,senha,status) VALUES(?,?,?,'OF')",
							new Object[]{id, login, senha});
				 }

             Log.i("se", "INSERIU  pronto ");
          } 
			 myBanco.close();
    }


	 /**
	  * Logs id, login and status of every row and returns the last id. It returns "0" when the
	  * query fails, for example when the table is missing, and null when there are no rows.
	  */
	 public String buscarDadosProf() {
     	 	//retorna o idMotoboy da tabela sqlite  id motoboy
     	 	String id = null;
			 Log.d("bm", "vai buscar dados prof main");
       String login;
       String status;
       SQLiteDatabase myBanco = null;
       Cursor c = null;
     	 try {

     	 	myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
			c = myBanco.rawQuery("SELECT * FROM motoboy ", null);

            while (c.moveToNext()) {
              	id = c.getString(c.getColumnIndex("id"));
					 login = c.getString(c.getColumnIndex("login"));
					 status = c.getString(c.getColumnIndex("status"));

					 Log.d("bm", "Dados Prof Banco -> id :" + id + " - login : " + login + " status " + status);
              }
            
        } catch (Exception err) {
            
            id = "0";
        } finally {
          if (c != null) c.close();
          if (myBanco != null) myBanco.close();
        }
    	 
        return id;
    }

    /**
     * buscar id prof da tabela motoboy sqlite, se existir id
     * quer dizer que já tem dados gravado no banco
     * se nao exitir ele tem que gravar os dados no banco
    */
    public String buscarIdMotoboy() {

        //retorna o idMotoboy da tabela sqlite  id motoboy
        String id = null;
        SQLiteDatabase myBanco = null;
        Cursor c = null;
        try {

            myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
            c = myBanco.rawQuery("SELECT * FROM motoboy ", null);

            while (c.moveToNext()) {
                    id = c.getString(c.getColumnIndex("id"));
							  Log.d("i", id);
            }
        } catch (Exception err) {

            id = "0";
        } finally {
            if (c != null) c.close();
            if (myBanco != null) myBanco.close();
        }
        return id;

    }

  
	 /**
	  * Counts rows in motoboy; when the query fails, for example because the table is missing, the
	  * initial 0 is returned.
	  */
	 public int buscarLinhaTabelaMotoboy() {
     	  
			 
			  SQLiteDatabase myBanco = null;
			  Cursor c = null;
			  int qtdRegistros = 0;

			  try {

					myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
					c = myBanco.rawQuery("SELECT count(*) FROM motoboy ", null);
					c.moveToFirst();
					qtdRegistros=c.getInt(0);//index start 0 (zero)

			  } catch (Exception erro) {

			  } finally {
					if (c != null) c.close();
					if (myBanco != null) myBanco.close();
			  }
			  return qtdRegistros;
	 }


	/**
	 * Returns the status of the last row, "0" on failure or null with no rows. startApp and the
	 * redirects only log it.
	 */
	public String buscarStatusMotoboy() {

		//retorna o  status da tabela sqlite motoboy
		String resultado = null;
		SQLiteDatabase myBanco = null;
		Cursor c = null;

		try {

			myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
			c = myBanco.rawQuery("SELECT status FROM motoboy ", null);

			while (c.moveToNext()) {
				 resultado = c.getString(c.getColumnIndex("status"));
				 Log.d("Main", "status do motoboy --- ..." + resultado);
			}
		} catch (Exception err) {

			resultado = "0";
		} finally {
			if (c != null) c.close();
			if (myBanco != null) myBanco.close();
		}


		return resultado;
	}



	 /**
     * apaga a tabela entrega do banco sqlite
     * 
    */

	 @SuppressWarnings("unused")
	 public boolean deletarBancoMotoboy() {
     	 	  
			 boolean resultado = false;
			 
			 try {
				 SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
				 myBanco.execSQL("DROP TABLE entrega");

				 myBanco.close();
				 Log.d("deletou","deletou tabela entrega com sucesso!!!!!!!!!!!!!");

				 resultado =  true;

			 } catch(SQLException ex) {
				 Log.d("deletar","não deletou");
			 } 
			 
			 return resultado;
	 }


	 /**
	  * Sets status in every row of the sts table in the separate servico.db database; false if the
	  * statement fails.
	  */
	 public boolean alterarStatusServicoBancoMain(String status) {
     	 	  boolean resultado =  false;
			    try {

			        SQLiteDatabase myBanco = openOrCreateDatabase("servico.db", MODE_PRIVATE, null);
				     myBanco.execSQL("UPDATE sts SET status ='" + status + "'");
				     myBanco.close();
				     Log.d("alterar", "allterou com sucesso status serviço");

                 resultado =  true;

			    } catch (SQLException ex) {
				     Log.d("alterar", "não allterou");
			    }
			    return resultado;
	 }

   /**
    * Sets status in every row of motoboy, which in practice is the single stored professional.
    */
   private boolean alterarStatusMototoboy(String status) {
     	  boolean resultado =  false;
			 
			 	try {
					 
                SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
				    myBanco.execSQL("UPDATE motoboy SET status ='" + status + "' ");
				    myBanco.close();
                Log.d("statusProf", "alterarStatusMototoboy(status)  "+status);

		          resultado =  true;
			 	} catch (SQLException ex) {
			 		Log.d("alterar", "não allterou");
			 	}
			 	return resultado;
	 }

    /**
     * Overwrites id, login and password in every motoboy row and marks it 'OL'. login and password
     * come from the loginBanco and senhaBanco fields, so they must hold the current credentials.
     */
    public boolean alterarIdMototoboy(String id) {
     	 	 
			 boolean resultado = false;
			 
			 	try {
				 	SQLiteDatabase myBanco = openOrCreateDatabase("motoboyM.db", MODE_PRIVATE, null);
					myBanco.execSQL("UPDATE motoboy SET id =?,login =?,senha =?,status='OL' ",
						 new Object[]{id, loginBanco, senhaBanco});
					myBanco.close();
					Log.d("Main", "allterou com sucesso id login senha e status id=" + id );
					resultado =  true;
			 	} catch (SQLException ex) {
			 		Log.d("alterar", "não allterou");
			 	}
			 	
			 return resultado;
	 }


  // Retorna verdadeiro se há uma conexão ativa, caso contrário, retorna falso.
   public boolean statusConexao() {
     	 	  ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(MainActivity.CONNECTIVITY_SERVICE);
			 if (conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
			      return true;
			 } else if (conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conectivtyManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() ) {
			      return true;
			 }
			 return false;
	 }

    /**
     * commit() writes synchronously, so a following RecuperaPreferenciasAux sees the value.
     */
    public void GravaPreferenciasAux(String chave, String valor) {
        sharedPreferences =  getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(chave,valor);

        editor.commit();
    }

    /**
     * The key doubles as the default, so a missing entry returns its own name; callers test for
     * that instead of null.
     */
    public String RecuperaPreferenciasAux(String texto) {
        String valor;

        sharedPreferences =  getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);
        valor = sharedPreferences.getString(texto, texto);
        sharedPreferences = null;

        return valor;
   }


   /**
    * Closes a login or upload progress dialog so it does not stay attached to a window that is
    * leaving the screen.
    */
   @Override
   public void onPause() {
       super.onPause(); //Call the base method.

       if ((progresDialogo != null) && (progresDialogo.isShowing())) {
             progresDialogo.dismiss();
       }

   }

   @Override
   protected void onResume() {
       super.onResume();

   }

   @Override
   protected void onDestroy() {
       super.onDestroy();
   }


	// Exibe o erro e fecha a tela ao confirmar
	private void dialogoErrorInternet(String string) {

		Log.i("APP_MAPP", "Metodo dialogoErrorInternet inicializado");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(string);
		dialog.setPositiveButton("OK", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
			}
		});

		dialog.create();
		try {
			dialog.show();
		} catch (Exception erro) {

		}
	}



    /**
     * Unlike statusConexao, this looks at the active network of any type and requires it to be
     * both available and connected.
     */
    private boolean isConexaoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return ( (cm.getActiveNetworkInfo() != null)
                && (cm.getActiveNetworkInfo().isAvailable())
                && (cm.getActiveNetworkInfo().isConnected()) );
    }

/**
 * Item 0 picks from the gallery, handled under GALLERY. Item 1 captures with the camera, handled
 * under REQUEST_IMAGE_CAPTURE.
 */
private void showPictureDialog() {
    AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
    pictureDialog.setTitle("Selecionar ação");
    String[] pictureDialogItems = {
            "Selecione a foto da galeria",
            "Capturar foto da câmera" };
    pictureDialog.setItems(pictureDialogItems,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            choosePhotoFromGallary();
                            break;
                        case 1:
                            takePhotoFromCamera();
                            break;
                    }
                }
            });
    pictureDialog.show();
 }
 /**
  * ACTION_PICK over external images; the chosen Uri returns in onActivityResult under GALLERY.
  */
 public void choosePhotoFromGallary() {
    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(galleryIntent, GALLERY);
  }

  private void takePhotoFromCamera() {

    abrirCameraCadProf();
  }

   /**
    * "Sim" opens this app's settings page so location can be granted. "Nao" requests the other
    * permissions, leaving location denied.
    */
   private void dialogoPermissaoGps()  {

      Log.i("permissao",   "entrou aqui");
      Log.i("APP_MAPP", "Metodo dialogoPermissaoGps inicializado");
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setIcon(R.mipmap.ic_launcher);
      dialog.setTitle(R.string.app_name);
      dialog.setMessage("Este aplicativo precisa do GPS  ativado. --Deseja habilitar?");
      dialog.setPositiveButton("Sim", new OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent();
              intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              intent.setData(Uri.fromParts("package", getPackageName(), null));
              MainActivity.this.startActivity(intent);
          }
      });
      dialog.setNegativeButton("Nao", new OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
              checkPermissionsNotLocation();

          }

      });

      dialog.create();
      dialog.show();
  }

 // Obtem o caminho do arquivo da imagem a partir da Uri
 public String getPath(Uri uri) {
         String[] projection = { MediaStore.Images.Media.DATA };
         Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
         String caminho = null;
         if (cursor.moveToFirst()) {
         int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        caminho = cursor.getString(column_index);
         }
         cursor.close();
         return caminho;
 }

    /**
     * WebViewClient that keeps navigation inside the WebView limited to the server's host, and
     * replaces failed pages with a blank view and an error dialog.
     */
    private class MyBrowser extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.i("APP_MAPP", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado MainActivity");
			Log.i("APP_MAPP", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Host "+Uri.parse(url).getHost()+" D "+(new Url()).getHost());
			Log.i("APP_MAPP", "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Scheme "+Uri.parse(url).getScheme());
			try {
				String host = Uri.parse(url).getHost();
				if (host != null && (host.equals((new Url()).getHost()) || host.endsWith("." + (new Url()).getHost()))
						&& "https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
					return false;
				}
			} catch (Exception ex) {
			}

			// Any other page stays out of this WebView, which exposes the JavaScript bridge.
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.i("APP_MAPP", "Metodo onPageStarted - MyBrowser ");

		}
		@Override
		public void onPageFinished(WebView view, String url)
	   {
		   super.onPageFinished(view, url);

           Log.i("APP_MAPP", "Metodo onPageFinished - MyBrowser " + url);

       }
        /**
         * The failed page is replaced with about:blank first, so the browser's own error page is
         * never shown. When a network is active, the WebView is hidden, and three error codes get
         * specific dialogs. When offline, the message built in startApp is shown instead.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl ) {
            Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser inicializado : errorCode" + errorCode);

				view.loadUrl("about:blank");
            if(isConexaoInternet(getApplicationContext())) {
                view.setVisibility(View.INVISIBLE);
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou) : errorCode" + errorCode);
                        dialogoErrorInternet("Desculpe houve algum erro em sua rede, favor refazer");
                        break;
                    case WebViewClient.ERROR_CONNECT:
                        Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor) : errorCode" + errorCode);
                        dialogoErrorInternet("Falhou ao conectar! Favor reniciar Aplicativo novamente ");
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                        Log.i("APP_MAPP", "Metodo onReceivedError - MyBrowser (Conexão expirou) : errorCode" + errorCode);
                        dialogoErrorInternet("Conexão expirou ! Favor reniciar Aplicativo novamente");
                        break;
                }

            } else {
                    dialogoErrorInternet(errorMSgInternet);
            }
        }

	}

	 /**
	  * Classe responsavel por comunicar o JS(HTML) com o Android(Java)
	  */
   public class WebAppInterface {
		 Context mContext;

		 WebAppInterface(Context c) {
			 mContext = c;
		 }

		 /**
		  * Called by the page once it has loaded. It fetches the general configuration, then
		  * pre-fills saved credentials. A result of "SI" closes the app with a toast, because the
		  * first run needs internet. Otherwise, when "usarConfig" is non-empty, the configured
		  * texts and colours are pushed into the page.
		  */
		 @JavascriptInterface
		 public void metodoOuveSeCarregouPagina(String msg) {
			  Log.i("APP_MAPP", "saber se pagina carregou = " + msg);

			  ControleConfiguracaoGeral controleConfiguracaoGeral =  new ControleConfiguracaoGeral(mContext);

			  String erroBuscarDados = controleConfiguracaoGeral.buscarConfigGeralServidor();
			  RecuperaPreferencias();/**recupera Login e Senha*/
			  String resultadoUsarConfig;
           String resultadoTxtPiLink;
           if ("SI".equals(erroBuscarDados)) {
				Toast.makeText(MainActivity.this,
					 "Primeiro acesso você precisa está com a internet conectada", Toast.LENGTH_LONG).show();
				MainActivity.this.finish();
          } else {
              resultadoUsarConfig =  MainActivity.this.RecuperaPreferenciasAux("usarConfig");
              Log.i("APP_MAPP", " carregou a página e já tem configGeral "+resultadoUsarConfig+" txtpisite = "+MainActivity.this.RecuperaPreferenciasAux("txtpisite"));
              // A missing "usarConfig" reads back as its own key, which is non-empty, so styling
              // is applied then as well. Only the explicit "" written after a version change skips
              // it.
              if (!"".equals(resultadoUsarConfig)) {
                  Log.i("APP_MAPP", "tem configGeral " + RecuperaPreferenciasAux("txtapp") +" pubMapp = "+RecuperaPreferenciasAux("pubMapp"));

							String txtapp =  RecuperaPreferenciasAux("txtapp");
							String txtpinegrito  = RecuperaPreferenciasAux("txtpinegrito");
							String txtpisemnegrito = RecuperaPreferenciasAux("txtpisemnegrito");
							resultadoTxtPiLink  = RecuperaPreferenciasAux("txtpisite");

							String javaScri = "javascript:msgDiv('"+textoJs(txtapp)+"','txtapp');"+
								 "msgDiv('"+textoJs(txtpinegrito)+"','txtpinegrito');"+
								 "msgDiv('"+textoJs(txtpisemnegrito)+"','txtpisemnegrito');"+
								 "msgDiv('"+textoJs(resultadoTxtPiLink)+"','txtpisite');";

							jsHandler.javaFnCall(javaScri);

                     // "pubMapp" set to "N" asks the page to hide that section through
                     // ocultaPublMapp.
                     if ( "N".equals(RecuperaPreferenciasAux("pubMapp")) )
                            jsHandler.javaFnCall("javascript:ocultaPublMapp('S');");

							String corTexto = textoJs(RecuperaPreferenciasAux("corTexto"));
							String corFundo = textoJs(RecuperaPreferenciasAux("corFundo"));

							Log.i("cf", " corFundo " + corFundo + " corTexto = " + corTexto);

                     // Each value is escaped by textoJs. The "javascript:" prefixes after the
                     // first are parsed by JavaScript as statement labels, so all seven calls
                     // still run.
                     javaScri  =  "javascript:alteraCorFundoDiv('divFundoTopo','"+corFundo+"');"+
								 "javascript:alteraCorFundoDiv('divFooter','"+corFundo+"');"+
								 "javascript:alteraCorFundoDiv('btnLogar','"+corFundo+"');"+
								 "javascript:alteraCorTexto('btnLogar','"+corTexto+"');"+
								 "javascript:alteraCorTexto('corTextoEnt','"+corTexto+"');"+
								 "javascript:alteraCorTexto('divFundoTopo','"+corTexto+"');"+
								 "javascript:alteraCorTexto('h1home','"+corTexto+"');";

                     jsHandler.javaFnCall(javaScri);
						  }
			 	 }
		 }

		/**
		 * The id and label are stored first because the capture result is uploaded later, in
		 * onActivityResult, which reads them from these fields.
		 */
		@JavascriptInterface
		public void cadastroProfissionalFoto(String id, String label, String nameimage) {
			Log.i("lg", "cadastrou identificador = "+id+" label "+label+" nomefoto "+nameimage);

			cadProfFotoId = id;
			cadProfFotoLabel = label;
			cadProfFotoNome = nameimage;
			abrirCameraCadProf();
		 }
		/**
		 * Like cadastroProfissionalFoto, but lets the user choose gallery or camera through
		 * showPictureDialog.
		 */
		@JavascriptInterface
		public void cadastroProfissionalFotoChoose(String id, String label, String nameimage) {
			Log.i("lg", "cadastrou identificador = "+id+" label "+label+" nomefoto "+nameimage);
			cadProfFotoId = id;
			cadProfFotoLabel = label;
			cadProfFotoNome = nameimage;

			showPictureDialog();

		 }


		/**
		 * When online, CadastroMotoboy runs the password recovery and reports to the page itself;
		 * the value returned here is only logged.
		 */
		@JavascriptInterface
		public void esqueciSenha(String login) {
			Log.i("APP_MAPP", "esqueci senha = " + login);
			if (statusConexao() == false) {
				erroLogin = "Internet não conectada";
				Log.i("APP_MAPP", "erroCadastro = " + erroLogin);
				enviarHtmlRespostaLogin("Internet não conectada");
				Toast.makeText(MainActivity.this, "Internet não conectada.", Toast.LENGTH_LONG).show();
			} else {
				Log.i("APP_MAPP", "vai recuperar senha");
				CadastroMotoboy cadastroMotoboy = new CadastroMotoboy(MainActivity.this.getBaseContext(), jsHandler);
				String retorno = cadastroMotoboy.recuperarSenha(login, webView);
				Log.i("APP_MAPP", "retorno main = " + retorno);
			}
		 }

		/**
		 * An empty id means registration did not complete, and nothing happens. senhaBanco must be
		 * set before GravaPreferencias, which stores that field as the password.
		 */
		@JavascriptInterface
		public void cadastroProfissional(String id, String login, String senha) {
			Log.i("lg", "cadastrou id = "+id+" login "+login);

			if (!"".equals(id)) {
				Log.i("lg", "vai redirecionar");
				senhaBanco = senha;
				saberSeCadastroNovo = "S";
				GravaPreferencias(id, login);
				redirecionarBuscarMensagem(id);
			}
		 }




		 /**
		  * Releases the background service flag by setting parar to "N" before closing the screen.
		  */
		 @JavascriptInterface
		 public void sair() {
			 Log.i("APP_MAPP", "apertou botão sair");

			 alterarPararValidarService("N");
			 MensagemToast mensagemToast = new MensagemToast(mContext);
			 mensagemToast.toastLongo("Até breve...");

			 MainActivity.this.finish();
		}

		/**
		 * "cadastroUsuario" opens CadastrarActivity when online and finishes this screen. When
		 * offline, it starts a fresh MainActivity on top without finishing this one, and "voltar"
		 * does the same. "tirarFoto" is checked separately, not as an else branch. It launches the
		 * camera without an output Uri, and onActivityResult handles the result under
		 * REQUEST_IMAGE_CAPTURE by reading novaImage.jpg from the files directory.
		 */
		@JavascriptInterface
		 public void menu(String tipo) {
			  Log.i("APP_MAPP", "apertou botão tipo "+tipo);


			  if ("cadastroUsuario".equals(tipo)) {
					if (statusConexao()) {
                   Log.i("CDP", "CADASTRO PROF 4");
						 Intent intent = new Intent(MainActivity.this, CadastrarActivity.class);
						 MainActivity.this.startActivity(intent);
						 MainActivity.this.finish();
					} else {
						 Log.i("APP_MAPP", "sem internet");
						 Toast.makeText(MainActivity.this, "Internet não conectada.", Toast.LENGTH_LONG).show();
						 Intent intent = new Intent(MainActivity.this, MainActivity.class);
						 MainActivity.this.startActivity(intent);
					}
			  }else if ("voltar".equals(tipo)) {

					Intent intent = new Intent(MainActivity.this, MainActivity.class);
					MainActivity.this.startActivity(intent);
				}
			  // Caso o método chamado seja o de tirar fotos
			 if ("tirarFoto".equals(tipo)) {
					Log.i("APP_MAPP", "tirarFoto");
					Intent tirarFotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//Verifica se o celular possui uma aplicação que responde ao Intent.
					if (tirarFotoIntent.resolveActivity(getPackageManager()) != null){
					startActivityForResult(tirarFotoIntent, REQUEST_IMAGE_CAPTURE);
					} else {
					MensagemToast mensagemToastErro = new MensagemToast(mContext);
					mensagemToastErro.toastLongo("Câmera não responde");
					}
				}
		 }


		/**
		 * Registration needs a connection. On success it marks the session as a new registration
		 * and redirects exactly as cadastroProfissional does; an empty returned id leaves the user
		 * on the page.
		 */
		@JavascriptInterface
		 public void cadastrar(String nome, String nomeSobreNome, String cpf,String telefone, String login, String senha) {
			Log.i("APP_MAPP", "cadastrar = " + nome + nomeSobreNome+cpf+telefone+login);
			if (statusConexao() == false) {
				erroLogin = "Internet não conectada";
				Log.i("APP_MAPP", "erroCadastro = " + erroLogin);
				enviarHtmlRespostaLogin("Internet não conectada");
				Toast.makeText(MainActivity.this, "Internet não conectada.", Toast.LENGTH_LONG).show();
			} else {
				Log.i("APP_MAPP", "vai enviar dados para cadastrar");

				Log.d("cm", "OPAAA, VAMOS CADASTRAR PROF 2");
           	CadastroMotoboy cadastroMotoboy = new CadastroMotoboy(MainActivity.this.getBaseContext(),jsHandler);
				String idCadastrado = cadastroMotoboy.cadastrarMotoboy(nome,nomeSobreNome,cpf,telefone,login,senha,webView);
				Log.i("APP_MAPP", "cadastrou id = "+idCadastrado);

				if (!"".equals(idCadastrado)) {
					Log.i("APP_MAPP", "vai redirecionar");
					senhaBanco = senha;
					saberSeCadastroNovo = "S";
					GravaPreferencias(idCadastrado, login);
					redirecionarBuscarMensagem(idCadastrado);
				}
			}
		 }



		 /**
		  * Records the credentials before the network check so later steps read them from
		  * loginBanco and senhaBanco. When offline, the page is told through its msgCadastro
		  * function. Otherwise, the message table is prepared before logar2021 starts the request.
		  */
		 @JavascriptInterface
       public void login(String login, String senha) {
		 				Log.i("APP_MAPP", "login e senha = " + login);
					 loginBanco = login;
                senhaBanco = senha;
					if (statusConexao() == false) {
							erroLogin = "Internet não conectada";
							Log.i("APP_MAPP", "erroLogin = " + erroLogin);
							enviarHtmlRespostaCadastro("Internet não conectada");
							Toast.makeText(MainActivity.this, "Internet não conectada.", Toast.LENGTH_LONG).show();
					} else {
							MainActivity.this.criarBancoMensagem();
							logar2021(login, senha);
					}
		  }
	 }

	/**
	 * A WebViewClient variant that ends the activity with a toast on any load error and leaves
	 * link handling to the WebViewClient default.
	 */
	public class  WebViewClientNaoLogadoMain extends WebViewClient {
		@Override
		public void onReceivedError(WebView browser, int errorCode,
											 String description, String failingUrl) {
				MensagemToast mensagemToastErro = new MensagemToast(contexto);
				mensagemToastErro.toastLongo("Talves seu aparelho não suporta este aplicativo");
				MainActivity.this.finish();
		}

	  @SuppressWarnings("deprecation")
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("lg","clicou em um link url = "+url);
		  return super.shouldOverrideUrlLoading(view, url);
	  }

	}

}
