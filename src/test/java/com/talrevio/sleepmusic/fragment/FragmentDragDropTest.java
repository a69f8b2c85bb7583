/*
 * Drives MainActivity's now-playing panel under Robolectric as a user would: it clicks views, then
 * checks texts, drawables, stream volume, files and PlayerManager's state. Every test first runs
 * start(), which makes sure the local StreamServer listens on port 8765, clears the PlayerManager
 * singleton and builds a new activity; a test that calls start() again gets a fresh activity in
 * the same application. Robolectric only records the services the activity starts, so click and
 * idle pass each recorded intent to one MusicService controller through runServices. waitFor lets
 * real threads such as the server and the player make progress while it advances the main looper's
 * clock, and it gives up without failing, so the asserts that follow it are the real checks.
 */
package com.talrevio.sleepmusic.fragment;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talrevio.sleepmusic.MainActivity;
import com.talrevio.sleepmusic.MusicService;
import com.talrevio.sleepmusic.R;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import radiostub.StreamServer;
import unnamed.PermissionConstants;
import unnamed.PlayerManager;

/** The now-playing panel, used from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDragDropTest {
    /**
     * Created from the first started intent and then reused, so every later intent, even after a
     * repeated start(), reaches the same MusicService.
     */
    private ServiceController<MusicService> service;
    /**
     * Replaced on each start(); view() always reads from the current activity.
     */
    private MainActivity activity;
    private AudioManager audio;

    /** The host's part: the stand-in server, a MediaInfo per data source (podcast 6 min, streams 1 min). */
    @Before
    public void start() throws Exception {
        // The server is a daemon thread that outlives a single test, so from the second test on
        // the port is already bound and the BindException means it is running.
        try {
            new StreamServer(8765).start();
        } catch (BindException alreadyStarted) {
        }
        // Clears the singleton by reflection so that each start(), including a repeated one inside
        // a test, gives the new activity a new player rather than one tied to an earlier activity.
        Field instance = PlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The provider below compares sources with equals, so this URL must match the one the
        // player is given exactly.
        DataSource podcast = DataSource.toDataSource(
                RuntimeEnvironment.getApplication().getString(R.string.stream_server_url) + "/podcast/4.mp3");
        // The podcast lasts 360000 ms, shown as 06:00; every other source lasts 60000 ms, so a
        // radio ends within idle(61000); 200 ms is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(source.equals(podcast) ? 360000 : 60000, 200));
        // setup() runs the activity through create, start, resume and visible, so the panel is
        // drawn before any test touches it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        audio = activity.getSystemService(AudioManager.class);
    }

    @Test
    public void opensOnTheFirstRadioWithItsPagesVolumeAndTheme() throws Exception {
        // Set before the new activity is built, so its volume bar must pick up 7 when it is
        // created.
        audio.setStreamVolume(STREAM_MUSIC, 7, 0);
        start();
        assertEquals("radio 'Rain Radio', title 'Rain Radio', singer 'Rain, Ambient', pages 4", panel());
        SeekBar volume = (SeekBar) view(R.id.sb_volume);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC) + " 7", volume.getMax() + " " + volume.getProgress());
        assertEquals(color(R.color.light_color_background), ((ColorDrawable) view(R.id.bg_root).getBackground()).getColor());
        // The qualifier changes the configuration; only the activity built by the following
        // start() draws with it.
        RuntimeEnvironment.setQualifiers("night");
        start();
        assertEquals(color(R.color.dark_color_background), ((ColorDrawable) view(R.id.bg_root).getBackground()).getColor());
    }

    @Test
    public void nextPreviousAndSwipeMoveToTheNeighbouringRadio() {
        click(R.id.btn_next);
        assertEquals("Ocean Waves FM", text(R.id.tv_radio_name));
        // Two steps back from Ocean Waves FM land one entry before the opening radio, the one
        // whose title line reads Sleep Stories 1.
        click(R.id.btn_prev);
        click(R.id.btn_prev);
        assertEquals("Sleep Stories 1", text(R.id.tv_drag_song));
        ((ViewPager) view(R.id.vp_artwork)).setCurrentItem(2);
        // Delivers any service intent that the page change started.
        runServices();
        assertEquals("Night Piano", text(R.id.tv_radio_name));
        // With no active network, next must leave the radio unchanged and show a toast instead.
        disconnect();
        click(R.id.btn_next);
        assertEquals("Night Piano", text(R.id.tv_radio_name));
        assertEquals(string(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playShowsLoadingThenPauseAndASecondPressPauses() throws Exception {
        click(R.id.fb_play);
        // Checked before any looper time passes, so the 200 ms preparation delay is still pending.
        assertEquals(View.VISIBLE, view(R.id.loading_indicator).getVisibility());
        waitFor(() -> player().isPlaying());
        assertEquals(R.drawable.ic_pause_white_36dp, image(R.id.fb_play));
        click(R.id.fb_play);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, image(R.id.fb_play));
        assertFalse(player().isPlaying());
    }

    @Test
    public void recordAsksForPermissionsThenWritesTheStreamAndShowsItsTime() throws Exception {
        play();
        // The first press only asks for permissions; once they are granted, the second press
        // starts recording.
        click(R.id.btn_record);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(PermissionConstants.SCOPED_PERMISSIONS);
        click(R.id.btn_record);
        assertEquals("Recording 00:01", text(R.id.tv_record_time));
        idle(1000);
        assertEquals("Recording 00:02", text(R.id.tv_record_time));
        // The array is taken once, here, so a record_ file must already exist or records[0]
        // throws; the lambda then rereads that file's growing length.
        File[] records = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("record_"));
        // More than 3 × 4096 = 12288 bytes means the recording has taken in over three of the
        // server's blocks.
        waitFor(() -> records[0].length() > 3 * StreamServer.META_INTERVAL);
        assertTrue(records[0].length() > 3 * StreamServer.META_INTERVAL);
        click(R.id.btn_record);
        assertEquals(View.INVISIBLE, view(R.id.tv_record_time).getVisibility());
    }

    /** Also the README's start example: it prints what the panel shows before and after play. */
    @Test
    public void streamTitleAndArtworkReplaceTheRadiosNameAndTags() throws Exception {
        // The server titles each stream 'Artist <n> - Song <k>', with k rising every 5 s, so the
        // check below expects song 1 and must land within the first 5 s.
        System.out.println("started: " + panel());
        play();
        waitFor(() -> text(R.id.tv_drag_song).startsWith("Song"));
        System.out.println("playing: " + panel());
        assertEquals("radio 'Rain Radio', title 'Song 1', singer 'Artist 1', pages 4", panel());
        // Taken from the StreamUrl in the same metadata block, which names song 1's art on this
        // port.
        assertEquals("http://localhost:8765/art/song1.png",
                ((FragmentDragDrop) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_player)).artworkUrls.get(0));
    }

    @Test
    public void podcastShowsProgressSeeksAndSkips() throws Exception {
        click(R.id.btn_prev);
        waitFor(() -> player().isPlaying());
        // After 2500 ms of playback the clock shows whole seconds, 00:02, against the 06:00
        // length.
        idle(2500);
        assertEquals("00:02 06:00", text(R.id.tv_current_time) + " " + text(R.id.tv_total_time));
        IndicatorSeekBar bar = (IndicatorSeekBar) view(R.id.sb_progress);
        bar.setProgress(50);
        // Called by hand because setProgress produces no touch; the stub forwards it to the
        // panel's listener, which must seek to half of 06:00, i.e. 03:0x.
        bar.onStopTrackingTouch(bar);
        idle(1000);
        assertTrue(text(R.id.tv_current_time).startsWith("03:0"));
        // Forward must move the clock from 03:0x into 03:1x, and replay must bring it back into
        // 03:0x.
        click(R.id.btn_forward);
        idle(1000);
        assertTrue(text(R.id.tv_current_time).startsWith("03:1"));
        click(R.id.btn_replay);
        idle(1000);
        assertTrue(text(R.id.tv_current_time).startsWith("03:0"));
        disconnect();
        // performClick rather than click, because click() would drain the started-service queue
        // that the assertNull below inspects.
        view(R.id.btn_forward).performClick();
        assertEquals(string(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void anEndedStreamSaysWhetherTheConnectionWasLost() throws Exception {
        play();
        // 61000 ms outlasts the 60000 ms every stream is given, so the stream completes.
        idle(61000);
        assertEquals(string(R.string.info_radio_ended_title), text(R.id.tv_drag_song));
        assertEquals(string(R.string.info_radio_ended_sub), text(R.id.tv_drag_singer));
        play();
        // The same ending with no network must report a lost connection on the singer line
        // instead.
        disconnect();
        idle(61000);
        assertEquals(string(R.string.info_connection_lost), text(R.id.tv_drag_singer));
    }

    @Test
    public void volumeBarDragsAndVolumeKeysSetTheStream() {
        SeekBar bar = (SeekBar) view(R.id.sb_volume);
        // A change made from code is not a user change, so the stream volume must stay at 0.
        bar.setProgress(9);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        // A tap a third of the way along is a user change: the progress must move off 9 and 0 and
        // be copied to the stream.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 3f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 3f, 1, 0));
        assertTrue(bar.getProgress() != 9 && bar.getProgress() != 0);
        assertEquals(bar.getProgress(), audio.getStreamVolume(STREAM_MUSIC));
        int max = audio.getStreamMaxVolume(STREAM_MUSIC);
        audio.setStreamVolume(STREAM_MUSIC, max, 0);
        // At the maximum, up stays at the maximum; at 0, down stays at 0; one more up gives 1 and
        // moves the bar to 1 too.
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(STREAM_MUSIC));
        audio.setStreamVolume(STREAM_MUSIC, 0, 0);
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void likeLastsAcrossStartsUntilItIsRemoved() throws Exception {
        click(R.id.btn_like);
        // The rebuilt activity still shows the pink heart, so the like must be kept somewhere
        // outside the old activity.
        start();
        assertEquals(R.drawable.ic_heart_pink_36dp, image(R.id.btn_like));
        click(R.id.btn_like);
        start();
        assertEquals(R.drawable.ic_heart_outline_black_36dp, image(R.id.btn_like));
    }

    @Test
    public void downloadSavesThePodcastAndChecksTheButton() throws Exception {
        // Hidden for the opening radio; one step back reaches the entry that offers a download.
        assertEquals(View.GONE, view(R.id.fl_download).getVisibility());
        click(R.id.btn_prev);
        click(R.id.btn_download);
        // A disabled download frame marks the end of the download; the file must then hold all
        // 65536 bytes the server sends.
        waitFor(() -> !view(R.id.fl_download).isEnabled());
        assertEquals(StreamServer.PODCAST_BYTES, new File(activity.getFilesDir(), "download_4.mp3").length());
        assertEquals(R.drawable.ic_download_checked_36dp, image(R.id.btn_download));
    }

    @Test
    public void menuItemsLikeAndDownload() throws Exception {
        click(R.id.btn_prev);
        click(R.id.btnMenu);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Two items here; the checks after each action show that item 0 likes and item 1
        // downloads.
        assertEquals(2, menu.size());
        menu.performIdentifierAction(0, 0);
        assertEquals(R.drawable.ic_heart_pink_36dp, image(R.id.btn_like));
        menu.performIdentifierAction(1, 0);
        waitFor(() -> !view(R.id.fl_download).isEnabled());
        assertEquals(R.drawable.ic_download_checked_36dp, image(R.id.btn_download));
    }

    /** Levels -1500..1500 as on a device, each band at 0 until set. */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        /**
         * Answers the shadow's default-parameter lookup: a band level reads as a two-byte zero
         * short, the level range as the shorts -1500 and 1500, and every other key falls back to
         * ShadowEqualizer.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The key is the int at the start of the parameter buffer.
            int key = AudioEffect.byteArrayToInt(parameter.array());
            if (key == Equalizer.PARAM_BAND_LEVEL) return Optional.of(ByteBuffer.wrap(new byte[2]));
            if (key != Equalizer.PARAM_LEVEL_RANGE) return super.getDefaultParameter(parameter);
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
    }

    @Test
    @Config(shadows = RangedEqualizer.class)
    public void equalizerHasAControlPerBandThatSetsItsLevel() throws Exception {
        click(R.id.btnEqualizer);
        LinearLayout bands = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // One SeekBar per band, five bands in all.
        assertEquals(5, bands.getChildCount());
        ((SeekBar) bands.getChildAt(2)).setProgress(2000);
        Field field = MainActivity.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        // Progress 2000 becomes 2000 − 1500 = 500, so each bar's progress is offset by the range
        // minimum; MainActivity keeps the Equalizer in a private field, which is read by
        // reflection.
        assertEquals(500, ((Equalizer) field.get(activity)).getBandLevel((short) 2));
    }

    @Test
    public void sleepTimerCountsDownThenPauses() throws Exception {
        click(R.id.btn_prev);
        waitFor(() -> player().isPlaying());
        click(R.id.btnSleep);
        // The first choice starts a 05:00 countdown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("05:00", text(R.id.tv_duration));
        idle(1000);
        assertEquals("04:59", text(R.id.tv_duration));
        // Up to 310 one-second steps, more than the 300 the countdown needs, stopping as soon as
        // it hides.
        for (int i = 0; i < 310 && view(R.id.tv_duration).getVisibility() == View.VISIBLE; i++) idle(1000);
        assertEquals(View.INVISIBLE, view(R.id.tv_duration).getVisibility());
        assertFalse(player().isPlaying());
        // When time runs out the player is paused but stays active.
        assertTrue(player().isActive());
    }

    @Test
    public void closeFinishesTheActivity() {
        click(R.id.btn_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyPutsTheLineOnTheClipboardUnlessItIsEmpty() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        click(R.id.tv_drag_singer);
        assertEquals("Rain, Ambient", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.info_copy_success), ShadowToast.getTextOfLatestToast());
        ((TextView) view(R.id.tv_drag_song)).setText("");
        // An empty title line must not be copied: the clipboard keeps the singer text and no
        // second toast appears.
        click(R.id.tv_drag_song);
        assertEquals("Rain, Ambient", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The host's part: the started services go through one controller. */
    private void runServices() {
        // Drains the recorded intents, creating the service only from the first one and sending
        // each intent through startCommand.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(MusicService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void click(int id) {
        // Then delivers any intent the click started.
        view(id).performClick();
        runServices();
    }

    private void play() throws InterruptedException {
        click(R.id.fb_play);
        waitFor(() -> player().isPlaying());
    }

    /** Lets the main looper's clock follow real time until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 200 rounds, about 10 s of real time and 10 s of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The real sleep lets the server and player threads move; idle then runs what they
            // posted to the main looper.
            Thread.sleep(50);
            idle(50);
        }
    }

    private void idle(long millis) {
        // Drains before and after moving the clock, because delayed tasks may start services too.
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    private PlayerManager player() {
        return PlayerManager.getInstance();
    }

    private void pressKey(int keyCode) {
        // Only ACTION_DOWN is sent; the volume test expects that to change the stream by one step.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void disconnect() {
        // With the active network info set to null, the app sees no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private String panel() {
        // Joins the four fields into one string so that a single assertEquals checks the whole
        // panel.
        return "radio '" + text(R.id.tv_radio_name) + "', title '" + text(R.id.tv_drag_song) + "', singer '"
                + text(R.id.tv_drag_singer) + "', pages " + ((ViewPager) view(R.id.vp_artwork)).getAdapter().getCount();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The resource id the drawable was created from, to compare with R.drawable values.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }
}
