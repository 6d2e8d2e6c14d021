/*
 * Orders objects by the String returned from a named no-argument method: compare reads that method
 * on both objects by reflection and passes the two values to the wrapped comparator.
 */
package torriLio.gui.shelfGUI;

import java.lang.reflect.Method;
import java.util.Comparator;

public class BookComparator implements Comparator<Object> {
    private String property;
    private Comparator<Object> comparator;

    public BookComparator(String property, Comparator<Object> comparator) {
        this.property = property;
        this.comparator = comparator;
    }

    public int compare(Object bean1, Object bean2) {
        Object value1 = getProperty(bean1, property);
        Object value2 = getProperty(bean2, property);
        return comparator.compare(value1, value2);
    }
    
	/**
	 * Any failure, such as a missing method, an invocation error or a non-String result, is
	 * swallowed and yields null, so the wrapped comparator must handle null values.
	 */
	public String getProperty(Object o, String methodname) {
		
		String s = null;

		try {
			Method method = o.getClass().getMethod(methodname);
			s = (String) method.invoke(o);
		} catch (Exception e) {

		}
		return s;
	}

}
