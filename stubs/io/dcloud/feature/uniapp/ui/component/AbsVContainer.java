// Stand-in for the uni-app SDK's component base: the host view made once, the page context, events
// handed to the page instance, and the activity life-cycle calls that the host forwards.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.Map;

public abstract class AbsVContainer<T extends ViewGroup> {
    private final UniSDKInstance instance;
    private T hostView;

    protected AbsVContainer(UniSDKInstance instance) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        // Built here on first call; in the SDK the framework creates the host view, so it can be
        // null before that.
        if (hostView == null) hostView = initComponentHostView(getContext());
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(type, params);
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
