/*
 * Carries out the Dao queries and writes on the one Hibernate session given at construction. Every
 * list, find, count and projection query goes through createCriteria. It adds an optional example
 * match, then the criteria, then the orders, so each public method only chooses what to pass and
 * how to read the result. findById and findOne return a new instance, made through the class's
 * no-argument constructor, when nothing is found; find returns null instead.
 */
package one.widebox.foggyland.tapestry5.hibernate.services;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("unchecked")
public class DaoImpl implements Dao {
    /**
     * Shared empty lists passed where a caller gives no criteria or orders, so createCriteria's
     * loops run zero times.
     */
    private static final List<Criterion> NO_CRITERIA = Collections.emptyList();
    private static final List<Order> NO_ORDERS = Collections.emptyList();

    private final Session session;

    public DaoImpl(Session session) {
        this.session = session;
    }

    private Criteria createCriteria(Class<?> clazz, Object example, List<? extends Criterion> criterions,
                                    List<Order> orders) {
        Criteria criteria = session.createCriteria(clazz);
        // Matches the example's non-null properties, with strings compared case-insensitively
        // anywhere in the value; e.g. a name of "ab" matches "xABy".
        if (example != null) {
            criteria.add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
        }
        for (Criterion criterion : criterions) {
            criteria.add(criterion);
        }
        // Orders are added in list order, so the first one is the primary sort.
        for (Order order : orders) {
            criteria.addOrder(order);
        }
        return criteria;
    }

    @Override
    public <T> List<T> list(Class<T> clazz, Order... orders) {
        // Arrays.asList keeps the varargs order; with no orders given, the list is empty and no
        // sort is added.
        return createCriteria(clazz, null, NO_CRITERIA, Arrays.asList(orders)).list();
    }

    @Override
    public <T> List<T> list(Class<T> clazz, T example) {
        return createCriteria(clazz, example, NO_CRITERIA, NO_ORDERS).list();
    }

    @Override
    public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, Order... orders) {
        return createCriteria(clazz, null, criterions, Arrays.asList(orders)).list();
    }

    @Override
    public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, List<Order> orders) {
        return createCriteria(clazz, null, criterions, orders).list();
    }

    @Override
    public <T> List<T> list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders) {
        return createCriteria(clazz, example, criterions, orders).list();
    }

    @Override
    public <T> List<T> list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders,
                            int firstResult, int maxResults) {
        // firstResult is zero-based; e.g. 20 and 10 return the 21st to 30th rows.
        return createCriteria(clazz, example, criterions, orders).setFirstResult(firstResult)
                .setMaxResults(maxResults).list();
    }

    @Override
    public List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection) {
        return listByProjection(clazz, Arrays.asList(criterion), Arrays.asList(order), projection);
    }

    @Override
    public List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
                                 Projection projection) {
        return createCriteria(clazz, null, criterions, orders).setProjection(projection).list();
    }

    @Override
    public <T> T findById(Class<T> clazz, Serializable id) {
        // a page adding a new row looks its row up with a null id
        T entity = id == null ? null : (T) session.get(clazz, id);
        // The new instance is not attached to the session, so callers can fill it in as a new row.
        return entity == null ? newInstance(clazz) : entity;
    }

    @Override
    public <T> T findOne(Class<T> clazz, List<? extends Criterion> criterions) {
        T entity = find(clazz, criterions);
        return entity == null ? newInstance(clazz) : entity;
    }

    @Override
    public <T> T find(Class<T> clazz, List<? extends Criterion> criterions) {
        // setMaxResults(1) keeps uniqueResult from failing when several rows match; with no
        // orders, which match comes back is up to the database.
        return (T) createCriteria(clazz, null, criterions, NO_ORDERS).setMaxResults(1).uniqueResult();
    }

    @Override
    public int count(Class<?> clazz) {
        return count(clazz, NO_CRITERIA);
    }

    @Override
    public int count(Class<?> clazz, List<? extends Criterion> criterions) {
        // Read through Number, so the row count works whether Hibernate returns it as an Integer
        // or a Long.
        Number count = (Number) createCriteria(clazz, null, criterions, NO_ORDERS)
                .setProjection(Projections.rowCount()).uniqueResult();
        return count.intValue();
    }

    @Override
    public void saveOrUpdate(Object entity) {
        session.saveOrUpdate(entity);
    }

    @Override
    public void delete(Object entity) {
        session.delete(entity);
    }

    @Override
    public boolean delete(Class<?> clazz, Serializable id) {
        // Loads first, so a missing id returns false instead of reaching delete.
        Object entity = session.get(clazz, id);
        if (entity == null) {
            return false;
        }
        session.delete(entity);
        return true;
    }

    @Override
    public void flush() {
        // Writes pending changes to the database inside the current transaction.
        session.flush();
    }

    @Override
    public void clear() {
        // Detaches every loaded entity; changes to them that were not flushed are dropped.
        session.clear();
    }

    @Override
    public void executeUpdateNativeSQL(String sql) {
        session.createSQLQuery(sql).executeUpdate();
    }

    @Override
    public boolean isPropertyValueDuplicated(Class<?> clazz, Serializable id, String propertyName, Object value) {
        // Counts rows holding the value; a null id checks every row, otherwise the entity's own
        // row is left out, so keeping its current value is not a duplicate.
        Criteria criteria = session.createCriteria(clazz).add(Restrictions.eq(propertyName, value));
        if (id != null) {
            criteria.add(Restrictions.not(Restrictions.idEq(id)));
        }
        return ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue() > 0;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            // Requires an accessible no-argument constructor; any reflection failure is rethrown
            // as a RuntimeException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
