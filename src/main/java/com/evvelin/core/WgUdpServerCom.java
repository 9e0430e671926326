/*
 * Sends and receives controller UDP datagrams through one broadcast-enabled socket, with two
 * daemon threads started by the constructor. The listen thread first broadcasts one command, then
 * copies each received datagram into UDPQueue. The processing thread drains that queue, keeps
 * per-controller state keyed by serial number, and collects swipe records newer than the last
 * index seen. UDP_OnlySend uses the same socket, so replies to its commands reach the listen
 * thread. Close sets bUDPListenStop, which both loops check, and then shuts down the threads and
 * the socket.
 */
package com.evvelin.core;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class WgUdpServerCom {
    private DatagramSocket UdpSocket;
    private byte[] cmdtemp = new byte[1024 + 12 + 16];

    private ArrayList arrlstController = new ArrayList();

    /**
     * Hands datagrams from the listen thread to the processing thread; each entry is a byte array
     * trimmed to its datagram's length.
     */
    private Queue UDPQueue = new LinkedBlockingQueue();

    private Thread UDPListenThread;
    private Thread DealRuninfoPacketThread;
    private volatile boolean bUDPListenStop;
    private IPEndPoint endp4broadcast;

    /**
     * Written only by the processing thread and read by GetRunInfo from callers, hence the
     * concurrent map.
     */
    private ConcurrentHashMap<Long, UdpController> watchedControllers = new ConcurrentHashMap<>();
    /**
     * Counts only records accepted after a controller's first reply.
     */
    private long iNewRecordsCnt;

    private ArrayList arrlstLastRecordIndex = new ArrayList();
    private ArrayList arrlstSwipeRecord = new ArrayList();

    public WgUdpServerCom() {
        try {
            // 建立Socket且启动接收线程
            UdpSocket = new DatagramSocket();
            UdpSocket.setBroadcast(true);
            // Requests a 16 MiB receive buffer (0x1000000) so bursts of replies are kept while the
            // processing thread catches up.
            UdpSocket.setReceiveBufferSize(0x1000000);
            UDPListenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        udpListenProc();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            UDPListenThread.setName("wgUdpServer");
            UDPListenThread.setDaemon(true);
            UDPListenThread.start();
            DealRuninfoPacketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dealRuninfoPacketProc();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
            DealRuninfoPacketThread.setName("Deal Run InfoPacket");
            DealRuninfoPacketThread.setDaemon(true);
            DealRuninfoPacketThread.start();
            // Gives both threads a moment to start before the constructor returns.
            Thread.sleep(10);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 关闭通信库,释放资源
    public void Close() {
        try {
            bUDPListenStop = true;
            // Lets both loops see the stop flag before the threads are interrupted and the socket
            // is closed.
            Thread.sleep(20);
            if (UDPListenThread != null) {
                UDPListenThread.interrupt();
            }
            if (UDPQueue != null) {
                UDPQueue.clear();
                UDPQueue = null;
            }
            if (DealRuninfoPacketThread != null) {
                DealRuninfoPacketThread.interrupt();
            }
            if (UdpSocket != null) {
                // Closing the socket makes a blocked receive throw, which ends the listen loop
                // through its catch.
                UdpSocket.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void dealRuninfoPacketProc() {
        try {
            WgMjControllerRunInformation runinfo = null;
            while (true) {
                // 弹出缓存的接收到的数据包
                if (UDPQueue.size() > 0) {
                    byte[] rcvbuff;
                    rcvbuff = (byte[]) UDPQueue.poll();
                    // Only datagrams of exactly the run-information length reach the opcode check;
                    // all others are dropped.
                    if (rcvbuff.length == WgMjControllerRunInformation.pktlen) {
                        if (rcvbuff[0] == WGPacket.OP_BASIC && rcvbuff[1] == OPBasicCode.CODE_READRUNINFO_BYSERVER_OK) {
                            // The controller serial is read from offset 8 and used as the map key.
                            long id = BitConverter.ToUInt32(rcvbuff, 8);
                            if (!watchedControllers.containsKey(id)) {
                                watchedControllers.put(id, new UdpController(id));
                            }
                            runinfo = watchedControllers.get(id).runinfo;
                            runinfo.UpdateInfo(rcvbuff, 20, id);
                            // An index of 0xFFFFFFFFL means the slot holds no record; the scan
                            // runs only if slot 0 is newer than the last accepted index.
                            if (runinfo.newSwipes[0].getIndexInDataFlash() != 0xFFFFFFFFL) {
                                if (runinfo.newSwipes[0].getIndexInDataFlash() > watchedControllers.get(id).lastRecordIndex || watchedControllers.get(id).lastRecordIndex == 0xFFFFFFFFL) {
                                    // Scans from slot 9 down to 0, and each accepted record raises
                                    // lastRecordIndex, so older indices met later are rejected.
                                    // With last 100 and slots 105 down to 96, slots 9 to 5 are
                                    // skipped and 101 to 105 are added in that order.
                                    for (int i = 9; i >= 0; i--) {
                                        if (runinfo.newSwipes[i].getIndexInDataFlash() != 0xFFFFFFFFL && (runinfo.newSwipes[i].getIndexInDataFlash() > watchedControllers.get(id).lastRecordIndex || watchedControllers.get(id).lastRecordIndex == 0xFFFFFFFFL)) {
                                            watchedControllers.get(id).lastRecordIndex = runinfo.newSwipes[i].getIndexInDataFlash();
                                            arrlstSwipeRecord.add(runinfo.newSwipes[i]);
                                            // Records present at first contact are stored but
                                            // raise no event and are not counted.
                                            if (watchedControllers.get(id).isFirstComm == false) {
                                                RaiseEvNewRecord(runinfo.newSwipes[i].ToStringRaw());
                                                iNewRecordsCnt++;
                                            }
                                        }
                                    }
                                }
                            }


                            if (watchedControllers.get(id).isFirstComm == true) {
                                watchedControllers.get(id).isFirstComm = false;
                            }

                        }
                    }
                    // Waits 1 ms after each packet and 10 ms when the queue is empty.
                    Thread.sleep(1);
                } else {
                    Thread.sleep(10);
                }

                if (bUDPListenStop) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void RaiseEvNewRecord(String s) {

    }

    // 发送单播，组播或者广播到局域网内
    public int UDP_OnlySend(byte[] cmd, int parWaitMs, String ipAddr, int ipPort) {
        try {
            IPEndPoint endp = null;

            // The broadcast endpoint is built on first use and then reused.
            if (endp4broadcast == null) {
                endp4broadcast = new IPEndPoint(IPEndPoint.BROADCAST, WgTools.COMM_UDP_PORT, 0);
            }

            if (StringUtils.isBlank(ipAddr)) {
                endp = endp4broadcast;
            } else {
                endp = WgUdpComm.GetIPEndByIPAddr(ipAddr, ipPort);
                if (endp.getType() < 0) {
                    return -13;
                } else if (endp.getType() == 2) {// 公网通信超时时间加长
                    parWaitMs += WgUdpComm.timeourMsInternet;
                }
            }
            if (endp != null) {
                cmdtemp = new byte[cmd.length];
                System.arraycopy(cmd, 0, cmdtemp, 0, cmd.length);
                DatagramPacket p = new DatagramPacket(cmd, cmd.length, endp.getIpAddr(), endp.getPort());
                UdpSocket.send(p);
            } else {
                return -13;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return -13;
        }

        return 1;
    }

    // UDP的接收线程，接收后，放入Queue里面
    private void udpListenProc() {
        try {
            IPEndPoint localEP = new IPEndPoint(IPEndPoint.ANY, 0, 0); // 本地监听任意IP
            IPEndPoint remoteEP = new IPEndPoint(IPEndPoint.BROADCAST, WgTools.COMM_UDP_PORT, 0);// 发送广播到60000
            byte[] buff;

            // 发送广播一个命令
            byte cmdtemp[];
            // Sends one 28-byte broadcast before the receive loop begins.
            cmdtemp = new byte[28];
            cmdtemp[0] = 0x0D;
            cmdtemp[1] = 0x0D;
            DatagramPacket p = new DatagramPacket(cmdtemp, cmdtemp.length, remoteEP.getIpAddr(), remoteEP.getPort());
            UdpSocket.send(p);

            while (true) {
                // A new 1500-byte buffer is used for each datagram because the queued copy must
                // not be overwritten, and longer datagrams are cut to this size.
                buff = new byte[1500];
                p = new DatagramPacket(buff, buff.length);
                UdpSocket.receive(p);

                // Trimming to the real length is what lets the length check in
                // dealRuninfoPacketProc identify run-information replies.
                byte[] backdata = new byte[p.getLength()];
                System.arraycopy(buff, 0, backdata, 0, p.getLength());
                UDPQueue.offer(backdata);

                if (bUDPListenStop) {
                    break;
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null until a run-information reply has been seen from that serial.
     */
    public WgMjControllerRunInformation GetRunInfo(int controllerSN) {
        if (watchedControllers.containsKey((long) controllerSN)) {
            return watchedControllers.get((long) controllerSN).runinfo;
        }
        return null;
    }

    private class UdpController {
        public long ControllerSN;
        public boolean isConnected;
        public WgMjControllerRunInformation runinfo;
        public boolean isFirstComm = true;
        /**
         * 0xFFFFFFFFL marks that no record has been accepted yet, so the first index seen is
         * always taken.
         */
        public long lastRecordIndex = 0xFFFFFFFFL;

        public UdpController(long SN) {
            this.ControllerSN = SN;
            runinfo = new WgMjControllerRunInformation();
        }
    }
}
