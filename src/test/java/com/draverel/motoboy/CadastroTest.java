/*
 * Robolectric tests of registration through the login screen's JavaScript bridge, run against the
 * test server that TesteComServidor provides. abrirLogin builds a fresh MainActivity and its
 * bridge before every test. The tests call bridge methods, then check what the server stored,
 * which activity was started and which URL the WebView last loaded. Robolectric never runs a
 * camera app, so the photo tests write a JPEG named novaImage.jpg into the app's files folder
 * themselves and then deliver the activity result by hand.
 */
package com.draverel.motoboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import servidor.ServidorEmpresa;

/** Registration from the login page (MainActivity): the new courier and his document photo. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest extends TesteComServidor {

    private Application app;
    private MainActivity tela;
    private MainActivity.WebAppInterface ponte;

    @Before
    public void abrirLogin() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the WebView and its bridge exist before
        // Apoio.ponte looks them up.
        tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        ponte = Apoio.ponte(tela);
    }

    @Test
    public void cadastrarCriaOProfissionalEAbreBuscarMensagem() {
        Apoio.ligarServicoDeFundo();
        ponte.cadastrar("Ana", "Lima", "12345678900", "11999990000", "ana", "segredo");
        // Running the main looper lets the work that cadastrar posted there finish before the
        // asserts read the started intent and the stored preference.
        shadowOf(Looper.getMainLooper()).idle();

        // The asserts expect the server to store the new courier under id "10". That same id must
        // then appear in the intent extra, in the "id" preference and in the first column of the
        // local courier row.
        ServidorEmpresa.Motoboy novo = servidor.getMotoboy("10");
        assertEquals("ana", novo.login);
        assertEquals("segredo", novo.senha);
        // First name and last name are stored joined by a single space.
        assertEquals("Ana Lima", novo.nome);
        assertEquals("12345678900", novo.cpf);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(BuscarMensagem.class.getName(), aberta.getComponent().getClassName());
        assertEquals("10", aberta.getStringExtra("idMotoboy"));
        assertEquals("S", aberta.getStringExtra("cadastroNovo"));
        assertEquals("10", Apoio.preferencia("id"));
        assertEquals("10", Apoio.linhaMotoboy()[0]);
    }

    @Test
    public void fotoDoDocumentoVaiParaOServidor() throws Exception {
        // The test asserts a capture request below, so the shadow package manager must report a
        // camera before the bridge call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ponte.cadastroProfissionalFoto("cnh", "CNH", "cnh.jpg");

        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture target is a content uri for novaImage.jpg. The upload is later read from the
        // file of that name in filesDir, which is why the test writes there.
        assertEquals(Uri.parse("content://com.draverel.motoboy.arquivos/novaImage.jpg"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        foto.eraseColor(0xff3366cc);
        // Stands in for the camera app: the picture must exist before the result arrives, because
        // the screen reads it from the file.
        try (FileOutputStream saida = new FileOutputStream(new File(app.getFilesDir(), "novaImage.jpg"))) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // The data intent is null, so the screen can only find the photo in the file.
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, null);
        WebView web = tela.findViewById(R.id.webViewDados);
        // The upload finishes asynchronously, so esperar polls until the page has been called
        // back.
        Apoio.esperar("a página saber do envio", () -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("javascript:recebeCaminhoFotoJava("));

        List<Map<String, String>> fotos = servidor.getFotos();
        assertEquals(1, fotos.size());
        assertEquals("cadastro", fotos.get(0).get("destino"));
        assertEquals("CNH", fotos.get(0).get("label"));
        assertEquals("cnh", fotos.get(0).get("identificador"));
        byte[] arquivo = servidor.getArquivo(fotos.get(0).get("arquivo"));
        // A JPEG file starts with the bytes FF D8. Checking them shows the server received the
        // image itself and not an empty or text body.
        assertTrue(arquivo.length > 2 && (arquivo[0] & 0xff) == 0xff && (arquivo[1] & 0xff) == 0xd8);
        String caminho = fotos.get(0).get("arquivo").replace("_", "\\u005f").replace(".", "\\u002e");
        assertEquals("javascript:recebeCaminhoFotoJava('" + caminho + "','cnh','CNH');", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The camera closed without a photo sends nothing, though an earlier capture is still saved; a
     * gallery photo whose file path the phone does not give sends nothing and leaves no dialog up.
     */
    @Test
    public void fotoCanceladaOuSemCaminhoNaoEnviaNada() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A stale capture already sits in the file, so nothing may be sent even though a picture
        // exists when the camera is cancelled.
        try (FileOutputStream saida = new FileOutputStream(new File(app.getFilesDir(), "novaImage.jpg"))) {
            saida.write(jpeg.toByteArray());
        }
        ponte.cadastroProfissionalFoto("cnh", "CNH", "cnh.jpg");
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled capture must not open even a wait dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Uri daGaleria = Uri.parse("content://com.exemplo.fotos/imagem/1");
        // The gallery uri only gets a readable stream; no file path is ever given for it.
        shadowOf(app.getContentResolver()).registerInputStream(daGaleria, new ByteArrayInputStream(jpeg.toByteArray()));
        tela.choosePhotoFromGallary();
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(daGaleria));
        shadowOf(Looper.getMainLooper()).idle();
        // Here a wait dialog did open, but it must be closed again once no path is found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither the cancelled capture nor the pathless gallery pick may reach the server.
        assertTrue(servidor.getFotos().isEmpty());
    }
}
