package provider

/**
 * What a ProviderHolder hands out as its delegate; nothing calls a member of it.
 */
interface Provider
