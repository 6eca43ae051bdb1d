/*
 * A RelativeLayout that hosts plugin surfaces and the hidden input field plugins use for IME text.
 * Each group constructed becomes the static instance returned by getInstance, and replaces the
 * static OperaPluginSurfacesManager with one bound to itself. In debuggable builds,
 * logTopViewHierarchy climbs to the topmost ViewGroup ancestor and dumps the tree below it to the
 * plugin log.
 */
package com.opera.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

public class OperaPluginSurfacesGroup extends RelativeLayout
{
    /**
     * Set by the constructor, so it refers to the most recently constructed group, and it is null
     * until one exists.
     */
    private static OperaPluginSurfacesGroup instance = null;
    /**
     * Static, so constructing another group replaces the manager for every caller.
     */
    private static OperaPluginSurfacesManager manager = null;

    private Context context = null;
    public PluginInputView inputView = null;
    private boolean debugEnabled = false;

    public OperaPluginSurfacesGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        instance = this;

        manager = new OperaPluginSurfacesManager(this);

        // Hidden off-screen text field that receives IME input for plugins
        this.inputView = new PluginInputView(context);
        this.addView(this.inputView);
        // A 100x20 pixel field, moved 10000 pixels up and to the left so that it lies outside the
        // visible area as well as being GONE.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                100, 20);
        params.setMargins(-10000, -10000, 0, 0);
        this.inputView.setLayoutParams(params);
        this.inputView.setVisibility(View.GONE);

        // The hierarchy dump runs only when the application is built debuggable.
        this.debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static final OperaPluginSurfacesGroup getInstance()
    {
        return instance;
    }

    public final PluginInputView getInputView()
    {
        return this.inputView;
    }

    private void dumpViewHierarchy(ViewGroup viewGroup, int indent)
    {
        // Two spaces per level: indent 2 gives four spaces before each logged line.
        StringBuilder str = new StringBuilder();
        for (int j = 0; j < indent; j++) {
            str.append("  ");
        }
        String indentStr = str.toString();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Rect rect = new Rect();
            // Logs each child's visible rectangle in screen coordinates, then recurses into child
            // ViewGroups one level deeper.
            child.getGlobalVisibleRect(rect);
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format(
                    "%schild #%d is %s, isViewGroup=%b, %s", new Object[]{
                        indentStr,
                        Integer.valueOf(i),
                        child.toString(),
                        Boolean.valueOf(child instanceof ViewGroup), rect
                    }));
            if ((child instanceof ViewGroup)) {
                dumpViewHierarchy((ViewGroup) child, indent + 1);
            }
        }
    }

    public final void logTopViewHierarchy()
    {
        if (this.debugEnabled) {
            ViewParent parent = getParent();
            ViewGroup view = this;
            // Climbs while the parent is a ViewGroup and stops at the root view, whose parent is
            // not one.
            while ((parent != null) && ((parent instanceof ViewGroup))) {
                view = (ViewGroup) parent;
                parent = view.getParent();
            }
            LogCategory.PLUGIN.log(LogLevel.DEBUG, String.format("Top view is %s", new Object[]{ view }));
            for (int i = 0; i < view.getChildCount(); i++) {
                dumpViewHierarchy(view, 0);
            }
        }
    }
}
