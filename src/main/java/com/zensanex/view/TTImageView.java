/*
 * Shows a remote image inside a React Native view and caches it on disk in the external cache
 * directory, in a file named by the hash of its URL. setParams parses a JSON string into
 * TTImageParamVO, cancels any earlier request and shows the default drawable. Then, once the view
 * is attached, showImage runs after a delay. showImage draws the cached file, or starts one
 * download shared by every instance through the static task list. When the download finishes, it
 * writes smaller JPEG copies and posts a TTImageDownloadEvent, so each attached view with that URL
 * redraws through onImageDownloadEvent.
 */
package com.zensanex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.MyLogger;
import com.zensanex.common.utility.StringUtils;
import com.zensanex.eventbus.TTImageDownloadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTImageView extends FrameLayout {

    private MyLogger mLogger = MyLogger.getLogger(this.getClass().getCanonicalName());

    private View contentView;
    private ImageView imageView;

    /**
     * Longest-side caps in pixels for the "low" and "medium" copies written after a download.
     */
    private static float lowQualityMaxSize = 256;
    private static float mediumQualityMaxSize = 512;

    private TTImageParamVO paramVO;

    private boolean isAttachedToWindow = false;
    /**
     * Default wait in seconds before showImage runs, turned into milliseconds when posted: 0.2
     * gives 200 ms.
     */
    private static double delayTimeInterval = 0.2;

    /**
     * Gson fills the first six fields from the params JSON; key and requestTag are set by the view
     * itself.
     */
    private class TTImageParamVO {

        public String defaultImage;
        public String imageUrl;
        public String contentMode;
        public float maxSize;
        public float delay;
        public String quality;

        /**
         * Decimal string of imageUrl.hashCode(), used as the cache file name, with "low" or
         * "medium" appended for the copies.
         */
        public String key;

        /**
         * Handle returned by sendDownloadRequest, later passed to cancelRequest when setParams
         * replaces the parameters.
         */
        public Object requestTag;

        //所有下载任务
        public void registerDownloadTask(String key) {
            arrDownloadTasks.add(key);
        }

        /**
         * Linear scan with equals, so it costs O(n) in the number of downloads in progress.
         */
        public boolean isDownloadOngoing(String key) {
            for (String item : arrDownloadTasks) {
                if (item.equals(key)) {
                    return true;
                }
            }

            return false;
        }

        public void removeDownloadTask(String key) {
            arrDownloadTasks.remove(key);
        }
    }

    //下载队列，防止重复下载
    private static ArrayList<String> arrDownloadTasks = new ArrayList<>();

    /**
     * Free-heap threshold in megabytes, compared with getAvailableMemorySize before any bitmap is
     * decoded.
     */
    private static long remainMemSize = 5;

    public TTImageView(ReactContext context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.tt_image_view_layout, this, true);
        imageView = (ImageView)contentView.findViewById(R.id.tt_image_view);
        imageView.setEnabled(false);
    }

    public void setParams(String params) {
        if (paramVO != null && paramVO.requestTag != null) {
            NetHandler.sharedInstance().cancelRequest(paramVO.requestTag);
        }

        Gson gson = new Gson();
        paramVO = gson.fromJson(params, TTImageParamVO.class);
        // Derived before any file lookup, so every cache path below depends on imageUrl being set
        // in the JSON.
        paramVO.key = "" + paramVO.imageUrl.hashCode();

        // A result of 0 means no drawable matched, and the current image is then left in place.
        int resourceId = this.resovleResourceId(paramVO.defaultImage);
        if (resourceId > 0) {
            this.setDefaultImageResId(resourceId);
        }

        //判断是否已在显示中
        if (isAttachedToWindow) {
            // A positive delay from params overrides the default: a delay of 1.5 posts showImage
            // after 1500 ms. When the view is not yet attached, onAttachedToWindow schedules it
            // instead.
            double delay = delayTimeInterval;
            if (paramVO.delay > 0) {
                delay = paramVO.delay;
            }

            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TTImageView.this.showImage();
                }
            }, (long)(delay * 1000));
        }
    }

    private void showImage() {
        File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
        File downloadFile = new File(cacheDir, paramVO.key);
        if (downloadFile.exists()) {
            File imageFile;
            // Quality is matched case-insensitively; any other value, or none, selects the full
            // downloaded file.
            if ("low".equalsIgnoreCase(paramVO.quality)) {
                imageFile = new File(cacheDir, (paramVO.key + "low"));
            } else if ("medium".equalsIgnoreCase(paramVO.quality)) {
                imageFile = new File(cacheDir, (paramVO.key + "medium"));
            } else {
                imageFile = downloadFile;
            }
            // The copies are not made when memory was short at download time: the original shows.
            if (!imageFile.exists()) {
                imageFile = downloadFile;
            }

            this.setUrlImage(imageFile);
        } else {
            //若未下载
            if (!paramVO.isDownloadOngoing(paramVO.key)) {
                // Registered before the request is sent, so views that call showImage meanwhile do
                // not start a duplicate download.
                paramVO.registerDownloadTask(paramVO.key);

                paramVO.requestTag = NetHandler.sharedInstance().sendDownloadRequest(paramVO.imageUrl,downloadFile.getAbsolutePath(), new NetHandler.DownloadListener() {
                    @Override
                    public void onDownloadFinish(String filePath) {
                        paramVO.removeDownloadTask(paramVO.key);

                        // Copies are made only with at least remainMemSize MB free, because
                        // decoding the full bitmap here costs heap.
                        if (TTImageView.this.getAvailableMemorySize() >= remainMemSize) {
                            File downloadFile = new File(cacheDir, paramVO.key);
                            Bitmap bitmap = BitmapFactory.decodeFile(downloadFile.getAbsolutePath());
                            if (bitmap != null) {
                                File lowFile = new File(cacheDir, (paramVO.key + "low"));
                                Bitmap lowBitmap = lowImage(bitmap);
                                saveBitmapToFile(lowBitmap, lowFile);

                                File mediumFile = new File(cacheDir, (paramVO.key + "medium"));
                                Bitmap mediumBitmap = mediumImage(bitmap);
                                saveBitmapToFile(mediumBitmap, mediumFile);
                            } else {
                                mLogger.d("加载图片错误!!!");

                                // An undecodable file is deleted, so a later showImage downloads
                                // it again rather than reading the bad file.
                                downloadFile.delete();
                            }
                        } else {
                            mLogger.d("内存已满!!!");
                        }

                        // Posted whether or not copies were made, so every subscribed view with
                        // this URL, this one included, loads whatever file now exists.
                        EventBus.getDefault().post(new TTImageDownloadEvent(paramVO.imageUrl));
                    }

                    @Override
                    public void onDownloadError() {
                        // Clearing the key lets a later showImage retry; no event is posted, so
                        // the default image stays.
                        paramVO.removeDownloadTask(paramVO.key);
                    }
                }, new Response.ProgressListener() {
                    @Override
                    public void onProgress(long transferredBytes, long totalSize) {

                    }
                });
            }
        }

    }

    /**
     * Writes JPEG at quality 80; an exception is only printed, and the file may be left partly
     * written.
     */
    private void saveBitmapToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so it may touch imageView directly; URLs are compared ignoring
     * case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageDownloadEvent(TTImageDownloadEvent event) {
        if (event.imageUrl.equalsIgnoreCase(paramVO.imageUrl)) {
            File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
            File downloadFile = new File(cacheDir, paramVO.key);

            File imageFile;
            if ("low".equalsIgnoreCase(paramVO.quality)) {
                imageFile = new File(cacheDir, (paramVO.key + "low"));
            } else if ("medium".equalsIgnoreCase(paramVO.quality)) {
                imageFile = new File(cacheDir, (paramVO.key + "medium"));
            } else {
                imageFile = downloadFile;
            }
            // The copies are not made when memory was short at download time: the original shows.
            if (!imageFile.exists()) {
                imageFile = downloadFile;
            }

            this.setUrlImage(imageFile);
        }
    }

    //低清晰度
    private Bitmap lowImage(Bitmap bitmap) {
        // Aspect ratio is kept: 1024x768 gives scale 256/1024 = 0.25 and a 256x192 bitmap, while
        // images already within 256 are returned unchanged.
        Bitmap b = bitmap;
        float maxSize = lowQualityMaxSize;
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return b;
    }

    //中等清晰度
    private Bitmap mediumImage(Bitmap bitmap) {
        // With a 512 cap, 2048x1024 gives scale 0.25 and a 512x256 bitmap.
        Bitmap b = bitmap;
        float maxSize = mediumQualityMaxSize;
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return b;
    }

    //等比例缩放
    private Bitmap resizeImage(Bitmap bitmap) {
        // maxSize comes from params; 0 or an absent value leaves the bitmap at its decoded size.
        Bitmap b = bitmap;
        float maxSize = paramVO.maxSize;
        if (maxSize > 0) { //是否有效
            if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
                float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }

        return b;
    }

    public Bitmap decodeBitmapFromFile(File file) {
        Bitmap bitmap = null;
        // Returns null when free heap is below remainMemSize, and setUrlImage then leaves the
        // current image showing.
        if (this.getAvailableMemorySize() >= remainMemSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        return bitmap;
    }

    /**
     * Picks the smaller of the two rounded ratios: 2000x1000 against 500x500 gives width ratio 4
     * and height ratio 2, so 2. Images within both limits get 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        mLogger.d("targetWidth:" + reqWidth + ",targetHeight:" + reqHeight);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        mLogger.d("inSampleSize:" + inSampleSize);

        return inSampleSize;
    }

    private void setDefaultImageResId(int resId) {
        // CENTER draws the placeholder at its own size without scaling it to the view.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(resId);
    }

    private void setUrlImage(File file) {
        // "scaleToFill" maps to FIT_XY and "aspectFit" to FIT_CENTER, both matched ignoring case;
        // anything else, or an empty mode, crops to fill with CENTER_CROP.
        if (!TextUtils.isEmpty(paramVO.contentMode)) {
            if (paramVO.contentMode.equalsIgnoreCase("scaleToFill")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (paramVO.contentMode.equalsIgnoreCase("aspectFit")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        Bitmap bitmap = decodeBitmapFromFile(file);

        if (bitmap != null) {
            bitmap = resizeImage(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    private int resovleResourceId(String defaultimage) {
        int resId = 0;
        if (!TextUtils.isEmpty(defaultimage)) {
            try {
                // The name has a leading slash removed and its remaining slashes turned into
                // underscores, then is looked up as a drawable in the app package. getIdentifier
                // returns 0 when there is no match, and any exception also leaves 0.
                String fileName = StringUtils.getFileNameNoEx(defaultimage);
                if (fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                }

                fileName = fileName.replace("/", "_");

                resId = MainApplication.getAppContext().getResources().getIdentifier(fileName, "drawable", MainApplication.getAppContext().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering here and unregistering on detach means only views in a window receive
        // download events.
        EventBus.getDefault().register(this);

        isAttachedToWindow = true;

        double delay = delayTimeInterval;
        if (paramVO.delay > 0) {
            delay = paramVO.delay;
        }

        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                TTImageView.this.showImage();
            }
        }, (long)(delay * 1000));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);

        isAttachedToWindow = false;
    }

    public long getAvailableMemorySize() {
        // Both values are truncated to whole megabytes before subtracting: max 256 MB and
        // allocated 200 MB give 56.
        long maxMemory = (long) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));//最大分配内存
        long totalMemory = (long) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));//已分配内存
        //获取剩余内存大小
        long availableMemory = maxMemory - totalMemory;
        mLogger.d("---> maxMemory=" + maxMemory + "M, totalMemory=" + totalMemory + "M, availableMemory=" + availableMemory + "M");

        return availableMemory;
    }
}
