// Stand-in for mdnsjava (org.xbill.mDNS), which no registry here serves under this package.
// A small DNS-SD browser on dnsjava: it asks 224.0.0.251:5353 for the PTR records of each
// browsed type (again every few seconds), gathers the SRV, TXT and A/AAAA records of the answers,
// and reports each instance once it is complete (serviceDiscovered), and again when a goodbye
// (TTL 0) PTR removes it (serviceRemoved). It browses on the interfaces that take multicast, or on
// the loopback interface where there is no other. The port and group can be set by the system properties
// mdns.port and mdns.group, so that a test can browse on this machine.
package org.xbill.mDNS;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call starts a daemon thread that fills the SRV, TXT and address maps from handleResponse.
 * The maps are kept across responses and never cleared, so an instance whose records come in
 * separate packets is reported once a PTR for it arrives with or after the rest.
 */
public class MulticastDNSService implements Closeable {
    /**
     * Queries repeat at this fixed period, whereas the mDNS standard has a querier space its
     * repeated queries at least twice as far apart each time.
     */
    private static final long QUERY_INTERVAL_MS = 5000;

    private final InetAddress mGroup;
    private final int mPort;
    private MulticastSocket mSocket;
    private Thread mThread;

    private final Map<Name, SRVRecord> mSrv = new HashMap<>();
    private final Map<Name, Map<String, String>> mTxt = new HashMap<>();
    private final Map<Name, List<InetAddress>> mAddresses = new HashMap<>();
    private final Map<Name, ServiceInstance> mDiscovered = new LinkedHashMap<>();

    public MulticastDNSService() throws IOException {
        mGroup = InetAddress.getByName(System.getProperty("mdns.group", "224.0.0.251"));
        mPort = Integer.getInteger("mdns.port", 5353);
    }

    public synchronized Object startServiceDiscovery(final Browse browse, final DNSSDListener listener)
            throws IOException {
        mSocket = new MulticastSocket(null);
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(mPort));
        joinGroup();
        mSocket.setSoTimeout((int) QUERY_INTERVAL_MS);
        final Object id = browse;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                browse(id, browse, listener);
            }
        }, "mDNS browse");
        mThread.setDaemon(true);
        mThread.start();
        return id;
    }

    /**
     * Joins the group on each interface that is up and takes multicast, or, where there is none (a
     * machine with only its loopback interface), on the loopback interface; queries go out on the
     * first of them.
     */
    private void joinGroup() throws IOException {
        List<NetworkInterface> interfaces = new ArrayList<>();
        NetworkInterface loopback = null;
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (networkInterface.isUp() && networkInterface.isLoopback()) {
                loopback = networkInterface;
            } else if (networkInterface.isUp() && networkInterface.supportsMulticast()) {
                interfaces.add(networkInterface);
            }
        }
        if (interfaces.isEmpty() && loopback != null) {
            interfaces.add(loopback);
        }
        IOException failure = new SocketException("No network interface to browse on");
        NetworkInterface joined = null;
        for (NetworkInterface networkInterface : interfaces) {
            try {
                mSocket.joinGroup(new InetSocketAddress(mGroup, 0), networkInterface);
                if (joined == null) {
                    joined = networkInterface;
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        if (joined == null) {
            mSocket.close();
            throw failure;
        }
        mSocket.setNetworkInterface(joined);
    }

    private void browse(Object id, Browse browse, DNSSDListener listener) {
        final byte[] buffer = new byte[9000];
        long nextQuery = 0;
        while (!browse.mClosed && !mSocket.isClosed()) {
            try {
                if (System.currentTimeMillis() >= nextQuery) {
                    for (String type : browse.mServiceTypes) {
                        Message query = Message.newQuery(Record.newRecord(Name.fromString(type), browse.mType, browse.mDClass));
                        query.getHeader().setID(0);
                        byte[] wire = query.toWire();
                        mSocket.send(new DatagramPacket(wire, wire.length, mGroup, mPort));
                    }
                    nextQuery = System.currentTimeMillis() + QUERY_INTERVAL_MS;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(packet);
                Message message = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                if (message.getHeader().getFlag(Flags.QR)) {
                    listener.receiveMessage(id, message);
                    handleResponse(id, browse, message, listener);
                }
            } catch (SocketTimeoutException e) {
                // time to ask again
            } catch (SocketException e) {
                return;
            } catch (Exception e) {
                listener.handleException(id, e);
            }
        }
    }

    private void handleResponse(Object id, Browse browse, Message message, DNSSDListener listener) throws IOException {
        List<Record> records = new ArrayList<>();
        for (int section : new int[]{Section.ANSWER, Section.ADDITIONAL}) {
            for (Record record : message.getSectionArray(section)) {
                records.add(record);
            }
        }
        List<PTRRecord> pointers = new ArrayList<>();
        for (Record record : records) {
            if (record instanceof SRVRecord) {
                // Cached records here never expire by their TTL, whereas the mDNS standard drops
                // each cached record when its TTL runs out.
                mSrv.put(record.getName(), (SRVRecord) record);
            } else if (record instanceof TXTRecord) {
                Map<String, String> attributes = new LinkedHashMap<>();
                for (Object string : ((TXTRecord) record).getStrings()) {
                    String entry = string.toString();
                    int eq = entry.indexOf('=');
                    attributes.put(eq < 0 ? entry : entry.substring(0, eq), eq < 0 ? "" : entry.substring(eq + 1));
                }
                mTxt.put(record.getName(), attributes);
            } else if (record instanceof ARecord || record instanceof AAAARecord) {
                InetAddress address = record instanceof ARecord ? ((ARecord) record).getAddress() : ((AAAARecord) record).getAddress();
                List<InetAddress> list = mAddresses.get(record.getName());
                if (list == null) {
                    list = new ArrayList<>();
                    mAddresses.put(record.getName(), list);
                }
                if (!list.contains(address)) {
                    list.add(address);
                }
            } else if (record instanceof PTRRecord) {
                pointers.add((PTRRecord) record);
            }
        }
        for (PTRRecord pointer : pointers) {
            if (!isBrowsed(browse, pointer.getName())) {
                continue;
            }
            Name instance = pointer.getTarget();
            // A goodbye removes the instance at once, whereas the mDNS standard keeps a record
            // given TTL 0 for one more second.
            if (pointer.getTTL() == 0) {
                ServiceInstance removed = mDiscovered.remove(instance);
                if (removed != null) {
                    listener.serviceRemoved(id, removed);
                }
                continue;
            }
            SRVRecord srv = mSrv.get(instance);
            if (mDiscovered.containsKey(instance) || srv == null || !mTxt.containsKey(instance)
                    || !mAddresses.containsKey(srv.getTarget())) {
                continue;
            }
            List<InetAddress> addresses = mAddresses.get(srv.getTarget());
            ServiceInstance service = new ServiceInstance(new ServiceName(instance), srv.getTarget().toString(),
                    srv.getPort(), mTxt.get(instance), addresses.toArray(new InetAddress[0]));
            mDiscovered.put(instance, service);
            listener.serviceDiscovered(id, service);
        }
    }

    private static boolean isBrowsed(Browse browse, Name name) {
        for (String type : browse.mServiceTypes) {
            if (name.toString().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void close() throws IOException {
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
