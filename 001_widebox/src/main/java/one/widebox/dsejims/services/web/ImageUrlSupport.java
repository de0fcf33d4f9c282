/*
 * Declares how a stored image file path is turned into a link URL.
 */
package one.widebox.dsejims.services.web;

public interface ImageUrlSupport
{

    String createUrl(String filepath);

}
