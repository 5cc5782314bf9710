package com.obletix.mobile.manager.print;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obletix.mobile.foundation.LFLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xbill.DNS.Message;
import org.xbill.mDNS.Browse;
import org.xbill.mDNS.DNSSDListener;
import org.xbill.mDNS.MulticastDNSService;
import org.xbill.mDNS.ServiceInstance;
import org.xbill.mDNS.ServiceName;

/**
 * A type of printer factory that can locate IPP printers.
 * <br>
 * This implementation depends on mDNS to locate printers.
 */
public class LMIppPrinterFactory extends LMPrinterFactory implements LMIppPrinter.ResolveListener, DNSSDListener {

    /**
     * Compared literally with getServiceTypeName().toString(), including the trailing dot.
     */
    private static final String SERVICE_TYPE_IPP_TCP_LOCAL = "_ipp._tcp.local.";

    /**
     * A set of {@link com.obletix.mobile.manager.print.LMIppPrinter} objects representing
     * all currently available, resolved, printers.
     */
    private HashSet<LMIppPrinter> mPrinters = new HashSet<LMIppPrinter>();

    /**
     * A set of {@link LMIppPrinter} objects representing all printers that have been
     * discovered but not yet resolved.
     */
    private HashSet<LMIppPrinter> mPrintersPendingResolve = new HashSet<LMIppPrinter>();

    /**
     * Guards {@link #mPrinters} and {@link #mPrintersPendingResolve}, which are used from both
     * the app thread and mDNS callback threads.
     */
    private final Object mLock = new Object();

    /**
     * The {@link android.net.wifi.WifiManager.MulticastLock} that is needed to receive multicast
     * packets from the mDNS service.
     */
    private WifiManager.MulticastLock mMulticastLock = null;

    /**
     * The active service discovery browser that informs us about services that are available or
     * have gone away.
     */
    private Browse mBrowser;

    /**
     * The service that is used to listen for and resolve services found by the {@link #mBrowser}.
     */
    private MulticastDNSService mDNSService = null;

    /** {@inheritDoc} */
    @Override
    public String getDisplayName(Context context) {
        return "Bonjour Printers";
    }

    /** {@inheritDoc} */
    @Override
    public int getDisplayPriority() {
        return 5;
    }

    /** {@inheritDoc} */
    @Override
    public Set<LMPrinter> getPrinters() {
        // Callers get a copy, so they can iterate it while callbacks change mPrinters. The
        // printers themselves are shared.
        synchronized (mLock) {
            return (Set<LMPrinter>) mPrinters.clone();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void startPrinterDiscovery(Context context) throws IOException {
        // Stopping first closes any earlier service and browser and releases the earlier multicast
        // lock, so a repeated start never leaves an unreferenced lock held. Resolved printers are
        // cleared here and not in stopPrinterDiscovery, so getPrinters still returns the last
        // results after a stop.
        stopPrinterDiscovery();
        synchronized (mLock) {
            mPrinters.clear();
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wm.createMulticastLock("ExampleApp Printer Discovery");
        // The lock is held before the service starts so that multicast replies are received.
        // Without it, Wi-Fi may filter them.
        mMulticastLock.acquire();
        LFLog.i("LFPrinting", "acquired multicast lock");
        String[] serviceSpecifications = { SERVICE_TYPE_IPP_TCP_LOCAL };
        mBrowser = new Browse(serviceSpecifications, 255, 1);
        mDNSService = new MulticastDNSService();
        LFLog.i("LFPrinting", "starting printer discovery");
        mDNSService.startServiceDiscovery(mBrowser, this);
    }

    /** {@inheritDoc} */
    @Override
    public void stopPrinterDiscovery() {
        if (null != mDNSService) {
            try {
                mDNSService.close();
            }
            catch (IOException ioe) {
                LFLog.i("LFPrinting", "closing mDNS service threw exception", ioe);
                // ignored because we don't care
            }
            mDNSService = null;
            LFLog.i("LFPrinting", "stopped printer discovery");
        }
        if (null != mBrowser) {
            try {
                mBrowser.close();
            }
            catch(IOException ioe) {
                LFLog.i("LFPrinting", "closing mDNS browser threw exception", ioe);
                // ignored because we don't care
            }
            mBrowser = null;
        }
        // Clearing the pending set makes resolves that finish after a stop fall through the check
        // in onPrinterResolved.
        synchronized (mLock) {
            mPrintersPendingResolve.clear();
        }
        if (null != mMulticastLock) {
            mMulticastLock.release();
            mMulticastLock = null;
            LFLog.i("LFPrinting", "released multicast lock");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void serviceDiscovered(Object id, ServiceInstance service) {
        ServiceName serviceName = service.getName();
        if (SERVICE_TYPE_IPP_TCP_LOCAL.equals(serviceName.getServiceTypeName().toString())) {
            LFLog.i("LFPrinting", "service named '" + service.getName() + "' discovered:\n" + service.getTextAttributes());
            LMIppPrinter printer = new LMIppPrinter(service);
            synchronized (mLock) {
                mPrintersPendingResolve.add(printer);
            }
            printer.startResolve(this);
        }
        else {
            LFLog.i("LFPrinting", "discovered service '" + serviceName.getInstance() +
                    "' was ignored because type was " + serviceName.getType());
        }
    }

    /**
     * {@inheritDoc}
     <br>
     * This method is called when a printing service has gone off the network.
     */
    @Override
    public void serviceRemoved(Object id, ServiceInstance service) {
        if (SERVICE_TYPE_IPP_TCP_LOCAL.equals(service.getName().getServiceTypeName().toString())) {
            // This instance is built only to get the comparison id. The removal callback carries a
            // different object, so matching is done by comparison id rather than by equals.
            LMIppPrinter removedPrinter = new LMIppPrinter(service);
            String removedPrinterComparisonId = removedPrinter.getComparisonId();
            LFLog.i("LFPrinting", "IPP printing service named '" + service.getName() + "' removed");
            // Observers are notified only when a resolved printer goes away. Dropping a pending
            // printer changes nothing they can see.
            boolean removed;
            synchronized (mLock) {
                removed = removePrintersMatchingComparisonIdFromCollection(removedPrinterComparisonId, mPrinters);
                removePrintersMatchingComparisonIdFromCollection(removedPrinterComparisonId, mPrintersPendingResolve);
            }
            if (removed) {
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing while iterating would
     * throw ConcurrentModificationException. Returns true only if at least one printer was
     * removed; an empty collection returns false.
     */
    static boolean removePrintersMatchingComparisonIdFromCollection(String comparisonId, Collection<LMIppPrinter> printers) {
        ArrayList<LMIppPrinter> removeThese = new ArrayList<LMIppPrinter>();
        for (LMIppPrinter printerIter : printers) {
            if (printerIter.getComparisonId().equals(comparisonId)) {
                removeThese.add(printerIter);
            }
        }
        boolean changed = false;
        if (removeThese.size() > 0) {
            printers.removeAll(removeThese);
            changed = true;
        }
        return changed;
    }

    /** {@inheritDoc} */
    @Override
    public void receiveMessage(Object id, Message m) {
        // don't care about mDNS messages that were received externally in this instance
        // however, this might be the best place to do some DNS-level logging
    }

    /** {@inheritDoc} */
    @Override
    public void handleException(Object id, Exception e) {
        LFLog.w("LFPrinting", "mdnsjava threw an exception", e);
    }

    // LMIppPrinter.ResolveListener

    /** {@inheritDoc} */
    @Override
    public void onPrinterResolved(LMIppPrinter printer) {
        // Resolves are ignored for printers that are no longer pending, which covers printers
        // removed or a discovery stopped before the resolve finished. A second resolve of the same
        // printer is ignored as well.
        boolean added = false;
        synchronized (mLock) {
            if (mPrintersPendingResolve.contains(printer)) {
                mPrintersPendingResolve.remove(printer);
                mPrinters.add(printer);
                added = true;
            }
        }
        if (added) {
            setChanged();
            notifyObservers();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPrinterResolveFailed(LMIppPrinter printer) {
        // A failed printer is simply dropped, and observers are not notified.
        synchronized (mLock) {
            mPrintersPendingResolve.remove(printer);
        }
        LFLog.i("LFPrinting", "IPP printer named '" + printer.getDisplayName() + "' failed to resolve");
    }
}
