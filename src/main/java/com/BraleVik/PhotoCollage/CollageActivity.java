/*
 * Runs the collage editor. onCreate wires the buttons, the three bottom panels (backgrounds,
 * colours, frames) and the ad banner, then, once the canvas has laid out, puts every photo in
 * CollageContents.selectedThumbIds onto the PhotoSortrView. New photos from the camera or gallery
 * pass through a crop screen and come back through onActivityResult, where keepResult moves the
 * temp output before the item is added or swapped. The canvas reports long touches to
 * mLongTouchHandler, which offers crop, remove or frame for the selected item. Saving snapshots
 * m_layoutCaptured, either to a dated JPEG or to a cache file handed to SquareSaveActivity.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.ImageAdapter;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.common.SkinInfo;
import com.BraleVik.PhotoCollage.common.Utils;
import com.BraleVik.PhotoCollage.crop.CropEditImageActivity;
import com.BraleVik.PhotoCollage.crop.CropImageActivity;
import com.BraleVik.PhotoCollage.dialog.DlgLongTouchMenu;
import com.BraleVik.PhotoCollage.dialog.DlgSaveKind;
import com.BraleVik.PhotoCollage.dialog.DlgTextFontColor;
import com.BraleVik.PhotoCollage.multitouch.PhotoSortrView;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full-screen collage editor: the full-screen twin of SquareEditActivity. Saving asks whether to
 * write the 3.5:5 picture or to go on to SquareSaveActivity.
 */
public class CollageActivity extends Activity {
	/**
	 * Message code that PhotoSortrView sends to mLongTouchHandler on a long press; the handler
	 * ignores every other code.
	 */
	public static final int WHAT_LONG_TOUCH = 1000;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the flows apart only by
	 * these, so each must stay distinct.
	 */
	public static final int REQ_CODE_TAKE_GALLERY_BACKGROUND = 22;
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	public static final int REQ_CODE_TAKE_CAMERA = 24;
	public static final int REQ_CODE_CROP_ADD = 25;
	public static final int REQ_CODE_CROP_REPLACE = 26;
	public static final int REQ_CODE_ADD_FRAME = 27;

	/**
	 * Current canvas background colour as an ARGB int; it starts as mColors[0] and follows the
	 * swatch last tapped.
	 */
	int m_nSelColor;
	private PhotoSortrView m_viewMulti;
	/**
	 * Layout that both save paths snapshot, so whatever it contains ends up in the saved picture.
	 */
	private View m_layoutCaptured;

	// bottom bar
	private View m_bottomColors;
	private View m_bottomBackgrounds;
	private View m_bottomFrames;

	// bottom bar tabs
	private ImageView[] m_arrImgBottomTabs; // background, color, frame

	// frame image over the canvas
	private ImageView m_imgFrame;

	/**
	 * Thumbnail adapters for the background and frame strips; position 0 of each strip is an
	 * action (add a background, clear the frame), not a skin.
	 */
	private ImageAdapter m_adapterFrame;
	private ImageAdapter m_adapterBackground;
	/**
	 * Swatch colours as ARGB ints; setSubBottomTab builds one swatch per entry, and entry 0 is
	 * also the starting background.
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
	 * Banner container: 1 puts it in layoutTopAd, any other value in layoutBottomAd; the values
	 * are the option menu item ids.
	 */
	int m_nSelectedMenu = 2; // Ad Show Mode //1=top, 2=bottom
	/**
	 * Canvas height in pixels, 0 until the delayed read in onCreate; PhotoSortrView.addImage falls
	 * back to its own height while it is 0.
	 */
	int nCanvasHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage);

		m_nSelColor = mColors[0];
		// getComponents must run first, because the next calls use the views it looks up, and
		// setMainTabListener captures the panel fields it fills.
		getComponents();
		initButton();
		setMainTabListener();
		setSubBottomTab();
		showAdBanner();
		// performClick runs the tab listener, which lights the colour tab and turns its panel from
		// GONE to VISIBLE, so the editor opens with the swatches showing.
		m_arrImgBottomTabs[GlobalConst.MENU_COLORS].performClick(); // set Color tab

		m_viewMulti.setBackgroundColor(m_nSelColor);
		// The canvas has its height only after the first layout pass; the photos wait for it.
		m_viewMulti.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Kept in a field because later text items and cropped photos are placed with the
				// same height.
				nCanvasHeight = m_viewMulti.getHeight();
				drawSelectedPhotos();
			}
		}, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu1 = menu.addSubMenu("Ad Banner Show Mode").setIcon(
				android.R.drawable.ic_menu_view);
		// Item ids 1 and 2 are the values onOptionsItemSelected stores in m_nSelectedMenu.
		subMenu1.add(1, 1, 0, "Show On Top Side");
		subMenu1.add(1, 2, 0, "Show On Bottom Side");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int nSelItem = item.getItemId();
		// Only a change of side rebuilds the banner; choosing the current side, or an item with
		// any other id such as the sub-menu entry itself, does nothing.
		if (m_nSelectedMenu != nSelItem && (nSelItem == 1 || nSelItem == 2)) {
			m_nSelectedMenu = nSelItem;
			showAdBanner();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showAdBanner() {
		LinearLayout layoutTopAd = (LinearLayout) findViewById(R.id.layoutTopAd);
		LinearLayout layoutBottomAd = (LinearLayout) findViewById(R.id.layoutBottomAd);
		// Both containers are emptied first, so after a switch there is exactly one banner, in the
		// chosen container.
		layoutTopAd.removeAllViews();
		layoutBottomAd.removeAllViews();

		// A new AdView is built on every call rather than moved between containers.
		AdView _adview = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		(m_nSelectedMenu == 1 ? layoutTopAd : layoutBottomAd).addView(_adview);
		AdRequest adrequest = new AdRequest();
		adrequest.addTestDevice("1234");
		_adview.loadAd(adrequest);
	}

	private void getComponents() {
		m_bottomColors = findViewById(R.id.scrollColors);
		m_bottomBackgrounds = findViewById(R.id.layoutBackgrounds);
		m_bottomFrames = findViewById(R.id.layoutFrames);

		m_layoutCaptured = findViewById(R.id.captured_layout_parent);
		m_viewMulti = (PhotoSortrView) findViewById(R.id.viewMultitouch);
		m_imgFrame = (ImageView) findViewById(R.id.imgFrame);

		// toggleMainTab and setMainTabListener pair index i with background, colour and frame in
		// that order, so the MENU_* constants must number the tabs the same way.
		m_arrImgBottomTabs = new ImageView[GlobalConst.NUM_TAB];
		m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS] = (ImageView) findViewById(R.id.imgBtnBackground);
		m_arrImgBottomTabs[GlobalConst.MENU_COLORS] = (ImageView) findViewById(R.id.imgBtnColor);
		m_arrImgBottomTabs[GlobalConst.MENU_FRAMES] = (ImageView) findViewById(R.id.imgBtnFrame);

		// All panels start GONE; the tab click at the end of onCreate then shows the colour panel.
		m_bottomBackgrounds.setVisibility(View.GONE);
		m_bottomColors.setVisibility(View.GONE);
		m_bottomFrames.setVisibility(View.GONE);
	}

	private void initButton() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false: the picture is saved but no share chooser opens.
				askSaveKind(R.string.title_save_collage, R.string.msg_question_collage_save, false);
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askSaveKind(R.string.title_share_collage, R.string.msg_question_collage_share, true);
			}
		});
		findViewById(R.id.btnText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DlgTextFontColor dlg = new DlgTextFontColor(CollageActivity.this);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// m_bResult is false when the dialog was cancelled, and then nothing is
						// added.
						if (!dlg.m_bResult)
							return;
						// A missing pack makes createPackageContext throw; the exception is only
						// printed and no text item is added.
						try {
							// A pack font is read through the pack's own context.
							Context fontContext = dlg.m_bExternalFont
									? createPackageContext(dlg.m_strExternalPackageName, 0)
									: CollageActivity.this;
							// The bitmap is cut to the text's own size, so its size on the canvas
							// is set by addImage's half-area scaling, not by the font size alone.
							Bitmap bm = Utils.getFontTextBitmap(CollageActivity.this,
									dlg.m_strTitle, dlg.m_strFont, dlg.mColor, fontContext);
							// An empty path marks this entity as text, not a file.
							m_viewMulti.addImage(CollageActivity.this,
									new BitmapDrawable(getResources(), bm), "", nCanvasHeight);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dlg.show();
			}
		});
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = {
						getResources().getString(R.string.photoaction_add_camera),
						getResources().getString(R.string.photoaction_add_album), };
				AlertDialog.Builder dlg = new AlertDialog.Builder(CollageActivity.this);
				dlg.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // take from camera
							// The camera writes to CAMERA_TEMP_FILE, which onActivityResult hands
							// to the crop screen; no data Uri is read for this request.
							Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
							it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(GlobalConst.CAMERA_TEMP_FILE)));
							startActivityForResult(it, REQ_CODE_TAKE_CAMERA);
						} else { // take from gallery
							// The gallery answers with a Uri that getRealPathFromURI turns into a
							// file path before cropping.
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("vnd.android.cursor.dir/image");
							startActivityForResult(intent, REQ_CODE_TAKE_GALLERY);
						}
					}
				});
				dlg.show();
			}
		});
	}

	/**
	 * Full screen saves the 3.5:5 picture here (and shares it); square hands the canvas to
	 * SquareSaveActivity.
	 */
	private void askSaveKind(int nTitleResId, int nMsgResId, final boolean bShare) {
		final DlgSaveKind dlg = new DlgSaveKind(this, nTitleResId, nMsgResId);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Nothing happens unless the dialog reports a confirmed choice.
				if (!dlg.m_bResult)
					return;
				// The selection is cleared before the snapshot so that onDraw outlines no item
				// when the layout is captured.
				m_viewMulti.clearSelection();

				if (dlg.m_nSaveMode == GlobalConst.MODE_SQUARE) {
					// Square mode writes the full-size capture to a timestamped cache file and
					// passes only its path and the share flag on; a failed write returns with no
					// message.
					String strPath = GlobalConst.CACHE_DIR_FULL + System.currentTimeMillis() + ".jpg";
					if (!writeJpeg(MyMedia.getViewOriginalBitmap(m_layoutCaptured), new File(strPath)))
						return;
					Intent intent = new Intent(CollageActivity.this, SquareSaveActivity.class);
					intent.putExtra("FILE_PATH", strPath);
					intent.putExtra("MUST_SHARE", bShare);
					startActivity(intent);
					return;
				}

				// Full-screen mode reports success or failure with a toast, and only after a
				// successful save opens the share chooser with the saved file as its stream.
				String strSavedPath = saveCollageFile();
				if (strSavedPath == null) {
					Toast.makeText(CollageActivity.this, R.string.msg_failed_collage_save, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(CollageActivity.this, R.string.msg_successed_collage_save, Toast.LENGTH_SHORT).show();
				if (bShare) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpg");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(strSavedPath)));
					startActivity(Intent.createChooser(intent, "Community Select"));
				}
			}
		});
		dlg.show();
	}

	/**
	 * Writes the 3.5:5 picture of the canvas, frame included, as P<yyyyMMdd>-<millis>.jpg into
	 * the work directory; null when it can't be written.
	 */
	public String saveCollageFile() {
		File dir = new File(GlobalConst.WORK_DIR_FULL);
		// If the directory still cannot be made, opening the file throws, writeJpeg returns false
		// and this method returns null.
		if (!dir.isDirectory())
			dir.mkdirs();

		// The date and the millisecond count come from separate clock reads; the millisecond part
		// keeps names distinct within one day.
		String strCurDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
		File file = new File(dir, "P" + strCurDate + "-" + System.currentTimeMillis() + ".jpg");
		if (!writeJpeg(MyMedia.getViewBitmap(m_layoutCaptured), file))
			return null;

		// Tells the media scanner about the new file so galleries list it; no callback is given,
		// so the scan is not awaited.
		MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
		return file.getAbsolutePath();
	}

	/**
	 * Compresses at quality 100 and returns compress's result; a null bitmap or an IOException
	 * gives false. The stream is closed in finally even when compress fails, and a failing close
	 * also ends in false.
	 */
	private boolean writeJpeg(Bitmap bmp, File file) {
		if (bmp == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped, so data is read only for RESULT_OK.
		if (resultCode != RESULT_OK)
			return;

		// The background picture is decoded with its longer side capped at 1000 px; an unreadable
		// file leaves the current background in place.
		if (requestCode == REQ_CODE_TAKE_GALLERY_BACKGROUND) {
			Bitmap bitmap = Utils.getSafeDecodeBitmap(Utils.getRealPathFromURI(this, data.getData()), 1000);
			if (bitmap != null)
				m_viewMulti.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		} else if (requestCode == REQ_CODE_TAKE_GALLERY) {
			// Both picture sources go through goCrop, whose result comes back as
			// REQ_CODE_CROP_ADD.
			goCrop(Utils.getRealPathFromURI(this, data.getData()));
		} else if (requestCode == REQ_CODE_TAKE_CAMERA) {
			goCrop(GlobalConst.CAMERA_TEMP_FILE);
		} else if (requestCode == REQ_CODE_CROP_ADD) {
			// Crop and frame screens write to fixed temp files, which keepResult moves before the
			// canvas refers to them.
			addImage(keepResult(GlobalConst.CROP_TEMP_FILE));
		} else if (requestCode == REQ_CODE_CROP_REPLACE) {
			replaceImage(keepResult(GlobalConst.CROP_TEMP_FILE));
		} else if (requestCode == REQ_CODE_ADD_FRAME) {
			replaceImage(keepResult(GlobalConst.FRAME_TEMP_FILE));
		}
	}

	/**
	 * Moves a result to a unique name in the cache, so the next crop or frame does not overwrite a
	 * file the canvas still refers to; the temp path itself when the move fails.
	 */
	private String keepResult(String strTempFile) {
		String strNewFile = GlobalConst.CACHE_DIR_FULL + System.currentTimeMillis() + ".png";
		return new File(strTempFile).renameTo(new File(strNewFile)) ? strNewFile : strTempFile;
	}

	/**
	 * Always asks for REQ_CODE_CROP_ADD, so a picked or captured photo becomes a new item, never a
	 * replacement.
	 */
	private void goCrop(String path) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("FILE_PATH", path);
		startActivityForResult(intent, REQ_CODE_CROP_ADD);
	}

	private void setSubBottomTab() {
		// Backgrounds are applied to the PhotoSortrView itself, while frames go on m_imgFrame.
		m_adapterBackground = new ImageAdapter(this, ImageAdapter.TYPE_BACKGROUND);
		HorizontalListView hlistBackgrounds = (HorizontalListView) findViewById(R.id.hlistBackgrounds);
		hlistBackgrounds.setAdapter(m_adapterBackground);
		hlistBackgrounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) // add backgrounds
					askBackgroundSource();
				else
					applySkin((SkinInfo) m_adapterBackground.getItem(position), m_viewMulti);
			}
		});

		m_adapterFrame = new ImageAdapter(this, ImageAdapter.TYPE_FRAME);
		HorizontalListView hlistFrames = (HorizontalListView) findViewById(R.id.hlistFrames);
		hlistFrames.setAdapter(m_adapterFrame);
		hlistFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 clears the frame.
				if (position == 0)
					m_imgFrame.setBackgroundResource(R.drawable.transparent);
				else
					applySkin((SkinInfo) m_adapterFrame.getItem(position), m_imgFrame);
			}
		});

		LinearLayout _parentLayout = (LinearLayout) findViewById(R.id.layoutColors);
		_parentLayout.removeAllViews();
		// Each swatch keeps its colour in its tag, so the click handler reads the colour from the
		// tapped view rather than from the loop.
		for (int i = 0; i < mColors.length; i++) {
			// Inflating with a null parent drops the item's root layout params; addView then gives
			// it default LinearLayout params.
			View viewItem = LayoutInflater.from(this).inflate(R.layout.item_square_list, null);
			viewItem.findViewById(R.id.image).setBackgroundColor(mColors[i]);
			_parentLayout.addView(viewItem);

			viewItem.setTag(mColors[i]);
			viewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setBackgroundColor replaces any picture background set from the gallery or a
					// skin.
					m_nSelColor = (Integer) v.getTag();
					m_viewMulti.setBackgroundColor(m_nSelColor);
				}
			});
		}
	}

	/**
	 * A built-in item is set by resource id, a pack item by name through the pack's context.
	 */
	private void applySkin(SkinInfo skinInfo, View target) {
		if (skinInfo.IsResource()) {
			target.setBackgroundResource(skinInfo.getResId());
			return;
		}
		try {
			// An uninstalled pack throws NameNotFoundException; every failure here is printed and
			// the target keeps its background.
			Resources extensionResources = createPackageContext(skinInfo.getPkgName(), 0).getResources();
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws into the
			// same catch.
			int r_drawable_pic = extensionResources.getIdentifier("drawable/" + skinInfo.getResName(),
					null, skinInfo.getPkgName());
			target.setBackgroundDrawable(extensionResources.getDrawable(r_drawable_pic));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers a gallery picture, which returns through REQ_CODE_TAKE_GALLERY_BACKGROUND, or the
	 * packs' store page.
	 */
	private void askBackgroundSource() {
		CharSequence[] items = {
				getResources().getString(R.string.photoaction_add_album),
				getResources().getString(R.string.photoaction_add_market), };
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // go gallery to select image
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("vnd.android.cursor.dir/image");
					startActivityForResult(intent, REQ_CODE_TAKE_GALLERY_BACKGROUND);
				} else { // the packs' store page
					// The market: Uri needs a store app; without one, ActivityNotFoundException
					// sends the same id to the web page instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + GlobalConst.EXTENSION_PACKAGE_NAME)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + GlobalConst.EXTENSION_PACKAGE_NAME)));
					}
				}
			}
		});
		dlg.show();
	}

	/**
	 * Shows the "on" icon for the tapped tab and "off" for the rest; both icon arrays are indexed
	 * like m_arrImgBottomTabs.
	 */
	private void toggleMainTab(View v) {
		int[] arrOffIds = { R.drawable.bottom_menu_background_off, R.drawable.bottom_menu_color_off,
				R.drawable.bottom_menu_frame_off };
		int[] arrOnIds = { R.drawable.bottom_menu_background_on, R.drawable.bottom_menu_color_on,
				R.drawable.bottom_menu_frame_on };
		for (int i = 0; i < m_arrImgBottomTabs.length; ++i)
			m_arrImgBottomTabs[i].setImageResource(m_arrImgBottomTabs[i] == v ? arrOnIds[i] : arrOffIds[i]);
	}

	/**
	 * Each tab hides the other panels and toggles its own between VISIBLE and INVISIBLE.
	 */
	public void setMainTabListener() {
		// Same order as the tab indexes, so tab i controls arrPanels[i].
		final View[] arrPanels = { m_bottomBackgrounds, m_bottomColors, m_bottomFrames };
		for (int i = 0; i < m_arrImgBottomTabs.length; ++i) {
			final View panel = arrPanels[i];
			m_arrImgBottomTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMainTab(v);
					for (View other : arrPanels)
						if (other != panel)
							other.setVisibility(View.GONE);
					// A second tap on the open tab makes its panel INVISIBLE rather than GONE, so
					// it still takes up its space in the layout.
					panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Adds the chosen photos in selection order, so PLACE_ORDER gives the first the centre cell
	 * and the next ones the corners.
	 */
	private void drawSelectedPhotos() {
		for (int i = 0; i < CollageContents.selectedThumbIds.size(); i++) {
			CollageContents.CollageFile _collageFile = CollageContents
					.getCollageFileByThumbId(CollageContents.selectedThumbIds.get(i));
			addImage(_collageFile.m_strFullPath);
		}
	}

	/**
	 * Decodes with the longer side capped at 800 px and places the item using the stored canvas
	 * height; a failed decode shows a toast and adds nothing.
	 */
	private void addImage(String strPath) {
		Bitmap bitmap = Utils.getSafeDecodeBitmap(strPath, 800);
		if (bitmap == null)
			Toast.makeText(this, "Can't add image.", Toast.LENGTH_SHORT).show();
		else
			m_viewMulti.addImage(this, new BitmapDrawable(getResources(), bitmap), strPath, nCanvasHeight);
	}

	/**
	 * Same decode as addImage but swaps the selected item's picture; a failed decode is silent and
	 * the item keeps its picture.
	 */
	private void replaceImage(String strPath) {
		Bitmap bitmap = Utils.getSafeDecodeBitmap(strPath, 800);
		if (bitmap != null)
			m_viewMulti.replaceImage(this, new BitmapDrawable(getResources(), bitmap), strPath);
	}

	// long touch menu
	public Handler mLongTouchHandler = new Handler() {
		// Runs on the thread that created the activity, after PhotoSortrView.onLongTouch has
		// checked that an item is selected.
		public void handleMessage(Message msg) {
			if (msg.what != WHAT_LONG_TOUCH)
				return;
			// Text items have an empty path: only photos can be cropped or framed.
			boolean hasFile = m_viewMulti.getSelectedEntity().m_strFilePath.length() > 0;

			final DlgLongTouchMenu dlg = new DlgLongTouchMenu(CollageActivity.this, hasFile);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The selection is read again when the dialog closes, and the crop or frame
					// result later replaces whichever item is selected when it returns.
					if (dlg.m_nSelectedProc == GlobalConst.PROC_CROP_IMAGE) {
						Intent intent = new Intent(CollageActivity.this, CropEditImageActivity.class);
						intent.putExtra("FILE_PATH", m_viewMulti.getSelectedEntity().m_strFilePath);
						startActivityForResult(intent, REQ_CODE_CROP_REPLACE);
					} else if (dlg.m_nSelectedProc == GlobalConst.PROC_REMOVE_IMAGE) {
						m_viewMulti.removeSelectedImage();
					} else if (dlg.m_nSelectedProc == GlobalConst.PROC_ADD_FRAME) {
						Intent intent = new Intent(CollageActivity.this, ImageFrameActivity.class);
						intent.putExtra("FILE_PATH", m_viewMulti.getSelectedEntity().m_strFilePath);
						startActivityForResult(intent, REQ_CODE_ADD_FRAME);
					}
				}
			});
			dlg.show();
		}
	};
}
