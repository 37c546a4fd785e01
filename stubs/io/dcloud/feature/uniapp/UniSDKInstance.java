// Stand-in for the uni-app runtime's page instance (the host program is not rebuilt here):
// it gives components their context and hands every event they fire to the host.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
    private final Context context;
    /** The host's receiver of the page's events: event name and params (null when none). */
    public BiConsumer<String, Map<String, Object>> eventListener;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unlike the runtime, events go only to eventListener and are dropped when it is null.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) eventListener.accept(type, params);
    }
}
