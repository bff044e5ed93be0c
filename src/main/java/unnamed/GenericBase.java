/*
 * Abstract generic subtype of AbstractContainer that adds no members.
 */
package unnamed;

public abstract class GenericBase<E> extends AbstractContainer<E>  {
}
