/*
 * Told by a DocumentRenderer when its pages change.
 */
package org.zalmero.sign;

public interface DocumentRendererListener {
    public void totalPageCountChanged(TotalPageCountChangedEvent event);

    public void pageContentsChanged(PageContentsChangedEvent event);

    /**
     * The document has another number of pages now.
     */
    public static class TotalPageCountChangedEvent {
    }

    /**
     * The contents of one page changed.
     */
    public static class PageContentsChangedEvent {
        private final int pageIndex;

        public PageContentsChangedEvent(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
