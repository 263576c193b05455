/*
 * Callback contract with a single no-argument refresh hook that implementers fill in.
 */
package com.priverex.mediasaver.listener;

public interface RefreshCallback {
    void refresh();
}
