/*
 * Renders a tour title as a rounded PNG label, optionally prefixed by the audio asset icon and
 * split over two lines, and writes it to a given path. startTask submits a job to the label thread
 * pool, and run then registers its id in the static running set; when that set is full, the job
 * goes to a waiting set instead. After drawing, run broadcasts the tour id and calls deleteTask,
 * which frees the slot and submits the lowest-id waiting job. Drawing goes through createTextImage
 * for each line, then a createTextImageFile overload that adds a translucent offset shadow and
 * saves the file.
 */
package com.alnora.gzhgspb.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.gzhgspb.MyApp;
import com.alnora.gzhgspb.happytour.utils.ImageUtil;
import com.alnora.gzhgspb.happytour.utils.OtherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

/**
 * 生成名字类型的标注图任务
 */
public class CreateMarkerLableRunnable implements Runnable {


    public static final String Audio_Marker_Image = "img/audio";

    /**
     * Jobs registered as running, keyed by tour id; a second job whose id is already running is
     * neither run nor queued.
     */
    private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
    /**
     * Jobs waiting for a slot, keyed by tour id; SparseArray keeps keys sorted, so valueAt(0) is
     * the lowest waiting id.
     */
    private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();
    /**
     * addcurrentTask admits a job while the running set holds at most this many entries, so sizes
     * 0 and 1 both admit and up to two jobs run at once.
     */
    public static final int maxDownTask = 1;

    // 取出等待队列中的第一个任务并在新线程中执行
    static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Starts the lowest-id waiting job on a fresh thread rather than the pool; the job
            // still passes through addcurrentTask in run, so it can be parked again if the slots
            // are full.
            if (inDownTask.size() > 0) {
                CreateMarkerObject obj = inDownTask.valueAt(0);
                inDownTask.removeAt(0);
                if (obj != null) {
                    new Thread(new CreateMarkerLableRunnable(obj.id, obj.title, obj.savePath, obj.isAudio)).start();
                }
            }
        }
    };

    /**
     * Drops every waiting job; jobs already registered as running continue.
     */
    public static void clearInDownTask() {
        inDownTask.clear();
    }

    /**
     * Only submits the job; the duplicate and capacity checks happen inside run on the pool
     * thread.
     */
    public static void startTask(int tourId, String title, String savePath, boolean isAudio) {
        MyApp.getCreateMarkerLabelThreadPool().execute(new CreateMarkerLableRunnable(tourId, title,savePath,isAudio));
    }

    public static void deleteTask(int id) {
        Log.e("newTest6","生成名字 标注删除任务:" + id);
        currentTask.remove(id);
        // Each finished job releases at most one waiting job, the one with the lowest id.
        if (inDownTask.size() >= 1) {
            CreateMarkerObject obj = inDownTask.valueAt(0);
            inDownTask.removeAt(0);
            if (obj != null) {
                    MyApp.getCreateMarkerLabelThreadPool().execute(new CreateMarkerLableRunnable(obj.id, obj.title,obj.savePath,obj.isAudio));
            }
        }
    }

    public static boolean addcurrentTask(CreateMarkerObject obj) {
        boolean result = false;
        if (obj != null) {
            // Returns false both when the id is already running (the job is dropped) and when the
            // set is full (the job is parked in inDownTask), and run does nothing in either case.
            if (currentTask.size() <= maxDownTask) {
                if (currentTask.get(obj.id) == null) {
                    currentTask.put(obj.id, obj);
                    result = true;
                }
            }else{
                addinDownTask(obj);
            }
        }
        return result;
    }

    public static boolean addinDownTask(CreateMarkerObject obj) {
        boolean result = false;
        if (obj != null) {
            // A second job for an id that is already waiting is ignored, so the first job's title
            // and path win.
            if (inDownTask.get(obj.id) == null) {
                inDownTask.put(obj.id, obj);
                result = true;
            }
        }
        return result;
    }

    private final int tourId;
    private final String title;
    private final boolean isAudio;
    private final String savePath;

    public CreateMarkerLableRunnable(int tourId, String title,String savePath, boolean isAudio) {
        this.tourId = tourId;
        this.title = title;
        this.isAudio = isAudio;
        this.savePath = savePath;
    }

    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements {@code Runnable}.
     */
    @Override
    public void run() {
        CreateMarkerObject obj = new CreateMarkerObject();
        obj.id = tourId;
        obj.title = title;
        obj.isAudio = isAudio;
        obj.savePath = savePath;
        // Only a job that registered here later calls deleteTask; a rejected job leaves no entry
        // in currentTask.
        if (addcurrentTask(obj)) {
            // An existing file skips the drawing and the broadcast but still frees the slot below.
            if (new File(savePath).exists() == false ) {
                // An empty title produces no file and no broadcast.
                if(title.length() > 0) {
                    // The resulting style is dark grey 35px antialiased text with a white shadow
                    // offset 10px right and down, with blur radius 5.
                    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
                            | Paint.FAKE_BOLD_TEXT_FLAG);
                    p.setColor(Color.GRAY);
                    p.setTextSize(35);
                    p.setColor(Color.parseColor("#525152"));
                    p.setTextSize(35);
                    p.setFakeBoldText(false);
                    p.setAntiAlias(true);
                    p.setDither(true);
                    p.setShadowLayer(5, 10, 10, Color.WHITE);
                    // The title is split with a limit of 7 when OtherUtil.isChinese2 accepts it
                    // and 15 otherwise; an empty second element means a single line is drawn.
                    if (OtherUtil.isChinese2(title)) {
                        String[] strArray = OtherUtil.spiltWordsChinese(title, 7);
                        if (strArray[1].length() == 0)
                            createTextImageFile(savePath, title, p, isAudio, 10, 6);
                        else
                            createTextImageFile(savePath, strArray[0], strArray[1], p, isAudio, 10, 6, 0);
                    } else {
                        String[] strArray = OtherUtil.spiltWordsEnglish(title, 15);
                        if (strArray[1].length() == 0)
                            createTextImageFile(savePath, title, p, isAudio, 10, 6);
                        else
                            createTextImageFile(savePath, strArray[0], strArray[1], p, isAudio, 10, 6, 0);
                    }
                    // Listeners receive the tour id; the broadcast is sent even if writing the
                    // file failed, because createTextImageFile swallows its exceptions.
                    Intent mIntent = new Intent("Tour_Create_Market_Label_Icon");
                    mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
                    MyApp.getInstance().sendBroadcast(mIntent);
                }
            }
            // Frees this id's slot and dispatches the next waiting job, whether or not a file was
            // drawn.
            deleteTask(tourId);
        }
    }

    /**
     * Builds a single-line label: the output is the label bitmap grown by iShift in each
     * dimension, with a black alpha-50 copy drawn at (iShift, iShift) behind it as a drop shadow.
     * For example, a 200x53 label with iShift 6 becomes a 206x59 PNG.
     */
    public static void createTextImageFile(String filePath,String labelName,Paint p,boolean isAudio,int iCorner,int iShift){
        int iAlpha = 50;

        Bitmap bitmap = createTextImage(labelName,p,isAudio,iCorner);

        Bitmap bitmapEmpty = ImageUtil.getImage(bitmap.getWidth(),bitmap.getHeight(),iCorner,Color.BLACK,iAlpha);

        Log.e("test","labelName "+labelName+" isAudio "+isAudio);
        try {
            Bitmap tempBM = Bitmap.createBitmap(bitmap.getWidth()+iShift, bitmap.getHeight()+iShift, Bitmap.Config.ARGB_8888);
            Bitmap bitmapAll = ImageUtil.toRoundCorner(tempBM, iCorner);
            Canvas canvas = new Canvas(bitmapAll);
            canvas.drawColor(0);
            // The shadow is drawn first and the label second, so the label covers the shadow
            // except for an iShift-wide strip on the right and bottom.
            canvas.drawBitmap(bitmapEmpty, iShift, iShift, null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            tempBM.recycle();
            bitmap.recycle();
            bitmapEmpty.recycle();

            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument 80 has no effect.
            bitmapAll.compress(Bitmap.CompressFormat.PNG, 80, out);
            bitmapAll.recycle();
            out.flush();
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a two-line label: line one may carry the audio icon and line two never does. The
     * canvas is as wide as the wider line and twice line one's height, drawn on a white rounded
     * backing with the same offset shadow.
     */
    public static void createTextImageFile(String filePath,String labelName1,String labelName2,Paint p,boolean isAudio,int iCorner,int iShift,int iLocation){
        int iAlpha = 50;
        Bitmap bitmap1 = createTextImage(labelName1,p,isAudio,iCorner);
        Bitmap bitmap2 = createTextImage(labelName2,p,false,iCorner);
        int widthMax = Math.max(bitmap1.getWidth(),bitmap2.getWidth());
        int heightMax = bitmap1.getHeight() * 2;

        Bitmap bitmapEmpty = ImageUtil.getImage(widthMax,heightMax,iCorner,Color.BLACK,iAlpha);
        Bitmap bitmapEmptyWhite = ImageUtil.getImage(widthMax,heightMax,iCorner,Color.WHITE,255);

        Log.e("test","labelName "+labelName1+" isAudio "+isAudio);
        try {
            Bitmap tempBM = Bitmap.createBitmap(widthMax+iShift, heightMax+iShift, Bitmap.Config.ARGB_8888);
            Bitmap bitmapAll = ImageUtil.toRoundCorner(tempBM, iCorner);
            Canvas canvas = new Canvas(bitmapAll);
            canvas.drawColor(0);
            canvas.drawBitmap(bitmapEmpty, iShift, iShift, null);
            canvas.drawBitmap(bitmapEmptyWhite, 0, 0, null);
            int iX1 = 0;
            int iX2 = 0;
            int iX = 0;
            if(iLocation==0){
                // Centres the narrower line: widths 180 and 240 give iX 30, which is applied to
                // line one while line two stays at x 0. Any other iLocation left-aligns both
                // lines.
                iX = Math.abs(bitmap2.getWidth()-bitmap1.getWidth()) / 2;
            }

            if(bitmap2.getWidth() > bitmap1.getWidth()){
                iX1 = iX;
            }else{
                iX2 = iX;
            }
            canvas.drawBitmap(bitmap1, iX1, 5, null);
            // Line one starts at y 5 and line two at heightMax/2 - 5. With a 53px line, heightMax
            // is 106 and line two starts at 48, so the two padded bitmaps overlap vertically by 10
            // pixels.
            canvas.drawBitmap(bitmap2, iX2, heightMax/2 - 5, null);
            tempBM.recycle();
            bitmap1.recycle();
            bitmap2.recycle();
            bitmapEmpty.recycle();

            FileOutputStream out = new FileOutputStream(filePath);
            bitmapAll.compress(Bitmap.CompressFormat.PNG, 80, out);
            bitmapAll.recycle();
            out.flush();
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds one rounded white line bitmap sized to the measured text width plus 11px on each
     * side, and to the font's ascent-to-descent height plus 6px at top and bottom. Returns null if
     * any step throws.
     */
    public static Bitmap createTextImage(String labelName,Paint p,boolean isAudio,int iRoundCorner){
        Log.e("test","labelName "+labelName+" isAudio "+isAudio);
        // Every call is also appended to a log file through MyApp.saveLog.
        MyApp.saveLog("labelName "+labelName+" isAudio "+isAudio , "createTextImage.log");

        Bitmap bitmap = null;
        try {
            float maxWidth = p.measureText(labelName);
            Paint.FontMetrics fm = p.getFontMetrics();
            int textHeight = (int)Math.ceil(fm.descent - fm.ascent);
            int iGap = 4;
            int iGapLeftRight = 11;
            int iGapTopBottom = 6;

            Bitmap audiobitmap = null;
            int iBitmapHeight = textHeight + iGapTopBottom * 2;
            int iBitmapWidth = (int) maxWidth + iGapLeftRight * 2;

            Canvas canvas = null;
            int iAudioIconSize = textHeight;
            int iTextStep = iGapLeftRight;
            // With the icon, it is scaled to a textHeight square and placed at (11, 6), and the
            // text moves right by that size plus the 4px gap. Text 150 wide and 41 high gives
            // 172x53 without the icon, or 217x53 with it and the text at x 56.
            if(isAudio) {
                audiobitmap = ImageUtil.getImageForAssets(Audio_Marker_Image);

                if(audiobitmap!=null){
                    Bitmap zoomBitmap = ImageUtil.zoomImg(audiobitmap, iAudioIconSize, iAudioIconSize);
                    // The asset bitmap is recycled only when zoomImg returned a distinct bitmap,
                    // so the scaled icon is not freed before it is drawn.
                    if (null != audiobitmap && zoomBitmap != audiobitmap && !audiobitmap.isRecycled()) {
                        audiobitmap.recycle();
                    }
                    audiobitmap = zoomBitmap;


                    iTextStep = iGapLeftRight + iAudioIconSize + iGap;
                    iBitmapWidth = iBitmapWidth + iAudioIconSize + iGap;
                    bitmap = ImageUtil.getImage(iBitmapWidth, iBitmapHeight, iRoundCorner, Color.WHITE, 255);
                    canvas = new Canvas(bitmap);//产生一个同样大小的画布
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(audiobitmap, iGapLeftRight, iGapTopBottom, null);
                    audiobitmap.recycle();
                }

            }else{
                bitmap = ImageUtil.getImage(iBitmapWidth, iBitmapHeight, iRoundCorner, Color.WHITE, 255);
                canvas = new Canvas(bitmap);//产生一个同样大小的画布
                canvas.drawColor(Color.TRANSPARENT);
            }

            // The text is drawn with its baseline at y = textHeight, starting at x 11 or just past
            // the icon.
            canvas.drawText(labelName, iTextStep, textHeight, p);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
