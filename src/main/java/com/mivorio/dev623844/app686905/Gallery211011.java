/*
 * Shows the app's bundled asset photos as a grid of square thumbnails. A tap opens a detail
 * screen. A long press offers a menu to set the photo as wallpaper or to share it. onCreate sizes
 * the columns from the screen and attaches PhotoIndexAdapter, whose holders send clicks and menu
 * positions back to this activity. Setting a wallpaper may wait on a storage permission request,
 * so the chosen row is kept in pendingPosition between onContextItemSelected and
 * onRequestPermissionsResult. wallpaperSetPending links direct WallpaperManager writes to
 * WallpaperChangeReceiver, which reports success.
 */
package com.mivorio.dev623844.app686905;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery211011 extends MivorioActivity implements OnPhotoClickListener {

	/**
	 * Shared by every instance; read only by isMenuEnabled, with the key "none".
	 */
	private static final MivorioActivity.MenuHelper menuHelper = new MivorioActivity.MenuHelper();

	/**
	 * Worked out once, when the class loads. It is static so the nested view holder can read it
	 * when deciding which context menu entries to add.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static boolean shareEnabled = true;
	/**
	 * Holds the request code that the rationale dialog's listener passes to requestPermissions, so
	 * the result lands in the PERMISSIONS_REQUEST_FILE_WRITE branch.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the long-pressed position while the permission request is in progress; setWallpaper is
	 * later called with it.
	 */
	private int pendingPosition;

	PhotoIndexAdapter adapter;
	static final int PERMISSIONS_REQUEST_FILE_WRITE = 2;
	/**
	 * -1 means not yet loaded; onCreate then reads it from IndexPreferences.
	 */
	int startIndex = -1;
	private int defaultIndex = -1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Set to true just before a direct WallpaperManager.setStream call, so only those changes
	 * produce the success toast. A failed write sets it back to false.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver =  new WallpaperChangeReceiver();

	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * 1 builds a GridLayoutManager with spacing; 0 or any other value builds a vertical
	 * LinearLayoutManager.
	 */
	private int layoutMode = 1;

	private Uri exportImageFile(int position, final boolean forWallpaper) {
		Uri outputUri = null;
		final String assetFile = getImagePath(position);
		if (assetFile != "") {
			final Uri assetUri = Uri.parse(assetFile);
			if (assetUri != null) {
				String assetFilename = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "beach.png" gives ".png".
				String assetFileExt = assetFilename.substring(assetFilename.lastIndexOf("."));
				String target;
				String ext;
				if (forWallpaper) {
					target = "wallpaper";
					if (assetFilename != null && !"".equals(assetFilename)) {
						ext = assetFileExt;
					} else {
						ext = ".jpg";
					}
				} else {
					if (assetFilename != null && !"".equals(assetFilename)) {
						target = assetFilename;
						ext = assetFileExt;
					} else {
						target = "image";
						ext = ".jpg";
					}
				}
				File output = null;
				File targetDir;
				// On Froyo and later the public Pictures directory API is used. Older builds put
				// the same path together by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Light Wallpaper");
				} else {
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator  + Environment.DIRECTORY_PICTURES + File.separator + "Light Wallpaper");
				}
				if (!targetDir.exists()) {
					// The folder must exist before FileOutputStream opens a file inside it.
					targetDir.mkdirs();
				}
				String outputPath = targetDir.getAbsolutePath();
				if (outputPath != null) {
					outputPath = uniqueFilePath(outputPath, target, ext);
				}
				if (outputPath != null) {
					outputUri = Uri.parse(outputPath);
					if (outputUri != null) {
						output = new File(outputUri.getPath());
					}
				}
				if (output != null) {
					try {
						AssetFileDescriptor input = getResources().getAssets().openFd(assetFile);
						copyAssetToFile(input, output);
						// The scan makes MediaStore aware of the copy, so setWallpaper's query by
						// path can find its row.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy removes the partial file so it is not left in the public
						// folder.
						output.delete();
					}
				}
			}
		}
		return outputUri;
	}

	private static String uniqueFilePath(String dirPath, String filename, String ext) {
		String target = filename + ext;
		int index = 0;
		File targetFile = new File(dirPath, target);
		while (targetFile.exists()) {
			index++;
			target = filename + index + ext;
			targetFile = new File(dirPath, target);
		}
		return "file://" + dirPath + File.separator + target;
	}

	/**
	 * Streams the asset in 8 KB chunks. An IOException during copy or close is printed and held.
	 * The last one held is rethrown only after the finally block has tried to close the streams,
	 * so the caller still sees the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor input, File output)
			throws IOException {
		InputStream inStream = null;
		OutputStream outStream = null;
		IOException internalException = null;
		try {
			byte[] buffer = new byte[8192];
			inStream = new BufferedInputStream(input.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(output));
			int bytesRead;
			while ((bytesRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			internalException = e;
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				internalException = e;
				e.printStackTrace();
			}
		}
		if (internalException != null) {
			throw internalException;
		}
	}

	/**
	 * Maps a grid position to an asset path by prefixing the gallery folder to the entry in the
	 * photo_files array. The result stays empty when that entry is empty. position must be a valid
	 * index into the array.
	 */
	private String getImagePath(int position) {
		String assetFile = "";
		String[] paths = getResources().getStringArray(R.array.Gallery211011_photo_files);
		if (paths[position] != "") {
			 assetFile = "Gallery211011/gallery_686905_623844_211011/" + paths[position];
		}
		return assetFile;
	}

	/**
	 * Below Gingerbread, when no chooser is supported, the asset stream goes straight to
	 * WallpaperManager. Otherwise the asset is exported, a MediaStore content Uri is found for it,
	 * and an ACTION_ATTACH_DATA chooser is started. If no activity handles the chooser, the system
	 * wallpaper picker is tried, then a direct write.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
				String assetFile = getImagePath(position);
				try {
					if (assetFile != "") {
						// Raised before the write so the WALLPAPER_CHANGED broadcast shows the
						// success toast.
						wallpaperSetPending = true;
						try (InputStream input = getResources().getAssets().open(assetFile)) {
							WallpaperManager.getInstance(this).setStream(input);
						}
					}
				} catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
				return;
			}
			if (wallpaperEnabled) {
				String assetFile = getImagePath(position);
				if (assetFile != "") {
					Uri extractedAssetUri = exportImageFile(position, wallpaperEnabled);
					File extractedAsset = new File(extractedAssetUri.getPath());

					final String selectedImagePath = extractedAsset.getAbsolutePath();
					// Looks up the MediaStore row whose DATA column equals the exported file's
					// absolute path, fetching only _ID.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{ MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{ selectedImagePath }, null);

					// resolve a content URI for the exported image
					Uri mediaUri;

					// A found row becomes a content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI/42.
					// If there is no row but the file exists, a new row is inserted. If neither
					// holds, mediaUri is null and nothing is launched.
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (extractedAsset.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, selectedImagePath);
						mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						mediaUri = null;
					}
					if (cursor != null) {
						cursor.close();
					}

					if (mediaUri != null) {
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(mediaUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The receiving app is not this one, so it needs the grant flags to open
						// the content Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent wallpaperChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(wallpaperChooser);
							return;
						} catch (ActivityNotFoundException e) {
							// Fallback order: system wallpaper picker first, then the direct
							// WallpaperManager write below.
							if (WallpaperHelper.hasWallpaperPicker()) {
								WallpaperHelper.openWallpaperPicker(this);
								return;
							}
							// no native wallpaper chooser, so default to setting wallpaper directly
							try {
								if (assetFile != "") {
									wallpaperSetPending = true;
									try (InputStream input = getResources().getAssets().open(assetFile)) {
										WallpaperManager.getInstance(this).setStream(input);
									}
								}
							} catch (IOException ioException) {
								wallpaperSetPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException nullPointerException) {
								//ignore if null
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPhotoClick(int position) {
		try {
			Class<?> clazz = Class.forName("com.mivorio.dev623844.app686905.Gallery211011_Content");
			Intent photoIntent = new Intent(this, clazz);
			photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			photoIntent.putExtra("index_position", position);
			ShareHelper.launch(this, photoIntent);

		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * One item per entry of the photo_index_files array. Each binding asks CaptionStore for a
	 * thumbnail and hands it a ThumbnailTask for that asset.
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private CaptionStore store = null;
		Resources resources;
		int fileArrayRes = R.array.Gallery211011_photo_index_files;
		String[] files;
		private OnPhotoClickListener listener;
		private int thumbSize;

		public PhotoIndexAdapter(Context ctx, int thumbSize, OnPhotoClickListener listener) {
			inflater = LayoutInflater.from(ctx);

			store = CaptionStore.getInstance(ctx);

			resources = ctx.getResources();
			files = resources.getStringArray(fileArrayRes);

			this.thumbSize = thumbSize;
			this.listener = listener;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View entryView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			// Each holder gets the thumbnail size and the click listener at creation; these stay
			// fixed for the holder's life.
			return new PhotoViewHolder(entryView, thumbSize, listener);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
			if (photoHolder != null && photoHolder.thumbnail != null) {
				// The view's tag is set to the asset path before the store is asked. If a drawable
				// comes back at once it is shown and the tag cleared. Otherwise the tag stays and
				// the task is left with the store.
				final String file = "Gallery211011/gallery_686905_623844_211011/" + files[position];
				ThumbnailTask task = new ThumbnailTask(photoHolder.thumbnail, file);
				photoHolder.thumbnail.setTag(file);
				BitmapDrawable thumbDrawable = store.getThumbnail(file, task);
				if (thumbDrawable != null) {
					photoHolder.thumbnail.setImageDrawable(thumbDrawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final int getItemCount() {
			return files.length;
		}

		/**
		 * Forces the thumbnail to a thumbSize square. It registers for context menus only when
		 * wallpaper or share is enabled.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			private OnPhotoClickListener listener;

			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbSize, OnPhotoClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1); the listener gets
					// it unchanged.
					int position = getAdapterPosition();
					listener.onPhotoClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position goes in the menu item id and the action in the group. Group
				// FIRST is wallpaper and FIRST+2 is share; onContextItemSelected reads them back.
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	protected final boolean isAdsEnabled() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityName() {
		return "Photo Index";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery211011_activity_title);
	}

	@Override
	protected final boolean isMenuEnabled() {
		return menuHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void initAds() {
		super.initAds();
		AdHelper.loadAds(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position set in onCreateContextMenu; -1 means no valid row
		// and falls through to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				// wallpaper
				case Menu.FIRST: {
					if (wallpaperEnabled) {
						// Stored before the check because the grant arrives later in
						// onRequestPermissionsResult. That method sets the wallpaper for
						// pendingPosition, not for this item.
						permissionRequestCode = PERMISSIONS_REQUEST_FILE_WRITE;
						pendingPosition = position;
						boolean permitted = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
						if (!permitted) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									"android.permission.WRITE_EXTERNAL_STORAGE")) {
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlgInterface, int buttonID) {
										if (buttonID == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery211011.this,
													new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
										}
									}
								};

								android.support.v7.app.c.a builder =
										new android.support.v7.app.c.a(this)
												.b(message)
												.a(listener)
												.b(listener);

								android.support.v7.app.c alert = builder.a();
								alert.show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
										PERMISSIONS_REQUEST_FILE_WRITE);
							}
						} else {
							setWallpaper(pendingPosition);
						}
					}
					return true;
				}
				// Consumed with no action.
				case Menu.FIRST + 1: {
					return true;
				}
				// share
				case Menu.FIRST+2: {
					if (shareEnabled) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetFile = getImagePath(position);
						if (assetFile != "") {
							// Shares through the app's provider authority with the asset path
							// appended, so no export is needed. The MIME type is always
							// image/jpeg.
							Uri assetUri = Uri.parse("content://com.mivorio.dev623844.app686905.provider.FileAssetProvider/" + assetFile);
							shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				}
				default: {
					break;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register event listener
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);

		if (this.startIndex == -1) {
			// Loaded before initActivity.
			this.startIndex = IndexPreferences.getStartIndex(this);
		}
		initActivity();

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// Aims at three thumbnails across the shorter screen side, rounding the column count
			// up. Example: 800x1280 gives min(266, 426) = 266. 800/266 = 3 but 3.007 > 3, so 4
			// columns, then width 800/4 = 200. On 1080x1920 the division is exact: 3 columns of
			// 360.
			columnWidth = Math.min(screenWidth / 3, screenHeight / 3);
			columnCount = screenWidth / columnWidth;
			double actualWidth = (double)screenWidth / columnWidth;
			if (columnCount < actualWidth) {
				columnCount++;
			}
			// Recomputed so the columns split the screen width evenly after the count changed.
			columnWidth = screenWidth / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoIndexAdapter(this, columnWidth, this);
			if (layoutMode == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		AdHelper.loadAds(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; leaving it out would leak the receiver.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_FILE_WRITE: {
				// A denial or an empty result (the request was cancelled) leaves the wallpaper
				// unchanged with no message.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Any wallpaper change, from any source, reaches onReceive. The toast appears only while
	 * wallpaperSetPending is true, and the flag is then cleared so one write yields one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
