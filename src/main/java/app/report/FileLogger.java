/*
 * Appends text lines to one file, flushing after each write and printing write or close errors to
 * standard output.
 */
package app.report;

import java.io.FileWriter;

public class FileLogger {
	/**
	 * Static, so every instance writes through the file most recently opened by any instance.
	 */
	private static FileWriter writer ;
	public FileLogger(String filePath) {
        try {
            writer = new FileWriter(filePath);
		}catch(Exception ce) {
		 
		}
	}
	public void close() {
		try {
			writer.close();
		}catch(Exception ce) {
			System.out.println(ce.getMessage());
		}
	}
	public void  writeLine(String text) {
		
		try {
		 
			   writer.append(text);
			   writer.append('\n');
				writer.flush(); 
		}catch(Exception ce) {
			System.out.println(ce.getMessage());
		}
	}
	public  void  writeEntry(String text) {
		try {
			 
			writer.append(text);
			writer.append('\n');
			   writer.flush();
			 
		}catch(Exception ce) {
			System.out.println(ce.getMessage());
		}
		
	}
}
