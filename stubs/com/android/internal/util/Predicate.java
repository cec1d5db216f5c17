package com.android.internal.util;

/**
 * Stand-in for a hidden Android interface that old Fresco (0.x, 1.x) still uses but that
 * is gone from the SDK 35 android-all jar Robolectric runs on.
 */
public interface Predicate<T> {
  boolean apply(T t);
}
