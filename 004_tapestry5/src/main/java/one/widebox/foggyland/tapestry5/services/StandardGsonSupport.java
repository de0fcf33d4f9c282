/*
 * Converts objects to JSON and back into an instance of a given class.
 */
package one.widebox.foggyland.tapestry5.services;

public interface StandardGsonSupport {

    <T> T fromJson(String json, Class<T> classOfT);

    String toJson(Object obj);
}
