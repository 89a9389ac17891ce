package com.dratavia.kidreading.basic.bean

/**
 * The config's offline-package manifest: url of the manifest JSON (absolute, or relative to the base
 * URL), its md5 and version.
 */
class ManifestModel(val url: String?, val md5: String?, val version: String?)
