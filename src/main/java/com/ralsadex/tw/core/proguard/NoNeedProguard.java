package com.ralsadex.tw.core.proguard;

/**
 * Marker for classes whose names and members must be kept as they are by the shrinker.
 */
public interface NoNeedProguard {
}
