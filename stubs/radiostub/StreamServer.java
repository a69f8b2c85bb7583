// Stand-in for the internet radio stations and podcast hosts, which can't be had here: a small
// HTTP server on this machine (JVM only). /radio/<n> sends endless bytes with ICY metadata whose
// title changes every SONG_MILLIS, /podcast/<name> a file of PODCAST_BYTES, /art/<name> a PNG.
// Start: java -cp target/classes radiostub.StreamServer [port]
package radiostub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class StreamServer implements Runnable {
    public static final int META_INTERVAL = 4096;
    public static final int PODCAST_BYTES = 64 * 1024;
    public static final long SONG_MILLIS = 5000;
    private final ServerSocket serverSocket;

    public StreamServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        new StreamServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).run();
    }

    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String path = reader.readLine().split(" ")[1];
            boolean icy = false;
            String host = "localhost:" + client.getLocalPort();
            for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
                String lower = line.toLowerCase();
                if (lower.startsWith("icy-metadata:")) icy = lower.endsWith("1");
                if (lower.startsWith("host:")) host = line.substring(5).trim();
            }
            OutputStream out = client.getOutputStream();
            if (path.startsWith("/radio/")) stream(out, path.substring(7), icy, host);
            else if (path.startsWith("/podcast/")) send(out, "audio/mpeg", audio(PODCAST_BYTES));
            else if (path.startsWith("/art/")) send(out, "image/png", image(path.hashCode()));
            else out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        }
    }

    private static void stream(OutputStream out, String station, boolean icy, String host) throws IOException, InterruptedException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        long start = System.currentTimeMillis();
        byte[] audio = audio(META_INTERVAL);
        while (true) {
            out.write(audio);
            if (icy) {
                long song = (System.currentTimeMillis() - start) / SONG_MILLIS + 1;
                byte[] metadata = ("StreamTitle='Artist " + station + " - Song " + song + "';StreamUrl='http://"
                        + host + "/art/song" + song + ".png';").getBytes(StandardCharsets.UTF_8);
                int blocks = (metadata.length + 15) / 16;
                out.write(blocks);
                out.write(Arrays.copyOf(metadata, blocks * 16));
            }
            out.flush();
            Thread.sleep(100);
        }
    }

    private static void send(OutputStream out, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    private static byte[] audio(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
        return bytes;
    }

    private static byte[] image(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(seed).getRGB();
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
