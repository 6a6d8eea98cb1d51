/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

/** Pages through the rows of a table view, a page size at a time. */
public class Pager extends Component
{
    private final TableView m_table;
    private final int m_pageSize;
    private int m_page;

    public Pager(TableView table, int pageSize)
    {
        m_table = table;
        m_pageSize = pageSize;
        table.setPager(this);
    }

    public int getPageSize()
    {
        return m_pageSize;
    }

    public int getPage()
    {
        return m_page;
    }

    public void setCurrentPage(int page)
    {
        setPage(page);
    }

    /** The user goes to a page. */
    public void setPage(int page)
    {
        m_page = Math.max(0, page);
    }

    protected void render(StringBuilder html)
    {
        int rows = m_table.getModel().getRowCount();
        int pages = m_pageSize > 0 ? Math.max(1, (rows + m_pageSize - 1) / m_pageSize) : 1;
        html.append("<div").append(attributes()).append(">Page ").append(m_page + 1).append(" of ").append(pages).append("</div>");
    }
}
