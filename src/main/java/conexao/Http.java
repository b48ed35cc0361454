/*
 * Sends form-encoded POST requests and returns the reply body as text. montaCorpo turns a
 * parameter map into the body and doPost sends it and reads the whole answer. Neither keeps state
 * between calls, so one instance can serve any number of requests.
 */
package conexao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts a command's form fields to the server and returns the reply's body.
 */
public class Http {

	/**
	 * Builds the form body key=value&amp;..., URL-encoded as UTF-8.
	 */
	public String montaCorpo(Map params) throws IOException {
		// Pairs follow the map's iteration order, with '&' only between them; a null key or value
		// becomes the text "null". Example: a=1 and b=x y give a=1&b=x+y, and an empty map gives
		// an empty body.
		StringBuilder corpo = new StringBuilder();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry campo = (Map.Entry) it.next();
			if (corpo.length() > 0) {
				corpo.append('&');
			}
			corpo.append(URLEncoder.encode(String.valueOf(campo.getKey()), "UTF-8"));
			corpo.append('=');
			corpo.append(URLEncoder.encode(String.valueOf(campo.getValue()), "UTF-8"));
		}
		return corpo.toString();
	}

	public String doPost(String url, String corpo) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written and the stream closed before getResponseCode(), which is what
			// sends the request and waits for the status.
			OutputStream saida = conexao.getOutputStream();
			saida.write(corpo.getBytes("UTF-8"));
			saida.close();
			// Any status but 200, redirects and 204 included, throws with the code in the message,
			// for example "HTTP 500".
			if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conexao.getResponseCode());
			}
			InputStream entrada = conexao.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int lidos;
			// Copies in 1 KB chunks until read returns -1; decoding once at the end keeps a
			// multibyte character that was split between two chunks intact.
			while ((lidos = entrada.read(buffer)) != -1) {
				resposta.write(buffer, 0, lidos);
			}
			entrada.close();
			return resposta.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is released either way.
			conexao.disconnect();
		}
	}
}
