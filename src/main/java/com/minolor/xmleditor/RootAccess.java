package com.minolor.xmleditor;

import java.io.ByteArrayOutputStream;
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
		Process p = null;
		try {
			//su to get root privileges
			p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			//Overwrite file with string data; printf '%s' writes it as it is, with no escapes,
			//options or added newline
			os.write(("printf '%s' " + shellQuote(data) + " > " + shellQuote(filePath) + "\n").getBytes(encoding));
			//Exit the terminal
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			try {
				p.waitFor();
				// check exit value (error number)
				try {
					// exit passes on the status of the write, so only exit code 0 counts as
					// success.
					if (p.exitValue() == 0)
						result = ROOT;
				} catch (IllegalThreadStateException e) {
					result += ", Illegal Thread State Exception";
				}
			} catch (InterruptedException e) {
				result += ", Interrupted Exception";
			}
		} catch (IOException e) {
			result += ", IO Exception";
		} finally {
			if (p != null) p.destroy();
		}
		return result.equals(ROOT);
	}
	
	
	public static String getFile(String filePath) {
		String string = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("su");
			DataInputStream inputStream = new DataInputStream(p.getInputStream());
			DataOutputStream outputStream = new DataOutputStream(p.getOutputStream());
			outputStream.write(("cat " + shellQuote(filePath)).getBytes());
			outputStream.flush();
			outputStream.close();
			byte buf[] = new byte[12 * 1024];
			// Reads to the end, so the whole file arrives and cat never blocks on a full pipe.
			// A denied su or a failed read yields null rather than an empty file.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int n;
			while ((n = inputStream.read(buf)) != -1)
				output.write(buf, 0, n);
			inputStream.close();
			if (p.waitFor() == 0)
				string = output.toString();
		} catch (IOException | InterruptedException e) {
		} finally {
			if (p != null) p.destroy();
		}
		return string;
	}
}
