/*
 * Wraps an optional enabled flag and converts it to and from a one-element list for message
 * encoding.
 */
package unnamed

data class IsEnabledMessage (
    val enabled: Boolean? = null
)
{
  companion object {
    fun fromList(list: List<Any?>): IsEnabledMessage {
      // Reads index 0, so an empty list throws, and a non-Boolean element fails the cast.
      val enabled = list[0] as Boolean?
      return IsEnabledMessage(enabled)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      enabled,
    )
  }
}
