/*
 * Builds a scrollable form in code with six fields, a Cadastrar and a Voltar button, and a small
 * WebView page that shows refusal messages. Cadastrar reads the fields on the UI thread, disables
 * the button and calls CadastroMotoboy on a worker thread. The result comes back on the UI thread,
 * which enables the button again and returns to login when a non-empty id came back. Voltar and
 * the back key both restart MainActivity and close this screen.
 */
package com.draverel.motoboy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverel.megaboys.JsHandler;
import com.draverel.megaboys.MensagemToast;

/**
 * Registration of a new courier, opened from the login page (menu "cadastroUsuario"). A form
 * built in code sends its fields through CadastroMotoboy; after a registration the courier goes
 * back to MainActivity to log in.
 */
public class CadastrarActivity extends Activity {

    private static final String TAG = "CDP";

    /**
     * Kept as fields because cadastrar reads them long after onCreate.
     */
    private EditText edNome, edSobreNome, edCpf, edTelefone, edLogin, edSenha;
    private Button btCadastrar;
    private WebView webView;
    private JsHandler jsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("APP_MAPP2", " Activity CadastrarActivity ");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(margem, margem, margem, margem);

        TextView titulo = new TextView(this);
        titulo.setText("Cadastro");
        titulo.setTextSize(20);
        form.addView(titulo);

        edNome = campo(form, "Nome", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        edSobreNome = campo(form, "Sobrenome", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        edCpf = campo(form, "CPF", InputType.TYPE_CLASS_NUMBER);
        edTelefone = campo(form, "Telefone", InputType.TYPE_CLASS_PHONE);
        edLogin = campo(form, "Login", InputType.TYPE_CLASS_TEXT);
        edSenha = campo(form, "Senha", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        btCadastrar = new Button(this);
        btCadastrar.setText("Cadastrar");
        btCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadastrar();
            }
        });
        form.addView(btCadastrar);

        Button btVoltar = new Button(this);
        btVoltar.setText("Voltar");
        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltarLogin();
            }
        });
        form.addView(btVoltar);

        // CadastroMotoboy reports a refused registration by calling msgCadastro(text) in a page
        // through JsHandler; this small page shows that text under the form.
        webView = new WebView(this);
        // JavaScript must be on, or msgCadastro in the page could never run.
        webView.getSettings().setJavaScriptEnabled(true);
        // textContent puts the message in as plain text, so any markup in it is shown rather than
        // rendered.
        webView.loadDataWithBaseURL(null, "<html><body><p id=\"msg\"></p><script>"
                + "function msgCadastro(texto){document.getElementById('msg').textContent=texto;}"
                + "</script></body></html>", "text/html", "utf-8", null);
        form.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tied to this WebView and passed to CadastroMotoboy, which uses it to call the page
        // function.
        jsHandler = new JsHandler(this, webView);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);
    }

    /**
     * Adds one input to the form, with its label as hint, and returns it so the caller can keep
     * it; the fields appear in call order.
     */
    private EditText campo(LinearLayout form, String rotulo, int tipo) {
        EditText editText = new EditText(this);
        editText.setHint(rotulo);
        editText.setInputType(tipo);
        form.addView(editText);
        return editText;
    }

    private void cadastrar() {
        final String nome = edNome.getText().toString();
        final String nomeSobreNome = edSobreNome.getText().toString();
        final String cpf = edCpf.getText().toString();
        final String telefone = edTelefone.getText().toString();
        final String login = edLogin.getText().toString();
        final String senha = edSenha.getText().toString();
        // Logs every field except the password.
        Log.i(TAG, "cadastrar = " + nome + nomeSobreNome + cpf + telefone + login);

        // Stays disabled until the worker thread reports back, so a second tap cannot start the
        // same registration again meanwhile.
        btCadastrar.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread with the values already copied into final locals, so the
                // views are not touched from here.
                final String idCadastrado = new CadastroMotoboy(CadastrarActivity.this, jsHandler)
                        .cadastrarMotoboy(nome, nomeSobreNome, cpf, telefone, login, senha, webView);
                Log.i(TAG, "cadastrou id = " + idCadastrado);
                // Views may only be changed on the UI thread, so the result is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btCadastrar.setEnabled(true);
                        // An empty id means the registration did not go through; the form keeps
                        // its contents for another try.
                        if (!"".equals(idCadastrado)) {
                            new MensagemToast(CadastrarActivity.this).toastLongo("Cadastro realizado, faça o login.");
                            voltarLogin();
                        }
                    }
                });
            }
        }).start();
    }

    /** MainActivity finished itself when it opened this screen, so it is started again. */
    private void voltarLogin() {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as Voltar instead of the default finish, which would leave no login
        // screen to return to.
        voltarLogin();
    }
}
