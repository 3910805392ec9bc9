/*
 * Reads a barcode or QR code through the device camera for one service and address, stores it
 * locally, and can take one or several protocol photos before closing the task as a pickup or a
 * delivery. onCreate reads the service, address, coordinates and identifier extras. It resolves
 * two "S"/"N" flags, for reading more codes and for taking more photos, from shared preferences,
 * with a per-profile setting overriding them when it is not empty. It then wires a detector whose
 * first result fills the text view and stops the preview. Saving a code leads to either the option
 * dialog or the photo question. Photos come back through onActivityResult: multiple photos are
 * saved one by one and reopen the option dialog, while a single photo is written to the address
 * row and closes the task. Closing goes through ControllerEntrega, chosen by identificador "C" or
 * "E", and ends on ListarEntregas with a message extra, unless msgFoto reopens the option dialog.
 */
package com.draverel.motoboy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.ServicoEnderecoProtocoloDB;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.Util;
import com.draverel.model.ServicoEnderecoProtocolo;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * QR Code Activity
 */
public class QRCodeActivity extends AppCompatActivity {
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private TextView barcodeValue;
    private Button bntSalva, btnLimpa, btnVolta;
    private ServicoEnderecoProtocoloDB db = null;
    /**
     * Record reused by salvaQRCode for every code saved; the photo branch of onActivityResult
     * builds its own local record instead.
     */
    private ServicoEnderecoProtocolo servEnd = new ServicoEnderecoProtocolo();
    /**
     * Request code for the single-photo flow; onActivityResult uses it to send the image through
     * enviarFotoServidor, which closes the task.
     */
    private static final int REQUEST_IMAGE_CAPTUREB = 1;
    /**
     * Absolute path of the file most recently made by createImageFile; onActivityResult reads it
     * to find the photo the camera app wrote.
     */
    String imageFilePath;
    ProgressDialog progresDialogo;
    private String la, lo;
    private  String identificador;
    private static final String TAG = "qr";
    /**
     * Request code for the multi-photo flow; its result is saved as a type "F" record and then
     * reopens the option dialog.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private String pictureFilePath;
    private int idServico, idEndereco;
    /**
     * Raw value of the last detection; salvaQRCode stores this, not the text view contents.
     */
    private String numberQrCode;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    /**
     * Observation text passed to every ControllerEntrega call that closes the task.
     */
    private String obs = "Protocolo";
    /**
     * Both flags hold "S" or "N". They start as "N" and are replaced in onCreate by the preference
     * value, or by the profile value when that is not empty.
     */
    private String lermaiscodbarra = "N",
            lermaisprotfoto  = "N";

    /**
     * Lets createDialogo enable the photo button even when multiple photos are off; only msgFoto
     * sets it false, when lermaisprotfoto is "N".
     */
    private boolean exiberBtnFoto = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qr_code);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, so a caller that omits the ids gets
        // service 0 and address 0.
        idServico = bundle.getInt("idServico");
        idEndereco = bundle.getInt("idEndereco");
        la = bundle.getString("la");
        lo = bundle.getString("lo");
        identificador = bundle.getString("identificador");
        Log.i(TAG,"Chegou QRCode idSer="+idServico+" idEnd="+idEndereco+" obs = "+obs+" la= "+la+" lo="+lo);
        // Request code 200 must match the check in onRequestPermissionsResult, which starts the
        // preview once the user grants access.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
        }

        // validar configuração no dpc para ler Mais Cód. Barras
        SharedPreferences settingsCodBarras = getApplicationContext().getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        // Preference default is "N", so without a stored value reading more codes is off.
        lermaiscodbarra = settingsCodBarras.getString("lermaiscodbarra","N");

        // respeitar a configuração de perfil se houver
        String validadorMaisCod = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmcb", Integer.toString(idServico));
        Log.d("CONFIG_APP", "1 validadorMaisCod ::: "+validadorMaisCod+" | lermaiscodbarra :: "+ lermaiscodbarra);
        // An empty profile value means no profile setting, so the preference stays; for example
        // preference "N" with profile "S" gives "S".
        if(!"".equals(validadorMaisCod))
            lermaiscodbarra = validadorMaisCod;

        // validar configuração no dpc para ler Mais Fotos Proto
        SharedPreferences settingsFotoProto = getApplicationContext().getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        lermaisprotfoto = settingsFotoProto.getString("lermaisprotfoto","N");

        // respeitar a configuração de perfil se houver
        String multPhotos = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmfp", Integer.toString(idServico));
        // Same override rule as above: a non-empty profile value for "lmfp" replaces the
        // preference value for more photos.
        Log.d("CONFIG_APP", "2 multPhotos ::: "+multPhotos+" | lermaisprotfoto :: "+ lermaisprotfoto);
        if(!"".equals(multPhotos))
            lermaisprotfoto = multPhotos;


        cameraView = findViewById(R.id.surfaceView);
        barcodeValue = findViewById(R.id.barcode);
        bntSalva = findViewById(R.id.btn_salva);
        btnLimpa = findViewById(R.id.btn_limpa);
        btnVolta = findViewById(R.id.btn_volta);
        // All formats are enabled, so both one-dimensional barcodes and QR codes are reported.
        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();

        // The detector is attached here, so every preview frame the camera source delivers goes
        // through barcodeDetector and its processor.
        cameraSource = new CameraSource
                .Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (ActivityCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The preview can only start once the surface exists; without permission it
                    // returns, and onRequestPermissionsResult starts it later.
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) { ie.printStackTrace(); }
            }
            @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
            // Stopping on surface destruction keeps the camera from drawing into a surface that no
            // longer exists.
            @Override public void surfaceDestroyed(SurfaceHolder holder) { cameraSource.stop(); }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // receiveDetections runs on the detector's thread, so nothing here touches views
                // directly.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Posting to the text view moves the update onto the UI thread, where Android
                    // requires view changes to happen.
                    barcodeValue.post(new Runnable() {
                        public void run() {
                            // Only the first detected item is used when several codes are in view.
                            Barcode barcode = barcodes.valueAt(0);
                            numberQrCode = barcode.rawValue;
                            Log.i(TAG, "numberQrCode = "+barcode.displayValue);
                            barcodeValue.setText(barcode.rawValue);
                            // Stopping the preview freezes the value so later frames do not
                            // overwrite it; btnLimpa or startCamera restarts scanning.
                            cameraSource.stop();
                        }
                    });
                }
            }
        });

        /*Qr Code*/
        bntSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no camera permission, no code on screen (placeholder or empty
                // text), or a code ready to save.
                if (ContextCompat.checkSelfPermission(QRCodeActivity.this.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    createAlert("Favor habilitar permissão de câmera.");
                } else if (barcodeValue.getText().toString().equals("Sem código de barras") || barcodeValue.getText().toString().equals("")) {
                    // With no code on screen, finishing is offered only if this service and
                    // address already have stored records; otherwise the user is asked to scan.
                    db = new ServicoEnderecoProtocoloDB(QRCodeActivity.this);
                    List lista = db.findById(idServico, idEndereco);
                    if (lista.size() > 0) {
                        Log.i(TAG, " Size " + lista.size());
                        createDialogoFinalizar();
                    } else
                        createAlert("Favor fazer leitura de código de barras OU QR code.");
                } else {
                    // Saves first, so the code is stored before any dialog appears and no matter
                    // which dialog follows.
                    salvaQRCode();

                    // Recuperar a configuração do app no banco, para sobrescreve-la quando tiver configuração para o perfil
                    SharedPreferences settingsCodBarras = getApplicationContext().getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
                    // The flag is read again here rather than taken from lermaiscodbarra, then
                    // overridden by a non-empty profile value, as in onCreate.
                    String validador = settingsCodBarras.getString("lermaiscodbarra","N");

                    // respeitar a configuração de perfil se houver
                    String validadorMaisCod = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmcb", Integer.toString(idServico));
                    Log.d("CONFIG_APP", "2 validadorMaisCod ::: "+validadorMaisCod+" | validador :: "+ validador);
                    if(!"".equals(validadorMaisCod))
                        validador = validadorMaisCod;

                    // With "S" the option dialog lets the user scan another code; any other value
                    // goes straight to the photo question.
                    if (validador.equals("S"))
                        createDialogo();
                    else
                        createDialogoFotoProtocolo();
                }
            }
        });

        /*Limpa o campo qr code*/
        btnLimpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and restarting the preview lets the next detection fill the
                // view again.
                barcodeValue.setText("");
                try {
                    if (ActivityCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) { ie.printStackTrace(); }
            }
        });

        /*Volta*/
        btnVolta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the same task after
                // ListarEntregas is started, so going back does not return here.
                setResult(Activity.RESULT_CANCELED);
                startActivity(new Intent(getApplicationContext(), ListarEntregas.class));
                finishAffinity();
            }
        });
    }

    /**
     * The camera permission asked for in onCreate may come after the surface was created, so the
     * preview starts here once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts only when the first result is a grant; a denial leaves the preview off, and the
        // save button then shows the permission alert.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
    }

    private boolean verificaPermissaoCamera() {
        // Starts true because before Android 6.0 the camera permission is granted at install time,
        // with no runtime check.
        boolean retorno = true;
        // Verifica versão atual do android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // verifica as permissões
            int permissao = checkSelfPermission(Manifest.permission.CAMERA);
            // retorna 0 se aceito
            retorno = permissao == PackageManager.PERMISSION_GRANTED;
        }
        return retorno;
    }

    /**
     * Cria  dialogo para confirmar
     * finalização.
     */
    private void createDialogoFinalizar() {
        // The dialog cannot be dismissed by tapping outside, so the user must pick one of its two
        // buttons.
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setCancelable(false);
        alerta.setMessage("Deseja Finalizar ?");
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finalizarTarefa();
            }
        });
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restoring the placeholder makes the next save click take the no-code branch
                // again.
                barcodeValue.setText("Sem código de barras");
            }
        });
        alerta.create().show();
    }

    /**
     * Cria  dialogo para confirmar
     * finalização.
     */
    private void createDialogoFinalizado() {

        // Reached from the option dialog's finish button, as a second confirmation before the task
        // is closed.
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setCancelable(false);
        alerta.setMessage("Confirmar finalizar ?");
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finalizarTarefa();
            }
        });
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts from the flag resolved in onCreate.
                String validador = lermaiscodbarra;

                String validadorMaisCod = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmcb", Integer.toString(idServico));
                Log.d("CONFIG_APP", "3 validadorMaisCod ::: "+validadorMaisCod+" | validador :: "+ validador);
                "".equals(validadorMaisCod);


                // With codes off and multiple photos on, refusing returns to the option dialog so
                // more photos can be taken; otherwise the placeholder is shown.
                if (validador.equals("N") && lermaisprotfoto.equals("S"))
                    createDialogo();
                else
                    barcodeValue.setText("Sem código de barras");
            }
        });
        alerta.create().show();
    }

    /**
     * Cria  dialogo para confirmar
     * envio de foto.
     */
    private void createDialogoFotoProtocolo() {
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setCancelable(false);
        alerta.setMessage("Deseja tira Foto Protocolo ?");
        alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The placeholder is set before the camera opens, so a later save click sees no
                // pending code.
                barcodeValue.setText("Sem código de barras");

                // The choice of capture flow follows lermaisprotfoto. With "S", the multi-photo
                // request returns to the option dialog after saving. Otherwise the single photo
                // ends the task in enviarFotoServidor.
                if(lermaisprotfoto.equals("S"))
                    abrirCameraFotoMultiplas();
                else
                    abrirCamera();
            }
        });
        alerta.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing the photo closes the task right away with only the saved code.
                finalizarTarefa();
            }
        });
        alerta.create().show();
    }//createDialogoFotoProtocolo()

    private void createDialogo() {
        // A plain Dialog with a custom layout holding three buttons: read another code, take a
        // protocol photo, and finish.
        final Dialog alerta = new Dialog(this);
        alerta.setCancelable(false);
        alerta.setContentView(R.layout.layout_radio_button_qr_code);
        alerta.show();

        final Button btn_qr_code;
        final Button btn_foto_protocolo;
        final Button btn_finalizar;
        btn_qr_code = alerta.findViewById(R.id.btn_qr_code);
        // Both read-more buttons start disabled and are enabled below only when their settings
        // allow it.
        btn_qr_code.setEnabled(false);
        btn_foto_protocolo = alerta.findViewById(R.id.btn_foto_protocolo);
        btn_foto_protocolo.setEnabled(false);
        btn_finalizar = alerta.findViewById(R.id.btn_finalizar);

        // Recuperar a configuração do app no banco, para sobrescreve-la quando tiver configuração para o perfil
        String validadorC = lermaiscodbarra;

        // respeitar a configuração de perfil se houver
        String validadorMaisCod = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmcb", Integer.toString(idServico));
        Log.d("CONFIG_APP", "4 validadorMaisCod ::: "+validadorMaisCod+" | validadorC :: "+ validadorC);
        if(!"".equals(validadorMaisCod))
            validadorC = validadorMaisCod;


        // With the resolved code flag at "S" the user may scan another code.
        if (validadorC.equals("S")) { btn_qr_code.setEnabled(true); }

        // Enabled when multiple photos are on, or while exiberBtnFoto is still true; for example
        // photo flag "N" before any msgFoto call still enables it.
        if (lermaisprotfoto.equals("S") || exiberBtnFoto)
            btn_foto_protocolo.setEnabled(true);

        btn_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startCamera shows the placeholder and restarts the preview, so the next
                // detection fills the view.
                startCamera();
                alerta.dismiss();
            }
        });

        btn_foto_protocolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the scanner preview, then opens the capture flow that matches
                // lermaisprotfoto, as in createDialogoFotoProtocolo.
                startCamera();
                alerta.dismiss();
                if(lermaisprotfoto.equals("S"))
                    abrirCameraFotoMultiplas();
                else
                    abrirCamera();
            }
        });

        btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option dialog is dismissed before the confirmation is shown, so only one
                // dialog is on screen.
                alerta.dismiss();
                createDialogoFinalizado();
            }
        });
    }

    /**
     * Shows a message the user must acknowledge; OK restores the placeholder so the save button
     * treats the screen as having no code.
     */
    private void createAlert(String alerta) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage(alerta);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                barcodeValue.setText("Sem código de barras");
            }
        });
        alert.create().show();
    }

    /**
     * Salva o texto do qr code.
     */
    private void salvaQRCode() {
        // The date is stored as text in "yyyy-MM-dd HH:mm:ss" form, the same format used for photo
        // records in onActivityResult.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date data = new Date();
        db = new ServicoEnderecoProtocoloDB(this);
        servEnd.setIdEndereco(idEndereco);
        servEnd.setIdServico(idServico);
        servEnd.setTexto(numberQrCode);
        // Type "Q" marks a code record, while photos are saved with type "F".
        servEnd.setTipo("Q");
        servEnd.setData(dateFormat.format(data));
        db.save(servEnd);
        // Clearing the view means a later save click takes the no-code branch and offers to finish
        // rather than saving the code twice.
        barcodeValue.setText("");
    }

    /**
     * Finaliza a tarefa, a partir do tipo identificador
     * indicar uma coleta ou entrega da tarefa selecionada.
     */
    private void finalizarTarefa() {
        Log.i(TAG,"resposta 1 tudo certo ");
        Boolean voltar = false;
        Log.i(TAG,"resposta 1 tudo certo ");
        // voltar stays false unless identificador is "C" or "E", so any other value ends with the
        // error message.
        ControllerEntrega controllerEntrega = new ControllerEntrega(QRCodeActivity.this.getApplicationContext());
        if ("C".equals(identificador)){
            // Recuperar a configuração do app no banco
            BotaoChegueiEndereco botaoChegueiEndereco = new BotaoChegueiEndereco(QRCodeActivity.this.getApplicationContext());
            // The arrival-button setting chooses between the two pickup calls; "S" uses the
            // variant that leaves the arrival button visible.
            String bt = botaoChegueiEndereco.getBotaoChegueiEndereco();
            Log.i(TAG,"botaoCheguei = "+bt);
            if ("S".equals(bt)){
                Log.i(TAG,"ok btcheguei = S");
                voltar = controllerEntrega.coletarEntregaExibirBotaoCheguei(String.valueOf(idServico),String.valueOf(idEndereco),obs,la,lo); // vai exibir o botão cheguei no front
            }else{
                Log.i(TAG,"ok btcheguei != S ");
                voltar = controllerEntrega.coletarEntrega(String.valueOf(idServico),String.valueOf(idEndereco),obs,la,lo);
            }
        }//coleta
        // A delivery ("E") closes the address through entregarEntregaEndereco with the same
        // observation and coordinates.
        if("E".equals(identificador)) {
            Log.i(TAG,"entregar endereço --------- ");
            voltar = controllerEntrega.entregarEntregaEndereco(String.valueOf(idServico), String.valueOf(idEndereco), obs, la, lo);
        }// entrega
        Log.i(TAG,"resposta 1 tudo certo 3");
        // Either way the user leaves for ListarEntregas through msgQRCode, with a success or error
        // message.
        if (voltar) {
            Log.i(TAG,"smgFoto resposta ok");
            msgQRCode("ok");
        } else {
            Log.i(TAG,"smgFoto favor refazer");
            msgQRCode("Erro, favor refazer");
        }
    }

    /**
     * Restarts code reading: sets the placeholder, then starts the preview if permission is
     * granted; an IOException is only printed.
     */
    private void startCamera() {
        barcodeValue.setText("Sem código de barras");
        try {
            if (ActivityCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            cameraSource.start(cameraView.getHolder());
        } catch (IOException ie) { ie.printStackTrace(); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"entrou no salvar foto");
        Log.i(TAG,"entrou result");
        try {
            // Multi-photo result: the image is encoded, stored as a photo record, and the option
            // dialog reopens so the user can take more or finish.
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) { // multiplas fotos
                if (resultCode == RESULT_OK) {
                    try {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dataAtual = new Date();
                        Log.d(TAG, "FOTO OK");
                        // imageFilePath was set by createImageFile just before the capture intent
                        // was sent.
                        File imgFile = new File(imageFilePath);
                        Log.d(TAG, "imgFile OK"+imgFile.getAbsolutePath());
                        db = new ServicoEnderecoProtocoloDB(this);
                        String image_str = geraBase64Imagem(imgFile);
                        if (isFinishing()) return;   // geraBase64Imagem failed and went back to the list
                        Log.i(TAG, " image_str  "+image_str);
                        ServicoEnderecoProtocolo servEnd = new ServicoEnderecoProtocolo();
                        servEnd.setIdEndereco(idEndereco);
                        servEnd.setIdServico(idServico);
                        servEnd.setTexto(image_str);
                        // Same date format as salvaQRCode, so code and photo records share one
                        // timestamp layout.
                        servEnd.setData(dateFormat.format(dataAtual));
                        servEnd.setTipo("F");

                        // só grava a foto na tabela endereco se ela ainda não estiver registrada
                        List lista = db.find(servEnd);
                        // db.find checks whether a record matching this one already exists; only
                        // when none does is the address row's protocolo column updated.
                        if( lista.size() > 0 ){
                            Log.i("img", " Size "+lista.size());
                        }else{
                            Log.i("img", " Size "+lista.size());
                            // The column is set through a built SQL fragment holding the whole
                            // Base64 string.
                            UpdateGenerico up = new UpdateGenerico(this);
                            up.update("protocolo = '"+image_str+"' ", "endereco", " idEndereco = '"+idEndereco+"' and " + "idServico = '"+idServico+"' ");
                        }
                        // The photo record is saved in both cases; createDialogo then offers
                        // another photo, another code, or finishing.
                        db.save(servEnd);
                        createDialogo();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Desculpa! Falha ao capturar imagem.", Toast.LENGTH_SHORT).show();
                        // Any failure while saving drops the user back to the delivery list.
                        redirecionaListaEntregas();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Captura de imagem cancelada pelo usuário.", Toast.LENGTH_SHORT).show();
                    // Cancelling the camera leaves this screen as well, without closing the task.
                    redirecionaListaEntregas();
                } else {
                    Toast.makeText(getApplicationContext(), "Desculpa! Falha ao capturar imagem.", Toast.LENGTH_SHORT).show();
                    redirecionaListaEntregas();
                }
            }
            else if (requestCode == REQUEST_IMAGE_CAPTUREB) { // somente uma foto
                if (resultCode == RESULT_OK) {
                    // Single-photo result: enviarFotoServidor writes the image to the address row
                    // and closes the task.
                    enviarFotoServidor(new File(imageFilePath));
                } else {
                    Log.i(TAG, "Erro ao capturar foto FotoProtocolo");
                    // Any result other than OK, including a cancel, returns to the list.
                    redirecionaListaEntregas();
                }
            }
        }//try
        catch (NullPointerException e){
            Toast.makeText(this, "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
            redirecionaListaEntregas();
        }

    }//onActivityResult

    /**
     * Used by every failure path: it opens the delivery list and finishes this activity.
     */
    private void redirecionaListaEntregas(){
        Intent intent = new Intent(getApplicationContext(), ListarEntregas.class);
        startActivity(intent);
        finish();
    }


    /**
     * Converte a foto em base 64 e a salva no banco.
     *
     * @param f
     */
    private void enviarFotoServidor(File f) {
        Handler handler = new Handler();
        // The progress dialog cannot be cancelled; salvarFotoBanco dismisses it on both outcomes,
        // or the else branch below when the file is missing.
        progresDialogo = ProgressDialog.show(this, "Aguarde", "Enviando...", false, false);
        // The camera app may return OK without writing the file, so its existence is checked
        // before encoding.
        if (f.exists()) {
            // Util.encoderBase64 turns the file into a text string that can be stored in the
            // database column.
            final String image_str = Util.encoderBase64(f, this);
            Log.i(TAG, "chegou 3 " + image_str);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Log.i(TAG, "chegou 4");
            param.add(new BasicNameValuePair("image", image_str));
            param.add(new BasicNameValuePair("idServico", String.valueOf(idServico)));
            param.add(new BasicNameValuePair("idEndereco", String.valueOf(idEndereco)));
            Log.i(TAG, "chegou 5 idServico " + idServico + " idEndereco " + idEndereco);
            Log.i(TAG, "chegou 6 salvar string da imagem no banco tabela endereço coluna protocolo");
            // salvarFotoBanco updates the address row and closes the task, so everything after
            // this depends on its outcome.
            Boolean resposta = salvarFotoBanco(image_str, String.valueOf(idEndereco), String.valueOf(idServico)) ;
            Log.i(TAG, "chegou 7");
            Log.i(TAG, "chegou 10");

        }else {
            // A missing file leaves the user on this screen with a message and does not close the
            // task.
            progresDialogo.dismiss();
            Toast.makeText(getBaseContext(), "Erro durante a captura de imagem", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Responsável por chamar a
     * camera do dispositivo e fazer o
     * upload da imagem capturada.
     */
    private void abrirCamera() {

        Log.i(TAG, "entrou no abrir camera");

        // A missing permission sends the user to BuscarMensagem and finishes this activity instead
        // of opening the camera.
        if (verificaPermissaoCamera()) {

            // Verifica se o dispositivo tem câmera
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                // create Intent to take a picture and return control to the calling application
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority packageName plus ".provider" must match the FileProvider declared
                // in the manifest, or getUriForFile throws.
                String packageName = getPackageName();
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                } catch (IOException ie) {}
                // If the file cannot be created the IOException is swallowed and no camera is
                // opened, with no message shown.
                if (imageFile != null) {
                    Uri uri = FileProvider.getUriForFile(this, packageName + ".provider", imageFile);
                    // EXTRA_OUTPUT makes the camera app write the full-size image to this file
                    // instead of returning a thumbnail in the result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    //start the image capture Intent
                    startActivityForResult(intent, REQUEST_IMAGE_CAPTUREB);
                }
            } else {
                // Devices without a camera get a message and stay on this screen.
                Toast.makeText(getBaseContext(), "A Câmara não está disponível", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getBaseContext(), "Sua câmera esta desativada, favor habilitá novamente.", Toast.LENGTH_LONG).show();
            // A missing permission sends the user to BuscarMensagem and finishes this activity.
            startActivity(new Intent(this, BuscarMensagem.class));
            finish();
        }
    }

    /**
     * Responsável por chamar a
     * camera do dispositivo e enviar
     * mutiplas foto.
     */
    private void abrirCameraFotoMultiplas() {
        Log.i(TAG, "abrirCameraFotoMultiplas -- entrou no abrir camera");
        // Same steps as abrirCamera, but with request code 100, so the result goes to the
        // multi-photo branch of onActivityResult.
        if (verificaPermissaoCamera()) {
            // Verifica se o dispositivo tem câmera
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                try {
                    // create Intent to take a picture and return control to the calling application
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    String packageName = getPackageName();
                    File imageFile = null;
                    try {
                        // A failed file creation is swallowed, so imageFile stays null and no
                        // capture starts.
                        imageFile = createImageFile();
                    } catch (IOException ie) {
                    }
                    if (imageFile != null) {
                        // Same provider authority as abrirCamera, so both flows write into files
                        // from createImageFile.
                        Uri uri = FileProvider.getUriForFile(this, packageName + ".provider", imageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        //start the image capture Intent
                        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                    }

                    Log.i(TAG, "MediaStore.ACTION_IMAGE_CAPTURE");
                } catch (NullPointerException e) {
                    // On a null failure while building the intent, the user returns to the list.
                    Toast.makeText(this, "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
                    redirecionaListaEntregas();
                }
            }
        } else {
            // Without permission the user is sent to BuscarMensagem; a device without a camera
            // does nothing in this method.
            Toast.makeText(getBaseContext(), "Sua câmera esta desativada, favor habilitá novamente.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, BuscarMensagem.class));
            finish();
        }
    }

    /**
     * Cria um arquivo no dispositivo.
     *
     * @return File
     * @throws IOException
     */
    private File createImageFile() throws IOException {

        // The timestamp plus createTempFile's own random suffix keeps names distinct even for two
        // photos in the same second.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timestamp + "_";
        // The app-specific external pictures folder, which needs no storage permission on current
        // Android versions.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile creates the empty file on disk, so the camera app writes into an existing
        // file through the content URI.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Save a file: path for use with ACTION_VIEW intents
        imageFilePath = image.getAbsolutePath();
        // imageFilePath has already been updated, so onActivityResult finds this same file.
        return image;
    }

    /**
     * cria arquivo de acordo com
     * dádos de data e hora.
     *
     * @return retorna arquivo criado.
     */
    private File getOutputMediaFile(int type) {
        // Builds a path in the public Pictures folder under "Protocolos", creating the folder
        // first if needed.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Protocolos"
        );
        // Cria o  diretorio
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created, so callers must handle a null file.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Falha ao criar diretório");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Only type 1 (image) is handled; any other type returns null.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // Stores the path in pictureFilePath as well as returning the file.
            pictureFilePath = mediaFile.getAbsolutePath();
            Log.d(TAG,"PATH "+mediaFile.getAbsolutePath());
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Verifica ss um endereço servico tem um Qrcode.
     *
     * @param idServico
     * @param idEndereco
     * @return boolean de retorno
     */
    private boolean isTemQrCodeServicoEndereco(int idServico, int idEndereco) {
        // Returns true when the local protocol table has at least one record for this service and
        // address.
        boolean tem = false;
        db = new ServicoEnderecoProtocoloDB(this);
        int count = db.getCountRegistre(idServico, idEndereco);
        if (count > 0)
            tem = true;
        return tem;
    }

    /**
     * Metodo que exibir mensagem
     * de confirmação.
     */
    public void msgFoto(String msg) {
        Log.i(TAG,"smgFoto 1");
        // Only "ok" is replaced with the success text; any other message is shown unchanged.
        if ("ok".equals(msg)) {
            Log.i(TAG,"smgFoto 2");
            msg = "Protocolo carregado com sucesso";
        }
        Log.i("img","smgFoto 4");
        // Recuperar a configuração do app no banco, para sobrescreve-la quando tiver configuração para o perfil
        String validadorC = lermaiscodbarra;

        // respeitar a configuração de perfil se houver
        String validadorMaisCod = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "lmcb", Integer.toString(idServico));
        // Resolves the code flag the same way as createDialogo, starting from lermaiscodbarra and
        // taking the profile value when it is not empty.
        Log.d("CONFIG_APP", "5 validadorMaisCod ::: "+validadorMaisCod+" | validadorC :: "+ validadorC);
        if(!"".equals(validadorMaisCod))
            validadorC = validadorMaisCod;


        // Unless both flags are "N", the option dialog reopens instead of leaving; for example
        // codes "S" and photos "N" disable the photo button, leaving reading codes or finishing.
        if(!(validadorC.equals("N") && lermaisprotfoto.equals("N"))) {
            if(lermaisprotfoto.equals("N"))
                exiberBtnFoto = false;

            // The message is not shown on this path; the user continues from the option dialog.
            createDialogo();
        }else {
            Intent it = new Intent(this, ListarEntregas.class);
            Log.i(TAG,"msg = "+msg);
            // The list screen receives the text under "msgProtocolo".
            it.putExtra("msgProtocolo", msg);
            startActivity(it);
            finish();
        }
    }

    /**
     * Metodo que exibir mensagem
     * de confirmação.
     */
    private void msgQRCode(String msg) {
        Log.i(TAG,"smgFoto 1");
        if ("ok".equals(msg)) {
            Log.i(TAG,"smgFoto 2");
            // Only "ok" becomes the success text; error texts are passed on unchanged.
            msg = "QR Code ou Código de Barra carregado com sucesso.";
        }
        Log.i(TAG,"smgFoto 4");
        Intent it = new Intent(getApplicationContext(), ListarEntregas.class);
        Log.i(TAG,"msg = "+msg);
        // Always leaves for the list with the message under "msgProtocolo"; unlike msgFoto, it
        // never reopens the option dialog.
        it.putExtra("msgProtocolo", msg);
        startActivity(it);
        finish();
    }

    /**Pressionar Botão volta no celular*/
    @Override
    public void onBackPressed(){
        // The default back action finishes this activity; the list is then started so the user
        // lands on it.
        super. onBackPressed();
        Log.i(TAG,"onBackPressed === ");
        finish();
        startActivity(new Intent(getApplicationContext(), ListarEntregas.class));
    }

    //librarie release
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing both frees the camera and the detector's native resources once the screen is
        // gone.
        cameraSource.release();
        barcodeDetector.release();
    }

    private Bitmap compressImage(File fileImagem){
        // Returns null when Util.compressImage throws, so callers must check for null.
        Bitmap myImage = null;
        try {
            Util util = new Util();
            myImage = util.compressImage(fileImagem);
        }catch (Exception e){
            myImage = null;
        }
        return myImage;
    }

    /**
     * On IllegalArgumentException the list screen is started and the empty string is returned; the
     * caller then stops, as the activity is finishing.
     */
    private String geraBase64Imagem(File file){

        // Starts empty, so a failed encoding returns the empty string.
        String imgEncoded64 = "";
        try {
            // Only IllegalArgumentException is caught here; any other exception reaches the
            // caller's catch in onActivityResult.
            imgEncoded64 = Util.encoderBase64(file, this);
            Log.i(TAG,"(geraBase64Imagem) chegou 3 " + imgEncoded64);
        }catch (IllegalArgumentException e) {
            Toast.makeText(this, "Desculpe ocorreu um erro tente novamente.", Toast.LENGTH_LONG).show();
            // Opening the list finishes this activity, which onActivityResult checks with
            // isFinishing before going on.
            redirecionaListaEntregas();
        }
        return imgEncoded64;
    }

    private Boolean salvarFotoBanco(String image_str, String idEndereco, String idServico){

        Boolean success = false;
        UpdateGenerico up = new UpdateGenerico(this);
        // Writes the Base64 string into the protocolo column of the endereco row for this address
        // and service.
        success = up.update("protocolo = '"+image_str+"' ", "endereco", " idEndereco = '"+idEndereco+"' and " + "idServico = '"+idServico+"' ");
        // The task is closed only after the image is stored; if the update fails, the task stays
        // open and only a message is shown.
        if(success){
            Log.i(TAG,"resposta 1 tudo certo ");
            Boolean voltar = false;
            ControllerEntrega controllerEntrega = new ControllerEntrega(QRCodeActivity.this);
            // Same close logic as finalizarTarefa: "C" picks one of the two pickup calls by the
            // arrival-button setting, and "E" delivers.
            if ("C".equals(identificador)){
                // Recuperar a configuração do app no banco
                BotaoChegueiEndereco botaoChegueiEndereco = new BotaoChegueiEndereco(QRCodeActivity.this);
                String bt = botaoChegueiEndereco.getBotaoChegueiEndereco();
                Log.i(TAG,"botaoCheguei = "+bt);
                if ("S".equals(bt)){
                    Log.i(TAG,"ok btcheguei = S");
                    voltar = controllerEntrega.coletarEntregaExibirBotaoCheguei(idServico,idEndereco,obs,la,lo); // vai exibir o botão cheguei no front
                }else{
                    Log.i(TAG,"ok btcheguei != S ");
                    voltar = controllerEntrega.coletarEntrega(idServico,idEndereco,obs,la,lo);
                }
            }//finalizar a tarefa para identificador = "C"
            // Any identifier other than "C" or "E" leaves voltar false, which leads to the retry
            // message.
            if("E".equals(identificador)) {
                Log.i(TAG,"entregar endereço --------- ");
                voltar = controllerEntrega.entregarEntregaEndereco(idServico,idEndereco,obs,la,lo);
            }// entrega
            Log.i(TAG,"resposta 1 tudo certo 3");
            /*
             * Depois que salvar a imagem em base 64,
             * finaliza a tarefa.
             */
            progresDialogo.dismiss();
            // The progress dialog was dismissed just above, so msgFoto either reopens the option
            // dialog or leaves for the list without it still showing.
            if (voltar) {
                Log.i(TAG,"smgFoto resposta ok");
                msgFoto("ok");
            } else {
                Log.i(TAG,"smgFoto favor refazer");
                msgFoto("Erro, favor refazer");
            }

        }else{
            // The progress dialog is still dismissed on failure, so the screen does not stay
            // blocked.
            Log.i(TAG," houve erro ao salvar foto");
            progresDialogo.dismiss();
            msgFoto("Desculpe houve algum erro");
        }
        // Returns whether the update succeeded, whatever the close call returned.
        return success;
    }

}//class
