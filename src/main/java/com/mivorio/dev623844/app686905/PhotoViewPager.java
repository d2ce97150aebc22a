package com.mivorio.dev623844.app686905;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
	/** The view being worked on in the current page; cleared when another page is selected. */
	View activeView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With smoothScroll false, the pager jumps to the page without animating.
	 */
	public void scrollToPage(int page, boolean smoothScroll) {
		setCurrentItem(page, smoothScroll);
	}
}
