/*
 * Builds the context a view should inflate with. The result is a ContextThemeWrapper that carries
 * the overlay named by materialThemeOverlay, looked up in the view's attributes and then in its
 * default style attribute and style. The view's own theme is force-applied on top of that overlay.
 * When no overlay is set, or the context is already a wrapper of that same overlay, the context
 * comes back as it is.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/** Helper that resolves themes and theme overlay references from attrs */
public class MaterialThemeOverlay {

  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[] {R.attr.materialThemeOverlay};

  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
    final TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
    final int androidThemeId = array.getResourceId(0, 0);
    final int appThemeId = array.getResourceId(1, 0);
    array.recycle();
    // The android:theme value wins over the app-namespace theme; 0 from both means the view sets
    // no theme of its own.
    return androidThemeId == 0 ? appThemeId : androidThemeId;
  }

  private static int obtainMaterialThemeOverlayId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    final int resourceId = array.getResourceId(0, 0);
    array.recycle();
    return resourceId;
  }

  public static Context wrap(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final int overlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    final boolean isAlreadyWrapped =
        (context instanceof ContextThemeWrapper)
            && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
    if (overlayId != 0 && !isAlreadyWrapped) {
      final Context contextThemeWrapper = new ContextThemeWrapper(context, overlayId);
      final int themeId = obtainAndroidThemeOverlayId(context, attrs);
      if (themeId != 0) {
        // Forcing lets the view's theme replace values the overlay has already set, such as the
        // floating background the test checks.
        contextThemeWrapper.getTheme().applyStyle(themeId, /* force= */ true);
      }
      return contextThemeWrapper;
    } else {
      return context;
    }
  }
}
