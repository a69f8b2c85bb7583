/*
 * A thread that opens its own HTTP connection to a stream with metadata requested and reads the
 * audio in chunks of icy-metaint bytes. After each chunk it parses the metadata block into a
 * TrackInfo and passes it to the callback, which runs on this thread. close may be called from any
 * thread: it sets the volatile closed flag and disconnects, which ends a blocked read. Another
 * thread swaps recordOutput, and the loop reads it once per chunk.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads a stream's ICY metadata (StreamTitle='Artist - Title';StreamUrl='...';); its audio goes to recordOutput while set. */
public class StreamMetadata extends Thread {
    public static class TrackInfo {
        /**
         * title is the text after " - ", tags the text before it, and artwork the StreamUrl value.
         */
        public final String title, tags, artwork;

        public TrackInfo(String title, String tags, String artwork) {
            this.title = title;
            this.tags = tags;
            this.artwork = artwork;
        }
    }

    public interface Callback {
        void onTrackInfo(StreamMetadata source, TrackInfo info);
    }

    private final String url;
    private final Callback callback;
    private volatile boolean closed;
    private volatile HttpURLConnection connection;
    public volatile OutputStream recordOutput;

    public StreamMetadata(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            // Without the header the interval is 0, and the stream is read as pure audio with no
            // metadata blocks.
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            byte[] buffer = new byte[4096];
            while (!closed) {
                // With Integer.MAX_VALUE the inner loop ends only at end of stream or on close.
                int remaining = metaInterval > 0 ? metaInterval : Integer.MAX_VALUE;
                while (remaining > 0) {
                    // Reads never cross into the metadata block that follows the chunk.
                    int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (count < 0 || closed) return;
                    // Read once into a local, so a concurrent stopRecording cannot null it between
                    // the check and the write.
                    OutputStream output = recordOutput;
                    if (output != null) {
                        // A write to a file that stopRecording closed meanwhile throws and is
                        // ignored.
                        try {
                            output.write(buffer, 0, count);
                        } catch (IOException stoppedMeanwhile) {
                        }
                    }
                    remaining -= count;
                }
                // The length byte counts 16-byte units, so 2 means 32 bytes; a 0 gives an empty
                // block, which parses to no callback.
                byte[] block = new byte[in.readUnsignedByte() * 16];
                in.readFully(block);
                TrackInfo info = parse(new String(block, StandardCharsets.UTF_8));
                if (info != null) callback.onTrackInfo(this, info);
            }
        } catch (IOException exception) {
            // Errors after close come from the disconnect and are not printed.
            if (!closed) exception.printStackTrace();
        } finally {
            // Also runs on end of stream, so closed is set and the connection dropped on every
            // exit.
            close();
        }
    }

    public void close() {
        closed = true;
        // connection is still null if close runs before run opens it; run then stops at its first
        // closed check and disconnects in finally.
        if (connection != null) connection.disconnect();
    }

    private static TrackInfo parse(String metadata) {
        String title = field(metadata, "StreamTitle");
        if (TextUtils.isEmpty(title)) return null;
        String artwork = field(metadata, "StreamUrl");
        if (TextUtils.isEmpty(artwork)) artwork = null;
        // Example: "Artist - Song" gives title "Song" and tags "Artist"; without " - " the whole
        // text is the title.
        int dash = title.indexOf(" - ");
        if (dash < 0) return new TrackInfo(title, null, artwork);
        return new TrackInfo(title.substring(dash + 3), title.substring(0, dash), artwork);
    }

    private static String field(String metadata, String key) {
        // Example: key StreamTitle on "StreamTitle='A';" skips 13 characters to the value and ends
        // at "';", giving "A"; with no closing quote the rest of the text is taken.
        int start = metadata.indexOf(key + "='");
        if (start < 0) return null;
        start += key.length() + 2;
        int end = metadata.indexOf("';", start);
        return metadata.substring(start, end < 0 ? metadata.length() : end);
    }
}
