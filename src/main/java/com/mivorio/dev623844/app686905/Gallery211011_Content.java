/*
 * Shows a swipeable gallery of image assets whose file names, titles and captions come from
 * parallel string arrays, and lets the user toggle captions, share an image or set it as
 * wallpaper. Caption visibility lives in captionState: new fragments receive it from the adapter,
 * page callbacks reapply it, and it survives recreation through the saved instance state. Setting
 * wallpaper runs requestStoragePermission, then setWallpaper (directly or from the permission
 * result), which copies the asset to the public Pictures folder, registers it in MediaStore and
 * offers it to an ACTION_ATTACH_DATA chooser. When the asset is instead streamed into
 * WallpaperManager, wallpaperSetPending tells the wallpaper-change receiver to show a success
 * toast. The pager adapter keeps weak references to its fragments by position, so a caption toggle
 * can reach pages that are off screen.
 */
package com.mivorio.dev623844.app686905;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery211011_Content extends MivorioActivity implements ViewPager.e {
    /**
     * Static, so every instance of this activity shares one helper; here it is only used by
     * contentHasList.
     */
    private static MivorioActivity.ContentListHelper contentHelper = new MivorioActivity.ContentListHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;

    /**
     * Stored in a field so the rationale dialog's click listener, which runs later, sends the same
     * request code that onRequestPermissionsResult checks for.
     */
    private int storagePermissionRequestCode;
    private boolean scrollToIndexOnStart = true;
    /**
     * Evaluated once per instance; it gates the wallpaper menu entries, the context menu and
     * setWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * once the receiver has shown the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Only an initial value; onCreate replaces it with the saved state or captionsEnabled.
     */
    private boolean captionState = captionsEnabled;
    private CaptionStore captionHelper = null;

    private Uri exportImageFile(int position, boolean forWallpaper) {
        final String imagePath = getImagePath(position);
        Uri uri = null;
        if (imagePath == "")
            return uri;

        uri = Uri.parse(imagePath);
        if (uri == null)
            return uri;

        String lastSegment = uri.getLastPathSegment();
        String filename = "wallpaper";
        // The extension keeps its dot, so "sunset.png" gives ".png".
        String fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));

        if (!forWallpaper) {
            filename = "image";
            if (lastSegment != null && !"".equals(lastSegment)) {
                filename = lastSegment;
            } else
                fileExtension = ".jpg";
        }

        final File destinationFolder;
        // API 8 and later use the public Pictures directory; older releases build the same
        // Pictures/Light Wallpaper path from the storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Light Wallpaper");
        else
            destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Light Wallpaper");

        // Creates the folder and any missing parents before uniqueFilePath checks which names are
        // taken.
        if (!destinationFolder.exists())
            destinationFolder.mkdirs();

        String folderPath = destinationFolder.getAbsolutePath();
        String outputPath;
        if (folderPath != null)
            outputPath = uniqueFilePath(folderPath, filename, fileExtension);
        else
            outputPath = null;

        uri = null;
        if (outputPath != null)
            uri = Uri.parse(outputPath);

        File outputFile = null;
        if (uri != null)
            outputFile = new File(uri.getPath());

        if (outputFile != null) {
            try {
                // openFd needs the asset stored uncompressed in the APK. On IOException the partial
                // file is deleted, so the caller finds no file to offer.
                copyAssetToFile(getResources().getAssets().openFd(imagePath), outputFile);
                // Asks the media scanner to index the new file so it appears in MediaStore and
                // gallery apps.
                Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaIntent);
            } catch (IOException e) {
                e.printStackTrace();
                outputFile.delete();
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String folder, String filename, String extension) {
        String name = filename + extension;
        File outputFile = new File(folder, name);

        int nameCounter = 0;
        while (outputFile.exists()) {
            nameCounter += 1;
            name = filename + nameCounter + extension;
            outputFile = new File(folder, name);
        }

        return "file://" + folder + File.separator + name;
    }

    /**
     * Indexes outside the adapter's range are ignored, which covers position + 1 on the last page.
     * instantiateItem returns the fragment already held for that page or creates one through
     * getItem, and it also records the fragment in fragmentRefs.
     */
    private void updateFragmentCaptions(int pageIndex, boolean enabled, boolean animate) {
        if (pageIndex < 0 || pageIndex >= pagerAdapter.getCount())
            return;

        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, pageIndex);
        if (fragment != null) {
            fragment.setCaptionVisible(enabled, animate);
        }
    }

    /**
     * Copies the asset in 8 KB chunks. Both streams are closed in finally, and an IOException from
     * either the copy or a close is printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File file) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is disabled or the position has no asset; otherwise it returns a
     * chooser wrapping ACTION_SEND. The stream URI is the FileAssetProvider authority followed by
     * the asset path, and the type is fixed to image/jpeg whatever the file's extension.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            final String imagePath = getImagePath(position);
            if (imagePath != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app686905.provider.FileAssetProvider/" + imagePath));
            } else
                intent = null;
        }

        if (intent != null)
            intent = Intent.createChooser(intent, getString(R.string.share_using));

        return intent;
    }

    /**
     * Builds the asset path for a pager position, or "" when the position is out of range or the
     * array entry is empty. With entry "a.jpg" at position 0 the result is
     * "Gallery211011/gallery_686905_623844_211011/a.jpg", the same prefix that getItem uses.
     */
    private String getImagePath(int position) {
        String retValue = "";
        Resources res = getResources();
        String[] filenames = res.getStringArray(R.array.Gallery211011_photo_files);
        if (position >= 0 && position < filenames.length) {
            if (filenames[position] != "") {
                retValue = "Gallery211011/gallery_686905_623844_211011/" + filenames[position];
            }
        }
        return retValue;
    }

    private void setWallpaper(int position) {
        if (!wallpaperEnabled)
            return;

        // Below Gingerbread, when no chooser is available, the asset is streamed straight into
        // WallpaperManager. Success is then reported by the wallpaper-change receiver, failure by
        // a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
            final String imagePath = getImagePath(position);
            if (imagePath != "") {
                try {
                    wallpaperSetPending = true;
                    try (InputStream stream = getResources().getAssets().open(imagePath)) {
                        WallpaperManager.getInstance(this).setStream(stream);
                    }
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        final String imagePath = getImagePath(position);
        if (imagePath == "")
            return;

        // wallpaperEnabled is true at this point, so the copy is named "wallpaper" plus the
        // asset's extension.
        final Uri imageUri = exportImageFile(position, wallpaperEnabled);
        File imageFile = new File(imageUri.getPath());
        final String imageFilePath = imageFile.getAbsolutePath();

        // Looks for an existing MediaStore row whose DATA column equals the copy's path and reuses
        // its id, so repeated exports of the same path do not add duplicate rows. A new row is
        // inserted only when no row matches and the file exists.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imageFilePath }, null
        );

        Uri mediaUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imageFilePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null)
            cursor.close();

        // Without a MediaStore URI there is nothing to offer, so the method stops here without
        // notice.
        if (mediaUri == null)
            return;

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The grant flags let the app that handles ACTION_ATTACH_DATA open the MediaStore image.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            // When no app handles ACTION_ATTACH_DATA, the platform wallpaper picker is preferred.
            // Otherwise the asset is set directly as the wallpaper.
            if (WallpaperHelper.hasWallpaperPicker()) {
                WallpaperHelper.openWallpaperPicker(this);
                return;
            }

            try {
                if (imagePath != "") {
                    try {
                        wallpaperSetPending = true;
                        try (InputStream stream = getResources().getAssets().open(imagePath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NullPointerException exc) {
            }
        }
    }

    /**
     * Setting the wallpaper writes to external storage, so permission is checked first. When it is
     * already granted, setWallpaper runs at once. Otherwise onRequestPermissionsResult, with
     * PERMISSIONS_REQUEST_FILE_WRITE, resumes the flow.
     */
    private void requestStoragePermission() {
        // The field has to be set before the dialog can fire, because its listener reads it.
        storagePermissionRequestCode = Gallery211011.PERMISSIONS_REQUEST_FILE_WRITE;
        int permissionCheck = android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is made only after a positive-button click; any
            // other button ends the flow.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if(which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        ActivityCompat.requestPermissions(Gallery211011_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                    }
                };

                new android.support.v7.app.c.a(this).b(message).a(onClickListener).b(onClickListener).a().show();
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery211011.PERMISSIONS_REQUEST_FILE_WRITE);

            return;
        }

        // Permission is already granted, so the wallpaper flow runs at once for the page now
        // shown.
        setWallpaper(pager.getCurrentItem());
    }

    /**
     * Reapplies captionState without animation to the page at position and to the one after it,
     * since both can be visible at once.
     */
    @Override public final void a(int position, float positionOffset) {
        updateFragmentCaptions(position, captionState, false);
        updateFragmentCaptions(position + 1, captionState, false);
    }

    @Override public final void a(int position) {
    }

    /**
     * Clears the pager's activeView and reapplies captionState to the page at position.
     */
    @Override public final void b(int position) {
        pager.activeView = null;
        updateFragmentCaptions(position, captionState, false);
    }

    @Override protected final boolean isDetailActivity() {
        return true;
    }

    /**
     * Maps the two unpinned detail styles to their pinned versions and returns any other style
     * unchanged, so UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override protected final int getDetailOverridesStyle() {
        int retValue = super.getDetailOverridesStyle();

        int overridesToPinnedForImages;
        switch (retValue) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                overridesToPinnedForImages = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
            case R.style.DetailOverrides_UnpinnedNoImage:
                overridesToPinnedForImages = R.style.DetailOverrides_PinnedNoImage;
                break;
            default:
                overridesToPinnedForImages = retValue;
                break;
        }

        return overridesToPinnedForImages;
    }

    @Override protected final String getContentType() {
        return "Photo";
    }

    @Override protected final String getActivityTitle() {
        return getString(R.string.Gallery211011_activity_title);
    }

    @Override protected final boolean contentHasList() {
        return contentHelper.hasList(this, "none");
    }

    @Override protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override public final void refreshAds() {
        super.refreshAds();
        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();

        // A saved state without the key falls back to true, not to captionsEnabled.
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionState = captionsEnabled;

        captionHelper = CaptionStore.getInstance(this);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, receiverFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current screen; at a density of 2.0 the margin is 32
        // px.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The caller can choose the starting page with the "index_position" extra; a missing extra
        // or -1 leaves the pager on its first page.
        if (scrollToIndexOnStart) {
            int indexPosition = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                indexPosition = bundle.getInt("index_position", -1);
            if (indexPosition != -1)
                pager.scrollToPage(indexPosition, false);
        }

        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key as onCreate, so a restored state keeps the toggle the user last
        // chose.
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        int pageIndex = pager.getCurrentItem();
        // Only a pager reporting no current page falls through to the superclass.
        if (pageIndex == -1)
            return super.onContextItemSelected(item);

        // Group ids match those used in onCreateContextMenu: Menu.FIRST is wallpaper and
        // Menu.FIRST + 2 is share. Menu.FIRST + 1 is consumed without any action.
        switch (item.getGroupId())
        {
            case Menu.FIRST: // set as wallpaper
                if (wallpaperEnabled)
                    requestStoragePermission();
                break;
            case Menu.FIRST + 1:
                break;
            case Menu.FIRST + 2: // share
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(pageIndex);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Only the wallpaper and share groups are added, each only when its feature is enabled.
        if (wallpaperEnabled)
            menu.add(Menu.FIRST, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(Menu.FIRST + 2, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }

    /**
     * PERMISSIONS_REQUEST_FILE_WRITE is the storage request made in requestStoragePermission. A
     * denial or an empty result does nothing.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Gallery211011.PERMISSIONS_REQUEST_FILE_WRITE:
                // Only one permission is requested, so the first result decides, and the wallpaper
                // flow resumes on the page now shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        // The share item is added in code with the R.id.share id that onOptionsItemSelected
        // handles, and it is always shown as an action.
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation. Other fragments still held through
                // weak references are updated without it, and pages created later take
                // captionState from getItem.
                captionState = !captionState;
                int pageIndex = pager.getCurrentItem();
                updateFragmentCaptions(pageIndex, captionState, true);
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    PhotoViewerFragment frag = pagerAdapter.fragmentRefs.get(index) != null ? (PhotoViewerFragment)pagerAdapter.fragmentRefs.get(index).get() : null;
                    if (index != pageIndex && frag != null)
                        frag.setCaptionVisible(captionState, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only when this activity started the change through WallpaperManager, then
            // clears the flag so another wallpaper change will not repeat the toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to fragment. Weak references keep destroyed fragments collectable, so an entry
         * may hold a cleared reference whose get returns null.
         */
        private Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override public final int getCount() {
            // Reads the file array on every call, so the page count always follows the number of
            // file entries.
            return getResources().getStringArray(R.array.Gallery211011_photo_files).length;
        }

        @Override public final Fragment getItem(int position) {
            PhotoViewerFragment retValue = null;

            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery211011_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery211011_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery211011_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // The title and caption arrays are indexed by the same position, so each needs
                    // at least as many entries as the file array. The fragment starts with the
                    // current captionState.
                    retValue = PhotoViewerFragment.newInstance("Gallery211011/gallery_686905_623844_211011/" + files[position], titles[position], captions[position], captionState, captionHelper);
                }
            }

            return retValue;
        }

        @Override public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                // Clears any older reference for this position before recording the fragment now
                // in use.
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                this.fragmentRefs.put(position, new WeakReference<Fragment>((Fragment)obj));
            }

            return obj;
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, which then yields null.
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }
    }
}
