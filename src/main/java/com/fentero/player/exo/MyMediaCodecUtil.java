/*
 * Wraps one static ExoPlayer query so callers catch this class's own checked exception instead of
 * ExoPlayer's; the original exception stays available as the cause.
 */
package com.fentero.player.exo;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.List;

/** Asks ExoPlayer's MediaCodecUtil for the decoders of a MIME type. */
public class MyMediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The MIME type and the secure and tunneling flags are passed through unchanged.
     */
    public static List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling) throws DecoderQueryException {
        try {
            return MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw new DecoderQueryException(e);
        }
    }
}
