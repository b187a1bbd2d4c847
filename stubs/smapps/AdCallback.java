/*
 * Stand-in for the smapps ad SDK's callback, which can't be had here. It holds only the member
 * the game calls; the stand-in AdManager never shows an ad, so nothing calls it from the SDK side.
 */
package smapps;

public interface AdCallback {
    void onAdClosed(int code);
}
