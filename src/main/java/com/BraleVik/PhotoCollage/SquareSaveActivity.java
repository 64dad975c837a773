/*
 * Takes an image file path from the launching intent and shows that image inside a square view as
 * wide as the screen. The user picks a background pattern, a solid color or a frame overlay for
 * it, and can then save or share. Patterns and frames come from built-in drawables plus drawables
 * named by installed packages whose name starts with the extension prefix. loadExtensionPack
 * gathers those once, before the adapters are built. Three bottom tabs choose which picker strip
 * is visible. Save and Share both render the square view to a JPEG through saveCollageFile and
 * then finish the activity.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.BraleVik.PhotoCollage.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SquareSaveActivity extends Activity
{
  /**
   * Picker containers for colors, patterns and frames. getComponents hides all three, and the tab
   * listeners hide the other two whenever one is toggled.
   */
  private View    m_bottomColors;
  private View    m_bottomBackgrounds;
  private View    m_bottomFrames;
  private HorizontalListView m_hlistFrames;
  private HorizontalListView m_hlistBackgrounds;
  
  private SquareSaveImageAdapter m_adapterFrame;
  private SquareSaveImageAdapter m_adapterBackground;
  /**
   * Indexed by the GlobalConst.MENU_* constants and sized GlobalConst.NUM_TAB, so each tab's
   * ImageView sits at its own menu index.
   */
  private ImageView[]     m_arrImgBottomTabs;
  /**
   * Overlay inside the square view; the chosen frame is set as its background, so it draws over
   * the photo and is included when the square is rendered.
   */
  private ImageView m_imgFrame;
  /**
   * Path read from the FILE_PATH extra; onCreate deletes this file right after decoding it.
   */
  private String  m_strInFilePath;
  private boolean m_bMustShare;
  
  /**
   * Entries of package name and resource name from extension packages. The adapters list them
   * after their built-in drawables.
   */
  public  Vector<SkinInfo> m_vtExternalBgs;
  public  Vector<SkinInfo> m_vtExternalFrames;
  
  /**
   * Index of the tab chosen last, written by toggleMainTab.
   */
  int  m_nSelMainTab;
  
  /**
   * Memory-cached display options used by the adapters when loading thumbnails in getView.
   */
  DisplayImageOptions options;
  
  /**
   * Inflated square whose background holds the chosen color or pattern. This whole view is what
   * saveCollageFile renders to the file.
   */
  private View      m_viewSquare;
  public  ImageView m_imvMain;
  
  /**
   * Most recently tapped swatch color; starts at the first entry of mColors.
   */
  int m_nSelColor;
  
  /**
   * Packed color ints. Each one becomes a swatch's background and also that swatch's view tag.
   */
  private Integer[] mColors = { -1, -2763561, -5263953, -7895673, -9409423, -11514799, -13292233, -16383992, -1319424,
      -7549930, -15684740, -16740574, -16752125, -15645148, -7242975, -6444, -600991, -2253503, -16101722,
      -15720025, -16172153, -16105874, -16056280, -16736359, -16750990, -16761541, -7645631, -11065081, -5693675,
      -303196, -256402, -1965992, -4705654, -7784306, -9943679, -11852229, -8794913, -16548935, -6400, -9472,
      -18431, -291566, -40947, -1095118, -1240044, -2340578, -1964748, -3400942};
  
  protected ImageLoader	imageLoader = ImageLoader.getInstance();
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The layout must be set before getComponents, because every findViewById there depends on it.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_square_save);
    
    options = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .build();
    
    // Must run before setSubBottomTab, because the adapters' getCount reads both extension vectors
    // and they would still be null otherwise.
    loadExtensionPack();
    m_strInFilePath = getIntent().getStringExtra("FILE_PATH");
    m_bMustShare = getIntent().getBooleanExtra("MUST_SHARE", false);
    m_nSelColor = mColors[0];
    
    getComponents();
    // The bitmap is decoded before the file is deleted below, so the image survives in memory
    // only.
    Bitmap bmp = Utils.getSafeDecodeBitmap(m_strInFilePath, 0);
    
    m_imvMain.setImageBitmap(bmp);
    m_viewSquare.setBackgroundColor(m_nSelColor);
    
    initButton();
    setMainTabListener();
    setSubBottomTab();
    
    // getComponents hid all picker strips; this simulated click shows the pattern strip and marks
    // its tab icon on at start.
    m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS].performClick();
    // The input file is removed once its bitmap is loaded, and any failure to delete it is
    // ignored.
    try{
      File    _file = new File(m_strInFilePath);
      _file.delete();
    } catch(Exception ex)    {    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Scans installed packages and keeps only those whose names start with
   * GlobalConst.EXTENSION_PACKAGE_NAME. From each, it reads the string arrays square_backgrounds
   * and square_frames through that package's own Resources. Only names that resolve to a drawable
   * in that package are recorded.
   */
  private void loadExtensionPack()
  {
    List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    m_vtExternalBgs = new Vector<SkinInfo>();
    m_vtExternalFrames = new Vector<SkinInfo>();
    
    int jend = packages.size();
    for(int j = 0; j < jend; j++){
      PackageInfo pi = packages.get(j);
      boolean dataPackage = pi.packageName.startsWith(GlobalConst.EXTENSION_PACKAGE_NAME);
      try{
        if(dataPackage){
          Context extensionContext = createPackageContext(pi.packageName, 0);
          Resources extensionResources = extensionContext.getResources();
          
          SkinInfo  exItem;
          int nResId;
          // If the array is missing, getIdentifier returns 0 and getStringArray throws. The catch
          // below then skips the rest of this package, including its frames.
          int nBgNameArrayId = extensionResources.getIdentifier("array/square_backgrounds", null, pi.packageName);
          String[] arrBgResNames = extensionResources.getStringArray(nBgNameArrayId);
          for(int k = 0; k < arrBgResNames.length; k++){
            nResId = extensionResources.getIdentifier("drawable/" + arrBgResNames[k], null, pi.packageName);
            // A listed name without a matching drawable is skipped, so later clicks by name can
            // find the resource.
            if(nResId <= 0)     continue;
            
            exItem = new SkinInfo(pi.packageName, arrBgResNames[k]);
            m_vtExternalBgs.add(exItem);
          }
          
          int nFrameNameArrayId = extensionResources.getIdentifier("array/square_frames", null, pi.packageName);
          String[] arrFrameResNames = extensionResources.getStringArray(nFrameNameArrayId);
          for(int k = 0; k < arrFrameResNames.length; k++){
            nResId = extensionResources.getIdentifier("drawable/" + arrFrameResNames[k], null, pi.packageName);
            if(nResId <= 0)     continue;
            
            exItem = new SkinInfo(pi.packageName, arrFrameResNames[k]);
            m_vtExternalFrames.add(exItem);
          }
        }
      }catch(Exception ex)
      {    ex.printStackTrace();   }
    }
  }
  
  private void getComponents()
  {
    m_bottomColors = findViewById(R.id.scrollColors);
    m_bottomBackgrounds = findViewById(R.id.layoutBackgrounds);
    m_bottomFrames = findViewById(R.id.layoutFrames);
    
    m_hlistFrames = (HorizontalListView)findViewById(R.id.hlistFrames);
    m_hlistBackgrounds = (HorizontalListView)findViewById(R.id.hlistBackgrounds);
    
    // The screen width is used for both sides of the square. On a 1080-pixel-wide screen the
    // square is 1080 by 1080.
    Display display = getWindowManager().getDefaultDisplay(); 
    int   _nScreenWidth = display.getWidth();
    
    LinearLayout  layoutParent = (LinearLayout)findViewById(R.id.layoutSquare);
    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    m_viewSquare = li.inflate(R.layout.sub_square_save, null);
    m_viewSquare.setLayoutParams(new AbsListView.LayoutParams(_nScreenWidth, _nScreenWidth));
    layoutParent.addView(m_viewSquare);
    

    m_imgFrame = (ImageView)m_viewSquare.findViewById(R.id.imgFrame);
    m_imvMain = (ImageView)m_viewSquare.findViewById(R.id.imv_main);
    
    // The array is filled at the MENU_* indices. This means setMainTabListener and toggleMainTab
    // can address tabs by constant.
    m_arrImgBottomTabs = new ImageView[GlobalConst.NUM_TAB];
    m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS] = (ImageView)findViewById(R.id.imgBtnBackground);
    m_arrImgBottomTabs[GlobalConst.MENU_COLORS] = (ImageView)findViewById(R.id.imgBtnColor);
    m_arrImgBottomTabs[GlobalConst.MENU_FRAMES] = (ImageView)findViewById(R.id.imgBtnFrame);
    
    // All strips start hidden. The performClick in onCreate then opens the pattern strip.
    m_bottomBackgrounds.setVisibility(View.GONE);
    m_bottomColors.setVisibility(View.GONE);
    m_bottomFrames.setVisibility(View.GONE);
  }
  
  private void initButton()
  {
    findViewById(R.id.layoutBtnBack).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    
    // Saves, shows a success or failure toast depending on whether a path came back, then always
    // finishes.
    findViewById(R.id.layoutBtnSave).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String    strSavedPath = saveCollageFile();
        
        if(strSavedPath.length() > 0){
          Toast.makeText(SquareSaveActivity.this, getResources().getString(R.string.msg_successed_collage_save), Toast.LENGTH_SHORT).show();
        }
        else    Toast.makeText(SquareSaveActivity.this, getResources().getString(R.string.msg_failed_collage_save), Toast.LENGTH_SHORT).show();
        
        finish();
      }
    });
    
    findViewById(R.id.layoutBtnShare).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String    strSavedPath = saveCollageFile();   
    	// The saved file is passed as a file Uri in EXTRA_STREAM. The activity finishes right
    	// after the chooser starts, or after the failure toast.
    	Uri mSaveImageUri = Uri.fromFile(new File(strSavedPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type tells the chooser which targets can receive the image.
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mSaveImageUri);
        // The chooser is started only when saving produced a non-empty path.
        if(strSavedPath.length() > 0)
          startActivity(Intent.createChooser(shareIntent, "Community Select"));
        else    Toast.makeText(SquareSaveActivity.this, getResources().getString(R.string.msg_failed_collage_save), Toast.LENGTH_SHORT).show();
        finish();
      }	
    });
  }
  
  /**
   * Builds the pattern and frame adapters and their click handlers, then fills the color strip.
   * Every handler changes only the square view or the frame overlay, which saveCollageFile later
   * renders.
   */
  private void setSubBottomTab()
  {
    m_adapterBackground = new SquareSaveImageAdapter(this, SquareSaveImageAdapter.TYPE_BACKGROUND);
    m_hlistBackgrounds.setAdapter(m_adapterBackground);
    m_hlistBackgrounds.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        SkinInfo  skinInfo = (SkinInfo)m_adapterBackground.getItem(position);
        // Built-in items carry a resource id. Extension items carry a package and resource name,
        // which are resolved at click time through that package's Resources.
        if(skinInfo.IsResource()){
          int nResId = skinInfo.getResId();
          m_viewSquare.setBackgroundResource(nResId);
        }
        else{
          try{
            Context extensionContext = createPackageContext(skinInfo.getPkgName(), 0);
            Resources extensionResources = extensionContext.getResources();
            int r_drawable_pic = extensionResources.getIdentifier("drawable/" + skinInfo.getResName(), null, skinInfo.getPkgName());
            Drawable remotePic = extensionResources.getDrawable(r_drawable_pic);
            m_viewSquare.setBackgroundDrawable(remotePic);
          } catch(Exception ex){
            ex.printStackTrace();
          }
        }
      }
    });
    
    m_adapterFrame = new SquareSaveImageAdapter(this, SquareSaveImageAdapter.TYPE_FRAME);
    m_hlistFrames.setAdapter(m_adapterFrame);
    m_hlistFrames.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Position 0 is always the first built-in frame. Tapping it clears the overlay to the
        // transparent drawable instead of applying that frame.
        if(position == 0){
          m_imgFrame.setBackgroundResource(R.drawable.transparent);
          return ;
        }
        
        SkinInfo     skinInfo = (SkinInfo)m_adapterFrame.getItem(position);
        if(skinInfo.IsResource()){
          int  nResId = skinInfo.getResId();
          m_imgFrame.setBackgroundResource(nResId);
        } else{
          try{
            Context extensionContext = createPackageContext(skinInfo.getPkgName(), 0);
            Resources extensionResources = extensionContext.getResources();
            int r_drawable_pic = extensionResources.getIdentifier("drawable/" + skinInfo.getResName(), null, skinInfo.getPkgName());
            Drawable remotePic = extensionResources.getDrawable(r_drawable_pic);
            m_imgFrame.setBackgroundDrawable(remotePic);
          } catch(Exception ex){
            ex.printStackTrace();
          }
        }
      }
    });
    
    LinearLayout _parentLayout = (LinearLayout)findViewById(R.id.layoutColors);
    // Existing children are cleared first, so building the strip again does not duplicate
    // swatches.
    _parentLayout.removeAllViews();
    
    for(int i = 0; i < mColors.length; i++){
      View _viewItem = LayoutInflater.from(_parentLayout.getContext()).inflate(R.layout.item_square_list, null);
      
      View   imgColorIcon = _viewItem.findViewById(R.id.image);
      imgColorIcon.setBackgroundColor(mColors[i]);
      
      _parentLayout.addView(_viewItem);
      // The listener reads the color back from the tag, so one listener body serves every swatch.
      // The Integer is unboxed in onClick.
      _viewItem.setTag(mColors[i]);
      
      _viewItem.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v){
          int _color = (Integer)v.getTag();
          m_viewSquare.setBackgroundColor(_color);
          
          m_nSelColor = _color;
        }
      });
    }
  }
  
  @Override
  public void onBackPressed()
  {
    finish();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  /**
   * Renders the square view, including background and frame, to a bitmap. It writes that bitmap as
   * a quality-100 JPEG into the work directory and asks the media scanner to index it. The
   * absolute path is returned, or an empty string when the file can't be written.
   */
  public String saveCollageFile()
  {
    // The work directory is created on demand. If mkdirs fails, FileOutputStream throws, and the
    // catch returns an empty string.
    File dir = new File(String.format("%s/", GlobalConst.WORK_DIR_FULL));
    
    if(!dir.isDirectory()) {  dir.mkdirs(); }         //    Create Folder
    
    String        format = "yyyyMMdd";
    SimpleDateFormat dateFormat = new SimpleDateFormat(format);

    String        strCurDate = dateFormat.format(new Date(System.currentTimeMillis()));
    String     numberImage = String.valueOf(System.currentTimeMillis());
    // The name is P, an eight-digit yyyyMMdd date, a hyphen, the millisecond timestamp and .jpg.
    // The timestamp keeps names distinct between saves.
    String        filename = "P" + strCurDate + "-" + numberImage + ".jpg";
    File          file = new File(dir, filename);
    
    FileOutputStream out;
    try {
      out = new FileOutputStream(file);
      Bitmap _bmp = MyMedia.getViewOriginalBitmap(m_viewSquare);
      _bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
    
    String imagePath = file.getAbsolutePath();
    // Scanning is asynchronous. The path is returned without waiting, and the callback only logs
    // the path and the resulting Uri.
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
   * First resets every tab icon to its off image, then sets the on image for the tab whose view id
   * matches v. m_nSelMainTab is updated to that tab.
   */
  private void toggleMainTab(View  v)
  {
    int btID = 0;

    //    Back Ground Image Change
    for(int i = 0; i < m_arrImgBottomTabs.length; i++){
      switch(i) {
      case GlobalConst.MENU_BACKGROUNDS: btID = R.drawable.bottom_menu_background_off; break;
      case GlobalConst.MENU_COLORS: btID = R.drawable.bottom_menu_color_off; break;
      case GlobalConst.MENU_FRAMES: btID = R.drawable.bottom_menu_frame_off; break;
      }
      m_arrImgBottomTabs[i].setImageResource(btID);
    }
    
    // Defaults to the background tab when v matches none of the three ids.
    m_nSelMainTab = GlobalConst.MENU_BACKGROUNDS;
    if(v.getId() == R.id.imgBtnBackground){
      m_nSelMainTab = GlobalConst.MENU_BACKGROUNDS; m_arrImgBottomTabs[m_nSelMainTab].setImageResource(R.drawable.bottom_menu_background_on);
    }
    if(v.getId() == R.id.imgBtnColor){
      m_nSelMainTab = GlobalConst.MENU_COLORS; m_arrImgBottomTabs[m_nSelMainTab].setImageResource(R.drawable.bottom_menu_color_on);
    }
    if(v.getId() == R.id.imgBtnFrame){
      m_nSelMainTab = GlobalConst.MENU_FRAMES; m_arrImgBottomTabs[m_nSelMainTab].setImageResource(R.drawable.bottom_menu_frame_on);
    }
    // Listeners are cleared and bound again after each toggle.
    setMainTabListener();
  }
  
  /**
   * Removes any existing tab listeners, then binds one per tab. Each listener calls toggleMainTab,
   * hides the other two strips with GONE and toggles its own strip.
   */
  public void setMainTabListener()
  {
    for(int i = 0; i < m_arrImgBottomTabs.length; i++)
      m_arrImgBottomTabs[i].setOnClickListener(null);
    
    m_arrImgBottomTabs[GlobalConst.MENU_BACKGROUNDS].setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        toggleMainTab(v);
        
        m_bottomColors.setVisibility(View.GONE);
        m_bottomFrames.setVisibility(View.GONE);
        // A second tap on an open tab hides its strip as INVISIBLE, which keeps its layout space.
        // The other strips are set to GONE, which frees theirs.
        if(m_bottomBackgrounds.getVisibility() == View.VISIBLE) m_bottomBackgrounds.setVisibility(View.INVISIBLE);
        else  m_bottomBackgrounds.setVisibility(View.VISIBLE);
      }
    });
    m_arrImgBottomTabs[GlobalConst.MENU_COLORS].setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        toggleMainTab(v);
        
        m_bottomBackgrounds.setVisibility(View.GONE);
        m_bottomFrames.setVisibility(View.GONE);
        if(m_bottomColors.getVisibility() == View.VISIBLE) m_bottomColors.setVisibility(View.INVISIBLE);
        else  m_bottomColors.setVisibility(View.VISIBLE);
      }
    });
    m_arrImgBottomTabs[GlobalConst.MENU_FRAMES].setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        toggleMainTab(v);
        
        m_bottomBackgrounds.setVisibility(View.GONE);
        m_bottomColors.setVisibility(View.GONE);
        if(m_bottomFrames.getVisibility() == View.VISIBLE) m_bottomFrames.setVisibility(View.INVISIBLE);
        else  m_bottomFrames.setVisibility(View.VISIBLE);
      }
    });
  }
  
  /**
   * Serves either frames or patterns, depending on the type passed in. Built-in drawables fill the
   * first positions and extension entries follow.
   */
  private class   SquareSaveImageAdapter extends BaseAdapter {
    public static final int TYPE_FRAME = 1;
    public static final int TYPE_BACKGROUND = 2;
    
    private int                 m_nType = 0;
    
    /**
     * Built-in frame ids. The entry at index 0 is the one the frame click handler treats as
     * clearing the overlay.
     */
    private Integer[]           m_arrFrames = { 
        R.drawable.square_frame_00, R.drawable.square_frame_carpram1, R.drawable.square_frame_sophia_7,
        R.drawable.square_frame_01, R.drawable.square_frame_02, R.drawable.square_frame_03, R.drawable.square_frame_04,
        R.drawable.square_frame_05, R.drawable.square_frame_06, R.drawable.square_frame_07
    };
    
    private Integer[]           m_arrBackgrounds = {
        R.drawable.square_pattern_01, R.drawable.square_pattern_02, R.drawable.square_pattern_03,
        R.drawable.square_pattern_04, R.drawable.square_pattern_05, R.drawable.square_pattern_06
    };
    
    public SquareSaveImageAdapter(Context c, int classId){
      m_nType = classId;
    }
    
    /**
     * Built-in count plus extension count for the matching type. Any other type yields 0.
     */
    public int getCount() {
      int   count = 0;
      if(m_nType == TYPE_FRAME){
        count = m_arrFrames.length + m_vtExternalFrames.size();
      } else if(m_nType == TYPE_BACKGROUND){
        count = m_arrBackgrounds.length + m_vtExternalBgs.size();
      }
      
      return count;
    }
    
    /**
     * Positions below the built-in length wrap a built-in id in a new SkinInfo on each call.
     * Higher positions index the extension vector after subtracting that length. For example, with
     * 10 built-in frames and 3 extension frames, position 11 returns extension frame 1.
     */
    public Object getItem(int position) {
      Object o = null;
      if(m_nType == TYPE_FRAME){
        o = (position < m_arrFrames.length)? new SkinInfo(true, m_arrFrames[position]) : m_vtExternalFrames.elementAt(position - m_arrFrames.length);
      } else if(m_nType == TYPE_BACKGROUND){
        o = (position < m_arrBackgrounds.length)? new SkinInfo(true, m_arrBackgrounds[position]) : m_vtExternalBgs.elementAt(position - m_arrBackgrounds.length);
      }
      return o;
    }
    
    public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView when given and inflates a new item only when it is null. Every call
     * reloads the thumbnail for the current position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      
      View    viewItem = convertView;
      if (viewItem == null)
        viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_list, null);
      
      LinearLayout layoutBgKindImg = (LinearLayout)viewItem.findViewById(R.id.layoutBgKindImg);
      ImageView img = (ImageView)layoutBgKindImg.findViewById(R.id.image);
      
      SkinInfo    _skinInfo = (SkinInfo)getItem(position);
      String  strDrawableUri;
      if(_skinInfo.IsResource()){
        strDrawableUri = "drawable://" + String.valueOf(_skinInfo.getResId());
      } else{
        strDrawableUri = "drawable://" + _skinInfo.getExternalName();
      }
      imageLoader.displayImage(strDrawableUri, img, options, null);
      
      return viewItem;
    }
  }
}
