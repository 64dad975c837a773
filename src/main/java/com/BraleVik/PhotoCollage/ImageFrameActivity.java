/*
 * Shows one photo, given by the FILE_PATH extra, under a selectable frame overlay, lets the user
 * turn it in quarter steps, and saves the composed view as a JPEG. The photo is decoded into
 * m_bmpOriginal; onResume and the rotate button each build a freshly turned copy from it and pass
 * it to showMainImage, which scales it to the screen width. Frames come from a FrameAdapter list
 * and are drawn as the background of m_imvFrame, either from app resources or from another
 * installed package. Saving renders m_layoutCapturedImage to GlobalConst.FRAME_TEMP_FILE and, on
 * success, finishes with RESULT_OK.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.common.FrameAdapter;
import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.common.SkinInfo;
import com.BraleVik.PhotoCollage.common.Utils;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;
import com.BraleVik.PhotoCollage.ui.ImageTouchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFrameActivity extends Activity
{

    ProgressDialog m_dlgWait = null;
    /**
     * Set only from the FILE_PATH extra; without it the path stays null and is still handed to the
     * decoder.
     */
    String m_strPhotoPath;
    /**
     * Counts quarter turns in the range 0 to 3; the angle applied is this value times 90 degrees.
     */
    int m_nRotateDegree = 0;
    private Bitmap m_bmpOriginal = null;

    private ImageView btnSave, btnBack;

    public ImageTouchView m_imvMain;
    private ImageView m_imvFrame;
    private ViewGroup m_layoutCapturedImage;
    
    private HorizontalListView mFrameListView;
    private FrameAdapter m_adapterFrame;
    
 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_frame);
        
        if(getIntent().hasExtra("FILE_PATH"))
            m_strPhotoPath = getIntent().getStringExtra("FILE_PATH");
        // The decode happens before init(), so m_bmpOriginal exists when onResume first draws it;
        // at this point m_nRotateDegree is still 0.
        m_bmpOriginal = Utils.getSafeDecodeBitmapWithRotate(m_strPhotoPath ,0, m_nRotateDegree);
        init();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Decodes again only when no bitmap is held; every resume then redraws the main view from
        // m_bmpOriginal, turned by the current quarter steps.
        if(m_bmpOriginal == null)
            m_bmpOriginal = Utils.getSafeDecodeBitmapWithRotate(m_strPhotoPath, 0, m_nRotateDegree);
        Matrix matrix = new Matrix();
        matrix.postRotate(m_nRotateDegree*90);
        // A new bitmap is created from the original each time, so rotations never stack: with
        // m_nRotateDegree at 3 the copy is turned 270 degrees from the decoded image.
        showMainImage(Bitmap.createBitmap(m_bmpOriginal, 0, 0, m_bmpOriginal.getWidth(), m_bmpOriginal.getHeight(), matrix, true));
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(m_imvMain != null)
        {
            m_imvMain.setImageBitmap(null);
            m_imvMain = null;
        }        
    }
    
    private void showMainImage(Bitmap bmp){
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The old bitmap is detached before the new one is set, and refreshInit is called on the
        // touch view after every image change.
        m_imvMain.setImageBitmap(null);
        // The bitmap is passed with the display width in pixels to MyMedia.getResizedBitmap, and
        // the returned bitmap is what the view shows.
        m_imvMain.setImageBitmap(MyMedia.getResizedBitmap(bmp, dm.widthPixels));
        m_imvMain.refreshInit();
    }
    private void init()
    { 
        getComponents();        
        initTopButtons();
        initBottomButtons();
        initFrameList();
    }
    
    private void getComponents(){
        m_layoutCapturedImage = (FrameLayout)findViewById(R.id.captured_layout_parent);
        m_imvMain = (ImageTouchView)findViewById(R.id.imv_main);
        m_imvFrame = (ImageView)findViewById(R.id.imgFrame);

        mFrameListView = (HorizontalListView)findViewById(R.id.hlistFrames);

        btnSave = (ImageView)findViewById(R.id.btn_save);
        btnBack = (ImageView)findViewById(R.id.btn_back);
        
    }
    
    // ******************************************************************************* //
    // ************************* TOP BUTTON ACTION **************************************** //
    // ******************************************************************************* //
    
    private void initTopButtons()
    {      
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the result carries no data; the composed image is left in the temp
                // file. On failure the screen stays open with a short toast.
                if(saveFile()){
                    setResult(RESULT_OK);
                    finish();
                }
                else{
                    Toast.makeText(ImageFrameActivity.this, "Can't save image.", Toast.LENGTH_SHORT).show();
                }                           
            }
   
        });
       
    }

    // ******************************************************************************* //
    // ************************* BOTTOM BUTTON ACTION **************************************** //
    // ******************************************************************************* //

    
    
    public void initBottomButtons()
    {
        findViewById(R.id.imgBtnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps through 0, 1, 2, 3 and back to 0, so a fourth press returns to the
                // unrotated image; each press rotates from m_bmpOriginal, not from the last shown
                // bitmap.
                m_nRotateDegree = (m_nRotateDegree + 1) % 4;
                Matrix matrix = new Matrix();                
                matrix.postRotate(m_nRotateDegree*90);
                Bitmap bmp = Bitmap.createBitmap(m_bmpOriginal, 0, 0, 
                                                 m_bmpOriginal.getWidth(), 
                                                 m_bmpOriginal.getHeight(), 
                                                 matrix, true);
                showMainImage(bmp);
            }
   
        });
        
    }
    
    public void initFrameList()
    {
        m_adapterFrame = new FrameAdapter(this);
        mFrameListView.setAdapter(m_adapterFrame);
        mFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
            
            @Override 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Position 0 stands for no frame and sets a transparent background; other
                // positions are looked up as SkinInfo entries in the adapter.
                if(position == 0)
                    m_imvFrame.setBackgroundResource(R.drawable.transparent);
                else{
                    SkinInfo skinInfo = (SkinInfo)m_adapterFrame.getItem(position);
                    if(skinInfo.IsResource()){
                        int nResId = skinInfo.getResId();
                        m_imvFrame.setBackgroundResource(nResId);
                    }
                    else {
                        // Frame drawable comes from an installed extension package
                        try {
                            // createPackageContext throws when the package is not installed, and
                            // getIdentifier returns 0 for a missing name, which makes getDrawable
                            // throw; both land in the catch below and leave the current frame
                            // unchanged.
                            Context extensionContext = createPackageContext(skinInfo.getPkgName(), 0);
                            Resources extensionResources = extensionContext.getResources();
                            
                            int r_drawable_pic = extensionResources.getIdentifier("drawable/" + skinInfo.getResName(), null, skinInfo.getPkgName());
                            Drawable remotePic = extensionResources.getDrawable(r_drawable_pic);
                            m_imvFrame.setBackgroundDrawable(remotePic);
                        
                        } catch (Exception e) {
                            
                            e.printStackTrace();
                        }
                    }
                }
                    
            }
        });   
        
    }

    public boolean saveFile()
    {
    	boolean bSaved = false;
    	// Each save overwrites the same fixed file.
    	File file = new File(GlobalConst.FRAME_TEMP_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);             
            // Whatever is drawn in the captured layout is rendered to a bitmap and written at JPEG
            // quality 100; bSaved becomes true once compress returns without throwing.
            MyMedia.getViewBitmap(m_layoutCapturedImage).compress(Bitmap.CompressFormat.JPEG, 100, out);
            bSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path that opened it; a close failure is only printed
            // and does not change the returned flag.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bSaved;
    }
    
}
