package com.valvalio.zt4android.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串 小工具类
 */
public class StringB {
	
	public static final String BLANK = " ";
	public static final String BRACKET_LEFT = "(";
	public static final String BRACKET_RIGHT = ")";
	
	/**
	 * Only null and the zero-length string count as blank; a string of spaces is not blank here.
	 */
	public static boolean isBlank(String str) {
		return (str == null || "".equals(str));
	}
	
	/** 
     * 字符串过滤处理 
     *  
     * @param exp 
     * @param str 
     * @return String 
     */  
    public static String stringFilter(String exp, String str) {  
        // The pattern is compiled on every call; an invalid exp throws PatternSyntaxException and
        // a null str throws NullPointerException.
        Pattern p = Pattern.compile(exp);  
        Matcher m = p.matcher(str);  
        return m.replaceAll("");
    }
    
    /**
     * 取字符串的字节长度(平台默认编码)
     * @param strExp
     * @return
     */
    public static int length (String strExp) {
    	// The count depends on the platform default charset, so the same text can give different
    	// lengths on different devices.
    	return strExp.getBytes().length;
    }
    
    /**
     * 将字符串 中的 null 返回 空字符串 ; 其它  trim() 后 返回
     * @param sourceStr
     * @return
     */
    public static String NulltoBlank(String sourceStr) {
    	return sourceStr == null ? "" : sourceStr.trim();
    }
    
    /**
     * 将字符串 中的 null 或 空字符串 返回 默认值; 有值 trim() 后 返回
     * @param sourceStr
     * @param defValue 默认返回值
     * @return
     */
    public static String NulltoDef(String sourceStr, String defValue) {
    	// The default is returned both for null and for input that trims to empty, e.g. "  " gives
    	// defValue.
    	String s = defValue;
    	if(sourceStr != null) {
    		s = sourceStr.trim();
    		if("".equals(s)) s = defValue;
    	}
    	return s;
    }
    
    /**
     * 将字符串 转换 为 url 参数
     * @param data
     * @return
     */
    public static String encodeParam(String data) {
    	try {
    		// If encoding fails, the exception is only printed and the unencoded input is
    		// returned.
    		data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return data;
    }
    
    /**
     * 字符数组转为 字符串
     * @param strChar
     * @return
     */
    public static String getStr(char[] strChar) {
		return new String(strChar);
	}
    
    /**
     * 生成 N 个相同字符的字符串
     * @param strChar : char 字符
     * @param len : N 返回的 字符串的长度 == 这个字符个数
     * @return
     */
    public static String getStr(char strChar, int len) {
    	// A negative len throws NegativeArraySizeException; zero gives the empty string.
    	char[] temp = new char[len];
    	for(int i = 0; i < temp.length; i++) {
    		temp[i] = strChar;
    	}
		return new String(temp);
	}
    
    /**
     * 获取字符串类型的数字被格式化后到长度
     * @param str
     * @param format
     * @return
     */
    public static int getStrLen(String str, String format) {
    	// A blank str gives 0 before format is looked at; a blank format measures the raw bytes of
    	// str.
    	return isBlank(str) ? 0 : isBlank(format) ? str.getBytes().length : String.format(format, str).getBytes().length;
    }
    
    /**
     * 字符串科学计数转化为普通数字
     * 
     * @param numString
     * @return
     */
    public static String toNormalNum(String numString) {
    	// For example "1.5E3" becomes "1500"; a non-numeric string throws NumberFormatException.
    	BigDecimal decimal = new BigDecimal(numString);
    	return decimal.toPlainString();
    }
    
    public static String subNum2Dot(String s) {
		String str = "";
		BigDecimal bd=new BigDecimal(s);
		float f = bd.floatValue();
		long l = bd.longValue();
		
		// The value is treated as whole when its float and long forms compare equal, e.g. "12.0"
		// is returned unchanged while "12.345" becomes "12.35".
		if (l == f) {
			str = s;
		} else {
			str = String.format("%1$.2f", Float.parseFloat(s));
		}
		return str;
	}
    
    public static String subNumNoDot(String s) {
		// Rounds to no decimals through float, so large values lose precision.
		return String.format("%1$.0f", Float.parseFloat(s));
	}
    
    /**
     * 验证输入证件号码是否合法
     * @param idNum
     * @return
     */
    public static boolean checkIDnum(String idNum, String regEx){
    	Pattern pat = Pattern.compile(regEx);
    	Matcher mat = pat.matcher(idNum);
    	// find() accepts a match anywhere in idNum, so a full-string check needs anchors in regEx.
    	return mat.find();
    }

	public static void main(String[] args) {

	}
}
