/*
 * Waits on the service's UDP socket for a single reply datagram, logs its bytes and sender, and
 * acts on its first two bytes as a type and a subtype. Only the pair 0x81 0x11 reaches other code,
 * by posting message 14 to the service's handler. For the pair 0x80 0x02, the remaining bytes are
 * decoded as UTF-8 and logged. Any error, including the receive timeout, is printed and ends the
 * thread, so each run handles at most one datagram.
 */
package com.lanvovel.idcard;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

class ReceiveThread implements Runnable {
    private DatagramSocket client;
    final UdpDataService service;
	/**
	 * 构造函数
	 */
	public ReceiveThread(UdpDataService service,DatagramSocket client) {
		this.service = service;
		this.client = client;
	}
	
	@Override
	public void run() {
        try{
        	//设置接收超时
        	client.setSoTimeout(100000);
        	//创建一个字节数组用于存储从服务器端返回的数据
        	byte[] buf = new byte[1000];
        	//创建一个数据报对象用于接收返回的数据包
        	DatagramPacket recvPacket = new DatagramPacket(buf,buf.length);
        	//用于接收返回数据包
        	client.receive(recvPacket);
        	
        	for(int i = 0;i < recvPacket.getLength();i++){
        		Log.e("Error","recvPacket.getData " + i +" is:"+recvPacket.getData()[i]);
        	}
        	
        	Log.e("Error", "Remote IP is:" + recvPacket.getSocketAddress().toString());
        	Log.e("Error", "Remote MAC is:" + service.getMacFromArpCache("192.168.1.178"));

        	byte[] recvDetail = recvPacket.getData();
        	Log.e("Error", "recvDetail 0" + recvDetail[0]);
        	Log.e("Error", "recvDetail 1" + recvDetail[1]);
        	// Java bytes are signed, so the cast makes 0x81 equal -127; the int 129 would never
        	// equal a byte.
        	if(recvDetail[0] == (byte) 0x81){
        		if(recvDetail[1]== 0x13){
        			Log.e("Error", "pass 0x13");
        		}
        		if(recvDetail[1]== 0x11){
        			service.mHandler.sendEmptyMessageDelayed(14, 0);
        		}
        	}
        	// -0x80 is the byte 0x80, the lowest signed byte value.
        	if(recvDetail[0] == -0x80){
        		if(recvDetail[1] == 0x02 && (recvPacket.getLength() > 2)){
        			// A 7-byte packet gives a 5-byte payload copied from indices 2 to 6.
        			byte data[] = new byte[recvPacket.getLength() - 2];
        			for(int i = 2;i < recvPacket.getLength();i++){
        				data[i-2] = recvPacket.getData()[i];
        			}
        			Log.e("Error", "data is:" + new String(data, 0, data.length, "UTF8"));
        		}
        		if(recvDetail[1] == 0x03){
        			Log.e("Error", "Time Out.");
        		}
        	}
        	}
        	catch(Exception e)
        		{
        		e.printStackTrace();
        		}
       }
}
