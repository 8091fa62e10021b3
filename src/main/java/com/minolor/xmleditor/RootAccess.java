package com.minolor.xmleditor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RootAccess {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "Root Access Utils";
	private static final String ROOT = "root";
	
	// wraps a value in single quotes so the shell takes it literally
	private static String shellQuote(String value) {
		// Closes the quote, adds an escaped quote and reopens it. For example, it's becomes
		// 'it'\''s'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	
	public static boolean saveStringToFileRoot(String data, String filePath, String encoding) {
		String result = "not root";
		try {
			//su to get root privileges
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			//Overwrite file with string data
			os.write(("echo " + shellQuote(data) + " > " + shellQuote(filePath) + "\n").getBytes(encoding));
			//Exit the terminal
			os.writeBytes("exit\n");
			os.flush();
			try {
				p.waitFor();
				// check exit value (error number)
				try {
					// Only exit code 255 counts as failure; any other exit code is treated as
					// success.
					if (p.exitValue() != 255)
						result = ROOT;
				} catch (IllegalThreadStateException e) {
					result += ", Illegal Thread State Exception";
				}
			} catch (InterruptedException e) {
				result += ", Interrupted Exception";
			}
		} catch (IOException e) {
			result += ", IO Exception";
		}
		return result.equals(ROOT);
	}
	
	
	public static String getFile(String filePath) {
		String string = "";
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataInputStream inputStream = new DataInputStream(p.getInputStream());
			DataOutputStream outputStream = new DataOutputStream(p.getOutputStream());
			outputStream.write(("cat " + shellQuote(filePath)).getBytes());
			outputStream.flush();
			outputStream.close();
			byte buf[] = new byte[12 * 1024];
			// Returns at most the first read, up to 12 KiB. Any failure, or no output, yields an
			// empty string.
			int n = inputStream.read(buf);
			if (n > 0)
				string = new String(buf, 0, n);
			p.waitFor();
		} catch (IOException | InterruptedException e) {
		}
		return string;
	}
}
