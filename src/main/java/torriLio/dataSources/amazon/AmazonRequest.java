/*
 * Builds signed search URLs and opens the response as a character stream. The constructor loads
 * the parameter map for the request type and the key pair from SourceSettings, then creates a
 * SignedRequestsHelper for the inherited host and path. sendItemSearch writes Keywords and
 * ItemPage into that shared map, signs it and opens the URL with the configured charset, returning
 * null when the URL is malformed or opening fails.
 */
package torriLio.dataSources.amazon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import torriLio.abstractDataClasses.AbstractRequest;
import torriLio.dataSources.SourceSettings;

public class AmazonRequest extends AbstractRequest
{
	private String             publicAccessKey;
	private String             secretAccessKey;
	private SignedRequestsHelper helper;
	
	public AmazonRequest(String requestType)
	{
		super(requestType);
		init();
	}
	
	private void init()
	{
		params = SourceSettings.getAmazonParams(requestType);
		publicAccessKey = SourceSettings.PUBLIC_KEY;
		secretAccessKey = SourceSettings.SECRET_KEY;
		try
		{
			// If getInstance throws, the exception is printed and helper stays null.
			helper = SignedRequestsHelper.getInstance(host, path, 
				publicAccessKey, secretAccessKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public BufferedReader sendItemSearch(String searchString, int itemPage)
	{
		BufferedReader result = null;
		
		//set Keywords for Search
		params.put("Keywords", searchString);
		//set Page of results
		params.put("ItemPage", String.valueOf(itemPage));
		// The params map persists across calls, so each call overwrites the previous search's
		// Keywords and ItemPage before signing.
		try
		{
			url = new URL(helper.sign(params));
		} catch (MalformedURLException e) {
			System.out.println("Malformed URL: " + url.toString());
			System.out.println (e);
			return result;
		}

		System.out.println(url.toString() + "\n");
		try
		{
			//get website as BufferedReader ( Character / Octet Reader )
			//and cause it to be read on the local system
			result = new BufferedReader(new InputStreamReader(url.openStream(),
				SourceSettings.AMAZON_CHARSET));
		} catch (IOException e) {
			System.out.println(e);
			System.out.println("Maybe your request signature does not match. Check your AWS Access Keys!" );
		}
		return result;
	}
}
