// Written by hand as view binding would generate it for R.layout.fragment_drag_drop.
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.like.LikeButton;
import com.talrevio.sleepmusic.R;
import com.talrevio.sleepmusic.ypylibs.view.FadeViewPager;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Holds direct references to the player layout's views, each found once from the inflated root. A
 * field is null wherever the layout lacks the id, since findViewById returns null then.
 */
public final class FragmentDragDropBinding implements ViewBinding {
    private final View rootView;
    public final ImageView btnClose, btnMenu;
    public final TextView tvRadioName, tvRecordTime, tvDuration;
    public final FadeViewPager vpArtwork;
    public final LinearLayout llOffline;
    public final PlayerControls playerControls;
    public final ProgressControls progressControls;
    public final VolumeControls volumeControls;
    public final SkipControls skipControls;
    public final TextInfo textInfo;
    public final Background background;

    /**
     * Top-level views are found from the whole root. The progress and volume groups search only
     * inside their own container views, while the other groups search the whole root again.
     */
    private FragmentDragDropBinding(View root) {
        rootView = root;
        btnClose = root.findViewById(R.id.btn_close);
        btnMenu = root.findViewById(R.id.btnMenu);
        tvRadioName = root.findViewById(R.id.tv_radio_name);
        tvRecordTime = root.findViewById(R.id.tv_record_time);
        tvDuration = root.findViewById(R.id.tv_duration);
        vpArtwork = root.findViewById(R.id.vp_artwork);
        llOffline = root.findViewById(R.id.ll_offline);
        playerControls = new PlayerControls(root);
        // progress_controls and volume_controls must exist in the layout, because their group
        // constructors call findViewById on the returned container.
        progressControls = new ProgressControls(root.findViewById(R.id.progress_controls));
        volumeControls = new VolumeControls(root.findViewById(R.id.volume_controls));
        skipControls = new SkipControls(root);
        textInfo = new TextInfo(root);
        background = new Background(root);
    }

    /**
     * Builds the binding from whatever LayoutInflater.inflate returns for fragment_drag_drop with
     * the given parent and attach flag.
     */
    public static FragmentDragDropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentDragDropBinding(inflater.inflate(R.layout.fragment_drag_drop, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        // The view given at construction; YPYFragment returns it from onCreateView.
        return rootView;
    }

    /**
     * Playback buttons and indicators, all searched over the whole root.
     */
    public static final class PlayerControls {
        public final ImageView ivPrevious, ivNext, ivPlay, ivDownload, btnRecord, btnSleep, btnEqualizer, btnReplay, ivForward;
        public final FrameLayout flPlay, flDownload;
        public final CircularProgressIndicator loadingIndicator;
        public final LikeButton btnLike;
        public final LinearLayout llOnline;

        PlayerControls(View root) {
            ivPrevious = root.findViewById(R.id.btn_prev);
            ivNext = root.findViewById(R.id.btn_next);
            ivPlay = root.findViewById(R.id.fb_play);
            ivDownload = root.findViewById(R.id.btn_download);
            btnRecord = root.findViewById(R.id.btn_record);
            btnSleep = root.findViewById(R.id.btnSleep);
            btnEqualizer = root.findViewById(R.id.btnEqualizer);
            // btnReplay and ivForward find the same views that SkipControls exposes as btnSkipBack
            // and btnSkipForward.
            btnReplay = root.findViewById(R.id.btn_replay);
            ivForward = root.findViewById(R.id.btn_forward);
            flPlay = root.findViewById(R.id.fl_play);
            flDownload = root.findViewById(R.id.fl_download);
            loadingIndicator = root.findViewById(R.id.loading_indicator);
            btnLike = root.findViewById(R.id.btn_like);
            llOnline = root.findViewById(R.id.ll_online);
        }
    }

    /**
     * Seek bar and time labels, found within the progress_controls container; getRoot returns that
     * container.
     */
    public static final class ProgressControls {
        private final View rootView;
        public final IndicatorSeekBar sbProgress;
        public final TextView tvCurrentTime, tvTotalTime;

        ProgressControls(View root) {
            rootView = root;
            sbProgress = root.findViewById(R.id.sb_progress);
            tvCurrentTime = root.findViewById(R.id.tv_current_time);
            tvTotalTime = root.findViewById(R.id.tv_total_time);
        }

        public View getRoot() {
            return rootView;
        }
    }

    /**
     * Volume seek bar and its end icons, found within the volume_controls container.
     */
    public static final class VolumeControls {
        private final View rootView;
        public final IndicatorSeekBar sbVolume;
        public final ImageView ivVolumeLow, ivVolumeHigh;

        VolumeControls(View root) {
            rootView = root;
            sbVolume = root.findViewById(R.id.sb_volume);
            ivVolumeLow = root.findViewById(R.id.iv_volume_low);
            ivVolumeHigh = root.findViewById(R.id.iv_volume_high);
        }

        public View getRoot() {
            return rootView;
        }
    }

    /**
     * A second handle on the replay and forward buttons, looked up by the same ids as in
     * PlayerControls.
     */
    public static final class SkipControls {
        public final ImageView btnSkipBack, btnSkipForward;

        SkipControls(View root) {
            btnSkipBack = root.findViewById(R.id.btn_replay);
            btnSkipForward = root.findViewById(R.id.btn_forward);
        }
    }

    public static final class TextInfo {
        public final TextView tvDragSong, tvDragSinger;

        TextInfo(View root) {
            tvDragSong = root.findViewById(R.id.tv_drag_song);
            tvDragSinger = root.findViewById(R.id.tv_drag_singer);
        }
    }

    /**
     * bgRoot is the layout root itself, not a child looked up by id.
     */
    public static final class Background {
        public final View bgRoot, bgTop, bgCenter;

        Background(View root) {
            bgRoot = root;
            bgTop = root.findViewById(R.id.bg_top);
            bgCenter = root.findViewById(R.id.bg_center);
        }
    }
}
