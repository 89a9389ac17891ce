package com.dratavia.debug.library.recycleview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavia.kidreading.basic.log.Logger2

/**
 * LinearLayoutManager for a list whose adapter may change between a notify and the next layout:
 * the inconsistency RecyclerView reports as IndexOutOfBoundsException is logged and the layout skipped.
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Logger2.tag("WrapContentLLM").warn("layout skipped: %s", e.message ?: "")
        }
    }
}
