// Stand-in for the LikeButton library (not served here): a tap toggles it and tells its listener.
package com.like;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LikeButton extends AppCompatImageView {
    private boolean liked;
    private int likeDrawableRes;
    private int unlikeDrawableRes;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap swaps the image and calls the listener at once, without the library's like
        // animation.
        setOnClickListener(view -> {
            setLiked(!liked);
            if (listener == null) return;
            if (liked) listener.liked(this);
            else listener.unLiked(this);
        });
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLikeDrawableRes(int res) {
        likeDrawableRes = res;
        setLiked(liked);
    }

    public void setUnlikeDrawableRes(int res) {
        unlikeDrawableRes = res;
        setLiked(liked);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        int res = liked ? likeDrawableRes : unlikeDrawableRes;
        if (res != 0) setImageResource(res);
    }
}
