/*
 * Lets JavaScript open the PDF screen CFCApdfVC for a URL and close it again through
 * ActivityCollector. The jumped flag records whether an open call was the most recent of the two.
 */
package com.zensanex.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zensanex.approot.ActivityCollector;
import com.zensanex.vc.CFCApdfVC;

public class JumpActModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "JumpActModule";
    private ReactContext reactContext;

    public JumpActModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private boolean jumped = false;
    @ReactMethod
    public void jumpToPdfVC(String url){
       jumped = true;
       // The React context is passed in, not an Activity.
       CFCApdfVC.startActivity(reactContext, url);
    }

    @ReactMethod
    public void closePdfVC(){
       // Looks up the running CFCApdfVC instance in ActivityCollector and removes it.
       ActivityCollector.removeActivity(ActivityCollector.getActivity(CFCApdfVC.class));
       jumped = false;
    }
}
