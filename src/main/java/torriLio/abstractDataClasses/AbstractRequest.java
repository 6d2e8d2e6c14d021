/*
 * Base for requests to a data source. The constructor stores the request type and looks up its
 * host and path in the SourceSettings maps. params and url start unset.
 */
package torriLio.abstractDataClasses;

import java.net.URL;
import java.util.Map;

import torriLio.dataSources.SourceSettings;

public abstract class AbstractRequest {
	protected String requestType;
	protected String host;
	protected String path;
	
	protected Map<String, String> params;

	protected URL url;
	
	public AbstractRequest(String requestType){
		this.requestType = requestType;
		init();
	}
	
	private void init(){
		host = SourceSettings.hosts.get(requestType);
		path = SourceSettings.paths.get(requestType);
		url = null;
	}
	
	public String getRequestType() {
		return requestType;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public URL getURL(){
		return url;
	}
	
}
