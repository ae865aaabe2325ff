/*
 * Upload task record, plus the event name and status strings used for upload notifications to
 * JavaScript.
 */
package com.zensanex.module.vo;

import android.graphics.Bitmap;

public class UploadPicVO {
    public static String kuploadCommand = "tianchi.UploadPicNotification";

    public static String kStatusImagePicked = "imagePicked";
    public static String kStatusUploading = "uploading";
    public static String kStatusComplete = "complete";
    public static String kStatusError = "error";

    public String status;
    public int requestId;
    public String groupId;
    public String picId;
    public String image_path;
    /**
     * Held until the upload succeeds; left out of the JSON sent to JavaScript.
     */
    public Bitmap image;


}
