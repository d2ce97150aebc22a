package com.mivorio.dev623844.app686905;

/** The states of an interstitial's ad flow, as InterstitialHelperBase.getState reports them. */
public final class AdState {
	/**
	 * Plain int codes; getState reports one of these four.
	 */
	public static final int AFTER_LOAD = 0;
	public static final int BEFORE_SHOW = 1;
	public static final int AFTER_SHOW = 2;
	public static final int AFTER_DISMISS = 3;

	private AdState() {
	}
}
