package com.dratavia.tonic

/**
 * Told by the engine which URL to load.
 */
interface TonicListener {
    fun onLoadUrl(url: String)
}
