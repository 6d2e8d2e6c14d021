/*
 * Stand-in for the Amazon Product Advertising API (ItemSearch), which cannot be had here:
 * a small HTTP service written from torriLio's callers (AmazonRequest, AmazonQueryResult).
 * It answers as an HTTP proxy would be asked (torriLio's own -p localhost:PORT option):
 * signed ItemSearch requests from an invented catalogue, and placeholder cover images.
 */
package amazonStandIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ItemSearchService {

	private static final Namespace NS = Namespace.getNamespace("http://webservices.amazon.com/AWSECommerceService/2011-08-01");
	private static final int PER_PAGE = 10;

	private final String publicKey;
	private final String secretKey;
	private final Element catalogue;
	private HttpServer server;

	/**
	 * usage: ItemSearchService PORT [keys.txt] [catalogue.xml]
	 */
	public static void main(String[] args) throws Exception {
		ItemSearchService service = new ItemSearchService(new File(args.length > 1 ? args[1] : "keys.txt"),
				new File(args.length > 2 ? args[2] : "stubs/amazon/catalogue.xml"));
		service.start(Integer.parseInt(args[0]));
		System.out.println("ItemSearch stand-in listening on localhost:" + service.getPort());
	}

	public ItemSearchService(File keys, File catalogueFile) throws Exception {
		String pub = "", sec = "";
		BufferedReader in = new BufferedReader(new FileReader(keys));
		for (String line; (line = in.readLine()) != null;) {
			String[] s = line.trim().split("=");
			if (line.trim().startsWith("#") || s.length <= 1) continue;
			if (s[0].trim().equalsIgnoreCase("PUBLIC_KEY")) pub = s[1].trim();
			else if (s[0].trim().equalsIgnoreCase("SECRET_KEY")) sec = s[1].trim();
		}
		in.close();
		publicKey = pub;
		secretKey = sec;
		catalogue = new SAXBuilder().build(catalogueFile).getRootElement();
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			if (uri.getPath().startsWith("/images/"))
				send(ex, 200, "image/png", image(uri.getPath()));
			else if (uri.getPath().equals("/onca/xml"))
				itemSearch(ex, host.toLowerCase(), uri.getPath(), uri.getRawQuery());
			else
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void itemSearch(HttpExchange ex, String host, String path, String rawQuery) throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String signature = params.remove("Signature");
		// Only the access key and the HMAC-SHA256 signature are checked; a Timestamp parameter is
		// signed like any other, but its presence and age are never checked here, whereas the
		// Product Advertising API refuses signed requests whose Timestamp is missing or too old.
		if (!publicKey.equals(params.get("AWSAccessKeyId")) || signature == null
				|| !signature.equals(sign("GET\n" + host + "\n" + path + "\n" + canonical(params)))) {
			Element error = errorResponse("SignatureDoesNotMatch",
					"The request signature we calculated does not match the signature you provided.");
			send(ex, 403, "text/xml", xml(error));
			return;
		}
		send(ex, 200, "text/xml", xml(search(params)));
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String canonical(Map<String, String> sorted) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			b.append(b.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		return b.toString();
	}

	private String sign(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
	}

	private static Element child(Element parent, String name, String text) {
		Element e = new Element(name, NS).setText(text);
		parent.addContent(e);
		return e;
	}

	private static Element errorResponse(String code, String message) {
		Element root = new Element("ItemSearchResponse", NS);
		Element error = new Element("Error", NS);
		child(error, "Code", code);
		child(error, "Message", message);
		Element request = child(child(root, "Items", null), "Request", null);
		child(request, "IsValid", "False");
		request.addContent(new Element("Errors", NS).addContent(error));
		return root;
	}

	// the catalogue's items of the search index that hold every keyword
	private List<Element> matches(String index, String keywords) {
		List<Element> found = new ArrayList<Element>();
		for (Object o : catalogue.getChildren("SearchIndex")) {
			Element si = (Element) o;
			if (!si.getAttributeValue("Name").equals(index)) continue;
			for (Object i : si.getChildren("Item")) {
				Element item = (Element) i;
				String text = "";
				for (Object a : item.getChild("ItemAttributes").getChildren())
					text += " " + ((Element) a).getTextNormalize().toLowerCase();
				boolean all = true;
				for (String k : keywords.toLowerCase().split("\\s+"))
					all &= text.contains(k);
				if (all) found.add(item);
			}
		}
		return found;
	}

	private Element search(Map<String, String> params) {
		if (!"ItemSearch".equals(params.get("Operation")))
			return errorResponse("AWS.InvalidOperationParameter", "The Operation parameter is invalid.");
		String index = params.get("SearchIndex"), keywords = params.get("Keywords");
		if (index == null || keywords == null || keywords.trim().equals(""))
			return errorResponse("AWS.MinimumParameterRequirement", "Your request should have at least 1 of the following parameters: Keywords.");
		List<Element> found = matches(index, keywords.trim());
		// Any page from 1 up to the last one is served here, while the Product Advertising API
		// accepts ItemPage only up to 10 for most search indexes.
		int page = params.containsKey("ItemPage") ? Integer.parseInt(params.get("ItemPage")) : 1;
		int pages = (found.size() + PER_PAGE - 1) / PER_PAGE;
		if (found.isEmpty())
			return errorResponse("AWS.ECommerceService.NoExactMatches", "We did not find any matches for your request.");
		if (page < 1 || page > pages)
			return errorResponse("AWS.ParameterOutOfRange", "The value you specified for ItemPage is invalid.");
		Element root = new Element("ItemSearchResponse", NS);
		Element items = child(root, "Items", null);
		Element request = child(items, "Request", null);
		child(request, "IsValid", "True");
		Element isr = child(request, "ItemSearchRequest", null);
		child(isr, "ItemPage", "" + page);
		child(isr, "Keywords", keywords);
		child(isr, "SearchIndex", index);
		child(items, "TotalResults", "" + found.size());
		child(items, "TotalPages", "" + pages);
		// Each matching item is copied whole, whatever ResponseGroup the request names, while the
		// Product Advertising API returns only the elements of the requested response groups.
		for (Element item : found.subList((page - 1) * PER_PAGE, Math.min(page * PER_PAGE, found.size())))
			items.addContent(withNamespace((Element) item.clone()));
		return root;
	}

	private static Element withNamespace(Element e) {
		e.setNamespace(NS);
		for (Object c : e.getChildren())
			withNamespace((Element) c);
		return e;
	}

	private static byte[] xml(Element root) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter().output(new Document(root), out);
		return out.toByteArray();
	}

	// a plain placeholder cover of the item's proportions: /images/ASIN/small|medium|large.png
	private byte[] image(String path) throws IOException {
		String[] parts = path.split("/");
		Element dims = null;
		for (Object o : catalogue.getChildren("SearchIndex"))
			for (Object i : ((Element) o).getChildren("Item"))
				if (((Element) i).getChildText("ASIN").equals(parts[2]))
					dims = ((Element) i).getChild("ItemAttributes").getChild("PackageDimensions");
		int height = parts[3].startsWith("small") ? 75 : parts[3].startsWith("medium") ? 160 : 500;
		int width = dims == null ? height * 2 / 3
				: Math.max(1, height * Integer.parseInt(dims.getChildText("Width")) / Integer.parseInt(dims.getChildText("Height")));
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((parts[2].hashCode() * 37 & 0xFF) / 255f, 0.5f, 0.95f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, width - 1, height - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
