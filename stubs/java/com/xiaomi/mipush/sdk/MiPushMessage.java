// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushMessage (push service, not served): a pushed message,
// carried in the broadcast to PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    final boolean passThrough;
    private final HashMap<String, String> extra;

    public MiPushMessage(boolean passThrough, Map<String, String> extra) {
        this.passThrough = passThrough;
        this.extra = extra == null ? null : new HashMap<>(extra);
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
