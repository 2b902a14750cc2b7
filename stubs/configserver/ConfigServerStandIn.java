package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plain stand-in for the config server (apiv2.php), serving a folder:
 *   games/<package>/<id>.m3.cfg, <id>.x9.cfg, <id>.de.cfg and ewm.png: the game list (get_all_games)
 *   gpad/vid_<vid>_pid_<pid>.cfg: gamepad configs, listed with the games
 *   repic/<name>.png: the recommended games (get_re_games)
 * and the files themselves under /files/. Config files are kept readable in the folder and framed
 * as the app reads them (RC4, as one hex line) when served. A folder without games/ answers
 * get_all_games with err 1. The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=port).
 *
 * Run: java stubs/configserver/ConfigServerStandIn.java folder [port]
 */
public class ConfigServerStandIn
{
	static final String KEY = "motionelf";
	
	private final File folder;
	private final HttpServer server;
	
	public ConfigServerStandIn(File folder, int port) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}
	
	public int port()
	{
		return server.getAddress().getPort();
	}
	
	public void stop()
	{
		server.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
		System.out.println("config server: " + exchange.getRequestURI());
		if (path.endsWith("/apiv2.php") && query != null && query.contains("action=get_all_games"))
			answer(exchange, 200, allGames(base).getBytes(StandardCharsets.UTF_8));
		else if (path.endsWith("/apiv2.php") && query != null && query.contains("action=get_re_games"))
			answer(exchange, 200, reGames(base).getBytes(StandardCharsets.UTF_8));
		else if (path.startsWith("/files/") && !path.contains("..") && new File(folder, path.substring(7)).isFile())
		{
			byte[] data = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
			answer(exchange, 200, path.endsWith(".cfg") ? frame(data).getBytes(StandardCharsets.UTF_8) : data);
		}
		else
			answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
	}
	
	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
	
	private String allGames(String base)
	{
		File[] games = new File(folder, "games").listFiles(File::isDirectory);
		if (games == null)
			return "{\"err\":1,\"action\":\"get_all_games\"}";
		List<String> entries = new ArrayList<String>();
		for (File game : sorted(games))
		{
			String id = "";
			for (File f : sorted(game.listFiles()))
				if (f.getName().endsWith(".cfg"))
					id = f.getName().substring(0, f.getName().indexOf('.'));
			String dir = base + "games/" + game.getName() + "/";
			entries.add("{\"name\":\"" + game.getName() + "\",\"configId\":\"" + id
					+ "\",\"m3Url\":\"" + url(game, id + ".m3.cfg", dir) + "\",\"x9Url\":\"" + url(game, id + ".x9.cfg", dir)
					+ "\",\"deUrl\":\"" + url(game, id + ".de.cfg", dir) + "\",\"qrUrl\":\"" + url(game, "ewm.png", dir) + "\"}");
		}
		for (File pad : sorted(new File(folder, "gpad").listFiles()))
		{
			String name = pad.getName().replace(".cfg", "");
			entries.add("{\"name\":\"" + name + "\",\"deUrl\":\"" + base + "gpad/" + pad.getName() + "\"}");
		}
		return "{\"err\":0,\"action\":\"get_all_games\",\"result\":[" + String.join(",", entries) + "]}";
	}
	
	private String reGames(String base)
	{
		List<String> entries = new ArrayList<String>();
		for (File pic : sorted(new File(folder, "repic").listFiles()))
			entries.add("{\"name\":\"" + pic.getName().replace(".png", "") + "\",\"iconUrl\":\"" + base + "repic/" + pic.getName() + "\"}");
		return "{\"err\":0,\"action\":\"get_re_games\",\"result\":[" + String.join(",", entries) + "]}";
	}
	
	private static String url(File dir, String name, String base)
	{
		return new File(dir, name).isFile() ? base + name : "";
	}
	
	private static File[] sorted(File[] files)
	{
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}
	
	/**
	 * A config file as the app reads it: its bytes through RC4 with the app's key, as one hex line.
	 */
	public static String frame(byte[] data)
	{
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++)
		{
			j = (j + s[i] + (key[i % key.length] & 255)) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		StringBuilder hex = new StringBuilder();
		for (int n = 0, i = 0, j = 0; n < data.length; n++)
		{
			i = (i + 1) & 255;
			j = (j + s[i]) & 255;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			hex.append(String.format("%02x", (data[n] ^ s[(s[i] + s[j]) & 255]) & 255));
		}
		return hex.append('\n').toString();
	}
	
	public static void main(String[] args) throws IOException
	{
		ConfigServerStandIn server = new ConfigServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("config server stand-in on 127.0.0.1:" + server.port() + ", serving " + args[0]);
	}
}
