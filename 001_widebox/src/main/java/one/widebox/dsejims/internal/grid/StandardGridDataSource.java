/*
 * Adapts a Hibernate Criteria into a Tapestry GridDataSource so a grid can page and sort entity
 * rows. getAvailableRows turns the shared criteria into a distinct count of "id" and caches it.
 * prepare clears that projection, sets the page window and sort orders, and keeps the fetched
 * page. getRowValue then reads from that page, shifting absolute grid indexes by the page start.
 * Each of these calls changes the same Criteria object, so the projection, paging and orders set
 * by one call remain on it for the next.
 */
package one.widebox.dsejims.internal.grid;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.NullPrecedence;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

public class StandardGridDataSource<T> implements GridDataSource, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Entity class reported by getRowType; it does not affect the query itself.
     */
    private Class<T> target;
    private Criteria criteria;
    /**
     * Optional translation from grid property names to criteria property paths, applied only when
     * sorting by grid sort constraints.
     */
    private Map<String, String> map;
    /**
     * Fixed sort orders; when non-null and non-empty they are added instead of anything derived
     * from the grid's sort constraints.
     */
    private Order[] orders;
    /**
     * Absolute index of the first row in the current page, used to turn grid indexes into
     * positions in the page list.
     */
    private int startIndex = 0;

    public StandardGridDataSource(Class<T> target, Criteria criteria) {
        this(target, criteria, null, null);
    }

    public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map) {
        this(target, criteria, map, null);
    }

    public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map, Order[] orders) {
        this.target = target;
        this.criteria = criteria;
        this.map = map;
        this.orders = orders;
    }


    /**
     * The count is computed once per instance; later changes to the criteria do not refresh it.
     */
    private boolean availableRowsCached;
    private int availableRows;

    public int getAvailableRows() {
        if (!availableRowsCached) {
            // Counting distinct ids means a root row repeated by a join through an alias is
            // counted once.
            availableRows = ((Number) criteria.setProjection(Projections.countDistinct("id"))
                    .uniqueResult()).intValue();
            availableRowsCached = true;
        }

        return availableRows;
    }

    public Class<T> getRowType() {
        return target;
    }

    public Object getRowValue(int index) {
        // Index is absolute and prepare must have run first; with startIndex 20, index 23 reads
        // rows.get(3).
        return rows.get(index - startIndex);
    }

    private List<T> rows;

    public void prepare(int startIndex, int endIndex,
                        List<SortConstraint> sortConstraints) {
        rows = fetchRows(startIndex, endIndex, sortConstraints);
    }

    @SuppressWarnings("unchecked")
    public List<T> fetchRows(int startIndex, int endIndex,
                             List<SortConstraint> sortConstraints) {
        this.startIndex = startIndex;

        // Removes the count projection that getAvailableRows may have set, and makes the query
        // return root entities again instead of a number.
        criteria.setProjection(null);
        criteria.setResultTransformer(Criteria.ROOT_ENTITY);

        criteria.setFirstResult(startIndex);
        // endIndex is inclusive, so startIndex 0 and endIndex 9 ask for 10 rows.
        criteria.setMaxResults(endIndex - startIndex + 1);

        prepareOrders(sortConstraints);

        return criteria.list();
    }

    private void prepareOrders(List<SortConstraint> sortConstraints) {
        // Grid sort constraints are used only when no fixed orders were supplied.
        if (orders == null || orders.length == 0) {
            for (SortConstraint sortConstraint : sortConstraints) {

                Class<?> sortColumnType = sortConstraint.getPropertyModel().getPropertyType();
                String sortColumnName = sortConstraint.getPropertyModel()
                        .getPropertyName();


                // Grid names not in the map are used unchanged as criteria property names.
                if (map != null && map.containsKey(sortColumnName)) {
                    sortColumnName = map.get(sortColumnName);
                }
                boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
                Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
                // For Date columns nulls act as the smallest value: first when ascending, last
                // when descending.
                if (Date.class.isAssignableFrom(sortColumnType)) {
                    if (ascending) {
                        order.nulls(NullPrecedence.FIRST);
                    } else {
                        order.nulls(NullPrecedence.LAST);
                    }
                }
                criteria.addOrder(order);
            }
        } else {
            for (Order order : orders) {
                // Null entries in the fixed orders array are skipped.
                if (order != null) {
                    criteria.addOrder(order);
                }
            }
        }
    }

}
