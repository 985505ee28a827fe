/*
 * Hooks a zone ticket-purchase fragment into the Android lifecycle: it binds views, wires click
 * handlers, reads its arguments and saved state, and moves work between background and UI threads.
 * onCreate registers the fragment with its own view notifier; onCreateView inflates the layout;
 * onViewCreated fires that notifier, so onViewChanged binds views and calls init(). Download and
 * purchase callbacks are posted to the UI thread, and the viewDestroyed_ flag lets most of them
 * skip once the view is gone. Network-style calls run on BackgroundExecutor. FragmentBuilder_
 * packs the two arguments that injectFragmentArguments_ reads back.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.TicketTypeAdapter_;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.BuyDrawer;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutomatFragmentZone_
  extends AutomatFragmentZone
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view of the inflated layout; it is null before onCreateView and after onDestroyView,
   * which is why internalFindViewById checks it.
   */
  private View contentView_;

  /**
   * Holds this fragment as its listener, so notifyViewChanged in onViewCreated reaches
   * onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Volatile because background threads call the callbacks that queue UI tasks, and those tasks
   * read the flag on the UI thread.
   */
  private volatile boolean viewDestroyed_ = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in so that registerOnViewChangedListener inside init_ registers on
    // this fragment's notifier; the previous one is put back once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so arguments, the API, the adapter and restored state are
    // already set when the base class's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class can supply its own view; the automat_fragment_zone layout is inflated only
    // when it returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.automat_fragment_zone, container, false);
    }
    // Reset here because a fragment can get a new view after an earlier onDestroyView set the flag
    // to true.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // All view references are cleared so the destroyed view hierarchy is no longer held, and the
    // flag is set last so queued UI tasks become no-ops.
    contentView_ = null;
    zoneBarView = null;
    ticketTypeList = null;
    progressBar = null;
    emptyView = null;
    buyButton = null;
    buyDrawer = null;
    dragHandle = null;
    blurView = null;
    bottomSheet = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mobillettAPI = MobillettAPI_.getInstance_(getActivity());
    ticketTypeAdapter = TicketTypeAdapter_.getInstance_(getActivity());
    // A null bundle on first creation leaves accumulatedSum and ticketTypes at their field values.
    restoreSavedInstanceState_(savedInstanceState);
    // Without this the fragment's menu would not be inflated through onCreateOptionsMenu.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static AutomatFragmentZone_.FragmentBuilder_ builder() {
    return new AutomatFragmentZone_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout leaves its field null; only buyButton and dragHandle are
    // null-checked below before listeners are attached.
    zoneBarView = ((ZoneBarView) hasViews.internalFindViewById(R.id.zone_bar_view));
    ticketTypeList = ((RecyclerView) hasViews.internalFindViewById(R.id.ticket_type_list));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.ticket_progress_bar));
    emptyView = ((TextView) hasViews.internalFindViewById(R.id.empty_view));
    buyButton = ((BuyButton) hasViews.internalFindViewById(R.id.buy_button));
    buyDrawer = ((BuyDrawer) hasViews.internalFindViewById(R.id.buy_drawer));
    dragHandle = ((ImageView) hasViews.internalFindViewById(R.id.buy_drawer_drag_handle));
    blurView = hasViews.internalFindViewById(R.id.blur_view);
    bottomSheet = ((ViewGroup) hasViews.internalFindViewById(R.id.bottom_sheet));
    if (buyButton!= null) {
      buyButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AutomatFragmentZone_.this.onPurchaseButtonClick();
        }

      });
    }
    if (dragHandle!= null) {
      dragHandle.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AutomatFragmentZone_.this.onBuyDrawerDragHandleClick();
        }

      });
    }
    // init() runs only after every view field is assigned and both listeners are set.
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // The keys match those written by FragmentBuilder_, so a fragment made without the builder
      // keeps its field defaults.
      if (args_.containsKey("zoneDataObject")) {
        zoneDataObject = ((ZoneDataObject) args_.getSerializable("zoneDataObject"));
      }
      if (args_.containsKey("ticketTypeEnum")) {
        ticketTypeEnum = ((TicketTypeCategoryEnum) args_.getSerializable("ticketTypeEnum"));
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.automat_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The favorite item counts as handled and returns true; every other id goes to the base class.
    boolean result_ = true;
    switch (item.getItemId()) {
      case R.id.zone_action_menu_favorite:
        onFavoriteActionClick();
        break;
      default:
        result_ = super.onOptionsItemSelected(item);
        break;
    }
    return result_;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same keys that restoreSavedInstanceState_ reads; getFloat yields 0 if the
    // key is absent.
    outState.putFloat("accumulatedSum", accumulatedSum);
    outState.putSerializable("ticketTypes", ticketTypes);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      accumulatedSum = savedInstanceState.getFloat("accumulatedSum");
      ticketTypes = ((ArrayList<TicketType> ) savedInstanceState.getSerializable("ticketTypes"));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each request code routes the result to one base-class handler; unknown codes are ignored
    // after super has seen them.
    switch (requestCode) {
      case 1:
        onRefillResult(resultCode);
        break;
      case 5:
        onCreditCardListResult(resultCode);
        break;
      case 8819:
        onZoneSelected(resultCode, data);
        break;
      case 21476:
        {
          Bundle extras_;
          if ((data!= null) && (data.getExtras()!= null)) {
            extras_ = data.getExtras();
          } else {
            // With no extras an empty bundle is used, so all three values below are null and
            // onPaymentResult receives nulls, not defaults.
            extras_ = new Bundle();
          }
          Boolean fetchTicketsNeeded = ((Boolean) extras_.getSerializable("fetch_tickets_needed"));
          Boolean refreshTicketsNeeded = ((Boolean) extras_.getSerializable("refresh_ticket_view_needed"));
          Integer ticketId = ((Integer) extras_.getSerializable("ticket_id_to_show"));
          onPaymentResult(resultCode, fetchTicketsNeeded, refreshTicketsNeeded, ticketId);
          break;
        }
      default:
        break;
    }
  }

  @Override
  protected void onDownloadTicketTypesStart() {
    // Posted to the UI thread with no delay; if the view was destroyed in the meantime the task
    // returns without touching views. The four download callbacks below follow the same pattern.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (viewDestroyed_ ) {
          return;
        }
        AutomatFragmentZone_.super.onDownloadTicketTypesStart(  );
      }

    }, 0L);
  }

  @Override
  protected void onDownloadTicketTypesSuccess(final List<TicketType>ticketTypes) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (viewDestroyed_ ) {
          return;
        }
        AutomatFragmentZone_.super.onDownloadTicketTypesSuccess(  ticketTypes);
      }

    }, 0L);
  }

  @Override
  protected void onDownloadTicketTypesError(@StringRes final int error) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (viewDestroyed_ ) {
          return;
        }
        AutomatFragmentZone_.super.onDownloadTicketTypesError(  error);
      }

    }, 0L);
  }

  @Override
  protected void onDownloadTicketTypesError(final String error) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (viewDestroyed_ ) {
          return;
        }
        AutomatFragmentZone_.super.onDownloadTicketTypesError(  error);
      }

    }, 0L);
  }

  @Override
  protected void onDownloadTicketTypesEnd() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (viewDestroyed_ ) {
          return;
        }
        AutomatFragmentZone_.super.onDownloadTicketTypesEnd(  );
      }

    }, 0L);
  }

  @Override
  public void showAutomatHint() {
    // Runs on the caller's thread and is skipped once the view is destroyed.
    if (viewDestroyed_) {
      return;
    }
    super.showAutomatHint();
  }

  @Override
  public void onBuyTicketFinished(final android.content.Context context, final no.syrorix.mobillett.model.wrapper.BuyTicketWrapper buyTicketWrapper) {
    // Posted to the UI thread without the viewDestroyed_ check, so the base method runs even after
    // the view is gone; updateFromBroadcast below does the same.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AutomatFragmentZone_.super.onBuyTicketFinished(context, buyTicketWrapper);
      }

    }, 0L);
  }

  @Override
  protected void updateFromBroadcast() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AutomatFragmentZone_.super.updateFromBroadcast();
      }

    }, 0L);
  }

  @Override
  protected void buyTicketRequest(final android.content.Context context, final no.syrorix.mobillett.model.PaymentDataObject paymentDataObject) {
    // The base request runs on a BackgroundExecutor thread, so results must come back through the
    // UI-thread callbacks above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          AutomatFragmentZone_.super.buyTicketRequest(context, paymentDataObject);
        } catch (Throwable e) {
          // Any Throwable is handed to the default uncaught-exception handler of the background
          // thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public void downloadTicketTypes() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          AutomatFragmentZone_.super.downloadTicketTypes();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  /**
   * Public key constants matching the literal strings used in the argument and result-extra reads
   * above.
   */
  public final static String TICKET_TYPE_ENUM_ARG = "ticketTypeEnum";

  public final static String ZONE_DATA_OBJECT_ARG = "zoneDataObject";

  public final static String REFRESH_TICKET_VIEW_NEEDED_EXTRA = "refresh_ticket_view_needed";

  public final static String TICKET_ID_TO_SHOW_EXTRA = "ticket_id_to_show";

  public final static String FETCH_TICKETS_NEEDED_EXTRA = "fetch_tickets_needed";

  public static class FragmentBuilder_
      extends FragmentBuilder<AutomatFragmentZone_.FragmentBuilder_, AutomatFragmentZone>
  {


    @Override
    public AutomatFragmentZone build() {
      // Returns the annotated subclass, so the lifecycle hooks above run; the builder's args
      // bundle becomes the fragment arguments.
      AutomatFragmentZone_ fragment_ = new AutomatFragmentZone_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Each setter stores one serializable argument and returns the builder so calls can be chained
     * before build().
     */
    public AutomatFragmentZone_.FragmentBuilder_ zoneDataObject(ZoneDataObject zoneDataObject) {
      args.putSerializable("zoneDataObject", zoneDataObject);
      return this;
    }

    public AutomatFragmentZone_.FragmentBuilder_ ticketTypeEnum(TicketTypeCategoryEnum ticketTypeEnum) {
      args.putSerializable("ticketTypeEnum", ticketTypeEnum);
      return this;
    }

  }

}
