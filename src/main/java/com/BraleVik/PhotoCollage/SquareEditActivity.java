/*
 * Runs the square collage editor. It loads the photos chosen earlier
 * (CollageContents.selectedThumbIds) into a multitouch PhotoSortrView inside a square view as wide
 * as the screen, and lets the user pick a solid color, a background image or a frame overlay from
 * a bottom bar with three tabs. Background and frame lists join built-in drawables with drawables
 * found in installed packages whose name starts with GlobalConst.EXTENSION_PACKAGE_NAME. New
 * photos come from the camera or gallery, pass through a crop screen and return through
 * onActivityResult keyed by the REQ_CODE constants. A long-touch message opens a menu to crop,
 * frame or remove the selected photo, and save or share renders m_viewSquare to a JPEG and then
 * finishes the activity.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.common.SkinInfo;
import com.BraleVik.PhotoCollage.common.Utils;
import com.BraleVik.PhotoCollage.crop.CropEditImageActivity;
import com.BraleVik.PhotoCollage.crop.CropImageActivity;
import com.BraleVik.PhotoCollage.dialog.DlgLongTouchMenu;
import com.BraleVik.PhotoCollage.dialog.DlgTextFontColor;
import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SquareEditActivity extends Activity {
	/**
	 * Request codes sent with startActivityForResult and matched again in onActivityResult, so
	 * each value must stay distinct; crop-replace and add-frame both end in replaceImage, the
	 * others add or set a background.
	 */
	public static final int REQ_CODE_TAKE_GALLERY_BACKGROUND = 22;
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	public static final int REQ_CODE_TAKE_CAMERA = 24;
	public static final int REQ_CODE_CROP_ADD = 25;
	public static final int REQ_CODE_CROP_REPLACE = 26;
	public static final int REQ_CODE_ADD_FRAME = 27;
	


	/**
	 * m_nSelMainTab holds one of the GlobalConst.MENU_* indexes and is set by toggleMainTab;
	 * m_nSelColor is the last color swatch picked and is reapplied by drawSelectedPhotos.
	 */
	int m_nSelMainTab;
	int m_nSelColor;
	/**
	 * m_viewMulti holds the movable photo and text entities; m_viewSquare is the inflated square
	 * container whose rendering saveCollageFile writes to disk.
	 */
	private PhotoSortrView m_viewMulti;
	private View m_viewSquare;

	// bottom bar
	private View m_bottomColors;
	/**
	 * Only one of these three panels is shown at a time; the tab listeners in setMainTabListener
	 * hide the other two with GONE.
	 */
	private View m_bottomBackgrounds;
	private View m_bottomFrames;

	// bottom bar tabs
	private ImageView[] m_arrImgBottomTabs; // background, color, frame,

	// bottom items
	private HorizontalListView m_hlistFrames;
	/**
	 * Both lists are filled by setSubBottomTab with a SquareEditImageAdapter of the matching type.
	 */
	private HorizontalListView m_hlistBackgrounds;

	// frame image over the square view
	private ImageView m_imgFrame;

	// bottom data
	private SquareEditImageAdapter m_adapterFrame;
	/**
	 * Kept as fields because the item click listeners call getItem on them to turn a list position
	 * back into a SkinInfo.
	 */
	private SquareEditImageAdapter m_adapterBackground;
	/**
	 * Swatch palette as packed ARGB ints; setSubBottomTab inflates one swatch per entry in this
	 * order, and the first entry is the color the editor starts with.
	 */
	private Integer[] mColors = { -1, -2763561, -5263953, -7895673,
			-9409423, -11514799, -13292233, -16383992, -1319424, -7549930,
			-15684740, -16740574, -16752125, -15645148, -7242975, -6444,
			-600991, -2253503, -16101722, -15720025, -16172153, -16105874,
			-16056280, -16736359, -16750990, -16761541, -7645631, -11065081,
			-5693675, -303196, -256402, -1965992, -4705654, -7784306,
			-9943679, -11852229, -8794913, -16548935, -6400, -9472, -18431,
			-291566, -40947, -1095118, -1240044, -2340578, -1964748,
			-3400942 };

	/**
	 * Filled once by loadExtensionPack with package name and resource name pairs; the adapters
	 * place these entries after their built-in items, so both vectors must exist before
	 * setSubBottomTab builds the adapters.
	 */
	public Vector<SkinInfo> m_vtExternalBgs; // present only packbuy resid
	public Vector<SkinInfo> m_vtExternalFrames; // present only packbuy
												// resid

	int m_nSelectedMenu = 2; // Ad Show Mode //1=top, 2=bottom
	/**
	 * Stays 0 until the delayed runnable in onCreate reads the measured square height; every photo
	 * or text entity is added with this value.
	 */
	int nSquareViewHeight = 0;

    /**
     * Memory caching for the thumbnail loads made by the adapter's getView, so scrolling back over
     * a list does not decode the same drawable again.
     */
    DisplayImageOptions options;

	/**
	 * The order of calls matters: the extension vectors must be filled before setSubBottomTab
	 * creates adapters that read them, and getComponents must run before initButton and the tab
	 * setup because their listeners use the fields it fills. performClick runs only after
	 * setMainTabListener has attached the tab listeners, so it turns the color icon on and shows
	 * the color strip.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_edit);
		
	    options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	    
		loadExtensionPack();

		m_nSelColor = mColors[0];
		getComponents();
		initButton();

		setMainTabListener();

		setSubBottomTab();

		showAdBanner();
		m_arrImgBottomTabs[GlobalConst.MENU_COLORS].performClick(); // set Color tab
		
		
		m_viewMulti.setBackgroundColor(m_nSelColor);
		// A view has height 0 until its first layout pass, so the height is read after a 100 ms
		// delay and only then are the selected photos added with it.
		m_viewSquare.postDelayed(new Runnable() {
			@Override
			public void run() {
				nSquareViewHeight = m_viewSquare.getHeight();
				drawSelectedPhotos();
			}
		}, 100);
	}

	/**
	 * The two item ids 1 and 2 are the same values showAdBanner reads from m_nSelectedMenu for top
	 * and bottom placement.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu1 = menu.addSubMenu("Ad Banner Show Mode").setIcon(
				android.R.drawable.ic_menu_view);
		subMenu1.add(1, 1, 0, "Show On Top Side");
		subMenu1.add(1, 2, 0, "Show On Bottom Side");
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an id that differs from the current mode does anything: ids 1 to 3 store the mode and
	 * rebuild the banner, and any id in that branch is also passed to super. Picking the current
	 * mode returns true without calling super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bSel = true;

		int nSelItem = item.getItemId();
		if (m_nSelectedMenu != nSelItem) {
			if (nSelItem >= 1 && nSelItem <= 3) {
				m_nSelectedMenu = nSelItem;
				showAdBanner();
			}

			bSel = super.onOptionsItemSelected(item);
		}

		return bSel;
	}

	/**
	 * Scans every installed package for the extension prefix and reads its string arrays
	 * square_backgrounds and square_frames. A name is kept only if drawable/<name> resolves to a
	 * nonzero id; for example, an array ["a","b"] where only "a" exists as a drawable adds one
	 * SkinInfo(pkg, "a").
	 */
	private void loadExtensionPack() {
		PackageManager manager = this.getPackageManager();
		List<PackageInfo> packages = manager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		this.m_vtExternalBgs = new Vector<SkinInfo>();
		this.m_vtExternalFrames = new Vector<SkinInfo>();

		for (int j = 0, jend = packages.size(); j < jend; ++j) {
			PackageInfo pi = packages.get(j);
			boolean dataPackage = pi.packageName
					.startsWith(GlobalConst.EXTENSION_PACKAGE_NAME);
			// Any exception inside a package, such as a missing array whose identifier is 0 and
			// makes getStringArray throw, is printed and skips the rest of that package, including
			// its frames if the background array failed; the scan goes on with the next package.
			try {
				if (dataPackage) {
					Context extensionContext = this.createPackageContext(
							pi.packageName, 0); // get remote context
					Resources extensionResources = extensionContext
							.getResources();

					// load background
					int nBgNameArrayId = extensionResources.getIdentifier(
							"array/square_backgrounds", null, pi.packageName);
					String[] arrBgResNames = extensionResources
							.getStringArray(nBgNameArrayId);
					for (int k = 0; k < arrBgResNames.length; ++k) {
						int nResId = extensionResources.getIdentifier(
								"drawable/" + arrBgResNames[k], null,
								pi.packageName);
						if (nResId > 0) { // valid res...
							SkinInfo exItem = new SkinInfo(pi.packageName,
									arrBgResNames[k]);
							this.m_vtExternalBgs.add(exItem);
						}
					}

					int nFrameNameArrayId = extensionResources.getIdentifier(
							"array/square_frames", null, pi.packageName);
					String[] arrFrameResNames = extensionResources
							.getStringArray(nFrameNameArrayId);
					for (int k = 0; k < arrFrameResNames.length; ++k) {
						int nResId = extensionResources.getIdentifier(
								"drawable/" + arrFrameResNames[k], null,
								pi.packageName);
						if (nResId > 0) { // valid res...
							SkinInfo exItem = new SkinInfo(pi.packageName,
									arrFrameResNames[k]);
							this.m_vtExternalFrames.add(exItem);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties both ad containers first so that switching modes leaves a single banner, then
	 * creates and loads a new banner in the container for the current mode. Any mode other than 1
	 * or 2 leaves both containers empty.
	 */
	private void showAdBanner() {
		LinearLayout layoutTopAd = (LinearLayout) findViewById(R.id.layoutTopAd);
		LinearLayout layoutBottomAd = (LinearLayout) findViewById(R.id.layoutBottomAd);

		layoutTopAd.removeAllViews();
		layoutBottomAd.removeAllViews();

		if (m_nSelectedMenu == 1) {
			AdView _adview = new AdView(this, AdSize.SMART_BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			layoutTopAd.addView(_adview);

			AdRequest adrequest = new AdRequest();
			adrequest.addTestDevice("1234");
			_adview.loadAd(adrequest);
		} else if (m_nSelectedMenu == 2) {
			AdView _adview = new AdView(this, AdSize.SMART_BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			layoutBottomAd.addView(_adview);

			AdRequest adrequest = new AdRequest();
			adrequest.addTestDevice("1234");
			_adview.loadAd(adrequest);
		}
	 }

	/**
	 * Finds the views and builds the square. With a 720 px wide display, for example, the square
	 * is set to 720 x 720, and all three bottom panels start hidden until a tab is clicked.
	 */
	private void getComponents() {
		m_bottomColors = findViewById(R.id.scrollColors);
		m_bottomBackgrounds = findViewById(R.id.layoutBackgrounds);
		m_bottomFrames = findViewById(R.id.layoutFrames);

		m_hlistFrames = (HorizontalListView) findViewById(R.id.hlistFrames);
		m_hlistBackgrounds = (HorizontalListView) findViewById(R.id.hlistBackgrounds);

		// Square View
		Display display = getWindowManager().getDefaultDisplay();
	    int _nScreenWidth = display.getWidth();        
	    LinearLayout layoutParent = (LinearLayout) findViewById(R.id.layoutSquare);
	    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    m_viewSquare = mInflater.inflate(R.layout.sub_square_edit, null);
        m_viewSquare.setLayoutParams(new AbsListView.LayoutParams(
        		_nScreenWidth, _nScreenWidth));
        layoutParent.addView(m_viewSquare);
        
		m_imgFrame = (ImageView) m_viewSquare.findViewById(R.id.imgFrame);

		m_viewMulti = (PhotoSortrView) findViewById(R.id.viewMultitouch);

		m_arrImgBottomTabs = new ImageView[GlobalConst.NUM_TAB];
		m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS] = (ImageView) findViewById(R.id.imgBtnBackground);
		m_arrImgBottomTabs[GlobalConst.MENU_COLORS] = (ImageView) findViewById(R.id.imgBtnColor);
		m_arrImgBottomTabs[GlobalConst.MENU_FRAMES] = (ImageView) findViewById(R.id.imgBtnFrame);

		m_bottomBackgrounds.setVisibility(View.GONE);
		m_bottomColors.setVisibility(View.GONE);
		m_bottomFrames.setVisibility(View.GONE);
	}

	/**
	 * Wires the top buttons. Back leaves without saving; save and share both render the collage
	 * through saveCollageFile, where an empty string means the write failed, and both finish the
	 * activity whatever the outcome.
	 */
	private void initButton() {
		findViewById(R.id.layoutBtnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SquareEditActivity.this.finish();
					}
				});
		findViewById(R.id.layoutBtnSave).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The selection is cleared before rendering, so the saved bitmap is drawn
						// with no entity selected.
						m_viewMulti.clearSelection();

						String strSavedPath = saveCollageFile();

						if (strSavedPath.length() > 0)

							Toast.makeText(
									SquareEditActivity.this,
									getResources().getString(
											R.string.msg_successed_collage_save),
									Toast.LENGTH_SHORT).show();

						else
							Toast.makeText(
									SquareEditActivity.this,
									getResources().getString(
											R.string.msg_failed_collage_save),
									Toast.LENGTH_SHORT).show();

						SquareEditActivity.this.finish();
					}
				});
		findViewById(R.id.layoutBtnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewMulti.clearSelection();

				String strSavedPath = saveCollageFile();

				// The collage is saved first, then the saved file's Uri is shared; the activity
				// finishes right after the chooser starts, or after the failure toast.
				Uri mSaveImageUri = Uri.fromFile(new File(strSavedPath));

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpg");
				intent.putExtra(Intent.EXTRA_STREAM, mSaveImageUri);
				if (strSavedPath.length() > 0)
					startActivity(Intent.createChooser(intent, "Community Select"));
				else
					Toast.makeText(SquareEditActivity.this,
							getResources().getString(R.string.msg_failed_collage_save),
							Toast.LENGTH_SHORT).show();

				SquareEditActivity.this.finish();
			}
		});
		// The text dialog reports its result only when dismissed. When m_bResult is set, the text
		// is drawn to a bitmap, taking the font from the extension package's context if
		// m_bExternalFont is set and from this activity otherwise, and is then added as an entity
		// with an empty file path.
		findViewById(R.id.btnText).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final DlgTextFontColor dlg = new DlgTextFontColor(
								SquareEditActivity.this);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								DlgTextFontColor _dlg = (DlgTextFontColor) dialog;
								if (_dlg.m_bResult) {
									// A failure to open the extension package context or to draw
									// the text is printed and no entity is added.
									if (_dlg.m_bExternalFont){
										try {
											Context _extensionContext = createPackageContext(_dlg.m_strExternalPackageName, 0);
											
											Bitmap bm = Utils.getFontTextBitmap(
													SquareEditActivity.this, _dlg.m_strTitle, _dlg.m_strFont, _dlg.mColor, _extensionContext);
											
											Drawable drawable = new BitmapDrawable(bm);
											m_viewMulti.addImage(SquareEditActivity.this, drawable, "", nSquareViewHeight);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else{
										Bitmap bm = Utils.getFontTextBitmap(
											SquareEditActivity.this, _dlg.m_strTitle, _dlg.m_strFont, _dlg.mColor, SquareEditActivity.this);
										
										Drawable drawable = new BitmapDrawable(bm);
										m_viewMulti.addImage(SquareEditActivity.this, drawable, "", nSquareViewHeight);
									}
								}
							}
						});
						dlg.show();
					}
				});
		// Offers camera (index 0) or gallery (index 1); the camera writes to
		// GlobalConst.CAMERA_TEMP_FILE, and both results go through goCrop in onActivityResult
		// before anything reaches the collage.
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open dialog for select img from gallery or camera
				CharSequence[] items = {
						getResources().getString(
								R.string.photoaction_add_camera),
						getResources().getString(R.string.photoaction_add_album), };
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						SquareEditActivity.this);
				dlg.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) { // take from camera
							Intent it = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							it.putExtra(
									android.provider.MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											GlobalConst.CAMERA_TEMP_FILE)));
							startActivityForResult(it, REQ_CODE_TAKE_CAMERA);
						} else if (which == 1) { // take from gallery
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("vnd.android.cursor.dir/image");
							startActivityForResult(intent,
									REQ_CODE_TAKE_GALLERY);
						}
					}
				});

				dlg.show();
			}
		});
	}

	/**
	 * Ignores every result that is not RESULT_OK, so a cancelled picker, camera or crop changes
	 * nothing. A gallery background is decoded with the limit 1000 and set directly, gallery and
	 * camera photos go to the crop screen, and crop and frame results become entities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("doodlegrame", "onActivityResult");
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_TAKE_GALLERY_BACKGROUND) {
				Uri imgUri = data.getData();
				String _strPhotoPath = Utils.getRealPathFromURI(this, imgUri);

				Bitmap bitmap = Utils.getSafeDecodeBitmap(_strPhotoPath,
						1000);
				// A path that cannot be decoded leaves the current background in place.
				if (bitmap == null)
					return;
				m_viewMulti.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bitmap));
			}
			if (requestCode == REQ_CODE_TAKE_GALLERY) {
				Uri imgUri = data.getData();
				String _strPhotoPath = Utils.getRealPathFromURI(this, imgUri);
				goCrop(_strPhotoPath);
			}

			else if (requestCode == REQ_CODE_TAKE_CAMERA) {
				goCrop(GlobalConst.CAMERA_TEMP_FILE);
			}

			else if (requestCode == REQ_CODE_CROP_ADD) {
				
				
				// The crop output is renamed to a name built from the current time, so the path
				// kept by the new entity is not the shared temp path that the next crop writes;
				// _lNow = 12345 gives CACHE_DIR_FULL + "12345.png". If the rename fails, the temp
				// path itself is used.
				File oldfile = new File(GlobalConst.CROP_TEMP_FILE); 
				long _lNow = System.currentTimeMillis();
				String strNewFile = GlobalConst.CACHE_DIR_FULL+ String.valueOf(_lNow) + ".png"; 
				File newfile = new File(strNewFile); 
				if(oldfile.renameTo(newfile))
				{
					addImage(strNewFile);
				}
				else{
					addImage(GlobalConst.CROP_TEMP_FILE);
				}
				
			}

			else if (requestCode == REQ_CODE_CROP_REPLACE) {
				
				// Same renaming as the crop-add case, but the result replaces the selected
				// entity's image instead of adding one.
				File oldfile = new File(GlobalConst.CROP_TEMP_FILE); 
				long _lNow = System.currentTimeMillis();
				String strNewFile = GlobalConst.CACHE_DIR_FULL+ String.valueOf(_lNow) + ".png"; 
				File newfile = new File(strNewFile); 
				if(oldfile.renameTo(newfile))
				{
					replaceImage(strNewFile);
				}
				else{
					replaceImage(GlobalConst.CROP_TEMP_FILE);
				}
			}

			else if (requestCode == REQ_CODE_ADD_FRAME) {
				Log.e("doodlegrame", "kng");

				// The frame screen's output is read from GlobalConst.FRAME_TEMP_FILE and renamed
				// the same way before it replaces the selected entity's image.
				File oldfile = new File(GlobalConst.FRAME_TEMP_FILE); 
				long _lNow = System.currentTimeMillis();
				String strNewFile = GlobalConst.CACHE_DIR_FULL+ String.valueOf(_lNow) + ".png"; 
				File newfile = new File(strNewFile); 
				if(oldfile.renameTo(newfile))
				{
					replaceImage(strNewFile);
				}
				else{
					replaceImage(GlobalConst.FRAME_TEMP_FILE);
				}
			}

		}
	}

	/**
	 * Every crop started here uses REQ_CODE_CROP_ADD, so whether the photo came from the camera or
	 * the gallery, the cropped result is added as a new entity.
	 */
	private void goCrop(String path) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("FILE_PATH", path);
		startActivityForResult(intent, REQ_CODE_CROP_ADD);
	}

	/**
	 * Serves either the frame list or the background list. Frames use positions 0 to 9 for
	 * built-ins, then extension frames. Backgrounds use position 0 for the add button, 1 to 6 for
	 * built-ins, then extension backgrounds. With 2 extension backgrounds the count is 9 and
	 * position 7 maps to extension index 7 - (6 + 1) = 0.
	 */
	private class SquareEditImageAdapter extends BaseAdapter { // image at
																// "resource +
																// pkgname"
		public static final int TYPE_FRAME = 1;
		public static final int TYPE_BACKGROUND = 2;

		/**
		 * Set from the constructor argument; a value that is neither type gives a count of 0 and
		 * null items.
		 */
		private int m_nType = 0;
		private Integer[] m_arrFrames = { R.drawable.square_frame_00, R.drawable.square_frame_carpram1, R.drawable.square_frame_sophia_7,
				R.drawable.square_frame_01, R.drawable.square_frame_02,
				R.drawable.square_frame_03, R.drawable.square_frame_04,
				R.drawable.square_frame_05, R.drawable.square_frame_06,
				R.drawable.square_frame_07 };

		private Integer[] m_arrBackgrounds = {
										R.drawable.square_edit_bg_carpram, R.drawable.square_edit_bg_sophia_9,

				R.drawable.square_edit_bg_1v, R.drawable.square_edit_bg_13,
				R.drawable.square_edit_bg_15, R.drawable.square_edit_bg_17 };

		/**
		 * Thumbnail shown at background position 0; the list's click handler treats that position
		 * as the add-background action rather than as a background.
		 */
		private Integer m_resAddImage = R.drawable.square_edit_bg_g;

		public SquareEditImageAdapter(Context c, int classId) {
			this.m_nType = classId;
		}

		@Override
		public int getCount() {
			int count = 0;

			if (m_nType == TYPE_FRAME) {
				count = m_arrFrames.length
						+ SquareEditActivity.this.m_vtExternalFrames.size();
			} else if (m_nType == TYPE_BACKGROUND) {
				count = m_arrBackgrounds.length
						+ SquareEditActivity.this.m_vtExternalBgs.size() + 1;// with
																// add
																// backgrounds
																// button
			}

			return count;
		}

		/**
		 * Built-in entries are wrapped in a new SkinInfo on each call; extension entries are
		 * returned straight from the activity's vectors.
		 */
		@Override
		public Object getItem(int position) {
			Object o = null;
			if (m_nType == TYPE_FRAME) {
				if (position < m_arrFrames.length) {
					o = new SkinInfo(true, m_arrFrames[position]);
				} else {
					o = SquareEditActivity.this.m_vtExternalFrames
							.elementAt(position - m_arrFrames.length);
				}
			} else if (m_nType == TYPE_BACKGROUND) {
				if (position == 0) {
					o = new SkinInfo(true, m_resAddImage);
				} else if (position < m_arrBackgrounds.length + 1) {
					o = new SkinInfo(true, m_arrBackgrounds[position - 1]);
				} else {
					o = SquareEditActivity.this.m_vtExternalBgs
							.elementAt(position
									- (m_arrBackgrounds.length + 1));
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. The image URI is built from the resource id for
		 * built-in skins and from the extension name otherwise, and the image loader fills the
		 * ImageView asynchronously using the caching options.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View viewItem = convertView;
			if (viewItem == null) {
				viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_list, null);
			}
			ImageView img = (ImageView)((LinearLayout)viewItem.findViewById(R.id.layoutBgKindImg)).findViewById(R.id.image);
			SkinInfo _skinInfo = (SkinInfo)getItem(position);
			
			String strDrawableUri;
			if (_skinInfo.IsResource())
			{
				strDrawableUri = "drawable://" + String.valueOf(_skinInfo.getResId());
			}
			else{
				strDrawableUri = "drawable://" + _skinInfo.getExternalName();
			}
			imageLoader.displayImage(strDrawableUri, img, options, null);
			
			return viewItem;
		}
	}

	/**
	 * Finishes directly, so leaving by back never saves the collage.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shared image loader instance, used by the adapter's getView to load the thumbnails.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Creates the work directory if needed and writes m_viewSquare as a quality-100 JPEG named "P"
	 * + yyyyMMdd + "-" + millis + ".jpg"; with millis 12345 the name ends in "-12345.jpg". Returns
	 * the absolute path, or "" on IOException, which both callers treat as failure.
	 */
	public String saveCollageFile() {
		File dir = new File(String.format("%s/", GlobalConst.WORK_DIR_FULL));
		if (!dir.isDirectory())
			dir.mkdirs();
		
		String format = "yyyyMMdd";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String strCurDate = dateFormat.format(new Date(System
				.currentTimeMillis()));

		String numberImage = String.valueOf(System.currentTimeMillis());
		String filename = "P" + strCurDate + "-" + numberImage + ".jpg";
		File file = new File(dir, filename);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);

			MyMedia.getViewOriginalBitmap(m_viewSquare).compress(
					Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		String imagePath = file.getAbsolutePath();

		// Asks the media scanner to index the new file so other apps can find it; the callback
		// only logs the scanned path and its uri.
		MediaScannerConnection.scanFile(this, new String[] { imagePath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});

		return imagePath;
	}

	/**
	 * Resets all three tab icons to their off images, then turns on the tapped one and stores its
	 * index; a view id matching no tab leaves m_nSelMainTab at MENU_BACKGROUNDS. It ends by
	 * calling setMainTabListener, which replaces the three listeners with equivalent new ones.
	 */
	private void toggleMainTab(View v) {
		for (int i = 0; i < m_arrImgBottomTabs.length; ++i) {
			int btID = 0;
			switch (i) {
			case GlobalConst.MENU_BACKGROUNDS:
				btID = R.drawable.bottom_menu_background_off;
				break;
			case GlobalConst.MENU_COLORS:
				btID = R.drawable.bottom_menu_color_off;
				break;
			case GlobalConst.MENU_FRAMES:
				btID = R.drawable.bottom_menu_frame_off;
				break;
			}
			m_arrImgBottomTabs[i].setImageResource(btID);
		}

		// set image
		m_nSelMainTab = GlobalConst.MENU_BACKGROUNDS;
		if (v.getId() == R.id.imgBtnBackground) {
			m_nSelMainTab = GlobalConst.MENU_BACKGROUNDS;
			m_arrImgBottomTabs[m_nSelMainTab]
					.setImageResource(R.drawable.bottom_menu_background_on);
		}
		if (v.getId() == R.id.imgBtnColor) {
			m_nSelMainTab = GlobalConst.MENU_COLORS;
			m_arrImgBottomTabs[m_nSelMainTab]
					.setImageResource(R.drawable.bottom_menu_color_on);
		}
		if (v.getId() == R.id.imgBtnFrame) {
			m_nSelMainTab = GlobalConst.MENU_FRAMES;
			m_arrImgBottomTabs[m_nSelMainTab]
					.setImageResource(R.drawable.bottom_menu_frame_on);
		}

		// set listener
		setMainTabListener();
	}

	/**
	 * Each tab listener hides the other two panels with GONE and toggles its own between VISIBLE
	 * and INVISIBLE. A second tap on the same tab therefore hides its panel while keeping its
	 * space, and a third tap shows it again.
	 */
	public void setMainTabListener() {
		for (int i = 0; i < m_arrImgBottomTabs.length; ++i) {
			m_arrImgBottomTabs[i].setOnClickListener(null);
		}

		m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMainTab(v);
				// hide tab first
				m_bottomColors.setVisibility(View.GONE);
				m_bottomFrames.setVisibility(View.GONE);

				if (m_bottomBackgrounds.getVisibility() == View.VISIBLE)
					m_bottomBackgrounds.setVisibility(View.INVISIBLE);
				else
					m_bottomBackgrounds.setVisibility(View.VISIBLE);
			}
		});
		m_arrImgBottomTabs[GlobalConst.MENU_COLORS].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMainTab(v);
				// hide tab first
				m_bottomBackgrounds.setVisibility(View.GONE);
				m_bottomFrames.setVisibility(View.GONE);

				if (m_bottomColors.getVisibility() == View.VISIBLE)
					m_bottomColors.setVisibility(View.INVISIBLE);
				else
					m_bottomColors.setVisibility(View.VISIBLE);
			}
		});
		m_arrImgBottomTabs[GlobalConst.MENU_FRAMES].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMainTab(v);
				// hide tab first
				m_bottomBackgrounds.setVisibility(View.GONE);
				m_bottomColors.setVisibility(View.GONE);

				if (m_bottomFrames.getVisibility() == View.VISIBLE)
					m_bottomFrames.setVisibility(View.INVISIBLE);
				else
					m_bottomFrames.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds the background and frame lists and the color strip. Background and frame clicks
	 * resolve the position through the adapter: built-in resources are set directly, and extension
	 * skins are looked up by resource name in the owning package's context.
	 */
	private void setSubBottomTab() {
		m_adapterBackground = new SquareEditImageAdapter(this,
				SquareEditImageAdapter.TYPE_BACKGROUND);
		m_hlistBackgrounds.setAdapter(m_adapterBackground);
		m_hlistBackgrounds
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the add button. It offers the gallery, whose pick returns
						// through REQ_CODE_TAKE_GALLERY_BACKGROUND, or the store page for the
						// extension pack.
						if (position == 0) { // add backgrounds

							// open dialog for select img from gallery or extend
							CharSequence[] items = {
									getResources()
											.getString(
													R.string.photoaction_add_album),
									getResources()
											.getString(
													R.string.photoaction_add_market), };
							AlertDialog.Builder dlg = new AlertDialog.Builder(
									SquareEditActivity.this);
							dlg.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == 0) { // go gallery to
																// select
												// image

												Intent intent = new Intent(
														Intent.ACTION_PICK);
												intent.setType("vnd.android.cursor.dir/image");
												startActivityForResult(intent,
														SquareEditActivity.REQ_CODE_TAKE_GALLERY_BACKGROUND);
											} else if (which == 1) { // go
																		// Market
																		// Pack
																		// List
												// goto google play and show
												// data pack
												Intent intent;
												// Tries the market: scheme first; if no activity
												// handles it, it opens the store's web address for
												// the same package instead.
												try {
													intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("market://details?id=" + GlobalConst.EXTENSION_PACKAGE_NAME));
													startActivity(intent);
												} catch (ActivityNotFoundException anfe) {
													intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("http://play.google.com/store/apps/details?id=" + GlobalConst.EXTENSION_PACKAGE_NAME));
													startActivity(intent);
												}
											}
										}
									});

							dlg.show();
						} else {

							SkinInfo skinInfo = (SkinInfo) m_adapterBackground
									.getItem(position);

							if (skinInfo.IsResource()) {
								int nResId = skinInfo.getResId();
								m_viewMulti.setBackgroundResource(nResId);
							} else {
								// Opening the package or finding its drawable can fail, for
								// example if the package was removed after the scan; the error is
								// printed and the background stays as it was.
								try {
									Context extensionContext = SquareEditActivity.this
											.createPackageContext(
													skinInfo.getPkgName(), 0);
									Resources extensionResources = extensionContext
											.getResources();

									int r_drawable_pic = extensionResources
											.getIdentifier("drawable/"
													+ skinInfo.getResName(),
													null, skinInfo.getPkgName());
									Drawable remotePic = extensionResources
											.getDrawable(r_drawable_pic);
									m_viewMulti.setBackgroundDrawable(remotePic);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				});

		m_adapterFrame = new SquareEditImageAdapter(this,
				SquareEditImageAdapter.TYPE_FRAME);
		m_hlistFrames.setAdapter(m_adapterFrame);
		m_hlistFrames
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Position 0 clears the frame with a transparent drawable instead of
						// applying square_frame_00, whose thumbnail still appears at that
						// position.
						if (position == 0) {
							m_imgFrame
									.setBackgroundResource(R.drawable.transparent);
						} else {

							SkinInfo skinInfo = (SkinInfo) m_adapterFrame
									.getItem(position);

							if (skinInfo.IsResource()) {
								int nResId = skinInfo.getResId();
								m_imgFrame.setBackgroundResource(nResId);
							} else {
								try {
									Context extensionContext = SquareEditActivity.this
											.createPackageContext(
													skinInfo.getPkgName(), 0);
									Resources extensionResources = extensionContext
											.getResources();

									int r_drawable_pic = extensionResources
											.getIdentifier("drawable/"
													+ skinInfo.getResName(),
													null, skinInfo.getPkgName());
									Drawable remotePic = extensionResources
											.getDrawable(r_drawable_pic);
									m_imgFrame.setBackgroundDrawable(remotePic);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

		// One swatch is inflated per mColors entry, and its color is stored as the view's tag so
		// that a single listener body can read it back, apply it and remember it in m_nSelColor.
		LinearLayout _parentLayout = (LinearLayout) findViewById(R.id.layoutColors);
		_parentLayout.removeAllViews();

		for (int i = 0; i < mColors.length; i++) {
			View viewItem = LayoutInflater.from(_parentLayout.getContext()).inflate(R.layout.item_square_list, null);
			viewItem.findViewById(R.id.image).setBackgroundColor(mColors[i]);

			_parentLayout.addView(viewItem);

			viewItem.setTag(mColors[i]);
			viewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _color = (Integer) v.getTag();

					m_viewMulti.setBackgroundColor(_color);
					m_nSelColor = _color;
				}
			});
		}
	}

	/**
	 * Runs once, from the delayed runnable in onCreate, after nSquareViewHeight is known. It
	 * reapplies the chosen color and adds every selected photo by its full path, in the order of
	 * selectedThumbIds.
	 */
	private void drawSelectedPhotos() {
		m_viewMulti.setBackgroundColor(m_nSelColor);
		
		int childcount = CollageContents.selectedThumbIds.size();

		for (int i = 0; i < childcount; i++) {
			CollageContents.CollageFile _collageFile = CollageContents
					.getCollageFileByThumbId(CollageContents.selectedThumbIds
							.get(i));
			addImage(_collageFile.m_strFullPath);
		}
	}
	/**
	 * Decodes the file through Utils.getSafeDecodeBitmap with the limit 800 and shows a toast if
	 * that returns null. The pixels are drawn into a new ARGB_8888 bitmap, so the drawable handed
	 * to the view does not use the decoded bitmap that is recycled at the end. The path is passed
	 * on with the drawable, and the long-touch menu later reads it back.
	 */
	private void addImage(String strPath) {

		Bitmap bitmap = Utils.getSafeDecodeBitmap(strPath, 800);
		
		if(bitmap == null)
		{			
			Toast.makeText(SquareEditActivity.this, "Can't add image.", Toast.LENGTH_SHORT).show();
		}
		else{
		
			Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(copy);
	
			Log.e("bralevik-image", String.valueOf(bitmap.getWidth()) + ", " + String.valueOf(bitmap.getHeight()));
	
			canvas.drawBitmap(bitmap, 0, 0, null);
	
			Drawable drawable = new BitmapDrawable(getResources(), copy);
			m_viewMulti.addImage(this, drawable, strPath, nSquareViewHeight);
			
			bitmap.recycle();
		}
	}

	/**
	 * Follows addImage's decode and copy steps but swaps the image of the currently selected
	 * entity; a file that fails to decode is skipped without a message.
	 */
	private void replaceImage(String strPath) {

		Bitmap bitmap = Utils.getSafeDecodeBitmap(strPath, 800);
		if (bitmap == null)
			return;
		Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);

		Log.e("bralevik-image", String.valueOf(bitmap.getWidth()) + ", " + String.valueOf(bitmap.getHeight()));

		canvas.drawBitmap(bitmap, 0, 0, null);

		Drawable drawable = new BitmapDrawable(getResources(), copy);
		m_viewMulti.replaceImage(this, drawable, strPath);
		 
		bitmap.recycle();
	}
	
	// long touch menu
	public Handler mLongTouchHandler = new Handler() {
		// Only WHAT_LONG_TOUCH is handled. Text entities carry an empty path, so hasFile is false
		// for them. Crop and frame results come back through onActivityResult as
		// REQ_CODE_CROP_REPLACE and REQ_CODE_ADD_FRAME, and removal happens at once.
		public void handleMessage(Message msg) {
			if (msg.what == CollageActivity.WHAT_LONG_TOUCH) {
				
				boolean hasFile = m_viewMulti.getSelectedEntity().m_strFilePath.length() > 0;
				
				final DlgLongTouchMenu dlg = new DlgLongTouchMenu(SquareEditActivity.this, hasFile);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						DlgLongTouchMenu _dlg = (DlgLongTouchMenu)dialog;
						// Crop and add-frame replace the selected photo with their result; remove
						// takes it away.
						if(_dlg.m_nSelectedProc == GlobalConst.PROC_CROP_IMAGE)
						{	
							Intent intent = new Intent(SquareEditActivity.this, CropEditImageActivity.class);
							intent.putExtra("FILE_PATH", m_viewMulti.getSelectedEntity().m_strFilePath);
							startActivityForResult(intent, REQ_CODE_CROP_REPLACE);
						}
						else if (_dlg.m_nSelectedProc == GlobalConst.PROC_REMOVE_IMAGE){
							m_viewMulti.removeSelectedImage();
						}
						else if(_dlg.m_nSelectedProc == GlobalConst.PROC_ADD_FRAME)
						{
							Intent intent = new Intent(SquareEditActivity.this, ImageFrameActivity.class);
							intent.putExtra("FILE_PATH", m_viewMulti.getSelectedEntity().m_strFilePath);
							startActivityForResult(intent, REQ_CODE_ADD_FRAME);
						}
					}
				});
				
				dlg.show();
				
			}
		};
	};
}
