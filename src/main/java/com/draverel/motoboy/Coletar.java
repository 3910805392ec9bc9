/*
 * Lists the open delivery services kept in the local SQLite table entrega and lets the courier
 * mark one as collected. onCreate reads the open rows through buscarServicoAberto and shows one
 * row per service through ItemsAdapter. A tap runs the same query again and picks the row by
 * position. It then requires the location setting to be on and a nonzero latitude, taken from
 * PegarLocalizacao.LA/LO or from pegarLaLo. Confirming stores the id in idServicoColetar and calls
 * coletarServico, which writes the time, the la/lo pair and statusApp 'E', so the row drops out of
 * the open-service query. The fields la and lo are shared by the location methods and that update.
 */
package com.draverel.motoboy;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.maps.PegarLocalizacao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Coletar extends ListActivity {

    /**
     * Latitude and longitude last picked up by the location code; coletarServico writes them into
     * obs, and a latitude of 0.0 is read everywhere as "no position yet".
     */
    double la, lo;
    /**
     * Id of the service awaiting confirmation, set by mensagemExibirConfirmarEntrega and read
     * later by the dialog's click handler.
     */
    String idServicoColetar = null;

    int registros = 0;
    Button btVoltar;
    /**
     * Time-of-day only pattern, so horaColetado holds something like 14:05:09 with no date part.
     */
    SimpleDateFormat dateFormat_hora = new SimpleDateFormat("HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dados_entrega);
        Log.v("APP_MAPP2", " Activity Coletar ");

        // Starts each visit with no position, so a tap must obtain a fresh latitude before the
        // collect dialog can open.
        la = 0.0;
        Log.i("coletar", "chegou coletar  ");
        
        btVoltar = findViewById(R.id.btVoltar);
        // Returns to ListarEntregas and finishes this activity, so Back from there does not come
        // back here.
        btVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),ListarEntregas.class);
				startActivity(i);
				finish();
				
			}
		});
        
        // One row per open service, in the order onListItemClick reads them back.
        ArrayList<Entregas> abertos = buscarServicoAberto();
        String[] itens = new String[abertos.size()];
        for (int i = 0; i < itens.length; i++) {
            itens[i] = "Serviço " + abertos.get(i).getIdServico();
        }
        setListAdapter(new ItemsAdapter(this, itens));

        WebView mWebview ;
        mWebview  = findViewById(R.id.webViewEntrega);
        mWebview.getSettings();
        mWebview.setWebChromeClient(new WebChromeClient());
        
        // Shows the HTML page bundled in the app assets. The service list itself is the
        // ListActivity list set above.
        mWebview.loadUrl( "file:///android_asset/www/index.html" );
    }

    public View linhaDivide(View v) {
        View view = new View(this);

        return view;

    }

    /**
     * Treats location as on when the LOCATION_PROVIDERS_ALLOWED secure setting lists any provider
     * (GPS or network); null or an empty string means off.
     */
    public boolean gpsStatus() {
        Log.d("LE", " status gps ");

        String provider = android.provider.Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.d("LE", " status ==  " + provider);

        if (provider == null || provider.length() == 0) {
            Log.d("LE", " gps desligado");
            return false;

        }else{
        	    Log.d("LE", "gps ligado ");
        	    return true;
        }

    }

    /**
     * Maps the tapped position to a service by querying again and counting rows. This relies on
     * buscarServicoAberto returning rows in the same order as when onCreate built the list. If the
     * rows changed in between, the position can point at another service or at none.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ArrayList<Entregas> array = new ArrayList<Entregas>();
        array = buscarServicoAberto();
        Log.d("array", " tamnaho " + array.size());
        // Row counter compared against position; only the row with equal index triggers the
        // location check and dialog.
        int c = 0;

        for (Entregas e : array) {
            Log.d("array", "for");
            String id_b = e.getIdServico();
            Log.d("id = ", id_b);

            if (c == position) {

                Log.d("LE", " p " + position + " c " + c + " id " + id_b);

                if (gpsStatus()) {
                    // Takes the shared static position first; when its latitude is still 0.0,
                    // pegarLaLo tries the cached device fixes. The second check below then decides
                    // whether the dialog opens or the user is told to wait.
                    la = PegarLocalizacao.LA;
                    lo = PegarLocalizacao.LO;
                    if (la == 0.0) {
                        toast("Localização abstrata");
                        pegarLaLo();
                        Log.d("main", " la igual a 0.0 ");

                    } else {
                        Log.d("main", " la diferente de 0.0 ");

                    }

                    if (la != 0.0) {
                        mensagemExibirConfirmarEntrega("Serviço " + id_b,
                                "Já coletou? ", id_b);
                    } else {
                        toast("Aguarde GPS atualizar");
                    }
                } else {
                    Log.d("LE", " gps desligado ");
                    toast("GPS desligado");
                
		              toast("Para coletar a entrega precisa esta com gps ligado");
                }

            }
            c++;
        }

    }

    /**
     * Fills la and lo from the last known network fix, or from the last known GPS fix only if the
     * network gave nothing and GPS is enabled. It reads cached positions only and requests no
     * update, so la and lo may keep their earlier values. Any exception is logged and swallowed.
     */
    public void pegarLaLo() {

        LocationManager locman = (LocationManager) 
        this.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = null;
            String la1 = null;
            String lo1 = null;
            boolean isGPSEnabled = locman
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            locman.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            try {
                locman.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                location = locman
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // No network fix leaves la1 null, so the GPS fallback below is tried.
                if (location != null) {
                    la1 = String.valueOf(location.getLatitude());
                    la = location.getLatitude();
                    lo1 = String.valueOf(location.getLongitude());
                    lo = location.getLongitude();
                }
                Log.d("main", " la e lo dentro metodo pegarLaLo Coletar " + la + lo);
            } catch (SecurityException e1) {
                e1.printStackTrace();
            }

            // Falls back to the GPS provider when the network gave no position
            if (("".equals(la1) || (la1 == null)) && isGPSEnabled) {
                Log.d("Buscar Servico", " gps ok  ");
                try {
                    location = locman
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                la = location.getLatitude();
                lo = location.getLongitude();

            }


            Log.d("Buscar Servico", " pegar la e lo 3  = " + la1 + " - " + lo1);
        } catch (Exception e) {
            Log.d("Buscar Servico", "erro pegar la e lo catch = " + e);
        }

    }

    /**
     * Registers a GPS listener asking for updates at most every 3000 ms and 10 m; each fix with a
     * location overwrites la and lo. The listener is not unregistered in this method.
     */
    public void pegarLaLoTeste() {
        Log.i("main", "dentro metodo teste");

        LocationManager locman = (LocationManager) 
        this.getSystemService(Context.LOCATION_SERVICE);
        Log.i("main", "dentro metodo teste 2");
        try {

            locman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000,
                    10, new LocationListener() {

                        @Override
                        public void onStatusChanged(String provider,
                                                    int status, Bundle extras) {
                            throw new UnsupportedOperationException(
                                    "Not supported yet.");

                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            throw new UnsupportedOperationException(
                                    "Not supported yet.");

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            throw new UnsupportedOperationException(
                                    "Not supported yet.");

                        }

                        @Override
                        public void onLocationChanged(Location location) {

                            Log.i("main", "dentro classe metodo 2");
                            if (location != null) {
                                la = location.getLatitude();
                                lo = location.getLongitude();
                                Log.i("main", "dentro metodo teste la = " + la
                                        + " Lo = " + lo);

                            }
                        }
                    });

        } catch (SecurityException e) {
            e.printStackTrace();

        }

    }

    /**
     * Short toast shown on the application context, so it can appear regardless of this activity's
     * window.
     */
    public void toast(String s) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, s, duration);
        toast.show();
    }

    private void trace(String s) {
        toast(s);
    }

    /**
     * Returns services with a null statusApp and mototaxi = 'N', in whatever order SQLite yields
     * (no ORDER BY). Each call opens and closes its own database handle. Any exception ends the
     * loop and returns the rows read so far, possibly none.
     */
    public ArrayList<Entregas> buscarServicoAberto() {
        ArrayList<Entregas> servicos = new ArrayList<Entregas>();
        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = openOrCreateDatabase("motoboyM.db",
                    MODE_PRIVATE, null);

            c = db.rawQuery(
                    "SELECT idServico,descricao,status,"
                            + "horaColetado,horaFinalizado FROM entrega where "
                            + "statusApp is null and mototaxi ='N' ", null);

            while (c.moveToNext()) {

                Entregas e = new Entregas();

                e.setIdServico(c.getString(c.getColumnIndex("idServico")));
                e.setDescricao(c.getString(c.getColumnIndex("descricao")));
                e.setStatus(c.getString(c.getColumnIndex("status")));
                e.setColetado(c.getString(c.getColumnIndex("horaColetado")));
                e.setHoraFinalizado(c.getString(c
                        .getColumnIndex("horaFinalizado")));

                servicos.add(e);
                Log.d("LE",
                        " id "
                                + c.getString(c.getColumnIndex("idServico")));

            }

        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor and database even when the query throws.
            if (c != null) c.close();
            if (db != null) db.close();
        }

        return servicos;
    }

    /**
     * Shows a yes/no dialog. "Sim" sits on the negative button and "Não" on the neutral one with
     * no listener, so only "Sim" acts. On success it toasts and goes back to ListarEntregas. On a
     * false result it shows an error dialog and stays here.
     */
    public void mensagemExibirConfirmarEntrega(String titulo, String mensagem,
                                               String entregaId) {
        // Kept in a field because the click listener runs after this method returns; opening
        // another dialog overwrites it.
        idServicoColetar = entregaId;

        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensagem);
        dialogo.setNeutralButton("Não", null);
        dialogo.setNegativeButton("Sim", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (coletarServico(idServicoColetar)) {

                    toast("Serviço " + idServicoColetar
                            + " coletado com sucesso!");
                    Intent i = new Intent(getBaseContext(),
                            ListarEntregas.class);
                    startActivity(i);
                    finish();

                } else {
                    mensagemExibirOk("Erro",
                            "Desculpe houve algum erro, favor repetir");
                }

            }
        });

        dialogo.show();
    }

    public void mensagemExibirOk(String titulo, String mensagem) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(titulo);
        dialogo.setMessage(mensagem);
        dialogo.setNeutralButton("OK", null);
        dialogo.show();
    }

    /**
     * Marks a service collected and returns false only when execSQL throws SQLException. An empty
     * id skips the update and still returns true. Example: la -23.5, lo -46.6 at 14:05:09 writes
     * horaColetado "14:05:09" and obs "coleta;-23.5;-46.6".
     */
    public boolean coletarServico(String idServico) {
        boolean sucesso = false;
        if (!"".equals(idServico)) {
            Log.d("LE", "vai coletar serviço");
            boolean erro1 = false;
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // The Calendar round trip yields the same instant as now; only its time of day is
            // formatted.
            Date dt = calendar.getTime();

            String horaColetado = dateFormat_hora.format(dt);
            Log.d("LE", "vai coletar serviço hora coletado = " + horaColetado);

            try {
                SQLiteDatabase db = openOrCreateDatabase("motoboyM.db",
                        MODE_PRIVATE, null);

                String observacao = "coleta;" + la + ";" + lo;

                // Values are bound through ? placeholders rather than joined into the SQL text;
                // setting statusApp to 'E' is what removes the row from buscarServicoAberto's
                // result.
                String sqlupdate2 = "UPDATE entrega SET horaColetado = ?"
                        + ", obs = ?"
                        + ", statusApp = 'E' where idServico = ?";
                Log.d("LE", "" + sqlupdate2);
                db.execSQL(sqlupdate2, new Object[] { horaColetado, observacao, idServico });

				db.close();
                Log.d("LE", "allterou dados serviço com sucesso");
            } catch (SQLException e) {
                erro1 = true;
                Log.d("LE", "não allterou");
            }

            if (erro1) {
                sucesso = false;
            } else {
                sucesso = true;
            }
        } else {
            sucesso = true;

        }
        return sucesso;
    }



    /**
     * Array-backed list adapter whose item id is simply the row position, matching how
     * onListItemClick looks services up.
     */
    private class ItemsAdapter extends BaseAdapter {

        String[] items;

        public ItemsAdapter(Context context, String[] items) {
            this.items = items;

        }

        public int getCount() {
            return this.items.length;
        }

        public Object getItem(int index) {
            return this.items[index];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Reuses a recycled row view and inflates R.layout.list only when none is given.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) 
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list, null);
                }

                TextView bSubTitle = (TextView) convertView
                        .findViewById(R.id.post);
                bSubTitle.setText(this.items[position]);
                String st = this.items[position];
                // Rows whose text contains "URGENCIA" get blue text on green, others black on
                // transparent. Both branches set both colours, so a recycled view never keeps the
                // previous row's look. Labels built as "Serviço " + id match only if the id itself
                // contains that word.
                if (st.contains("URGENCIA")) {
                    Log.d("LE", " encontrou  = " + st);
                    bSubTitle.setTextColor(Color.BLUE);
                    bSubTitle.setBackgroundColor(Color.GREEN);

                } else {
                    Log.d("LE", "\n\n Não encontrou  = " + st);
                    bSubTitle.setTextColor(Color.BLACK);
                    bSubTitle.setBackgroundColor(Color.TRANSPARENT);
                }

            } catch (Exception e) {
                // A failure is logged and toasted, and the view is returned as it stands, possibly
                // null if inflation failed.
                Log.d("Erro :  ", " " + e.getMessage());
                trace("Erro : " + e.getMessage());
            }

            return convertView;
        }
    }
}
