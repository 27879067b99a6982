/*
 * One open tag during buildTagTree; the root frame has a null tag.
 */
package mobi.dorvaza.spl.matcher.strategy;

import mobi.dorvaza.spl.matcher.pool.PoolNode;

class TagFrame
{
    public final MarkupEntryMap children;
    public final PoolNode tag;

    TagFrame(PoolNode tag)
    {
        this.tag = tag;
        this.children = new MarkupEntryMap();
    }
}
