package com.quasavia.nm.zip;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	/**
	 * unzips file
	 * @param zipfile full path/file of file to unzip
	 * @param location path to extract file to
	 */
	public void unzip(String zipfile, String location) {
		InputStream is;
		ZipInputStream zis;
		try {
			String filename;
			is = new FileInputStream(zipfile);
			File f = new File(zipfile);
			// The BufferedInputStream reduces the number of requests made to the underlying stream by reading and writing data in larger chunks.
			zis = new ZipInputStream(new BufferedInputStream(is));
			
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				filename = ze.getName();
				// Skip entries that would escape the destination directory
				if (("/" + filename.replace('\\', '/') + "/").contains("/../")) {
					continue;
				}
				// Create a file at the destination with the entry's name
				File unzippedFile = new File(location+filename);
				// If the file exists, remove it
				if(unzippedFile.exists()){
					unzippedFile.delete();
				}
				// Folder detected so create a new folder
				if (ze.isDirectory()) {
					// Creates the folder including any missing parent folders
					unzippedFile.mkdirs();
				} else {
					byte[] buffer = new byte[8128];
					unzippedFile.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(unzippedFile);
					BufferedOutputStream outBuff = new BufferedOutputStream(out, buffer.length);
					int count;
					try {
						while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
							outBuff.write(buffer, 0, count);
						}
					} finally {
						outBuff.flush();
						outBuff.close();
					}
				}
			}
			is.close();
			zis.close();
			
			// Remove the zip file
			f.delete();
		} catch (FileNotFoundException e) {
			Log.d("Decompress::unzip(): ", "FileNotFoundException Error: ", e);
		} catch (IOException e) {
			Log.d("Decompress::unzip(): ", "IOException Error: ", e);
		}
	}
}
