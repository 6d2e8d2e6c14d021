/*
 * Fetches paged search results as XML, turns each item into a table row and feeds the rows to a
 * visualization, with the work done on background threads. showResult requests page 1 through
 * AmazonRequest and reads TotalPages and TotalResults from it. It then fetches further pages up to
 * a cap, and readItems parses each page into the shared row map and inserts it. refreshOutput
 * walks the children of the XMLTree document's root in the same way. In both, one worker thread at
 * a time adds a page's rows to outputGraphics, progress updates go through invokeLater, and a
 * final thread finishes the graphics and calls refreshTree.
 */
package torriLio.dataSources.amazon;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import torriLio.Settings;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractRequest;
import torriLio.abstractDataClasses.AbstractVisualization;
import torriLio.dataSources.SourceSettings;
import torriLio.dataSources.xml.XMLTree;

import org.jdom.Element;
import org.jdom.Namespace;

public class AmazonQueryResult extends AbstractQueryResult
{
	public AmazonQueryResult(String type, AbstractVisualization output, ActionListener main)
	{
		super(type, output, main);
	}
	
	/**
	 * Creates the request once for resultType and caches it in the inherited request field, so
	 * every page reuses the same request object.
	 */
	protected AbstractRequest getRequest()
	{
		if (request == null)
			request = new AmazonRequest(resultType);
		return request;
	}
	
	protected void initAttributes()
	{
		super.initAttributes();
		// Adds one attribute per configured type name on top of the base attributes; put replaces
		// any base attribute that has the same name.
		Iterator<Map.Entry<String, Settings.typeCategory>> i = SourceSettings.getTypes(resultType).entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry<String, Settings.typeCategory> entry = i.next();
			attributes.put(entry.getKey(), AbstractAttribute.getNewAttribute(entry.getValue(), entry.getKey()));
		}
	}
	
	/**
	 * Converts hundredths of an inch to millimetres and truncates toward zero, e.g. 250 gives 25.4
	 * * 250 / 100 = 63.5, which becomes 63.
	 */
	private Integer hInch2mm(Integer hInch)
	{
		return (int)(25.4 * hInch / 100.0);
	}
	
	private String hInch2mm(String hInch)
	{
		Integer i;
		// Returns null when toInteger yields null, so the row gets a null value instead of a
		// number.
		if ((i = toInteger(hInch)) == null)
			return null;
		return hInch2mm(i).toString();
	}
	
	/**
	 * Converts hundredths of a pound to grams, since 4.5359237 is 453.59237 / 100; for example 150
	 * gives 680.388, which becomes 680.
	 */
	private Integer hPounds2g(int hPounds)
	{
		return (int)(4.5359237 * hPounds);
	}
	
	private String hPounds2g(String hPounds)
	{
		Integer i;
		if ((i = toInteger(hPounds)) == null)
			return null;
		return hPounds2g(i.intValue()).toString();
	}
	
	private String cent2EUR(String cent)
	{
		// Turns an amount in cents into a decimal string, e.g. "1999" gives 19.99f, which prints
		// as "19.99".
		return Float.valueOf(toInteger(cent).floatValue() / 100.0f).toString();
	}
	
	@SuppressWarnings("unchecked")
	protected int readItems(List<? super Element> itemList)
	{
		Element  subTree = null;
		Namespace ns;
		String    index = null;
		
		Iterator<? super Element> i = itemList.iterator();
		
		while (i.hasNext())
		{
			Element c = (Element) i.next();
			
			if (! Settings.elements.get(getResultType()).contains(c.getName()))
				continue;
			
			ns = c.getNamespace();
			
			// The row map is shared and reused, so clearing it keeps fields such as Author from an
			// earlier item out of an item that lacks them.
			row.clear();
			
			index = c.getAttributeValue(Settings.INDEX_COLUMN_NAME);
			row.put(Settings.INDEX_COLUMN_NAME, index);
			row.put("SalesRank",	  c.getChildText("SalesRank", ns));
			row.put("Details",		  c.getChildText("DetailPageURL", ns));
			if ((subTree = c.getChild("SmallImage", ns)) != null)
				row.put("ImageSmall", subTree.getChildText("URL", ns));
			if ((subTree = c.getChild("MediumImage", ns)) != null)
				row.put("ImageMedium", subTree.getChildText("URL", ns));
			if ((subTree = c.getChild("LargeImage", ns)) != null)
				row.put("ImageLarge", subTree.getChildText("URL", ns));
			// From here on c points at ItemAttributes and all lookups are relative to it; when it
			// is absent, only the fields set above are inserted.
			if ((c = c.getChild("ItemAttributes", ns)) != null)
			{
				row.put("Binding",		c.getChildText("Binding", ns));
				row.put("Publisher",	c.getChildText("Publisher", ns));
				row.put("Manufacturer",	c.getChildText("Manufacturer", ns));
				row.put("Title",		c.getChildText("Title", ns));
				if ((subTree = c.getChild("ListPrice", ns)) != null)
				{
					row.put("Price", 		  cent2EUR(subTree.getChildText("Amount", ns)));
					row.put("Currency", 	  subTree.getChildText("CurrencyCode", ns));
					row.put("FormattedPrice", subTree.getChildText("FormattedPrice", ns));
				}
				if ((subTree = c.getChild("PackageDimensions", ns)) != null)
				{
					row.put("Height", hInch2mm(subTree.getChildText("Height", ns)));
					row.put("Width",  hInch2mm(subTree.getChildText("Width", ns)));
					row.put("Length", hInch2mm(subTree.getChildText("Length", ns)));
					row.put("Weight", hPounds2g(subTree.getChildText("Weight", ns)));
				}
				
				// Which extra fields are read depends on the search index configured for the
				// result type; indexes other than these two add nothing more.
				if (SourceSettings.getSearchIndex(resultType).equals("Books"))
				{
					row.put("Author", 		   c.getChildText("Author", ns));
					row.put("PublicationDate", c.getChildText("PublicationDate", ns));
					row.put("ReleaseDate", 	   c.getChildText("ReleaseDate", ns));
					row.put("Pages", 		   c.getChildText("NumberOfPages", ns));
				}
				
				if (SourceSettings.getSearchIndex(resultType).equals("Electronics"))
				{
					row.put("Brand",		    c.getChildText("Brand", ns));
					row.put("Color",		    c.getChildText("Color", ns));
					row.put("Connectivity",     c.getChildText("Connectivity", ns));
					row.put("Label",		    c.getChildText("Label", ns));
					row.put("CPUSpeed",		    c.getChildText("CPUSpeed", ns));
					// The numeric text goes to CPUSpeed and the unit attribute goes to a separate
					// column.
					if ((subTree = c.getChild("CPUSpeed", ns)) != null)
						row.put("CPUSpeedUnits",subTree.getAttributeValue("Units"));
					row.put("CPUManufacturer",  c.getChildText("CPUManufacturer", ns));
					row.put("ProcessorCount",   c.getChildText("ProcessorCount", ns));
					row.put("SystemMemorySize", c.getChildText("SystemMemorySize", ns));
					if ((subTree = c.getChild("SystemMemorySize", ns)) != null)
						row.put("SystemMemoryUnits", subTree.getAttributeValue("Units"));
					row.put("SystemMemoryType", c.getChildText("SystemMemoryType", ns));
				}
			}
			
			insertRow(row);	
		}
		
		// Parses the index of the last processed item, so a page whose last item has indices 0..9
		// returns 9.
		return index == null ? 0 : toInteger(index).intValue();
	}

	public void refreshOutput(final boolean showGraphics)
	{
		super.refreshOutput(showGraphics);
		thread = new Thread()
		{
			public void run()
			{
				System.out.println("Refreshing output...");
				
				// Each child of the root is one stored result page, so pages counts children
				// rather than items.
				Element root = XMLTree.getDocument().getRootElement();
				if (root == null)
				{
					System.out.println("no root in document!");
					refreshTree();
					return;
				}
				List<?> results = root.getChildren();
				final int pages = results.size();
				
				if (pages == 0)
				{
					Settings.log.info("root has no children");
					refreshTree();
					return;
				}
				
				int i = 1, tempIndex = 0;
				Thread t = null;
				
				Iterator<?> index = results.iterator();
				while(index.hasNext() && !isInterrupted())
				{
					System.out.println("Generating page "+ i +" of "+ pages);
					
					Element result = (Element) index.next();
					Namespace ns = result.getNamespace();
					Element items;
					
					// A page without Items stops the whole refresh after refreshing the tree.
					if ((items = result.getChild("Items", ns)) == null)
					{
						System.out.println("Error: illegal result (no 'Items' folder found)");
						refreshTree();
						return;
					}
					final int j = i;
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							serverText.setText("Refreshing Output");
							modal.setVisible(true);
							getStopButton().setEnabled(true);
							modal.getRootPane().setDefaultButton(getStopButton());
						}
					});
					
					// Rows of this page span minIndex..maxIndex, and the next page starts one past
					// maxIndex; e.g. indices 0..9 give maxIndex 9, so the next minIndex is 10.
					final int maxIndex = readItems(items.getContent());
					final int minIndex = tempIndex;
					tempIndex = maxIndex + 1;
					
					// Waits for the previous worker so addElements calls never overlap and init on
					// page 1 runs before later pages are added.
					while (t != null && t.isAlive())
						Thread.yield();
					t = new Thread()
					{
						public void run()
						{
							try
							{
								if (j == 1)
									outputGraphics.init();
								if (showGraphics)
									outputGraphics.addElements(getRows(minIndex, maxIndex));
								Settings.log.info("Elements added: "+ minIndex +" to "+ maxIndex);
							} catch (Exception e) {
								System.out.println("Error reading DB:"+ e +"\n");
							}
						}
					};
					t.start();
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							bar.setMaximum(pages);
							bar.setValue(j);
							progressText.setText("Results: "+ j +" of "+ pages +" pages generated");
							modal.pack();
						}
					});
					
					++i;
				}
				// The finishing step must not start until the last page's rows are added.
				while (t != null && t.isAlive())
					Thread.yield();
				Settings.log.info("\nbuilding visualization...");

				t = new Thread()
				{
					public void run()
					{
						if (showGraphics)
							outputGraphics.finishGraphics();
						refreshTree();
					}
				};
				t.start();
			}
		};
		thread.start();
	}
	
	/**
	 * Sends the search for one page and parses the response. It polls ready() at most 100 times,
	 * 10 ms apart (about one second), then parses anyway. It returns null when there is no stream,
	 * on interruption (after restoring the flag), or when an exception is logged.
	 */
	private Element insertResults(String searchString, int page)
	{
		Element root = null;
		int i = 0;
		BufferedReader in = ((AmazonRequest) getRequest()).sendItemSearch(searchString, page);
		
		try
		{
			if(in == null)
				return root;
			while(!in.ready() && (i++) < 100)
			{
				System.out.println("Stream not ready, waiting ...");
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return root;
				}
			}
			root = addXMLDocument(in).getRootElement();
			in.close();
		} catch (Exception e) {
			Settings.log.error("Error using inputstream: "+ e);
		}
		return root;
	}
	
	public void showResult(final String searchString, final boolean showGraphics)
	{
		super.showResult(searchString, showGraphics);
		thread = new Thread()
		{
			public void run()
			{
				Settings.log.info("Loading page 1 from: ");
				// Starts a new XMLTree for this search before any page is fetched.
				XMLTree.getNewTree(getResultType(), searchString);
				Element root = insertResults(searchString, 1);
				if(root == null)
				{
					refreshTree();
					return;
				}
				Namespace ns = root.getNamespace();
				Element items;
				
				if ((items = root.getChild("Items", ns)) == null)
				{
					System.out.println("Error: illegal result (no 'Items' folder found)");
					refreshTree();
					return;
				}
				String totalPages;
				String totalResults;
				// A response without TotalPages or TotalResults is treated as an error reply, and
				// errorMessage receives its Items element.
				if ((totalPages = items.getChildText("TotalPages", ns)) == null
				|| (totalResults = items.getChildText("TotalResults", ns)) == null)
				{
					errorMessage(items, ns);
					refreshTree();
					return;
				}
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						serverText.setText("Getting Results from Amazon");
						modal.setVisible(true);
						getStopButton().setEnabled(true);
						modal.getRootPane().setDefaultButton(getStopButton());
					}
				});
				int     pages       = Integer.parseInt(totalPages);
				final int p = pages;
				final int r = Integer.parseInt(totalResults);
				final int lastIndex = readItems(items.getContent());
				Thread t = null;
				
				while (t != null && t.isAlive())
					Thread.yield();
				t = new Thread()
				{
					public void run()
					{
						try
						{
							// Unlike refreshOutput, init runs here even when showGraphics is
							// false.
							outputGraphics.init();
							if (showGraphics)
								outputGraphics.addElements(getRows(0, lastIndex));
							Settings.log.info("Elements added: 0 to "+ lastIndex);
						} catch (Exception e) {
							System.out.println("Error reading DB:"+ e +"\n");
						}
					}
				};
				t.start();
				
				int tempIndex = lastIndex;
				// Assumes page 1 indices start at 0, so lastIndex 9 gives 10 results per page;
				// progress then shows min(j * 10, r) retrieved.
				final int resultsPerPage = lastIndex + 1;
				Element subTree = items;

				// Fetches at most min(pages, MAX_PAGES) pages, and pages is re-read from each
				// response, so a smaller TotalPages shortens the loop.
				for(int i = 2; (i <= Math.min(pages, SourceSettings.MAX_PAGES)) && !isInterrupted(); i++)
				{
					final int j = i;
					final int minIndex = tempIndex + 1;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							bar.setMaximum(p);
							bar.setValue(j);
							progressText.setText(
								Math.min(j * resultsPerPage, r)
								+" of "+ r +" results retrieved");
							modal.pack();
						}
					});
					System.out.println("loading page "+ i +" of "+ pages +" from: ");
					root = insertResults(searchString, i);
					// Any failed page ends the loop; rows already added stay, and the finishing
					// step below still runs.
					if (root == null)
						break;
					ns = root.getNamespace();
					if ((subTree = root.getChild("Items", ns)) == null)
					{
						System.out.println("Error: illegal result (no 'Items' folder found)");
						break;
					}
					if ((totalPages = subTree.getChildText("TotalPages", ns)) == null)
					{
						errorMessage(subTree, ns);
						break;
					}
					pages     = Integer.parseInt(totalPages);
					final int maxIndex = readItems(subTree.getContent());
					tempIndex = maxIndex;
					
					// As in refreshOutput, this waits for the previous worker so pages are added
					// in order.
					while (t.isAlive())
						Thread.yield();
					t = new Thread()
					{
						public void run()
						{
							try
							{
								if (showGraphics)
									outputGraphics.addElements(getRows(minIndex, maxIndex));
								Settings.log.info("Elements added: "+ minIndex +" to "+ maxIndex);
							} catch (Exception e) {
								System.out.println("Error reading DB:"+ e +"\n");
							}
						}
					};
					t.start();
				}
				while (t.isAlive())
					Thread.yield();
				Settings.log.info("\nbuilding visualization...");

				t = new Thread()
				{
					public void run()
					{
						if (showGraphics)
							outputGraphics.finishGraphics();
						Settings.log.info("drawing shelf finished");
						refreshTree();
					}
				};
				t.start();
				// Keeps this thread alive until the visualization is finished and the tree
				// refreshed.
				while (t.isAlive())
					Thread.yield();
			}
		};
		thread.start();
	}
}
