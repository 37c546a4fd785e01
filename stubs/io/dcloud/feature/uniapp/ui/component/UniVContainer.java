// Stand-in for the uni-app SDK's container component that the plug-in's components extend.
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniVContainer<T extends ViewGroup> extends AbsVContainer<T> {
    /**
     * parent and componentData are ignored here, while the SDK's container keeps both.
     */
    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance);
    }
}
