package com.google.android.material.theme.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import b.a.o.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayTest {
  private static final int OVERLAY = com.lorlezo.wordtris.R.attr.materialThemeOverlay;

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

    Context wrapped = a.c(base, overlay, 0, 0);
    assertEquals(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark, ((d) wrapped).c());
    assertEquals(dark, floatingBackground(wrapped));
    assertSame(wrapped, a.c(wrapped, overlay, 0, 0));

    AttributeSet withTheme =
        Robolectric.buildAttributeSet()
            .addAttribute(OVERLAY, "@style/ThemeOverlay.AppCompat.Dark")
            .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
            .build();
    assertEquals(light, floatingBackground(a.c(base, withTheme, 0, 0)));

    assertSame(base, a.c(base, Robolectric.buildAttributeSet().build(), 0, 0));
  }
}
