/*
 * A small replacement of skin-support (skin.support) for this project: applies the current skin
 * to one view.
 */
package skin.support.helper;

public abstract class SkinCompatHelper {
    public static final int INVALID_ID = 0;

    /** The id itself, or INVALID_ID for 0 and the framework's ids, which no skin replaces. */
    public static int checkResourceId(int resId) {
        return resId >>> 24 == 0x01 ? INVALID_ID : resId;
    }

    public abstract void applySkin();
}
