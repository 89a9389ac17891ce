package com.dratavia.kidreading.basic.glide;

import com.bumptech.glide.request.target.Target;

/**
 * A Glide Target with no members of its own; implementations forward the bookkeeping methods to
 * GlideTargetDelegate.
 */
public interface BitmapTarget<T> extends Target<T> {
}
