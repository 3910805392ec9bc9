/*
 * Lets a courier photograph registration documents inside a server page shown in a WebView and
 * upload each photo. onCreate loads the page with the local courier id and an auth token in the
 * query string. The page calls back through the "chaveColetarEntrega" bridge, which stores the
 * chosen document slot in the cadProfFoto fields and then opens the camera or the gallery picker.
 * onActivityResult base64-encodes the returned image, posts it with those slot fields on a new
 * thread, and reports the outcome to the page through msgFoto. The slot fields must be set before
 * the photo returns, and the progress dialog shown before the upload is dismissed by the upload
 * thread.
 */
package com.draverel.motoboy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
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

import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;
import com.draverel.mensagemInformativa.MensagemInformativa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FotosDocumentos extends AppCompatActivity {
    /**
     * The only WebView of the screen: it loads the documents page in onCreate, and the bridge's
     * "relatorios" menu reloads it with the reports page.
     */
    WebView webView;
    private static final String TAG_DEBUG = "WEBVIEW";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; they
     * must stay distinct.
     */
    static final int REQUEST_IMAGE_CAPTUREB = 10;
    static final int GALLERY = 20;
    /**
     * Static, so it is shared by every instance of the activity. It is overwritten from the local
     * database just before each upload and is sent as the idMotoboy form field.
     */
    public static  String IDMOTOBOYBANCO = "";

    /**
     * Reassigned on every camera or gallery result. The upload thread, or the camera branch when
     * no file exists, closes the instance held at that moment.
     */
    ProgressDialog progresDialogo;
    /**
     * Assigned only as the last step of onCreate. The upload threads and the bridge read it to
     * build tokens.
     */
    Context contexto;

    /**
     * Built in onCreate once the WebView is set up. msgFoto uses it to run script in the loaded
     * page.
     */
    private JsHandler jsHandler;
    private String photoFileName = "photo.jpg";

    /**
     * The document slot that the page picked: identifier, label and name. The bridge methods
     * fotoDocsEnviar and fotoDocsEnviarChoose set them before the camera or gallery opens. They
     * are sent as form fields and passed back to the page's mensagemDoc. Until the page picks a
     * slot they are empty strings.
     */
    String cadProfFotoId = "", cadProfFotoLabel = "", cadProfFotoNome = "";

    /**
     * Sets up the action bar, the WebView client, JavaScript, the bridge and the console logger,
     * and only then loads the page. This order means the first page load already has the bridge
     * and the URL policy in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_webview);
        createActionBar();

        Log.v("APP_MAPP2"," Activity FotosDocumentos ");

        Log.i("img", "chegou fotos docs  ");
        webView = findViewById(R.id.webViewDados);

        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
        // Puts WebAppInterface in the page's global scope as chaveColetarEntrega. Page scripts can
        // call only its @JavascriptInterface methods.
        webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");

        //Para receber mensagens do console.log
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG_DEBUG, cm.message() + " -- From line " +
                        cm.lineNumber() + " of " +
                        cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });

        jsHandler = new JsHandler(this, webView);

        Log.i("img", "chegou fotos docs  1");

        // The page URL comes from Url, the id from the local SQLite table, and the auth token from
        // Util. If the motoboy table has no rows the id is null and the text "null" goes into the
        // URL. If the database read fails it is "0".
        String fotosDocs = new Url().getFotosDocs();
        String idMotoboy = buscarIdMotoboy();
        Util util = new Util();
        String tokenAut = util.tokenAutencationProf(this);

        Log.i("fotosDocs", "fotosDocs :: " + fotosDocs);

        Log.i("img", "FOTOS DOC");
        // The id appears twice, as id and as idMotoboy. The remaining flags are fixed values that
        // the server page reads.
        String urlFotosDocs = fotosDocs + "?id=" + idMotoboy + "&auto=auto&btnfoto=s&identificador=S&fotoDoc=S&fotosDocumetos=S&btnGallery=S&fotoDocProf=S&newActivity=S&tokenAut=" + tokenAut + "&idMotoboy=" + idMotoboy;
        Log.i("img", "urlRelatorios :: " + fotosDocs);
        Log.i("img", "urlRelatorios ft doc " + fotosDocs);
        webView.loadUrl(urlFotosDocs);

        // Set after loadUrl. This is early enough because page callbacks and activity results only
        // arrive after onCreate returns.
        contexto = this;
    }

    /**
     * Starts the camera only if the device reports the camera feature, and otherwise shows a
     * toast. EXTRA_OUTPUT asks the camera app to write the full image to the FileContentProvider
     * URI. The result handler then reads getFilesDir()/novaImage.jpg, so a capture succeeds only
     * when the output lands at that path.
     */
    public void abrirCamera() {
        Log.i("img", "entrou no abrir camera");
        //VERIFICAR SE APARELHO TEM CAMERA
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            FileContentProvider fileContentProvider = new FileContentProvider();
            Uri uriFile = fileContentProvider.getCONTENT_URI();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTUREB);
            Log.i("img", "MediaStore.ACTION_IMAGE_CAPTURE");
        } else {
            MensagemToast msgToast = new MensagemToast(FotosDocumentos.this);
            msgToast.toastLongo("A Câmara não está disponível");
        }
    }

    /**
     * Colours the bar and its texts from the shared preferences "corFundo" and "corTexto", with
     * "#ffffff" and "#4a4242" as defaults. Color.parseColor throws IllegalArgumentException if a
     * stored value is not a valid colour string.
     */
    private void createActionBar() {
        String corTextoConfig = Util.getSharedPreferences("corTexto", "#4a4242", this);
        String corFundoConfig = Util.getSharedPreferences("corFundo", "#ffffff", this);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(corFundoConfig)));
        // From Lollipop up, the back arrow drawable is tinted with the text colour using SRC_ATOP,
        // so it matches the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(Color.parseColor(corTextoConfig), PorterDuff.Mode.SRC_ATOP);
            bar.setHomeAsUpIndicator(upArrow);
        }
        if (bar != null) {
            //Configurar actionbar customizada
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
            TextView txtTitulo = view.findViewById(R.id.actionbarTitle);
            txtTitulo.setTextColor(Color.parseColor(corTextoConfig));
            // Tapping the custom title opens MainActivity and closes this screen, the same as the
            // Up button.
            txtTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            bar.setCustomView(view);
        }
    }

    /**
     * The Up (home) item opens MainActivity and finishes this activity. Every item, including
     * home, is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("ce", "MenuItem ==  " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decides which links stay inside the WebView and which go to an external app. It also blanks
     * the page and shows a toast on load errors.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado FotoDocumento");
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Host " + Uri.parse(url).getHost() + " D " + new Url().getHost());
            Log.i(TAG_DEBUG, "Metodo shouldOverrideUrlLoading - MyBrowser inicializado Scheme " + Uri.parse(url).getScheme());

            // Only https links whose host passes hostDoApp stay in the WebView (return false). For
            // example, an http link to the app's own host fails the scheme test and goes external.
            // If the host matches but the scheme is null, equalsIgnoreCase throws. That exception,
            // or a failure to find an app for ACTION_VIEW, is caught and the default handling
            // below applies.
            try {
                //Check all links clicked in webview
                if (hostDoApp(Uri.parse(url).getHost()) && (Uri.parse(url).getScheme()).equalsIgnoreCase("https")) {
                    //Load all our websites in same webview using this function
                    return false;
                }
                // Any other URL that has a host is sent to the system as ACTION_VIEW and the
                // WebView skips it. URLs without a host reach the super call below.
                if (Uri.parse(url).getHost() != null) {
                    //Other websites are opened outside the webview
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            } catch (Exception e) {
                //catch if host is null because this will be internal links
            }
            return super.shouldOverrideUrlLoading(view, url);

        }

        /**
         * Compares host and base without case, using Locale.ROOT. With base "example.com",
         * "example.com" and "m.example.com" match, but "badexample.com" does not, because of the
         * required dot. With base ".example.com", "a.example.com" matches by suffix and
         * "example.com" matches through substring(1). A null host, or a null or empty base, never
         * matches.
         */
        private boolean hostDoApp(String host) {
            String base = new Url().getHost();
            if (host == null || base == null || base.isEmpty()) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            base = base.toLowerCase(Locale.ROOT);
            if (base.startsWith(".")) {
                return host.endsWith(base) || host.equals(base.substring(1));
            }
            return host.equals(base) || host.endsWith("." + base);
        }

        /**
         * Only logs. Nothing waits for the page to finish loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG_DEBUG, "Metodo onPageFinished - MyBrowser inicializado");
        }

        /**
         * Loads about:blank first, so the failed page's error content is replaced. It then shows a
         * toast for connect, host-lookup and timeout errors, and a generic message for any other
         * code.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG_DEBUG, "Metodo onReceivedError - MyBrowser inicializado : errorCode" + errorCode);
            view.loadUrl("about:blank");
            switch (errorCode) {
                case WebViewClient.ERROR_CONNECT: {
                    Log.i(TAG_DEBUG, "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor) : errorCode" + errorCode);
                    // The toasts use the application context, built through the outer activity
                    // reference.
                    MensagemToast msgToast = new MensagemToast(FotosDocumentos.this.getApplication());
                    msgToast.toastLongo("Falhou ao conectar com o servidor.");
                    break;
                }

                case WebViewClient.ERROR_HOST_LOOKUP: {
                    Log.i(TAG_DEBUG, "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou) : errorCode" + errorCode);
                    MensagemToast msgToast = new MensagemToast(FotosDocumentos.this.getApplication());
                    msgToast.toastLongo("Servidor ou o nome do proxy de pesquisa falhou.");
                    break;
                }
                case WebViewClient.ERROR_TIMEOUT: {
                    Log.i(TAG_DEBUG, "Metodo onReceivedError - MyBrowser (Conexão expirou) : errorCode" + errorCode);
                    MensagemToast msgToast = new MensagemToast(FotosDocumentos.this.getApplication());
                    msgToast.toastLongo("Conexão expirou.");
                    break;
                }
                default: {
                    MensagemToast msgToast = new MensagemToast(FotosDocumentos.this.getApplication());
                    msgToast.toastLongo("Talves seu aparelho não suporta este aplicativo");
                }
            }
        }
    }

    /**
     * A cancelled camera or picker returns before any dialog is shown, so nothing is left to
     * dismiss. Any other result code is handled as success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("img", "entrou no salvar foto " + requestCode);
        Log.i("img", "entrou no salvar foto GALLERY " + GALLERY);
        Log.i("img", "entrou no salvar foto REQUEST_IMAGE_CAPTUREB " + REQUEST_IMAGE_CAPTUREB);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTUREB:
                Log.i("img", "entrou result");
                Handler handler = new Handler();
                // Shown as non-cancelable before the file check. From here it is closed either
                // just below when the file is missing, or by the upload thread.
                progresDialogo = ProgressDialog.show(FotosDocumentos.this, "Aguarde", "Enviando...", false, false); // Show the progress dialog
                //Pega nova imagem salva nacamera do celular
                String path = getFilesDir() + "/" + "novaImage.jpg";
                File file = new File(path);
                if (!file.exists()) {
                    progresDialogo.dismiss();
                    MensagemToast msgToast = new MensagemToast(FotosDocumentos.this);
                    msgToast.toastLongo("Erro durante a captura de imagem");
                    return;
                }
                Log.i("img", "entrou result 1");
                Log.i("img", "entrou result 2");
                // The whole file is read into one base64 string and sent as the "image" form
                // field, so its size grows with the photo.
                String imagemEnviar = Util.encoderBase64(file, FotosDocumentos.this);



                ArrayList<NameValuePair> params = new ArrayList<>();
                Log.i("img", "chegou 4");
                // The id is read again from the database for each upload, so the form carries the
                // current local id.
                IDMOTOBOYBANCO = buscarIdMotoboy();
                params.add(new BasicNameValuePair("idMotoboy", IDMOTOBOYBANCO));
                params.add(new BasicNameValuePair("nome", cadProfFotoNome));
                params.add(new BasicNameValuePair("label", cadProfFotoLabel));
                params.add(new BasicNameValuePair("identificador", cadProfFotoId));
                params.add(new BasicNameValuePair("docsProf", "S"));
                params.add(new BasicNameValuePair("image", imagemEnviar));

                // Nulls become "" because OkHttp's FormBody.Builder.add does not accept null
                // values. "docsProf" is always "S".
                RequestBody formBody = new FormBody.Builder()
                        .add("idMotoboy", IDMOTOBOYBANCO==null?"":IDMOTOBOYBANCO)
                        .add("nome", cadProfFotoNome==null?"":cadProfFotoNome)
                        .add("label", cadProfFotoLabel==null?"":cadProfFotoLabel)
                        .add("identificador", cadProfFotoId==null?"":cadProfFotoId)
                        .add("docsProf", "S")
                        .add("image", imagemEnviar==null?"":imagemEnviar)
                        .build();



                Log.i("img", "chegou 5 idMotoboy " + IDMOTOBOYBANCO + " identificador= " + cadProfFotoId);
                Log.i("img", "chegou 6");

                //fazer em segunda plano esta funcao http
                Log.i("img", "chegou 7");
                // Returns at once, while the dialog stays up until the worker thread finishes.
                httpClienteEnviaImagemServidorUsuarioLogado(formBody);

                Log.i("img", "chegou 10");

                break;
            // Without data nothing happens and no dialog is shown.
            case GALLERY:
                Log.i("img", "entrou result GALLERY ");
                if (data != null) {
                    // dados da imagem
                    Uri contentURI = data.getData();
                    try {
                        // The returned bitmap is not kept. The call serves as a readability check:
                        // an unreadable URI throws IOException here, before the progress dialog
                        // exists.
                        MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);


                        Handler handlerFoto = new Handler();
                        progresDialogo = ProgressDialog.show(FotosDocumentos.this, "Aguarde", "Enviando...", false, false); // Show the progress dialog
                        // A null path from getPath makes the File constructor throw. The generic
                        // catch below then closes the dialog and shows the capture error.
                        String pathGalery = getPath(data.getData());
                        File fileGalery = new File(pathGalery);
                        Log.i("img", "entrou result 1");
                        Log.i("img", "entrou result 2");

                        // This is the file path resolved from MediaStore, not the content URI, so
                        // the image must be reachable as a plain file.
                        String imagemGaleria = Util.encoderBase64(fileGalery, FotosDocumentos.this);



                        ArrayList<NameValuePair> paramsGaleria = new ArrayList<>();
                        Log.i("img", "chegou 4");
                        // Same refresh of the id and the same form fields as the camera branch.
                        // Only the image source differs.
                        IDMOTOBOYBANCO = buscarIdMotoboy();
                        paramsGaleria.add(new BasicNameValuePair("idMotoboy", IDMOTOBOYBANCO));
                        paramsGaleria.add(new BasicNameValuePair("nome", cadProfFotoNome));
                        paramsGaleria.add(new BasicNameValuePair("label", cadProfFotoLabel));
                        paramsGaleria.add(new BasicNameValuePair("identificador", cadProfFotoId));
                        paramsGaleria.add(new BasicNameValuePair("docsProf", "S"));
                        paramsGaleria.add(new BasicNameValuePair("image", imagemGaleria));

                        FormBody.Builder formBuilderGaleria = new FormBody.Builder()
                                .add("idMotoboy", IDMOTOBOYBANCO==null?"":IDMOTOBOYBANCO)
                                .add("nome", cadProfFotoNome==null?"":cadProfFotoNome)
                                .add("label", cadProfFotoLabel==null?"":cadProfFotoLabel)
                                .add("identificador", cadProfFotoId==null?"":cadProfFotoId)
                                .add("docsProf", "S")
                                .add("image", imagemGaleria==null?"":imagemGaleria);
                        RequestBody requestBody = formBuilderGaleria.build();

                        Log.i("img", "chegou 5 idMotoboy " + IDMOTOBOYBANCO + " identificador= " + cadProfFotoId);
                        Log.i("img", "chegou 6");

                        //fazer em segunda plano esta funcao http
                        Log.i("img", "chegou 7");
                        httpClienteEnviaImagemServidorUsuarioLogado(requestBody);
                        Log.i("img", "chegou 10");

                    } catch (IOException e) {
                        MensagemToast msgToast = new MensagemToast(FotosDocumentos.this);
                        msgToast.toastLongo("Erro durante a captura de imagem");
                    } catch (Exception e) {
                        // The null check covers a failure before any dialog was ever created.
                        // Otherwise this closes the dialog opened above.
                        if (progresDialogo != null) progresDialogo.dismiss();
                        MensagemToast msgToast = new MensagemToast(FotosDocumentos.this);
                        msgToast.toastLongo("Erro durante a captura de imagem");
                    }
                }


                break;
            // Unknown request codes are only logged.
            default:
                Log.i("img", "Erro  compressImage  foto");
        }
    }

    /**
     * Este metodo envia a image ao servidor via form
     */
    public String httpClienteEnviaImagemServidorUsuarioLogado(final ArrayList<NameValuePair> listaNameValuePairs) {
        // Same worker-thread flow and response handling as the RequestBody overload below. Here
        // the body is a list of name-value pairs, posted through ConexaoHttpClient.
        Log.d("img", " vai buscar url main ");
        Thread mythread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("img", "run ---- thread ");
                try {

                    String urlUpload = new Url().getUploadFoto();
                    Util util = new Util();
                    // The post token goes in the query string, built from contexto, which onCreate
                    // has set by this point.
                    String url = urlUpload + "?token=" + util.tokenPost(contexto);
                    Log.i("img", "RECEBE IMG 4");
                    Log.i("img", "url = " + urlUpload);

                    // A blocking network call, which is why it runs on this new thread rather than
                    // on the UI thread.
                    String response = ConexaoHttpClient.executaHttpPost(url, listaNameValuePairs);
                    Log.i("img", "vai pegar a resposta " + listaNameValuePairs);
                    String resultPost = response.toString();
                    Log.i("img", "resposta = " + resultPost);
                    resultPost = resultPost.trim();
                    if (!"".equals(resultPost)) {

                        // Same success rule as in the RequestBody overload: "jpg" must appear at
                        // an index greater than 0.
                        int pos = resultPost.indexOf("jpg");
                        Log.i("img", "resposta 1 dar sequencia pos = " + pos);

                        if (pos > 0) {
                            Log.i("img", "nome da imagem caminho =  " + resultPost);
                            progresDialogo.dismiss();
                            msgFoto("Enviado com sucesso!");

                        } else {
                            Log.i("img", "resposta = " + resultPost + " houve erro ao salvar foto");
                            progresDialogo.dismiss();
                            msgFoto("Erro \n" + resultPost);

                        }

                    } else {
                        progresDialogo.dismiss();
                        msgFoto("Desculpe houve algum erro ao enviar foto");
                    }

                } catch (Exception e) {
                    // Any exception, for example a failed connection or a null response, closes
                    // the dialog and reports the generic error to the page.
                    Log.i("img", "run ---- erro " + e);
                    progresDialogo.dismiss();
                    msgFoto("Desculpe houve algum erro ao enviar foto");
                }
            }
        });
        mythread.start();
        // The return value is always the empty string. The real outcome reaches the page only
        // through msgFoto.
        return "";
    }


    /**
     * Both result branches of onActivityResult call this overload. It builds the upload URL, posts
     * the form through ConexaoOkHttpClient on a new thread, and maps the response text to one of
     * three messages for the page.
     */
    public String httpClienteEnviaImagemServidorUsuarioLogado(final RequestBody formBody) {
        Log.d("img", " vai buscar url main ");
        Thread mythread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("img", "run ---- thread ");
                try {

                    String urlUpload = new Url().getUploadFoto();
                    Util util = new Util();
                    // The token is added as the query parameter "token" on the upload URL from
                    // Url.getUploadFoto.
                    String url = urlUpload + "?token=" + util.tokenPost(contexto);
                    Log.i("img", "url = " + urlUpload);
                    Log.i("img", "RECEBE IMG 9");

                    // Blocks this worker thread until the server replies. A thrown exception goes
                    // to the catch below.
                    String response = ConexaoOkHttpClient.executaHttpPost(url, formBody);
                    Log.i("img", "vai pegar a resposta " + formBody);
                    String resultPost = response.toString();
                    Log.i("img", "resposta = " + resultPost);
                    resultPost = resultPost.trim();
                    // A blank response counts as a failure and gives the generic message, not the
                    // server text.
                    if (!"".equals(resultPost)) {

                        // The upload counts as successful only if "jpg" appears after the first
                        // character of the trimmed response. For example, "abc.jpg" gives pos 3
                        // and counts as success, while a response starting with "jpg" gives pos 0
                        // and is reported as an error, as is an empty response.
                        int pos = resultPost.indexOf("jpg");
                        Log.i("img", "resposta 1 dar sequencia pos = " + pos);

                        if (pos > 0) {
                            Log.i("img", "nome da imagem caminho =  " + resultPost);
                            progresDialogo.dismiss();
                            msgFoto("Enviado com sucesso!");

                        } else {
                            Log.i("img", "resposta = " + resultPost + " houve erro ao salvar foto");
                            progresDialogo.dismiss();
                            // The failure message carries the server's trimmed reply after a
                            // newline, so the page can show the server's reason.
                            msgFoto("Erro \n" + resultPost);

                        }

                    } else {
                        progresDialogo.dismiss();
                        msgFoto("Desculpe houve algum erro ao enviar foto");
                    }

                } catch (Exception e) {
                    // Covers network errors and a null response, on which toString throws. Each is
                    // reported with the generic message.
                    Log.i("img", "run ---- erro " + e);
                    progresDialogo.dismiss();
                    msgFoto("Desculpe houve algum erro ao enviar foto");
                }
            }
        });
        mythread.start();
        // Returns before the upload finishes. Callers must not treat the value as a result.
        return "";
    }

    /**
     * An alternative WebView client. Every load error gives the same generic toast, and the
     * current page is not blanked. URL handling is left to the default after logging.
     */
    public class WebViewClientNaoLogadoFotosDocs extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MensagemToast msgToast = new MensagemToast(FotosDocumentos.this.getApplication());
            msgToast.toastLongo("Talves seu aparelho não suporta este aplicativo");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("lg", "clicou em um link url = " + url);


            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Builds a javascript: call to the page function mensagemDoc with the slot identifier, label,
     * name and message, each escaped and wrapped in single quotes. It runs on the upload thread.
     */
    public void msgFoto(String msg) {

        Log.i("img", "msg 2 = " + msg);
        Log.i("img", "cadProfFotoId = " + cadProfFotoId + " cadProfFotoLabel= " + cadProfFotoLabel + " cadProfFotoNome= " + cadProfFotoNome);
        jsHandler.javaFnCall("javascript:mensagemDoc('" + escapeJs(cadProfFotoId) + "','" + escapeJs(cadProfFotoLabel) + "','" + escapeJs(cadProfFotoNome) + "','" + escapeJs(msg) + "');");

    }

    // Escapa o texto para ser usado dentro de uma string JavaScript entre aspas simples
    private String escapeJs(String valor) {
        if (valor == null) {
            return null;
        }
        return valor.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Shrinks a photo to fit 612x816 while keeping its proportions, then rotates it upright from
     * its EXIF tag. Any error, including OutOfMemoryError, returns null, so a caller must handle
     * null.
     */
    private Bitmap compressImage(File imagefile) {
        Bitmap scaledBitmap = null;
        try {
            Log.i("img", "entrou result 11");
            int newWidth;
            int newHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Log.i("img", "entrou result 11 -aa");
            //Defini o decodign padrao
            Bitmap bm = BitmapFactory.decodeFile(imagefile.getAbsolutePath(), options);
            Log.i("img", "entrou result 11 --bb");
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            Log.i("img", "entrou result 11 --cc");

            float imgRatio = actualWidth / actualHeight;

            Log.i("img", "entrou result 11 -A actualWidth :" + actualWidth);
            Log.i("img", "entrou result 11 -A actualHeight :" + actualHeight);

            //Defini novos tamanhos proporcionais entre altura e largura da imagem
            if (actualHeight > 816 || actualWidth > 612) {
                if (imgRatio < 0.75f) {
                    newWidth = (int) ((816f / actualHeight) * actualWidth);
                    newHeight = 816;
                } else if (imgRatio > 0.75f) {
                    newHeight = (int) ((612f / actualWidth) * actualHeight);
                    newWidth = 612;
                } else {
                    newHeight = 816;
                    newWidth = 612;
                }
            } else {
                newHeight = actualHeight;
                newWidth = actualWidth;

            }

            Log.i("img", "entrou result 11 -B actualWidth :" + newWidth);
            Log.i("img", "entrou result 11 -B actualHeight :" + newHeight);
            //Seta a proporcao para resize e recalcula novamente as dimensoes
            Log.i("img", "entrou result 12");
            // The sample size lets the second decode load a reduced bitmap instead of the
            // full-resolution one. inJustDecodeBounds must then be cleared so pixels are actually
            // decoded.
            options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
            Log.i("img", "entrou result 121");
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];
            Log.i("img", "entrou result 122");

            //Caputra dados da imagem
            Log.i("img", "entrou result 123");
            bm = BitmapFactory.decodeFile(imagefile.getAbsolutePath(), options);
            Log.i("img", "entrou result 125");
            //Criar nova imagem scaleada
            scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Log.i("img", "entrou result 125-");
            Log.i("img", "entrou result 13");
            //resize
            float ratioX = newWidth / (float) options.outWidth;
            float ratioY = newHeight / (float) options.outHeight;
            float middleX = newWidth / 2.0f;
            float middleY = newHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            // Scaling around the target's centre, with the bitmap drawn centred on that same
            // point, makes the scaled image fill the target from edge to edge.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Log.i("img", "entrou result 14");
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bm, middleX - bm.getWidth() / 2, middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            Log.i("img", "entrou result 15");
            //verificar orientacao e corrigir
            ExifInterface exif = new ExifInterface(imagefile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }


            // Applies the rotation as a new bitmap. For 90 and 270 degrees the width and height
            // swap, for example 612x816 becomes 816x612.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("img", " OutOfMemoryError  " + e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            Log.i("img", " IllegalArgumentException  " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.i("img", " IOException  " + e.getMessage());
            return null;
        } catch (Exception e) {
            return null;
        }
        return scaledBitmap;
    }

    /**
     * Picks the smaller of the rounded height and width ratios, then raises it until the decoded
     * pixel count is at most twice the requested area. For 4000x3000 into 612x459, both ratios
     * round to 7, and 12,000,000/49 = 244,898 is under the cap of 561,816, so the result is 7. An
     * image within the requested size starts at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //Raw da altura de largura de imagem
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.i("img", "entrou result 1212");
        if (height > reqHeight || width > reqWidth) {
            //Calcula razao de altura e largura da imagem
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            //Escolhe o menor ratio como inSimplesize valor, isso irar garantir valor deo um decodeimagem apa=renta o finao com largura e altura igual ou
            // maior que o requisitado
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        Log.i("img", "entrou result 1213");
        final float totalPixels = width * height;
        //Limite de 2x os pixels requisitados
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        //melhor cm control da mamoria pulando pixels
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        Log.i("img", "entrou result 1214");
        return inSampleSize;
    }

    /**
     * Opens the private database motoboyM.db, creating it if absent, and walks every row of the
     * motoboy table, so the last row's id wins. No rows gives null. Any exception, such as a
     * missing table, gives "0". The cursor and the database are closed in finally on every path.
     */
    public String buscarIdMotoboy() {
        String idMotoboy;
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = openOrCreateDatabase("motoboyM.db",
                    MODE_PRIVATE, null);

            String motoboy = "SELECT * FROM motoboy ";
            c = database.rawQuery(motoboy, null);
            idMotoboy = null;
            while (c.moveToNext()) {
                idMotoboy = c.getString(c
                        .getColumnIndex("id"));

                Log.d("bm", "idMotoboy banco = " + idMotoboy);

            }
        } catch (Exception e) {
            idMotoboy = "0";
        } finally {
            if (c != null) c.close();
            if (database != null) database.close();
        }
        return idMotoboy;
    }

    /**
     * The position of each item in the array is the "which" index in the switch. Index 0 is the
     * gallery and index 1 is the camera, so reordering the labels requires reordering the cases.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Selecionar ação");
        String[] pictureDialogItems = {
                "Selecione a foto da galeria",
                "Capturar foto da câmera"};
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
     * The picker returns the chosen image's content URI in the result intent, under the GALLERY
     * request code.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        abrirCamera();
    }

    /**
     * Resolves a MediaStore content URI to a file path through the DATA column. If the cursor has
     * no row, the path is null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        cursor.close();
        return path;
    }

    /**
     * The object the page sees as chaveColetarEntrega. WebView calls these methods on its own
     * background thread, not on the UI thread.
     */
    public class WebAppInterface {

        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Dispatches on the string the page sends: "mensagem" opens MensagemInformativa,
         * "relatorios" loads the reports page in this WebView, "tirarFoto" only logs, and
         * "voltarLogado" finishes and opens BuscarMensagem. Any other value, or null, does
         * nothing.
         */
        @JavascriptInterface
        public void menu(String tipoMenu) {
            Log.i("img", "apertou menu tipo = " + tipoMenu);
            Log.i("bm", "apertou menu tipo = " + tipoMenu);
            if ("mensagem".equals(tipoMenu)) {

                Intent i = new Intent(getBaseContext(), MensagemInformativa.class);
                startActivity(i);

            } else if ("relatorios".equals(tipoMenu)) {

                Log.i("bm", "entrou no relatorios = " + tipoMenu);
                Url url = new Url();
                String tokenAut = Util.tokenAutencationProf(contexto);
                String urlRelatorios = url.getRelatorios();
                Log.i("relatorios", "relatorios 2");
                String idMotoboy = buscarIdMotoboy();
                // Same query pattern as the documents URL in onCreate, minus the document-specific
                // flags.
                String urlCompleta = urlRelatorios + "?id=" + idMotoboy + "&auto=auto&btnfoto=s&identificador=S&fotoDoc=S&tokenAut=" + tokenAut + "&idMotoboy=" + idMotoboy;


                Log.i("img", "urlRelatorios " + urlRelatorios);
                Log.i("img", "urlRelatorios " + urlRelatorios);
                // loadUrl must run on the UI thread, so it is posted to the WebView instead of
                // being called from the bridge thread.
                webView.post(() -> webView.loadUrl(urlCompleta));

            } else if ("tirarFoto".equals(tipoMenu)) {
                Log.i("img", "entrou no tirarFoto = " + tipoMenu);
            } else if ("voltarLogado".equals(tipoMenu)) {
                Log.i("img", "entrou no fotodocumentos voltarLogado = " + tipoMenu);
                // finish only marks the activity to close, so starting BuscarMensagem afterwards
                // still works from this context.
                finish();
                Intent i = new Intent(getBaseContext(), BuscarMensagem.class);
                startActivity(i);
            }
        }

        /**
         * Stops the background service through Util, stores "S" under the preference "logout",
         * then opens MainActivity and closes this screen.
         */
        @JavascriptInterface
        public void voltarTelaLogarApp() {
            Util.stopServicoFundoOff(getApplicationContext());
            Util.setSharedPreferences("logout", "S", getApplicationContext());

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
            finish();

        }

        /**
         * Starts a new instance of this same activity and finishes the current one, which reloads
         * the documents page from scratch.
         */
        @JavascriptInterface
        public void fotoDocs() {

            Log.i("img", "cadastrou identificador = ");
            Log.i("img", "statar  ");
            Intent i = new Intent(getBaseContext(), FotosDocumentos.class);
            startActivity(i);
            Log.i("img", "ok  ");
            finish();

        }

        /**
         * Stores the slot before opening the camera, because onActivityResult reads these fields
         * when it builds the upload form.
         */
        @JavascriptInterface
        public void fotoDocsEnviar(String identificador, String label, String nome) {

            Log.i("img", "cadastrou identificador = " + identificador + " label " + label + " nome " + nome);


            cadProfFotoId = identificador;
            cadProfFotoLabel = label;
            cadProfFotoNome = nome;

            abrirCamera();

        }

        /**
         * Same slot storage as fotoDocsEnviar, but the user chooses between gallery and camera in
         * a dialog first.
         */
        @JavascriptInterface
        public void fotoDocsEnviarChoose(String identificador, String label, String nome) {

            Log.i("img", "( fotoDocsEnviarChoose) cadastrou identificador = " + identificador + " label " + label + " nome " + nome);


            cadProfFotoId = identificador;
            cadProfFotoLabel = label;
            cadProfFotoNome = nome;

            showPictureDialog();

        }


    }



}
