/*
 * Builds a Koin module by running the declaration block on a new Module before returning it.
 */
package app.koin.ext

import org.koin.core.module.Module

fun createModule(createdAtStart: Boolean = false, moduleDeclaration: Module.() -> Unit): Module {
    val module = Module(createdAtStart)
    module.moduleDeclaration()
    return module
}
