/*
 * Carries one nullable enable flag as a message, converting to and from a one-element list;
 * equality and hashing compare those lists, so messages with equal flags match.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class ToggleMessage(val enable: Boolean? = null) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ToggleMessage {
      // Reads only index 0, so an empty list throws and extra elements are ignored.
      val enable = pigeonVar_list[0] as Boolean?
      return ToggleMessage(enable)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      enable,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ToggleMessage) {
      return false
    }
    if (this === other) {
      return true
    }
    return toList() == other.toList()
  }

  override fun hashCode(): Int = toList().hashCode()
}
