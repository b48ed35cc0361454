/*
 * Stand-in for the app's server (Comando.URL, https://servidor.example:1000/servico/pag2.php),
 * which can't be had here. It keeps the drivers, stands and justifications of dados.txt and the
 * queues in memory, and answers each command from that state, in the replies the app's
 * commands read. Its own entry "chamada" (codigoDoPonto) gives a customer's call to the first
 * waiting driver of that stand; its own entry "corrida" (usuario) makes the call given to that
 * driver a ride: buscarFila and verificaFila answer status "3" for him until he leaves the queue
 * or joins one again.
 *
 * Start: java stubs/Servidor.java [folder of dados.txt and servidor.p12] [port]
 * It listens on 127.0.0.1 (port 1000 by default) with the certificate for servidor.example in
 * servidor.p12 (password "servidor"); stubs/hosts points servidor.example at this machine.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {

	private static final char[] SENHA = "servidor".toCharArray();

	/** usuario: senha, nome, ponto, carro, placa */
	private final Map<String, String[]> usuarios = new HashMap<>();
	/** codigo: codigo;nome;latitude;longitude;raio */
	private final Map<String, String> pontos = new LinkedHashMap<>();
	/** codigo%texto */
	private final List<String> justificativas = new ArrayList<>();
	/** the drivers queued at each stand, in order */
	private final Map<String, List<String>> filas = new HashMap<>();
	/** the drivers who were given a call */
	private final Set<String> chamados = new HashSet<>();
	/** the called drivers whose call became a ride */
	private final Set<String> corridas = new HashSet<>();

	public static void main(String[] args) throws Exception {
		String pasta = args.length > 0 ? args[0] : "stubs";
		int porta = args.length > 1 ? Integer.parseInt(args[1]) : 1000;
		Servidor servidor = new Servidor();
		for (String linha : Files.readAllLines(Paths.get(pasta, "dados.txt"), StandardCharsets.UTF_8)) {
			String[] campos = linha.split(";", 2);
			if (campos[0].equals("usuario")) {
				String[] u = campos[1].split(";");
				servidor.usuarios.put(u[0], new String[] { u[1], u[2], u[3], u[4], u[5] });
			} else if (campos[0].equals("ponto")) {
				servidor.pontos.put(campos[1].split(";")[0], campos[1]);
			} else if (campos[0].equals("justificativa")) {
				servidor.justificativas.add(campos[1].replaceFirst(";", "%"));
			}
		}
		KeyStore chaves = KeyStore.getInstance("PKCS12");
		try (FileInputStream arquivo = new FileInputStream(Paths.get(pasta, "servidor.p12").toFile())) {
			chaves.load(arquivo, SENHA);
		}
		KeyManagerFactory gerente = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		gerente.init(chaves, SENHA);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(gerente.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/servico/pag2.php", troca -> {
			Map<String, String> campos = new HashMap<>();
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String par : corpo.split("&")) {
				String[] chaveValor = par.split("=", 2);
				if (chaveValor.length == 2) {
					campos.put(URLDecoder.decode(chaveValor[0], StandardCharsets.UTF_8),
							URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8));
				}
			}
			byte[] resposta = servidor.responde(campos).getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, resposta.length);
			try (OutputStream saida = troca.getResponseBody()) {
				saida.write(resposta);
			}
		});
		https.start();
		System.out.println("Servidor pronto na porta " + porta);
	}

	synchronized String responde(Map<String, String> campos) {
		String comando = String.valueOf(campos.get("comando"));
		if (comando.equals("chamada")) {
			for (String usuario : fila(campos.get("codigoDoPonto"))) {
				if (chamados.add(usuario)) {
					return "true:" + usuario;
				}
			}
			return "false";
		}
		String usuario = campos.get("usuario");
		if (comando.equals("corrida")) {
			return String.valueOf(chamados.contains(usuario) && corridas.add(usuario));
		}
		String[] dados = usuarios.get(usuario);
		if (dados == null || !dados[0].equals(campos.get("senha"))) {
			return "no";
		}
		String ponto = pontoDe(usuario);
		switch (comando) {
		case "autentica":
			return "yes:" + dados[1];
		case "dadosUsuario":
			return dados[1] + ":" + dados[2] + ":" + dados[3] + ":" + dados[4];
		case "solicitaPontos":
			return String.join(":", pontos.values());
		case "entrarNaFila":
			String novo = campos.get("codigoDoPonto");
			if (!pontos.containsKey(novo)) {
				return "false";
			}
			sai(usuario);
			fila(novo).add(usuario);
			return "true:" + campo(novo, 1) + ":" + fila(novo).size();
		case "buscarFila":
			if (ponto == null) {
				return "-:0:0:0";
			}
			return campo(ponto, 1) + ":" + posicao(usuario, ponto) + ":" + status(usuario) + ":" + ponto;
		case "listaFila":
			List<String> linhas = new ArrayList<>();
			for (String motorista : fila(campos.get("codigoDoPonto"))) {
				String[] m = usuarios.get(motorista);
				linhas.add((linhas.size() + 1) + ";" + motorista + ";" + m[3] + ";" + m[4] + ";" + m[1]);
			}
			return String.join(":", linhas);
		case "sairDaFila":
			return String.valueOf(sai(usuario));
		case "verificaFila":
			if (ponto == null) {
				return "false";
			}
			return "true:" + ponto + ":" + status(usuario) + ":" + posicao(usuario, ponto) + ":" + campo(ponto, 1)
					+ ":" + String.join(";", justificativas) + ":" + campo(ponto, 3) + ":" + campo(ponto, 2)
					+ ":" + campo(ponto, 4);
		default:
			return "false";
		}
	}

	private List<String> fila(String ponto) {
		return filas.computeIfAbsent(String.valueOf(ponto), p -> new ArrayList<>());
	}

	private String pontoDe(String usuario) {
		for (Map.Entry<String, List<String>> fila : filas.entrySet()) {
			if (fila.getValue().contains(usuario)) {
				return fila.getKey();
			}
		}
		return null;
	}

	private int posicao(String usuario, String ponto) {
		return fila(ponto).indexOf(usuario) + 1;
	}

	private String status(String usuario) {
		return corridas.contains(usuario) ? "3" : chamados.contains(usuario) ? "2" : "1";
	}

	private String campo(String ponto, int indice) {
		return pontos.get(ponto).split(";")[indice];
	}

	/** Takes the driver out of the queue and of a call or ride; true when there was one. */
	private boolean sai(String usuario) {
		chamados.remove(usuario);
		corridas.remove(usuario);
		String ponto = pontoDe(usuario);
		return ponto != null && fila(ponto).remove(usuario);
	}
}
