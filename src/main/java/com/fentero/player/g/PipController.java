/*
 * Controller for the floating player, with no layout of its own (getLayoutId returns 0). It is
 * made of three components, for finishing, errors and playback controls. The setter methods look
 * these components up by type and hand listeners to whichever ones are present.
 */
package com.fentero.player.g;

import android.content.Context;

import com.fentero.player.h.PipCompleteView;
import com.fentero.player.h.PipControlView;
import com.fentero.player.h.PipErrorView;
import com.fentero.player.controller.VideoControllerBase;
import com.fentero.player.controller.ControllerComponent;
import com.fentero.player.videoplayer.player.VideoView;

public final class PipController extends VideoControllerBase {
    @Override
    public final void initViews() {
        // The components are added after the base initViews, so the base setup runs before they
        // are registered.
        super.initViews();
        addControlComponent(new PipCompleteView(getContext()));
        addControlComponent(new PipErrorView(getContext()));
        addControlComponent(new PipControlView(getContext()));
    }
    @Override
    public int getLayoutId() {
        return 0;
    }
    public PipController(Context context) {
        super(context);
    }

    public void setOnClickRePlayListener(PipCompleteView.OnRePlayListener listener) {
        // Each setter silently does nothing for a component that is not found.
        PipCompleteView completeView = getPipCompleteView();
        if (null != completeView) completeView.setOnClickRePlayListener(listener);
    }
    public void setOnCloseListener(PipControlView.OnCloseListener listener) {
        // The same close listener goes to all three components, so the window can be closed from
        // the control, error or finished view.
        PipControlView controlView = getPipControlView();
        if (null != controlView) controlView.setOnCloseListener(listener);
        PipErrorView errorView = getPipErrorView();
        if (null != errorView) errorView.setOnCloseListener(listener);
        PipCompleteView completeView = getPipCompleteView();
        if (null != completeView) completeView.setOnCloseListener(listener);
    }
    public PipCompleteView getPipCompleteView() {
        return find(PipCompleteView.class);
    }
    public PipErrorView getPipErrorView() {
        return find(PipErrorView.class);
    }
    public PipControlView getPipControlView() {
        return find(PipControlView.class);
    }
    private <T> T find(Class<T> type) {
        // Linear search that returns the first key that is an instance of type, or null. If
        // several match, which one is returned depends on the iteration order of
        // controlComponents.
        for (ControllerComponent component : controlComponents.keySet()) {
            if (type.isInstance(component)) return type.cast(component);
        }
        return null;
    }
    public void setOnPositionChangedListener(VideoView.OnPositionChangedListener listener) {
        PipControlView controlView = getPipControlView();
        if (null != controlView) controlView.setOnPositionChangedListener(listener);
    }
}
