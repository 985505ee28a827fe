/*
 * Callback contract for BackgroundLoader: onLoadExecute does the work off the main thread, and the
 * other four methods are called on the main thread.
 */
package no.syrorix.mobillett.task;

import android.content.Context;

public interface BackgroundTask <D> {

  void onLoadStart();
  
  D onLoadExecute() throws Exception;
  
  void onLoadSuccess(D data);
  
  void onLoadError(Exception e);

  void onLoadEnd(Context context);
}
