/*
 * Runs a camera capture for a service address and records the photo as a delivery or pickup
 * receipt. onCreate reads the service, address, note, coordinates and a C/E identifier from the
 * launching Intent, then picks single-photo or multi-photo mode. The request code sent with the
 * capture chooses the path in onActivityResult. In single mode the Base64 image is written into
 * the address row's protocolo column and the pickup or delivery is completed at once. In multi
 * mode each photo is saved as an "F" record and a dialog loops back to the camera until the user
 * declines, then the service is finalized. Both paths end in msgFoto, which opens the delivery
 * list with a message and closes this screen.
 */
package com.draverel.motoboy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.dao.ControllerEntrega;
import com.draverel.dao.ServicoEnderecoProtocoloDB;
import com.draverel.dao.UpdateGenerico;
import com.draverel.megaboys.Util;
import com.draverel.model.ServicoEnderecoProtocolo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class FotoProtocolo extends Activity {
	public static String IDMOTOBOYBANCO = "";
	/**
	 * Copied from the launching Intent's extras in onCreate and passed unchanged to
	 * ControllerEntrega; identificador selects pickup ("C") or delivery ("E"), and any other value
	 * leaves the outcome flag false.
	 */
	String idServico, idEndereco, obs, la, lo, identificador;

	Context contexto;
	/**
	 * Request code for single-photo mode; onActivityResult sends a RESULT_OK for this code to
	 * enviarFotoServidor.
	 */
	static final int REQUEST_IMAGE_CAPTUREB = 1;
	/**
	 * Set by createImageFile just before each capture and read back in onActivityResult, so it
	 * always points at the file of the most recent capture request.
	 */
	String imageFilePath;
	ProgressDialog progresDialogo;

	private ServicoEnderecoProtocoloDB db = null;
	private ServicoEnderecoProtocolo servEnd = new ServicoEnderecoProtocolo();

	private final String PREFS_PRIVATE = "PREFS_PRIVATE";

	
	/**
	 * Motive payload from the Intent, defaulting to an empty string, that is handed to
	 * ControllerEntrega before any pickup or delivery call.
	 */
	private String jsonMotivo = "" ;

	/**
	 * Starts the camera as soon as the screen is created; the screen itself has no layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent msgServico = getIntent();
		Log.d("img", "dentro buscar mensagem dados recebidos = " + msgServico);
		idServico = msgServico.getStringExtra("idServico");
		idEndereco = msgServico.getStringExtra("idEndereco");
		obs = msgServico.getStringExtra("obs");
		la = msgServico.getStringExtra("la"); // latitude
		lo = msgServico.getStringExtra("lo");// longitude

		identificador = msgServico.getStringExtra("identificador");// C-Coletar
																	// E-Entregar

		jsonMotivo = this.getIntent().getExtras().getString("jsonMotivo", "");

		
		
		// verifica se foi configurado carregar varias fotos
		Log.i("img", "chegou fotoProtocolo idSer=" + idServico + " idEnd="
				+ idEndereco + " obs = " + obs + " la= " + la + " lo=" + lo+
				" | jsonMotivo "+jsonMotivo);
		// The stored "lermaisprotfoto" preference sets the default mode ("N" when absent), and a
		// non-empty "lmfp" value from the service category's configuration overrides it.
		SharedPreferences prefsIniciais = this.getApplicationContext()
				.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		String validMult = prefsIniciais.getString("lermaisprotfoto", "N");
		String multPhotos = Util.configAppProfissionalPorCategoria(this, "", "lmfp", idServico);

		Log.d("CONFIG_APP", "1 multPhotos ::: " + multPhotos + " | validMult :: "+validMult);
		if(!"".equals(multPhotos)) {
			validMult = multPhotos;
		}

		// Only an exact "S" enables multi-photo mode; any other value, including lowercase "s",
		// falls back to a single photo.
		if (validMult.equals("S")) {
			abrirCameraFotoMultiplas();
		} else {
			abrirCamera();
		}

		// Set after the camera Intent is started, but onActivityResult runs only on a later
		// callback, so contexto is already assigned when the save methods use it.
		this.contexto = this;

	}

	/**
	 * Single-photo capture: checks the permission and camera hardware, creates the target file,
	 * and asks the camera app to write the full-size image there through a FileProvider URI.
	 */
	public void abrirCamera() {
		Log.i("img", "entrou no abrir camera");
		if (verificaPermissaoCamera()) {
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String authorities = getPackageName()
						+ ".provider";

				// If the temp file cannot be created the IOException is swallowed and no camera
				// Intent is sent, so the screen stays open with no result.
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ignored) {
				}
				if (photoFile != null) {
					// The authority is the package name plus ".provider", which has to match the
					// FileProvider declared in the app manifest, or getUriForFile throws.
					Uri photoURI = FileProvider.getUriForFile(this, authorities,
							photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					startActivityForResult(intent, REQUEST_IMAGE_CAPTUREB);
				}
			} else {
				Toast.makeText(getBaseContext(), "A Câmara não está disponível",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					getBaseContext(),
					"Sua câmera esta desativada, favor habilitá novamente.",
					Toast.LENGTH_LONG).show();
			// Without camera permission the screen sends the user to BuscarMensagem and closes
			// instead of waiting for a result.
			Intent main = new Intent(this, BuscarMensagem.class);
			startActivity(main);
			this.finish();
		}
	}

	/**
	 * Same capture steps as abrirCamera, but under request code 100, so each result goes to the
	 * multi-photo branch of onActivityResult; the "more photos" dialog calls it again for each
	 * extra photo.
	 */
	public void abrirCameraFotoMultiplas (){
		Log.i("img", "abrirCameraFotoMultiplas -- entrou no abrir camera");
		if (verificaPermissaoCamera()) {
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String authorities = getPackageName()
						+ ".provider";

				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ignored) {
				}
				if (photoFile != null) {
					Uri photoURI = FileProvider.getUriForFile(this, authorities,
							photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
				}
				Log.i("img", "MediaStore.ACTION_IMAGE_CAPTURE");
			} else {
				Toast.makeText(getBaseContext(), "A Câmara não está disponível",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					getBaseContext(),
					"Sua câmera esta desativada, favor habilitá novamente.",
					Toast.LENGTH_LONG).show();
			Intent main = new Intent(this, BuscarMensagem.class);
			startActivity(main);
			this.finish();
		}

	}

	/* Checa se a permissão de uso da câmera foi concedida */
	private boolean verificaPermissaoCamera() {
		// Below Android 6.0 (API 23) permissions are granted at install time, so only newer
		// versions check CAMERA at runtime; the method only reports the state and never asks for
		// the permission.
		int sdkVersion = Build.VERSION.SDK_INT;

		if (sdkVersion >= Build.VERSION_CODES.M) {
			int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

				return false;
			} else {
				return true;
			}
		} else {

			return true;
		}
	}

	/**
	 * Non-cancelable prompt shown after each multi-mode photo is saved; "Sim" opens the camera for
	 * another shot and "Não" completes the service.
	 */
	private void createDialogo () {
		AlertDialog.Builder dialogo = new AlertDialog.Builder(this);

		// Configura a mensagem
		dialogo.setCancelable(false);
		dialogo.setMessage("Deseja tirar mais foto?");

		// Botao de SIM
		dialogo.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						abrirCameraFotoMultiplas();
					}
				});
		// Botao de NÃO
		dialogo.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// finalizarServico ends in msgFoto, which already starts ListarEntregas
						// and finishes this activity, so the extra finish has no further effect.
						finalizarServico();
						finish();
					}
				});


		AlertDialog alerta = dialogo.create();
		alerta.show();
	}

	/**
	 * Names the file with a yyyyMMdd_HHmmss timestamp in the app's external Pictures folder;
	 * createTempFile appends a unique random part, so two captures in the same second still get
	 * different files.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat(
				"yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		imageFilePath = image.getAbsolutePath();
		return image;
	}

    /**
     * Request code for multi-photo mode, distinct from REQUEST_IMAGE_CAPTUREB (1) so
     * onActivityResult can tell the two modes apart.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("img", "entrou no salvar foto");

		Log.i("img", "entrou result");
		// Results with any request code other than 100 or 1 are ignored.
		if( requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dataAtual = new Date();

					Log.d("img","FOTO OK");
					File file = new File(imageFilePath);
					Log.d("img","imgFile OK"+file.getAbsolutePath());

					db = new ServicoEnderecoProtocoloDB(this);
					// convertendo o arquivo da imagem em String base64
					String image_str = geraBase64Imagem(file);
					Log.i("img", " image_str  " + image_str);

					// A local record that shadows the servEnd field; each photo gets a fresh
					// object holding the address, service, Base64 text, capture time and type "F".
					ServicoEnderecoProtocolo servEnd = new ServicoEnderecoProtocolo();

					// Integer.parseInt throws on a null or non-numeric id, which the catch below
					// turns into the failure toast and a return to the delivery list.
					servEnd.setIdEndereco(Integer
							.parseInt(idEndereco));
					servEnd.setIdServico(Integer.parseInt(idServico));
					servEnd.setTexto(image_str);
					servEnd.setData(sdf.format(dataAtual));
					servEnd.setTipo("F");
					List<ServicoEnderecoProtocolo> listEnderecoA = db.find(servEnd);

					// When db.find returns no matching record, the image is also written into the
					// address row's protocolo column; in either case the record is saved below.
					if (listEnderecoA.size() > 0) {
						Log.i("img", " Size " + listEnderecoA.size());
					} else {
						Log.i("img", " Size " + listEnderecoA.size());
						// grava a imagem na coluna protocolo do endereço
						new UpdateGenerico(contexto)
								.update("protocolo = "
												+ literalSql(image_str)
												+ " ",
										"endereco",
										" idEndereco = "
												+ literalSql(idEndereco)
												+ " and idServico = "
												+ literalSql(idServico)
												+ " ");

					}
					// Saves the record before showing the dialog, so a photo is kept even if the
					// user later leaves without answering.
					db.save(servEnd);
						createDialogo();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Desculpa! Falha ao capturar imagem.",
							Toast.LENGTH_SHORT).show();
					redirecionaListaEntregas();
				}
					// User cancelled the image capture
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"Captura de imagem cancelada pelo usuário.",
						Toast.LENGTH_SHORT).show();
				redirecionaListaEntregas();
			} else {
				// Image capture failed, advise user
				Toast.makeText(getApplicationContext(),
						"Desculpa! Falha ao capturar imagem.", Toast.LENGTH_SHORT)
						.show();
				redirecionaListaEntregas();
			}
		}else if( requestCode == REQUEST_IMAGE_CAPTUREB) {
			// Single mode: only RESULT_OK continues to the upload and save; every other result
			// code goes back to the delivery list.
			if (resultCode == Activity.RESULT_OK) {
				enviarFotoServidor(new File(imageFilePath));

			} else {
				Log.i("img", "Erro ao capturar foto FotoProtocolo");
				redirecionaListaEntregas();
			}
		}
	}

	/**
	 * Opens ListarEntregas without the msgProtocolo extra and closes this screen.
	 */
	private void redirecionaListaEntregas (){
		Intent main = new Intent(getApplicationContext(),
				ListarEntregas.class);
		startActivity(main);
		finish();
	}

	/**
	 * Shows a blocking progress dialog, Base64-encodes the captured file and hands the text to
	 * salvarFotoBanco, which dismisses the dialog once the pickup or delivery call has returned.
	 */
	private void enviarFotoServidor( File enviarfile) {
		// progress dialog
		Handler handler = new Handler();
		progresDialogo = ProgressDialog.show(this, "Aguarde",
					"Enviando...", false, false);


		if (!enviarfile.exists()) {
			Toast.makeText(getBaseContext(), "Erro durante a captura de imagem", Toast.LENGTH_LONG).show();
			return;
		}

		String image_str = Util.encoderBase64(enviarfile, this);

		Log.i("img", "chegou 3 " + image_str);


		ArrayList nameValuePairs = new ArrayList();
		Log.i("img", "chegou 4");
		nameValuePairs
				.add(new BasicNameValuePair("image", image_str));
		nameValuePairs.add(new BasicNameValuePair("idServico",
				idServico));
		nameValuePairs.add(new BasicNameValuePair("idEndereco",
				idEndereco));
		Log.i("img", "chegou 5 idServico " + idServico + " idEndereco "
				+ idEndereco);
		Log.i("img", "chegou 6 salvar string da imagem no banco tabela endereço coluna protocolo");
		// The actual persistence and the follow-up pickup or delivery run here, synchronously on
		// the calling thread.
		salvarFotoBanco(image_str, idEndereco, idServico);
		Log.i("img", "chegou 7");
		Log.i("img", "chegou 10");

	}
	/**
	 * Turns a value into a quoted SQL literal with inner quotes doubled, e.g. O'Neil becomes
	 * 'O''Neil'; a null becomes the text "null" through String.valueOf and is then quoted.
	 */
	private static String literalSql(String valor) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}

	/**
	 * Thin wrapper that Base64-encodes the file through Util and logs the result; used by the
	 * multi-photo path.
	 */
	private String geraBase64Imagem( File enviarfile){
		String image_str = Util.encoderBase64(enviarfile, this);
		Log.i("img", "(geraBase64Imagem) chegou 3 " + image_str);
		return  image_str ;
	}

	/**
	 * Completes the service after the last multi-mode photo, using the same C/E and "cheguei"
	 * button rules as salvarFotoBanco but without writing an image.
	 */
	private void finalizarServico (){
		// realizo a entrada de protocolo
		Log.i("img", "resposta 1 tudo certo ");
		Boolean sucesso = false;
		Log.i("img", "resposta 1 tudo certo AAAAAAAAAAAAAA :: "+jsonMotivo);
		ControllerEntrega controllerEntrega = new ControllerEntrega(
				getApplicationContext());
		// Adiciona Json Motivo
		controllerEntrega.setJsonMotivo(jsonMotivo);

		if ("C".equals(identificador)) {

			String btcheguei = new BotaoChegueiEndereco(getApplicationContext()).getBotaoChegueiEndereco();

			// A non-empty "bce" setting from the service category overrides the stored "cheguei"
			// button preference, and only "S" picks the variant that shows the arrival button.
			String btchegueictm = Util.configAppProfissionalPorCategoria(getApplicationContext(),
					"", "bce", idServico);
			Log.d("CONFIG_APP", "4 vaidadorbtnCheguei ::: " + btchegueictm+ " | btCheguei :: "+btcheguei);
			if(!"".equals(btchegueictm)) {
				btcheguei = btchegueictm;
			}

			Log.i("img", "botaoCheguei = " + btcheguei);
			if ("S".equals(btcheguei)) {
				Log.i("img", "ok btcheguei = S");
				sucesso = controllerEntrega.coletarEntregaExibirBotaoCheguei(
						String.valueOf(idServico),
						String.valueOf(idEndereco), obs, la, lo);
			} else {
				Log.i("img", "ok btcheguei != S ");
				sucesso = controllerEntrega.coletarEntrega(
						String.valueOf(idServico),
						String.valueOf(idEndereco), obs, la, lo);
			}

		}
		if ("E".equals(identificador)) {
			Log.i("img", "entregar endereço --------- ");
			sucesso = controllerEntrega.entregarEntregaEndereco(
					String.valueOf(idServico),
					String.valueOf(idEndereco), obs, la, lo);
		}

		Log.i("img", "resposta 1 tudo certo 3");

		// With an identificador other than "C" or "E" no controller call is made, sucesso stays
		// false, and the user sees the retry message.
		if (sucesso) {
			// SUCESSO AO COLETAR A ENTREGA REDIRECIONA
			// PARA ENTREGAR O ENDEREÇO
			Log.i("img", "smgFoto resposta ok");
			msgFoto("ok");

		} else {
			Log.i("img", "smgFoto favor refazer");
			msgFoto("Erro, favor refazer");
		}
	}

	/**
	 * Grava a imagem na coluna protocolo do endereço e conclui a coleta ou entrega
	 * @param novoDadoTexto imagem em base64
	 * @param idEnd id do endereço
	 * @param idServ id do serviço
	 * @return se a imagem foi gravada
	 */
	public Boolean salvarFotoBanco(String novoDadoTexto, String idEnd,
								   String idServ) {

		// The outcome of the protocolo column update decides the whole flow: if it fails, no
		// pickup or delivery is attempted and the generic error is shown.
		Boolean sucessoProtocolo = false;

		 sucessoProtocolo = new UpdateGenerico(contexto).update(
				"protocolo = " + literalSql(novoDadoTexto) + " ", "endereco",
				" idEndereco = " + literalSql(idEnd) + " and idServico = "
						+ literalSql(idServ) + " ");

		// caso a imagem tenha sido salva no banco então continua o fluxo
		if (sucessoProtocolo) {

			// realizo a entrada de protocolo
			Log.i("img", "resposta 1 tudo certo ");

			Boolean sucesso = false;
			ControllerEntrega controllerEntrega = new ControllerEntrega(contexto);
			// Adiciona Json Motivo
			controllerEntrega.setJsonMotivo(jsonMotivo);

			if ("C".equals(identificador)) {

				String btcheguei = new BotaoChegueiEndereco(contexto).getBotaoChegueiEndereco();
				// The category's "bce" setting overrides the preference, as in finalizarServico.
				String btchegueictm = Util.configAppProfissionalPorCategoria(contexto, "", "bce", idServ);
				if(!"".equals(btchegueictm)) {
					btcheguei = btchegueictm;
				}
				Log.i("img", "botaoCheguei = " + btcheguei);

				// faço a verificacao q existe a configuração de mostrar o botao cheguei no endereço.
				if ("S".equals(btcheguei)) {
					Log.i("img", "ok btcheguei = S");
					sucesso = controllerEntrega.coletarEntregaExibirBotaoCheguei(
							idServ, idEnd, obs, la, lo);
				} else {
					Log.i("img", "ok btcheguei != S ");
					sucesso = controllerEntrega.coletarEntrega(
							idServ, idEnd, obs, la, lo);
				}
			}
			if ("E".equals(identificador)) {
				Log.i("img", "entregar endereço --------- ");
				sucesso = controllerEntrega.entregarEntregaEndereco(
						idServ, idEnd, obs, la, lo);
			}

			Log.i("img", "resposta 1 tudo certo 3");
			// The dialog is dismissed only on this success branch; when the column update fails,
			// msgFoto closes the activity and onPause dismisses the dialog.
			progresDialogo.dismiss();

			if (sucesso) {
				// SUCESSO AO COLETAR A ENTREGA REDIRECIONA
				// PARA ENTREGAR O ENDEREÇO
				Log.i("img", "smgFoto resposta ok");
				msgFoto("ok");

			} else {
				Log.i("img", "smgFoto favor refazer");
				msgFoto("Erro, favor refazer");
			}
		} else {
			Log.i("img", " houve erro ao salvar foto");
			msgFoto("Desculpe houve algum erro");
		}
		// Reports only whether the image was written, not whether the pickup or delivery call
		// succeeded.
		return sucessoProtocolo;
	}

	/**
	 * Envia a imagem ao servidor em segundo plano e, se aceita, conclui a
	 * coleta ou entrega
	 * 
	 */
	public String httpClienteEnviaImagemServidorProtocolo (
			final ArrayList nameValuePairs) {

			Log.d("img", " vai buscar url main ");
			// The network call runs on a new thread, and the method returns an empty string right
			// away without waiting for the server's answer.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i("img", "run ---- thread ");
					try {
						Url url = new Url();
						url.getUploadProtocolo();

						Log.i("img", "RECEBE IMG PROT");
						Util util = new Util();
						String tokenPost = util.tokenPost(contexto);
						tokenPost = "?token=" + tokenPost;

						Log.i("img", "url = " + tokenPost);
						Object resposta = ConexaoHttpClient.executaHttpPost(
								tokenPost, nameValuePairs);
						Log.i("img", "resposta = " + resposta.toString());

						String resp = resposta.toString();
						resp = resp.trim();
						// The server signals acceptance with the body "1" after trimming
						// whitespace; any other body is treated as an error.
						if ("1".equals(resp)) {
							// realizo a entrada de protocolo
							Log.i("img", "resposta 1 tudo certo ");

							Boolean sucesso = false;
							ControllerEntrega controllerEntrega = new ControllerEntrega(
									contexto);

							if ("C".equals(identificador)) {

								String btcheguei = new BotaoChegueiEndereco(contexto).getBotaoChegueiEndereco();
								Log.i("img", "botaoCheguei = " + btcheguei);

								// faço a verificacao q existe a configuração de mostrar o botão cheguei no endereço.
								if ("S".equals(btcheguei)) {
									Log.i("img", "ok btcheguei = S");
									sucesso = controllerEntrega.coletarEntregaExibirBotaoCheguei(
											idServico, idEndereco, obs, la, lo);
								} else {
									Log.i("img", "ok btcheguei != S ");
										sucesso = controllerEntrega.coletarEntrega(
												idServico, idEndereco, obs, la, lo);
								}
							}
							if ("E".equals(identificador)) {
								Log.i("img", "entregar endereço --------- ");
								sucesso = controllerEntrega.entregarEntregaEndereco(
										idServico, idEndereco, obs, la, lo);
							}


							Log.i("img", "resposta 1 tudo certo 3");
							progresDialogo.dismiss();

							if (sucesso) {
								// SUCESSO AO COLETAR A ENTREGA REDIRECIONA
								// PARA ENTREGAR O ENDEREÇO
								Log.i("img", "smgFoto resposta ok");
								msgFoto("ok");

							} else {
								Log.i("img", "smgFoto favor refazer");
								msgFoto("Erro, favor refazer");
							}

						} else {
							Log.i("img", "resposta = " + resp + " houve erro ao salvar foto");
							progresDialogo.dismiss();
							msgFoto("Desculpe houve algum erro");
						}
					} catch (Exception e) {
						Log.i("img", "run ---- erro " + e);
						progresDialogo.dismiss();
						msgFoto("Desculpe houve algum erro ao enviar foto");
					}
				}
			});
			thread.start();

		return "";
	}

	/* redireciona para a lista de entregas exibindo a mensagem */
	public void msgFoto(String msg) {

		// Navigation target for every outcome: "ok" is swapped for the success text, and any other
		// string is passed through as the msgProtocolo extra.
		Log.i("img", "smgFoto 1");
		if ("ok".equals(msg)) {
			Log.i("img", "smgFoto 2");
			msg = "Protocolo carregado com sucesso";
		}
		// exibir a resposta
		Log.i("img", "smgFoto 4");
		Intent msgPro = new Intent(this, ListarEntregas.class);
		Log.i("img", "msg = " + msg);
		msgPro.putExtra("msgProtocolo", msg);
		// Start details activity
		startActivity(msgPro);
		// Finishing here removes this screen from the back stack, so Back from the list does not
		// return to the camera flow.
		this.finish();
	}

	/* recupera o id do motoboy */
	public String buscarIdMotoboy()

	{
		// Opens the local motoboyM.db directly, reads every row of motoboy and keeps the id of the
		// last one read.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String idMotoboy = null;
			db = openOrCreateDatabase("motoboyM.db",
					Context.MODE_PRIVATE, null);
			cursor = db.rawQuery("SELECT * FROM motoboy ", null);

			while (cursor.moveToNext()) {

				idMotoboy = cursor.getString(cursor.getColumnIndex("id"));

				Log.d("bm", "idMotoboy banco = " + idMotoboy);
			}

			// Returns null when the table has no rows and "0" when any exception occurs, for
			// example if the table or column does not exist.
			return idMotoboy;

		} catch (Exception e) {
			// em caso de erro retorna 0
			return "0";
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

	}

	/**
	 * Delegates to Util.compressImage and returns null instead of propagating any exception.
	 */
	private Bitmap compressImage( File file) {
		try {
			return new Util().compressImage(file);
		} catch (Exception e) {

		}

		return null;

	}

	/**
	 * Dismissing the progress dialog when the screen pauses keeps it from outliving the activity
	 * window, for example after msgFoto finishes the activity.
	 */
	@Override
	public void onPause () {
		super.onPause();
		if (progresDialogo != null && progresDialogo.isShowing()) {
			progresDialogo.dismiss();
		}
	}
}
