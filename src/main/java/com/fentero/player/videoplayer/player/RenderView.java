/*
 * TextureView that gives the core a Surface once its texture is available. It recomputes its
 * measured size from the video size and scale type, and each change to either requests a new
 * layout. VideoPlayer creates one per prepare and passes it the core's size reports.
 */
package com.fentero.player.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Shows a core's video and sizes itself by the scale type: 0 keeps the video's ratio inside the
 * parent, 1 is 16:9, 2 is 4:3, 3 fills the parent, 4 is the video's own size, 5 fills by cropping.
 */
public class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
    private final AbstractPlayer player;
    private int videoWidth, videoHeight, scaleType;

    public RenderView(Context context, AbstractPlayer player, int scaleType) {
        super(context);
        this.player = player;
        this.scaleType = scaleType;
        setSurfaceTextureListener(this);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        // Until the video size is known, or for fill (3), the view keeps the size the parent
        // offers.
        if (videoWidth > 0 && videoHeight > 0 && height > 0 && scaleType != 3) {
            float ratio = scaleType == 1 ? 16f / 9 : scaleType == 2 ? 4f / 3 : (float) videoWidth / videoHeight;
            // Native size ignores the parent's limits, so a large video can measure bigger than
            // its parent.
            if (scaleType == 4) {
                width = videoWidth;
                height = videoHeight;
            } else if (scaleType == 5 ? (float) width / height < ratio : (float) width / height > ratio) {
                // Crop example: a height of 1920 times 1.778 gives a width of about 3413, wider
                // than the view.
                width = (int) (height * ratio);
            } else {
                // Fit example: 1080 / 1.778 gives a height of about 607, so the video sits
                // letterboxed in the view.
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each new texture gets a new Surface, which is handed to the core.
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
