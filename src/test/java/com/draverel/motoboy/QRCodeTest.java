/*
 * Opens QRCodeActivity from the fotoQRCode bridge call of the pickup or delivery screen.
 * CameraSource.placeCode sets, ahead of time, the code the reader will get. abrirLeitor builds the
 * reader from the intent the screen started and fires the preview surface callbacks. salvarSemFoto
 * saves, declines the protocol photo and expects ListarEntregas with the success message. The
 * saved code is checked in servicoEnderecoProtocolo with tipo Q, and the address's horaColetado or
 * horaEntregue shows that the address was finished.
 */
package com.draverel.motoboy;

import static com.draverel.motoboy.EntregasLocais.doEndereco;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.draverel.megaboys.Util;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;
import com.draverel.motoboy.exibirEntregaTela.EntregarEntrega;
import com.google.android.gms.vision.CameraSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The QR / bar code reader (QRCodeActivity) opened by the "QR Code" button: the code held before
 * the camera is read, saved for the address, and the address finished with it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    /**
     * The reader is set by abrirLeitor and used by salvarSemFoto and by the asserts that follow.
     */
    private QRCodeActivity leitor;

    @Before
    public void iniciar() {
        Apoio.prepararAparelho();
    }

    @After
    public void tirarCodigo() {
        // The placed code is set through a static call, so clearing it after each test keeps it
        // out of the next one.
        CameraSource.placeCode(null);
    }

    /** The reader the screen's "QR Code" button opened, with the camera preview shown. */
    private void abrirLeitor(Activity tela) {
        // This must follow fotoQRCode, whose started intent is taken here.
        leitor = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        SurfaceView camera = leitor.findViewById(R.id.surfaceView);
        // Every registered callback is told the surface was created, which Robolectric's fake
        // holder does not do by itself.
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(camera.getHolder());
        }
        // The looper runs so the read code reaches the barcode TextView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Salvar, then "Não" to the protocol photo: the address is finished with the code. */
    private Intent salvarSemFoto() {
        leitor.findViewById(R.id.btn_salva).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reader ends by starting the list with msgProtocolo, the extra that ListarEntregas
        // shows as a toast.
        Intent lista = shadowOf(leitor).getNextStartedActivity();
        assertEquals(ListarEntregas.class.getName(), lista.getComponent().getClassName());
        assertEquals("QR Code ou Código de Barra carregado com sucesso.", lista.getStringExtra("msgProtocolo"));
        return lista;
    }

    @Test
    public void codigoLidoFinalizaAColeta() {
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        // The code is placed before fotoQRCode, so it is ready when the camera starts.
        CameraSource.placeCode("NF-000123");
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).fotoQRCode("101_1");
        abrirLeitor(coleta);
        assertEquals("NF-000123", ((TextView) leitor.findViewById(R.id.barcode)).getText().toString());

        salvarSemFoto();
        // The protocol row for service 101, address 1 and type Q holds the text that was read.
        assertEquals("NF-000123", EntregasLocais.campo("texto", "servicoEnderecoProtocolo",
                "idServico = 101 AND idEndereco = 1 AND tipo = 'Q'"));
        // A non-null horaColetado for address 1 marks the pickup as finished.
        assertNotNull(doEndereco("horaColetado", "1"));
    }

    @Test
    public void codigoLidoFinalizaAEntrega() {
        EntregarEntrega entrega = EntregasLocais.abrirEntrega("E");
        CameraSource.placeCode("REC-42");
        ((EntregarEntrega.WebAppInterface) Apoio.ponte(entrega, R.id.webViewEntrega)).fotoQRCode("101_2");
        abrirLeitor(entrega);

        salvarSemFoto();
        // In the delivery case, the code and horaEntregue belong to address 2.
        assertEquals("REC-42", EntregasLocais.campo("texto", "servicoEnderecoProtocolo", "idEndereco = 2 AND tipo = 'Q'"));
        assertNotNull(doEndereco("horaEntregue", "2"));
    }

    @Test
    public void permissaoDaCameraConcedidaNaHoraLigaALeitura() {
        // The camera is denied before the reader opens, so abrirLeitor ends in a permission
        // request instead of a read.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        CameraSource.placeCode("NF-000123");
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).fotoQRCode("101_1");
        abrirLeitor(coleta);
        assertEquals(Manifest.permission.CAMERA, shadowOf(leitor).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is handed to the activity's callback directly, as the system would, and the
        // same placed code is then read.
        leitor.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NF-000123", ((TextView) leitor.findViewById(R.id.barcode)).getText().toString());
    }

    @Test
    public void variasFotosDoProtocoloDepoisDoCodigo() throws Exception {
        // FotoProtocoloTest.comCamera prepares photo capture, and lermaisprotfoto S offers another
        // photo after each one.
        FotoProtocoloTest.comCamera();
        Util.setSharedPreferences("lermaisprotfoto", "S", RuntimeEnvironment.getApplication());
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        CameraSource.placeCode("NF-000123");
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).fotoQRCode("101_1");
        abrirLeitor(coleta);

        leitor.findViewById(R.id.btn_salva).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Sim": a photo
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, FotoProtocoloTest.fotografar(leitor));   // one of several photos
        // The dialog's btn_foto_protocolo takes a second shot, so two rows of type F are expected,
        // one per photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_foto_protocolo).performClick();
        assertEquals(100, FotoProtocoloTest.fotografar(leitor));
        assertEquals(2, EntregasLocais.contar("servicoEnderecoProtocolo", "idServico = 101 AND idEndereco = 1 AND tipo = 'F'"));
    }

    @Test
    public void salvarSemLeituraPedeALeitura() {
        // No code is placed, and the @After method cleared any earlier one, so the reader has
        // nothing to save.
        ColetarEntrega coleta = EntregasLocais.abrirColeta("N", EntregasLocais.LA_COLETA);
        ((ColetarEntrega.WebAppInterface) Apoio.ponte(coleta, R.id.webViewEntrega)).fotoQRCode("101_1");
        abrirLeitor(coleta);

        leitor.findViewById(R.id.btn_salva).performClick();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Favor fazer leitura de código de barras OU QR code.", shadowOf(alerta).getMessage().toString());
        // Without a reading, the pickup at address 1 stays unfinished.
        assertNull(doEndereco("horaColetado", "1"));
    }
}
