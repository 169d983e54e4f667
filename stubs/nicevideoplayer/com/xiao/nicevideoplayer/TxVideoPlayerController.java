// Stand-in for the NiceVideoPlayer library (com.xiao.nicevideoplayer), written for this project: the cover, title and play control.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A cover image with the title over it and a "▶" in the middle; a tap starts the player. The
 * complete listener (the app's variant of the controller) hears onReset when the player is
 * released; onComplete never comes, as nothing plays.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController {
    public interface OnCompleteListener {
        void onComplete();

        void onReset();
    }

    private final ImageView cover;
    private final TextView title;
    private OnCompleteListener onCompleteListener;

    public TxVideoPlayerController(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(Color.BLACK);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView play = new TextView(context);
        play.setText("▶");
        play.setTextSize(32);
        play.setTextColor(Color.WHITE);
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.start();
                }
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public ImageView imageView() {
        return cover;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    protected void reset() {
        if (onCompleteListener != null) {
            onCompleteListener.onReset();
        }
    }
}
