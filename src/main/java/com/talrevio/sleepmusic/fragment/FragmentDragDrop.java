/*
 * Shows a full-screen player for whatever PlayerManager reports as the current item. It has an
 * artwork pager over the repository's list of radio models, title and artist text, transport
 * buttons, and progress and volume bars. User actions are not applied to playback here: they
 * become action strings sent through MainActivity.sendAction or sendActionWithValue. Player state
 * comes back in through the public update methods, such as updateRadioInfo, updateLoadingState,
 * setPlayingState, updatePlaybackProgress, setRecordingState and onFavoriteChanged. initViews must
 * run first because it sets mainActivity, the tint lists, audioManager, the repository and the
 * pager adapter that the other methods read. A Handler drives a one-second recording timer, which
 * onDestroy cancels.
 */
package com.talrevio.sleepmusic.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.like.LikeButton;
import com.talrevio.sleepmusic.MainActivity;
import com.talrevio.sleepmusic.R;
import com.talrevio.sleepmusic.model.RadioModel;
import com.talrevio.sleepmusic.ypylibs.fragment.YPYFragment;
import com.talrevio.sleepmusic.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.AppUtils;
import unnamed.FragmentDragDropBinding;
import com.like.OnLikeListener;
import com.warkiz.widget.OnSeekChangeListener;
import unnamed.PermissionConstants;
import unnamed.PermissionUtils;
import unnamed.PlayerManager;
import unnamed.RadioRepository;
import unnamed.StreamMetadata;
import unnamed.ThemeUtils;
import unnamed.TimeUtils;

public class FragmentDragDrop extends YPYFragment<FragmentDragDropBinding> implements PermissionConstants, View.OnClickListener {
    /**
     * Drives only the recording timer; removeCallbacksAndMessages(null) in setRecordingState,
     * startRecordTimer and onDestroy drops every pending post on it.
     */
    private final Handler handler = new Handler();
    private MainActivity mainActivity;
    private AudioManager audioManager;
    private RoundedCornersTransformation cornerTransformation;
    private ColorStateList downloadCheckedTint;
    private ColorStateList lightTextTint;
    private ColorStateList darkTextTint;
    private RadioRepository radioRepository;
    private ArrayList<RadioModel> radioModels;
    /**
     * Placeholder drawable handed to the image loader for each page. It starts as the light
     * variant and is switched by applyTheme, so pages built before applyTheme runs use the light
     * icon.
     */
    private int defaultPlayIcon = R.drawable.ic_light_play_default;

    /**
     * Grows by 1000 on each timer tick. It is reset to 0 when recording starts and when a tick
     * finds recording has stopped.
     */
    private long recordElapsedMillis;
    /**
     * Parallel to radioModels: index i normally holds model i's artwork. updateArtwork can replace
     * the entry of the visible page with the stream's metadata artwork until the list is next
     * rebuilt.
     */
    ArrayList<String> artworkUrls;
    ArtworkPagerAdapter pagerAdapter;
    private int currentPageIndex;

    /**
     * Runs only from initViews when the layout is right-to-left. It mirrors the volume bar, the
     * progress bar and both volume icons with scaleX -1, and sets the previous and next buttons to
     * the skip drawables.
     */
    private void applyPlaybackIcons() {
        binding.playerControls.ivPrevious.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        binding.playerControls.ivNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
        binding.volumeControls.sbVolume.setScaleX(-1f);
        binding.progressControls.sbProgress.setScaleX(-1f);
        binding.volumeControls.ivVolumeLow.setScaleX(-1f);
        binding.volumeControls.ivVolumeHigh.setScaleX(-1f);
    }

    /**
     * Fills artworkUrls from radioModels, so radioModels must already be non-null; initViews
     * guarantees this. The adapter gets the same list instance, which is why later in-place edits
     * reach it. The pager is moved to the playing model's index before the listener is attached,
     * so this first jump sends no action.
     */
    private void setupPager() {
        artworkUrls = new ArrayList<>();
        for (int i = 0; i < radioModels.size(); i++)
            artworkUrls.add(radioModels.get(i).getArtWork());
        pagerAdapter = new ArtworkPagerAdapter(requireActivity(), radioModels, artworkUrls);
        binding.vpArtwork.setAdapter(pagerAdapter);
        binding.vpArtwork.setCurrentItem(findCurrentIndex());
        currentPageIndex = binding.vpArtwork.getCurrentItem();
        binding.vpArtwork.setAnimationEnabled(true);
        binding.vpArtwork.setFadeEnabled(true);
        binding.vpArtwork.setFadeFactor(0.6f);
        binding.vpArtwork.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // A selection that already matches the playing model is ignored, which covers the
                // programmatic scroll in updateRadioInfo. Otherwise only the direction counts:
                // with index 3 playing, landing on 5 sends one ACTION_NEXT, and landing on 1 sends
                // one ACTION_PREVIOUS. The pager is brought back into line later, when
                // updateRadioInfo scrolls it to the real index.
                if (findCurrentIndex() == position) return;
                if (findCurrentIndex() > position) {
                    // When MainActivity reports playback blocked, nothing is sent and the pager
                    // stays on the page the user swiped to.
                    if (mainActivity.isPlaybackBlocked(true)) return;
                    mainActivity.sendAction(".action.ACTION_PREVIOUS");
                } else if (findCurrentIndex() < position) {
                    if (mainActivity.isPlaybackBlocked(true)) return;
                    mainActivity.sendAction(".action.ACTION_NEXT");
                }
            }
        });
    }

    /**
     * Sends every tap to onClick, which dispatches on the view id.
     */
    private void bindClickListeners() {
        binding.btnClose.setOnClickListener(this);
        binding.btnMenu.setOnClickListener(this);
        binding.playerControls.ivPrevious.setOnClickListener(this);
        binding.playerControls.ivNext.setOnClickListener(this);
        binding.playerControls.btnRecord.setOnClickListener(this);
        binding.playerControls.btnSleep.setOnClickListener(this);
        binding.playerControls.btnEqualizer.setOnClickListener(this);
        binding.playerControls.ivPlay.setOnClickListener(this);
        binding.playerControls.ivDownload.setOnClickListener(this);
        binding.skipControls.btnSkipBack.setOnClickListener(this);
        binding.skipControls.btnSkipForward.setOnClickListener(this);
        binding.textInfo.tvDragSong.setOnClickListener(this);
        binding.textInfo.tvDragSinger.setOnClickListener(this);
    }

    /**
     * Reschedules itself every 1000 ms for as long as PlayerManager reports recording. Each call
     * first adds a second, so the first call from setRecordingState already shows 1 s; after three
     * ticks the label reads 3000 ms formatted. Once recording is off, the counter is zeroed and
     * all pending posts are cleared, which ends the chain.
     */
    private void startRecordTimer() {
        try {
            if (PlayerManager.getInstance().isRecording()) {
                recordElapsedMillis += 1000;
                String timeText = this.mainActivity.getString(R.string.format_recording_files);
                binding.tvRecordTime.setText(String.format(timeText, TimeUtils.formatTime(this.recordElapsedMillis)));
                handler.postDelayed(this::startRecordTimer, 1000);
            } else {
                recordElapsedMillis = 0;
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies only to podcast or offline items with a positive duration. It shows the item as
     * finished by putting the full duration in the current-time label and setting the bar to 100.
     * showConnectionStatus calls it after an item ends.
     */
    private void updateTrackDuration() {
        try {
            RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
            if (currentModel == null || currentModel.getDuration() <= 0 || (!currentModel.isPodCast() && !currentModel.isOfflineModel()))
                return;
            binding.progressControls.tvCurrentTime.setText(TimeUtils.formatTime(currentModel.getDuration()));
            binding.progressControls.sbProgress.setProgress(100);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * While loading, only the spinner is updated, and the play icon and artwork are left as they
     * are. Once loading is done, the play/pause icon and the metadata artwork are applied.
     * setPlayingState is what makes the play frame visible again after updateLoadingState hid it.
     */
    private void syncPlaybackState() {
        boolean loading = PlayerManager.getInstance().isLoading();
        updateLoadingState(loading);
        if (!loading) {
            setPlayingState(PlayerManager.getInstance().isPlaying());
            StreamMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
            updateArtwork(info != null ? info.artwork : null);
        }
    }

    /**
     * Adds deltaValue to the music stream volume and clamps the result to the range 0 to max. With
     * max 15 and volume 14, a delta of +3 gives 17, which is not below 15, so the volume stays 15.
     * With volume 5, a delta of -20 gives -15, which becomes 0. The bar is moved first, then the
     * stream is set with flag 0, which shows no system volume UI.
     */
    public void adjustVolume(int deltaValue) {
        try {
            int volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (deltaValue + volume < maxVolume)
                maxVolume = deltaValue + volume;
            if (maxVolume < 0) maxVolume = 0;
            binding.volumeControls.sbVolume.setProgress(maxVolume);
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by name, not id: the first model with an equal name wins. Both "no list" and "no
     * match" return 0, so an unknown item selects the first page.
     */
    public int findCurrentIndex() {
        RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
        if (radioModels == null || currentModel == null) return 0;
        for (int i = 0; i < radioModels.size(); i++) {
            if (currentModel.getName().equals(radioModels.get(i).getName())) return i;
        }
        return 0;
    }

    @NonNull
    @Override
    protected FragmentDragDropBinding createBinding(@NonNull LayoutInflater inflater, ViewGroup container) {
        return FragmentDragDropBinding.inflate(inflater, container, false);
    }

    /**
     * Acts only when the changed id is the playing model's. It then writes the flag onto that
     * model object and updates the like button without going through the like listener's user
     * path.
     */
    public void onFavoriteChanged(long modelId, boolean isFavorite) {
        try {
            if (this.mainActivity != null) {
                RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
                if (currentModel != null && currentModel.getId() == modelId) {
                    currentModel.setFavorite(isFavorite);
                    binding.playerControls.btnLike.setLiked(isFavorite);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * For podcasts and offline items, resets the bar to 0 and both time labels to the
     * empty-duration text, and hides the progress group while loading. The play frame is hidden
     * while loading; the not-loading branch only hides the spinner, leaving the play frame for
     * setPlayingState to restore.
     */
    public void updateLoadingState(boolean isLoading) {
        try {
            if (this.mainActivity != null) {
                RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
                if (currentModel != null && (currentModel.isPodCast() || currentModel.isOfflineModel())) {
                    binding.progressControls.sbProgress.setProgress(0);
                    binding.progressControls.tvCurrentTime.setText(this.mainActivity.getString(R.string.title_empty_duration));
                    binding.progressControls.tvTotalTime.setText(this.mainActivity.getString(R.string.title_empty_duration));
                    binding.progressControls.getRoot().setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
                }
                if (isLoading) {
                    binding.playerControls.flPlay.setVisibility(View.INVISIBLE);
                    binding.playerControls.loadingIndicator.setVisibility(View.VISIBLE);
                    binding.playerControls.loadingIndicator.show();
                } else if (binding.playerControls.loadingIndicator.getVisibility() == View.VISIBLE) {
                    binding.playerControls.loadingIndicator.hide();
                    binding.playerControls.loadingIndicator.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns before initViews has run because mainActivity is still null then. The download frame
     * appears only for items that canDownload. A downloaded item gets the checked icon, a disabled
     * frame and the checked tint; otherwise the icon is tinted with the light or dark text colour
     * of the current theme.
     */
    public void updateDownloadState() {
        try {
            RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
            if (currentModel == null || binding == null || mainActivity == null) return;
            binding.playerControls.flDownload.setVisibility(currentModel.canDownload() ? View.VISIBLE : View.GONE);
            if (currentModel.canDownload()) {
                boolean isDownloaded = mainActivity.downloadManager.isDownloaded(currentModel);
                binding.playerControls.ivDownload.setImageResource(isDownloaded ? R.drawable.ic_download_checked_36dp : R.drawable.ic_download_36dp);
                binding.playerControls.flDownload.setEnabled(!isDownloaded);
                if (isDownloaded) {
                    ImageViewCompat.setImageTintList(binding.playerControls.ivDownload, downloadCheckedTint);
                } else {
                    boolean isDark = ThemeUtils.isDarkTheme(mainActivity);
                    ColorStateList tint = isDark ? darkTextTint : lightTextTint;
                    ImageViewCompat.setImageTintList(binding.playerControls.ivDownload, tint);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing for a null url or an empty list. Otherwise only the visible page's entry is
     * overwritten. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the
     * pager rebuild its pages with the new URL.
     */
    public void updateArtwork(String url) {
        if (pagerAdapter == null || url == null || artworkUrls == null || artworkUrls.size() <= 0)
            return;
        artworkUrls.set(binding.vpArtwork.getCurrentItem(), url);
        pagerAdapter.updateArtworks(artworkUrls);
    }

    /**
     * Brings the whole screen in line with the current model. It reloads the model list and
     * rebuilds artworkUrls from the models, which drops any metadata artwork set earlier by
     * updateArtwork. It then shows or hides controls by item type and fills the text fields.
     */
    public void updateRadioInfo() {
        try {
            RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
            // Animated scroll to the playing model's index. onPageSelected sees that the index
            // matches and sends nothing.
            binding.vpArtwork.setCurrentItem(findCurrentIndex(), true);
            ArrayList<RadioModel> models = radioRepository.getRadioModels();
            if (models != null) {
                radioModels = models;
                artworkUrls = new ArrayList<>();
                for (int i = 0; i < radioModels.size(); i++) {
                    artworkUrls.add(radioModels.get(i).getArtWork());
                }
                // Hands the adapter both new lists in one call, so getCount and the URL lookup by
                // position stay the same length.
                pagerAdapter.updateData(artworkUrls, radioModels);
            }
            if (this.mainActivity == null || currentModel == null) return;
            // isSong covers podcasts and offline models: they get forward, replay and the progress
            // bar, and the volume bar is hidden. Live streams get the reverse.
            boolean isSong = currentModel.isPodCast() || currentModel.isOfflineModel();
            // isDownload covers offline files that are not podcasts: for these, llOffline and the
            // like button are hidden.
            boolean isDownload = currentModel.isOfflineFile() && !currentModel.isPodCast();
            binding.playerControls.llOnline.setVisibility(currentModel.isOfflineModel() ? View.INVISIBLE : View.VISIBLE);
            binding.playerControls.ivForward.setVisibility(isSong ? View.VISIBLE : View.INVISIBLE);
            binding.playerControls.btnReplay.setVisibility(isSong ? View.VISIBLE : View.INVISIBLE);
            binding.llOffline.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
            binding.progressControls.getRoot().setVisibility(isSong ? View.VISIBLE : View.GONE);
            binding.volumeControls.getRoot().setVisibility(isSong ? View.GONE : View.VISIBLE);
            binding.progressControls.tvCurrentTime.setText(R.string.title_empty_duration);
            binding.progressControls.tvTotalTime.setText(R.string.title_empty_duration);
            StreamMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
            // Stream metadata wins when it has a non-empty title or tags; otherwise the model's
            // own name and tags are shown.
            String title = (info != null && !TextUtils.isEmpty(info.title))
                    ? info.title : currentModel.getName();
            String artist = (info != null && !TextUtils.isEmpty(info.tags))
                    ? info.tags : currentModel.getTags();
            binding.tvRadioName.setText(currentModel.getName());
            binding.textInfo.tvDragSong.setText(title);
            binding.textInfo.tvDragSong.setSelected(true);
            binding.textInfo.tvDragSinger.setSelected(true);
            binding.textInfo.tvDragSinger.setText(artist);
            binding.playerControls.btnLike.setVisibility(isDownload ? View.INVISIBLE : View.VISIBLE);
            binding.playerControls.btnLike.setLiked(currentModel.isFavorite());
            updateDownloadState();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces the title and artist with the "ended" messages. The subtitle depends on whether the
     * network is reachable. For podcasts and offline items, the progress bar is then shown as
     * finished.
     */
    public void showConnectionStatus() {
        try {
            if (mainActivity == null ||
                    PlayerManager.getInstance().getCurrentModel() == null)
                return;
            binding.textInfo.tvDragSong.setText(R.string.info_radio_ended_title);
            binding.textInfo.tvDragSinger.setText(AppUtils.isNetworkAvailable(mainActivity) ?
                    R.string.info_radio_ended_sub : R.string.info_connection_lost);
            updateTrackDuration();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A duration of zero or less hides the label but still puts the empty-duration text into it.
     * Any positive value is shown formatted.
     */
    public void setDurationLabel(long durationMillis) {
        binding.tvDuration.setVisibility(durationMillis > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.tvDuration.setText(durationMillis > 0 ? TimeUtils.formatTime(durationMillis)
                : getString(R.string.empty_duration));
    }

    /**
     * On start, the counter is zeroed and pending ticks are cleared before the timer starts, so
     * two tick chains never run together. On stop, only the views change; the running chain ends
     * itself on its next tick once PlayerManager no longer reports recording.
     */
    public void setRecordingState(boolean isRecording) {
        try {
            binding.tvRecordTime.setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
            binding.playerControls.btnRecord.setImageResource(
                    isRecording ? R.drawable.ic_stop_record_white_36dp : R.drawable.ic_record_white_36dp);
            if (!isRecording) return;
            recordElapsedMillis = 0;
            handler.removeCallbacksAndMessages(null);
            startRecordTimer();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Makes the play frame visible again, since updateLoadingState hides it while loading, and
     * shows the pause icon while playing.
     */
    public void setPlayingState(boolean isPlaying) {
        if (this.mainActivity == null) return;
        binding.playerControls.flPlay.setVisibility(View.VISIBLE);
        binding.playerControls.ivPlay.setImageResource(isPlaying ?
                R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    /**
     * Skips live streams, a zero position and unknown durations. Progress is a truncated
     * percentage: 45000 ms of 180000 ms gives 0.25 × 100 = 25.
     */
    public void updatePlaybackProgress(long positionMillis) {
        try {
            RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
            if (currentModel == null || positionMillis <= 0 || currentModel.getDuration() <= 0 ||
                    (!currentModel.isPodCast() && !currentModel.isOfflineModel()))
                return;
            binding.progressControls.tvCurrentTime.setText(TimeUtils.formatTime(positionMillis));
            binding.progressControls.tvTotalTime.setText(TimeUtils.formatTime(currentModel.getDuration()));
            binding.progressControls.sbProgress.setProgress((int) (
                    (positionMillis / (float) currentModel.getDuration()) * 100f));
            binding.progressControls.sbProgress.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the bar's max before its progress, so the current volume is not clamped to the bar's
     * previous max. The bar then works directly in stream volume steps, which the volume listener
     * relies on.
     */
    public void syncVolumeBar() {
        try {
            AudioManager audioManager = (AudioManager)
                    this.mainActivity.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) return;
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            binding.volumeControls.sbVolume.setMax(maxVolume);
            binding.volumeControls.sbVolume.setProgress(volume);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The order matters. mainActivity, the tints and audioManager come first because later calls
     * read them. radioModels is set before setupPager. setupPager runs before updateRadioInfo
     * because updateRadioInfo calls pagerAdapter.updateData. bindClickListeners and the RTL icon
     * changes come last.
     */
    @Override
    public void initViews() {
        mainActivity = (MainActivity) requireActivity();
        int cornerSize = mainActivity.getResources().getDimensionPixelOffset(R.dimen.size_img_tiny);
        cornerTransformation = new RoundedCornersTransformation(cornerSize, 0);
        downloadCheckedTint = ContextCompat.getColorStateList(mainActivity, R.color.checked_download);
        lightTextTint = ContextCompat.getColorStateList(mainActivity, R.color.light_play_color_text);
        darkTextTint = ContextCompat.getColorStateList(mainActivity, R.color.dark_play_color_text);
        audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
        binding.progressControls.sbProgress.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Ignored while the player is inactive. The percentage is turned back into
                // milliseconds: 25.0 on a 180000 ms item gives 45000, which is sent as UPDATE_POS.
                if (!PlayerManager.getInstance().isActive()) return;
                RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
                if (currentModel == null) return;
                int position = (int) (binding.progressControls.sbProgress.getProgressFloat() *
                        currentModel.getDuration() / 100f);
                mainActivity.sendActionWithValue(".action.UPDATE_POS", position);
            }
        });
        // The bar's progress is written directly as the stream volume index. This holds because
        // syncVolumeBar has set the bar's max to the stream max.
        binding.volumeControls.sbVolume.setOnSeekChangeListener(new OnSeekChangeListener() {
            private boolean tracking;

            @Override
            public void onSeeking(SeekParams seekParams) {
                tracking = seekParams.fromUser;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Volume is written only once, on release, and only if the last onSeeking came
                // from the user. The flag is then cleared, so a later release needs a fresh seek
                // event.
                if (!tracking) return;
                tracking = false;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }
        });
        radioRepository = new RadioRepository(requireActivity());
        // A null list from the repository becomes an empty list, so the pager has zero pages and
        // the loops over radioModels still run safely.
        if (radioRepository.getRadioModels() != null) {
            radioModels = radioRepository.getRadioModels();
        } else radioModels = new ArrayList<>();
        setupPager();
        syncVolumeBar();
        updateRadioInfo();
        binding.playerControls.btnLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
                mainActivity.updateLikeState(currentModel, 0, true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                RadioModel currentModel = PlayerManager.getInstance().getCurrentModel();
                mainActivity.updateLikeState(currentModel, 0, false);
            }
        });
        applyTheme(ThemeUtils.isDarkTheme(mainActivity));
        bindClickListeners();
        syncPlaybackState();
        if (AppUtils.isRtl())
            applyPlaybackIcons();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            mainActivity.closePlayer();
        } else if (id == R.id.btn_download) {
            RadioModel song = PlayerManager.getInstance().getCurrentModel();
            if (song == null) return;
            mainActivity.downloadModel(song);
        } else if (id == R.id.btnMenu) {
            RadioModel song = PlayerManager.getInstance().getCurrentModel();
            if (song == null) return;
            mainActivity.showPopupMenu(binding.btnMenu, song);
        } else if (id == R.id.btnEqualizer) {
            mainActivity.showEqualizer();
        } else if (id == R.id.btnSleep) {
            mainActivity.showSleepTimer();
        } else if (id == R.id.btn_next) {
            if (mainActivity.isPlaybackBlocked(true)) return;
            mainActivity.sendAction(".action.ACTION_NEXT");
        } else if (id == R.id.btn_prev) {
            if (mainActivity.isPlaybackBlocked(true)) return;
            mainActivity.sendAction(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_record) {
            // Before starting a recording, checks the permission set that matches the storage
            // model. If any are missing, it asks for them with request code 1001 and returns, so
            // the user must tap again once they are granted.
            if (mainActivity.isPlaybackBlocked(false)) return;
            if (!PlayerManager.getInstance().isRecording()) {
                String[] permissions = PermissionUtils.isScopedStorage() ?
                        PermissionConstants.SCOPED_PERMISSIONS :
                        PermissionConstants.LEGACY_PERMISSIONS;
                if (!AppUtils.hasPermissions(mainActivity, permissions)) {
                    mainActivity.requestPermission(1001);
                    return;
                }
                mainActivity.sendAction(".action.ACTION_RECORD_START");
            } else {
                mainActivity.sendAction(".action.ACTION_RECORD_STOP");
            }
        } else if (id == R.id.btn_replay) {
            // Skipping needs the network only when MainActivity's needsNetwork is set. If it is
            // and no network is reachable, a message is shown instead of sending UPDATE_FAST with
            // -1 (back) or 1 (forward).
            if (this.mainActivity.needsNetwork &&
                    !AppUtils.isNetworkAvailable(this.mainActivity)) {
                this.mainActivity.showMessage(R.string.info_connect_to_play);
            } else {
                this.mainActivity.sendActionWithValue(
                        ".action.ACTION_UPDATE_FAST", -1);
            }
        } else if (id == R.id.btn_forward) {
            if (this.mainActivity.needsNetwork &&
                    !AppUtils.isNetworkAvailable(this.mainActivity)) {
                mainActivity.showMessage(R.string.info_connect_to_play);
            } else
                mainActivity.sendActionWithValue(".action.ACTION_UPDATE_FAST", 1);
        } else if (id == R.id.fb_play) {
            if (mainActivity.isPlaybackBlocked(false)) return;
            // An inactive player is started with ACTION_PLAY. An active one is toggled between
            // play and pause.
            if (!PlayerManager.getInstance().isActive()) {
                mainActivity.sendAction(".action.ACTION_PLAY");
                return;
            }
            mainActivity.sendAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else if (id == R.id.tv_drag_song) {
            // Copies the text as currently displayed, which may be the metadata title or an
            // "ended" message. The confirmation appears only if the copy succeeded.
            String title = binding.textInfo.tvDragSong.getText().toString();
            if (AppUtils.copyToClipboard(mainActivity, title))
                mainActivity.showMessage(R.string.info_copy_success);

        } else if (id == R.id.tv_drag_singer) {
            String tag = binding.textInfo.tvDragSinger.getText().toString();
            if (AppUtils.copyToClipboard(mainActivity, tag))
                mainActivity.showMessage(R.string.info_copy_success);

        }
    }

    @Override
    public void onDestroy() {
        // Clears any pending timer tick so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void applyTheme(boolean isDark) {
        if (binding == null || mainActivity == null) return;
        int titleColor = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_play_color_text : R.color.dialog_bg_color);
        int artistColor = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_play_color_text : R.color.dialog_bg_color);
        int secondaryTint = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_play_color_secondary_text : R.color.light_play_color_secondary_text);
        int accentTint = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_play_accent_color : R.color.light_play_accent_color);
        int bgColor = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_color_background : R.color.light_color_background);
        int iconTint = ContextCompat.getColor(mainActivity, isDark ?
                R.color.dark_play_color_text : R.color.light_play_color_secondary_text);
        ColorStateList primaryTint = ContextCompat.getColorStateList(mainActivity,
                isDark ? R.color.dark_play_color_text : R.color.light_play_color_text);
        ColorStateList fabTint = ContextCompat.getColorStateList(mainActivity,
                isDark ? R.color.dark_play_accent_color : R.color.light_play_accent_color);
        binding.background.bgTop.setBackgroundColor(
                getResources().getColor(isDark ? R.color.dark_color_accent : R.color.light_color_accent));
        binding.background.bgCenter.setBackgroundResource(isDark ? R.drawable.bg_dark_playing : R.drawable.bg_light_playing);
        binding.background.bgRoot.setBackgroundColor(bgColor);
        binding.progressControls.tvCurrentTime.setTextColor(iconTint);
        binding.progressControls.tvTotalTime.setTextColor(iconTint);
        binding.tvRecordTime.setTextColor(artistColor);
        ImageViewCompat.setImageTintList(binding.skipControls.btnSkipBack, primaryTint);
        ImageViewCompat.setImageTintList(binding.skipControls.btnSkipForward, primaryTint);
        ImageViewCompat.setImageTintList(binding.playerControls.ivPrevious, primaryTint);
        ImageViewCompat.setImageTintList(binding.playerControls.ivNext, primaryTint);
        ImageViewCompat.setImageTintList(binding.playerControls.btnSleep, primaryTint);
        ImageViewCompat.setImageTintList(binding.playerControls.btnEqualizer, primaryTint);
        binding.textInfo.tvDragSong.setTextColor(titleColor);
        binding.textInfo.tvDragSinger.setTextColor(artistColor);
        ImageViewCompat.setImageTintList(binding.volumeControls.ivVolumeLow, primaryTint);
        ImageViewCompat.setImageTintList(binding.volumeControls.ivVolumeHigh, primaryTint);
        binding.progressControls.sbProgress.thumbColor(accentTint);
        binding.progressControls.sbProgress.trackColor(secondaryTint, accentTint);
        binding.volumeControls.sbVolume.thumbColor(accentTint);
        binding.volumeControls.sbVolume.trackColor(secondaryTint, accentTint);
        binding.playerControls.btnLike.setUnlikeDrawableRes(isDark ?
                R.drawable.ic_heart_outline_white_36dp : R.drawable.ic_heart_outline_black_36dp);
        binding.playerControls.btnLike.setLikeDrawableRes(isDark ?
                R.drawable.ic_heart_dark_mode_36dp : R.drawable.ic_heart_pink_36dp);
        binding.playerControls.ivPlay.setBackgroundTintList(fabTint);
        binding.playerControls.loadingIndicator.setIndicatorColor(accentTint);
        defaultPlayIcon = isDark ? R.drawable.ic_dark_play_default : R.drawable.ic_light_play_default;
        StreamMetadata.TrackInfo info = PlayerManager.getInstance().getTrackInfo();
        updateArtwork(info != null ? info.artwork : null);
        updateDownloadState();
    }

    /**
     * Supplies one artwork page per model, taking the URL at the same position. models and
     * artworkUrls must therefore be the same length. As an inner class it reads the fragment's
     * cornerTransformation and current defaultPlayIcon each time a page is built.
     */
    public class ArtworkPagerAdapter extends PagerAdapter {
        Context context;
        /**
         * Overwritten on every instantiateItem, so it holds only the most recently built page's
         * image view.
         */
        AppCompatImageView artworkView;
        ArrayList<String> artworkUrls;
        ArrayList<RadioModel> models;
        LayoutInflater inflater;

        public ArtworkPagerAdapter(Context context, ArrayList<RadioModel> models,
                                   ArrayList<String> artworkUrls) {
            this.context = context;
            this.models = models;
            this.artworkUrls = artworkUrls;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void updateArtworks(ArrayList<String> artworkUrls) {
            this.artworkUrls = artworkUrls;
            notifyDataSetChanged();
        }

        public void updateData(ArrayList<String> artworkUrls, ArrayList<RadioModel> models) {
            this.artworkUrls = artworkUrls;
            this.models = models;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The pager_item root must be a LinearLayout, or this cast fails.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return models.size();
        }

        // Forces every page to be rebuilt when the data set changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
            // which is how a changed URL or list reaches existing pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflates without attaching; the page is added to the container below and removed
            // again in destroyItem.
            View itemView = inflater.inflate(R.layout.pager_item, container, false);
            artworkView = itemView.findViewById(R.id.img_play_song);
            GlideImageLoader.displayImage(mainActivity, artworkView, artworkUrls.get(position),
                    cornerTransformation, defaultPlayIcon);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
