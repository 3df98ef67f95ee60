/*
 * Supplies accessibility behaviour for one of two pane layouts, chosen by which constructor ran:
 * mode 0 for a DrawerLayout, mode 1 for a SlidingPaneLayout. Each callback switches on mode. For
 * the drawer, the platform fills node info directly on API 19+; below that, it fills a pooled copy
 * whose fields are carried over by hand, and in both cases the layout is then made non-focusable.
 * For the sliding pane, node info is always copied field by field and children are added from the
 * pane, skipping the dimmed side pane; the same dimming test also filters event requests.
 */
package drawer.compat;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class PaneAccessibilityDelegate extends AccessibilityDelegateCompat {

    /**
     * 0 selects DrawerLayout handling and 1 SlidingPaneLayout handling; only the constructors set
     * it, and every switch sends any non-zero value down the sliding-pane path.
     */
    public final int mode;

    /**
     * The sliding-pane path casts this back to SlidingPaneLayout; the mode-1 constructor is the
     * only one that sets mode 1, and it takes that type, so the cast holds.
     */
    public final ViewGroup pane;

    /**
     * Scratch rectangle reused for every bounds copy, so its contents are only meaningful within a
     * single call.
     */
    public final Rect tempRect = new Rect();

    public PaneAccessibilityDelegate(DrawerLayout pane) {
        super();
        mode = 0;
        this.pane = pane;
    }

    public PaneAccessibilityDelegate(SlidingPaneLayout pane) {
        super();
        mode = 1;
        this.pane = pane;
    }

    /**
     * Lets the base delegate fill the event, then replaces the class name so services see a
     * DrawerLayout or SlidingPaneLayout rather than the host's own class.
     */
    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (mode) {
            case 0: {
                super.onInitializeAccessibilityEvent(host, event);

                event.setClassName(DrawerLayout.class.getName());
                break;
            }
            default: {
                super.onInitializeAccessibilityEvent(host, event);

                event.setClassName(SlidingPaneLayout.class.getName());
            }
        }
        
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {

        // node and info wrap the same underlying object, so a setter called on either one changes
        // the result; superNode, when used, is a separate pooled copy.
        AccessibilityNodeInfo accessibilityNodeInfo = info.unwrap();
        Rect bounds = tempRect;
        AccessibilityNodeInfo node = accessibilityNodeInfo, superNode;
        switch (mode) {
            case 0: {
                // When descendants can be hidden (API 19+), the platform fills the real node directly. Otherwise
                // it fills a pooled copy, and only the fields below are carried over.
                if (Build.VERSION.SDK_INT >= 19) {
                    
                    // The manual copy and child loop below run only before API 19.
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    
                } else {
                    
                    // Let the platform delegate fill a copy, then take over only selected properties.
                    superNode = AccessibilityNodeInfo.obtain(node);
                    super.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(superNode));
                    
                    // Source is set to the host so the node describes the layout itself rather
                    // than one of its children.
                    info.setSource(host);
                    
                    // Parent is the nearest ancestor that counts for accessibility; when that is
                    // not a View, for example at the root, no parent is set.
                    ViewParent parentForAccessibleView = ViewCompat.getParentForAccessibility(host);
                    if (parentForAccessibleView instanceof View) {
                        View view = (View) parentForAccessibleView;
                        info.setParent(view);
                    }
                    
                    // Bounds pass through the shared tempRect, read from superNode and written to
                    // node, first in parent coordinates and then in screen coordinates.
                    superNode.getBoundsInParent(bounds);
                    node.setBoundsInParent(bounds);
                    superNode.getBoundsInScreen(bounds);
                    node.setBoundsInScreen(bounds);
                    node.setVisibleToUser(superNode.isVisibleToUser());
                    node.setPackageName(superNode.getPackageName());
                    info.setClassName(superNode.getClassName());
                    node.setContentDescription(superNode.getContentDescription());
                    node.setEnabled(superNode.isEnabled());
                    node.setClickable(superNode.isClickable());
                    node.setFocusable(superNode.isFocusable());
                    node.setFocused(superNode.isFocused());
                    node.setAccessibilityFocused(superNode.isAccessibilityFocused());
                    node.setSelected(superNode.isSelected());
                    node.setLongClickable(superNode.isLongClickable());
                    // Passing the int bitmask copies all of the legacy actions in one call.
                    info.addAction(superNode.getActions());
                    // After recycling, superNode goes back to the pool and must not be read again,
                    // so every needed field is copied before this point.
                    superNode.recycle();
                    
                    // The host is cast to ViewGroup here, so on this path a plain View host would
                    // throw ClassCastException.
                    ViewGroup viewGroup = (ViewGroup) host;
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i += 1) {
                        View childAt = viewGroup.getChildAt(i);
                        // Only children accepted by includeChildForAccessibility become accessibility children
                        // of the layout.
                        if (includeChildForAccessibility(childAt)) {
                            node.addChild(childAt);
                        }
                    }
                }
                
                // Runs on both API paths. The class name overrides the one copied earlier, and
                // clearing focus and removing both focus actions keeps the layout itself from
                // being offered as a focus target.
                info.setClassName(DrawerLayout.class.getName());

                node.setFocusable(false);
                node.setFocused(false);

                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLEAR_FOCUS);

                return;
            }
            default: {
                // This path copies by hand at every API level and, unlike the drawer path, also
                // carries over movement granularities.
                superNode = AccessibilityNodeInfo.obtain(node);
                super.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(superNode));

                superNode.getBoundsInParent(bounds);
                node.setBoundsInParent(bounds);
                superNode.getBoundsInScreen(bounds);
                node.setBoundsInScreen(bounds);
                node.setVisibleToUser(superNode.isVisibleToUser());
                node.setPackageName(superNode.getPackageName());
                info.setClassName(superNode.getClassName());
                node.setContentDescription(superNode.getContentDescription());
                node.setEnabled(superNode.isEnabled());
                node.setClickable(superNode.isClickable());
                node.setFocusable(superNode.isFocusable());
                node.setFocused(superNode.isFocused());
                node.setAccessibilityFocused(superNode.isAccessibilityFocused());
                node.setSelected(superNode.isSelected());
                node.setLongClickable(superNode.isLongClickable());
                info.addAction(superNode.getActions());
                node.setMovementGranularities(superNode.getMovementGranularities());
                superNode.recycle();
                
                // Set after the copy so it overrides the class name taken from superNode a few
                // lines above.
                info.setClassName(SlidingPaneLayout.class.getName());
                info.setSource(host);

                ViewParent parentForAccessibility = ViewCompat.getParentForAccessibility(host);
                if (parentForAccessibility instanceof View) {
                    View view = (View) parentForAccessibility;
                    info.setParent(view);
                }

                // Children come from the pane, not the host. A child is added only if isDimmed() rejects
                // it and it is VISIBLE (0). Each added child is forced to be important for
                // accessibility (1).
                ViewGroup viewGroup = (SlidingPaneLayout) pane;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i += 1) {
                    View childAt = viewGroup.getChildAt(i);
                    if (!isDimmed(childAt)) {
                        if ((childAt.getVisibility() == 0)) {
                            ViewCompat.setImportantForAccessibility(childAt, 1);
                            node.addChild(childAt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether a child's event may travel upward; returning false drops it. On API 19+ the
     * drawer defers entirely to the base delegate, and below that it blocks children hidden from
     * accessibility. The sliding pane blocks events from the dimmed child: for example, child 0
     * while the layout is slideable and open.
     */
    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        switch (mode) {
            case 0: {
                if (Build.VERSION.SDK_INT >= 19) {
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
                boolean includeChild = includeChildForAccessibility(child);
                if (includeChild) {
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
                return false;
            }
            default: {
                boolean sliding = !isDimmed(child);
                if (sliding) {
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
                return false;
            }
        }
    }

    /**
     * For the drawer, window-state-change events return true, marking population as complete
     * without the base delegate adding the host's text. All other events, and every sliding-pane
     * event, take the default path.
     */
    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        if (mode != 0) return super.dispatchPopulateAccessibilityEvent(host, event);
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(host, event);
        }
    }

    /** A child hidden from accessibility (importance NO or NO_HIDE_DESCENDANTS) is left out. */
    private static boolean includeChildForAccessibility(View child) {
        // Any other importance, such as AUTO or YES, keeps the child.
        int importance = ViewCompat.getImportantForAccessibility(child);
        return importance != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                && importance != ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
    }

    /** The side pane is dimmed while the sliding pane is slideable and open over it. */
    private boolean isDimmed(View child) {
        // The cast is unconditional, so this must only be reached in mode 1, and both callers sit
        // on mode-1 paths.
        SlidingPaneLayout layout = (SlidingPaneLayout) pane;
        // A null child is never dimmed. Only index 0 can be: with the layout slideable and open,
        // child 0 is dimmed and child 1 is not.
        return child != null && layout.isSlideable() && layout.isOpen() && child == layout.getChildAt(0);
    }
}
