/*
 * Maps a request URI to the name of its group.
 */
package infrastructure.spring.web;

public interface RequestGroup {

	String getName(String uri);
}
