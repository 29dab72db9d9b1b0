/*
 * Runs one reader thread per server-side connection and passes each line, with this connection's
 * id, to BServer.parseMessage. When the stream ends or throws, the finally block removes the id
 * from the server and closes the socket.
 */
package evvira.network;

import evvira.controll.BServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * サーバ側の各クライアントとの接続。受信した行をサーバに渡す。
 */
public class BServerSocket implements Runnable {
	private int id;
	/**
	 * Stays null until setName is called.
	 */
	private String name;
	private Socket socket;
	private BServer server;
	private BufferedReader in;
	private Writer out;

	public BServerSocket(int id, Socket socket, BServer server) throws IOException {
		this.id = id;
		this.socket = socket;
		this.server = server;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				server.parseMessage(id, line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 切断時はサーバから外して閉じる
			server.removeSocket(id);
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized, so lines written from different threads reach this client whole and not
	 * interleaved.
	 */
	public synchronized void send(String buff) throws IOException {
		out.write(buff + "\n");
		out.flush();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
