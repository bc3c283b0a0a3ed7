/*
 * Stand-in for AndroidSwipeLayout's Attributes.Mode (not served by any registry): how many rows of
 * a swipe adapter may be open at once.
 */
package app.common;

public enum SelectionMode {
    Single, Multiple
}
