/*
 * Passes incoming audio bytes to a muxer track and stamps each buffer with a time derived from the
 * frames already written. start adds the track and starts the muxer once. encode does nothing
 * before start or after stop. When the muxer reports byteOutput, the bytes it returns go to the
 * listener.
 */
package audio.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import c6.EncoderConfig
import e6.Muxer
import h6.CodecFactory
import java.nio.ByteBuffer

//将待编码的数据交给复用器，由复用器写入，或者把结果数据通过回调返回给调用方
internal class MediaCodecEncoder(
    config: EncoderConfig,
    format: CodecFactory,
    private val mediaFormat: MediaFormat,
    private val listener: EncodeCallback,
) : AudioEncoder {

    private val bufferInfo = MediaCodec.BufferInfo()
    private var started = false
    private var muxer: Muxer
    /**
     * Frames written so far, which drives presentationTimeUs.
     */
    private var sampleCount: Long = 0
    private val frameSizeInBytes: Int
    private val sampleRate: Int
    private var trackIndex = -1

    /**
     * Example: sampleCount 22050 at sampleRate 44100 gives 500000 µs.
     */
    val presentationTimeUs: Long
        get() = sampleCount * 1000000 / sampleRate

    init {
        muxer = format.createMuxer(config.muxerConfig)
        frameSizeInBytes = mediaFormat.getInteger("x-frame-size-in-bytes")
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
    }

    override fun start() {
        if (started) {
            return
        }
        // trackIndex stays -1 until this runs.
        trackIndex = muxer.addTrack(mediaFormat)
        muxer.start()
        started = true
    }

    override fun stop() {
        if (started) {
            started = false
            muxer.stop()
        }
    }

    override fun encode(bytes: ByteArray) {
        if (!started) {
            return
        }

        //拿到需要编码的数据的ByteBuffer
        val byteBuffer = ByteBuffer.wrap(bytes)
        val size = byteBuffer.remaining()

        //将数据的位置、大小和时间戳填入 bufferInfo
        val frameCount = size / frameSizeInBytes
        bufferInfo.offset = byteBuffer.position()
        // A wrapped array starts at position 0 with its limit at the array length, so this covers
        // the whole array.
        bufferInfo.size = byteBuffer.limit()
        // Set before sampleCount grows, so the stamp marks the start of this buffer.
        bufferInfo.presentationTimeUs = presentationTimeUs

        //写入复用器或者回调数据
        if (muxer.byteOutput) {
            val writeResult = muxer.writeForBytes(trackIndex, byteBuffer, bufferInfo)
            listener.onEncoded(writeResult)
        } else {
            muxer.write(trackIndex, byteBuffer, bufferInfo)
        }
        sampleCount += frameCount
    }
}
