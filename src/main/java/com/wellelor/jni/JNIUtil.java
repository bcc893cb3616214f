/*
 * Gives static access to functions of the native jniapi library, which loads when the class is
 * first used. updateData passes both strings as char arrays with their lengths and a fixed type of
 * 0, and it throws on a null argument.
 */
package com.wellelor.jni;

public class JNIUtil {
	static 
	{ 
		System.loadLibrary("jniapi"); 
	} 
	
	
	private static native int getTTSType(int type);
	
	public static int convertTtsType(int type) {
		return getTTSType(type);
	}
	
	private static native int updatedata(int type, char[] sdata, int ds, char[] ddata,int dd);  
	public static int updateData(String managerId, String data) {
		char[] managerIdChars = managerId.toCharArray();
		int managerIdLength = managerIdChars.length;
		
		char[] dataChars = data.toCharArray();
		int dataLength = dataChars.length;
		return updatedata(0, managerIdChars, managerIdLength, dataChars, dataLength);
	}
	
	private static native String debugstr();
	
	public static String getDebugString() {
		return debugstr();
	}
	
	
	public static int type = 0;
}
