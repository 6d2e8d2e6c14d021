/*
 * Builds signed request URLs for the Amazon Product Advertising API using Signature Version 2.
 * getInstance fixes the endpoint, the path, the access key and an HMAC-SHA256 Mac keyed with the
 * secret key. sign adds the access key and a GMT timestamp to the caller's parameter map, then
 * sorts and percent-encodes the parameters into a canonical query. It signs the method, host, path
 * and query, and appends the Signature. The instance shares one Mac across all calls.
 */
package torriLio.dataSources.amazon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the Amazon Product Advertising API (Signature Version 2)
 */
public class SignedRequestsHelper {
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

	private String endpoint;
	private String requestUri;
	private String awsAccessKeyId;
	/**
	 * Keyed once in getInstance; doFinal returns the digest and resets the Mac, so each later call
	 * starts fresh with the same key.
	 */
	private Mac mac;

	private SignedRequestsHelper() {}

	/**
	 * Returns a helper for requests to http://endpoint/requestUri signed with the given keys
	 */
	public static SignedRequestsHelper getInstance(String endpoint, String requestUri,
			String awsAccessKeyId, String awsSecretKey) throws Exception {
		SignedRequestsHelper instance = new SignedRequestsHelper();
		// Lower-cased once so that the string that is signed and the URL that is returned carry
		// the same host text.
		instance.endpoint = endpoint.toLowerCase();
		instance.requestUri = requestUri;
		instance.awsAccessKeyId = awsAccessKeyId;
		instance.mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
		// The secret key's UTF-8 bytes become the HMAC key; an unknown algorithm, charset or key
		// makes getInstance throw.
		instance.mac.init(new SecretKeySpec(awsSecretKey.getBytes(UTF8_CHARSET), HMAC_SHA256_ALGORITHM));
		return instance;
	}

	/**
	 * Adds AWSAccessKeyId and Timestamp to the parameters and returns the signed request URL
	 */
	public String sign(Map<String, String> params) {
		// This writes into the caller's map, so signing the same map again overwrites both entries
		// and gets a fresh timestamp.
		params.put("AWSAccessKeyId", awsAccessKeyId);
		params.put("Timestamp", timestamp());
		// The TreeMap copy orders the parameter names by String order, which for ASCII names is
		// the byte order the canonical query needs.
		String query = canonicalize(new TreeMap<String, String>(params));
		String toSign = "GET\n" + endpoint + "\n" + requestUri + "\n" + query;
		// Base64 output can hold +, / and =, so the signature is percent-encoded like the other
		// values; it comes after the signed query and is not part of it.
		return "http://" + endpoint + requestUri + "?" + query + "&Signature=" + percentEncodeRfc3986(hmac(toSign));
	}

	private String hmac(String stringToSign) {
		try {
			return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(UTF8_CHARSET)));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(UTF8_CHARSET + " is unsupported!", e);
		}
	}

	private String timestamp() {
		SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dfm.format(new Date());
	}

	// the parameters in byte order of their names, names and values encoded
	private String canonicalize(SortedMap<String, String> sortedParamMap) {
		StringBuilder buffer = new StringBuilder();
		for (Map.Entry<String, String> e : sortedParamMap.entrySet()) {
			// The & goes only between pairs; an empty map would give an empty query.
			if (buffer.length() > 0) buffer.append("&");
			buffer.append(percentEncodeRfc3986(e.getKey())).append("=").append(percentEncodeRfc3986(e.getValue()));
		}
		return buffer.toString();
	}

	private String percentEncodeRfc3986(String s) {
		try {
			// URLEncoder does form encoding, so the replaces convert it to RFC 3986: "a b*~"
			// becomes "a+b*%7E" and then "a%20b%2A~". A literal + is already %2B, so the first
			// replace only touches spaces.
			return URLEncoder.encode(s, UTF8_CHARSET).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
