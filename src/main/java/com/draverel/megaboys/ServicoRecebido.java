/*
 * Parses service text built from marker characters. The service count sits between '*' marks, an
 * id between '^', and each service's pickup, delivery, price and deadline between '-', '+', '$'
 * and '#'. Every method catches its own exceptions and returns "" or 0 when a marker is missing or
 * out of order, so callers get empty results instead of errors.
 */
package com.draverel.megaboys;

public class ServicoRecebido {

    /**
     * Returns the text between the first and last '*', e.g. "* 3 *" gives " 3 ". With no '*' or
     * only one, substring throws and "" comes back.
     */
    public String  numeroDeServicos(String resposta){
        try {
            int inicio;
            int fim;
            inicio = resposta.indexOf("*");
            fim = resposta.lastIndexOf("*");
            String numeroServico = resposta.substring(inicio + 1, fim);
            return numeroServico;
        }catch (Exception e){

        }
        return "";
    }

    /**
     * Formats one service: "-Rua A-+Rua B+$10$18h#" yields COLETA : Rua A, ENTREGA : Rua B, VALOR
     * FRETE = 10 and Entregar até = 18h on separate lines. Each field is cut at the first and last
     * occurrence of its marker, so a marker character inside another field shifts the cut.
     */
    public String organizarResposta(String resposta){
        try {
            int inicio;
            int fim;

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("COLETA : ");
            inicio = resposta.indexOf("-");
            fim = resposta.lastIndexOf("-");
            String coleta = resposta.substring(inicio + 1, fim);

            stringBuilder.append(coleta);

            inicio = resposta.indexOf("+");
            fim = resposta.lastIndexOf("+");
            String entrega = resposta.substring(inicio + 1, fim);

            stringBuilder.append("\n\n" + "ENTREGA : " + entrega);


            inicio = resposta.indexOf("$");
            fim = resposta.lastIndexOf("$");
            String valorCorrida = resposta.substring(inicio + 1, fim);

            stringBuilder.append("  \n" + "VALOR FRETE = " + valorCorrida);

            // The deadline runs from the last '$' to the last '#', so the price markers must come
            // before it.
            inicio = resposta.lastIndexOf("$");
            fim = resposta.lastIndexOf("#");
            String horaEntregar = resposta.substring(inicio + 1, fim);

            stringBuilder.append(" \n" + "Entregar até = " + horaEntregar + "\n");

            return stringBuilder.toString();

        }catch (Exception e){
        }
        return "";
    }

    /**
     * Formats only the first service in mensagem, the prefix that ends at the first '#', with the
     * same layout as organizarResposta.
     */
    public String organizarRespostaConfirmacao(String mensagem){
        try {
            String servicos = separarServicos(mensagem);

            String idServicoResposta = pegarIdServico(servicos);

            retirarUmServicoResposta(mensagem, servicos);

            int inicio;
            int fim;

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("COLETA : ");
            inicio = servicos.indexOf("-");
            fim = servicos.lastIndexOf("-");
            String coleta = servicos.substring(inicio + 1, fim);

            stringBuilder.append(coleta);

            inicio = servicos.indexOf("+");
            fim = servicos.lastIndexOf("+");
            String entrega = servicos.substring(inicio + 1, fim);

            stringBuilder.append("\n\n" + "ENTREGA : " + entrega);


            inicio = servicos.indexOf("$");
            fim = servicos.lastIndexOf("$");
            String valorCorrida = servicos.substring(inicio + 1, fim);

            stringBuilder.append("  \n" + "VALOR FRETE = " + valorCorrida);

            inicio = servicos.lastIndexOf("$");
            fim = servicos.lastIndexOf("#");
            String horaEntregar = servicos.substring(inicio + 1, fim);

            stringBuilder.append(" \n" + "Entregar até = " + horaEntregar + "\n");


            return stringBuilder.toString();
        }catch (Exception e){

        }
        return "";
    }

    /**
     * Returns the text between the first and last '^', or "" when fewer than two are present.
     */
    public String pegarIdServico(String mensagem){
     try {
         int inicio;
         int fim;
         inicio = mensagem.indexOf("^");
         fim = mensagem.lastIndexOf("^");
         String idServico = mensagem.substring(inicio + 1, fim);

         return idServico;
     }catch (Exception e){

     }
        return "";
    }

    /**
     * Collapses whitespace runs to single spaces, returns 0 at once for " * 0 * ", and otherwise
     * parses the digits between the '*' marks: "*  12 *" becomes "* 12 *", then " 12 ", then 12.
     * Any failure, including non-numeric text or null input, returns 0.
     */
    public int quantidadeServico(String mensagem){
        try {
            String mensagemSemEspaco = mensagem.replaceAll("\\s+", " ");

            if (" * 0 * ".equals(mensagemSemEspaco) || mensagemSemEspaco == null) {
                return 0;
            }

            String numeroServicos = numeroDeServicos(mensagemSemEspaco);
            numeroServicos = numeroServicos.replaceAll("\\s+", "");

            int numeroServico = Integer.parseInt(numeroServicos);

            return numeroServico;
        }catch (Exception e){

        }

        return 0;

    }

    /**
     * Drops the first servico.length() characters, on the assumption that mensagem starts with
     * servico. If servico is longer, substring throws and "" is returned.
     */
    public String retirarUmServicoResposta(String mensagem,String servico) {

       try {

           int tamanhoMensagem = mensagem.length();
           String novaMensagem = mensagem.substring(servico.length(), tamanhoMensagem);
           return novaMensagem;

       }catch (Exception e){

       }
        return "";
    }

    /**
     * Returns the prefix up to and including the first '#', e.g. "-A-+B+$5$9h#-C-" gives
     * "-A-+B+$5$9h#". With no '#', indexOf gives -1 and the result is "" without an exception.
     */
    public String separarServicos(String mensagem){

       try {
           int fimString;

           //Separando a mensagem do servico
           fimString = mensagem.indexOf("#");
           String servicos = mensagem.substring(0, fimString + 1);

           return servicos;
       }catch (Exception e){

       }
     return "";
    }
}
