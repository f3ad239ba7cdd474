/*
 * Owns the app's single UDP socket on local port 8018. It uses that socket both to send commands
 * to the saved server address and, through ReceiveThread, to read replies. The Handler given to
 * the constructor is the one ReceiveThread posts to. Every receive thread gets the same socket, so
 * stop() shuts off sending and receiving together. It also looks up a device's MAC address in the
 * kernel ARP table.
 */
package com.lanvovel.idcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class UdpDataService {
    private Socket		   socket;
    private ServerSocket	myServer;

	private SharedPreferences systemPreference;
    private boolean udpServerSwitch = true;
    private boolean udpHeartOrPush = true;
	private Boolean serverSwitch = true;
	
    final Handler mHandler;

	private DatagramSocket udpClient;

    /**
     * mHandler is kept for ReceiveThread, which posts its message through it.
     */
    public UdpDataService(Context context, Handler handle){
		this.mHandler = handle;
		systemPreference = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			udpClient = new DatagramSocket();
			// The socket is bound to port 8018, the same port sent() uses as the destination. If
			// binding fails, udpClient keeps the unbound socket from the previous line; else that
			// one is closed.
			DatagramSocket boundClient = new DatagramSocket(8018);
			udpClient.close();
			udpClient = boundClient;
		} catch (SocketException e) {
			e.printStackTrace();
		}
    }


    /**
     * Reads /proc/net/arp line by line, splitting on runs of spaces; column 0 is the IP and column
     * 3 the hardware address. The first line whose IP matches decides the result: its address if
     * it has six two-character groups joined by colons, else null. Null is also returned for a
     * null ip, no match or a read error.
     */
    public String getMacFromArpCache(String ip) {  
        if (ip == null) {  
            return null;  
        }  
        BufferedReader br = null;  
        try {  
            br = new BufferedReader(new FileReader("/proc/net/arp"));  
            String line;  
            while ((line = br.readLine()) != null) {  
                String[] splitted = line.split(" +");  
               if (splitted != null && splitted.length >= 4) {  
                    // Basic sanity check  
                    String device = splitted[0];  
                    if (ip.equals(device)) {  
                       String mac = splitted[3];  
                    if (mac.matches("..:..:..:..:..:..")) {  
                        return mac;  
                    } else {  
                        return null;  
                    }   
                }   
            }  
        }  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (br != null) {  
                    br.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return null;  
    } 
    /**
     * sent 发送 Command
     * 
     * @return <0 异常发生, 0 发送成功
     */
    public synchronized int sent(byte[] buf, int size) {
        // Synchronized, so concurrent callers send one packet at a time; all of buf goes to port
        // 8018 on the address resolved from the "ip" preference on each call.
        int ret = 0;
        try {
        	// With no socket nothing is sent, and 0 is still returned.
        	if(udpClient != null){

                // The destination is the saved "ip" preference, 192.168.1.178 until one is saved.
                InetAddress serverAddress = InetAddress.getByName(systemPreference.getString("ip", "192.168.1.178"));
        		Log.e("Test", "sent udp: " + buf.length);
        		Log.e("Test", "sent content: " + buf[0]);
        		// buf needs at least two bytes; shorter input throws here, is caught, and gives
        		// -1.
        		Log.e("Test", "sent content: " + buf[1]);
        		DatagramPacket sent = new DatagramPacket(buf,buf.length,serverAddress,8018);

        		udpClient.send(sent);

        		Log.e("Test", "sent udp success: " + buf.length);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            ret = -1;
        }
        
        return ret;
    }
    
    public void startreceive(){
    	// Each call starts a new thread that reads one datagram from the shared socket, which
    	// receives what is sent to local port 8018.
    	new Thread(new ReceiveThread(this,udpClient)).start();
    }
    
	public void stop() {
		
		// Closing the socket makes a receive blocked in ReceiveThread throw SocketException, which
		// that thread prints before ending; later sent() calls then fail and return -1.
		udpClient.close();
	}
}
