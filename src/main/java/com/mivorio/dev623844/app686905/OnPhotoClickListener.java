/*
 * Callback that receives the position of a tapped photo in its list.
 */
package com.mivorio.dev623844.app686905;

public interface OnPhotoClickListener {
	void onPhotoClick(int position);
}
