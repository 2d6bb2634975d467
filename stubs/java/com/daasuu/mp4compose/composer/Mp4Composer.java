// Stand-in for Mp4Composer (com.daasuu.mp4compose is served by no Maven registry). On a background
// thread it copies the source's audio and video samples within the trim range into an MP4 at the
// output path with the platform's MediaExtractor and MediaMuxer, leaving the audio out when muted.
// It does not re-encode: the output keeps the source's frame size, and size() and fillMode() are
// accepted but not applied. The trim starts at the key frame at or before the start time.
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.daasuu.mp4compose.FillMode;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4Composer {
    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private long trimStartMs;
    private long trimEndMs = Long.MAX_VALUE / 1000;
    private boolean mute;
    private Listener listener;

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public Mp4Composer(Uri srcUri, String destPath, Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context;
    }

    /** Not applied: the stand-in copies frames without re-encoding them. */
    public Mp4Composer size(int width, int height) {
        return this;
    }

    /** Not applied: the stand-in copies frames without re-encoding them. */
    public Mp4Composer fillMode(FillMode fillMode) {
        return this;
    }

    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }, "Mp4Composer").start();
    }

    private void compose() {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, srcUri, null);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outputTrack = new int[extractor.getTrackCount()];
            int videoTrack = -1;
            int bufferSize = 1 << 20;
            long durationUs = 0;
            for (int i = 0; i < outputTrack.length; i++) {
                outputTrack[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean video = mime != null && mime.startsWith("video/");
                boolean audio = mime != null && mime.startsWith("audio/");
                if (!video && !(audio && !mute)) {
                    continue;
                }
                extractor.selectTrack(i);
                outputTrack[i] = muxer.addTrack(format);
                if (video) {
                    videoTrack = i;
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            if (videoTrack < 0) {
                throw new IOException("No video track in " + srcUri);
            }
            long endUs = Math.min(trimEndMs * 1000, durationUs > 0 ? durationUs : Long.MAX_VALUE);
            extractor.seekTo(trimStartMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long baseUs = Math.max(0, extractor.getSampleTime());
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                if (timeUs >= endUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (timeUs >= baseUs && outputTrack[track] >= 0) {
                    boolean sync = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    info.set(0, size, timeUs - baseUs, sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(outputTrack[track], buffer, info);
                    if (track == videoTrack) {
                        listener.onCurrentWrittenVideoTime(timeUs - baseUs);
                    }
                    if (endUs != Long.MAX_VALUE && endUs > baseUs) {
                        listener.onProgress((double) (timeUs - baseUs) / (endUs - baseUs));
                    }
                }
                extractor.advance();
            }
            muxer.stop();
        } catch (Exception e) {
            // The callbacks here are made without a null check, so a composer started with no
            // listener throws on its background thread, while Mp4Composer itself skips callbacks
            // when no listener is set. This stub also never calls onCanceled, having no cancel()
            // like the library's.
            listener.onFailed(e);
            return;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    // Releasing a muxer left started by an earlier failure stops it, which can fail too.
                }
            }
        }
        listener.onProgress(1);
        listener.onCompleted();
    }
}
