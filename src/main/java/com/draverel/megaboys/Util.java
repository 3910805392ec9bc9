package com.draverel.megaboys;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draverel.dao.SelectGenerico;
import com.draverel.motoboy.BuscarServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Shared helpers of the app: the "PREFS_PRIVATE" preferences, the request tokens, the token and
 * text parts of the server's XML replies, stopping the background service, the remote wipe, the
 * per-category configuration (msgConfigApp) and the photo encoding.
 */
public class Util {

    private static final String TAG = "util";
    private static final String PREFS_PRIVATE = "PREFS_PRIVATE";
    private static final int PERMISSAO_LOCALIZACAO = 77;

    public Util() {
    }

    public static String getSharedPreferences(String key, String valorPadrao, Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        return prefs.getString(key, valorPadrao);
    }

    public static void setSharedPreferences(String key, String valor, Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
        prefs.edit().putString(key, valor).commit();
    }

    /**
     * The device id MainActivity sends at login as "imei": ANDROID_ID from Android 10 on, the
     * telephony device id before. "" when it cannot be read.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        } catch (SecurityException se) {
            Log.d(TAG, "sem permissao para ler o imei");
        }
        return imei != null ? imei : "";
    }

    /**
     * The "token" value of the requests: the MD5 of the device id, in lower-case hex.
     */
    public static String tokenPost(Context context) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(getImei(context).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.d(TAG, "erro gerar token " + e);
            return "";
        }
    }

    /**
     * The token as a query fragment, appended to a URL that already has its "?".
     */
    public static String token(Context context) {
        return "&token=" + tokenPost(context);
    }

    /**
     * The login token the server gave ("tokenAut"), or "" before the first login.
     */
    public static String tokenAutencationProf(Context context) {
        return getSharedPreferences("tokenAut", "", context);
    }

    /**
     * True when the reply's &lt;token&gt; is not "invalido". A reply without &lt;token&gt; counts as
     * valid. An invalid token takes the professional offline (stopServicoFundoOff).
     */
    public static Boolean lerXMLTokenInvalido(Document documentoXml, Context context) {
        NodeList tokens = documentoXml.getElementsByTagName("token");
        if (tokens.getLength() == 0) {
            return true;
        }
        String valor = tokens.item(0).getTextContent().trim();
        Log.d(TAG, "token xml = " + valor);
        if ("invalido".equalsIgnoreCase(valor)) {
            stopServicoFundoOff(context);
            return false;
        }
        return true;
    }

    /**
     * The text of the first &lt;textoMsg&gt;, or "0" when there is none.
     */
    public static String leXmlTexto(Document documentoXml) {
        NodeList textos = documentoXml.getElementsByTagName("textoMsg");
        if (textos.getLength() == 0) {
            return "0";
        }
        String texto = textos.item(0).getTextContent().trim();
        return "".equals(texto) ? "0" : texto;
    }

    /**
     * Takes the professional offline: stops BuscarServico and stores the status "OF" in the
     * motoboy table and in "statusProf".
     */
    public static void stopServicoFundoOff(Context context) {
        Log.d("statusProf", "stopServicoFundoOff - parar servico e status OF");
        context.stopService(new Intent(context, BuscarServico.class));
        try {
            SQLiteDatabase bd = context.openOrCreateDatabase("motoboyM.db", Context.MODE_PRIVATE, null);
            ContentValues valores = new ContentValues();
            valores.put("status", "OF");
            bd.update("motoboy", valores, null, null);
            bd.close();
        } catch (Exception e) {
            Log.d(TAG, "nao alterou status motoboy " + e);
        }
        setSharedPreferences("statusProf", "OF", context);
    }

    /**
     * The remote wipe: stops BuscarServico, then deletes every database, every preferences file
     * and the files and cache of the app.
     */
    public static void deleteAppData(Context context) {
        Log.d(TAG, "deleteAppData - apagando dados do app");
        context.stopService(new Intent(context, BuscarServico.class));

        for (String banco : context.databaseList()) {
            context.deleteDatabase(banco);
        }

        File dirPrefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] arquivosPrefs = dirPrefs.list();
        if (arquivosPrefs != null) {
            for (String arquivo : arquivosPrefs) {
                if (arquivo.endsWith(".xml")) {
                    String nome = arquivo.substring(0, arquivo.length() - 4);
                    context.getSharedPreferences(nome, Context.MODE_PRIVATE).edit().clear().commit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        context.deleteSharedPreferences(nome);
                    }
                }
            }
        }
        context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE).edit().clear().commit();

        apagarConteudo(context.getFilesDir());
        apagarConteudo(context.getCacheDir());
        apagarConteudo(context.getExternalFilesDir(null));
    }

    private static void apagarConteudo(File dir) {
        if (dir == null) return;
        File[] arquivos = dir.listFiles();
        if (arquivos == null) return;
        for (File arquivo : arquivos) {
            if (arquivo.isDirectory()) {
                apagarConteudo(arquivo);
            }
            arquivo.delete();
        }
    }

    /**
     * One value of the per-category configuration received in msgConfigApp (see
     * ControleConfiguracaoApp.salvarConfiguracoesApp). categoria is the service category; when
     * it is "" the category is the tipoServico of the service's entrega row. Returns "" when the
     * category or the key is not configured. Arrays and objects (e.g. "motivos") come back as
     * JSON text.
     */
    public static String configAppProfissionalPorCategoria(Context context, String categoria, String key, String idServico) {
        String json = getSharedPreferences("msgConfigApp", "", context);
        if ("".equals(json)) {
            return "";
        }
        if (categoria == null || "".equals(categoria)) {
            categoria = new SelectGenerico(context).selectCampoTabela("tipoServico", "entrega",
                    "idServico = " + DatabaseUtils.sqlEscapeString(String.valueOf(idServico)));
        }
        if (categoria == null || "".equals(categoria)) {
            return "";
        }
        try {
            JSONObject categorias = new JSONObject(json).optJSONObject("categorias");
            if (categorias == null) {
                return "";
            }
            JSONObject config = categorias.optJSONObject(categoria);
            if (config == null) {
                return "";
            }
            Object valor = config.opt(key);
            if (valor == null || valor == JSONObject.NULL) {
                return "";
            }
            Log.d("CONFIG_APP", "categoria " + categoria + " " + key + " = " + valor);
            return valor.toString();
        } catch (JSONException e) {
            Log.d("CONFIG_APP", "msgConfigApp invalido " + e);
            return "";
        }
    }

    /**
     * The entries of a "motivos" JSON array, each as its JSON text. Empty when the text is not
     * an array.
     */
    public ArrayList<String> motivos(String json) {
        ArrayList<String> lista = new ArrayList<>();
        try {
            JSONArray motivos = new JSONArray(json);
            for (int i = 0; i < motivos.length(); i++) {
                lista.add(motivos.get(i).toString());
            }
        } catch (JSONException e) {
            Log.d("CONFIG_APP", "motivos invalido " + e);
        }
        return lista;
    }

    /**
     * "S" when the service is a route: tipoServico "RG", or more than one delivery address.
     * "N" otherwise.
     */
    public String validaSeServicoNormalOURotas(String idServico, Context context) {
        SelectGenerico select = new SelectGenerico(context);
        String id = DatabaseUtils.sqlEscapeString(String.valueOf(idServico));
        String tipoServico = select.selectCampoTabela("tipoServico", "entrega", "idServico = " + id);
        if ("RG".equals(tipoServico)) {
            return "S";
        }
        String quantEntregas = select.selectCampoTabela("count(idEndereco)", "endereco", "idServico = " + id + " and tipo = 'E'");
        try {
            if (quantEntregas != null && Integer.parseInt(quantEntregas.trim()) > 1) {
                return "S";
            }
        } catch (NumberFormatException e) {
            Log.d("CONFIG_APP", "quantidade entregas invalida " + quantEntregas);
        }
        return "N";
    }

    /**
     * The photo reduced by compressImage, as JPEG in Base64 (no line breaks). null when the
     * file cannot be decoded.
     */
    public static String encoderBase64(File file, Context context) {
        Bitmap bitmap = new Util().compressImage(file);
        if (bitmap == null) {
            Log.d(TAG, "encoderBase64 - imagem nao decodificada " + file);
            return null;
        }
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, saida);
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the photo scaled to fit 612x816, turned upright by its EXIF orientation. null when
     * the file is not an image.
     */
    public Bitmap compressImage(File file) {
        float maxLargura = 612.0f;
        float maxAltura = 816.0f;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int largura = options.outWidth;
        int altura = options.outHeight;
        if (largura <= 0 || altura <= 0) {
            return null;
        }

        float escala = Math.min(1.0f, Math.min(maxLargura / largura, maxAltura / altura));
        int novaLargura = Math.max(1, Math.round(largura * escala));
        int novaAltura = Math.max(1, Math.round(altura * escala));

        int amostra = 1;
        while (largura / (amostra * 2) >= novaLargura && altura / (amostra * 2) >= novaAltura) {
            amostra *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = amostra;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() != novaLargura || bitmap.getHeight() != novaAltura) {
            bitmap = Bitmap.createScaledBitmap(bitmap, novaLargura, novaAltura, true);
        }

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientacao = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientacao == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientacao == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientacao == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            Log.d(TAG, "exif nao lido " + e);
        }
        return bitmap;
    }

    /**
     * True when fine location is granted; otherwise asks for it and returns false.
     */
    public static boolean checkPermissionsLocation(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSAO_LOCALIZACAO);
        return false;
    }

    /**
     * Whether Google Play services can give fused locations. This build runs without them, so
     * the LocationManager path (LocationGPS) is always taken.
     */
    public static boolean checkPlayServices(Activity activity) {
        return false;
    }

    public static String geraStringRandom() {
        return UUID.randomUUID().toString();
    }

    public static int getBateriaPorcentagem(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
