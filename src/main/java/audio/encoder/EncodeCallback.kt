/*
 * Receives encoded bytes or an error from an encoder.
 */
package audio.encoder

interface EncodeCallback {
    fun onEncoded(bytes: ByteArray)
    fun onError(ex: Exception)
}
