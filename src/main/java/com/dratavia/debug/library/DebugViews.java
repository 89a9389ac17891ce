package com.dratavia.debug.library;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * findViewById over a fragment's view that yields null while the fragment has no view. Java, so
 * the Kotlin properties built on it (DebugFragmentViews.kt) get platform types, as the
 * kotlinx.android.synthetic properties they replace had.
 */
final class DebugViews {
    private DebugViews() {
    }

    static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
