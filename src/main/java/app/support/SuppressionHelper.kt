/*
 * Supplies overridable hooks for exception suppression, random numbers and a time source, and a
 * subclass can replace each one.
 */
package app.support

import java.lang.reflect.Method

open class SuppressionHelper {
    /**
     * 当平台支持异常抑制时，将[exception]添加到指定的[cause]的抑制异常列表中。
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * 返回默认的 Random 实例。
     */
    open fun newRandom(): kotlin.random.Random = kotlin.random.b_2()

    open fun getTimeSource(): kotlin.time.a = throw NullPointerException()

    private object SuppressedMethods {

        // Looked up by reflection once, when SuppressedMethods is first used. On a platform whose
        // Throwable lacks addSuppressed(Throwable), this is null and addSuppressed does nothing.
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { m -> m.name == "addSuppressed" && (m.parameterTypes.singleOrNull() == Throwable::class.java) }
        val getSuppressedMethod: Method? = Throwable::class.java.methods.find { m -> m.name == "getSuppressed" }
    }
}
