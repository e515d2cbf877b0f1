/*
 * Picks the random and time source implementations by Android SDK level, which is read once by
 * reflection. For example, SDK 30 gets the inherited random but MonotonicTimeSource.
 */
package app.platform

import app.random.PlatformRandom
import compat.suppress.ThrowableSuppressor

public open class PlatformRandomProvider : ThrowableSuppressor() {
	override fun defaultPlatformRandom() = if (isSdkAtLeast(34)) {
		PlatformRandom()
	} else {
		super.defaultPlatformRandom()
	}
	override fun defaultTimeSource() = if (isSdkAtLeast(26)) {
		MonotonicTimeSource()
	} else {
		SystemTimeSource()
	}
	
	// Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive
	internal object SdkVersion {
		val sdkInt = try {
			Class.forName("android.os.Build\$VERSION")
				.getField("SDK_INT")
				.get(null)
				.let {it as? Int}
				.let {if (it != null && it > 0) it else null}
		} catch (e: Throwable) {
			null
		}
	}
	
	/**
	 * An unreadable SDK level (null) counts as new enough, so both checks pass and the newest
	 * choices win.
	 */
	fun isSdkAtLeast(sdkInt: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= sdkInt
}
