/*
 * Records a url together with two optional MD5 strings.
 */
package com.dratavia.kidreading.pingback.bean

class CheckMD5Track(val url: String, val download_file_md5: String?, val manifest_asset_md5: String?)
