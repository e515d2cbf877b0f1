/*
 * Stores, reads and removes int values in the private "Suki" shared preferences file; readInt
 * returns -1 for a missing key, and writes apply asynchronously.
 */
package app.memorial

import android.content.Context

object SukiPrefs {
  fun saveInt(context: Context, key: String, value: Int) {
    context.getSharedPreferences("Suki", Context.MODE_PRIVATE).edit().putInt(key, value).apply()
  }

  fun readInt(context: Context, key: String): Int {
    return context.getSharedPreferences("Suki", Context.MODE_PRIVATE).getInt(key, -1)
  }

  fun removeKey(context: Context, key: String) {
    context.getSharedPreferences("Suki", Context.MODE_PRIVATE).edit().remove(key).apply()
  }
}
