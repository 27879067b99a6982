/*
 * Maps each tag name to its entries, in text order.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.HashMap;
import java.util.List;

public class MarkupEntryMap extends HashMap<String, List<MarkupEntry>> {
}
