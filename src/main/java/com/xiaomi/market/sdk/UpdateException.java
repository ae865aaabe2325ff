/*
 * Checked exception that hands an update result and its context to the code that catches it, with
 * no message or cause set.
 */
package com.xiaomi.market.sdk;

public class UpdateException extends Exception
{
	private static final long serialVersionUID = 0x00000001;
	
	final UpdateContext context;
	
	/**
	 * Update result
	 */
	protected UpdateResult result;

	/**
	 * Constructor
	 */
	public UpdateException(UpdateContext context, UpdateResult result)
	{
		super();

		this.context = context;
		this.result = result;
	}
}
