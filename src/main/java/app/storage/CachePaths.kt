package app.storage

object CachePaths {
    /**
     * 外部存储下的默认缓存目录模板
     */
    var cacheDirTemplate = "/storage/emulated/0/Android/data/%s/cache"
    /**
     * Null until assigned; nothing here fills it from the template.
     */
    var cacheDir: String? = null
}
