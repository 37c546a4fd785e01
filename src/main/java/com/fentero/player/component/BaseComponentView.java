/*
 * Gives every controller component a common base. The constructor inflates the subclass's layout
 * into this frame, and attach stores the ControlWrapper that the controller hands over. Subclasses
 * use that wrapper in their click handlers and call showIn from their state callbacks.
 * controlWrapper stays null until attach, so handlers that use it rely on the controller attaching
 * the component first.
 */
package com.fentero.player.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fentero.player.controller.ControlWrapper;
import com.fentero.player.controller.ControllerComponent;

/** A controller component made from its own layout. */
public abstract class BaseComponentView extends FrameLayout implements ControllerComponent {
    protected ControlWrapper controlWrapper;

    public BaseComponentView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views go directly into this frame and findViewById
        // on this view finds them.
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Shows the view only in the given state. */
    protected static void showIn(View view, int state, int shownState) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        view.setVisibility(state == shownState ? VISIBLE : GONE);
    }
}
