package com.ixtavia.android.ads;

/**
 * Stand-in for the ixtavia SDK's ad listener. AdView only keeps it; it is told nothing.
 */
public interface AdListener {
}
