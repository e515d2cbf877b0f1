/*
 * Contract for audio encoders: start, feed bytes, then stop.
 */
package audio.encoder

interface AudioEncoder{

    /**
     * 开始编码
     */
    fun start()

    /**
     * 结束编码
     */
    fun stop()

    /**
     * 编码
     */
    fun encode(bytes: ByteArray)
}
