/*
 * Robolectric tests of the protocol photo. A pickup or delivery screen built by EntregasLocais
 * starts FotoProtocolo through the page's protocoloFoto bridge call. The test builds FotoProtocolo
 * from that very intent, plays the camera app with fotografar, then checks the address row in the
 * local database and the return to ListarEntregas. comCamera must run before each test, because
 * FileProvider keeps roots in a static cache that survives between tests. The msgConfigApp and
 * lermaisprotfoto preferences are set before the screens open. They decide whether arrival is
 * recorded along with the pickup, and whether more photos are offered.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.EntregasLocais.doEndereco;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.draverel.megaboys.Util;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The protocol photo (FotoProtocolo) opened by the "Foto Protocolo" button: the camera app writes
 * the picture where FotoProtocolo asked, and the address is finished with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FotoProtocoloTest {

    private Application app;

    @Before
    public void iniciar() throws Exception {
        app = Apoio.prepararAparelho();
        comCamera();
    }

    /** The phone has a camera, and FileProvider hands out files of this test's folders. */
    static void comCamera() throws Exception {
        // FotoProtocolo is tested with FEATURE_CAMERA, the specific rear-camera feature, turned
        // on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // FileProvider keeps its roots in a static cache, which would still point at the files
        // folder of an earlier test of this JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private field, so reflection must make it accessible. Clearing it makes
        // FileProvider rebuild its roots from the current test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The camera app takes the picture: a small JPEG in the file FotoProtocolo made for it (the
     * EXTRA_OUTPUT uri), then RESULT_OK. Returns the request code the screen asked with.
     */
    static int fotografar(Activity tela) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri saida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FotoProtocolo must already have created the output file in the external Pictures folder,
        // named by the uri's last segment. isFile fails the test if it did not.
        File foto = new File(tela.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saida.getLastPathSegment());
        assertTrue(foto.getPath(), foto.isFile());
        // ImageIO writes a real 40x30 JPEG on the JVM, replacing the file FotoProtocolo created.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Running the main looper lets the work posted by the result handler, such as the database
        // update and the next dialog or screen, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return camera.requestCode;
    }

    private static void listaComMensagem(Activity tela) {
        Intent lista = shadowOf(tela).getNextStartedActivity();
        assertEquals(ListarEntregas.class.getName(), lista.getComponent().getClassName());
        assertEquals("Protocolo carregado com sucesso", lista.getStringExtra("msgProtocolo"));
    }

    @Test
    public void umaFotoGuardaOProtocoloEFinalizaAColeta() throws Exception {
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).protocoloFoto("101_1");

        // Building FotoProtocolo from the started intent passes on the extras the bridge set, such
        // as the id "101_1".
        FotoProtocolo tela = Robolectric.buildActivity(FotoProtocolo.class, shadowOf(coleta).getNextStartedActivity()).setup().get();
        fotografar(tela);

        // After the photo, the protocol column must hold more than 100 characters. coletadoCom
        // records "Protocolo" as the way the pickup was done.
        assertTrue(doEndereco("protocolo", "1").length() > 100);
        assertNotNull(doEndereco("horaColetado", "1"));
        assertEquals("Protocolo", doEndereco("coletadoCom", "1"));
        listaComMensagem(tela);
    }

    @Test
    public void umaFotoSegueOBotaoChegueiDaCategoria() throws Exception {
        // The category JSON sets bce to "N" for category "N", which is the tipoServico that
        // service 101 is opened with below.
        Util.setSharedPreferences("msgConfigApp", "{\"categorias\":{\"N\":{\"bce\":\"N\"}}}", app);
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).protocoloFoto("101_1");

        FotoProtocolo tela = Robolectric.buildActivity(FotoProtocolo.class, shadowOf(coleta).getNextStartedActivity()).setup().get();
        fotografar(tela);

        // without the "cheguei" button the pickup also records the arrival
        assertNotNull(doEndereco("horaChegou", "1"));
        assertNotNull(doEndereco("horaColetado", "1"));
    }

    @Test
    public void variasFotosGuardaCadaUmaEFinalizaAEntrega() throws Exception {
        // "S" makes FotoProtocolo ask for more photos after each capture.
        Util.setSharedPreferences("lermaisprotfoto", "S", app);
        // "E" means the pickup is already done, so address 2 is the one to deliver.
        EntregarEntrega entrega = EntregasLocais.abrirEntrega("E");
        ((EntregarEntrega.WebAppInterface) Apoio.ponte(entrega, R.id.webViewEntrega)).protocoloFoto("101_2");

        FotoProtocolo tela = Robolectric.buildActivity(FotoProtocolo.class, shadowOf(entrega).getNextStartedActivity()).setup().get();
        fotografar(tela);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Sim": another one
        shadowOf(Looper.getMainLooper()).idle();
        // The second capture goes through fotografar again, on the next request the screen made.
        fotografar(tela);
        AlertDialog maisFotos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja tirar mais foto?", shadowOf(maisFotos).getMessage().toString());
        maisFotos.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Não": finish
        shadowOf(Looper.getMainLooper()).idle();

        // Each photo is stored as its own row of type 'F' for address 2, so two photos give a
        // count of 2.
        assertEquals(2, EntregasLocais.contar("servicoEnderecoProtocolo", "idServico = 101 AND idEndereco = 2 AND tipo = 'F'"));
        // campo returns the first matching row, so the address's protocol must equal the text of
        // the first photo row.
        assertEquals(EntregasLocais.campo("texto", "servicoEnderecoProtocolo", "idEndereco = 2"), doEndereco("protocolo", "2"));
        // Choosing "Não" finishes the delivery, which sets horaEntregue.
        assertNotNull(doEndereco("horaEntregue", "2"));
        listaComMensagem(tela);
    }
}
