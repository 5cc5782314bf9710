/*
 * A test screen that finds printers, lets the user pick one, and prints the unrestricted printable
 * offers from the favorites cart. Setup shows how many printable offers there are and enables the
 * button only when that count is above zero. After setup, discovery starts, and printer-found
 * events fill a shared list. The button opens a popup of those printers; choosing one builds a
 * coupon print job with a random device ID and observes it. When the job reports COMPLETED, the
 * offers that printed are removed from the cart, and every step is logged to the text view.
 */
package com.obletix.ciapp.ui.content.settings.print;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import org.apache.commons.lang.StringUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.print.LMCouponPrintJob;
import com.obletix.mobile.manager.print.LMPrintJob;
import com.obletix.mobile.manager.print.LMPrinter;
import com.obletix.mobile.manager.print.LMPrinterFactory;
import com.obletix.mobile.manager.print.LMPrinterManager;
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

/**
 * Testing UI for printing the printable offers in the cart.
 */
public class NCSettingsTestPrintFragment extends LUBaseFragment
        implements Observer, LMEventManager.LMEventListener {

    private TextView mTextView;
    private Button mPrintButton;
    /**
     * Printers reported by discovery events, each added once as judged by contains(). It is shared
     * by onEvent, the popup and the popup's click handler.
     */
    private List<LMPrinter> mPrintersToDisplay;

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {

    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_test_print_fragment, container, false);
        mTextView = (TextView) v.findViewById(R.id.test_print_text_view);
        mPrintButton = (Button) v.findViewById(R.id.test_print_button);
        mPrintButton.setOnClickListener(new TestPrintButtonClickListener());
        // The list is created with the content view, so it starts empty whenever the view is
        // rebuilt.
        mPrintersToDisplay = new ArrayList<LMPrinter>();
        return v;
    }

    @Override
    protected void onSetupModel() {

    }

    @Override
    protected void onSetupUI() {
        NCFavoriteOffersManager favOffersManager =
                NCManagerFactory.getInstance().getFavoriteOffersManager();
        int countOfPrintableOffersInCart
                = favOffersManager.getPrintableCount();
        boolean hasPrintableOffersInCart = countOfPrintableOffersInCart > 0;
        // Printing needs at least one printable offer: a count of 0 disables the button.
        mPrintButton.setEnabled(hasPrintableOffersInCart);
        // The text view is used as a running log, so each message is appended rather than
        // replacing earlier ones.
        mTextView.append(Integer.toString(countOfPrintableOffersInCart)
                + " printable offers in cart\n");
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventMgr = LMManagerFactory.getInstance().getEventManager();
        // Only printer-found events are delivered to onEvent, and this string must match the
        // action the printer manager sends.
        eventMgr.register("com.obletix.mobile.manager.print.LMPrinterManager.ACTION_PRINTER_FOUND", this);
    }

    @Override
    protected void onSetupCompleted() {
        // Discovery starts once setup is done, so the text view used for logging already exists.
        startPrinterDiscovery();
    }

    @Override
    protected void onUnregisterEvents() {
        LMPrinterManager printerMgr = LMManagerFactory.getInstance().getPrinterManager();
        // Discovery is stopped along with unregistering, so no more printer events reach this
        // fragment once it stops listening.
        printerMgr.stopPrinterDiscovery();
        LMEventManager eventMgr = LMManagerFactory.getInstance().getEventManager();
        eventMgr.unregisterAll(this);
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {

    }

    /**
     * Find out where the printers are!
     */
    void startPrinterDiscovery() {
        LMPrinterManager printerMgr = LMManagerFactory.getInstance().getPrinterManager();
        try {
            printerMgr.startPrinterDiscovery(getContext());
            mTextView.append("Started printer discovery\n");
        } catch (IOException e) {
            mTextView.append("startPrinterDiscovery threw exception: " + e.toString() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Watch the print job status and remove the printed offers from the cart once it completes.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable observable, Object data) {
        // Only coupon print jobs are handled; updates from any other observable are ignored.
        if (observable instanceof LMCouponPrintJob) {
            LMCouponPrintJob printJob = (LMCouponPrintJob) observable;
            mTextView.append("Print job status changed to " + printJob.getStatus() + "\n");
            // Other statuses are only logged; offers are removed only once the job reaches
            // COMPLETED.
            if (LMPrintJob.Status.COMPLETED == printJob.getStatus()) {
                Set<Long> successfulCouponIds = printJob.getSuccessfulCouponIds();
                removePrintedOffersFromCart(successfulCouponIds);
            }
        }
    }

    /**
     * Remove the printed offers from the cart so we don't print them again.
     *
     * @param successfulCouponIds A set of the offer IDs of the offers that printed
     *                            successfully.
     */
    private void removePrintedOffersFromCart(Set<Long> successfulCouponIds) {
        NCFavoriteOffersManager favOffersManager =
                NCManagerFactory.getInstance().getFavoriteOffersManager();
        List<LFPrintableOfferModel> favPrintableOffers = favOffersManager.retrievePrintable();
        List<LFPrintableOfferModel> removeThese = new ArrayList<LFPrintableOfferModel>(successfulCouponIds.size());
        for (LFPrintableOfferModel favPrintableOffer : favPrintableOffers) {
            // Offer IDs are strings, parsed with Long.decode to match the job's Long IDs. Decode
            // reads "0x1A" as 26 and a leading 0 as octal, and throws NumberFormatException on
            // non-numeric IDs.
            if (successfulCouponIds.contains(Long.decode(favPrintableOffer.getOfferId()))) {
                removeThese.add(favPrintableOffer);
                mTextView.append("Removed coupon ID " + favPrintableOffer.getOfferId() + " from the printable cart\n");
            }
        }
        // Offers are removed in one call after the loop, so the list being iterated is not changed
        // during the loop.
        favOffersManager.removePrintable(removeThese);
        boolean hasPrintableOffersInCart = favOffersManager.getPrintableCount() > 0;
        // The button stays enabled when offers remain, for example restricted offers that were
        // never sent to the printer.
        mPrintButton.setEnabled(hasPrintableOffersInCart);
    }

    /**
     * Listen for printer found events and add them to the list of printers to display.
     *
     * @param eventType The type of the event that occurred.
     * @param eventData Information about the event.
     */
    @Override
    public void onEvent(String eventType, Map<String, Object> eventData) {
        // The factory arrives under this key, and its whole printer set is re-read on every event.
        LMPrinterFactory printerFactory = (LMPrinterFactory) eventData.get("com.obletix.mobile.manager.print.LMPrinterManager.EXTRA_PRINTER_TYPE_KEY");
        if (printerFactory == null) {
            mTextView.append("Got printers changed event without a printer factory in the event data\n");
        } else {
            Set<LMPrinter> printers = printerFactory.getPrinters();
            if (printers != null && printers.size() > 0) {
                for (LMPrinter printer : printers) {
                    // Uses LMPrinter equality, so a printer reported again by later events is
                    // logged and added only once.
                    if (!mPrintersToDisplay.contains(printer)) {
                        mTextView.append("Printer found: " + printer.getDescription() + "\n");
                        mPrintersToDisplay.add(printer);
                    }
                }
            } else {
                mTextView.append("Printer factory had no printers\n");
            }
        }
    }

    /**
     * Show a menu with all found printers.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void displayPrinterSelector() {
        // With no printers found yet, a click on the button does nothing.
        if (mPrintersToDisplay.size() > 0) {
            PopupMenu menu = new PopupMenu(getContext(), getView().findViewById(R.id.test_print_button));
            for (LMPrinter printer : mPrintersToDisplay) {
                // Items are titled only by printer description, so the click handler maps a title
                // back to a printer by comparing descriptions.
                menu.getMenu().add(printer.getDescription());
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    CharSequence selectedPrinterDesc = menuItem.getTitle();
                    for (LMPrinter printer : mPrintersToDisplay) {
                        // The first printer whose description matches wins; two printers with the
                        // same description both resolve to the earlier one in the list.
                        if (printer.getDescription().equals(selectedPrinterDesc)) {
                            mTextView.append("Selected printer '" + selectedPrinterDesc + "'\n");
                            print(printer);
                            break;
                        }
                    }
                    // Returns true to mark the click handled, even when no printer matched.
                    return true;
                }
            });
            menu.show();
        }
    }

    /**
     * Print on the printer.
     * @param printer Which printer to print with.
     */
    void print(LMPrinter printer) {
        NCFavoriteOffersManager favOffersManager =
                NCManagerFactory.getInstance().getFavoriteOffersManager();

        List<LFPrintableOfferModel> favPrintableOffers = favOffersManager.retrievePrintable();

        List<Long> couponIds = new ArrayList<Long>(favPrintableOffers.size());
        for (LFPrintableOfferModel printableOffer : favPrintableOffers) {
            // An offer is printed when it has no restriction or its restriction is not active;
            // restricted offers are skipped and stay in the cart.
            if (printableOffer.getRestriction() == null || !printableOffer.getRestriction().isRestricted()) {
                String offerId = printableOffer.getOfferId();
                // Parsed the same way as in removePrintedOffersFromCart, so the IDs the job
                // reports back match these offers.
                couponIds.add(Long.decode(offerId));
                mTextView.append("Selected offer " + offerId
                        + " to print: " + printableOffer.getShortDescription() + "\n");
            }
        }
        if (couponIds.size() > 0) {
            //Random 40 character hex device ID
            String pseudoDeviceId = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            // Two UUIDs with dashes removed give 64 hex characters, and only the first 40 are
            // kept; each print uses a new ID.
            pseudoDeviceId = StringUtils.left(pseudoDeviceId, 40);
            mTextView.append("Using device ID '" + pseudoDeviceId + "'\n");

            LMConfigurationManager configMgr = LMManagerFactory.getInstance().getConfigurationManager();
            LMSecurePrintAuthorizationManager printAuthManager =
                    LMManagerFactory.getInstance().getSecurePrintAuthorizationManager();

            LMCouponPrintJob printJob = new LMCouponPrintJob(couponIds, pseudoDeviceId, configMgr, printAuthManager);
            // Observing the job drives update(), which clears the printed offers once the job
            // completes.
            printJob.addObserver(this);
            mTextView.append("Staring print job\n");
            printer.print(printJob);

        } else {
            // Reached when the cart is empty or every printable offer is restricted; no job is
            // created.
            mTextView.append("Did not find any printable offers in the cart\n");
        }
    }

    /**
     * Display the list of printers we can watch and use.
     */
    class TestPrintButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The popup is shown only when at least one printer has been found.
            displayPrinterSelector();
        }
    }
}
