/*
 * Runs a screen that shows the professional's photo page from the server in a WebView and links
 * that page to the phone's camera and to screen changes. onCreate reads the local motoboy id from
 * SQLite and loads the page with that id, an auth token and a camera flag. The page calls the
 * chaveColetarEntrega bridge: "tirarFoto" starts abrirCamera, and the camera result arrives in
 * onActivityResult. onActivityResult encodes the image file as Base64 and posts it on a background
 * thread. That thread dismisses the shared progress dialog and calls msgFoto, which restarts the
 * activity. The static IDMOTOBOYBANCO carries the id from onCreate to the upload.
 */
package com.draverel.motoboy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draverel.configuracao.ConfiguracaoCliente;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FotoProfissional extends AppCompatActivity {

	/**
	 * Holds a preferences handle only while RecuperaPreferenciasAux runs, which sets it back to
	 * null before returning.
	 */
	private SharedPreferences sharedPreferences;
	private String photoFileName = "photo.jpg";
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	WebView webView;
	/**
	 * Static and shared by all instances; onCreate sets it and onActivityResult reads it as the
	 * idMotoboy form field. It is null when the motoboy table has no rows and "0" when the query
	 * throws.
	 */
	public static String IDMOTOBOYBANCO = "";
	Context contexto;
	/**
	 * Request code given to startActivityForResult in abrirCamera; onActivityResult handles only
	 * results that carry this code.
	 */
	static final int REQUEST_IMAGE_CAPTUREB = 10;
	/**
	 * Shown in onActivityResult and dismissed on every path of the upload thread, whether the
	 * upload succeeds, fails or throws.
	 */
	ProgressDialog progresDialogo;
	/**
	 * "N" unless the launching intent carries abrirCamera="Sim". It is sent to the page as the
	 * abrirCamera query parameter.
	 */
	String abrirCameraAgora = "N";
	private static final String TAG_DEBUG = "WEBVIEW";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dados_webview);
		createActionBar();

		ConfiguracaoCliente confCliente = new ConfiguracaoCliente();
		String nomeApp = confCliente.getNomeCliente();

		// Both lookups return the key itself when it is not stored, so an unset title comes back
		// as "nomeapp". That is why the checks below reject that exact string.
		String configNomeAPPUsar = RecuperaPreferenciasAux("usarConfig");
		String tituloApp = RecuperaPreferenciasAux("nomeapp");

		Log.d("cf", "tituloApp = " + tituloApp);

		// Replaces the title only when usarConfig is stored as non-empty (or not stored at all)
		// and a real, non-empty title is stored.
		if(!"".equals(configNomeAPPUsar)){
			if(!"nomeapp".equals(tituloApp)){
				if(!"".equals(tituloApp)){
					setTitle(tituloApp);
				}
			}
		}

		// Only for this client name does the bar get the client color and an HTML title with an
		// inflated custom view. This runs after createActionBar and overrides its background and
		// custom view.
		if("motoboyuberboy".equals(nomeApp)){
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(confCliente.getCorActionBar()) )  );

			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">UBERBOY</font> <p style=\"font-size: 12px;\" >para profissionais</p>"));
			View viewActionBar = getLayoutInflater().inflate(R.layout.dados_webview, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setCustomView(viewActionBar, params);
		}

		webView = findViewById(R.id.webViewDados);
		webView.setWebViewClient(new MyBrowser());
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes WebAppInterface to the page's JavaScript under the name chaveColetarEntrega.
		// JavaScript must be enabled on the line above for the page to reach it.
		webView.addJavascriptInterface(new WebAppInterface(this), "chaveColetarEntrega");


		// buscar id motoboy do banco
		String idMotoboy = buscarIdMotoboy();
		IDMOTOBOYBANCO = idMotoboy;


		contexto = FotoProfissional.this;
		Url url = new Url();
		String link = url.getPerfilProf();  // esta no servidor
		Util u = new Util();
		String tokenPost = u.tokenPost(contexto);
		u = new Util();
		String tokenAutenticacao = u.tokenAutencationProf(contexto);
		// webview precisa
		String tokenWebView = "&tokenAut=" + tokenAutenticacao + "&idMotoboy=" + idMotoboy;

		Log.i("pf", " URL FOTO PROF ");
		Log.i("pf", " URL FOTO PROF " + link + "?idMotoboyApp=" + idMotoboy);
		webView.loadUrl(link + "?idMotoboyApp=" + idMotoboy + tokenWebView);

		// verifica se foi pedido para abrir a camera
		Intent intentNotification = getIntent();
		String dadosRecebidosNotificacao = intentNotification.getStringExtra("abrirCamera");
		Log.d("img", " dadosRecebidosNotificacao =  " + dadosRecebidosNotificacao);
		// The match is exact and case-sensitive, so a missing extra (null) or "sim" leaves the
		// flag at "N".
		if("Sim".equals(dadosRecebidosNotificacao)){
			Log.d("img", " diferente de null =  " + dadosRecebidosNotificacao);
			abrirCameraAgora = "S";
		}
		else{
			Log.d("img", " dadosRecebidosNotificacao =  " + dadosRecebidosNotificacao);
		}

		Log.d("img", " abrirCameraAgora =  " + abrirCameraAgora);

		Log.i("pf", " URL FOTO PROF " + link + "?idMotoboyApp=" + idMotoboy);
		// This load replaces the one above. It adds abrirCamera and newActivity=S, so this URL is
		// the page the user ends up on.
		webView.loadUrl(link + "?idMotoboyApp=" + idMotoboy + "&abrirCamera=" + abrirCameraAgora + "&newActivity=S" + tokenWebView);



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("ce","MenuItem ==  " + item.getItemId() );
		switch (item.getItemId()){
			// Both the up arrow and the title tap go back to MainActivity and close this screen.
			// super is still called afterwards.
			case android.R.id.home:{
				Intent voltarTelaMain = new Intent(getBaseContext(),MainActivity.class);
				startActivity(voltarTelaMain);
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Styles the support action bar with colors from Util preferences: #4a4242 for text and
	 * #ffffff for background by default. It tints the back arrow on Lollipop and newer and swaps
	 * the title for a clickable custom view. Any exception, such as an unparseable color string,
	 * is swallowed, which can leave the bar only partly styled.
	 */
	private void createActionBar(){

		try{

			//get color of action and background bar
			String colorText = Util.getSharedPreferences("corTexto", "#4a4242", FotoProfissional.this);
			String colorBackground = Util.getSharedPreferences("corFundo", "#ffffff", FotoProfissional.this);

			final ActionBar actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorBackground)));
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Drawable upArrow = ContextCompat.getDrawable(FotoProfissional.this, R.drawable.abc_ic_ab_back_material);
				upArrow.setColorFilter(Color.parseColor(colorText), PorterDuff.Mode.SRC_ATOP);
				actionBar.setHomeAsUpIndicator(upArrow);
			}

			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				View view = getLayoutInflater().inflate(R.layout.actionbar_title, null);
				TextView txtTitulo = view.findViewById(R.id.actionbarTitle);
				txtTitulo.setTextColor(Color.parseColor(colorText));
				txtTitulo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// clicks in title text
						Intent voltarTelaMain = new Intent(getBaseContext(),MainActivity.class);
						startActivity(voltarTelaMain);
						finish();
					}
				});
				actionBar.setCustomView(view);
			}
		}catch (Exception ex){}
	}
	/**
	 * Reads from the PREFS_PRIVATE file and uses the key name as the default value. Example:
	 * asking for "nomeapp" when nothing is stored returns "nomeapp", not an empty string.
	 */
	public String RecuperaPreferenciasAux(String chave) {
		sharedPreferences = this.getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
		String valor = sharedPreferences.getString(chave, chave);
		sharedPreferences = null;
		return valor;
	}
	/**
	 * Starts the system camera and asks it to write the photo to the URI from FileContentProvider.
	 * The result comes back through onActivityResult under REQUEST_IMAGE_CAPTUREB. Devices without
	 * a camera feature only get a toast.
	 */
	public void abrirCamera(){

		Log.i("img", "entrou no abrir camera");

		boolean cameraDisponivel = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		if (cameraDisponivel) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			FileContentProvider fcp = new FileContentProvider();
			Uri uri = fcp.getCONTENT_URI();

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTUREB);

			Log.i("img", "MediaStore.ACTION_IMAGE_CAPTURE");
			Log.i("img", "MediaStore.ACTION_IMAGE_CAPTURE" + uri);



		} else {
			Toast.makeText(getBaseContext(), "A Câmara não está disponível", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("img", "entrou no salvar foto");
		// Cancelled captures and other request codes fall through to the log-only branch, so
		// nothing is uploaded.
		if (requestCode == REQUEST_IMAGE_CAPTUREB && resultCode == RESULT_OK) {

			Log.i("img", "entrou result");

			Handler handler = new Handler();
			// Not cancelable by the user; the upload thread is responsible for dismissing it.
			progresDialogo = ProgressDialog.show(FotoProfissional.this, "Aguarde", "Enviando...", false, false);


			// The image read for upload is novaImage.jpg in the app's private files directory. It
			// is created empty if absent, and a failure to create it aborts with a toast.
			File photoFileCrop = new File(FotoProfissional.this.getFilesDir(), "novaImage.jpg");

			try {
				if (!photoFileCrop.exists()) photoFileCrop.createNewFile();

			} catch (IOException e) {
				Toast.makeText(getBaseContext(), "Erro durante a captura de imagem", Toast.LENGTH_LONG).show();
				return;

			}


			Log.i("img", "entrou result 1");

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			Log.i("img", "entrou result 2");
			// Util.encoderBase64 turns the file into the string sent as the image field. A null
			// result is sent as an empty string by the form builder below.
			String comprimidaBase = Util.encoderBase64(photoFileCrop, FotoProfissional.this);
			Log.i("img", "chegou 3 " + comprimidaBase);

			params.add(new BasicNameValuePair("image", comprimidaBase));
			Log.i("img", "chegou 4");
			params.add(new BasicNameValuePair("idMotoboy", IDMOTOBOYBANCO));

			// Builds the OkHttp form with the same two fields as the list above. Null values
			// become "" so the builder never receives null.
			RequestBody formBody = new FormBody.Builder()
					.add("image", (comprimidaBase != null ? comprimidaBase : ""))
					.add("idMotoboy", (IDMOTOBOYBANCO != null ? IDMOTOBOYBANCO : "")).build();
			Log.i("img", "chegou 5 idMotoboy " + IDMOTOBOYBANCO);

			Log.i("img", "chegou 6");

			Log.i("img", "chegou 7");


			// Passing a RequestBody selects the OkHttp overload, not the NameValuePair one.
			httpClienteEnviaImagemServidorUsuarioLogado(formBody);

			Log.i("img", "chegou 10");

		}
		else {
			// Handle other intents

			Log.i("img", "Erro ao capturar foto FotoProfissional");
		}
	}

	/**
	 * Posts the name-value pairs through ConexaoHttpClient on a new thread and returns "" at once;
	 * the outcome is reported only through progresDialogo and msgFoto. The upload URL carries the
	 * post token as the token query parameter.
	 */
	public String httpClienteEnviaImagemServidorUsuarioLogado(final ArrayList<NameValuePair> dados) {

		Log.d("img", " vai buscar url main ");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Log.i("img", "run ---- thread ");

				try {
					Url url = new Url();
					Util u = new Util();
					String tokenPost = u.tokenPost(contexto);
					String link = url.getUploadFoto() + "?token=" + tokenPost;
					Log.i("img", "url = " + url.getUploadFoto());


					String msgCadastro = "";

					Log.i("img", "RECEBE IMG 10");
					//envia pedido para o servidor
					msgCadastro = ConexaoHttpClient.executaHttpPost(link, dados);
					Log.i("img", "vai pegar a resposta ");

					String resp = msgCadastro.toString();
					Log.i("img", "resposta = " + resp);
					resp = resp.trim();
					// An empty trimmed reply counts as failure. A reply such as "foto_12.PNG"
					// gives indexOf 8, which is above 0, so it counts as success.
					if (!"".equals(resp)) {

						int pos = resp.indexOf("PNG");
						Log.i("img", "resposta 1 dar sequencia pos = " + pos);
						if (pos > 0) {
							// ok salvo no servidor

							Log.i("img", "nome da imagem caminho =  " + resp);
							progresDialogo.dismiss();

							msgFoto("Foto carregada com sucesso");

						} else {
							Log.i("img", "resposta = " + resp + " houve erro ao salvar foto");
							progresDialogo.dismiss();
							msgFoto("Erro \n" + resp);


						}


					} else {
						progresDialogo.dismiss();
						msgFoto("Desculpe houve algum erro ao enviar foto");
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
	/**
	 * Same flow and reply rules as the NameValuePair overload, but it sends the prebuilt OkHttp
	 * form through ConexaoOkHttpClient. onActivityResult uses this overload.
	 */
	public String httpClienteEnviaImagemServidorUsuarioLogado(final RequestBody formBody) {

		Log.d("img", " vai buscar url main ");

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Log.i("img", "run ---- thread ");

				try {
					Url url = new Url();
					Util u = new Util();
					String tokenPost = u.tokenPost(contexto);
					String link = url.getUploadFoto() + "?token=" + tokenPost;
					Log.i("img", "url = " + url.getUploadFoto());


					String msgCadastro = "";

					Log.i("img", "RECEBE IMG 11");
					//envia pedido para o servidor
					msgCadastro = ConexaoOkHttpClient.executaHttpPost(link, formBody);
					Log.i("img", "vai pegar a resposta ");

					String resp = msgCadastro.toString();
					Log.i("img", "resposta = " + resp);
					resp = resp.trim();
					if (!"".equals(resp)) {

						int pos = resp.indexOf("PNG");
						Log.i("img", "resposta 1 dar sequencia pos = " + pos);
						// Success means "PNG" occurs after the first character of the trimmed
						// reply. A match at index 0 is treated as an error, and so is an empty
						// reply.
						if (pos > 0) {
							// ok salvo no servidor

							Log.i("img", "nome da imagem caminho =  " + resp);
							progresDialogo.dismiss();

							msgFoto("Foto carregada com sucesso");

						} else {
							Log.i("img", "resposta = " + resp + " houve erro ao salvar foto");
							progresDialogo.dismiss();
							msgFoto("Erro \n" + resp);


						}


					} else {
						progresDialogo.dismiss();
						msgFoto("Desculpe houve algum erro ao enviar foto");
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
	/**
	 * Finishes this instance and starts a new FotoProfissional, so onCreate runs again and the
	 * page reloads with camera flag "N".
	 */
	public void msgFoto(String msg){
		finish();
		startActivity(new Intent(getBaseContext(), FotoProfissional.class));


	}
	/**
	 * Opens motoboyM.db, creating it if absent, and reads every row of the motoboy table. Each row
	 * overwrites the result, so the last row's id wins. With no rows it returns null, and on any
	 * exception it returns "0". The finally block closes the cursor and database on every path.
	 */
	public String buscarIdMotoboy(){

		String idMotoboy = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = openOrCreateDatabase("motoboyM.db",
					Context.MODE_PRIVATE, null);

			c = db.rawQuery("SELECT * FROM motoboy ",
					null);

			while (c.moveToNext()) {

				int id = c.getColumnIndex("id");
				idMotoboy = c.getString(id);
				Log.d("bm", "idMotoboy banco = " + idMotoboy);
			}
		} catch (Exception ex) {

			idMotoboy = "0";
		} finally {
			if (c != null) c.close();
			if (db != null) db.close();
		}
		return idMotoboy;
	}
	/**
	 * Downscales a photo to fit within 612x816 while keeping its proportions, then rotates it by
	 * its EXIF orientation. It returns null if the bounds are not positive or on any Exception.
	 */
	private Bitmap compressImage(File photoFile) {
		Bitmap scaledBitmap = null;

		try {

			Log.i("img", "entrou result 11");

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight, which are
			// -1 when the file cannot be decoded.
			Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

			int actualHeight = options.outHeight;
			int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612
			float maxHeight = 816.0f;
			float maxWidth = 612.0f;
			// Both operands are ints, so the ratio is truncated. Example: 2448x3264 gives 0, which
			// is below maxRatio 0.75, so the height branch sets imgRatio 816/3264=0.25, width 612
			// and height 816.
			float imgRatio = actualWidth / actualHeight;
			float maxRatio = maxWidth / maxHeight;

			//width and height values are set maintaining the aspect ratio of the image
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

			Log.i("img", "entrou result 12");
			//setting inSampleSize value allows to load a scaled down version of the original image
			options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

			Log.i("img", "entrou result 121");
			//inJustDecodeBounds set to false to load the actual bitmap
			options.inJustDecodeBounds = false;

			//this options allow android to claim the bitmap memory if it runs low on memory
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024];

			Log.i("img", "entrou result 122");
			try {
				//load the bitmap from its path
				Log.i("img", "entrou result 123");
				bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
			} catch (OutOfMemoryError exception) {
				exception.printStackTrace();
				Log.i("img", "entrou result 124");

			}
			try {

				Log.i("img", "entrou result 125");
				Log.i("img", "entrou result 125 actualWith :"+actualWidth + " actualHeight - " + actualHeight);
				// A failed bounds decode leaves non-positive sizes, so the method returns null
				// here instead of creating a bitmap.
				if(actualWidth > 0 && actualHeight > 0) {

					scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
					Log.i("img", "entrou result 125-");
				}
				else{
					Log.i("img", "entrou result NULL");
					return null;
				}
			} catch (OutOfMemoryError exception) {
				Log.i("img", "entrou result 125--");
				exception.printStackTrace();
				Log.i("img", "entrou result 126");

			}
			Log.i("img", "entrou result 13");
			// The scale factors map the decoded bitmap onto the target size. The matrix scales
			// around the target's center, and the bitmap is drawn centered at the same point.
			float ratioX = actualWidth / (float) options.outWidth;
			float ratioY = actualHeight / (float) options.outHeight;
			float middleX = actualWidth / 2.0f;
			float middleY = actualHeight / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Log.i("img", "entrou result 14");
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

			Log.i("img", "entrou result 15");
			// check the rotation of the image and display it properly
			try {
				ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				Log.d("EXIF", "Exif: " + orientation);
				Matrix matrix = new Matrix();
				// EXIF orientation values 6, 3 and 8 mean the photo needs rotating by 90, 180 and
				// 270 degrees. Any other value leaves the matrix as identity.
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
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			return null;

		}
		return scaledBitmap;
	}
	/**
	 * Picks the smaller of the rounded height and width ratios, then raises it until the decoded
	 * pixel count is at most twice the requested area. Example: 2448x3264 against 612x816 gives
	 * both ratios 4, and 7,990,272/16 = 499,392 is within the cap of 998,784, so the result is 4.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		Log.i("img", "entrou result 1212");
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.i("img", "entrou result 1213");
		final float totalPixels = width * height;
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		Log.i("img", "entrou result 1214");
		return inSampleSize;
	}

	/**
	 * Keeps in-app navigation limited to HTTPS pages on the configured host and sends every other
	 * link to an external app. Every load error closes the activity.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d("lg","clicou em um link url = " + url);


			Log.i( TAG_DEBUG , "Metodo shouldOverrideUrlLoading - MyBrowser FotoProfissional inicializado" + " " + "Host " + Uri.parse(url).getHost() + " D " + new Url().getHost());
			Log.i( TAG_DEBUG , "Metodo shouldOverrideUrlLoading - MyBrowser FotoProfissional inicializado" + " " + "Scheme " + Uri.parse(url).getScheme());

			try {

				// Returning false lets the WebView load the URL itself. A null host or scheme
				// throws or fails the check and is caught, so such URLs go to the external viewer.
				if (hostPermitido(Uri.parse(url).getHost(), new Url().getHost()) && (Uri.parse(url).getScheme().equalsIgnoreCase("https")))
					return false;

			}catch(Exception ex){}
			// Otherwise allow the OS to handle it
			try {
				// Any other URL goes to whatever app handles ACTION_VIEW. Returning true stops the
				// WebView from loading it even when no app is found.
				Intent abrirExterno = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(abrirExterno);
			} catch (Exception ex) {
				Log.i( TAG_DEBUG , "Nao foi possivel abrir url externa: " + ex);
			}
			return true;
		}

		/**
		 * Compares hosts case-insensitively. With dominio x.y, the host x.y or a.x.y matches but
		 * ax.y does not. A dominio with a leading dot, such as .x.y, matches subdomains only, so
		 * the host x.y itself fails.
		 */
		private boolean hostPermitido(String host, String dominio) {
			if (host == null || dominio == null || dominio.isEmpty()) return false;
			host = host.toLowerCase(Locale.ROOT);
			dominio = dominio.toLowerCase(Locale.ROOT);
			if (dominio.startsWith(".")) return host.endsWith(dominio);
			return host.equals(dominio) || host.endsWith("." + dominio);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i( TAG_DEBUG , "Metodo onPageFinished - MyBrowser inicializado");
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.i( TAG_DEBUG , "Metodo onReceivedError - MyBrowser inicializado" +" : " + "errorCode" + errorCode);
			// Blanks the page before reporting. Each case, including the default, then shows a
			// toast and finishes the activity.
			view.loadUrl("about:blank");
			switch( errorCode )
			{
				case WebViewClient.ERROR_HOST_LOOKUP:
					// Server or proxy hostname lookup failed
					Log.i( TAG_DEBUG , "Metodo onReceivedError - MyBrowser (Servidor ou o nome do proxy de pesquisa falhou)" +" : " + "errorCode" + errorCode);
					new MensagemToast(contexto).toastLongo("Servidor ou o nome do proxy de pesquisa falhou.");
					FotoProfissional.this.finish();

					break;

				case WebViewClient.ERROR_CONNECT:
					// Failed to connect to the server
					Log.i( TAG_DEBUG , "Metodo onReceivedError - MyBrowser (Falhou ao conectar com o servidor)" +" : " + "errorCode" + errorCode);
					new MensagemToast(contexto).toastLongo("Falhou ao conectar com o servidor.");
					FotoProfissional.this.finish();

					break;

				case WebViewClient.ERROR_TIMEOUT:
					// Request timed out
					Log.i( TAG_DEBUG , "Metodo onReceivedError - MyBrowser (Conexão expirou)" +" : " + "errorCode" + errorCode);
					new MensagemToast(contexto).toastLongo("Conexão expirou.");
					FotoProfissional.this.finish();

					break;

				default:
					new MensagemToast(contexto).toastLongo("Talves seu aparelho não suporta este aplicativo");
					FotoProfissional.this.finish();

					break;
			}

		}

	}
	/**
	 * Any load error shows a toast and closes the activity, while link handling is left to the
	 * default WebViewClient behaviour.
	 */
	public class WebViewClientNaoLogadoMain extends WebViewClient {
		@Override
		public void onReceivedError (WebView view,
									 int errorCode,
									 String description,
									 String failingUrl){



			new MensagemToast(contexto).toastLongo("Talves seu aparelho não suporta este aplicativo");
			FotoProfissional.this.finish();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("lg","clicou em um link url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}


		/**
		 * Dispatches on the button name: "voltarLogado" closes this screen and opens
		 * BuscarMensagem, and "tirarFoto" starts the camera. Any other value, including null, does
		 * nothing.
		 */
		@JavascriptInterface
		public void menu(String btn) {


			if("voltarLogado".equals(btn)) {
				Log.i("pf", "entrou no voltarLogado = " + btn);

				FotoProfissional.this.finish();
				Intent irChat = new Intent(getBaseContext(), BuscarMensagem.class);
				startActivity(irChat);

			}
			else if("tirarFoto".equals(btn)){
				Log.i("pf", "entrou no voltarLogado = " + btn);

				abrirCamera();
			}

		}

		/**
		 * Logs the user out on the device: it stops the background service, stores logout="S" and
		 * returns to MainActivity. The order of calls means the flag is saved before MainActivity
		 * starts.
		 */
		@JavascriptInterface
		public void voltarTelaLogarApp(){

			// sair do servico
			Util.stopServicoFundoOff(FotoProfissional.this.getApplicationContext());
			// marca logout
			Util.setSharedPreferences("logout", "S", FotoProfissional.this.getApplicationContext());

			Intent irMain = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(irMain);
			finish();
		}
	}
}
