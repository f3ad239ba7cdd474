/*
 * Runs the client side of a TCP card-reading exchange. connect opens a socket and stores it with
 * its buffered streams in socketin, isall and osall, which sent, receive and stop then share;
 * these methods are synchronized on the instance. Call connect first, because the reader threads
 * and I/O methods all work on the socket it stores. revthread starts ClientThread, which loops
 * over 65-byte frames, relaying type 0x00 payloads to IdcardActivity.bluetoothService and storing
 * a type 0x01 file name in IdcardActivity.recvfilename. revbytethread starts ReceiveByteThread,
 * which does one read and stores the text after a 0x80 0x02 header in that same static field.
 */
package com.lanvovel.idcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.Selector;
import java.nio.charset.Charset;

public class ReadCardTcpDataService {

	private BroadcastReceiver receiver;
	private boolean switchFlag = true;

	private Charset charset = Charset.forName("UTF-8");
	private Charset charset2 = Charset.forName("ASCII");
	private Selector selector = null;
	/**
	 * Holds the socket from the latest connect; receive, sent, stop and any reader thread started
	 * afterwards all use it.
	 */
	private Socket socketin = null;	
	private BufferedInputStream isall = null;	
	private BufferedOutputStream osall = null;	
	private SharedPreferences systemPreference;

	public ReadCardTcpDataService(Context context) {	
		

	}

	/**
	 * Closes the input stream, then the output stream, then the socket, skipping nulls; if one
	 * close throws, the rest are skipped. It then sleeps one second on the caller's thread, so
	 * synchronized callers such as receive and stop keep the instance lock for that second.
	 */
	final void close_socket(Socket s,BufferedInputStream is,BufferedOutputStream os){
		try {
			if (is != null) {
				System.out.println("is isnot null");
				is.close();
			}
			if (os != null) {
				System.out.println("os isnot null");
				os.close();
			}
			if (s != null) {
				System.out
						.println("s isnot null");
				s.close();
			}
			System.out
					.println("获得数据线程：释放结束");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	public static String fromEncodedUnicode(char[] utf16, int offset, int length) {

		char[] out = new char[length];
		int outLen = 0;
		int end = offset + length;

		while (offset < end) {
			char aChar = utf16[(offset++)];
			if (aChar == '\\') {
				aChar = utf16[(offset++)];
				if (aChar == 'u') {
					int value = 0;
					for (int i = 0; i < 4; ++i) {
						aChar = utf16[(offset++)];
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each hex digit shifts the running total left four bits; for 00e9 the
							// value goes 0, 0, 0xe, 0xe9 = 233.
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							// A single non-hex char among the four digits aborts the whole
							// conversion, not just this escape.
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					out[(outLen++)] = (char) value;
				} else {
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					out[(outLen++)] = aChar;
				}
			} else {
				out[(outLen++)] = aChar;
			}
		}

		return new String(out, 0, outLen);
	}

	/**
	 * Returns 1 once the socket and both buffered streams exist, or 0 on any IOException. On
	 * failure it tries to shut down and close whatever the fields still hold.
	 */
	public synchronized int connect(String host, int port){
		int result=0;
		try {
			Log.e("ERROR", "Socket connecting, IP:" + host + ", port:" + port);
			socketin = new Socket(host, port); // 创建连接到服务器端的套接字
			isall=new BufferedInputStream(socketin.getInputStream());
			
			osall = new BufferedOutputStream(socketin.getOutputStream());
			
			result=1;
		}catch (IOException e) {
			e.printStackTrace();
			result=0;
			Log.e("ERROR", "Socket connect failure.");
			try {
				if (isall != null) {
					System.out.println("is is not null");
					socketin.shutdownInput();	
					isall.close();
				}
				if (osall != null) {
					System.out.println("os is not null");
					socketin.shutdownOutput();
					osall.close();
				}
				if (socketin != null) {
					System.out.println("s is not null");
					socketin.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
    
    /**
     * Makes one read of up to revnum bytes with a 30-second timeout. The read may return early,
     * leaving the tail zero, and the count is not passed back. With no connection the array comes
     * back all zero. On any exception byte 0 is set to -1 and the connection is closed.
     */
    public synchronized byte[] receive(int revnum){
    	byte [] revmessage=new byte[revnum];
    	try{
    		Log.e("Test", "Pass tcp send Here receive 32.");
    		if(isall!=null){
    			socketin.setSoTimeout(30000);
    			isall.read(revmessage);
    			
    		}
    	}catch(Exception e){
    		e.printStackTrace();
			revmessage[0] = -1;
			close_socket(socketin, isall, osall);
    	}
    	return revmessage;
    }
    
    /**
     * Starts a one-shot ReceiveByteThread on the current socket; it reads through its own buffered
     * stream, not isall.
     */
    public synchronized void revbytethread(){
    	new Thread(new ReceiveByteThread(socketin)).start();
    }
    /**
     * Starts the looping ClientThread reader on the current socket.
     */
    public synchronized void revthread(){
    	new Thread(new ClientThread(socketin)).start();
    }
    
	/**
	 * Writes the first sendnum bytes and flushes them so they leave the buffer at once. Returns 0
	 * on success or when not connected, and -1 if writing fails. Unlike receive, a failure here
	 * leaves the connection open.
	 */
	public synchronized int sent(byte [] send, int sendnum) {
		int result = 0;

		if (osall != null) {
			try {				
				osall.write(send, 0, sendnum);
				osall.flush();
				result = 0;
				Log.e("Test", "Pass tcp send Here 31.");
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("Test", "Pass tcp send Here 5.");
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Closes the stored streams and socket, including close_socket's one-second pause; the fields
	 * keep their old references.
	 */
	public synchronized void stop(){
		
			close_socket(socketin, isall, osall);
		
	}

	/**
	 * The loop has no exit except the breaks below. Type 0x00 frames keep it running, while type
	 * 0x01 and all other types end it.
	 */
	class ClientThread extends Thread {

		private Socket socket = null;
		private BufferedInputStream is = null;
		private BufferedOutputStream os = null;
		private int flag = 1;
		private int sendmessageflag = 0;
		private int syn_flag = 0;

		public ClientThread(Socket socket) {
			flag = 1;
			this.socket = socket;
			try {
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {		
			while (flag == 1) {
				try {
					// A quiet second throws SocketTimeoutException, which is an
					// InterruptedIOException, so one second of silence closes the socket and ends
					// the thread.
					socket.setSoTimeout(1000);
					byte [] recvDetail=new byte[65];
					// One read may fill fewer than 65 bytes, and the frame is parsed anyway with
					// the unfilled bytes left zero. A result of -1 means the peer closed.
					if (is.read(recvDetail) < 0) {
						close_socket(socket, is, os);
						break;
					}
					IdcardActivity.printHexString(recvDetail, 10);
					if(recvDetail[0]==0x00)
					{
						// forward the 64 payload bytes to the Bluetooth reader
						if(IdcardActivity.bluetoothService!=null)
						{
							byte []startSwitchnew=new byte[64];
							for(int i=0;i<startSwitchnew.length;i++)
								startSwitchnew[i]=recvDetail[i+1];
							Log.e("bt", "startSwitchnew="+startSwitchnew);
							IdcardActivity.bluetoothService.write(startSwitchnew);
						}

					}
					else if(recvDetail[0]==0x01)
					{
						byte []fName=new byte[30];
						for(int i=0;i<30;i++)
							fName[i]=recvDetail[i+1];
						// The name field is a fixed 30 bytes, so unused zero bytes stay in the
						// string as NUL chars.
						String str = new String(fName,"UTF8");
						Log.e("ERROR", "Socket recvmesg:" + str);
						IdcardActivity.recvfilename=str;						
						// Ends the loop without closing the socket, unlike the error paths.
						break;
					}
					else
					{
						Log.e("ERROR", "Read card failure aaaaaa.");
						break;
					}
					
				} catch (InterruptedIOException e) {	
					Log.e("ERROR", "test here OD TcpSocketAnalyze receive run 5 1");
					e.printStackTrace();
					close_socket(socket, is, os);
					break;
				} catch (SocketException e) {	
					e.printStackTrace();		
					close_socket(socket, is, os);	
					break;
				}catch (IOException e) {
					e.printStackTrace();		
					close_socket(socket, is, os);		
					
					break;
				}
			}   			
		}
		
	}

	/**
	 * Makes exactly one read of up to 100 bytes with a 20-second timeout and then ends; flag is
	 * tested only once.
	 */
	class ReceiveByteThread extends Thread {

		private Socket socket = null;
		private BufferedInputStream is = null;
		private BufferedOutputStream os = null;
		private int flag = 1;
		private int sendmessageflag = 0;
		private int syn_flag = 0;

		public ReceiveByteThread(Socket socket) {
			flag = 1;
			this.socket = socket;
			try {
				is = new BufferedInputStream(socket.getInputStream());
				os = new BufferedOutputStream(socket.getOutputStream());
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {		
			if (flag == 1) {
				try {
					socket.setSoTimeout(20000);
					byte [] recvDetail=new byte[100];
					int recvLength = is.read(recvDetail);
					Log.e("Error", "receive something.recvDetail[0]="+recvDetail[0]+",recvDetail[1]="+recvDetail[1]);
					if(recvDetail[0]==(byte)0x81&&recvDetail[1]==(byte)0x13)
					{
						Log.e("Error", "pass 0x13");
					}
					if(recvDetail[0]==(byte)0x80)
					{
						// Needs header 0x80 0x02 plus at least one byte. For a 7-byte read 80 02
						// 61 62 63 64 65, bytes 2 to 6 decode to "abcde", which is stored before
						// the socket is closed.
						if(recvDetail[1]==2&&recvLength>2)
						{		
							byte [] recvDtData=new byte[recvLength-2];
							for(int i=2;i<recvLength;i++)
								recvDtData[i-2]=recvDetail[i];
							String data = "";												
							try {
								data = new String(recvDtData,0,recvLength-2, "UTF8");
								Log.e("Error", "data is:"+data);	
								IdcardActivity.recvfilename=data;
								close_socket(socket, is, os);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
						}
						
						// A 0x80 0x03 header is only logged, and the socket stays open.
						if(recvDetail[1]==3)
						{
							Log.e("Error", "Time Out.");
							Log.e("ERROR", "Read card failure bbbbbb.");
						}
						
					}				
				} catch (InterruptedIOException e) {	
					Log.e("ERROR", "test here OD TcpSocketAnalyze receive run 5 1");
					Log.e("ERROR", "Read card failure ccccccc.");
					
					e.printStackTrace();
					close_socket(socket, is, os);
				} catch (SocketException e) {	
					e.printStackTrace();		
					close_socket(socket, is, os);	
					Log.e("ERROR", "Read card failure ddddddd.");
					
				}catch (IOException e) {
					e.printStackTrace();		
					close_socket(socket, is, os);		
					Log.e("ERROR", "Read card failure eeeeeee.");		
				}
			}   			
		}
		
	}

}
