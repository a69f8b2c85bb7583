/*
 * Hosts the player screen and turns its user actions into MusicService intents, while
 * PlayerManager events come back through onPlayerEvent into the FragmentDragDrop. onCreate picks
 * the first catalog entry when no model is current, then registers itself as the singleton's
 * listener. onDestroy clears that listener and any pending sleep ticks, so neither outlives the
 * activity. The activity also runs the favorite, download, equalizer and sleep-timer dialogs, and
 * it gates playback on network availability through needsNetwork.
 */
package com.talrevio.sleepmusic;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talrevio.sleepmusic.fragment.FragmentDragDrop;
import com.talrevio.sleepmusic.model.RadioModel;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.PermissionConstants;
import unnamed.PermissionUtils;
import unnamed.PlayerManager;
import unnamed.RadioRepository;
import unnamed.StreamMetadata;

public class MainActivity extends AppCompatActivity implements PlayerManager.Listener {
    /**
     * Sleep-dialog choices in minutes; the chosen dialog index maps straight back into this array.
     */
    private static final int[] SLEEP_MINUTES = {5, 15, 30, 60};
    public DownloadManager downloadManager;
    /**
     * False only when the current model plays from a device path; recomputed in onCreate and on
     * every EVENT_INFO.
     */
    public boolean needsNetwork = true;
    private RadioRepository radioRepository;
    private FragmentDragDrop fragment;
    private Equalizer equalizer;
    private final Handler sleepHandler = new Handler();
    /**
     * Milliseconds left on the sleep timer, counted down by sleepTick.
     */
    private long sleepLeftMillis;

    /**
     * Shows the remaining time, then steps down one second and reschedules itself. At 0 it toggles
     * playback only if playing, so a paused player is not started again. Example: 5 minutes gives
     * 300000 ms, shown over 301 ticks from 300000 down to 0.
     */
    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            fragment.setDurationLabel(sleepLeftMillis);
            if (sleepLeftMillis > 0) {
                sleepLeftMillis -= 1000;
                sleepHandler.postDelayed(this, 1000);
            } else if (PlayerManager.getInstance().isPlaying()) {
                sendAction(".action.ACTION_TOGGLE_PLAYBACK");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = new DownloadManager(this);
        radioRepository = new RadioRepository(this);
        PlayerManager playerManager = PlayerManager.getInstance();
        // A default is chosen only when the singleton has none, so a model from an earlier
        // activity instance is kept.
        if (playerManager.getCurrentModel() == null) {
            ArrayList<RadioModel> models = radioRepository.getRadioModels();
            if (models != null && !models.isEmpty()) playerManager.setCurrentModel(models.get(0));
        }
        // Runs before setContentView inflates the player fragment, so needsNetwork already matches
        // the current model by then.
        updateNeedsNetwork();
        setContentView(R.layout.activity_main);
        fragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        // Registered last, after fragment is assigned, because onPlayerEvent dereferences
        // fragment.
        playerManager.setListener(this);
    }

    @Override
    protected void onDestroy() {
        // PlayerManager is a singleton and would keep calling this destroyed activity; the handler
        // purge stops sleepTick from firing afterwards.
        PlayerManager.getInstance().setListener(null);
        sleepHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // One step up or down goes to the fragment's own volume control, and returning true
            // keeps the default key handling from also running.
            fragment.adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPlayerEvent(int event, long value) {
        PlayerManager playerManager = PlayerManager.getInstance();
        switch (event) {
            case PlayerManager.EVENT_STATE -> {
                fragment.updateLoadingState(playerManager.isLoading());
                // While loading, the play state is left as it was and only the loading indicator
                // changes.
                if (!playerManager.isLoading()) fragment.setPlayingState(playerManager.isPlaying());
            }
            case PlayerManager.EVENT_INFO -> {
                // EVENT_INFO follows a model change, so the offline flag is recomputed before the
                // labels refresh.
                updateNeedsNetwork();
                fragment.updateRadioInfo();
                StreamMetadata.TrackInfo info = playerManager.getTrackInfo();
                if (info != null) fragment.updateArtwork(info.artwork);
            }
            case PlayerManager.EVENT_RECORDING -> fragment.setRecordingState(playerManager.isRecording());
            case PlayerManager.EVENT_PROGRESS -> fragment.updatePlaybackProgress(value);
            case PlayerManager.EVENT_ENDED -> fragment.showConnectionStatus();
        }
    }

    private void updateNeedsNetwork() {
        RadioModel model = PlayerManager.getInstance().getCurrentModel();
        needsNetwork = model == null || !model.isOfflineModel();
    }

    /** changesModel: another radio, which needs the network whatever plays now. */
    public boolean isPlaybackBlocked(boolean changesModel) {
        // Blocks only when a network is needed and none is connected; an offline model keeps
        // playing without a connection. Returns true after showing the message, so callers just
        // stop.
        if ((changesModel || needsNetwork) && !AppUtils.isNetworkAvailable(this)) {
            showMessage(R.string.info_connect_to_play);
            return true;
        }
        return false;
    }

    public void sendAction(String action) {
        // The action gets the package name as prefix, and MusicService strips exactly that prefix
        // before dispatching. So action is the rest, e.g. ".action.ACTION_PLAY".
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action));
    }

    public void sendActionWithValue(String action, int value) {
        // MusicService reads the extra with 0 as default.
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action)
                .putExtra(MusicService.EXTRA_VALUE, value));
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void requestPermission(int requestCode) {
        // From Android 13 on only media-audio reading is requested; before that, both legacy
        // storage permissions.
        ActivityCompat.requestPermissions(this, PermissionUtils.isScopedStorage() ?
                PermissionConstants.SCOPED_PERMISSIONS : PermissionConstants.LEGACY_PERMISSIONS, requestCode);
    }

    public void closePlayer() {
        finish();
    }

    public void updateLikeState(RadioModel model, int type, boolean liked) {
        // The type argument is not used. The flag is persisted by id, then the fragment is told.
        if (model == null) return;
        radioRepository.setFavorite(model.getId(), liked);
        fragment.onFavoriteChanged(model.getId(), liked);
    }

    public void downloadModel(RadioModel model) {
        // DownloadManager runs this on the main thread, so updating the fragment and showing a
        // toast are allowed here.
        downloadManager.download(model, () -> {
            fragment.updateDownloadState();
            showMessage(R.string.info_download_done);
        });
    }

    public void showPopupMenu(View anchor, RadioModel model) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // Item id 0 toggles the favorite and id 1 downloads; the download entry appears only for
        // downloadable models not yet saved.
        popupMenu.getMenu().add(0, 0, 0, model.isFavorite() ? R.string.title_unlike : R.string.title_like);
        if (model.canDownload() && !downloadManager.isDownloaded(model))
            popupMenu.getMenu().add(0, 1, 1, R.string.title_download);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) downloadModel(model);
            else updateLikeState(model, 0, !model.isFavorite());
            return true;
        });
        popupMenu.show();
    }

    public void showEqualizer() {
        // Each call attaches a new Equalizer to the player's current audio session, so the
        // previous one is released first.
        if (equalizer != null) equalizer.release();
        equalizer = new Equalizer(0, PlayerManager.getInstance().getAudioSessionId());
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // Final copy of band for the listener to capture.
            short bandIndex = band;
            SeekBar seekBar = new SeekBar(this);
            // A SeekBar runs from 0, so band levels are shifted by the range minimum. Example:
            // range [-1500, 1500] gives max 3000, and level 0 shows as progress 1500.
            seekBar.setMax(range[1] - range[0]);
            seekBar.setProgress(equalizer.getBandLevel(band) - range[0]);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(bandIndex, (short) (range[0] + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            layout.addView(seekBar);
        }
        new AlertDialog.Builder(this).setView(layout).show();
    }

    public void showSleepTimer() {
        String[] items = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < items.length; i++) items[i] = getString(R.string.format_minutes, SLEEP_MINUTES[i]);
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // Choosing again cancels the running countdown first, so only one tick chain ever
            // exists.
            sleepHandler.removeCallbacks(sleepTick);
            // The long multiply avoids int overflow; 60 minutes gives 3600000 ms.
            sleepLeftMillis = SLEEP_MINUTES[which] * 60000L;
            // The first tick runs at once, so the label updates immediately.
            sleepTick.run();
        }).show();
    }
}
