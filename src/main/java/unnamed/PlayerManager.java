/*
 * A process-wide singleton that owns the MediaPlayer, the current catalog model and an optional
 * ICY metadata reader, and reports every change to one listener as an integer event. MusicService
 * feeds it action strings through handleAction. play always releases the previous player, reader
 * and recording first, so at most one of each exists. Metadata results from the reader thread are
 * posted to the main looper before they touch state.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.talrevio.sleepmusic.DownloadManager;
import com.talrevio.sleepmusic.model.RadioModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PlayerManager {
    public interface Listener {
        void onPlayerEvent(int event, long value);
    }

    /**
     * Event codes for Listener.onPlayerEvent; only EVENT_PROGRESS carries a value, the position in
     * milliseconds.
     */
    public static final int EVENT_STATE = 0, EVENT_INFO = 1, EVENT_RECORDING = 2, EVENT_PROGRESS = 3, EVENT_ENDED = 4;
    /**
     * One fast-forward or rewind step: value is multiplied by 10 seconds.
     */
    private static final int FAST_STEP_MILLIS = 10000;

    private static PlayerManager instance;
    /**
     * Main-looper handler for progress ticks and for moving metadata callbacks off the reader
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RadioModel currentModel;
    private MediaPlayer player;
    private StreamMetadata streamReader;
    private OutputStream recordOutput;
    /**
     * loading means prepare is pending; playing means started and not paused; active means a play
     * attempt is under way and has not ended.
     */
    private boolean loading, playing, active;
    private StreamMetadata.TrackInfo trackInfo;
    private Listener listener;

    /**
     * Reports the position once a second while playing and keeps polling while paused. The chain
     * ends when release removes it or when it finds no player.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            if (playing) notifyEvent(EVENT_PROGRESS, player.getCurrentPosition());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Creates the instance lazily; synchronized so that concurrent first calls cannot create two.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) instance = new PlayerManager();
        return instance;
    }

    public RadioModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(RadioModel model) {
        currentModel = model;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecording() {
        return recordOutput != null;
    }

    public StreamMetadata.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public int getAudioSessionId() {
        // Gives 0 while no player exists.
        return player != null ? player.getAudioSessionId() : 0;
    }

    public void handleAction(Context context, String action, int value) {
        switch (action) {
            case ".action.ACTION_PLAY" -> play(context);
            case ".action.ACTION_TOGGLE_PLAYBACK" -> {
                // A toggle with no player starts playback, and during preparation it does nothing,
                // so an unprepared MediaPlayer is never paused or started.
                if (player == null) {
                    play(context);
                } else if (!loading) {
                    if (playing) player.pause();
                    else player.start();
                    playing = !playing;
                    notifyEvent(EVENT_STATE, 0);
                }
            }
            case ".action.ACTION_NEXT" -> move(context, 1);
            case ".action.ACTION_PREVIOUS" -> move(context, -1);
            case ".action.ACTION_RECORD_START" -> startRecording(context);
            case ".action.ACTION_RECORD_STOP" -> stopRecording();
            case ".action.UPDATE_POS" -> seekTo(value);
            // value is a signed step count. Example: position 65000 and value -1 seek to 55000;
            // with no player, seekTo ignores the request anyway.
            case ".action.ACTION_UPDATE_FAST" -> seekTo(player == null ? 0 : player.getCurrentPosition() + value * FAST_STEP_MILLIS);
        }
    }

    private void seekTo(int position) {
        // Seeks are dropped while preparing or when there is no player.
        if (player != null && !loading) player.seekTo(position);
    }

    private void move(Context context, int step) {
        ArrayList<RadioModel> models = new RadioRepository(context).getRadioModels();
        if (models == null || models.isEmpty()) return;
        int index = 0;
        // The last match wins; if the current id is not in the list, index stays 0.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getId() == currentModel.getId()) index = i;
        }
        // Wraps in both directions: with 5 models, index 0 and step -1 give (0-1+5)%5 = 4, and
        // index 4 and step 1 give 0.
        currentModel = models.get((index + step + models.size()) % models.size());
        // Old track info is cleared and EVENT_INFO sent before playing, so the screen shows the
        // new model at once.
        trackInfo = null;
        notifyEvent(EVENT_INFO, 0);
        play(context);
    }

    private void play(Context context) {
        // Release comes before the null check, so play with no model still stops whatever was
        // playing.
        release();
        if (currentModel == null) return;
        String source = currentModel.getUrl();
        File downloaded = DownloadManager.getFile(context, currentModel);
        // A finished download for this model replaces the remote url, which also skips the
        // metadata reader below.
        if (downloaded.exists()) source = downloaded.getPath();
        active = true;
        loading = true;
        // Listeners see loading as true before prepareAsync starts.
        notifyEvent(EVENT_STATE, 0);
        player = new MediaPlayer();
        player.setOnPreparedListener(mediaPlayer -> {
            loading = false;
            playing = true;
            mediaPlayer.start();
            notifyEvent(EVENT_STATE, 0);
            // Progress ticks start only once preparation succeeds.
            handler.post(progressTick);
        });
        player.setOnCompletionListener(mediaPlayer -> onEnded());
        player.setOnErrorListener((mediaPlayer, what, extra) -> {
            onEnded();
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException exception) {
            // A data source that cannot be set is reported like an ended stream.
            onEnded();
            return;
        }
        // Only http sources get a metadata reader, so recording is possible only for streams.
        if (!source.startsWith("http")) return;
        streamReader = new StreamMetadata(source, (reader, info) -> handler.post(() -> {
            // Drops results from a reader that was closed and replaced while this post was queued.
            if (reader != streamReader) return;
            trackInfo = info;
            notifyEvent(EVENT_INFO, 0);
        }));
        streamReader.start();
    }

    private void onEnded() {
        release();
        active = false;
        // EVENT_STATE goes out before EVENT_ENDED, so the listener updates its buttons before
        // showing the status.
        notifyEvent(EVENT_STATE, 0);
        notifyEvent(EVENT_ENDED, 0);
    }

    private void release() {
        handler.removeCallbacks(progressTick);
        // stopRecording must run before streamReader is nulled, so it can detach the output from
        // the reader before closing the file.
        stopRecording();
        if (streamReader != null) streamReader.close();
        streamReader = null;
        trackInfo = null;
        if (player != null) player.release();
        player = null;
        loading = false;
        playing = false;
    }

    private void startRecording(Context context) {
        // Needs a running stream reader and no recording already open.
        if (streamReader == null || recordOutput != null) return;
        try {
            recordOutput = new FileOutputStream(new File(context.getFilesDir(), "record_" + System.currentTimeMillis() + ".mp3"));
            // The reader thread picks this up at its next chunk and writes only audio bytes;
            // metadata blocks are not written.
            streamReader.recordOutput = recordOutput;
        } catch (IOException exception) {
            exception.printStackTrace();
            return;
        }
        notifyEvent(EVENT_RECORDING, 0);
    }

    private void stopRecording() {
        if (recordOutput == null) return;
        // Detached before closing, so the reader thread stops picking it up; a write racing the
        // close fails and is ignored there.
        if (streamReader != null) streamReader.recordOutput = null;
        try {
            recordOutput.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        recordOutput = null;
        // Also sent when release stops a recording, so the listener always sees recording end.
        notifyEvent(EVENT_RECORDING, 0);
    }

    private void notifyEvent(int event, long value) {
        if (listener != null) listener.onPlayerEvent(event, value);
    }
}
