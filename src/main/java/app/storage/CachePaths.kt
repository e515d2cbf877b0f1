package app.storage

object CachePaths {
    /**
     * 外部存储下的默认缓存目录模板
     */
    var cacheDirTemplate = "/storage/emulated/0/Android/data/%s/cache"
    /**
     * The external cache folder (the template's, on a phone), assigned when the upgrade handler is built.
     */
    var cacheDir: String? = null
}
