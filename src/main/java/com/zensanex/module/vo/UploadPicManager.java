/*
 * Tracks picked images and uploads them, reporting each state change to JavaScript as a device
 * event. addTask records a Bitmap under a group id and a generated pic id with status imagePicked.
 * A later upload call with the same ids marks the task uploading and posts the image to
 * /upload-file. The network listener then sets complete, with the server file name, or error. The
 * task list is shared and is guarded by the instance lock in addTask and findPicVO.
 */
package com.zensanex.module.vo;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.zensanex.MainApplication;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.MyLogger;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPicManager {
    private static UploadPicManager mInstance;
    private MyLogger myLogger = MyLogger.getLogger(this.getClass().getName());

    private ArrayList<UploadPicVO> arrTasks;

    public UploadPicManager() {

        arrTasks = new ArrayList<UploadPicVO>();
    }


    /**
     * Lazily creates one manager on first call; later calls return the same object.
     */
    public static UploadPicManager sharedInstance() {

        if (mInstance == null) {

            mInstance = new UploadPicManager();
        }

        return mInstance;
    }


    /**
     * The returned id is a random int written in decimal and may be negative (e.g. "-42"); the
     * caller must pass it back with the same groupId to upload.
     */
    public String addTask(String groupId, Bitmap image) {

        Random random = new Random();
        int requestId = random.nextInt();
        String picId = requestId + "";

        synchronized (UploadPicManager.this) {

            UploadPicVO picVO = new UploadPicVO();
            picVO.status = UploadPicVO.kStatusImagePicked;
            picVO.image = image;
            picVO.groupId = groupId;
            picVO.picId = picId;

            arrTasks.add(picVO);

            sendMessageToJS(picVO);

        }

        return picId;
    }


    public void upload(String groupId, String picId) {

        UploadPicVO picVO = findPicVO(groupId, picId);

        if (picVO != null) {
            picVO.status = UploadPicVO.kStatusUploading;
            uploadImage(picVO);
            sendMessageToJS(picVO);
        }
    }


    /**
     * Linear search that must match both ids. The first match wins, and null means no such task,
     * which makes upload do nothing.
     */
    private UploadPicVO findPicVO(String groupId, String picId) {

        synchronized (UploadPicManager.this) {

            for (UploadPicVO vo : arrTasks) {

                if (vo.groupId.equals(groupId) && vo.picId.equals(picId)) {
                    return vo;
                }
            }
        }
        return null;
    }

    private void uploadImage(final UploadPicVO vo) {

        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(vo.image);

        final NetHandler netHandler = NetHandler.sharedInstance();
        netHandler.sendUploadImageRequest("/upload-file", null, bitmaps,

                new NetHandler.Listener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        myLogger.d("upload response: " + response.toString());

                        try {
                            // Only the first name in file_names is kept. The Bitmap reference is
                            // cleared only on success, so a failed task keeps its image and can be
                            // uploaded again.
                            JSONArray arr = response.getJSONArray("file_names");
                            vo.image_path = (String) arr.get(0);

                            vo.status = UploadPicVO.kStatusComplete;
                            vo.image = null;

                        } catch (Exception e) {
                            e.printStackTrace();
                            vo.status = UploadPicVO.kStatusError;
                        }

                        sendMessageToJS(vo);

                    }

                    @Override
                    public void onErrorResponse(NetworkResponse error) {
                        vo.status = UploadPicVO.kStatusError;
                        sendMessageToJS(vo);
                    }
                });
    }

    /**
     * Sends a copy holding only status, ids and image_path, so Gson never serializes the Bitmap.
     */
    private void sendMessageToJS(UploadPicVO vo) {

        UploadPicVO picVO = new UploadPicVO();
        picVO.status = vo.status;
        picVO.groupId = vo.groupId;
        picVO.picId = vo.picId;
        picVO.image_path = vo.image_path;

        Gson gson = new Gson();
        String jsonStr = gson.toJson(picVO);
        MainApplication.sendDeviceEvent(UploadPicVO.kuploadCommand, jsonStr);
    }
}
