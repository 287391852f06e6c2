package com.ralsadex.tw.tw;

/**
 * An object a TWProvider resolves from a TWPath.
 */
public class TWObject {
}
