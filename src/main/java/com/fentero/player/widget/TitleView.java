/*
 * Drives the title bar's back and tp buttons and follows the controller's show and hide calls.
 * Back is routed through the shared controlWrapper: it first leaves full screen, otherwise it
 * calls the player's back listener. A tp click only reaches the listener set by setOnTpListener.
 * Setting hidden freezes titleContainer in its current state, because visibility changes are then
 * ignored. landscape is only stored here.
 */
package com.fentero.player.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentero.player.component.BaseComponentView;
import com.videocontroller.R;

/**
 * The title bar: back and title in titleContainer, which shows with the controls unless hidden,
 * and the tp button beside it. landscape (0 or not) says whether full screen turns to landscape.
 */
public class TitleView extends BaseComponentView {
    public interface OnTpListener {
        void onTp();
    }

    public boolean hidden;
    public int landscape = 1;
    public final LinearLayout titleContainer;
    public final View tpView, backView;
    private final TextView title;
    private OnTpListener tpListener;

    public TitleView(Context context) {
        super(context, null, R.layout.dkplayer_layout_title_view);
        titleContainer = findViewById(R.id.title_container);
        tpView = findViewById(R.id.tp);
        backView = findViewById(R.id.back);
        title = findViewById(R.id.title);
        // A tap with no listener set does nothing.
        tpView.setOnClickListener(v -> {
            if (tpListener != null) tpListener.onTp();
        });
        backView.setOnClickListener(v -> {
            // In full screen, back only toggles full screen off, so the page-level back listener
            // fires only on a second press. If that listener is null, the tap does nothing.
            if (controlWrapper.playerControl.isFullScreen()) {
                controlWrapper.controllerControl.toggleFullScreen();
            } else if (controlWrapper.playerControl.clickBackListener != null) {
                controlWrapper.playerControl.clickBackListener.onClickBack();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    public void setOnTpListener(OnTpListener listener) {
        tpListener = listener;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // While hidden is true, neither visibility nor animation changes are applied.
        if (hidden) return;
        titleContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) titleContainer.startAnimation(anim);
    }
}
