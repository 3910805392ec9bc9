// Helpers shared by the app's pages: the Java side reaches a page through these functions, and each
// page reaches Java through the bridge "chaveColetarEntrega".
var app = window.chaveColetarEntrega;
function el(id) { return document.getElementById(id); }
function msgDiv(texto, id) { if (el(id)) el(id).innerHTML = texto; }
function alteraCorFundoDiv(id, cor) { if (el(id) && cor) el(id).style.backgroundColor = cor; }
function alteraCorTexto(id, cor) { if (el(id) && cor) el(id).style.color = cor; }
function ocultaPublMapp(s) { if (s == 'S' && el('publMapp')) el('publMapp').style.display = 'none'; }
function msgTopoPagina(msg) { msgDiv(msg, 'topo'); }
window.onload = function () { if (app) app.metodoOuveSeCarregouPagina('carregou'); };
