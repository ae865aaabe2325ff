package com.xiaomi.market.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

/**
 * Request parameters, sorted by key.
 */
public class RequestParams 
{
	final UpdateContext context;

	/**
	 * Http parameters
	 */	
	private TreeMap params;
	
	/**
	 * Constructor
	 */
	public RequestParams(UpdateContext context)
	{
		// This constructor always registers the new instance on the context.
		this(context, true);
	}
	
	/**
	 * Constructor; registers itself on the context when override is true.
	 */
	public RequestParams(UpdateContext context, boolean override)
	{
		this.context = context;
		
		// A TreeMap keeps keys sorted, so toString output has a stable order.
		params = new TreeMap();
		
		if(override)
		{
			context.requestParams = this;
		}		
	}
	
	/**
	 * Put a string type value.
	 */
	public RequestParams putString(final String key, final String value)
	{
		// Null is stored as an empty string, so get returns "" rather than null for such keys.
		params.put(key, value == null ? "" : value);
		return this;
	}

	/**
	 * Put a boolean type value.
	 */
	public RequestParams putBoolean(String key, boolean b)
	{
		if(b == true)
		{
			params.put(key, "true");
		}
		else
		{
			params.put(key, "false");
		}
		return this;
	}
	
	/**
	 * Get parameter by its key
	 */
	public String get(final String key)
	{
		return (String)params.get(key);
	}
	
	public boolean isEmpty()
	{
		return params.isEmpty();
	}
	
	/**
	 * Concat all parameters as key=value pairs with URL-encoded values.
	 */
	@Override
	public String toString() 
	{
		String result = "";
		
		if(!params.isEmpty())
		{
			final StringBuilder builder = new StringBuilder();
		    for(final String key : (Set<String>) params.keySet()) 
		    {
		    	builder.append(key).append("=");
		    	try
		    	{
		    		// Only values are URL-encoded; keys are appended as they are.
		    		builder.append(URLEncoder.encode((String)params.get(key), "UTF-8"));
		    	}
		    	catch(UnsupportedEncodingException e)
		    	{
		    		
		    	}		    	
		        builder.append("&");
		    }
		    
		    // Drops the trailing "&"; e.g. {a=1, b="x y"} gives "a=1&b=x+y".
		    result = builder.deleteCharAt(builder.length() - 1).toString();			
		}
		
        return result;
	}

	public TreeMap getParams() {
		return params;
	}
}
