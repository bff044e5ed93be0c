package unnamed;

/**
 * Base of GenericBase: a container of elements of type E.
 */
public abstract class AbstractContainer<E> {
}
