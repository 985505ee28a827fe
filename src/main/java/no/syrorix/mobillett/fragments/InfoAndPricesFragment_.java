/*
 * Adds view binding and threading on top of InfoAndPricesFragment. onCreate temporarily installs
 * this instance's notifier so that init_ can register the fragment as its listener. onViewCreated
 * then fires that notifier, which calls onViewChanged; it looks up the views, attaches click
 * handlers and finally calls afterViews. fetchAdapterData runs the superclass body on a background
 * executor, and refreshInfoPricesList posts the superclass body to the UI thread. That posted task
 * is skipped once onDestroyView has set viewDestroyed_. FragmentBuilder_ creates the fragment with
 * any accumulated arguments.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SingleLineItemAdapter_;
import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.view.InfoButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoAndPricesFragment_
  extends InfoAndPricesFragment
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  private volatile boolean viewDestroyed_ = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this fragment's notifier the current one, so the
    // registerOnViewChangedListener call inside init_ attaches to it; the previous notifier is put
    // back afterwards so registrations made elsewhere go to their own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView every lookup yields null, so onViewChanged would
    // leave the fields null and attach no listeners.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the superclass takes precedence; information_fragment is inflated only
    // when it returns null, with attachToRoot false because the container adds the view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.information_fragment, container, false);
    }
    // Reset on every new view so UI tasks posted after the fragment's view is re-created run
    // again.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The view fields are cleared so the destroyed hierarchy is not referenced; the flag set last
    // makes any refreshInfoPricesList task still queued return without touching views.
    contentView_ = null;
    listView = null;
    versionView = null;
    callButton = null;
    facebookButton = null;
    emailButton = null;
    webButton = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The adapter is obtained here, before super.onCreate runs, using the hosting activity as its
    // context.
    singleLineItemAdapter = SingleLineItemAdapter_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on the listener registered in init_, so the view fields are bound right
    // after the view exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static InfoAndPricesFragment_.FragmentBuilder_ builder() {
    return new InfoAndPricesFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup can return null when the id is absent from the layout; a listener is attached
    // below only for views that were found.
    listView = ((ListView) hasViews.internalFindViewById(R.id.lvInformation));
    versionView = ((TextView) hasViews.internalFindViewById(R.id.tvVersion));
    callButton = ((InfoButtonView) hasViews.internalFindViewById(R.id.btnInfoCall));
    facebookButton = ((InfoButtonView) hasViews.internalFindViewById(R.id.btnInfoFb));
    emailButton = ((InfoButtonView) hasViews.internalFindViewById(R.id.btnInfoEmail));
    webButton = ((InfoButtonView) hasViews.internalFindViewById(R.id.btnInfoWeb));
    View view_licenses_button = hasViews.internalFindViewById(R.id.licenses_button);
    if (webButton!= null) {
      webButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onInfoWebClick();
          }
      }
      );
    }
    if (facebookButton!= null) {
      facebookButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onInfoFbClick();
          }
      }
      );
    }
    if (callButton!= null) {
      callButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onInfoCallClick();
          }
      }
      );
    }
    if (emailButton!= null) {
      emailButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onInfoEmailClick();
          }
      }
      );
    }
    if (view_licenses_button!= null) {
      view_licenses_button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onLicensesButtonClick();
          }
      }
      );
    }
    if (listView!= null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The clicked item is cast to Infopage, so the list's adapter must hold Infopage items
          // or the click throws ClassCastException.
          InfoAndPricesFragment_.this.onItemClick(((Infopage) parent.getAdapter().getItem(position)));
        }
      }
      );
    }
    // Called last, so afterViews can rely on every view field being bound and every click handler
    // being set.
    afterViews();
  }

  @Override
  protected void refreshInfoPricesList(final List<Infopage> infoPageItems) {
    // Posted with delay 0; the check inside is needed because the view can be destroyed between
    // posting and running.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        if (viewDestroyed_) {
          return ;
        }
        InfoAndPricesFragment_.super.refreshInfoPricesList(infoPageItems);
      }
    }, 0);
  }

  @Override
  protected void fetchAdapterData(final Context context) {
    // The superclass body runs off the UI thread; any Throwable it throws is handed to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          InfoAndPricesFragment_.super.fetchAdapterData(context);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder <InfoAndPricesFragment_.FragmentBuilder_, InfoAndPricesFragment>
  {


    @Override
    public InfoAndPricesFragment build() {
      // Arguments collected on the builder become the fragment's arguments before it is returned.
      InfoAndPricesFragment_ fragment_ = new InfoAndPricesFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
