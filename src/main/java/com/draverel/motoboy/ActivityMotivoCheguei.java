/*
 * Builds its screen in code: a title, the address label, one radio button per motive parsed from
 * the "motivos" extra, then Confirmar and Fechar. Confirmar looks up the chosen motive's JSON,
 * gets a position, hands the motive to ControllerEntrega and finishes the address by either the
 * arrival-button path or the plain pickup path. The category setting bce, when not empty, decides
 * the path; otherwise the global BotaoChegueiEndereco setting does. Only a successful finish
 * returns to ColetarEntrega; a failure or a missing choice or position keeps this screen open.
 */
package com.draverel.motoboy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.configuracao.BotaoChegueiEndereco;
import com.draverel.dao.ControllerEntrega;
import com.draverel.maps.PegarLocalizacao;
import com.draverel.maps.PegarLocalizacaoProvedor;
import com.draverel.megaboys.MensagemToast;
import com.draverel.megaboys.Util;
import com.draverel.motoboy.exibirEntregaTela.ColetarEntrega;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Finishing an address of a route whose category has "motivos": ColetarEntrega opens this screen
 * instead of its confirm dialog. The courier picks one motive; it is stored with the address
 * (ControllerEntrega.setJsonMotivo) as the address is finished, then ColetarEntrega is reloaded.
 */
public class ActivityMotivoCheguei extends Activity {

    private static final String TAG = "motivo";

    private String idServico;
    private String idEndereco;
    private String fromActivity;
    /**
     * Parallel to the radio buttons: each button's tag is its index here, so confirmar maps the
     * checked button back to the JSON to store.
     */
    private final ArrayList<String> jsonMotivos = new ArrayList<>();
    private RadioGroup grupoMotivos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity ActivityMotivoCheguei ");

        Intent dados = getIntent();
        idServico = dados.getStringExtra("idServico");
        String tituloCaixaDialogo = dados.getStringExtra("tituloCaixaDialogo");
        String endLabel = dados.getStringExtra("endLabel");
        String motivos = dados.getStringExtra("motivos");
        fromActivity = dados.getStringExtra("fromActivity");
        String idServicoEndereco = dados.getStringExtra("idServico_idEndereco");
        // The extra is read as idServico_idEndereco, for example "12_34" gives idEndereco "34"; a
        // missing extra or one without an underscore throws here.
        idEndereco = idServicoEndereco.split("_")[1];
        Log.i(TAG, "idServico = " + idServico + " idEndereco = " + idEndereco + " motivos = " + motivos);

        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels; at density 2.0 this gives 32 px on each side.
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        tela.setPadding(margem, margem, margem, margem);

        TextView titulo = new TextView(this);
        titulo.setText(tituloCaixaDialogo);
        titulo.setTextSize(20);
        tela.addView(titulo);

        TextView endereco = new TextView(this);
        endereco.setText(endLabel);
        tela.addView(endereco);

        // Each entry is one element of the JSON array: an object (shown by its "motivo") or text.
        grupoMotivos = new RadioGroup(this);
        for (String motivo : new Util().motivos(motivos)) {
            String rotulo = motivo;
            String jsonMotivo;
            try {
                // Text that parses as a JSON object is kept unchanged and labelled by its "motivo"
                // key, or by the whole text when that key is absent; {"motivo":"Ausente","id":3}
                // shows Ausente.
                JSONObject objeto = new JSONObject(motivo);
                rotulo = objeto.optString("motivo", motivo);
                jsonMotivo = motivo;
            } catch (JSONException e) {
                // Plain text is wrapped so every stored motive is a JSON object: "Ausente" becomes
                // {"motivo":"Ausente"}.
                jsonMotivo = new JSONObject(Collections.singletonMap("motivo", motivo)).toString();
            }
            RadioButton opcao = new RadioButton(this);
            opcao.setText(rotulo);
            // The tag is taken before the add, so it equals this entry's index in jsonMotivos.
            opcao.setTag(jsonMotivos.size());
            jsonMotivos.add(jsonMotivo);
            grupoMotivos.addView(opcao);
        }
        tela.addView(grupoMotivos);

        Button btConfirmar = new Button(this);
        btConfirmar.setText("Confirmar");
        btConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });
        tela.addView(btConfirmar);

        Button btFechar = new Button(this);
        btFechar.setText("Fechar");
        btFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tela.addView(btFechar);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tela);
        setContentView(scrollView);
    }

    private void confirmar() {
        int idEscolhido = grupoMotivos.getCheckedRadioButtonId();
        // -1 means no button in the group is checked.
        if (idEscolhido == -1) {
            new MensagemToast(this).toastLongo("Favor selecione um motivo.");
            return;
        }
        // The checked id is the one RadioGroup gave the button; its tag then gives the index into
        // jsonMotivos.
        int posicao = (Integer) grupoMotivos.findViewById(idEscolhido).getTag();
        String jsonMotivo = jsonMotivos.get(posicao);

        // Same position source as ColetarEntrega: the listener's fix, else the provider's.
        Double la = PegarLocalizacao.LA;
        Double lo = PegarLocalizacao.LO;
        // A latitude of exactly 0.0 is taken as no fix yet; the provider is asked next, and if it
        // has none either, nothing is stored or finished.
        if (la == 0.0) {
            new PegarLocalizacaoProvedor(this).pegarLaLoProvedor();
            la = PegarLocalizacaoProvedor.LA;
            lo = PegarLocalizacaoProvedor.LO;
            if (la == 0.0) {
                new MensagemToast(this).toastLongo("Favor aguardar o gps atualizar");
                return;
            }
        }

        ControllerEntrega controllerEntrega = new ControllerEntrega(getApplicationContext());
        // Set on the same ControllerEntrega instance before either finishing call below, which is
        // the call that stores it.
        controllerEntrega.setJsonMotivo(jsonMotivo);

        String btcheguei = new BotaoChegueiEndereco(getApplicationContext()).getBotaoChegueiEndereco();
        // A non-empty per-category value for this service overrides the global setting; only "S"
        // selects the arrival-button path.
        String btchegueictm = Util.configAppProfissionalPorCategoria(getApplicationContext(), "", "bce", idServico);
        if (!"".equals(btchegueictm)) {
            btcheguei = btchegueictm;
        }

        boolean sucesso;
        if ("S".equals(btcheguei)) {
            sucesso = controllerEntrega.coletarEntregaExibirBotaoCheguei(idServico, idEndereco, "0",
                    String.valueOf(la), String.valueOf(lo));
        } else {
            sucesso = controllerEntrega.coletarEntrega(idServico, idEndereco, "0",
                    String.valueOf(la), String.valueOf(lo));
        }
        Log.i(TAG, "finalizou endereco " + idServico + "_" + idEndereco + " = " + sucesso + " motivo " + jsonMotivo);

        // On failure the screen stays open with the same choice, so Confirmar can be pressed
        // again.
        if (sucesso) {
            new MensagemToast(this).toastLongo("Entrega " + idServico + " coletada com sucesso!");
            voltar();
        } else {
            new MensagemToast(this).toastLongo("Desculpe houve algum erro, favor repetir");
        }
    }

    /**
     * fromActivity is always "ColetarEntrega", which stays underneath; CLEAR_TOP replaces it with
     * a fresh one that shows the updated addresses.
     */
    private void voltar() {
        Log.i(TAG, "voltar para " + fromActivity);
        Intent intent = new Intent(getBaseContext(), ColetarEntrega.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
