// Stand-in for UCrop of PictureSelector's crop module (io.github.lucksiege:ucrop, not served): the crop screen isn't
// here, so start records the request and opens nothing.
package com.yalantis.ucrop;

import android.content.Context;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCrop {
  /** The crop requests started, oldest first. */
  public static final List<UCrop> started = new CopyOnWriteArrayList<>();

  public final Uri source;
  public final Uri destination;
  public int requestCode;

  private UCrop(Uri source, Uri destination) {
    this.source = source;
    this.destination = destination;
  }

  public static UCrop of(Uri source, Uri destination) {
    return new UCrop(source, destination);
  }

  /**
   * Unlike UCrop, which starts its crop activity for a result with this request code, this only
   * records the request.
   */
  public void start(Context context, Fragment fragment, int requestCode) {
    this.requestCode = requestCode;
    started.add(this);
  }
}
