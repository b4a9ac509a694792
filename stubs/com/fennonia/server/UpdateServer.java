// Stand-in for the MOML framework's resource update server, which the project cannot have. An
// application whose info names UPDATEINFO asks its BASE url for "server_res_ver_info.xml" (every
// resource's path, with its content hash as version and a cache key as date; ResourceFetcher,
// VersionInfoManager) and then for BASE + each path it downloads. This small server answers both
// from a folder on this machine: the list is made from the folder's files at each request, so a
// changed file there is a new version of the application's resources.
package com.fennonia.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	/** The version info's name, as UpdatePaths names it. */
	public static final String VERSION_INFO = "server_res_ver_info.xml";

	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File folder;
	private HttpServer server;

	public UpdateServer(File folder) {
		this.folder = folder;
	}

	/** Listens on this machine's loopback address (port 0: any free port); answers the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		requests.add(path);
		File file = new File(folder, path);
		byte[] body = null;
		if (path.equals(VERSION_INFO)) {
			body = versionInfo().getBytes("UTF-8");
		} else if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The folder's files, each with its SHA-1 as version and its modification time as date. */
	private String versionInfo() throws IOException {
		List<String> paths = new ArrayList<String>();
		list(folder, "", paths);
		Collections.sort(paths);
		StringBuilder files = new StringBuilder();
		StringBuilder all = new StringBuilder();
		long newest = 0;
		for (String path : paths) {
			File file = new File(folder, path);
			String hash = sha1(Files.readAllBytes(file.toPath()));
			newest = Math.max(newest, file.lastModified());
			all.append(path).append(' ').append(hash).append('\n');
			files.append("<file path=\"").append(xml(path)).append("\" version=\"").append(hash)
					.append("\" date=\"").append(file.lastModified()).append("\"/>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><application_info version=\"" + sha1(all.toString().getBytes("UTF-8"))
				+ "\" date=\"" + newest + "\" needs_update=\"false\">" + files + "</application_info>";
	}

	private static void list(File dir, String prefix, List<String> paths) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				list(child, prefix + child.getName() + "/", paths);
			} else {
				paths.add(prefix + child.getName());
			}
		}
	}

	private static String sha1(byte[] data) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/**
	 * Runs the server until the process ends: java com.fennonia.server.UpdateServer folder [port].
	 * An application names it with BASE and UPDATEINFO url="http://127.0.0.1:port/".
	 */
	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(new File(args[0]));
		int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("update server for " + args[0] + " on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/");
		Thread.currentThread().join();
	}
}
