package one.widebox.foggyland.tapestry5.hibernate.services;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

/**
 * Queries and writes of entities over the request's Hibernate session. An example is an entity whose
 * non-null properties must match (strings: case-insensitive, anywhere).
 */
public interface Dao {
    <T> List<T> list(Class<T> clazz, Order... orders);

    <T> List<T> list(Class<T> clazz, T example);

    <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, Order... orders);

    <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, List<Order> orders);

    <T> List<T> list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders);

    <T> List<T> list(Class<T> clazz, T example, List<? extends Criterion> criterions, List<Order> orders,
                     int firstResult, int maxResults);

    List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection);

    List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
                          Projection projection);

    /** the entity, or a new empty one when there is none */
    <T> T findById(Class<T> clazz, Serializable id);

    /** the first match, or a new empty entity when nothing matches */
    <T> T findOne(Class<T> clazz, List<? extends Criterion> criterions);

    /** the first match, or null when nothing matches */
    <T> T find(Class<T> clazz, List<? extends Criterion> criterions);

    int count(Class<?> clazz);

    int count(Class<?> clazz, List<? extends Criterion> criterions);

    void saveOrUpdate(Object entity);

    void delete(Object entity);

    /** false when there is no such entity */
    boolean delete(Class<?> clazz, Serializable id);

    void flush();

    void clear();

    void executeUpdateNativeSQL(String sql);

    /** whether another entity than the one with the given id has the value */
    boolean isPropertyValueDuplicated(Class<?> clazz, Serializable id, String propertyName, Object value);
}
