/*
 * newInstance stores the path, title, caption and caption flag in the arguments and hands over the
 * thumbnail store. onCreateView fills the page from those arguments and loads the full photo from
 * the assets with Glide, showing the cached thumbnail as a placeholder meanwhile.
 * setCaptionVisible writes the flag back into the arguments before it touches the view.
 */
package com.mivorio.dev623844.app686905;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo pager: the photo with its title and caption. The caption's visibility is
 * kept in the arguments, so a page that is made again keeps it.
 */
public class PhotoViewerFragment extends Fragment {
	private CaptionStore store;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, CaptionStore store) {
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putString("title", title);
		args.putString("caption", caption);
		args.putBoolean("captionVisible", captionVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		// The store is a plain field, so a fragment that the system rebuilds loses it;
		// onCreateView then falls back to the shared instance.
		fragment.store = store;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
		captionView = (TextView) view.findViewById(R.id.caption);
		captionView.setText(args.getString("caption"));
		// With animate false, a freshly made page shows its saved state at once, without a fade.
		setCaptionVisible(args.getBoolean("captionVisible"), false);

		if (store == null) {
			store = CaptionStore.getInstance(getActivity());
		}
		String path = args.getString("path");
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// A null task only reads the cache, so a thumbnail that is not yet decoded gives a null
		// placeholder and nothing is decoded here.
		Glide.with(getActivity()).load("file:///android_asset/" + path).placeholder(store.getThumbnail(path, null)).into(photo);
		registerForContextMenu(photo);
		return view;
	}

	/** Shows or hides the caption, fading it when animate is true. */
	public void setCaptionVisible(final boolean visible, boolean animate) {
		// The flag is saved first, even when the view does not exist yet, so a page that is
		// created or recreated later picks up the latest state.
		getArguments().putBoolean("captionVisible", visible);
		if (captionView == null) {
			return;
		}
		// Cancelling a running fade keeps its end action from setting the opposite visibility
		// after this call.
		captionView.animate().cancel();
		if (animate) {
			// The caption must stay visible while it fades out too; the end action makes it GONE
			// once alpha reaches 0.
			captionView.setVisibility(View.VISIBLE);
			captionView.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
				@Override
				public void run() {
					captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			captionView.setAlpha(visible ? 1f : 0f);
			captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
