package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import b.a.o.d;

import c.a.a.a.b_2;

/** Helper that resolves themes and theme overlay references from attrs */
public class a {

  private static final int[] a = new int[] {android.R.attr.theme, b_2.T};
  private static final int[] b = new int[] {b_2.E};

  private static int a(Context context, AttributeSet attrs) {
    final TypedArray array = context.obtainStyledAttributes(attrs, a);
    final int resourceId = array.getResourceId(0, 0);
    final int resourceId1 = array.getResourceId(1, 0);
    array.recycle();
    // The android:theme value wins; the second attribute is only used when android:theme is absent
    // (0).
    return resourceId == 0 ? resourceId1 : resourceId;
  }

  private static int b(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    final TypedArray array = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
    final int resourceId = array.getResourceId(0, 0);
    array.recycle();
    return resourceId;
  }

  public static Context c(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // An overlay of 0 means none is set, and the context is returned unchanged.
    final int overlayId = b(context, attrs, defStyleAttr, defStyleRes);
    // Skips wrapping a context that already carries this same overlay, so repeated inflation does
    // not stack wrappers.
    final boolean isAlreadyWrapped =
        (context instanceof d)
            && ((d) context).c() == overlayId;
    if (overlayId != 0 && !isAlreadyWrapped) {
      final Context contextThemeWrapper = new d(context, overlayId);
      final int themeId = a(context, attrs);
      if (themeId != 0) {
        // Re-applies the view's own theme over the overlay with force=true, so the explicit theme
        // keeps precedence.
        contextThemeWrapper.getTheme().applyStyle(themeId, /* force= */ true);
      }
      return contextThemeWrapper;
    } else {
      return context;
    }
  }
}
