/*
 * Defines a single read-only Provider that implementers expose through delegate.
 */
package app.holder

import provider.Provider

interface ProviderHolder {
    val delegate: Provider
}
