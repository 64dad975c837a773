/*
 * Shows an image fitted inside the view with a crop rectangle that touch drags can resize or move
 * within the image, and writes the selected region of the image to a file as PNG. init decodes the
 * input file, applies the current quarter-turn rotation and flips, scales the result to fit the
 * view and centres a starting box. setRotate and setFlip change those transforms and call init
 * again, which also resets the box. onDraw rebuilds the box edges from its centre and half sizes
 * and draws the image, the outline and four edge handles, while onTouchEvent changes only the
 * centre and half sizes. save reads the edges last set by init or onDraw and maps them onto a
 * fresh decode with the same transforms. init has to run after layout, because it reads the view
 * size from getWidth and getHeight and stops early while they are zero.
 */
package com.BraleVik.PhotoCollage.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.R;
import com.BraleVik.PhotoCollage.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageView extends ImageView       // 사진을 자르기 위한 View이다.
{
    /**
     * Used as the half-width of the touch band around each crop edge in onTouchEvent, and copied
     * into m_fMinCropWidthHalf by init, so shrinking stops at a box 60 view pixels wide.
     */
    static int DEP = 30;                           // 테두리 터치 판정 범위이자 최소 자르기 반너비이다.

    /**
     * Indexed by the flip counters: index 0 keeps an axis and index 1 mirrors it through
     * postScale.
     */
    static final float[] FLIP_VALUES = { 1.0f, -1.0f };
    /**
     * _RIGHT_ and _LEFT_ go to setRotate, _HORIZONTAL_ and _VERTICAL_ to setFlip; the repeated
     * values do not clash because each pair goes to a different method.
     */
    public static int _RIGHT_ = 1;
    public static int _LEFT_ = 2;
    public static int _HORIZONTAL_ = 1;
    public static int _VERTICAL_ = 2;

    /**
     * Counts quarter turns from 0 to 3; init and save both multiply it by 90.
     */
    int m_nRotateDegree = 0;                       // Rotate
    /**
     * Each flip index is 0 or 1 and picks an entry of FLIP_VALUES.
     */
    int m_nFlipHorizontalIdx = 0;                  // Horizontal
    int m_nFlipVerticalIdx = 0;                    // Vertical

    Context m_context;
    /**
     * Holds the transformed image already scaled to m_fScaleWidth by m_fScaleHeight, not the
     * decoded file; save decodes the file again.
     */
    Bitmap bitmap = null;    //원본 이미지

    float m_fViewWidth = 0;
    float m_fViewHeight = 0;

    /**
     * Rectangle the scaled image fills inside the view; edge drags and moves keep the crop box
     * inside it, and m_fScaleWidth and m_fScaleHeight are its size.
     */
    float m_fImageLeft = 0; // View 기준
    float m_fImageTop = 0;
    float m_fImageRight = 0;
    float m_fImageBottom = 0;
    float m_fScaleWidth = 0;
    float m_fScaleHeight = 0;

    /**
     * The edges are derived from the centre and half sizes below; init and onDraw recompute them,
     * and touch handling and save read those results.
     */
    float m_fCropLeft;   //View 기준
    float m_fCropTop;
    float m_fCropRight;
    float m_fCropBottom;
    float m_fCropCenterX;
    float m_fCropCenterY;
    float m_fCropHeightHalf;
    float m_fCropWidthHalf;
    float m_fMinCropWidthHalf;
    float m_fMinCropHeightHalf;

    /**
     * Give the 3.5:5 shape of the first box, but updateAspect overwrites them with the current
     * half sizes after any resize, so a later init reuses the last box's ratio.
     */
    public float m_fAspectX = 3.5f; // 가로
    public float m_fAspectY = 5.0f; // 세로

    /**
     * Half the handle image sizes, used to centre each handle on its edge.
     */
    int m_nHalfWidth_mark = 0;
    int m_nHalfHeight_mark = 0;

    float dx = 0;
    float dy = 0;

    boolean bMove = false;
    /**
     * Set on ACTION_DOWN and cleared only on ACTION_UP or ACTION_CANCEL; a horizontal and a
     * vertical flag set together make a corner drag.
     */
    boolean bDragLeft, bDragBottom, bDragRight, bDragTop;

    /**
     * Pointer position of the previous event; each move is measured against it, and it is updated
     * after each handled move.
     */
    float oldx, oldy;

    private String m_strInFilePath;
    private String m_strOutFilePath;

    Bitmap hBmp; // 자르기 박스의 상하 너비 이미지
    Bitmap wBmp; // 자르기 박스의 좌우 너비 이미지

    Paint pnt; // canvas를 그리기 위한 Paint 객체이다.

    /**
     * Does nothing beyond the ImageView constructor; all crop state waits for init.
     */
    public CropImageView(Context context, AttributeSet attrs) // 생성자
    {
        super(context, attrs);

    }

    /**
     * Turns the image a quarter turn per call and rebuilds through init with the stored paths,
     * which also returns the box to its starting size and place. Other values leave the rotation
     * unchanged but still rebuild.
     */
    public void setRotate(Context context, int argOrientation) {
        if (argOrientation == _RIGHT_) {
            m_nRotateDegree = (m_nRotateDegree + 1) % 4;
        } else if (argOrientation == _LEFT_) {
            // Adding 4 keeps the result non-negative, because Java's % keeps the sign of its left
            // operand: 0 goes to 3.
            m_nRotateDegree = (m_nRotateDegree + 4 - 1) % 4;
        }
        init(context, m_strInFilePath, m_strOutFilePath);
    }

    public void setFlip(Context context, int argOrientation) {        // Flip 기능을 위한 메소드이다.
        if (argOrientation == _HORIZONTAL_) {
            // Two calls in a row restore the original state, since the index only alternates
            // between 0 and 1; as with setRotate, the rebuild resets the box.
            m_nFlipHorizontalIdx = (m_nFlipHorizontalIdx + 1) % 2;
        } else if (argOrientation == _VERTICAL_) {
            m_nFlipVerticalIdx = (m_nFlipVerticalIdx + 1) % 2;
        }
        init(context, m_strInFilePath, m_strOutFilePath);
    }


    /**
     * Stops early, with no new box, when decoding fails or the view or image has no size. The
     * paths are kept so setRotate, setFlip and save can use them.
     */
    public void init(Context context, String strInFilePath, String strOutFilePath)// 자르기 기능을 초기화 한다.
    {
        m_strInFilePath = strInFilePath;
        m_strOutFilePath = strOutFilePath;

        // The previous scaled bitmap is freed first, because init runs again on every rotate and
        // flip.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // These are zero before the first layout pass, which makes init return below.
        m_fViewWidth = getWidth();                                  // CropImageView의 W, H
        m_fViewHeight = getHeight();

        m_context = context;                                        // Context
        bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1000);

        if (bitmap == null) return;

        if ((m_fViewWidth <= 0) || bitmap.getWidth() <= 0) return;
        if ((m_fViewHeight <= 0) || bitmap.getHeight() <= 0) return;

        if (bitmap != null)                                // 비트맵 생성해 주는 과정
        {
            Matrix matrix = new Matrix();
            // Rotation comes first and the flips act on the rotated image, so a horizontal flip
            // mirrors the image as shown; save uses the same order so the crop lines up.
            matrix.postRotate(m_nRotateDegree * 90);
            matrix.postScale(FLIP_VALUES[m_nFlipHorizontalIdx], FLIP_VALUES[m_nFlipVerticalIdx]);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = null;

            // The box is centred on the view, which is also the centre of the fitted image because
            // the image is centred on both axes.
            m_fCropCenterX = m_fViewWidth/2;
            m_fCropCenterY = m_fViewHeight/2;
            m_fMinCropWidthHalf = DEP;
            // The minimum height follows the aspect ratio; with 3.5:5 it is 30 * 5 / 3.5, about
            // 42.9.
            m_fMinCropHeightHalf = m_fMinCropWidthHalf * m_fAspectY/m_fAspectX;

            // Fits the image while keeping its ratio: a view relatively wider than the image fills
            // the height with equal bars left and right, otherwise it fills the width. Example: a
            // 1000x1000 view and an 800x600 image take the else branch, giving 1000x750 from top
            // 125 to bottom 875.
            if (m_fViewWidth / m_fViewHeight > (float)resizedBitmap.getWidth() / resizedBitmap.getHeight()) // 뷰가 비트맵보다 가로로 더 넓으면
            {
                m_fScaleHeight = m_fViewHeight;
                m_fScaleWidth = (float) resizedBitmap.getWidth() / resizedBitmap.getHeight() * m_fScaleHeight;
                m_fImageLeft = (m_fViewWidth - m_fScaleWidth)/2;
                m_fImageTop = 0;
                m_fImageRight = (m_fViewWidth + m_fScaleWidth)/2;
                m_fImageBottom = m_fViewHeight;
            }

            else
            {
                m_fScaleWidth = m_fViewWidth;
                m_fScaleHeight = (float) resizedBitmap.getHeight() / resizedBitmap.getWidth() * m_fScaleWidth;
                m_fImageLeft = 0;
                m_fImageTop = (m_fViewHeight - m_fScaleHeight)/2;
                m_fImageRight = m_fViewWidth;
                m_fImageBottom = (m_fViewHeight + m_fScaleHeight)/2;
            }

            // The initial box spans 90% of the scaled side that limits a box of this aspect and
            // takes the other side from the aspect. Example: scaled 600x800 with 3.5:5 gives half
            // height 360 and half width 252.
            if (m_fScaleWidth * m_fAspectY > m_fScaleHeight * m_fAspectX)
            {
                m_fCropHeightHalf = m_fScaleHeight * 9/10 / 2;
                m_fCropWidthHalf = m_fCropHeightHalf * m_fAspectX / m_fAspectY;
            }
            else
            {
                m_fCropWidthHalf = m_fScaleWidth * 9/10 / 2;
                m_fCropHeightHalf = m_fCropWidthHalf * m_fAspectY / m_fAspectX;
            }

            // The stored bitmap is drawn at one to one, so its pixels match view coordinates; the
            // casts drop fractions.
            bitmap = Bitmap.createScaledBitmap(resizedBitmap, (int) m_fScaleWidth, (int) m_fScaleHeight, true);// scaling
            // createScaledBitmap can hand back its input when the size is unchanged, and that
            // object must not be recycled.
            if (!bitmap.equals(resizedBitmap)) {
                resizedBitmap.recycle();
            }

            m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
            m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
            m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
            m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

            // The handle images are decoded again on each init.
            hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_height);// 높이 width bitmap 설정
            wBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_width);

            // The half width comes from wBmp and the half height from hBmp, and onDraw applies
            // both offsets to both handle images.
            m_nHalfWidth_mark = wBmp.getWidth() / 2;
            m_nHalfHeight_mark = hBmp.getHeight() / 2;

            pnt = new Paint();                      // 선과 Rectangle 그리기 위한 Paint
            pnt.setColor(Color.MAGENTA); // 자르기 선의 색은 자홍색
            pnt.setStrokeWidth(3.0F);
        }
    }

    /**
     * Draws the fitted image, a four-line outline of the crop box and a handle at the middle of
     * each side; the edge fields it writes are what touch handling and save read next.
     */
    @Override
    public void onDraw(Canvas canvas)              // cropForm 그리기위해
    {
        if ((m_fViewWidth <= 0) || (m_fViewHeight <= 0)) return;
        // 이미지를 읽지 못했으면 그릴 것이 없다.
        if (bitmap == null || pnt == null) return;

        canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);

        // Edges are rebuilt here because onTouchEvent changes only the centre and half sizes.
        m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
        m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
        m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
        m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

        canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropRight, m_fCropTop, pnt);        // crop form
        canvas.drawLine(m_fCropRight, m_fCropTop, m_fCropRight, m_fCropBottom, pnt);
        canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropLeft, m_fCropBottom, pnt);
        canvas.drawLine(m_fCropLeft, m_fCropBottom, m_fCropRight, m_fCropBottom, pnt);

        // hBmp handles sit on the top and bottom edges and wBmp handles on the left and right,
        // each placed around its edge midpoint.
        canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropTop - m_nHalfHeight_mark, null);
        canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropBottom - m_nHalfHeight_mark, null);
        canvas.drawBitmap(wBmp, m_fCropLeft - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
        canvas.drawBitmap(wBmp, m_fCropRight - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
    }

    /**
     * A down event picks what to change: edges within DEP of the touch, or moving the whole box
     * when the touch is well inside it. Move events apply the change since the last event and
     * redraw; up or cancel clears the choice.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)  // Layout 위를 클릭 할 때 사용  //터치하는데 관한 것을 얻어오기 위해
    {
        float x = e.getX();
        float y = e.getY();
        boolean bHandled = true;

        if (e.getAction() == MotionEvent.ACTION_DOWN)                    // 누른 부분을 oldx, oldy에 잠시 저장해 둔다.
        {
            oldx = x;
            oldy = y;
            // Only x is tested for the side edges and only y for top and bottom, so a touch
            // anywhere in a band, even outside the box, grabs that edge. When both bands of an
            // axis overlap, left or top wins.
            if ((x > m_fCropLeft - DEP) && (x < m_fCropLeft + DEP))bDragLeft = true;                          // x 값 변화 처리
            else if ((x > m_fCropRight - DEP) && (x < m_fCropRight + DEP)) bDragRight = true;

            if ((y > m_fCropTop - DEP) && (y < m_fCropTop + DEP)) bDragTop = true;                           // y 값 변화 처리
            else if ((y > m_fCropBottom - DEP) && (y < m_fCropBottom + DEP)) bDragBottom = true;

            // Moving needs a touch more than DEP inside every edge, so an edge grab and a move
            // never start together.
            if (bDragLeft || bDragRight || bDragTop || bDragBottom) {
                bMove = false;
            } else if ((x > m_fCropLeft + DEP) && (x < m_fCropRight - DEP) && (y > m_fCropTop + DEP) && (y < m_fCropBottom - DEP))
                bMove = true;
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE)              // 움직이는 중일 경우
        {
            // Edges resize around a fixed centre: shrinking narrows both sides by the drag
            // distance down to the minimum half size, and growing widens the dragged side while
            // the opposite side follows as far as the image allows.
            if(bDragLeft){
                if(x>oldx){
                    float cnt = x-oldx;
                    // Reaching the floor ends this event at once after saving the position, so a
                    // vertical flag in the same corner drag is skipped for this event.
                    if(this.m_fCropWidthHalf-cnt < m_fMinCropWidthHalf){
                        m_fCropWidthHalf = m_fMinCropWidthHalf;
                        updateAspect();
                        invalidate();
                        oldx = x;
                        oldy = y;
                        return true;
                    }
                    this.m_fCropWidthHalf -= cnt;
                    updateAspect();
                    invalidate();
                }
                else{// 바깥쪽으로 늘리는 경우
                    // Growth is clipped at the image edges and then shared: the half width rises
                    // by the mean of both sides and the centre shifts by half their difference.
                    // Example: centre 700, half 250, image 0 to 1000, dragged 80 left: dLeft 80,
                    // dRight cut to 50, half 315, centre 685, edges at 370 and 1000.
                    float dLeft = oldx - x;
                    if (m_fCropCenterX - m_fCropWidthHalf - dLeft < m_fImageLeft) dLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
                    float dRight = dLeft;
                    if (m_fCropCenterX + m_fCropWidthHalf + dRight > m_fImageRight) dRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
                    m_fCropWidthHalf += (dLeft + dRight)/2;
                    m_fCropCenterX -= (dLeft - dRight)/2;
                    updateAspect();
                    invalidate();
                }
            }

            // Mirror of the left-edge case: a leftward move shrinks, and any other move grows with
            // the right side clipped first.
            if(bDragRight){
                if(x<oldx){
                    float cnt = oldx-x;
                    if(this.m_fCropWidthHalf-cnt < m_fMinCropWidthHalf){
                        m_fCropWidthHalf = m_fMinCropWidthHalf;
                        updateAspect();
                        invalidate();
                        oldx = x;
                        oldy = y;
                        return true;
                    }
                    this.m_fCropWidthHalf -= cnt;
                    updateAspect();
                    invalidate();
                }
                else{// 바깥쪽으로 늘리는 경우
                    float dRight = x - oldx;
                    if (m_fCropCenterX + m_fCropWidthHalf + dRight > m_fImageRight) dRight = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
                    float dLeft = dRight;
                    if (m_fCropCenterX - m_fCropWidthHalf - dLeft < m_fImageLeft) dLeft = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
                    m_fCropWidthHalf += (dLeft + dRight)/2;
                    m_fCropCenterX -= (dLeft - dRight)/2;
                    updateAspect();
                    invalidate();
                }
            }

            // Same rules as the side edges, on the y axis with the height floor.
            if(bDragTop){
                if(y>oldy){
                    float cnt = y-oldy;
                    if(this.m_fCropHeightHalf-cnt < m_fMinCropHeightHalf){
                        m_fCropHeightHalf = m_fMinCropHeightHalf;
                        updateAspect();
                        invalidate();
                        oldx = x;
                        oldy = y;
                        return true;
                    }
                    this.m_fCropHeightHalf -= cnt;
                    updateAspect();
                    invalidate();

                }
                else{// 바깥쪽으로 늘리는 경우
                    float dTop = oldy - y;
                    if (m_fCropCenterY - m_fCropHeightHalf - dTop < m_fImageTop) dTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
                    float dBottom = dTop;
                    if (m_fCropCenterY + m_fCropHeightHalf + dTop > m_fImageBottom) dBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
                    m_fCropHeightHalf += (dTop + dBottom)/2;
                    m_fCropCenterY -= (dTop - dBottom)/2;
                    updateAspect();
                    invalidate();
                }
            }

            // Mirror of the top case, with the bottom side clipped first when growing.
            if(bDragBottom){
                if(y<oldy){
                    float cnt = oldy-y;
                    if(this.m_fCropHeightHalf-cnt < m_fMinCropHeightHalf){
                        m_fCropHeightHalf = m_fMinCropHeightHalf;
                        updateAspect();
                        invalidate();
                        oldx = x;
                        oldy = y;
                        return true;
                    }
                    this.m_fCropHeightHalf -= cnt;
                    updateAspect();
                    invalidate();
                }
                else{// 바깥쪽으로 늘리는 경우
                    float dBottom = y - oldy;
                    if (m_fCropCenterY + m_fCropHeightHalf + dBottom > m_fImageBottom) dBottom = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
                    float dTop = dBottom;
                    if (m_fCropCenterY - m_fCropHeightHalf - dTop < m_fImageTop) dTop = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
                    m_fCropHeightHalf += (dTop + dBottom)/2;
                    m_fCropCenterY -= (dTop - dBottom)/2;
                    updateAspect();
                    invalidate();
                }
            }


            // dx and dy are positive when the finger moved left or up, and each is cut so the box
            // stops flush with the image edge. Example: a 50 pixel move left with the box 20
            // pixels from the image's left edge moves it only 20.
            if(bMove){
                dx = oldx - x;
                dy = oldy - y;

                if (dx > 0) {
                    if (m_fCropCenterX - m_fCropWidthHalf - dx < m_fImageLeft) dx = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
                } else {
                    if (m_fCropCenterX + m_fCropWidthHalf - dx > m_fImageRight) dx = m_fCropCenterX + m_fCropWidthHalf - m_fImageRight;
                }

                if (dy > 0) {
                    if (m_fCropCenterY - m_fCropHeightHalf - dy < m_fImageTop) dy = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
                } else {
                    if (m_fCropCenterY + m_fCropHeightHalf - dy > m_fImageBottom) dy = m_fCropCenterY + m_fCropHeightHalf - m_fImageBottom;
                }

                // Subtracting the old-minus-new difference moves the centre along with the finger.
                m_fCropCenterX -= dx;
                m_fCropCenterY -= dy;
            }

            // Stored after every branch so the next event measures only its own change.
            invalidate();
            oldx = x;                           // 이 x 좌표를 현재로 저장
            oldy = y;


        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            bMove = false;
            bDragBottom = false;
            bDragTop = false;
            bDragRight = false;
            bDragLeft = false;
        } else {
            // Any other action, such as an extra pointer going down, is reported as not consumed.
            bHandled = false;
        }
            return bHandled;
        }

        /**
         * Crops the selected area from a new decode of the input file and writes it to the output
         * path as PNG. Returns false with a toast when the box has no area on the image or any
         * step throws.
         */
        public boolean save()   //자른 사진을 저장하기 위해
        {

                // Box edges relative to the scaled image's top-left corner, truncated to whole
                // pixels and then clamped to its size.
                int x1 = (int) (m_fCropLeft  - m_fImageLeft);
                int y1 = (int) (m_fCropTop   - m_fImageTop);
                int x2 = (int) (m_fCropRight - m_fImageLeft);
                int y2 = (int) (m_fCropBottom- m_fImageTop);

                if (x1 < 0) x1 = 0;
                if (y1 < 0) y1 = 0;
                if (x2 > m_fScaleWidth) x2 = (int) m_fScaleWidth;
                if (y2 > m_fScaleHeight) y2 = (int) m_fScaleHeight;

                float _fWid = x2 - x1;
                float _fHei = y2 - y1;

                // Image size error
                if (_fWid <= 0 || _fHei <= 0 || x1 >= m_fScaleWidth || y1 >= m_fScaleHeight || x2 <= 0 || y2 <= 0) {
                    // Reached when the clamped box has no area inside the scaled image.
                    Toast.makeText(m_context, "Please select crop area.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                try {
                    Bitmap _finalBmp;
                    // The on-screen bitmap is scaled to the view, so the file is decoded again
                    // here and the crop is taken from this decode.
                    Bitmap _bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 2000);
                    //////Rotate & Flip
                    if (m_nRotateDegree == 0 && m_nFlipHorizontalIdx == 0 && m_nFlipVerticalIdx == 0) {
                        _finalBmp = _bitmap;
                    } else {
                        // Same rotate-then-flip as init, so coordinates from the scaled image line
                        // up with this one.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(m_nRotateDegree * 90);
                        matrix.postScale(FLIP_VALUES[m_nFlipHorizontalIdx], FLIP_VALUES[m_nFlipVerticalIdx]);
                        _finalBmp = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
                        // createBitmap may return its input unchanged, and that object must not be
                        // recycled.
                        if (!_bitmap.equals(_finalBmp)) {
                            _bitmap.recycle();
                        }
                    }
                    //////Rotate & Flip done
                    float _fOriginalWidth = _finalBmp.getWidth();
                    float _fOriginalHeight = _finalBmp.getHeight();

                    // Maps scaled-image pixels onto this image by the size ratio on each axis.
                    // Example: scaled width 750 and decoded width 3000 turn x1 100 and width 300
                    // into 400 and 1200.
                    float _fLastX1 = x1 * _fOriginalWidth / m_fScaleWidth;
                    float _fLastY1 = y1 * _fOriginalHeight / m_fScaleHeight;
                    float _fLastW1 = _fWid * _fOriginalWidth / m_fScaleWidth;
                    float _fLastH1 = _fHei * _fOriginalHeight / m_fScaleHeight;

                    // The casts truncate; a region reaching past the image makes createBitmap
                    // throw, which the catch below reports.
                    Bitmap tmp = Bitmap.createBitmap(_finalBmp, (int) _fLastX1, (int) _fLastY1, (int) _fLastW1, (int) _fLastH1);

                    byte[] byteArray = bitmapToByteArray(tmp);

                    // The file is written as PNG whatever extension the path has, and an existing
                    // file is overwritten.
                    File file = new File(m_strOutFilePath);
                    Log.e("cropview", file.getAbsolutePath());

                    FileOutputStream fos = new FileOutputStream(file);
                    // finally closes the stream even when writing fails, and the exception still
                    // reaches the outer catch.
                    try {
                        fos.write(byteArray);
                        fos.flush();
                    } finally {
                        fos.close();
                    }


                    // tmp can be the same object as _finalBmp when the crop covers the whole
                    // image, so that object is recycled only once.
                    if (!_finalBmp.equals(tmp)) {
                        _finalBmp.recycle();
                    }
                    tmp.recycle();

                } catch (Exception e1) {
                    // Any failure from decoding to writing ends here as a toast with the exception
                    // message.
                    Toast.makeText(m_context, "Can't save file : " + e1.getMessage(), Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }

    /**
     * Encodes the whole bitmap into memory as PNG; PNG is lossless, so the quality value of 100
     * has no effect.
     */
    public byte[] bitmapToByteArray( Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;

        return byteArray ;
    }

    /**
     * Records the current half sizes as the aspect ratio. Nothing holds the box to a fixed ratio
     * while dragging; these values only shape the starting box and minimum height of the next
     * init.
     */
    private void updateAspect()
    {
        m_fAspectX = m_fCropWidthHalf;
        m_fAspectY = m_fCropHeightHalf;
    }

}
