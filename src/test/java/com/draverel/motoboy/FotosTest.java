/*
 * Tests the courier's photo screens against the test server: FotoProfissional for the profile
 * picture and FotosDocumentos for document pictures. Before each test the camera feature is turned
 * on and Apoio.logar signs in as "joao"; the profile asserts then refer to courier "7". fotografar
 * plays the camera app by writing a JPEG through the content resolver to the EXTRA_OUTPUT uri.
 * Galeria plays MediaStore for gallery picks. fotoRecebida waits for the upload and checks that
 * its bytes decode as an image. Uploads and their replies finish outside the test thread, so
 * outcomes are awaited with esperar instead of asserted at once.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** The courier's profile photo and document photos, taken with the camera or picked in the gallery and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class FotosTest extends TesteComServidor {

    private Application app;

    @Before
    public void logarComCamera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Apoio.logar("joao", "1234");
    }

    private static WebView web(Activity tela) {
        // Both the profile screen and the documents screen show their page in webViewDados.
        return tela.findViewById(R.id.webViewDados);
    }

    private static void jpeg(OutputStream saida) throws IOException {
        // The try closes the stream it is given, so every caller passes in a freshly opened one.
        try (OutputStream out = saida) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The camera app writes its photo to the place the intent names and answers RESULT_OK without data. */
    private void fotografar(Activity tela) throws IOException {
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
        Uri destino = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // through the provider's descriptor (closing the descriptor itself needs java.io opened to Robolectric)
        jpeg(new FileOutputStream(app.getContentResolver().openFileDescriptor(destino, "w").getFileDescriptor()));
        // RESULT_OK comes with null data: the screen has to read the picture from the output uri.
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, null);
    }

    private Map<String, String> fotoRecebida() {
        // Polls until the server holds at least one photo, then inspects only the first.
        esperar("a foto chegar ao servidor", () -> !servidor.getFotos().isEmpty());
        Map<String, String> foto = servidor.getFotos().get(0);
        byte[] arquivo = servidor.getArquivo(foto.get("arquivo"));
        // decodeByteArray returns null for bytes that are not an image, so this proves the upload
        // is a readable picture.
        assertNotNull(BitmapFactory.decodeByteArray(arquivo, 0, arquivo.length));
        return foto;
    }

    @Test
    public void fotoDoPerfilPelaCameraERecarregaAPagina() throws Exception {
        FotoProfissional tela = Robolectric.buildActivity(FotoProfissional.class).setup().get();
        // Before any upload, the profile page says no photo has been sent.
        assertTrue(Apoio.pagina(shadowOf(web(tela)).getLastLoadedUrl()).contains("nenhuma foto enviada"));

        ((FotoProfissional.WebAppInterface) Apoio.ponte(tela, R.id.webViewDados)).menu("tirarFoto");
        fotografar(tela);

        Map<String, String> foto = fotoRecebida();
        assertEquals("perfil", foto.get("destino"));
        // The server records the uploaded file name as courier 7's photo.
        assertEquals(foto.get("arquivo"), servidor.getMotoboy("7").foto);
        // started from the upload thread: wait until the intent is seen whole
        esperar("a página recarregar", () -> shadowOf(tela).peekNextStartedActivity() != null
                && shadowOf(tela).peekNextStartedActivity().getComponent() != null);
        Intent recarga = shadowOf(tela).getNextStartedActivity();
        assertEquals(FotoProfissional.class.getName(), recarga.getComponent().getClassName());
        // The reload starts a new FotoProfissional and finishes the current one.
        assertTrue(tela.isFinishing());
        FotoProfissional nova = Robolectric.buildActivity(FotoProfissional.class, recarga).setup().get();
        // The rebuilt screen's page now shows the uploaded file name.
        assertTrue(Apoio.pagina(shadowOf(web(nova)).getLastLoadedUrl()).contains(foto.get("arquivo")));
    }

    @Test
    public void cameraCanceladaNaoEnviaAFotoDoPerfil() {
        FotoProfissional tela = Robolectric.buildActivity(FotoProfissional.class).setup().get();
        ((FotoProfissional.WebAppInterface) Apoio.ponte(tela, R.id.webViewDados)).menu("tirarFoto");
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        // Holding the latest dialog from before the result lets assertSame prove that no new
        // dialog, such as a sending wait, was opened.
        Dialog antes = ShadowDialog.getLatestDialog();
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);

        assertSame("nada a enviar", antes, ShadowDialog.getLatestDialog());
    }

    /** With the server out of reach the upload gets an empty reply: the dialog closes and the user is told. */
    @Test
    public void semRespostaDoServidorAsFotosAvisamOErro() throws Exception {
        FotoProfissional perfil = Robolectric.buildActivity(FotoProfissional.class).setup().get();
        FotosDocumentos docs = Robolectric.buildActivity(FotosDocumentos.class).setup().get();
        // The property is set after both screens are built, so only the uploads that follow see
        // the unreachable address.
        System.setProperty("draverel.servidor", "localhost:1");

        ((FotoProfissional.WebAppInterface) Apoio.ponte(perfil, R.id.webViewDados)).menu("tirarFoto");
        fotografar(perfil);
        Dialog enviando = ShadowDialog.getLatestDialog();
        // The profile failure ends with its dialog closed and some activity started, which is the
        // way the user is told.
        esperar("o aviso do perfil", () -> !enviando.isShowing() && shadowOf(perfil).peekNextStartedActivity() != null);

        // The document upload runs after the profile failure and against the same unreachable
        // address.
        ponte(docs).fotoDocsEnviar("cnh", "CNH", "cnh");
        fotografar(docs);
        Dialog enviandoDoc = ShadowDialog.getLatestDialog();
        esperar("o aviso do documento", () -> !enviandoDoc.isShowing()
                && shadowOf(web(docs)).getLastLoadedUrl().startsWith("javascript:mensagemDoc("));
        // On failure the page gets the same three ids, followed by the error text.
        assertEquals("javascript:mensagemDoc('cnh','CNH','cnh','Desculpe houve algum erro ao enviar foto');",
                shadowOf(web(docs)).getLastLoadedUrl());
    }

    private FotosDocumentos.WebAppInterface ponte(FotosDocumentos tela) {
        return (FotosDocumentos.WebAppInterface) Apoio.ponte(tela, R.id.webViewDados);
    }

    private void paginaAvisada(FotosDocumentos tela) {
        esperar("a página ser avisada", () -> shadowOf(web(tela)).getLastLoadedUrl().startsWith("javascript:mensagemDoc("));
        // On success the page gets the three ids, followed by the success text.
        assertEquals("javascript:mensagemDoc('cnh','CNH','cnh','Enviado com sucesso!');", shadowOf(web(tela)).getLastLoadedUrl());
    }

    @Test
    public void documentoPelaCamera() throws Exception {
        FotosDocumentos tela = Robolectric.buildActivity(FotosDocumentos.class).setup().get();
        ponte(tela).fotoDocsEnviar("cnh", "CNH", "cnh");
        fotografar(tela);

        Map<String, String> foto = fotoRecebida();
        assertEquals("documento", foto.get("destino"));
        assertEquals("cnh", foto.get("identificador"));
        paginaAvisada(tela);
    }

    /** The gallery: a picture with its file path in the DATA column, as MediaStore gives it. */
    public static class Galeria extends ContentProvider {
        /**
         * The fields are static because Robolectric creates the provider itself. escolherNaGaleria
         * sets them before the provider is registered.
         */
        static File arquivo;
        static boolean semCaminho;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String ordem) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // With semCaminho set, the DATA column is null: the picture exists, but no path is
            // given for it.
            c.addRow(new Object[]{semCaminho ? null : arquivo.getAbsolutePath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String modo) throws java.io.FileNotFoundException {
            // openFile serves the same file whatever uri is asked, so the content stays readable
            // even when the path is withheld.
            return ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only here: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks picture 1 of the gallery for the document "cnh". */
    private FotosDocumentos escolherNaGaleria(boolean semCaminho) throws Exception {
        Galeria.arquivo = new File(app.getCacheDir(), "IMG_0001.jpg");
        Galeria.semCaminho = semCaminho;
        jpeg(new FileOutputStream(Galeria.arquivo));
        // Registering under MediaStore.AUTHORITY makes the EXTERNAL_CONTENT_URI pick below resolve
        // to Galeria.
        Robolectric.buildContentProvider(Galeria.class).create(MediaStore.AUTHORITY);
        FotosDocumentos tela = Robolectric.buildActivity(FotosDocumentos.class).setup().get();

        ponte(tela).fotoDocsEnviarChoose("cnh", "CNH", "cnh");
        // Item 0 of the choice dialog leads to the gallery, which the ACTION_PICK assert below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        // Galeria ignores the uri, so the id "1" only has to look like a MediaStore image.
        Uri escolhida = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(escolhida));
        return tela;
    }

    @Test
    public void documentoDaGaleria() throws Exception {
        FotosDocumentos tela = escolherNaGaleria(false);

        assertEquals("cnh", fotoRecebida().get("identificador"));
        paginaAvisada(tela);
    }

    @Test
    public void fotoDaGaleriaSemArquivoFechaOAguarde() throws Exception {
        escolherNaGaleria(true);

        // Without a path nothing is sent, but the wait dialog must still be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void relatoriosAbremNaPaginaDosDocumentos() throws Exception {
        FotosDocumentos tela = Robolectric.buildActivity(FotosDocumentos.class).setup().get();
        String paginaDocs = shadowOf(web(tela)).getLastLoadedUrl();
        assertTrue(Apoio.pagina(paginaDocs).contains("Meus documentos"));

        // the page calls the bridge on the WebView's JavaBridge thread; the WebView is only touched on the main thread
        Thread ponteJs = new Thread(() -> ponte(tela).menu("relatorios"), "JavaBridge");
        ponteJs.start();
        ponteJs.join(10000);
        // Right after the bridge call returns, the URL is unchanged: the load was posted to the
        // main thread and not run on the bridge thread.
        assertEquals(paginaDocs, shadowOf(web(tela)).getLastLoadedUrl());
        // Running the main looper performs the posted load.
        shadowOf(Looper.getMainLooper()).idle();

        String relatorios = shadowOf(web(tela)).getLastLoadedUrl();
        // The reports page is loaded from the reports address followed by a query string.
        assertTrue(relatorios, relatorios.startsWith(new Url().getRelatorios() + "?"));
        assertTrue(Apoio.pagina(relatorios).contains("<h1>Relatórios</h1>"));
    }
}
