package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video from a URL with MediaPlayer on a TextureView, so the picture can be scaled and
 * cropped like an image. The player is prepared once both the data source and the surface exist;
 * play() before that starts playback as soon as it is prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /**
         * Fills the view, keeping the video's proportions and cropping the overflow equally on
         * both sides.
         */
        CENTER_CROP
    }

    public enum State {
        UNINITIALIZED, PLAY, PAUSE, STOP, END
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();
        void onVideoEnd();
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String dataSource;
    private boolean looping;
    private boolean prepared;
    private boolean playCalled;
    private float videoWidth;
    private float videoHeight;
    private ScaleType scaleType;
    private State mState = State.UNINITIALIZED;
    private MediaPlayerListener listener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public State getmState() {
        return mState;
    }

    /**
     * Called before the video is prepared, this keeps it from starting once it is.
     */
    public void pause() {
        playCalled = false;
        if (mState != State.PLAY) {
            return;
        }
        mediaPlayer.pause();
        mState = State.PAUSE;
    }

    public void play() {
        playCalled = true;
        if (mediaPlayer == null && dataSource != null && surface != null) {
            // stop() released the player, so it is prepared again and starts when ready.
            prepare();
            return;
        }
        if (!prepared || mState == State.PLAY) {
            return;
        }
        mediaPlayer.start();
        mState = State.PLAY;
    }

    /**
     * Replaces any current video; a null URL leaves nothing to play.
     */
    public void setDataSource(String url) {
        stop();
        dataSource = url;
        if (dataSource != null && surface != null) {
            prepare();
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTextureViewSize();
    }

    /**
     * Releases the player; play() prepares the same video again.
     */
    public void stop() {
        playCalled = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mState = State.STOP;
        }
    }

    private void prepare() {
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                updateTextureViewSize();
                if (playCalled) {
                    mp.start();
                    mState = State.PLAY;
                }
                if (listener != null) {
                    listener.onVideoPrepared();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTextureViewSize();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mState = State.END;
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });

        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the texture about the view's centre so that the video covers the view with its own
     * proportions. Until the video size is known, the texture is left as it is.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (scaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // The texture is stretched to the view by default; scaling by the larger ratio undoes the
        // stretch on one axis and crops on the other. A 1920x1080 video in a 1000x1000 view gets
        // x scaled by 1.78 and y by 1.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (dataSource != null && mediaPlayer == null) {
            prepare();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTextureViewSize();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
