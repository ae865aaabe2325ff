// Stand-in for Zhima's face certification com.zmxy.ZMCertification (identity service, not served). With no service
// here startCertification answers at once, through the listener, as cancelled by the user. Only tests call
// answerForTests to make it answer passed or failed, or report a recorded video first.
package com.zmxy;

import android.app.Activity;

import java.util.HashMap;

public class ZMCertification {

    private static final ZMCertification instance = new ZMCertification();

    private static boolean canceled = true;
    private static boolean passed;
    private static int errorCode;
    private static String videoPath;

    private ZMCertificationListener certificationListener;
    private ZMRecordVideoListener recordVideoListener;

    public static ZMCertification getInstance() {
        return instance;
    }

    /** Tests only: the answer of the next certifications (videoPath null: no video is reported). */
    public static void answerForTests(boolean isCanceled, boolean isPassed, int code, String recordedVideoPath) {
        canceled = isCanceled;
        passed = isPassed;
        errorCode = code;
        videoPath = recordedVideoPath;
    }

    public void setZMCertificationListener(ZMCertificationListener listener) {
        certificationListener = listener;
    }

    public void setZMRecordVideoListener(ZMRecordVideoListener listener) {
        recordVideoListener = listener;
    }

    public void startCertification(Activity activity, String bizNo, String merchantId, HashMap<String, Object> extParams) {
        if (videoPath != null && recordVideoListener != null) {
            recordVideoListener.onRecordVideoFinish(videoPath);
        }
        if (certificationListener != null) {
            certificationListener.onFinish(canceled, passed, errorCode);
        }
    }
}
