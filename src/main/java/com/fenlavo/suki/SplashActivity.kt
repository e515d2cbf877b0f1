/*
 * Shows a splash layout, then opens MainActivity with no transition animation and finishes itself.
 */
package com.fenlavo.suki

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        try {
            // Posted with a 100 ms delay on the main looper, so navigation happens only after
            // onCreate has returned.
            Handler(Looper.getMainLooper()).postDelayed({ navigateToMain() }, 100)
        } catch (e: Exception) {
            Log.e("AppLog", "SplashActivity -> onCreate: $e")
        }
    }

    private fun navigateToMain() {
        // Skips navigation if the activity was finished or destroyed during the delay.
        if (!isFinishing && !isDestroyed) {
            startActivity(Intent(this, MainActivity::class.java))
            // 禁用页面切换动画
            overridePendingTransition(0, 0)
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return to it.
            finish()
        }
    }
}
