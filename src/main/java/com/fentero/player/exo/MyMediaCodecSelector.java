/*
 * Supplies ExoPlayer with decoder lists by passing each query to MyMediaCodecUtil, rethrowing its
 * checked DecoderQueryException as an unchecked RuntimeException, because the interface method
 * declares no checked exceptions.
 */
package com.fentero.player.exo;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.List;

public class MyMediaCodecSelector implements MediaCodecSelector {

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) {
        try {
            return MyMediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        } catch (MyMediaCodecUtil.DecoderQueryException e) {
            throw new RuntimeException(e);
        }
    }
}
