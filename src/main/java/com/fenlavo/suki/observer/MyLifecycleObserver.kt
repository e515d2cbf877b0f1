/*
 * Logs each time the observed lifecycle reaches ON_STOP or ON_START, which marks background and
 * foreground changes.
 */
package com.fenlavo.suki.observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.log.AppLogger

class MyLifecycleObserver: LifecycleObserver {

   /**
    * Must be assigned before the first event, or logging throws.
    */
   lateinit var tag: String
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        AppLogger.log(tag, "应用退到后台")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        AppLogger.log(tag, "应用回到前台")
    }
}
