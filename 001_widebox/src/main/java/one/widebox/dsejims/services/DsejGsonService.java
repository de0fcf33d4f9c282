/*
 * Declares conversion between JSON text and objects of a given class.
 */
package one.widebox.dsejims.services;

public interface DsejGsonService {

    <T> T fromJson(String json, Class<T> aClass);

    String toJson(Object t);
}
