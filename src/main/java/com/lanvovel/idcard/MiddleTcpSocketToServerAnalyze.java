/*
 * Reads length-prefixed packets from one accepted socket and hands each complete packet to a
 * TcpDataService. run loops reading a 4-byte header and takes the payload length from it: two
 * bytes for types 0x13 and 0x14, one byte otherwise. It then reads exactly that many bytes and
 * passes header plus payload to sent. SetQuit raises the exit flag and closes the streams and
 * socket from outside, and run closes the same resources when it ends.
 */
package com.lanvovel.idcard;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

public class MiddleTcpSocketToServerAnalyze extends  TcpTask 
	{
    	
	   protected Socket acceptSocket = null;
	  private BufferedInputStream inputStream = null;
	  public BufferedOutputStream os = null;
	  private Context context;
	  private boolean isError = false;
	  private boolean isExistData = false;
	  private boolean exitFlag = false;
	  private  TcpDataService DoTcpData;
	
		   
    @Override
    public String info() {
	return null;
    }
    /**
     * Only ASCII 'A' to 'Z' are lowered and every other char is copied as is, so "AbZ1" becomes
     * "abz1"; the result is also printed.
     */
    public static String LowerString(String str){
		  
		  char[] tempArr =str.toCharArray();
		  StringBuffer tempStr = new StringBuffer();
		  
		  //判断是否为大写字母
		  for (int i = 0; i < str.length(); i++) {
		   if(tempArr[i]>='A' && tempArr[i]<='Z'){
		    //将其变为小写字母
		    tempStr.append(String.valueOf(tempArr[i]).toLowerCase());
		   }else{
		    tempStr.append(String.valueOf(tempArr[i]));
		   }
		  }
		  System.out.println(tempStr.toString());
		  return tempStr.toString();
		 }
    
    /**
     * Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0
     * for Sunday up to 6 for Saturday.
     */
    public static int getWeekOfDate(Date dt) {   
        
        Calendar cal = Calendar.getInstance();   
        cal.setTime(dt);   
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;   
        if (w < 0)   
            w = 0;   
       
        return w;   
    }   
 
    /**
     * If getting the socket streams fails, the error is only printed and the stream fields stay
     * null.
     */
    public MiddleTcpSocketToServerAnalyze(Socket socket,  TcpDataService ServiceDataTcp,Context context) {
	acceptSocket = socket;
	this.context=context;
	DoTcpData=ServiceDataTcp;
	try {
	    inputStream = new BufferedInputStream(acceptSocket.getInputStream());
	    os = new BufferedOutputStream(acceptSocket.getOutputStream());
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

    @Override
	protected boolean needExecuteImmediate() {
	return false;
    }

    @Override
    public TcpTask[] taskCore() {
	return null;
    }

    @Override
    protected boolean useDb() {
	return false;
    }
    
    /**
     * The flag stops the loop before it starts another header, and closing the socket makes a read
     * blocked in run throw, which ends run.
     */
    public void SetQuit()
    {
    	  	
        exitFlag=true;
    	try {
	        if (inputStream != null) {
		    inputStream.close();
		}
	        if (os != null) {
		    os.close();
	        }
	        if (acceptSocket != null) {
		    acceptSocket.close();
		}
	   
	} catch (Exception e) {
	    e.printStackTrace();
	}
    
    }
    public void returnErrorMessage() {
    }

    @Override  
    public void run() {
    try {
	int singleRead = 0;
	int totalSingle = 0;
	// A long packet can replace this array with a larger one, which is then kept for the packets
	// that follow.
	byte[] buffer = new byte[2048];
	int allnumb;//Marshall头
	int recvnumb;//Marshall包总数
	
	
	
	while (!exitFlag) { 
		
		//Marshall头
		 singleRead = inputStream.read(buffer, 0, 4);
		// A negative read means end of stream: the peer has closed, so the loop ends.
		if (singleRead >= 0) {
				    totalSingle = singleRead;
		}
				else
				{
				    break;
				}
				     
						
		// A return of -1 while fewer than 4 bytes are held ends the thread: no header is parsed
		// from leftover buffer contents.
		while (totalSingle < 4) {    //接收定长数据包				
		   // Reads only the bytes still missing, at the offset already filled.
		   singleRead = inputStream.read(buffer,totalSingle,4-totalSingle);
			if (singleRead >= 0) {
					    totalSingle += singleRead;
			    } else {
			    	return;
			    }
			
			}
			
			//0x13、0x14类型的包长度占两个字节
			if((buffer[0] == 0x13)||(buffer[0] == 0x14))
			{
				int t1,t2;
				
				t1 = buffer[2];
				// Adding 256 turns a signed byte into 0 to 255, so 0xFF read as -1 becomes 255.
				if(t1<0)
					t1 = t1+256;
				
				t2 = buffer[3];
				if(t2<0)
					t2 = t2+256;
				
				recvnumb = t2 + (t1 << 8);
					
			}

			else
			{
				// A single unsigned byte: the length runs from 0 to 255.
				recvnumb = buffer[3];
				if(recvnumb<0)
					recvnumb = recvnumb+256;
			}
			
			
			
			
			IdcardActivity.printHexString(buffer, 10);
			Log.e("Test","Pass Here new test 2 0.recvtotalnumb="+recvnumb);
		
			allnumb = 4;
			Log.e("Test","Pass Here new test 2 0.allnumb="+allnumb);
			
			if (recvnumb < 0) {
				break;
			}
			// A two-byte length can reach 65535, more than 2048 minus the header, so the header is
			// copied into a big enough array, for example 3004 bytes for a length of 3000.
			if (allnumb + recvnumb > buffer.length) {
				byte[] larger = new byte[allnumb + recvnumb];
				System.arraycopy(buffer, 0, larger, 0, allnumb);
				buffer = larger;
			}
			
			
		// A return of -1 at end of stream ends the thread, so a partial packet is not forwarded.
		totalSingle = inputStream.read(buffer,allnumb,recvnumb);
		if (totalSingle < 0) {
			return;
		}
		while (totalSingle < recvnumb) {    //接收定长数据包				
				singleRead = inputStream.read(buffer,allnumb+totalSingle,recvnumb-totalSingle);
				if (singleRead >= 0) {
						    totalSingle += singleRead;
				    } else {
				    	return;
				    }
				
				}
		
			// The length passed covers the header too, and the same array is refilled by the next
			// packet.
			DoTcpData.sent(buffer,allnumb+recvnumb);
		}
	
    } catch (Exception e) {
	e.printStackTrace();
	} finally {
	// Runs on every way out of the loop, including the returns at end of stream and after an
	// exception.
	try {
	    if (inputStream != null) {
		inputStream.close();
	    }
	    if (os != null) {
		os.close();
	    }
	    if (acceptSocket != null) {
		acceptSocket.close();
	    }
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    }    

 }
