/*
 * Base class for interstitial ad helpers that delay a caller's action until the ad has finished,
 * based on the AdState that subclasses report through getState. showWithCallback stores the action
 * and runs it at once when the state is BEFORE_SHOW, when the ad is not shown, or when the state
 * is AFTER_SHOW. Otherwise finishShowing runs it on AFTER_DISMISS, and finishLoading runs it on
 * AFTER_LOAD or AFTER_DISMISS. The class also holds static audio state shared by every subclass: a
 * receiver that captures an item when playback pauses, and a helper that unregisters that
 * receiver.
 */
package com.mivorio.dev623844.app686905;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class InterstitialHelperBase {
    static AudioServiceReceiver audioReceiver;
    static LocalBroadcastManager localBroadcastManager;
    static Context appContext;
    static AudioItem currentAudioItem;
    static boolean awaitingPausedItem;

    /**
     * Holds at most one action; a new showWithCallback call replaces any action that has not run
     * yet.
     */
    private Runnable pendingAction;
    boolean enabled = true;

    protected abstract boolean showAd(Activity activity);
    protected abstract boolean isLoaded();
    protected abstract boolean canShow();
    protected abstract int getState();
    protected abstract void load();
    protected abstract boolean tryShow();

    protected void onAdClosed() {
    }

    /**
     * Runs the pending action only when the state is AFTER_LOAD or AFTER_DISMISS, and notifies
     * AdHelper in every case.
     */
    protected final void finishLoading() {
        if (getState() == AdState.AFTER_LOAD || getState() == AdState.AFTER_DISMISS)
            runPendingAction();
        AdHelper.onInterstitialFinished();
    }

    /**
     * Only AFTER_DISMISS releases the pending action, but AdHelper is notified in every case.
     */
    protected final void finishShowing() {
        if (getState() == AdState.AFTER_DISMISS)
            runPendingAction();
        AdHelper.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String actionExtra = intent.getStringExtra("");
                // Only Paused does anything. When awaitingPausedItem is set, the parcelable extra
                // is stored as currentAudioItem and the flag is cleared, so only the first pause
                // after the flag is set is captured.
                switch (AudioPlayer.PlaybackState.valueOf(actionExtra)) {
                    case Preparing:
                        break;
                    case Paused:
                        if (awaitingPausedItem) {
                            currentAudioItem = intent.getParcelableExtra("");
                            awaitingPausedItem = false;
                        }
                        break;
                    case Stopped:
                        break;
                    case Playing:
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An IllegalArgumentException from unregistering is logged instead of thrown, and the field is
     * nulled either way, so later calls do nothing.
     */
    static void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(audioReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
                e.printStackTrace();
            }
            audioReceiver = null;
        }
    }

    /**
     * In state BEFORE_SHOW the action runs at once and no ad is shown. It also runs when the ad
     * cannot be shown, or when the state is AFTER_SHOW. Otherwise it waits for finishShowing.
     */
    public final boolean showWithCallback(Runnable action) {
        pendingAction = action;
        if (getState() == AdState.BEFORE_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialFinished();
            return false;
        }

        boolean shown = tryShow();
        if (!shown || getState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }

        return shown;
    }

    /**
     * The action is cleared after it returns, so each stored action runs once.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            pendingAction.run();
            this.pendingAction = null;
        }
    }
}
