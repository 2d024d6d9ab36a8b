/*
 * Checks wrap under Robolectric against an AppCompat light base. A dark materialThemeOverlay gives
 * a wrapper with that theme id and the dark floating background, and wrapping that result again
 * returns the same object. An android:theme of the light overlay on the same view brings the light
 * colour back, and attributes without an overlay leave the base context as it is.
 */
package com.google.android.material.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeOverlayTest {
  private static final int OVERLAY = com.lorlezo.wordtris.R.attr.materialThemeOverlay;

  /**
   * Resolving with references followed leaves the final colour in data, so it can be compared with
   * the dark and light colours read from the base.
   */
  private static int floatingBackground(Context context) {
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorBackgroundFloating, value, true);
    return value.data;
  }

  @Test
  public void theOverlayWrapsTheContextAndTheViewsOwnThemeWins() {
    Context base =
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
    int dark = base.getColor(androidx.appcompat.R.color.background_floating_material_dark);
    int light = base.getColor(androidx.appcompat.R.color.background_floating_material_light);
    AttributeSet overlay =
        Robolectric.buildAttributeSet().addAttribute(OVERLAY, "@style/ThemeOverlay.AppCompat.Dark").build();

    Context wrapped = MaterialThemeOverlay.wrap(base, overlay, 0, 0);
    assertEquals(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
    assertEquals(dark, floatingBackground(wrapped));
    // The same-id check in wrap makes a second call return its input rather than wrap again.
    assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, overlay, 0, 0));

    AttributeSet withTheme =
        Robolectric.buildAttributeSet()
            .addAttribute(OVERLAY, "@style/ThemeOverlay.AppCompat.Dark")
            .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
            .build();
    // The force-applied view theme replaces the overlay's dark floating background.
    assertEquals(light, floatingBackground(MaterialThemeOverlay.wrap(base, withTheme, 0, 0)));

    assertSame(base, MaterialThemeOverlay.wrap(base, Robolectric.buildAttributeSet().build(), 0, 0));
  }
}
