package com.xiaomi.market.sdk;

import java.io.ByteArrayOutputStream;

/**
 * Write to byte array.
 */
public class ByteArrayWriter extends StreamWrapper 
{
	final UpdateContext context;
	
	/**
	 * Constructor
	 * 
	 * @param out ByteArrayOutputStream
	 */
	public ByteArrayWriter(UpdateContext context, ByteArrayOutputStream out)
	{
		// The cast in reset() relies on this stream being a ByteArrayOutputStream.
		super(context, out);
		
		this.context = context;
	}
	
	/**
	 * Reset the output stream
	 */
	@Override
	public void reset() 
	{
		((ByteArrayOutputStream)stream).reset();
	}
}
