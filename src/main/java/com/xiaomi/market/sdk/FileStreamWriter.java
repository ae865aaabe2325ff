/*
 * Writes update data to a file through the stream wrapper, and reset throws away what was written
 * by closing the stream, deleting the file and opening a new output stream on the same path.
 */
package com.xiaomi.market.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStreamWriter extends StreamWrapper 
{
	final UpdateContext context;
	
	private File file;
	
	public FileStreamWriter(UpdateContext context, File file) 
	throws FileNotFoundException 
	{
		super(context, new FileOutputStream(file));
		
		this.context = context;
		
		this.file = file;
	}

	@Override
	public void reset() 
	{
		try 
		{
			// Close errors are ignored so that reset still deletes and reopens the file.
			stream.close();
		} 
		catch (IOException e) 
		{
			
		}
		
		file.delete();
		
		try 
		{
			stream = new FileOutputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
			
		}
	}
}
