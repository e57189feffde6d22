/*
 * Generic contract for any object that supplies a list of values of type V.
 */
package pl.jallavan.core;

import java.util.List;

public interface IResourceProvider<V> {

	List<V> getResources();

}
