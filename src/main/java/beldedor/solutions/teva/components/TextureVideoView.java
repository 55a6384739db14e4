/*
 * Plays one video from a URI on a TextureView and scales it to cover the view. setDataSource
 * starts asynchronous preparation, and play only records the wish to play until onPrepared arrives
 * and starts playback. That lets play come either before or after preparation. The surface is
 * attached when the texture becomes available and cleared when it is destroyed. The transform is
 * recomputed whenever the view, the texture or the video size changes, and detaching from the
 * window releases the player.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Reproduce un vídeo sobre un TextureView, recortado al centro (CENTER_CROP).
 * Sin superficie (p. ej. sin aceleración) el reproductor sigue su curso y la vista se muestra igual.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        CENTER_CROP
    }

    private MediaPlayer mMediaPlayer;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private int mVideoWidth, mVideoHeight;
    /**
     * mIsPlayCalled bridges a play() that comes before preparation ends with onPrepared;
     * mIsDataSourceSet and mIsPrepared go back to false on detach.
     */
    private boolean mIsDataSourceSet, mIsPrepared, mIsPlayCalled;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMediaPlayer = new MediaPlayer();
        setSurfaceTextureListener(this);
        // Sin fotograma dibujado (p. ej. sin aceleración) se ve el fondo de la pantalla, no un hueco.
        setOpaque(false);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTextureViewSize();
    }

    /**
     * Call once, before play. If the source cannot be set, the error is logged and no listeners
     * are added, so play stays a no-op.
     */
    public void setDataSource(Context context, Uri uri) {
        try {
            mMediaPlayer.setDataSource(context, uri);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e("TextureVideoView", "No se puede abrir " + uri, e);
            return;
        }
        mIsDataSourceSet = true;
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTextureViewSize();
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                if (mIsPlayCalled) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void play() {
        if (!mIsDataSourceSet) {
            return;
        }
        // Before preparation only the flag is set, and onPrepared starts playback later.
        mIsPlayCalled = true;
        if (mIsPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    /*<-- Escala el vídeo para que cubra la vista entera manteniendo su proporción -->*/
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Waits until both the video size and the laid-out view size are known, which also keeps
        // the divisions below away from zero.
        if (mScaleType != ScaleType.CENTER_CROP || mVideoWidth == 0 || mVideoHeight == 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Example: a 1080x1920 view showing 1920x1080 video gives scale max(0.5625, 1.778) =
        // 1.778. The texture stretches the frame to the view, so the matrix scales x by
        // 1920*1.778/1080 ≈ 3.16 and y by 1.0 about the centre. The video keeps its shape, fills
        // the height and is cut at the left and right.
        float scale = Math.max(viewWidth / mVideoWidth, viewHeight / mVideoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(mVideoWidth * scale / viewWidth, mVideoHeight * scale / viewHeight,
                viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the texture each time it becomes available.
        mMediaPlayer.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTextureViewSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mMediaPlayer.setSurface(null);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release both flags go false, so play returns early instead of reaching the
        // released player.
        mMediaPlayer.release();
        mIsPrepared = false;
        mIsDataSourceSet = false;
    }
}
