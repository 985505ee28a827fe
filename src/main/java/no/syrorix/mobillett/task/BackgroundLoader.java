/*
 * Runs a task's work on a pool thread and reports each stage through a Handler on the main Looper.
 * start() queues load() on BackgroundExecutor. The callbacks then arrive in a fixed order: start,
 * then either success or error, then end.
 */
package no.syrorix.mobillett.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs a BackgroundTask on a background thread and delivers its
 * callbacks on the main thread.
 */
public class BackgroundLoader<D> {
  private final BackgroundTask<D> callback;
  private Context context;
  /**
   * Bound to the main Looper whichever thread builds the loader, so every posted callback runs on
   * the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  public BackgroundLoader(Context context, BackgroundTask<D> callback) {
    this.context = context;
    this.callback = callback;
  }
  
  public void start() {
    // A zero delay lets the executor run the task as soon as it can.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          load();
        } catch (Throwable e) {
          // Any Throwable escaping load() goes to the default uncaught handler instead of being
          // lost on the pool thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  // runs the task on the calling thread and posts each callback to the main thread
  protected void load() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onLoadStart();
      }
    });

    try {
      // Only an Exception thrown here reaches onLoadError; an Error passes this catch and reaches
      // the handler in start().
      final D data = callback.onLoadExecute();
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onLoadSuccess(data);
        }
      });
    } catch (Exception e) {
      handler.post(new Runnable() {

        @Override
        public void run() {
          callback.onLoadError(e);
        }
      });
    }
    // Posted after either result callback, and the main Handler runs posts in order, so onLoadEnd
    // always comes last.
    handler.post(new Runnable() {

      @Override
      public void run() {
        callback.onLoadEnd(context);
      }
    });
  }
}
