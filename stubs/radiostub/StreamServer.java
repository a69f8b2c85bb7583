// Stand-in for the internet radio stations and podcast hosts, which can't be had here: a small
// HTTP server on this machine (JVM only). /radio/<n> sends endless silence with ICY metadata whose
// title changes every 5 s, /podcast/<name> a file of PODCAST_BYTES, /art/<name> a PNG. Start from the project root:
// java -cp target/classes radiostub.StreamServer [port]
package radiostub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class StreamServer extends Thread {
    public static final int META_INTERVAL = 4096;
    public static final int PODCAST_BYTES = 65536;
    private final ServerSocket serverSocket;

    public StreamServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public static void main(String[] args) throws IOException {
        new StreamServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).run();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; OutputStream out = socket.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String path = reader.readLine().split(" ")[1];
            boolean icy = false;
            for (String line; !(line = reader.readLine()).isEmpty(); )
                icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
            if (path.startsWith("/radio/")) {
                out.write(("HTTP/1.0 200 OK\r\n" + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes());
                // Paced only by a 100 ms sleep per block, so at most about 40 KB a second goes
                // out, whatever bitrate a real station uses.
                for (long start = System.currentTimeMillis(); ; Thread.sleep(100)) {
                    out.write(new byte[META_INTERVAL]);
                    if (!icy) continue;
                    long song = (System.currentTimeMillis() - start) / 5000 + 1;
                    byte[] metadata = ("StreamTitle='Artist " + path.substring(7) + " - Song " + song + "';StreamUrl='http://localhost:"
                            + socket.getLocalPort() + "/art/song" + song + ".png';").getBytes();
                    out.write((metadata.length + 15) / 16);
                    out.write(Arrays.copyOf(metadata, (metadata.length + 15) / 16 * 16));
                }
            }
            // Every other path, not only /art/, gets the same PNG, and a podcast is all zero bytes
            // rather than encoded audio.
            byte[] body = path.startsWith("/podcast/") ? new byte[PODCAST_BYTES] : Files.readAllBytes(Path.of("src/main/res/drawable-xhdpi/ic_light_play_default.png"));
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
            out.write(body);
        } catch (IOException | InterruptedException | RuntimeException ignored) {
            // the client went away
        }
    }
}
