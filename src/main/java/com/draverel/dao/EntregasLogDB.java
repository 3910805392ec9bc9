/*
 * Keeps a local SQLite table of per-delivery location records, each identified by address, service
 * and description, and offers insert, update, delete and query helpers over it. Each public method
 * opens the helper's writable database, does one job and closes it in a finally block, so no
 * connection is held between calls. salvarAterar and validaEnviaLaLoMomentoRequisicaoServidor both
 * go through buscaEndereco to find a row by idEndereco, idServico and descricao. salvarAterar then
 * updates or inserts that row, while validaEnviaLaLoMomentoRequisicaoServidor reads its
 * coordinates back as a string array when two stored preferences allow. Coordinates and distance
 * are kept as text.
 */
package com.draverel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draverel.megaboys.SharedPreferences;
import com.draverel.model.EntregasLog;

import java.util.ArrayList;
import java.util.List;

public class EntregasLogDB extends SQLiteOpenHelper {

    public static final String NOME_BANCO = "entreasLogsDB.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade the
     * next time the database is opened.
     */
    private static final int VERSAO_BANCO = 1;
    private static final String TABLE_NAME = "entregasLog";
    private static final String TAG = "sql";

    private static final String COLUMN_TEXTO = "texto";
    private static final String COLUMN_IDSERVISO = "idServico";
    private static final String COLUMN_IDENDERECO = "idEndereco";
    private static final String COLUMN_MENU = "menu";
    private static final String COLUMN_LAT = "lat";
    private static final String COLUMN_LONG = "long";
    private static final String COLUMN_DESCRICAO = "descricao";
    private static final String COLUMN_DISTANCIA = "distancia";


    public EntregasLogDB(Context context) {
        super(context, NOME_BANCO, null, VERSAO_BANCO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id is AUTOINCREMENT, so ids start at 1 and are not reused. salvarAterar and
        // validaEnviaLaLoMomentoRequisicaoServidor rely on a found row having an id greater than
        // 0.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
                "    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    texto BLOB,\n" +
                "    idServico TEXT,\n" +
                "    idEndereco TEXT,\n" +
                "    menu TEXT,\n" +
                "    lat TEXT,\n" +
                "    long TEXT,\n" +
                "    descricao TEXT,\n" +
                "    distancia TEXT\n" +
                ");";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the CREATE statement uses IF NOT EXISTS, calling onCreate here leaves an
        // existing table and its rows as they are; it only creates the table when it is absent.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Inserts every field of the record as a new row, leaving _id for SQLite to assign. The insert
     * result (the new row id, or -1 when SQLite reports a failure) is only logged, so callers get
     * nothing back.
     */
    public void save(EntregasLog entregasLog) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IDSERVISO, entregasLog.getIdServico());
            values.put(COLUMN_IDENDERECO, entregasLog.getIdEndereco());
            values.put(COLUMN_MENU, entregasLog.getMenu());
            values.put(COLUMN_LAT, entregasLog.getLat());
            values.put(COLUMN_LONG, entregasLog.getLongt());
            values.put(COLUMN_TEXTO, entregasLog.getTexto());
            values.put(COLUMN_DESCRICAO, entregasLog.getDescricao());
            values.put(COLUMN_DISTANCIA, entregasLog.getDistancia());

            long retorno = db.insert(TABLE_NAME, "", values);

            Log.i(TABLE_NAME, "Retorno SALVE:: " + retorno);

        } finally {
            // Closing in finally releases the connection even if building the values throws; the
            // next call reopens it through getWritableDatabase.
            db.close();
        }
    }

    /**
     * Updates only lat, long, distancia and menu of the row whose _id equals the record's id; the
     * address, service, description and texto keep their stored values. The logged count is the
     * number of rows changed, 0 when no row has that id.
     */
    public void updateEndereco(EntregasLog entregasLog) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_LAT, entregasLog.getLat());
            values.put(COLUMN_LONG, entregasLog.getLongt());
            values.put(COLUMN_DISTANCIA, entregasLog.getDistancia());
            values.put(COLUMN_MENU, entregasLog.getMenu());

            long retorno = db.update(TABLE_NAME, values, "_id=" + entregasLog.getId(), null);
            Log.i(TABLE_NAME, "Retorno UPDATE:: " + retorno);

        } finally {
            db.close();
        }
    }


    /**
     * Deletes the row with the given _id through a bound argument and returns how many rows went,
     * 0 or 1 since _id is the primary key.
     */
    public  int remove(int idEntregasLog) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            return db.delete(TABLE_NAME,
                    "_id=?",
                    new String[]{String.valueOf(idEntregasLog)});
        } finally {
            db.close();
        }
    }

    /**
     * Turns every cursor row into an EntregasLog, in cursor order, then closes the cursor; a null
     * or empty cursor yields an empty list. It runs before the caller closes the database, because
     * a return expression is evaluated before the finally block executes.
     */
    private List<EntregasLog> toList(Cursor cursor) {
        List<EntregasLog> list = new ArrayList<>();
        if(cursor != null){

            if (cursor.moveToFirst()) {
                do {
                    EntregasLog entregasLog = new EntregasLog();

                    entregasLog.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entregasLog.setTexto(cursor.getString(cursor.getColumnIndex(COLUMN_TEXTO)));
                    entregasLog.setIdServico(cursor.getString(cursor.getColumnIndex(COLUMN_IDSERVISO)));
                    entregasLog.setIdEndereco(cursor.getString(cursor.getColumnIndex(COLUMN_IDENDERECO)));
                    entregasLog.setMenu(cursor.getString(cursor.getColumnIndex(COLUMN_MENU)));
                    entregasLog.setLat(cursor.getString(cursor.getColumnIndex(COLUMN_LAT)));
                    entregasLog.setLongt(cursor.getString(cursor.getColumnIndex(COLUMN_LONG)));
                    entregasLog.setDescricao(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRICAO)));
                    entregasLog.setDistancia(cursor.getString(cursor.getColumnIndex(COLUMN_DISTANCIA)));

                    list.add(entregasLog);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns at most limit rows ordered by _id ascending, oldest first. The text goes in as the
     * orderBy argument, so the query ends in ORDER BY _id LIMIT n; with limit 5 the five lowest
     * ids come back.
     */
    public List<EntregasLog> findByIdLimit(int limit) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = "";
            WHERE = "_id LIMIT "+String.valueOf(limit);

            Cursor c = db.query(TABLE_NAME,
                    null,
                    "",
                    null,
                    null,
                    null,
                    WHERE);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Matches rows whose menu contains the argument anywhere, since it is wrapped in % wildcards;
     * for example "cheguei" matches a stored "chegueiFinalizei". SQLite LIKE ignores case for
     * ASCII letters, and a null argument becomes the literal text null through string
     * concatenation.
     */
    public List<EntregasLog> selectMenu(String menu) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = "";
            WHERE = " menu LIKE ? ";

            Cursor c = db.query(TABLE_NAME,
                    null,
                    WHERE,
                    new String[]{"%" + menu + "%"},
                    null,
                    null,
                    null);

            return toList(c);

        } finally {
            db.close();
        }
    }

    /**
     * Counts rows by loading every _id into a cursor and reading its size; an empty table gives 0.
     */
    public int getCountRegistre() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        int count = 0;

        try {
            String query = "SELECT _id  FROM " + TABLE_NAME;
            c = db.rawQuery(query, null);
            count = c.getCount();

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return count;

    }

    /**
     * Inserts or updates the location record for one address, service and description, setting
     * menu to chegueiFinalizei on both paths. Any exception, including one from the lookup, is
     * caught and only logged, so the caller receives no sign of failure.
     */
    public void salvarAterar(String lat, String longt, double distanciaLa, String idEndereco, String idServico, String descricao) {

        try{

            EntregasLog entregasLog = buscaEndereco(idEndereco, idServico, descricao);

            int id          = entregasLog.getId();
            Log.i(TABLE_NAME,"Retorno busca:: "+id);
            // A found row carries its positive AUTOINCREMENT _id. When nothing matches,
            // buscaEndereco returns the object as constructed, and that object's id decides which
            // branch runs.
            if(id > 0){  // se encontrou update

                entregasLog.setLat(lat);
                entregasLog.setLongt(longt);
                // The double is stored as its Java text form: 12.5 becomes "12.5" and 0.0 becomes
                // "0.0".
                entregasLog.setDistancia(String.valueOf(distanciaLa));
                entregasLog.setMenu("chegueiFinalizei");
                // Only lat, long, distancia and menu are written back; the other fields loaded by
                // the lookup stay as stored.
                updateEndereco(entregasLog);

            }else{   //se nao salve

                entregasLog.setLat(lat);
                entregasLog.setLongt(longt);
                entregasLog.setDistancia(String.valueOf(distanciaLa));
                entregasLog.setIdEndereco(idEndereco);
                entregasLog.setIdServico(idServico);
                entregasLog.setDescricao(descricao);
                entregasLog.setMenu("chegueiFinalizei");
                // New rows get all three identifying fields set here, so a later buscaEndereco
                // with the same values finds them and takes the update path.
                save(entregasLog);

            }

        }catch (Exception e){
            Log.i(TABLE_NAME,"Houve algum erro ao salvar alterar:: "+e);
        }

    }

    /**
     * Looks up rows matching idEndereco, idServico and descricao all by exact equality. If several
     * rows match, each one overwrites the fields in turn, so the last row the cursor returns wins,
     * and texto is not copied. With no match, the object is returned as constructed.
     */
    public EntregasLog buscaEndereco(String idEndereco, String idServico, String descricao) {

        EntregasLog entregasLog = new EntregasLog();

        SQLiteDatabase db = getWritableDatabase();

        try {
            String WHERE = " "+COLUMN_IDENDERECO+" = ? AND  "+COLUMN_IDSERVISO+" = ? AND "+COLUMN_DESCRICAO+" = ? ";

            try{

                Cursor c = db.query(TABLE_NAME,
                        null,
                        WHERE,
                        new String[]{String.valueOf(idEndereco), String.valueOf(idServico), String.valueOf(descricao)},
                        null,
                        null,
                        null);

                if (c.moveToFirst()) {
                    do {
                        entregasLog.setId(c.getInt(c.getColumnIndex("_id")));
                        entregasLog.setIdServico(c.getString(c.getColumnIndex(COLUMN_IDSERVISO)));
                        entregasLog.setIdEndereco(c.getString(c.getColumnIndex(COLUMN_IDENDERECO)));
                        entregasLog.setMenu(c.getString(c.getColumnIndex(COLUMN_MENU)));
                        entregasLog.setLat(c.getString(c.getColumnIndex(COLUMN_LAT)));
                        entregasLog.setLongt(c.getString(c.getColumnIndex(COLUMN_LONG)));
                        entregasLog.setDescricao(c.getString(c.getColumnIndex(COLUMN_DESCRICAO)));
                        entregasLog.setDistancia(c.getString(c.getColumnIndex(COLUMN_DISTANCIA)));
                    } while (c.moveToNext());
                }
                c.close();

            }catch (Exception e){
                // Query errors are logged and swallowed, and the method still returns the object
                // as it stands at that point.
                Log.i(TABLE_NAME,"MonitoramentoRota latAtual 22 ---"+e.getMessage());
            }
        } finally {
            db.close();
        }
        Log.i(TABLE_NAME,"retornoID: "+entregasLog.getId());
        return entregasLog;
    }

    /**
     * Returns five strings: a found flag (S or N), then lat, long, distancia and id. The defaults
     * {N, 0.00, 0.00, 0, 0} come back unless configAtivado is S, configPermite is anything but S,
     * and a matching row exists. For example, with configAtivado S, configPermite N and a stored
     * row with id 7 and distance 12.5, the result is {S, its lat, its long, 12.5, 7}.
     */
    public String[] validaEnviaLaLoMomentoRequisicaoServidor(String idServico, String idEndereco, String descricao, Context context){
        //pos 0 encontrado (S/N), 1 lat, 2 long, 3 distancia, 4 id
        String[] programaLatLg = {"N","0.00","0.00","0","0"};

        try{

            SharedPreferences sharedPreferences = new SharedPreferences(context);
            String configPermite = sharedPreferences.RecuperaPreferencias("configPermite");
            String configAtivado = sharedPreferences.RecuperaPreferencias("configAtivado");

            // equals is called on the literal, so a null preference fails the first test and
            // passes the second without throwing.
            if ("S".equals(configAtivado) && !"S".equals(configPermite)) {
                EntregasLog entregasLog = buscaEndereco(idEndereco, idServico, descricao);
                int id = entregasLog.getId();
                if (id > 0) {
                    programaLatLg[0] = "S";
                    programaLatLg[1] = entregasLog.getLat();
                    programaLatLg[2] = entregasLog.getLongt();
                    programaLatLg[3] = entregasLog.getDistancia();
                    programaLatLg[4] = String.valueOf(entregasLog.getId());
                    Log.i(TABLE_NAME, "Vai retornar dados");
                }
            }

        }catch (Exception e){
            Log.i(TABLE_NAME,"Houve algum erro ao buscar informacoes do endereco servido:: "+e.getMessage());
        }

        return programaLatLg;
    }


    /**
     * Runs one raw SQL statement on the writable database and then closes it;
     * SQLiteDatabase.execSQL returns no rows, so it is not meant for queries.
     */
    public void execSQL(String sql) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }




}
