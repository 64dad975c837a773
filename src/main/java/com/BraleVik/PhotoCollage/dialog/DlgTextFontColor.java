/*
 * A dialog for entering a caption and choosing its colour and font. InitView builds one colour
 * swatch per COLOR_ARRAY entry, then builds font rows from the .ttf assets of this app and of
 * installed packages whose name starts with GlobalConst.EXTENSION_PACKAGE_NAME. Tapping a swatch
 * or a row previews the choice on the EditText and stores it in mColor, m_strFont, m_bExternalFont
 * and m_strExternalPackageName. OK copies the typed text into m_strTitle and sets m_bResult. After
 * dismissal the caller reads these fields, and it needs the package name to load an external font
 * from that package's assets.
 */
package com.BraleVik.PhotoCollage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraleVik.PhotoCollage.R;
import com.BraleVik.PhotoCollage.common.GlobalConst;

import java.io.IOException;
import java.util.List;

public class DlgTextFontColor extends Dialog {
	LinearLayout mLayoutColors;
	LinearLayout mLayoutFonts;
	TextView m_txtInputTitle;
	public String m_strTitle = "";
	EditText m_editText;
	/**
	 * Holds the asset file name of the tapped font and stays empty until a row is tapped. When
	 * m_bExternalFont is true, the name refers to an asset of package m_strExternalPackageName
	 * rather than of this app.
	 */
	public String m_strFont = "";
	public boolean m_bExternalFont = false;
	public String m_strExternalPackageName = "";
	/**
	 * Stays black unless a swatch is tapped.
	 */
	public int mColor = Color.BLACK;

	/**
	 * Opaque ARGB values, one swatch each, added in array order.
	 */
	int[] COLOR_ARRAY = { 0xFF000000, 0xFF444444, 0xFF888888, 0xFFcccccc,
			0xFFFFFFFF, 0xFFff0000, 0xFF00ff00, 0xFF0000ff, 0xFFffff00,
			0xFF00ffff, 0xFFff00ff };
	public boolean m_bResult = false;

	/**
	 * FONT_NAMES and FONT_FILE_NAMES are parallel arrays: getFontTitle maps file i to title i, so
	 * both arrays must keep the same length and order.
	 */
	String[] FONT_NAMES = { "BeyondWonderland", "Candcu", "Cardinal",
			"CherrysWashBold", "Cwcancn", "Sevillana_Regular",
			"Snowtop_Caps", "underground" };
	String[] FONT_FILE_NAMES = { "beyondwonderland.ttf", "candcu.ttf",
			"cardinal.ttf", "cherryswashbold.ttf", "cwcancn.ttf",
			"sevillana_regular.ttf", "snowtop_caps.ttf", "underground.ttf" };

	Context m_context;

	public DlgTextFontColor(Context context) {
		super(context);
		m_context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dlg_input_textfont);
		m_bExternalFont = false;

		InitView();

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read only when OK is tapped, so Cancel leaves m_strTitle unchanged.
				m_strTitle = m_editText.getText().toString();
				m_bResult = true;
				dismiss();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bResult = false;
				dismiss();
			}
		});
	}

	private void InitView() {
		m_editText = (EditText) findViewById(R.id.editInput);
		m_txtInputTitle = (TextView) findViewById(R.id.txtInputTitle);
		m_txtInputTitle.setText("Input Text");

		mLayoutFonts = (LinearLayout) findViewById(R.id.layoutList);
		mLayoutColors = (LinearLayout) findViewById(R.id.layoutColors);

		loadColor();
		loadFont();
	}

	/**
	 * Uses a linear, case-sensitive search. For example, "candcu.ttf" returns "Candcu", while an
	 * unlisted "Other.TTF" is returned unchanged. Only app assets pass through this method;
	 * external rows show the raw file name.
	 */
	private String getFontTitle(String filename) {
		for (int i = 0; i < FONT_FILE_NAMES.length; i++) {
			if (FONT_FILE_NAMES[i].equals(filename)) {
				return FONT_NAMES[i];
			}
		}
		return filename;
	}

	/**
	 * Each swatch is a 100x100 pixel coloured layout inside a white layout with 2 pixels of
	 * padding, which gives it a white border. The colour is stored in the tag, so each listener
	 * reads back its own value.
	 */
	private void loadColor() {

		for (int i = 0; i < COLOR_ARRAY.length; i++) {

			final LinearLayout linearLayout = new LinearLayout(m_context);
			linearLayout.setBackgroundColor(Color.WHITE);
			linearLayout.setPadding(2, 2, 2, 2);

			final LinearLayout linearCol = new LinearLayout(m_context);
			linearCol.setBackgroundColor(COLOR_ARRAY[i]);
			linearLayout.addView(linearCol, new LinearLayout.LayoutParams(100,
					100));

			linearCol.setTag(COLOR_ARRAY[i]);
			linearCol.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mColor = (Integer) v.getTag();
					m_editText.setTextColor(mColor);
				}
			});

			mLayoutColors.addView(linearLayout);
		}
	}

	private void loadFont() {

		// Lists only the root of the asset folder. The suffix test is case-sensitive, so "a.ttf"
		// and "a.TTF" match but "a.Ttf" does not.
		AssetManager mgr = m_context.getAssets();
		try {
			String[] lists = mgr.list("");

			for (int i = 0; i < lists.length; i++) {
				if (lists[i].endsWith("ttf") || lists[i].endsWith("TTF")) {

					LayoutInflater factory = LayoutInflater.from(m_context);
					View rowItem = factory.inflate(R.layout.row_font, null);

					TextView txtTitle = (TextView) rowItem
							.findViewById(R.id.txtName);
					txtTitle.setText(getFontTitle(lists[i]));
					txtTitle.setTypeface(Typeface.createFromAsset(m_context
							.getAssets(), lists[i]));

					rowItem.setTag(lists[i]);
					rowItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_strFont = (String) v.getTag();
							m_bExternalFont = false;

							// Internal and external rows share mLayoutFonts, so clearing every
							// check before setting the tapped one leaves a single mark across both
							// kinds. This relies on every child being inflated from row_font.
							for (int i = 0; i < mLayoutFonts.getChildCount(); i++) {
								View row = mLayoutFonts.getChildAt(i);
								ImageView imgCheck = (ImageView) row
										.findViewById(R.id.chkSelect);
								imgCheck.setImageResource(R.drawable.checkbox_01_off);
							}
							ImageView imgCheck = (ImageView) v
									.findViewById(R.id.chkSelect);
							imgCheck.setImageResource(R.drawable.checkbox_01_on);

							try {
								m_editText.setTypeface(Typeface.createFromAsset(
												m_context.getAssets(),
												m_strFont));
							} catch (Exception ex) {
								// If loading fails, the preview falls back to sans serif, but
								// m_strFont keeps the tapped name.
								m_editText.setTypeface(Typeface.SANS_SERIF);
							}
						}
					});
					mLayoutFonts.addView(rowItem);
				}

			}
		} catch (IOException e) {
			// A listing failure skips only the app's own fonts; the external scan below still
			// runs.
			e.printStackTrace();
		}

		// 2. External Fonts
		PackageManager pm = m_context.getPackageManager();
		List<PackageInfo> packages = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		final int jend = packages.size();
		for (int j = 0; j < jend; j++) {
			PackageInfo pi = packages.get(j);
			if (pi.packageName.startsWith(GlobalConst.EXTENSION_PACKAGE_NAME)) {
				try {
					// Opening a context for the package with flags 0 gives access to its assets.
					// Any failure inside one package is caught per package, so the remaining
					// packages are still scanned.
					Context extensionContext = m_context.createPackageContext(
							pi.packageName, 0);
					AssetManager mgrExternal = extensionContext.getAssets();
					String[] listsExternal = mgrExternal.list("");
					for (int i = 0; i < listsExternal.length; i++) {
						if (listsExternal[i].endsWith("ttf")
								|| listsExternal[i].endsWith("TTF")) {

							LayoutInflater factory = LayoutInflater
									.from(m_context);
							View rowItem = factory.inflate(R.layout.row_font,
									null);

							TextView txtTitle = (TextView) rowItem
									.findViewById(R.id.txtName);
							txtTitle.setText(listsExternal[i]);
							txtTitle.setTypeface(Typeface.createFromAsset(
									extensionContext.getAssets(),
									listsExternal[i]));

							// Keyed tags with resource-id keys let each row carry both the package
							// name and the font file name that the click handler needs.
							rowItem.setTag(R.string.tag_package_name,
									pi.packageName);
							rowItem.setTag(R.string.tag_font_name,
									listsExternal[i]);
							rowItem.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									m_strExternalPackageName = (String) v
											.getTag(R.string.tag_package_name);
									m_strFont = (String) v
											.getTag(R.string.tag_font_name);

									m_bExternalFont = true;
									try {
										// The scan-time context is not kept, so a fresh one is
										// created on each tap. If the package can no longer be
										// opened, the check marks stay unchanged and the flag is
										// cleared at the outer catch.
										Context _extensionContext = m_context
												.createPackageContext(
														m_strExternalPackageName,
														0);

										for (int i = 0; i < mLayoutFonts
												.getChildCount(); i++) {
											View row = mLayoutFonts
													.getChildAt(i);
											ImageView imgCheck = (ImageView) row
													.findViewById(R.id.chkSelect);
											imgCheck.setImageResource(R.drawable.checkbox_01_off);
										}
										ImageView imgCheck = (ImageView) v
												.findViewById(R.id.chkSelect);
										imgCheck.setImageResource(R.drawable.checkbox_01_on);

										try {
											m_editText
													.setTypeface(Typeface
															.createFromAsset(
																	_extensionContext
																			.getAssets(),
																	m_strFont));
										} catch (Exception ex) {
											m_editText
													.setTypeface(Typeface.SANS_SERIF);
											// On a load failure only the flag is cleared;
											// m_strFont and m_strExternalPackageName keep the
											// tapped values.
											m_bExternalFont = false;
										}

									} catch (Exception e) {
										m_bExternalFont = false;
									}
								}
							});

							mLayoutFonts.addView(rowItem);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
