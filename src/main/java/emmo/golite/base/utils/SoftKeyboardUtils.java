/*
 * Detects the soft keyboard by watching the height of the root view's visible window frame on each
 * global layout pass. The constructor registers the layout listener at once, and the static
 * setListener factories then attach the callback. A height change of more than 200px against the
 * stored baseline is reported as a show or a hide, with the change as the height. removeListener
 * detaches both the callback and the layout listener.
 */
package emmo.golite.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Allows the app to listen for the soft keyboard being shown or hidden.
 */
public class SoftKeyboardUtils {

    private View rootView;
    /**
     * Last recorded visible frame height; 0 means no baseline yet, so the first layout pass only
     * stores it.
     */
    int rootViewVisibleHeight;
    public boolean isKeyboardShow = false;
    /**
     * Set only on a show with a callback attached, and kept unchanged after a hide.
     */
    public int keyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyboardUtils(View root) {
        rootView = root;
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Despite its name, this is the full visible frame height, not a difference.
                int heightDiff = r.height();
                System.out.println(heightDiff + "");

                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = heightDiff;
                    return;
                }

                if (rootViewVisibleHeight == heightDiff) {
                    return;
                }
                // A shrink of more than 200px means the keyboard appeared
                if (rootViewVisibleHeight - heightDiff > 200) {
                    // For example, a baseline of 1800 and a new height of 1000 give a shrink of
                    // 800, so keyBoardShow(800) fires and 1000 becomes the baseline.
                    if (onSoftKeyBoardChangeListener != null) {
                        isKeyboardShow = true;
                        onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - heightDiff);
                        keyboardHeight = rootViewVisibleHeight - heightDiff;
                    }
                    // The baseline moves even with no callback attached. A change of 200px or
                    // less, such as 1800 to 1650, leaves it unchanged, so later heights are still
                    // compared with 1800.
                    rootViewVisibleHeight = heightDiff;
                    return;
                }

                // A growth of more than 200px means the keyboard was dismissed
                if (heightDiff - rootViewVisibleHeight > 200) {
                    if (onSoftKeyBoardChangeListener != null) {
                        isKeyboardShow = false;
                        onSoftKeyBoardChangeListener.keyBoardHide(heightDiff - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = heightDiff;
                    return;
                }
            }
        };
        // Listening starts here, before any callback is set.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    /**
     * Private, so callers attach a callback through the static setListener methods.
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        onSoftKeyBoardChangeListener = listener;
    }

    public void removeListener() {
        onSoftKeyBoardChangeListener = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

    }

    public static SoftKeyboardUtils setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Watches the decor view of the activity's window.
        SoftKeyboardUtils softKeyBoardListener = new SoftKeyboardUtils(activity.getWindow().getDecorView());
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
        return softKeyBoardListener;
    }

    public static SoftKeyboardUtils setListener(View root, OnSoftKeyBoardChangeListener listener) {
        SoftKeyboardUtils softKeyBoardListener = new SoftKeyboardUtils(root);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
        return softKeyBoardListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

}
