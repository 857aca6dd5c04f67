/*
 * Manages the local copy of a SQLite database: it checks whether the file is present, decides from
 * a timestamp file whether the copy is over twelve hours old, and downloads a zip, checks its byte
 * length, then unzips it into the app's databases folder. All members are static and share the
 * size field, which downloadDatabase sets and checkDatabaseCorrupt reads, so the check means
 * something only after a download. setDate stamps date.txt after each download, and isDatabaseLast
 * and getDate read that file's modification time rather than its text.
 */
package com.quasavia.nm.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quasavia.nm.zip.Decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

public class Database {

	/**
	 * Content length reported for the last download, or -1 when the server gives none; read by
	 * checkDatabaseCorrupt.
	 */
	private static int size;
	
	private static File file = null;
	public static File sdCard = Environment.getExternalStorageDirectory();
	public static File internalStorage = Environment.getDataDirectory();
	public static final String DB_FULL = internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/databases/" + "yougrdb2.sqlite3";
	
	
	public Database(){
			}
	
	public static boolean isDatabaseExists(Context context){
		
		// The path is the same one DB_FULL holds; the File is kept in the static file field.
		file = new File(internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/databases/" + "yougrdb2.sqlite3");
		boolean dbExists = true;
		
		if(file.exists()){
			Log.d("Database::checkDatabase(): ","Database exists");
			
		} else {
			
			dbExists = false;
			Log.d("Database::checkDatabase(): ","Database doesn't exists");

		}

		return dbExists;
		
	}
	
	public static boolean isDatabaseLast(){
        
		boolean isLast = true;

        // This is the date.txt that setDate writes through openFileOutput.
        File file = new File(internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/files" + "/date.txt");
        
		// lastModified gives 0 for a missing file, so the date becomes the epoch and the age check
		// below asks for a download.
		Date lastModDate = new Date(file.lastModified());

		Date currentDate = new Date();
		// 12 h is 43,200,000 ms, well within int range. Example: a stamp 13 h old gives 46,800,000
		// > 43,200,000, so isLast becomes false.
		long halfDay = 1000 * 60 * 60 * 12;
		if(currentDate.getTime() - lastModDate.getTime() > halfDay){
			isLast = false;
		}
		
		Log.d("Database::checkDatabaseDate(): ", "Have to download database: " + !isLast);
		
		return isLast;
	}
	
	public static boolean downloadDatabase(Context context){
		try {

			Log.d("Database::downloadDatabase(): ", "downloading database...");
			long startTime = System.currentTimeMillis();

			URL url = new URL("https://support.shop.example/iapp/yougrdb4.zip");
			// This first connection is used only to read the content length; the bytes come from a
			// second stream opened by openStream.
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();
			size = urlConnection.getContentLength();

			//download the file
			InputStream input = new BufferedInputStream(url.openStream());
			
			Log.d("Database::downloadDatabase(): ", "database size: " + size);
			
		    File directory = new File(internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/databases/");

			String zipFile = Environment.getDataDirectory() + "/data/com.quasavia.nm/databases/yougrdb4.zip";

			String unzipLocation = Environment.getDataDirectory() + "/data/com.quasavia.nm/databases/";

			Log.d("Database::downloadDatabase(): ", "database folder: " + unzipLocation);
			

			directory.mkdirs();
			
			File outputFile = new File(directory, "yougrdb4.zip");
			

			// read buffer; the content length may be unknown
			byte data[] = new byte[size > 0 ? size : 8192];

			int count;

			FileOutputStream output = new FileOutputStream(outputFile);

			try {
				while ((count = input.read(data)) != -1) { //-1 means finished
				  output.write(data, 0, count);
				}
			} finally {
				//close streams
				output.flush();
				output.close();
				input.close();
			}
			
			// The stamp is written before the size check, so a download rejected below still
			// resets the twelve-hour timer.
			setDate(context);
			
			// With an unknown length (-1) the check is skipped. Example: size 5,000,000 and a
			// saved file of 4,999,000 bytes counts as corrupt, so false is returned and nothing is
			// unzipped.
			if (size >= 0 && checkDatabaseCorrupt()) {
				return false;
			}
			
            
			Log.d("Database::downloadDatabase: ", "downloaded in: " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
			startTime = System.currentTimeMillis();


			Decompress d = new Decompress();

			// zipFile and unzipLocation name the same file and folder as outputFile and directory
			// above.
			d.unzip(zipFile, unzipLocation);
			
			Log.d("Database::downloadDatabase: ", "decompress in: " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");


			
	}
	catch(java.lang.OutOfMemoryError e) {
		// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; every failure
		// path logs and returns false.
		Log.d("Database::downloadDatabase(): ", "OutOfMemoryError Error: "  , e);
		return false;
	}		
	catch(final IOException e) {
		Log.d("Database::downloadDatabase(): ", "IOException Error: ", e);
		return false;
	}
    catch(final NullPointerException e) {
        	Log.d("Database::downloadDatabase(): ", "NullPointerException Error: ", e);
        	return false;
    }	
    catch (Exception e) {
        	Log.d("Database::downloadDatabase(): ", "Exception Error: ", e);
        	return false;
        }
			
	return true;
	}
	
	private static void setDate(Context context){
			
			try{
				
				// MODE_PRIVATE replaces any earlier stamp; the text is only logged, since readers
				// use the file's modification time.
				OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("date.txt", Context.MODE_PRIVATE));
				DateFormat df = DateFormat.getDateTimeInstance();
                String date =  df.format(new Date());
                
                writer.write(date);
                Log.d("setDate(): ", "DB downloaded " + date);
                writer.close();
                
                
		    }
		    catch(IOException e) {
	        	Log.d("Database::setDate(): ", "Exception Error: ", e);
	        }
	}
	
	public static String getDate(Context context){
		
		File file = new File(internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/files" + "/date.txt");
		// A missing file yields the epoch, which Date.toString then formats.
		Date lastModDate = new Date(file.lastModified());
		return lastModDate.toString();
	}
	
	private static boolean checkDatabaseCorrupt(){
		
		boolean isCorrupt = true;
		File f = new File(internalStorage.getAbsolutePath() + "/data/com.quasavia.nm/databases/yougrdb4.zip"); 

		// Compares the saved zip's byte count with the reported content length; any difference,
		// shorter or longer, counts as corrupt.
		if (f.length() == size)
		{
			isCorrupt = false;
			Log.d("Database::checkDatabaseCorrupt(): ", "Database is corrupt: " + isCorrupt);
		}
		else
		{
			isCorrupt = true;
			Log.d("Database::checkDatabaseCorrupt(): ", "Database is corrupt: " + isCorrupt);
		}
		
		return isCorrupt;
	}

}
