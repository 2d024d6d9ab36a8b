package b.a.o;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/** Context theme wrapper whose theme id can be read back, so a wrapper is not stacked twice. */
public class d extends ContextThemeWrapper {

  public d(Context context, int themeResId) {
    super(context, themeResId);
  }

  public int c() {
    return getThemeResId();
  }
}
