/*
 * Query result for sources without a dedicated reader: showResult and refreshOutput load nothing
 * and only call refreshTree, ignoring the search string and graphics flag.
 */
package torriLio.dataSources;

import java.awt.event.ActionListener;

import torriLio.abstractDataClasses.AbstractQueryResult;
import torriLio.abstractDataClasses.AbstractVisualization;

public class UnknownQueryResult extends AbstractQueryResult {
	public UnknownQueryResult(String resultType, AbstractVisualization output, ActionListener main) {
		super(resultType, output, main);
	}
	
	public void showResult(String searchString, boolean showGraphics) {
		refreshTree();
	}
	
	public void refreshOutput(boolean showGraphics) {
		refreshTree();
	}
}
